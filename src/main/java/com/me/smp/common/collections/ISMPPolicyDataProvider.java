/*
 * Declares what the policy layer needs from storage. It covers reading, trashing, restoring,
 * deleting, publishing and declining policies, and filling Policy rows. It also covers finding the
 * collections, custom groups, domains, customers and OS platforms tied to policies and
 * collections. SMPPolicyDataProvider implements it on the persistence layer.
 */
package com.me.smp.common.collections;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.List;

/**
 * Security's policies (Policy rows with their customer, PolicyToCustomerRel) and the collections
 * they are deployed in: a collection holds config data (CfgDataToCollection, ConfigData) that maps
 * to policies (CFGDataToPolicy), and targets custom groups through its filters (FilterToCollection,
 * FilterToCustomGroupRel).
 */
public interface ISMPPolicyDataProvider {

    String getPolicyName(Long policyID);

    StringBuilder getPolicyNames(List<Long> policyIDs);

    boolean isPolicyAvailable(List<Long> policyIDs, String policyType, boolean inTrash, Integer policyStatus);

    boolean trashPolicy(List<Long> policyIDs) throws Exception;

    void restorePolicy(List<Long> policyIDs, Long customerID) throws Exception;

    void deletePolicy(List<Long> policyIDs, Long customerID) throws Exception;

    Boolean publishPolicy(Long policyID, Long userID, Long customerID) throws Exception;

    Boolean declinePolicy(Long policyID, Long userID, Long customerID) throws Exception;

    Row setPolicyRow(Row policyRow, HashMap<String, Object> policyBean, Boolean isModify);

    String getAppUserName(Long userID);

    Integer getConfigID(String configName);

    /**
     * In SMPPolicyDataProvider, this form passes a null customer, which means no customer filter.
     * A result of -1 means no collection was found.
     */
    Long getCollectionIDAssociatedToGroup(Long groupID, String policyType);

    Long getCollectionIDAssociatedToGroup(Long groupID, Long customerID, String policyType);

    /**
     * Maps each collection that holds any of the given policies to a flag, and the flag means
     * something only when findOnlyTheseFlag is set.
     */
    HashMap<Long, Boolean> getCollectionAssociatedToPolicy(List<Long> policyIDs, boolean findOnlyTheseFlag);

    List<Long> getGroupIDAssociatedToCollection(Long collectionID);

    HashMap<String, List<Long>> getDomainNameResourceMap(List<Long> groupIDs);

    /**
     * Adds to the given map and returns it, so domains can be collected over several calls.
     */
    HashMap<String, List<Long>> getDomainNameResourceMap(List<Long> groupIDs, HashMap<String, List<Long>> domainResourceMap);

    HashMap<String, Object> getCollectionMetaData(Long collectionID);

    Long getCustomerIDFromCollection(Long collectionID);

    /**
     * Extends and runs the caller's query rather than building a new one. In
     * SMPPolicyDataProvider, the int before platformID adds no condition.
     */
    DataObject getTargetBasedCollectionMetaDataDO(SelectQuery baseQuery, Integer configID, Long collectionID, int reserved, int platformID) throws Exception;

    int osPlatformCollectionContains(Long collectionID, String policyType);

    HashMap<Integer, List<Long>> getOSPlatformForResource(List<Long> resourceIDs);

    /**
     * The affected policy ids are returned whether or not the mappings are actually removed.
     */
    List<Long> deletePolicyToUserGroupMapping(Long userGroupID, boolean deleteMapping);
}
