package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.List;
import java.util.logging.Logger;

/**
 * Builds the policy queries and returns the resulting DataObject. Every method returns null on
 * invalid input or on any exception, which is logged and never rethrown.
 */
public class DCMDataProvider implements IPolicyDataProvider, IDCMDataProvider {

    private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

    @Override
    public DataObject getPolicyDeployData(final String policyType, final Long groupID) {
        final String sourceMethod = "getPolicyDeployData";
        DataObject policyDO = null;
        try {
            // A null groupID throws on unboxing, is caught below and yields null. Ids below 1
            // return null without querying.
            if (groupID < 1L) {
                return null;
            }
            final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
            selectQuery.addJoin(new Join("CustomGroup", "FilterToCustomGroupRel", new String[]{"RESOURCE_ID"},
                    new String[]{"GROUP_RESOURCE_ID"}, 2));
            // Resource is joined twice in this query, so this copy, reached from the group, takes
            // the alias CGGRP. The unaliased Resource joined from PolicyToExcludedUser is what
            // Resource.* selects below.
            selectQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"},
                    new String[]{"RESOURCE_ID"}, "CustomGroup", "CGGRP", 2));
            selectQuery.addJoin(new Join("FilterToCustomGroupRel", "Filter", new String[]{"FILTER_ID"},
                    new String[]{"FILTER_ID"}, 2));
            selectQuery.addJoin(new Join("Filter", "FilterToCollection", new String[]{"FILTER_ID"},
                    new String[]{"FILTER_ID"}, 2));
            selectQuery.addJoin(new Join("FilterToCollection", "Collection", new String[]{"COLLECTION_ID"},
                    new String[]{"COLLECTION_ID"}, 2));
            selectQuery.addJoin(new Join("Collection", "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"},
                    new String[]{"COLLECTION_ID"}, "Collection", "DUCM", 2));
            // AaaUser is joined twice, as AU for DC_USER_ID and as AMU for LAST_MODIFIED_USER_ID.
            // Both joins need distinct aliases, and both refer to the mapping through its DUCM
            // alias.
            selectQuery.addJoin(new Join("DCUsersCollectionMapping", "DUCM", "AaaUser", "AU", new Criteria(
                    Column.getColumn("DUCM", "DC_USER_ID"), Column.getColumn("AU", "USER_ID"), 0), 2));
            selectQuery.addJoin(new Join("DCUsersCollectionMapping", "DUCM", "AaaUser", "AMU", new Criteria(
                    Column.getColumn("DUCM", "LAST_MODIFIED_USER_ID"), Column.getColumn("AMU", "USER_ID"), 0), 2));
            selectQuery.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"},
                    new String[]{"COLLECTION_ID"}, 2));
            selectQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"},
                    new String[]{"CONFIG_DATA_ID"}, 2));
            selectQuery.addJoin(new Join("CFGDataToPolicy", "Policy", new String[]{"POLICY_ID"},
                    new String[]{"POLICY_ID"}, 2));
            selectQuery.addJoin(new Join("CFGDataToPolicy", "PolicyToExcludedUser", new String[]{"POLICY_CONFIG_DATA_ID"},
                    new String[]{"POLICY_CONFIG_DATA_ID"}, 1));
            selectQuery.addJoin(new Join("PolicyToExcludedUser", "Resource", new String[]{"USER_RESOURCE_ID"},
                    new String[]{"RESOURCE_ID"}, 1));
            // The group id is filtered on the relation table, whose GROUP_RESOURCE_ID equals
            // CustomGroup.RESOURCE_ID through the join.
            Criteria criteria = new Criteria(new Column("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupID, 0);
            criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, 0));
            criteria = criteria.and(new Criteria(
                    new Column("Policy", "STATUS"), Integer.valueOf(2), 0));
            criteria = criteria.and(new Criteria(
                    new Column("Policy", "IS_DELETED"), Boolean.FALSE, 0));
            // The customer join and filter are added only for a positive customer id; otherwise
            // policies from all customers match. A null id fails on unboxing and the method
            // returns null.
            if (customerId > 0L) {
                // This join must be present before the PolicyToCustomerRel criteria below can
                // resolve.
                selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"},
                        new String[]{"POLICY_ID"}, 2));
                criteria = criteria.and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"),
                        customerId, 0));
            }
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("CGGRP", "RESOURCE_ID", "CGGRP.RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CGGRP", "NAME", "CGGRP.NAME"));
            // The column aliases keep this group's RESOURCE_ID apart from CGGRP.RESOURCE_ID in the
            // result.
            selectQuery.addSelectColumn(new Column("CustomGroup", "RESOURCE_ID", "CUSTOMGROUP.RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("CustomGroup", "GROUP_CATEGORY", "CUSTOMGROUP.GROUP_CATEGORY"));
            selectQuery.addSelectColumn(new Column("Collection", "COLLECTION_ID"));
            selectQuery.addSelectColumn(new Column("Collection", "PLATFORM_ID"));
            selectQuery.addSelectColumn(new Column("Collection", "MODIFIED_TIME"));
            selectQuery.addSelectColumn(new Column("Collection", "CREATION_TIME"));
            selectQuery.addSelectColumn(Column.getColumn("AU", "*"));
            selectQuery.addSelectColumn(Column.getColumn("AMU", "*"));
            selectQuery.addSelectColumn(new Column("Policy", "POLICY_ID"));
            selectQuery.addSelectColumn(new Column("Policy", "POLICY_NAME"));
            selectQuery.addSelectColumn(new Column("CFGDataToPolicy", "*"));
            selectQuery.addSelectColumn(new Column("PolicyToExcludedUser", "*"));
            selectQuery.addSelectColumn(new Column("Resource", "*"));
            // On any exception the catch leaves policyDO null, so callers get null for both bad
            // input and query failure.
            policyDO = SyMUtil.getPersistence().get(selectQuery);
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }
        return policyDO;
    }
    @Override
    public DataObject getPolicyDeployData(final Long collectionID, final String policyType) {
        final String sourceMethod = "getPolicyDeployData";
        final String baseTable = "Policy";
        DataObject policyDO = null;
        try {
            // Unlike the group-based overload, this one does not filter on STATUS, IS_DELETED or
            // customer. A null collectionID is caught and yields null.
            if (collectionID < 1L) {
                return null;
            }
            // The GROUP_TYPE test sits in the join condition rather than in the WHERE criteria. It
            // only limits which CustomGroup rows attach to an exclusion and is not part of the
            // query's own filter.
            Criteria cgJoinCriteria = new Criteria(Column.getColumn("PolicyToExcludedUser", "USER_RESOURCE_ID"),
                    Column.getColumn("CustomGroup", "RESOURCE_ID"), 0);
            cgJoinCriteria = cgJoinCriteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"),
                    Integer.valueOf(2), 0));
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
            selectQuery.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"},
                    new String[]{"COLLECTION_ID"}, 2));
            selectQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"},
                    new String[]{"CONFIG_DATA_ID"}, 2));
            selectQuery.addJoin(new Join("CFGDataToPolicy", baseTable, new String[]{"POLICY_ID"},
                    new String[]{"POLICY_ID"}, 2));
            selectQuery.addJoin(new Join("CFGDataToPolicy", "PolicyToExcludedUser", new String[]{"POLICY_CONFIG_DATA_ID"},
                    new String[]{"POLICY_CONFIG_DATA_ID"}, 1));
            // This criteria-based join form is needed so the extra GROUP_TYPE test becomes part of
            // the join condition.
            selectQuery.addJoin(new Join("PolicyToExcludedUser", "CustomGroup", cgJoinCriteria, 1));
            selectQuery.addJoin(new Join("CustomGroup", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"},
                    new String[]{"GROUP_RESOURCE_ID"}, 1));
            selectQuery.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"MEMBER_RESOURCE_ID"},
                    new String[]{"RESOURCE_ID"}, 1));
            Criteria criteria = new Criteria(new Column("Collection", "COLLECTION_ID"), collectionID, 0);
            criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, 0));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("Policy", "POLICY_ID"));
            selectQuery.addSelectColumn(new Column("Policy", "POLICY_META_FILE"));
            selectQuery.addSelectColumn(new Column("Policy", "PLATFORM_ID"));
            selectQuery.addSelectColumn(new Column("CFGDataToPolicy", "*"));
            selectQuery.addSelectColumn(new Column("PolicyToExcludedUser", "*"));
            selectQuery.addSelectColumn(new Column("CustomGroupMemberRel", "*"));
            selectQuery.addSelectColumn(new Column("Resource", "*"));
            // The SQL text is built for the debug log on every call. If building it throws, the
            // query is skipped and null is returned.
            final String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            SyMLogger.debug(SM_LOGGER, "DCMDataProvider", sourceMethod, "SQL : " + sql);
            policyDO = SyMUtil.getPersistence().get(selectQuery);
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }
        return policyDO;
    }

    /**
     * A lighter form of the collection query that selects only each policy's id and PLATFORM_ID.
     */
    public DataObject getPolicyPlatformData(final Long collectionID, final String policyType) {
        // Failures here are logged under the name getPolicyDeployData, the same as the two methods
        // above.
        final String sourceMethod = "getPolicyDeployData";
        final String baseTable = "Policy";
        DataObject policyDO = null;
        try {
            if (collectionID < 1L) {
                return null;
            }
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
            selectQuery.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"},
                    new String[]{"COLLECTION_ID"}, 2));
            selectQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"},
                    new String[]{"CONFIG_DATA_ID"}, 2));
            selectQuery.addJoin(new Join("CFGDataToPolicy", baseTable, new String[]{"POLICY_ID"},
                    new String[]{"POLICY_ID"}, 2));
            Criteria criteria = new Criteria(new Column("Collection", "COLLECTION_ID"), collectionID, 0);
            criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, 0));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("Policy", "POLICY_ID"));
            selectQuery.addSelectColumn(new Column("Policy", "PLATFORM_ID"));
            final String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            SyMLogger.debug(SM_LOGGER, "DCMDataProvider", sourceMethod, "SQL : " + sql);
            policyDO = SyMUtil.getPersistence().get(selectQuery);
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }
        return policyDO;
    }

    @Override
    public DataObject getPolicyDataFromDB(final List<Long> policyIDs, final String policyType) {
        String sourceMethod = "getPolicyDataFromDB";
        String baseTable = "Policy";
        DataObject policyDO = null;
        try {
            // An empty list returns null without querying. A null list throws here and, once
            // caught, also yields null.
            if (policyIDs.size() < 1) {
                return null;
            }
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTable));
            selectQuery.addJoin(new Join(baseTable, "DevicePolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2));
            selectQuery.addJoin(new Join(baseTable, "PolicyToWhitelistRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 1));
            // Whitelist type defaults to 1. A trimmed, case-insensitive "TemporaryAccess" gives 3
            // and "Device" gives 1. Null or any other value keeps 1.
            int wlType = 1;
            if(policyType != null && policyType.trim().equalsIgnoreCase("TemporaryAccess")){
                wlType = 3;
            }else if(policyType != null && policyType.trim().equalsIgnoreCase("Device")){
                wlType = 1;
            }
            // The WHITELIST_TYPE test is part of the WhitelistDetails join condition, not the
            // query criteria, so it limits which whitelist rows attach.
            Criteria whitelistCrit = new Criteria(new Column("WhitelistDetails", "WHITELIST_TYPE"), wlType, 0);
            whitelistCrit = whitelistCrit.and(new Criteria(Column.getColumn("PolicyToWhitelistRel", "WHITELIST_ID"), Column.getColumn("WhitelistDetails", "WHITELIST_ID"), 0));
            selectQuery.addJoin(new Join("PolicyToWhitelistRel", "WhitelistDetails", whitelistCrit, 1));
            selectQuery.addJoin(new Join("WhitelistDetails", "WhitelistToDeviceType", new String[]{"WHITELIST_ID"}, new String[]{"WHITELIST_ID"}, 1));
            // DEVICE_POLICY_ID is matched against PolicyToAllowedBusRel.POLICY_ID, not against
            // Policy.POLICY_ID.
            selectQuery.addJoin(new Join("DevicePolicy", "PolicyToAllowedBusRel", new String[]{"DEVICE_POLICY_ID"}, new String[]{"POLICY_ID"}, 1));
            selectQuery.addJoin(new Join("PolicyToAllowedBusRel", "DeviceTypeToBusTypeRel", new String[]{"DEVTOBUS_ID"}, new String[]{"DEVTOBUS_ID"}, 1));
            selectQuery.addJoin(new Join("DevicePolicy", "DPFileAccessControl", new String[]{"DEVICE_POLICY_ID"}, new String[]{"DEVICE_POLICY_ID"}, 1));
            selectQuery.addJoin(new Join("DevicePolicy", "PolicyToFileExtension", new String[]{"DEVICE_POLICY_ID"}, new String[]{"DEVICE_POLICY_ID"}, 1));
            selectQuery.addJoin(new Join("PolicyToFileExtension", "FileExtensions", new String[]{"EXT_ID"}, new String[]{"EXT_ID"}, 1));
            selectQuery.addJoin(new Join("PolicyToWhitelistRel", "DPTDFileAccessControl", new String[]{"POLICY_TD_ID"}, new String[]{"POLICY_TD_ID"}, 1));
            selectQuery.addJoin(new Join("PolicyToWhitelistRel", "PolicyTDToFileExtension", new String[]{"POLICY_TD_ID"}, new String[]{"POLICY_TD_ID"}, 1));
            // FileExtensions appears three times in this query: unaliased via
            // PolicyToFileExtension, as FileExtn here, and as EXCLUDED_FILE_EXTENSIONS for file
            // shadow. Each select column must use the matching alias.
            selectQuery.addJoin(new Join("PolicyTDToFileExtension", "FileExtensions", new String[]{"EXT_ID"},
                    new String[]{"EXT_ID"}, "PolicyTDToFileExtension","FileExtn", 1));
            selectQuery.addJoin(new Join("Policy", "PolicyToSMPAuditSetting", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2));
            selectQuery.addJoin(new Join("PolicyToSMPAuditSetting", "SMPAuditSetting", new String[]{"AUDIT_SETTING_ID"}, new String[]{"AUDIT_SETTING_ID"}, 2));
            selectQuery.addJoin(new Join("Policy", "PolicyToSMPAgentAlertSetting", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2));
            selectQuery.addJoin(new Join("PolicyToSMPAgentAlertSetting", "SMPAgentAlertSetting", new String[]{"ALERT_ID"}, new String[]{"ALERT_ID"}, 2));
            // SMP File-Shadow policy
            selectQuery.addJoin(new Join(baseTable, "PolicyToFileShadowRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 1));
            selectQuery.addJoin(new Join("PolicyToFileShadowRel", "FileShadowConfig", new String[]{"FILESHADOW_CONFIG_ID"}, new String[]{"FILESHADOW_CONFIG_ID"}, 1));
            selectQuery.addJoin(new Join("PolicyToFileShadowRel", "PolicyToCredentialRel", new String[]{"POLICY_FILESHADOW_ID"}, new String[]{"POLICY_FILESHADOW_ID"}, 1));
            selectQuery.addJoin(new Join("FileShadowConfig", "FileShadowToExclExtnRel", new String[]{"FILESHADOW_CONFIG_ID"}, new String[]{"FILESHADOW_CONFIG_ID"}, 1));
            selectQuery.addJoin(new Join("FileShadowToExclExtnRel", "FileExtensions", new String[]{"EXCLUDED_EXTN_ID"}, new String[]{"EXT_ID"}, "FileShadowToExclExtnRel", "EXCLUDED_FILE_EXTENSIONS", 1));
            selectQuery.addJoin(new Join("FileShadowConfig", "FSConfigToRSPathRel", new String[]{"FILESHADOW_CONFIG_ID"}, new String[]{"FILESHADOW_CONFIG_ID"}, 1));
            // All given ids are matched in a single criterion against Policy.POLICY_ID.
            Criteria criteria = new Criteria(new Column(baseTable, "POLICY_ID"), policyIDs.toArray(), 8);
            // The type filter applies only to a non-blank type and compares the trimmed value. A
            // null or blank type returns policies of every type, with whitelist type 1.
            if ((policyType != null) && (!policyType.trim().equalsIgnoreCase(""))) {
                criteria = criteria.and(new Criteria(new Column(baseTable, "POLICY_TYPE"), policyType.trim(), 0));
            }
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column(baseTable, "POLICY_ID"));
            selectQuery.addSelectColumn(new Column(baseTable, "PLATFORM_ID"));
            selectQuery.addSelectColumn(new Column("DevicePolicy", "DEVICE_POLICY_ID"));
            selectQuery.addSelectColumn(new Column("DevicePolicy", "ENABLED_DEVICES"));
            selectQuery.addSelectColumn(new Column("DevicePolicy", "DISABLED_DEVICES"));
            selectQuery.addSelectColumn(new Column("DevicePolicy", "NO_CHANGE_DEVICES"));
            selectQuery.addSelectColumn(new Column("DevicePolicy", "READONLY_DEVICES"));
            selectQuery.addSelectColumn(new Column("DevicePolicy", "DISABLE_AUTORUN"));
            selectQuery.addSelectColumn(new Column("DevicePolicy", "TYPE_OF_CONFIG"));
            selectQuery.addSelectColumn(new Column("DeviceTypeToBusTypeRel", "*"));
            selectQuery.addSelectColumn(new Column("PolicyToWhitelistRel", "*"));
            selectQuery.addSelectColumn(new Column("WhitelistToDeviceType", "*"));
            selectQuery.addSelectColumn(new Column("FileExtensions", "*"));
            selectQuery.addSelectColumn(new Column("DPFileAccessControl", "*"));
            selectQuery.addSelectColumn(new Column("DPTDFileAccessControl", "*"));
            selectQuery.addSelectColumn(Column.getColumn("SMPAgentAlertSetting", "*"));
            selectQuery.addSelectColumn(Column.getColumn("SMPAuditSetting", "*"));
            selectQuery.addSelectColumn(new Column("FileExtensions", "*"));
            selectQuery.addSelectColumn(new Column("PolicyTDToFileExtension", "*"));
            selectQuery.addSelectColumn(new Column("FileExtn", "*"));
            // SMP File-Shadow policy
            selectQuery.addSelectColumn(new Column("PolicyToFileShadowRel", "*"));
            selectQuery.addSelectColumn(new Column("FileShadowConfig", "*"));
            selectQuery.addSelectColumn(new Column("PolicyToCredentialRel", "*"));
            selectQuery.addSelectColumn(new Column("EXCLUDED_FILE_EXTENSIONS", "*"));
            selectQuery.addSelectColumn(new Column("FSConfigToRSPathRel", "*"));
            policyDO = SyMUtil.getPersistence().get(selectQuery);
        }
        catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", e);
        }
        return policyDO;
    }
    
}
