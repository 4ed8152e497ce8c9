/*
 * Declares lookups, listings and edits for file extensions and file extension groups. Every method
 * takes a customer id, so each call is scoped to one customer.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import java.util.HashMap;
import java.util.List;

/**
 * Contract for file extensions and file extension groups per customer.
 */
public interface IFileExtnDataProvider {

	/**
	 * Paging arguments arrive as strings here, while the group listing below takes integers.
	 */
	public List<HashMap<String, Object>> getAllFileExtensions(Long customerID, String computerStr, String startIndex,
			String limit, Boolean isCountFiltered);

	public HashMap<Long, String> getFileExtensions(String[] extensions, Long customerID);

	public Long getFileExtensionID(String extension, Long customerID);

	public HashMap<String, Object> getFileExtensionGroup(Long fileExtnGrpId, Long customerID);

	public List<HashMap<String, Object>> getAllFileExtnGroups(Long customerID, String searchStr, Integer startIndex, Integer limit, Boolean isCountFiltered);

	public Long addUpdateFileExtnGroup(HashMap<String, Object> fileExtnGroupBean, Boolean isModify, Long customerID);

	public Long deleteFileExtnGroup(Long fileExtnGrpId, Long customerID);

	public String getFileExtensionName(Long fileExtnGrpId, Long customerID);

	/**
	 * Overload that takes only the customer and returns a map of string keys to Long values
	 * instead of a paged row list.
	 */
	public HashMap<String, Long> getAllFileExtensions(Long customerID);
}
