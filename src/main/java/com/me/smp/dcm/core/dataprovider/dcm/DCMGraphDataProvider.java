/*
 * Builds the count maps behind policy charts. Each method runs one select query through the
 * persistence layer and then counts rows of the returned DataObject in memory. Every query is
 * scoped to one customer's undeleted policies of type "Device". The last two methods also require
 * policy STATUS 2 and managed status 61, and they limit the result to what the logged-in
 * technician may see through RBCAQueryProvider. Each result is a map from chart key to count, or
 * null when its totals are zero or nothing was added; exceptions are logged and never rethrown.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.constants.SMPPolicyDataConstants;
import com.me.smp.common.dataprovider.RBCAQueryProvider;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Holds no per-call state, only the logger and the class tag it passes to SyMLogger, so concurrent
 * calls do not interfere.
 */
public class DCMGraphDataProvider implements IDCMGraphDataProvider {

    private static final String SOURCE_CLASS = "DCMGraphDataProvider";
    private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");
    
    /**
     * Splits the customer's device policies into those linked to the given whitelist and the rest.
     * For example, 10 policies of which 3 have a link row to this whitelist give
     * policy_with_whitelist 3 and policy_without_whitelist 7.
     */
    public HashMap<String, Long> getPolicyWhiteListCounts(Long whitelistId, Long customerId) {
        String sourceMethod = "getPolicyWhiteListCounts";
        SyMLogger.debug(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Invoked");
        HashMap<String, Long> graphData = new HashMap();
        Long policyCount = 0L;
        Long whitelistPolicyCount = 0L;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
            // The inner join keeps only policies that have a customer link, so the customer
            // criterion below can filter on it.
            selectQuery.addJoin( new Join("Policy", "PolicyToCustomerRel", new String[]{ "POLICY_ID" }, new String[]{ "POLICY_ID" }, Join.INNER_JOIN) );
            // A left join keeps policies with no whitelist link at all, so they still count toward
            // the policy total.
            selectQuery.addJoin( new Join("Policy", "PolicyToWhitelistRel", new String[]{ "POLICY_ID" }, new String[]{ "POLICY_ID" }, Join.LEFT_JOIN) );
            Criteria criteria = new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "Device", QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            // Selecting every column of both tables puts Policy rows and PolicyToWhitelistRel rows
            // into the DataObject as separate tables, which the in-memory counts below read
            // independently.
            selectQuery.addSelectColumn(Column.getColumn("Policy", "*"));
            selectQuery.addSelectColumn(Column.getColumn("PolicyToWhitelistRel", "*"));
            DataObject policyDo = SyMUtil.getPersistence().get(selectQuery);
            // When the query matches nothing, the map stays empty and the check at the end turns
            // it into null.
            if(!policyDo.isEmpty() ) {
                policyCount = (long) policyDo.size("Policy");
                // Link rows are filtered by whitelist ID in memory, not in SQL, so policies linked
                // only to other whitelists remain in the total and land in the "without" count.
                Iterator iterator = policyDo.getRows("PolicyToWhitelistRel" , new Criteria(Column.getColumn("PolicyToWhitelistRel", "WHITELIST_ID"), whitelistId, QueryConstants.EQUAL));
                while(iterator.hasNext()){
                    iterator.next();
                    whitelistPolicyCount++ ;
                }
                graphData.put("policy_with_whitelist", whitelistPolicyCount);
                // "Without" is derived as total minus linked, so it relies on each linked policy
                // also being among the counted Policy rows.
                graphData.put("policy_without_whitelist", (Long) (policyCount - whitelistPolicyCount));
            } 
        } catch (Exception e) {
            // A failure is logged and swallowed; any map still empty at this point is turned into
            // null below.
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : ", e);
        }
        // Callers get null instead of a map of zeros when there is nothing to chart, for example a
        // customer with no device policies.
        if(graphData != null &&  (graphData.isEmpty() || (policyCount == 0L && whitelistPolicyCount == 0L) )) {
            graphData = null;
        } 
        return graphData;
    }

    /**
     * Counts, for one policy, the customer's machines that are reached through the policy's
     * collection and custom group. The machines fall into three groups: deployed, applicable but
     * not yet deployed, and on a different platform.
     */
    public HashMap<String, Long> getPolicySystemCounts(Long policyId ,Long customerId) {
        String sourceMethod = "getPolicySystemCounts";
        SyMLogger.debug(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Invoked");
        HashMap<String, Long> graphData = new HashMap();
        Long resourceCount = 0L;
        Long resourcePolicyDeployedCount = 0L;
        Long applicableResourceCount = 0L;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
            selectQuery.addJoin( new Join("Policy", "PolicyToCustomerRel", new String[]{ "POLICY_ID" }, new String[]{ "POLICY_ID" }, Join.INNER_JOIN) );
            // The inner joins link the policy through its config data to a collection, the filter
            // and custom group of that collection, and the collection's resources down to the
            // managed computer and Computer rows.
            selectQuery.addJoin( new Join("Policy", "CFGDataToPolicy", new String[]{ "POLICY_ID" }, new String[]{ "POLICY_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("CFGDataToPolicy", "CfgDataToCollection", new String[]{ "CONFIG_DATA_ID" }, new String[]{ "CONFIG_DATA_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("CfgDataToCollection", "FilterToCollection", new String[]{ "COLLECTION_ID" }, new String[]{ "COLLECTION_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("FilterToCollection", "FilterToCustomGroupRel", new String[]{ "FILTER_ID" }, new String[]{ "FILTER_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("FilterToCustomGroupRel", "CustomGroup", new String[]{ "GROUP_RESOURCE_ID" }, new String[]{ "RESOURCE_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("FilterToCollection", "CollnToResources", new String[]{ "COLLECTION_ID" }, new String[]{ "COLLECTION_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("CollnToResources", "Resource", new String[]{ "RESOURCE_ID" }, new String[]{ "RESOURCE_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("Resource", "ManagedComputer", new String[]{ "RESOURCE_ID" }, new String[]{ "RESOURCE_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("ManagedComputer", "Computer", new String[]{ "RESOURCE_ID" }, new String[]{ "RESOURCE_ID" }, Join.INNER_JOIN) );
            // A left join to ResourcePolicy, so machines with no deployment record for any policy
            // are still returned.
            selectQuery.addJoin( new Join("Resource", "ResourcePolicy", new String[]{ "RESOURCE_ID" }, new String[]{ "RESOURCE_ID" }, Join.LEFT_JOIN) );
            // The provider takes the query and returns the one used from here on; criteria are set
            // on that returned query.
            selectQuery = SecurityComputerQueryProvider.getSecurityManagedComputerQuery(selectQuery);
            Criteria criteria = new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "Device", QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyId, QueryConstants.EQUAL));
            // The resource's own customer ID is checked as well as the policy's customer link.
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // Role-based scoping is applied using the current technician's login ID, after the
            // criteria have been set.
            selectQuery = RBCAQueryProvider.getRBCAQueryUsingCG(selectQuery,techId);
            selectQuery.addSelectColumn(Column.getColumn("Resource", "*"));
            selectQuery.addSelectColumn(Column.getColumn("Computer", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM"));
            selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Policy", "PLATFORM_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ResourcePolicy", "*"));
            DataObject policyDo = SyMUtil.getPersistence().get(selectQuery);
            if(!policyDo.isEmpty() ) {
                // Every Resource row in the result is a machine targeted by this policy and is the
                // base for not_applicable.
                resourceCount = (long) policyDo.size("Resource");
                // Because POLICY_ID is fixed by the criteria, the first Policy row is the
                // requested policy, and its PLATFORM_ID gives the platform to match.
                Row policyRow = policyDo.getFirstRow("Policy");
                Integer platformType = 0;
                if(policyRow != null){
                    platformType = (Integer) policyRow.get("PLATFORM_ID");
                }
                // If no policy row was found, platformType stays 0 and both counts stay 0, so
                // every resource counts as not applicable.
                if(platformType != 0 ){
                    // Applicable machines are the Computer rows whose OS_PLATFORM equals the
                    // policy's PLATFORM_ID.
                    Iterator iterator = policyDo.getRows("Computer" , new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformType, QueryConstants.EQUAL));
                    while(iterator.hasNext()){
                        iterator.next();
                        applicableResourceCount++ ;
                    }
                    // Deployed machines are the ResourcePolicy rows for this policy ID;
                    // ResourcePolicy rows for other policies are skipped by this filter.
                    iterator = policyDo.getRows("ResourcePolicy" , new Criteria(Column.getColumn("ResourcePolicy", "POLICY_ID"), policyId, QueryConstants.EQUAL));
                    while(iterator.hasNext()){
                        iterator.next();
                        resourcePolicyDeployedCount++ ;
                    }
                }
                // Example: 8 resources, 5 on the policy's platform and 3 deployed give
                // yet_to_deploy 2, deployment_success 3 and not_applicable 3.
                graphData.put("yet_to_deploy", (Long) (applicableResourceCount - resourcePolicyDeployedCount));
                graphData.put("deployment_success", resourcePolicyDeployedCount);
                graphData.put("not_applicable", (Long) (resourceCount - applicableResourceCount));
            } 
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : ", e);
        }
        // Null is returned when no targeted resources and no deployments were found, or when the
        // query failed before any put.
        if(graphData != null &&  (graphData.isEmpty() || (resourceCount == 0L && resourcePolicyDeployedCount == 0L) )) {
            graphData = null;
        }
        return graphData;
    }
    
    /**
     * For one custom group, sorts each matching policy tied to that group into one of four chart
     * groups: fully applied, not yet applied, partially applied or not applicable. The sorting is
     * based on how many of the group's machines on the policy's platform have a deployment record.
     */
    public HashMap<String, Long> getPolicyGroupSystemCounts(Long groupId ,Long customerId) {
        String sourceMethod = "getPolicyGroupSystemCounts";
        SyMLogger.debug(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Invoked");
        HashMap<String, Long> graphData = new HashMap();
        Long appliedCount = 0L;
        Long ytaCount = 0L;
        Long partialCount = 0L;
        Long notApplicable = 0L;
        int grpWindowsResourceCount = 0;
        int grpMacResourceCount = 0;
        try {
            
            // This join condition matches a ResourcePolicy row on both the resource and the
            // current policy row. A row for the same machine under a different policy is therefore
            // not joined here.
            Criteria resourcePolicyCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), Column.getColumn("ResourcePolicy", "RESOURCE_ID"), QueryConstants.EQUAL);
            resourcePolicyCriteria = resourcePolicyCriteria.and(new Criteria(Column.getColumn("Policy", "POLICY_ID"), Column.getColumn("ResourcePolicy", "POLICY_ID"), QueryConstants.EQUAL));
            
            
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
            selectQuery.addJoin( new Join("Policy", "PolicyToCustomerRel", new String[]{ "POLICY_ID" }, new String[]{ "POLICY_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("Policy", "CFGDataToPolicy", new String[]{ "POLICY_ID" }, new String[]{ "POLICY_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("CFGDataToPolicy", "CfgDataToCollection", new String[]{ "CONFIG_DATA_ID" }, new String[]{ "CONFIG_DATA_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("CfgDataToCollection", "FilterToCollection", new String[]{ "COLLECTION_ID" }, new String[]{ "COLLECTION_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("FilterToCollection", "FilterToCustomGroupRel", new String[]{ "FILTER_ID" }, new String[]{ "FILTER_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("FilterToCustomGroupRel", "CustomGroup", new String[]{ "GROUP_RESOURCE_ID" }, new String[]{ "RESOURCE_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("FilterToCollection", "CollnToResources", new String[]{ "COLLECTION_ID" }, new String[]{ "COLLECTION_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("CollnToResources", "Resource", new String[]{ "RESOURCE_ID" }, new String[]{ "RESOURCE_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("Resource", "ManagedComputer", new String[]{ "RESOURCE_ID" }, new String[]{ "RESOURCE_ID" }, Join.INNER_JOIN) );
            // SecurityManagedResource is an inner join, so only resources that have a row there
            // are counted.
            selectQuery.addJoin( new Join("Resource", "SecurityManagedResource", new String[]{ "RESOURCE_ID" }, new String[]{ "RESOURCE_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("Resource", "Computer", new String[]{ "RESOURCE_ID" }, new String[]{ "RESOURCE_ID" }, Join.INNER_JOIN) );
            selectQuery.addJoin( new Join("Resource", "ResourcePolicy", resourcePolicyCriteria, Join.LEFT_JOIN) );
            Criteria criteria = new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "Device", QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), groupId, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL));
            // Machines are limited to the OS_PLATFORM values in DCP_SUPPORTED_PLATFORM.
            criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), SMPPolicyDataConstants.DCP_SUPPORTED_PLATFORM, QueryConstants.IN));
            selectQuery.setCriteria(criteria);
            Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // Role-based scoping by the technician's login ID, applied after the criteria as in
            // the single-policy method.
            selectQuery = RBCAQueryProvider.getRBCAQueryUsingCG(selectQuery,techId);
            selectQuery.addSelectColumn(Column.getColumn("Policy", "*"));
            selectQuery.addSelectColumn(Column.getColumn("CollnToResources", "*"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "*"));
            selectQuery.addSelectColumn(Column.getColumn("ResourcePolicy", "*"));
            selectQuery.addSelectColumn(Column.getColumn("Computer", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM"));
            selectQuery.addSelectColumn(Column.getColumn("FilterToCollection", "FILTER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("FilterToCollection", "COLLECTION_ID"));
            DataObject policyDo = SyMUtil.getPersistence().get(selectQuery);
            if(!policyDo.isEmpty() ) {
                // Platform counts are taken across the whole group result, not per policy. For
                // example, 10 resources of which 6 have OS_PLATFORM 1 give 6 and 4; the second
                // count is whatever is not platform 1.
                int grpResourceCount = policyDo.size("Resource");
                grpWindowsResourceCount =  DBUtil.getDOSize(policyDo, "Computer", new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL));
                grpMacResourceCount = grpResourceCount - grpWindowsResourceCount;
                Integer osPlatform = 0;
                 
                Row policyRow;
                // Each policy row is classified on its own, so every policy found adds exactly 1
                // to one of the four counters.
                Iterator iterator = policyDo.getRows("Policy");
                while(iterator.hasNext()){
                    policyRow = (Row) iterator.next();
                    osPlatform = (Integer) policyRow.get("PLATFORM_ID");
                    long resourcePolicyDeployedCount = 0;
                    // Deployments for the current policy are counted from ResourcePolicy rows
                    // carrying its POLICY_ID.
                    Iterator resourceIterator = policyDo.getRows("ResourcePolicy" , new Criteria(Column.getColumn("ResourcePolicy", "POLICY_ID"), policyRow.get("POLICY_ID"), QueryConstants.EQUAL));
                    while(resourceIterator.hasNext()){
                        resourceIterator.next();
                        resourcePolicyDeployedCount++ ;
                    }
                    int resourceCount  = 0;
                    // A policy with PLATFORM_ID 1 is compared against the platform-1 count and a
                    // policy with 2 against the remainder. Any other value leaves resourceCount at
                    // 0.
                    if(osPlatform == 1) {
                        resourceCount = grpWindowsResourceCount;
                    }
                    else if(osPlatform == 2) {
                        resourceCount = grpMacResourceCount;
                    }
                    // Order matters: a policy with no target machines is not applicable even when
                    // nothing is deployed. Otherwise, with 6 targets, 6 deployments mean applied,
                    // 0 mean yet to apply, and 4 mean partially applied.
                    if(resourceCount == 0) {
                        notApplicable++;
                    }
                    else if( resourceCount == resourcePolicyDeployedCount) {
                        appliedCount++;
                    }
                    else if(resourcePolicyDeployedCount == 0L) {
                        ytaCount++;
                    }
                    else {
                        partialCount++;
                    }
                }
            } 
            // The four keys are added even when the query returned nothing, so on success the map
            // is never empty. The final check therefore tests the counters.
            graphData.put("partially_apply", partialCount);
            graphData.put("yet_to_apply", ytaCount );
            graphData.put("applied_success", appliedCount);
            graphData.put("not_applicable", notApplicable);
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : ", e);
        }
        // Null is returned when all four counters are zero or when an exception stopped the keys
        // from being added.
        if(graphData != null &&  (graphData.isEmpty() || (partialCount == 0L && ytaCount == 0L && appliedCount == 0L && notApplicable == 0L) )) {
            graphData = null;
        }
        return graphData;
    }
}
