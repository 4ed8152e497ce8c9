// Stand-in for the host server: base of the configuration handlers. Keeps a configuration (collection) as rows:
// Collection, CollnToCustomerRel, DCUsersCollectionMapping, ConfigData + CfgDataToCollection per config entry,
// CFGDataToPolicy per policy, PolicyToExcludedUser per excluded user group, and its target groups as
// Filter + FilterToCustomGroupRel + FilterToCollection. Deploying makes the collection's folder and logs;
// agents are not notified.
package com.adventnet.sym.server.config;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.adventnet.sym.server.util.HostJdbc;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.model.ConfigCollection;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class ConfigHandlerCore {

    private static final Logger LOGGER = Logger.getLogger("ConfigLogger");

    public Properties constructSingleConfigProps(ConfigCollection collnObject, String action, Long loginId) throws DCAPIException {
        Properties props = new Properties();
        put(props, "collectionId", collnObject.collectionId);
        put(props, "collectionName", collnObject.label);
        put(props, "collectionType", collnObject.collectionType);
        put(props, "configType", collnObject.configType);
        put(props, "platform", collnObject.platform);
        put(props, "targetType", collnObject.targetType);
        put(props, "configCategory", collnObject.configCategory);
        put(props, "configDetails", collnObject.configDetails);
        put(props, "customerId", collnObject.customerId);
        put(props, "userId", collnObject.userId);
        put(props, "mimeVersion", collnObject.mimeVersion);
        put(props, "isUserDefTemplate", collnObject.isUserDefTemplate);
        put(props, "loginId", loginId);
        put(props, "action", action);
        return props;
    }

    /** Adds the collection's rows; puts "collectionId" and "collectionDO" in the props. */
    public Properties persistCollection(Properties props) throws SyMException {
        Long customerId = (Long) props.get("customerId");
        Long userId = (Long) props.get("userId");
        long now = System.currentTimeMillis();
        Long collectionId = run(conn -> {
            Long id = HostJdbc.insert(conn, "INSERT INTO Collection (PLATFORM_ID, CREATION_TIME, MODIFIED_TIME, IS_DELETED) VALUES (?, ?, ?, FALSE)",
                    "COLLECTION_ID", platform(props), now, now);
            HostJdbc.update(conn, "INSERT INTO CollnToCustomerRel (COLLECTION_ID, CUSTOMER_ID) VALUES (?, ?)", id, customerId);
            HostJdbc.update(conn, "INSERT INTO DCUsersCollectionMapping (COLLECTION_ID, DC_USER_ID, LAST_MODIFIED_USER_ID) VALUES (?, ?, ?)", id, userId, userId);
            addConfigData(conn, id, (List) props.get("configDetails"));
            if (props.get("selectedCGList") != null) {
                setTargets(conn, id, (Collection) props.get("selectedCGList"));
            }
            return id;
        });
        LOGGER.info("Collection " + collectionId + " added: " + props.get("collectionName"));
        props.put("collectionId", collectionId);
        props.put("collectionDO", collectionDO(collectionId, customerId));
        return props;
    }

    /** Replaces the collection's configuration data (and its targets when "selectedCGList" is given). */
    public Properties persistModifiedCollection(Properties props) throws SyMException {
        Long collectionId = (Long) props.get("collectionId");
        Long userId = (Long) props.get("userId");
        run(conn -> {
            HostJdbc.update(conn, "UPDATE Collection SET PLATFORM_ID = COALESCE(?, PLATFORM_ID), MODIFIED_TIME = ? WHERE COLLECTION_ID = ?",
                    platform(props), System.currentTimeMillis(), collectionId);
            HostJdbc.update(conn, "UPDATE DCUsersCollectionMapping SET LAST_MODIFIED_USER_ID = ? WHERE COLLECTION_ID = ?", userId, collectionId);
            deleteConfigData(conn, collectionId);
            addConfigData(conn, collectionId, (List) props.get("configDetails"));
            if (props.get("selectedCGList") != null) {
                deleteTargets(conn, collectionId);
                setTargets(conn, collectionId, (Collection) props.get("selectedCGList"));
            }
            return null;
        });
        LOGGER.info("Collection " + collectionId + " modified");
        props.put("collectionDO", collectionDO(collectionId, customerOf(collectionId)));
        return props;
    }

    public Properties deployCollection(Properties props) throws SyMException {
        Long collectionId = (Long) props.get("collectionId");
        new File(DCMetaDataUtil.getInstance().getCollnFolderPath(customerOf(collectionId), collectionId)).mkdirs();
        LOGGER.info("Collection " + collectionId + " deployed (" + props.get("action") + "); agents are not notified here");
        return props;
    }

    public Properties deleteCollection(Long collectionId) throws SyMException {
        run(conn -> {
            deleteConfigData(conn, collectionId);
            deleteTargets(conn, collectionId);
            for (String table : new String[] {"CollnToResources", "DCUsersCollectionMapping", "CollnToCustomerRel", "Collection"}) {
                HostJdbc.update(conn, "DELETE FROM " + table + " WHERE COLLECTION_ID = ?", collectionId);
            }
            return null;
        });
        LOGGER.info("Collection " + collectionId + " deleted");
        Properties props = new Properties();
        props.put("collectionId", collectionId);
        return props;
    }

    public void deleteCollectionMetaDataFolders(List collnFolders) {
        for (Object folder : collnFolders) {
            FileUtils.deleteQuietly(new File(folder.toString()));
        }
    }

    public void updateVersionsAndGenerateXml(ArrayList<Long> collnIDList) {
        LOGGER.info("Collection versions updated for " + collnIDList + "; agents are not notified here");
    }

    /** Records a new version of the collection's metadata for the domain's agents. */
    public void addorUpdateCollectionMetaData(Long collectionId, String collnDataDirPath, String domainName) throws Exception {
        DCMetaDataUtil.getInstance().addOrUpdateMetaData("collection-" + collectionId, customerOf(collectionId), domainName);
    }

    /** The domain names of the customer's resources. */
    public List getDomainNetBIOSNames(Long customerId) throws Exception {
        List<String> domains = new ArrayList<>();
        for (Map<String, Object> row : HostJdbc.query("SELECT DISTINCT DOMAIN_NETBIOS_NAME FROM Resource WHERE CUSTOMER_ID = ? AND DOMAIN_NETBIOS_NAME IS NOT NULL"
                + " ORDER BY DOMAIN_NETBIOS_NAME", customerId)) {
            domains.add((String) row.get("DOMAIN_NETBIOS_NAME"));
        }
        return domains;
    }

    private static void addConfigData(Connection conn, Long collectionId, List configDetails) throws Exception {
        if (configDetails == null) {
            return;
        }
        for (Object config : configDetails) {
            for (Object entry : (List) ((Map) config).get("details")) {
                Map details = (Map) entry;
                Long configDataId = HostJdbc.insert(conn, "INSERT INTO ConfigData (CONFIG_ID) VALUES (?)", "CONFIG_DATA_ID", details.get("CONFIG_ID"));
                HostJdbc.update(conn, "INSERT INTO CfgDataToCollection (COLLECTION_ID, CONFIG_DATA_ID) VALUES (?, ?)", collectionId, configDataId);
                Map excluded = (Map) details.get("excludeUserGroups");
                for (Object policyId : (List) details.get("policyIDList")) {
                    Long policyConfigDataId = HostJdbc.insert(conn, "INSERT INTO CFGDataToPolicy (CONFIG_DATA_ID, POLICY_ID) VALUES (?, ?)",
                            "POLICY_CONFIG_DATA_ID", configDataId, policyId);
                    Object groups = excluded == null ? null : excluded.get(policyId);
                    for (Object group : groups == null ? List.of() : (Collection) groups) {
                        HostJdbc.update(conn, "INSERT INTO PolicyToExcludedUser (POLICY_CONFIG_DATA_ID, USER_RESOURCE_ID) VALUES (?, ?)", policyConfigDataId, group);
                    }
                }
            }
        }
    }

    private static void deleteConfigData(Connection conn, Long collectionId) throws Exception {
        String dataIds = "SELECT CONFIG_DATA_ID FROM CfgDataToCollection WHERE COLLECTION_ID = ?";
        HostJdbc.update(conn, "DELETE FROM PolicyToExcludedUser WHERE POLICY_CONFIG_DATA_ID IN (SELECT POLICY_CONFIG_DATA_ID FROM CFGDataToPolicy WHERE CONFIG_DATA_ID IN (" + dataIds + "))", collectionId);
        HostJdbc.update(conn, "DELETE FROM CFGDataToPolicy WHERE CONFIG_DATA_ID IN (" + dataIds + ")", collectionId);
        List<Map<String, Object>> rows = HostJdbc.query(conn, dataIds, collectionId);
        HostJdbc.update(conn, "DELETE FROM CfgDataToCollection WHERE COLLECTION_ID = ?", collectionId);
        for (Map<String, Object> row : rows) {
            HostJdbc.update(conn, "DELETE FROM ConfigData WHERE CONFIG_DATA_ID = ?", row.get("CONFIG_DATA_ID"));
        }
    }

    private static void setTargets(Connection conn, Long collectionId, Collection groupIds) throws Exception {
        Long filterId = HostJdbc.insert(conn, "INSERT INTO Filter DEFAULT VALUES", "FILTER_ID");
        HostJdbc.update(conn, "INSERT INTO FilterToCollection (FILTER_ID, COLLECTION_ID) VALUES (?, ?)", filterId, collectionId);
        for (Object groupId : groupIds) {
            HostJdbc.update(conn, "INSERT INTO FilterToCustomGroupRel (FILTER_ID, GROUP_RESOURCE_ID) VALUES (?, ?)", filterId, groupId);
        }
    }

    private static void deleteTargets(Connection conn, Long collectionId) throws Exception {
        List<Map<String, Object>> filters = HostJdbc.query(conn, "SELECT FILTER_ID FROM FilterToCollection WHERE COLLECTION_ID = ?", collectionId);
        HostJdbc.update(conn, "DELETE FROM FilterToCollection WHERE COLLECTION_ID = ?", collectionId);
        for (Map<String, Object> filter : filters) {
            HostJdbc.update(conn, "DELETE FROM FilterToCustomGroupRel WHERE FILTER_ID = ?", filter.get("FILTER_ID"));
            HostJdbc.update(conn, "DELETE FROM Filter WHERE FILTER_ID = ?", filter.get("FILTER_ID"));
        }
    }

    private static Object platform(Properties props) {
        return props.get("platFormID") != null ? props.get("platFormID") : props.get("platform");
    }

    private static Long customerOf(Long collectionId) throws SyMException {
        return run(conn -> HostJdbc.toLong(HostJdbc.value(conn, "SELECT CUSTOMER_ID FROM CollnToCustomerRel WHERE COLLECTION_ID = ?", collectionId)));
    }

    /** The collection's Collection and CollnToCustomerRel rows. */
    private static DataObject collectionDO(Long collectionId, Long customerId) throws SyMException {
        try {
            DataObject dataObject = new WritableDataObject();
            Row collection = new Row("Collection");
            collection.set("COLLECTION_ID", collectionId);
            dataObject.addRow(collection);
            Row customer = new Row("CollnToCustomerRel");
            customer.set("COLLECTION_ID", collectionId);
            customer.set("CUSTOMER_ID", customerId);
            dataObject.addRow(customer);
            return dataObject;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    private static <T> T run(HostJdbc.Work<T> work) throws SyMException {
        try {
            return HostJdbc.inTransaction(work);
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    private static void put(Properties props, String key, Object value) {
        if (value != null) {
            props.put(key, value);
        }
    }
}
