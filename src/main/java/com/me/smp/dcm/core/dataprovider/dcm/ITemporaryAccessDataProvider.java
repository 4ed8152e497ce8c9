/*
 * Declares temporary access operations: creating, updating and declining requests and their
 * policies; filling device instance IDs and patterns; recording codes, deploy types and statuses
 * per resource; and counting or validating agent requests.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public abstract interface ITemporaryAccessDataProvider {

    public HashMap<String, Object> getTemporaryAccessDetails(Long customerID, String taID);

    /**
     * Declared to throw Exception, unlike most methods here, so callers must handle the general
     * checked type.
     */
    public Long addOrUpdateTemporaryAccess(HashMap<String, Object> taMap, Long customerID, Boolean isUpdate) throws Exception;

    public DataObject getTemporaryAccess(Long resourceID) throws DataAccessException;

    public Long addUpdateTemporaryAccessPolicy(HashMap<String, Object> taPolicyMap, Boolean isUpdate) throws DataAccessException;

    public List<HashMap<String, Object>> fillDeviceInstanceID(List<HashMap<String, Object>> deviceList, Long customerId) throws DataAccessException;

    public List<HashMap<String, Object>> fillDeviceInstancePattern(List<HashMap<String, Object>> devicePatternList) throws DataAccessException;

    public void updateTAGeneratedCode(String code, Long resourceID) throws DataAccessException;

    public void updateTADeployType(int type, Long resourceID) throws DataAccessException;

    public void updateTAStatus(String status, Long resourceID) throws DataAccessException;

    public String getTemporaryAccessKey(Long resourceID);

    /**
     * Takes the target column by name, alongside the status and the resource.
     */
    public void updateTAAgentStatus(String status, String column, Long resourceID) throws DataAccessException;

    public Long updateTemporaryAccessPolicySummary(HashMap<String, Object> taPolicyMap) throws DataAccessException;

    public Boolean checkNoAgentTARequest(Long resourceID);

    public Long getTAPolicyResource(Long policyID, Boolean isUser);

    public Long declineTemporaryAccessPolicy(Long taID) throws DataAccessException;

    /**
     * Returns a boxed Integer, so unboxing a null result would throw.
     */
    public Integer getPolicyStatus(Long taID, String agentCol);

    public Long getAgentRequestCount(Properties props);

    public Boolean validateTempAccessResourceMapping(Long taID, Long resourceID);

	/**
	 * Takes policy IDs and returns a Set, so a resource shared by several policies appears once.
	 */
	public Set<Long> getTemporaryAccessResources(List<Long> policylist);
}
