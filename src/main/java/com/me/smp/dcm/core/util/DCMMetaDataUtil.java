/*
 * Works out where device-control files live under a customer's client-data directory and creates
 * those directories when they are missing. Each path starts from
 * `DCMetaDataUtil.getClientDataDir(customerID)`, except `getJsonMetaPathForDevicePolicy`, which
 * builds a relative path by hand. The `checkAndCreate…` methods check for the directory, create it
 * if absent, and return its path. The path is returned even when the check or the create fails, so
 * callers cannot tell from the result whether the directory exists.
 */
package com.me.smp.dcm.core.util;

import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCMMetaDataUtil 
{
	
	protected Logger logger = Logger.getLogger(DCMMetaDataUtil.class.getName());
	
    /**
     * Resolves the whitelist directory through `getWhitelistsDirFullPath`, so both methods agree
     * on the path; a failure to create it is only logged.
     */
    public String checkAndCreateWhielistDir(final Long customerID) 
	{
		final String metaDataDirStr = getWhitelistsDirFullPath(customerID);
		try {
			if (!ApiFactoryProvider.getFileAccessAPI().isFileExists(metaDataDirStr)) {
				ApiFactoryProvider.getFileAccessAPI().createDirectory(metaDataDirStr);
			}
		}
		catch (final Exception e) {
			logger.log(Level.WARNING, "Exception while creating collection directory ", e);
		}
		return metaDataDirStr;
	}
	
    public String getJsonPathForDevicePolicy(final Long customerID, final Long policyID)
    {
    	// Calling this creates the policy directory as a side effect, then appends the file name,
    	// for example policy 12 gives `<clientDataDir>/devicecontrol-policy/12.json`.
    	return checkAndCreateDeviceControlPolicyDir(customerID) + File.separator+policyID+".json";
    }
    
	public String checkAndCreateDeviceControlPolicyDir(final Long customerID) 
	{
		final String metaDataDirStr = DCMetaDataUtil.getInstance().getClientDataDir(customerID)+File.separator+"devicecontrol-policy";
		try {
			if (!ApiFactoryProvider.getFileAccessAPI().isFileExists(metaDataDirStr)) {
				ApiFactoryProvider.getFileAccessAPI().createDirectory(metaDataDirStr);
			}
		}
		catch (final Exception e) {
			logger.log(Level.WARNING, "Exception while creating domain directory ", e);
		}
		return metaDataDirStr;
	}
	
	public String getWhitelistsDirFullPath(final Long customerID) 
	{
		return DCMetaDataUtil.getInstance().getClientDataDir(customerID)+File.separator+"device-whitelists";
	}

	
	/**
	 * Builds the path as text only and touches no files: customer 5 and policy 12 give
	 * `client-data/5/devicecontrol-policy/12.json` on a `/` separator, and a null ID is appended
	 * as `null`.
	 */
	public String getJsonMetaPathForDevicePolicy(final Long customerID, final Long policyID) 
	{
		final StringBuffer pathStr = new StringBuffer();
		pathStr.append("client-data");
		pathStr.append(File.separator);
		pathStr.append(customerID);
		pathStr.append(File.separator);
		pathStr.append("devicecontrol-policy");
		pathStr.append(File.separator);
		pathStr.append(policyID);
		pathStr.append(".json");
		return pathStr.toString();
	}
	
	
	/**
	 * Same check-then-create pattern as the other directories, using the `dcm-settings`
	 * subdirectory.
	 */
	public String checkAndCreateDeviceSettingDir(final Long customerID) 
	{
		final String metaDataDirStr = DCMetaDataUtil.getInstance().getClientDataDir(customerID)+File.separator+"dcm-settings";
		try {
			if (!ApiFactoryProvider.getFileAccessAPI().isFileExists(metaDataDirStr)) {
				ApiFactoryProvider.getFileAccessAPI().createDirectory(metaDataDirStr);
			}
		}
		catch (final Exception e) {
			logger.log(Level.WARNING, "Exception while creating domain directory ", e);
		}
		return metaDataDirStr;
	}

}
