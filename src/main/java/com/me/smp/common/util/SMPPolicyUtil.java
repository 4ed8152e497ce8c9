/*
 * Changes policy collections: it finds and deletes a custom group's collection, regenerates a
 * device collection's domain metadata through DCMController, inserts or updates collection target
 * rows, and deletes a customer's collections of a configuration that sit outside All Managed
 * Computers. Every deletion goes through deleteCollection, which passes request code 6 to the DCM
 * metadata API. No instance state is kept. generateMetaData, addTargetsToCollection and
 * clearAllCollectionWithoutFreeEditionCGTarget log and swallow failures, while the other two let
 * them propagate.
 */
package com.me.smp.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMCustomGroupingHandler;
import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.api.v1.model.CreatedWrapperBean;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.dcm.api.v1.controller.DCMController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Changes to policy deployments (collections) and their metadata.
 */
public class SMPPolicyUtil {

    private static final Logger LOGGER = Logger.getLogger("SMPPolicyLogger");

    /** The configuration of device control policies. */
    private static final int DEVICE_CONTROL_CONFIG_ID = 1010;

    /**
     * Removes the deployment of the policy type from the custom group: the group's collection is
     * deleted. The result carries the group id.
     */
    public CreatedWrapperBean deletePolicyCollectionMapping(String groupID, String policyType) {
        CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
        // A null groupID or non-numeric text throws here and is not caught. Surrounding spaces are
        // trimmed, so " 42 " gives 42.
        Long group = Long.valueOf(groupID.trim());
        Long collectionID = new SMPPolicyDataProvider().getCollectionIDAssociatedToGroup(group, policyType);
        // A null or non-positive id means the group has no such collection, so only a log follows
        // and the group id is still returned.
        if (collectionID != null && collectionID > 0) {
            deleteCollection(collectionID, policyType);
        } else {
            LOGGER.log(Level.INFO, "Group {0} has no {1} collection to remove", new Object[]{groupID, policyType});
        }
        createdWrapperBean.setiD(group);
        return createdWrapperBean;
    }

    /** Deletes the collection through the configuration API, as a user's delete request would. */
    public void deleteCollection(Long collectionID, String policyType) {
        Properties props = new Properties();
        // Properties rejects null values, so a null collectionID throws here. The same rule is why
        // the login name is added only when it is present.
        props.put("collectionId", collectionID);
        String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        if (userName != null) {
            props.put("userName", userName);
        }
        // This is true only for policyType "Device". Null or any other type gives false.
        props.put("isDCMConfig", "Device".equals(policyType));
        DCMApiFactoryProvider.getDCMMetaDataApi().handleRequest(6, props);
        LOGGER.log(Level.INFO, "Collection {0} deleted", collectionID);
    }

    /**
     * Regenerates the domain metadata of a collection of the policy type from the values of
     * SMPPolicyDataProvider.getCollectionMetaData plus "osType".
     */
    public void generateMetaData(HashMap<String, Object> metaHashMap, HashMap<String, List<Long>> domainResourceMap, Long customerID,
            int targetResourceType, String policyType) {
        if (!"Device".equals(policyType)) {
            LOGGER.log(Level.WARNING, "No metadata generation for policy type {0}", policyType);
            return;
        }
        try {
            Object collectionID = metaHashMap.get("collectionID");
            // Missing keys take defaults: collectionID 0, osType -1, targetType 1, applyType 2,
            // platFormID 1 and configID 1010. Values are parsed from their text, so
            // {collectionID:"55", osType:3} passes 55 and 3 and the rest as defaults. Non-numeric
            // text throws NumberFormatException, which is logged below.
            new DCMController().generateDCMMetaData(customerID, collectionID != null ? Long.valueOf(collectionID.toString()) : 0L,
                    intOf(metaHashMap.get("osType"), -1), domainResourceMap, intOf(metaHashMap.get("targetType"), 1), intOf(metaHashMap.get("applyType"), 2),
                    intOf(metaHashMap.get("platFormID"), 1), intOf(metaHashMap.get("configID"), DEVICE_CONTROL_CONFIG_ID), targetResourceType);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot generate metadata " + metaHashMap, e);
        }
    }

    /**
     * Adds the computers as targets of the collection with the status; computers already
     * targeted get the status.
     */
    public void addTargetsToCollection(Long collectionID, List computers, int status) {
        try {
            // The collection's existing targets are read once and indexed by resource id, so each
            // computer becomes either an update or an insert with no further query.
            DataObject targets = SyMUtil.getPersistence().get("CollnToResources",
                    new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            HashMap<Long, Row> existing = new HashMap<>();
            Iterator rows = targets.getRows("CollnToResources");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                existing.put((Long) row.get("RESOURCE_ID"), row);
            }
            for (Object computer : computers) {
                // Each element is parsed from its text, so Long, Integer and numeric strings all
                // work. Non-numeric text fails the call before anything is written.
                Long resourceID = Long.valueOf(computer.toString());
                Row row = existing.get(resourceID);
                if (row == null) {
                    targets.addRow(SMPDataProviderUtil.targetRow(collectionID, resourceID, status));
                } else {
                    row.set("STATUS", status);
                    targets.updateRow(row);
                }
            }
            // Inserts and updates stay in the DataObject until this single write, so a failure
            // before it leaves the table unchanged.
            SyMUtil.getPersistence().update(targets);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot add targets to collection " + collectionID, e);
        }
    }

    /**
     * For the free edition: removes the customer's collections of the configuration that are
     * deployed to any custom group other than the customer's All Managed Computers group.
     */
    public void clearAllCollectionWithoutFreeEditionCGTarget(int configID, Long customerID) {
        try {
            Long allManaged = SoMCustomGroupingHandler.getAllManagedGroupResourceId(customerID, 1);
            // The joins link each custom group to its customer through Resource, and to the
            // configuration through its filter, the filter's collection and that collection's
            // config data. Groups without this chain drop out.
            SelectQuery query = new SelectQueryImpl(Table.getTable("FilterToCustomGroupRel"));
            query.addJoin(new Join("FilterToCustomGroupRel", "Resource", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), configID, QueryConstants.EQUAL));
            // When no All Managed Computers id is found, no group is excluded.
            if (allManaged != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), allManaged, QueryConstants.NOT_EQUAL));
            }
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID", "COLLECTION_ID"));
            // longs drops nulls and repeats, so a collection reached through several groups is
            // deleted only once. A failing deletion ends the loop, and earlier deletions stay in
            // place.
            for (Long collectionID : SMPQueryUtil.longs(query, "COLLECTION_ID")) {
                // Only configuration 1010 is passed as "Device". Other configurations get null,
                // which makes isDCMConfig false.
                deleteCollection(collectionID, configID == DEVICE_CONTROL_CONFIG_ID ? "Device" : null);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot clear collections of configuration " + configID, e);
        }
    }

    /**
     * A null value gives the default. Otherwise the value's text is parsed, so intOf("7", 1) is 7,
     * intOf(null, 1) is 1 and intOf("", 1) throws NumberFormatException.
     */
    private static int intOf(Object value, int otherwise) {
        return value != null ? Integer.parseInt(value.toString()) : otherwise;
    }
}
