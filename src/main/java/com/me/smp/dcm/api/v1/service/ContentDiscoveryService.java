/*
 * Formats a byte count as a whole number with a unit, dividing by 1024 for each step up.
 */
package com.me.smp.dcm.api.v1.service;

public class ContentDiscoveryService {

	public String convertByteToHigherUnits(Long sizeInByte) {
		 Integer level = 0;
	        // Strict > means exactly 1024 stays "1024 Bytes". Integer division truncates, so 1536
	        // becomes "1 KB" and 1048577 becomes "1 MB".
	        while( sizeInByte > 1024) {
	            sizeInByte /= 1024;
	            level++;
	        }	        
	        String sizeString;
	        switch (level) {
	            case 1:
	            	sizeString = sizeInByte.toString() + " KB";
		           break;
	            case 2:
	            	sizeString = sizeInByte.toString() + " MB";
		           break;
	            case 3:
	            	sizeString = sizeInByte.toString() + " GB";
		           break;
	            case 4:
	            	sizeString = sizeInByte.toString() + " TB";
		           break;
	            default:
	            	sizeString = sizeInByte.toString() + " Bytes";
		           break;
	        }
	        return sizeString;
	
	}

}
