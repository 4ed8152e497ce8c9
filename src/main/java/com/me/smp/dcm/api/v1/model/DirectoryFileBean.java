/*
 * Holds one file entry found under a directory, keyed by root, sub-directory and file IDs, and
 * converts it to and from a string-keyed map with fillDataFromMap and fetchMap. Missing or null
 * values become 0 or an empty string in both directions, so a map produced by fetchMap can be read
 * back by fillDataFromMap. setFileSize also derives the size unit, so it overwrites any unit set
 * before it.
 */
package com.me.smp.dcm.api.v1.model;

import com.me.smp.dcm.api.v1.service.ContentDiscoveryService;

import java.util.HashMap;

public class DirectoryFileBean {
		
	private Long rootDirectoryID;
	private Long directoryFileID;
	private Long subDirectoryID;
	private Long fileSize;
	private String fileName;
	private String fileExtension;
	private String fileSizeUnit;
		
	public void fillDataFromMap(HashMap<String, Object> map) {
		// Each numeric value must already be a Long, or the cast throws ClassCastException; an
		// Integer 5 would fail. The fallback 0 becomes 0L because the ternary mixes Long with int.
		// Fields are assigned directly here, so fileSizeUnit comes from the map and is not
		// recomputed from fileSize.
		this.rootDirectoryID = map.get("rootDirectoryID") != null ? (Long) map.get("rootDirectoryID") : 0;
		this.directoryFileID = map.get("directoryFileID") != null ? (Long) map.get("directoryFileID") : 0;
		this.subDirectoryID = map.get("subDirectoryID") != null ? (Long) map.get("subDirectoryID") : 0;
		this.fileSize = map.get("fileSize") != null ? (Long) map.get("fileSize") : 0;
		this.fileName = map.get("fileName") != null ? (String) map.get("fileName") : "";
		this.fileExtension = map.get("fileExtension") != null ? (String) map.get("fileExtension") : "";
		this.fileSizeUnit = map.get("fileSizeUnit") != null ? (String) map.get("fileSizeUnit") : "";
	}
	public HashMap<String, Object> fetchMap() {
		HashMap<String, Object> map = new HashMap<>();
		// Both branches unbox to long, so a null ID is stored as Long 0L, the type that
		// fillDataFromMap casts back to.
		map.put("rootDirectoryID", this.rootDirectoryID != null ? this.rootDirectoryID : 0);
		map.put("directoryFileID", this.directoryFileID != null ? this.directoryFileID : 0);
		map.put("subDirectoryID", this.subDirectoryID != null ? this.subDirectoryID : 0);
		map.put("fileSize", this.fileSize != null ? this.fileSize : 0);
		map.put("fileName", this.fileName != null ? this.fileName : "");
		map.put("fileExtension", this.fileExtension != null ? this.fileExtension : "");
		map.put("fileSizeUnit", this.fileSizeUnit != null ? this.fileSizeUnit : "");
		return map;
	}
	public Long getRootDirectoryID() {
		return rootDirectoryID;
	}
	public void setRootDirectoryID(Long rootDirectoryID) {
		this.rootDirectoryID = rootDirectoryID;
	}
	public Long getDirectoryFileID() {
		return directoryFileID;
	}
	public void setDirectoryFileID(Long directoryFileID) {
		this.directoryFileID = directoryFileID;
	}
	public Long getSubDirectoryID() {
		return subDirectoryID;
	}
	public void setSubDirectoryID(Long subDirectoryID) {
		this.subDirectoryID = subDirectoryID;
	}
	public Long getFileSize() {
		return fileSize;
	}
	public void setFileSizeUnit(String fileSizeUnit) 
	{
		this.fileSizeUnit = fileSizeUnit;
	}
	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
		// Replaces any unit set earlier with the value ContentDiscoveryService derives from the
		// byte count.
		this.fileSizeUnit = new ContentDiscoveryService().convertByteToHigherUnits(fileSize);
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileExtension() {
		return fileExtension;
	}
	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}
	public String getFileSizeUnit()
	{
		return fileSizeUnit;
	}
}
