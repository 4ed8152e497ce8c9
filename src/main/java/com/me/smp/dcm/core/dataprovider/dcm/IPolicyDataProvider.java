/*
 * Declares policy storage and lookup operations: listing and fetching policies, their metadata and
 * deploy data, adding and updating device policies, linking trusted device lists to policies,
 * updating versions and counting policies by status per module.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.util.HashMap;
import java.util.List;

public abstract interface IPolicyDataProvider {

	public List<HashMap<String, Object>> getAllPolicies(String dcTypeName) throws DataAccessException;

	public DataObject getPolicyMetaData(String policyType, Long customerID);

	public List<Long> getCofigIDAssociatedToGroup(Long dcGroupID);

	public DataObject getPolicyDeployData(String tableName, Long deviceID);

	/**
	 * Overloads the previous method with the arguments swapped. A String first selects one method
	 * and a Long first selects the other, so reordering the arguments changes which one is called.
	 */
	public DataObject getPolicyDeployData(Long deviceID, String platformTable);

	public DataObject getPolicyDataFromDB(List<Long> policyIDs, String policyType);

	public Long addDevicePolicy(HashMap<String, Object> policyMap, Boolean addPolicyMode, Long customerID) throws DataAccessException;

	public HashMap<String, Object> getDevicePolicy(Long policyID, String policyType);
	
	public void setMetaFileForPolicy(Long userID, String policyType);

	public Long updateDevicePolicySummary(HashMap<String, Object> policyMap) throws DataAccessException;

	public List<HashMap<String, Object>> getFileOperationTypesWithAuditCount() throws Exception;

	public boolean isDevicePolicyCollection(Long collectionID);

	public List<Long> getPolicies(Long customerID);

	/**
	 * Shares its name with the customer lookup above; the two differ only by taking a Long or a
	 * List<Long>.
	 */
	public List<Long> getPolicies(List<Long> whiteListID);

	public void createPolicyWhiteListMapping(Long policyId, List<Long> whiteListResourceIDs, Boolean addPolicyMode, HashMap<String, Object> tdMap, Long customerId) throws DataAccessException;

	public void updateDevicePolicyVersion(List<Long> colID, Long dcPlatformID);

	public String getPolicyExcludedUserFromAgent(Long collectionID) throws DataAccessException;

	/**
	 * The inner HashMap is raw, so callers must cast its entries.
	 */
	public HashMap<Integer, HashMap> getPolicyCountByStatus(String moduleName);

	public Long getTrashedPolicyCount(String moduleName, int type);

	public Long getAssociatedPolicyCount(String moduleName, int type);

	public DataObject getDevicePolicyDataObject(Long collectionID, String platformName) throws DataAccessException;
}
