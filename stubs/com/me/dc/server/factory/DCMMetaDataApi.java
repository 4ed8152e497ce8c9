// Stand-in for the host server: the host services the device-control module calls. Configurations go through
// the module's own ConfigAPIFactory (DCMConfigImplement); custom groups are rows of Resource (type 101),
// CustomGroup and CustomGroupMemberRel; requests to agents and agent rebuilds are only logged.
package com.me.dc.server.factory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.HostJdbc;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.model.ConfigCollection;
import com.me.dc.configuration.api.v1.util.ConfigurationUtilCore;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;
import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.dcm.api.v1.controller.DCMConfigImplement;
import com.me.smp.dcm.core.service.DCPOpService;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DCMMetaDataApi {

    /** handleRequest type that deletes the collection named by "collectionId". */
    public static final int DELETE_COLLECTION_REQUEST = 6;
    private static final String LOCAL_OFFICE = "Local Office";
    private static final String REFRESH_PARAM = "AgentRefreshInterval";
    private static final Logger LOGGER = Logger.getLogger(DCMMetaDataApi.class.getName());

    private DCPOpService serviceHandler;

    public synchronized ServiceHandlerAPI getDCPServiceHandler() {
        if (serviceHandler == null) {
            serviceHandler = new DCPOpService();
        }
        return serviceHandler;
    }

    // ---- configurations (collections)

    public Hashtable persistConfiguration(Long customerID, Map configFieldsMap, DCUser dcUser) {
        ConfigCollection collection = toCollection(null, customerID, configFieldsMap, dcUser);
        Properties props = configApi().constructSingleConfigProps(collection, (String) configFieldsMap.get("deployAction"), loginId(dcUser));
        return new Hashtable(configApi().persistAndDeployCollection(props));
    }

    public Hashtable persistModifiedSingleConfig(Long collectionId, Long customerID, Map configFieldsMap, DCUser dcUser) {
        ConfigCollection collection = toCollection(collectionId, customerID, configFieldsMap, dcUser);
        Properties props = configApi().constructSingleConfigProps(collection, (String) configFieldsMap.get("deployAction"), loginId(dcUser));
        return new Hashtable(configApi().persistAndDeployModifiedCollection(props));
    }

    /** The collection's fields as a configuration request gives them, plus the given fields. */
    public Map getCollectionDetails(Long collectionId, Hashtable configFieldsTable, DCUser dcUser) {
        try {
            List<Map<String, Object>> rows = HostJdbc.query("SELECT PLATFORM_ID FROM Collection WHERE COLLECTION_ID = ?", collectionId);
            if (rows.isEmpty()) {
                throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "No collection " + collectionId);
            }
            List<Long> groups = new ArrayList<>();
            boolean userGroups = false;
            for (Map<String, Object> row : HostJdbc.query("SELECT r.GROUP_RESOURCE_ID, g.GROUP_TYPE FROM FilterToCollection f JOIN FilterToCustomGroupRel r ON r.FILTER_ID = f.FILTER_ID"
                    + " LEFT JOIN CustomGroup g ON g.RESOURCE_ID = r.GROUP_RESOURCE_ID WHERE f.COLLECTION_ID = ? ORDER BY r.GROUP_RESOURCE_ID", collectionId)) {
                groups.add(HostJdbc.toLong(row.get("GROUP_RESOURCE_ID")));
                userGroups |= row.get("GROUP_TYPE") != null && ((Number) row.get("GROUP_TYPE")).intValue() == 2;
            }
            Map details = new HashMap(configFieldsTable);
            details.put("platform", ConfigurationUtilCore.getInstance().getPlatformInStr((Number) rows.get(0).get("PLATFORM_ID")));
            details.put("configType", userGroups ? "User" : "Computer");
            details.put("collectionType", 1);
            details.put("targetData", Map.of("cgList", groups));
            return details;
        } catch (DCAPIException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, ex.getMessage());
        }
    }

    public Properties handleRequest(int requestType, Properties props) {
        if (requestType == DELETE_COLLECTION_REQUEST) {
            return configApi().deleteCollection((Long) props.get("collectionId"));
        }
        LOGGER.info("Configuration request " + requestType + " not handled here: " + props);
        return props;
    }

    /** The base query of the collections that reach the customer's computers in the domain. */
    public SelectQuery getCollectionMetaDataBaseQuery(Long customerID, String domainName, Integer targetType, Integer applyType, Integer platformId, Long resourceId) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
        query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Collection", "CfgDataToCollection", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] {"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Collection", "CollnToResources", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CollnToResources", "Resource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false));
        criteria = criteria.and(new Criteria(Column.getColumn("Collection", "IS_DELETED"), Boolean.FALSE, QueryConstants.EQUAL));
        if (targetType != null && targetType == 1) {
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), Integer.valueOf(1), QueryConstants.EQUAL));
        }
        if (resourceId != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
        query.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_ID"));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        query.setDistinct(true);
        return query;
    }

    public void updateCollectionMetaDataDuringCGModify(Long collectionId, Long customerID, Properties cgProperties) {
        LOGGER.info("Collection " + collectionId + " metadata follows its changed group " + cgProperties + "; agents are not notified here");
    }

    public void updateTargetVersion(Long collectionId, Boolean isResourceAdded, Boolean isResourceRemoved) {
        LOGGER.info("Collection " + collectionId + " target version updated; agents are not notified here");
    }

    // ---- custom groups

    public Long createCustomGroup(HashMap cgDetails, Long customerId) throws Exception {
        Long groupId = HostJdbc.inTransaction(conn -> {
            Long id = HostJdbc.insert(conn, "INSERT INTO Resource (NAME, RESOURCE_TYPE, CUSTOMER_ID, DB_ADDED_TIME) VALUES (?, 101, ?, ?)", "RESOURCE_ID", cgDetails.get("groupName"), customerId, System.currentTimeMillis());
            HostJdbc.update(conn, "INSERT INTO CustomGroup (RESOURCE_ID, GROUP_TYPE, GROUP_CATEGORY) VALUES (?, ?, ?)", id, toInt(cgDetails.get("groupType")), toInt(cgDetails.get("groupCategory")));
            setMembers(conn, id, (Collection) cgDetails.get("resourceIds"));
            return id;
        });
        LOGGER.info("Custom group " + groupId + " created: " + cgDetails.get("groupName"));
        return groupId;
    }

    public void updateCustomGroup(HashMap cgDetails, Long customerId) throws Exception {
        Long groupId = HostJdbc.toLong(cgDetails.get("groupId"));
        HostJdbc.inTransaction(conn -> {
            HostJdbc.update(conn, "UPDATE Resource SET NAME = COALESCE(?, NAME) WHERE RESOURCE_ID = ?", cgDetails.get("groupName"), groupId);
            HostJdbc.update(conn, "UPDATE CustomGroup SET GROUP_TYPE = COALESCE(?, GROUP_TYPE), GROUP_CATEGORY = COALESCE(?, GROUP_CATEGORY) WHERE RESOURCE_ID = ?",
                    toInt(cgDetails.get("groupType")), toInt(cgDetails.get("groupCategory")), groupId);
            if (cgDetails.get("resourceIds") != null) {
                HostJdbc.update(conn, "DELETE FROM CustomGroupMemberRel WHERE GROUP_RESOURCE_ID = ?", groupId);
                setMembers(conn, groupId, (Collection) cgDetails.get("resourceIds"));
            }
            return null;
        });
        LOGGER.info("Custom group " + groupId + " updated");
    }

    public void deleteCustomGroup(Long groupId, Long customerId, HashMap cgDetails) throws Exception {
        HostJdbc.inTransaction(conn -> {
            HostJdbc.update(conn, "DELETE FROM CustomGroupMemberRel WHERE GROUP_RESOURCE_ID = ?", groupId);
            HostJdbc.update(conn, "DELETE FROM CustomGroup WHERE RESOURCE_ID = ?", groupId);
            HostJdbc.update(conn, "DELETE FROM Resource WHERE RESOURCE_ID = ? AND RESOURCE_TYPE = 101", groupId);
            return null;
        });
        LOGGER.info("Custom group " + groupId + " deleted");
    }

    // ---- agents, offices, settings

    /** Agents are not rebuilt: the request is logged as sent. */
    public boolean sendRequest(Long resourceId, int requestCode, Properties requestProps, Boolean isUrgent) {
        LOGGER.info("Request " + requestCode + " to the agent of resource " + resourceId + " (logged, not sent): " + requestProps.keySet());
        return true;
    }

    public void regenerateAgents(boolean isForced, Long customerId) {
        LOGGER.info("Agent installers of customer " + customerId + " to be regenerated (logged only)");
    }

    /** The computed agent refresh cycle: 15 minutes per started 1000 managed computers. */
    public Integer getRefreshCycle() throws Exception {
        Number count = (Number) HostJdbc.value("SELECT COUNT(*) FROM ManagedComputer WHERE MANAGED_STATUS = 61");
        return 15 * (1 + (count == null ? 0 : count.intValue()) / 1000);
    }

    /** The agent refresh interval last applied, or null. */
    public Integer getAppliedRefreshInterval() throws Exception {
        String value = SyMUtil.getSyMParameter(REFRESH_PARAM);
        return value == null ? null : Integer.valueOf(value);
    }

    public void updateAgentSlotPolicySettings(Hashtable settings) throws Exception {
        if (settings.get("REFRESH_INTERVAL") != null) {
            SyMUtil.updateSyMParameter(REFRESH_PARAM, settings.get("REFRESH_INTERVAL").toString());
        }
    }

    /** The branch office of a computer; no computer is kept in a remote office here, so null (local office). */
    public String getRemoteOfficeName(Long resourceId) {
        return null;
    }

    /** The id of the local office (BranchOfficeDetails row named "Local Office"), 0 when there is none. */
    public Long getLocalOfficeID() throws Exception {
        Long id = HostJdbc.toLong(HostJdbc.value("SELECT BRANCH_OFFICE_ID FROM BranchOfficeDetails WHERE BRANCH_OFFICE_NAME = ? ORDER BY BRANCH_OFFICE_ID", LOCAL_OFFICE));
        return id == null ? Long.valueOf(0L) : id;
    }

    /** Agents of every customer report to the local office. */
    public Long getDefaultRemoteOfficeId(Long customerId) throws Exception {
        return getLocalOfficeID();
    }

    public DataObject getSmtpDO() throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("SmtpConfiguration"));
        query.addSelectColumn(Column.getColumn("SmtpConfiguration", "*"));
        return DataAccess.get(query);
    }

    /** The name of a dashboard filter (DashboardFilter row), or null. */
    public String getFilterName(Long filterId) throws Exception {
        return (String) HostJdbc.value("SELECT FILTER_NAME FROM DashboardFilter WHERE FILTER_ID = ?", filterId);
    }

    /** Sign-in is not rebuilt: the one administrator from the settings. */
    public String getLoginNameFromId(long loginId) {
        return loginId == HostSettings.adminLoginId() ? HostSettings.adminLogin() : null;
    }

    /** The credentials the login may use, by domain type; the one administrator may use all, kept as "Domain". */
    public TreeMap<String, List<Properties>> getDomainTypeCredentialForUser(Long loginId) throws Exception {
        List<Properties> credentials = new ArrayList<>();
        for (Map<String, Object> row : HostJdbc.query("SELECT CREDENTIAL_ID, CREDENTIAL_UUID, CREDENTIAL_NAME, CRD_USERNAME FROM Credential ORDER BY CREDENTIAL_NAME")) {
            Properties props = new Properties();
            row.forEach((key, value) -> {
                if (value != null) {
                    props.put(key, value);
                }
            });
            credentials.add(props);
        }
        TreeMap<String, List<Properties>> byType = new TreeMap<>();
        if (!credentials.isEmpty()) {
            byType.put("Domain", credentials);
        }
        return byType;
    }

    private static void setMembers(Connection conn, Long groupId, Collection members) throws Exception {
        for (Object member : members == null ? List.of() : members) {
            HostJdbc.update(conn, "INSERT INTO CustomGroupMemberRel (GROUP_RESOURCE_ID, MEMBER_RESOURCE_ID) VALUES (?, ?)", groupId, member);
        }
    }

    private static ConfigCollection toCollection(Long collectionId, Long customerId, Map fields, DCUser dcUser) {
        ConfigCollection collection = new ConfigCollection();
        collection.collectionId = collectionId;
        collection.label = (String) fields.get("label");
        collection.collectionType = toInt(fields.get("collectionType"));
        collection.configType = (String) fields.get("configType");
        collection.platform = ConfigurationUtilCore.getInstance().getPlatformId((String) fields.get("platform"));
        Object targets = fields.get("targetData");
        collection.targetData = targets instanceof Map ? new JSONObject((Map) targets).toString() : targets;
        collection.targetType = toInt(fields.get("targetType"));
        collection.configCategory = toInt(fields.get("configCategory"));
        collection.configDetails = (List) fields.get("configDetails");
        collection.customerId = customerId;
        collection.userId = dcUser == null ? null : dcUser.getUserID();
        collection.mimeVersion = (String) fields.get("mimeVersion");
        return collection;
    }

    private static Long loginId(DCUser dcUser) {
        return dcUser == null ? null : dcUser.getLoginID();
    }

    private static Integer toInt(Object value) {
        return value == null ? null : value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
    }

    private static ConfigAPIFactory configApi() {
        return new DCMConfigImplement();
    }
}
