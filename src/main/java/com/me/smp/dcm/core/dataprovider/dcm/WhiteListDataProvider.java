/*
 * Stores and loads device whitelists and their links to device instances, device-instance
 * patterns, vendors, device types, policies and resources, using the persistence layer's select,
 * update and delete queries. Callers pass and receive whitelists and their entries as HashMaps
 * keyed by fixed names such as whitelistID, deviceInstanceID and supportedDeviceID. setWhiteList
 * returns the ID that the relation methods take. getDeviceIDFromDB, getDevicePatternIDFromDB and
 * getVendorIDFromDB fill the entry IDs that those relation methods parse, so they run first. A
 * whitelist's state lives in its WHITELIST_TYPE and IS_DELETED columns, which trash, restore and
 * activate rewrite and several readers filter on.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.dataprovider.RBCAQueryProvider;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Each method builds its own query from table and column names. It talks to the store through
 * SyMUtil.getPersistence(), or through a RelationalAPI connection in the three list readers that
 * walk a result set.
 */
public class WhiteListDataProvider implements IWhiteListDataProvider {

    /**
     * Class label passed to the SyMLogger calls so their log lines name this class.
     */
    private static final String SOURCE_CLASS = "WhiteListDataProvider";
    /**
     * Logger.getLogger returns the one shared logger registered under this name, so these messages
     * go wherever "DCMLogger" is configured.
     */
    private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

    private static IWhiteListDataProvider whiteListDataProvider = null;
    
    /**
     * Returns the whitelists with WHITELIST_TYPE 1 that have a device-type link, optionally
     * narrowed by customer and by supported device type. Each result map is built by
     * fillWhiteListFromDO. Any failure is logged and an empty list is returned; this includes a
     * null customerId, which fails when unboxed for the comparison.
     */
    @Override
    public List<HashMap<String, Object>> getWhitelists(String supportedDeviceId,Long customerId) {
        String sourceMethod = "getWhitelists";
        List<HashMap<String, Object>> whiteLists = new ArrayList<>();
        Properties whiteListNameBean = null;
        try {
            String baseTableName = "WhitelistDetails";
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTableName));
            selectQuery.addJoin(new Join(baseTableName, "WhitelistToDeviceType", new String[]{"WHITELIST_ID"}, new String[]{"WHITELIST_ID"}, Join.INNER_JOIN));
            // Only WHITELIST_TYPE 1 is listed. trashWhiteList sets 4 and restoreWhiteList sets 2,
            // so those lists are left out until activateWhiteList sets 1 again.
            Criteria criteria = new Criteria(new Column(baseTableName,"WHITELIST_TYPE"),1, QueryConstants.EQUAL);
            // A customerId of zero or less skips the customer filter, so every customer's type-1
            // whitelists match.
            if(customerId>0){
                criteria=criteria.and(new Criteria(Column.getColumn("WhitelistDetails","CUSTOMER_ID"),customerId,QueryConstants.EQUAL));
            }
            // supportedDeviceId arrives as text. Null, or a value that parses to zero or less,
            // means no device-type filter. A value such as "abc" throws NumberFormatException,
            // which the catch turns into an empty list.
            if(supportedDeviceId!=null && Long.parseLong(supportedDeviceId)>0) {
                criteria = criteria.and(new Criteria(new Column("WhitelistToDeviceType", "SUPPORTED_DEVICE_TYPE_ID"), supportedDeviceId, QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column(baseTableName, "WHITELIST_ID"));
            selectQuery.addSelectColumn(new Column(baseTableName, "WHITELIST_NAME"));
            selectQuery.addSelectColumn(new Column(baseTableName, "CREATED_BY"));
            // All WhitelistToDeviceType columns are selected because fillWhiteListFromDO reads
            // SUPPORTED_DEVICE_TYPE_ID from that table's rows in the returned DataObject. The
            // inner join above already drops whitelists that have no such row.
            selectQuery.addSelectColumn(Column.getColumn("WhitelistToDeviceType", "*"));

            DataObject whitelistDO = SyMUtil.getPersistence().get(selectQuery);
            whiteLists = fillWhiteListFromDO(whitelistDO);
        } catch (Exception e) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
        }
        return whiteLists;
    }

    @Override
    public HashMap<String, Object> getWhiteListDetails(Long whiteListID) {
        String sourceMethod = "getWhiteListDetails";
        HashMap<String, Object> whiteListBean = null;
        try {
            // The customer comes from CustomerInfoUtil rather than a parameter; a value of zero or
            // less leaves the whitelist ID as the only filter.
            Long customerID=CustomerInfoUtil.getInstance().getCustomerId();
            String baseTableName = "WhitelistDetails";
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTableName));
            // A left join keeps whitelists that have no device-type row. For those,
            // supportedDeviceID is simply absent from the map rather than set to null.
            selectQuery.addJoin(new Join(baseTableName, "WhitelistToDeviceType", new String[]{"WHITELIST_ID"}, new String[]{"WHITELIST_ID"}, Join.LEFT_JOIN));
            Criteria criteria = new Criteria(new Column(baseTableName, "WHITELIST_ID"), whiteListID, QueryConstants.EQUAL);
            if(customerID>0) {
                criteria=criteria.and(new Criteria(Column.getColumn("WhitelistDetails","CUSTOMER_ID"),customerID,QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            // Column(null, "*") selects all columns of every table in the query, so both the
            // WhitelistDetails row and any WhitelistToDeviceType row come back in the DataObject.
            selectQuery.addSelectColumn(new Column(null, "*"));
            DataObject whitelistDO = SyMUtil.getPersistence().get(selectQuery);
            // An empty result leaves whiteListBean null, which is how callers learn that the ID is
            // not found for this customer.
            if (!whitelistDO.isEmpty()) {
                SMPPolicyDataProvider smpPolicyDataProvider=new SMPPolicyDataProvider();
                whiteListBean = new HashMap<>();
                Row whitelistRow = whitelistDO.getRow(baseTableName);
                whiteListBean.put("whitelistID", (Long) whitelistRow.get("WHITELIST_ID"));
                whiteListBean.put("whitelistName", whitelistRow.get("WHITELIST_NAME").toString());
                whiteListBean.put("description", whitelistRow.get("DESCRIPTION").toString());
                whiteListBean.put("encryptOption", (Integer) whitelistRow.get("ENCRYPT_OPTION"));
                whiteListBean.put("whitelistFileName", whitelistRow.get("WHITELIST_FILE_NAME").toString());
                whiteListBean.put("whitelistFilePath", whitelistRow.get("WHITELIST_FILE_PATH").toString());
                whiteListBean.put("createdTime", (Long) whitelistRow.get("CREATED_TIME"));
                whiteListBean.put("modifiedTime", (Long) whitelistRow.get("MODIFIED_TIME"));
                whiteListBean.put("isDeleted", (Boolean) whitelistRow.get("IS_DELETED"));
                whiteListBean.put("whitelistType", (Integer) whitelistRow.get("WHITELIST_TYPE"));
                // User IDs are turned into display names through SMPPolicyDataProvider. The raw
                // creator ID is also kept under createdUserID for callers that compare IDs instead
                // of names.
                whiteListBean.put("createdUser",smpPolicyDataProvider.getAppUserName((Long) whitelistRow.get("CREATED_BY")));
                whiteListBean.put("modifiedUser",smpPolicyDataProvider.getAppUserName((Long) whitelistRow.get("MODIFIED_BY")));
                whiteListBean.put("createdUserID", (Long) whitelistRow.get("CREATED_BY"));
                // The same variable is reused for the device-type row; getRow returns null when
                // the left join found none.
                whitelistRow = whitelistDO.getRow("WhitelistToDeviceType");
                if (whitelistRow != null) {
                    whiteListBean.put("supportedDeviceID", (Long) whitelistRow.get("SUPPORTED_DEVICE_TYPE_ID"));
                }
            }
        } catch (Exception e) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
        }
        return whiteListBean;
    }

    @Override
    public List<HashMap<String, Object>> getWhiteListedDevice(Long whiteListID) {
        String sourceMethod = "getWhiteListedDevice";
        DataSet ds = null;
        Connection con = null;
        List<HashMap<String, Object>> whiteListDeviceBeans = new ArrayList<>();
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            // This reader walks a raw DataSet over a RelationalAPI connection instead of a
            // DataObject. The finally block closes both, so the connection is released whether the
            // loop completes or throws.
            con = relAPI.getConnection();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("WhitelistToDevice"));
            // Inner joins require each entry to have a SupportedDeviceTypes row and a DeviceTypes
            // row. DeviceTypes supplies the CLASS_I18N key that becomes the display name.
            selectQuery.addJoin(new Join("WhitelistToDevice","SupportedDeviceTypes" ,new String[]{"SUPPORTED_DEVICE_TYPE_ID"}, new String[]{"SUPPORTED_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("SupportedDeviceTypes","DeviceTypes", new String[]{"DEVICE_TYPE_ID"},new String[]{"DEVICE_TYPE_ID"},Join.INNER_JOIN));
            selectQuery.addJoin(new Join("WhitelistToDevice","DeviceInstance", new String[]{"DEVICE_INSTANCE_ID"},new String[]{"DEVICE_INSTANCE_ID"},Join.INNER_JOIN));

            // DeviceInstanceDetails is matched on both the instance ID and the device type of the
            // whitelist entry. Details recorded for the same instance under another device type
            // are therefore not attached to this row.
            Criteria deviceInstanceToDetailsCriteria = new Criteria(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_ID"), 
                                        Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_ID"), QueryConstants.EQUAL);
            deviceInstanceToDetailsCriteria = deviceInstanceToDetailsCriteria.and(new Criteria(Column.getColumn("SupportedDeviceTypes", "DEVICE_TYPE_ID"), 
                                        Column.getColumn("DeviceInstanceDetails", "DEVICE_TYPE_ID"), QueryConstants.EQUAL));
            // Left joins keep devices that have no details, vendor or product rows. Those columns
            // come back null and get the placeholder values set below.
            selectQuery.addJoin(new Join("DeviceInstance","DeviceInstanceDetails",deviceInstanceToDetailsCriteria,Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceVendorDetails", new String[]{"VENDOR_ID"}, new String[]{"VENDOR_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("DeviceInstanceDetails", "DeviceProductDetails", new String[]{"VENDOR_ID", "PRODUCT_ID"}, new String[]{"VENDOR_ID", "PRODUCT_ID"}, Join.LEFT_JOIN));

            selectQuery.setCriteria(new Criteria(new Column("WhitelistToDevice", "WHITELIST_ID"), whiteListID, QueryConstants.EQUAL));
            selectQuery.addSelectColumn(Column.getColumn("WhitelistToDevice","SUPPORTED_DEVICE_TYPE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("WhitelistToDevice","DEVICE_INSTANCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceInstance","DEVICE_INSTANCE_PATH"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceInstance","CUSTOM_DEVICE_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "PARENT_DEVICE_INSTANCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "VENDOR_HEX_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "PRODUCT_HEX_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "SERIAL_NUMBER"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceTypes","CLASS_I18N"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "DEVICE_INSTANCE_DETAILS_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceInstanceDetails", "PRODUCT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceVendorDetails", "VENDOR_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceProductDetails", "PRODUCT_NAME"));
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("WhitelistToDevice", "SUPPORTED_DEVICE_TYPE_ID"),true));
            // Grouping by every selected column collapses identical result rows, so each instance
            // and device-type pair yields one map even when the left joins repeat it.
            GroupByClause groupByClause=new GroupByClause(selectQuery.getSelectColumns());
            selectQuery.setGroupByClause(groupByClause);

            ds = relAPI.executeQuery(selectQuery,con);
            while (ds.next()) {
                HashMap<String, Object> whiteListDeviceBean = new HashMap<>();
                // Numeric columns go through toString and Long.parseLong, so the map always holds
                // a Long whatever numeric type the DataSet returns.
                whiteListDeviceBean.put("deviceInstanceID", Long.parseLong(ds.getValue("DEVICE_INSTANCE_ID").toString()));
                whiteListDeviceBean.put("supportedDeviceID", Long.parseLong(ds.getValue("SUPPORTED_DEVICE_TYPE_ID").toString()));
                // CLASS_I18N holds a message key. I18N.getMsg resolves it, with no arguments, to
                // the device-type name shown to the user.
                whiteListDeviceBean.put("deviceName", I18N.getMsg(ds.getValue("CLASS_I18N").toString(), new Object[0]));
                whiteListDeviceBean.put("customDeviceName", ds.getValue("CUSTOM_DEVICE_NAME") != null ? ds.getValue("CUSTOM_DEVICE_NAME").toString() : "");
                whiteListDeviceBean.put("deviceInstancePath", ds.getValue("DEVICE_INSTANCE_PATH") != null ? ds.getValue("DEVICE_INSTANCE_PATH").toString() : "--");
                // trustedType 0 marks a concrete device instance. getWhiteListedDevicePattern sets
                // 1 on maps with the same keys, which is how a merged list tells the two apart.
                whiteListDeviceBean.put("trustedType", 0);
                // agentData is put only when a details row was joined with an ID above zero.
                // Otherwise the key is absent rather than false, so readers test for presence.
                if(ds.getValue("DEVICE_INSTANCE_DETAILS_ID") != null &&  Long.parseLong(ds.getValue("DEVICE_INSTANCE_DETAILS_ID").toString()) > 0){
                    whiteListDeviceBean.put("agentData",true);
                }
                // parentDeviceInstancePath is read from PARENT_DEVICE_INSTANCE_ID, the column
                // where getDeviceIDFromDB stores the parent path text, so the value round-trips
                // between the two methods.
                whiteListDeviceBean.put("parentDeviceInstancePath", ds.getValue("PARENT_DEVICE_INSTANCE_ID") != null ? ds.getValue("PARENT_DEVICE_INSTANCE_ID").toString() : "--");
                // getDeviceIDFromDB stores hex IDs and serial numbers in lowercase, and they are
                // shown uppercase here: a stored "0a5c" is returned as "0A5C". Missing values
                // become "--".
                whiteListDeviceBean.put("vendorHexID", ds.getValue("VENDOR_HEX_ID") != null ? ds.getValue("VENDOR_HEX_ID").toString().toUpperCase() : "--");
                whiteListDeviceBean.put("productHexID", ds.getValue("PRODUCT_HEX_ID") != null ? ds.getValue("PRODUCT_HEX_ID").toString().toUpperCase() : "--");
                whiteListDeviceBean.put("serialNumber", ds.getValue("SERIAL_NUMBER") != null ? ds.getValue("SERIAL_NUMBER").toString().toUpperCase() : "--");
                // Vendor and product names are put as the raw column objects, not as strings.
                // Fixed English text stands in when the left join found nothing.
                whiteListDeviceBean.put("vendorName", ds.getValue("VENDOR_NAME") != null ? ds.getValue("VENDOR_NAME") : "VendorName Not Available");
                whiteListDeviceBean.put("productName", ds.getValue("PRODUCT_NAME") != null ? ds.getValue("PRODUCT_NAME") : "Product Name Not Available");
                whiteListDeviceBeans.add(whiteListDeviceBean);
            }
            ds.close();
        } catch (Exception e) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                if(ds!=null) {
                    ds.close();
                }
            } catch (Exception e) {
            }
        }
        return whiteListDeviceBeans;
    }
    
    @Override
    public List<HashMap<String, Object>> getWhiteListedDevicePattern(Long whiteListID) {
        String sourceMethod = "getWhiteListedDevicePattern";
        DataSet ds = null;
        Connection con = null;
        List<HashMap<String, Object>> whiteListDeviceBeans = new ArrayList<>();
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            con = relAPI.getConnection();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("WhitelistToDevicePattern"));
            // All joins here are inner, so an entry whose device type or pattern row is missing is
            // left out of the result.
            selectQuery.addJoin(new Join("WhitelistToDevicePattern","SupportedDeviceTypes" ,new String[]{"SUPPORTED_DEVICE_TYPE_ID"}, new String[]{"SUPPORTED_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("SupportedDeviceTypes","DeviceTypes", new String[]{"DEVICE_TYPE_ID"},new String[]{"DEVICE_TYPE_ID"},Join.INNER_JOIN));
            selectQuery.addJoin(new Join("WhitelistToDevicePattern", "DeviceInstancePattern", new String[] {"DEVICE_INSTANCE_PATTERN_ID"}, new String[] {"DEVICE_INSTANCE_PATTERN_ID"},Join.INNER_JOIN));
            selectQuery.setCriteria(new Criteria(new Column("WhitelistToDevicePattern", "WHITELIST_ID"), whiteListID, QueryConstants.EQUAL));
            selectQuery.addSelectColumn(Column.getColumn("WhitelistToDevicePattern","SUPPORTED_DEVICE_TYPE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("WhitelistToDevicePattern","DEVICE_INSTANCE_PATTERN_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceInstancePattern", "DEVICE_INSTANCE_PATTERN"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceTypes","CLASS_I18N"));
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("WhitelistToDevicePattern","SUPPORTED_DEVICE_TYPE_ID"),true));
            // ds and con are closed in the finally block whether the loop finishes or throws.
            ds = relAPI.executeQuery(selectQuery,con);
            while (ds.next()) {
                HashMap<String, Object> whiteListDeviceBean = new HashMap<>();
                whiteListDeviceBean.put("deviceInstanceID", Long.parseLong(ds.getValue("DEVICE_INSTANCE_PATTERN_ID").toString()));
                whiteListDeviceBean.put("supportedDeviceID", Long.parseLong(ds.getValue("SUPPORTED_DEVICE_TYPE_ID").toString()));
                whiteListDeviceBean.put("deviceName", I18N.getMsg(ds.getValue("CLASS_I18N").toString(), new Object[0]));
                // The pattern text is returned as stored, which getDevicePatternIDFromDB has
                // already XML-unescaped.
                whiteListDeviceBean.put("deviceInstancePath", ds.getValue("DEVICE_INSTANCE_PATTERN").toString());
                whiteListDeviceBean.put("agentData", Boolean.TRUE);
                whiteListDeviceBean.put("trustedType", 1);
                whiteListDeviceBeans.add(whiteListDeviceBean);
            }
            ds.close();
        } catch (Exception e) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                if(ds!=null) {
                    ds.close();
                }
            } catch (Exception e) {
            }
        }
        return whiteListDeviceBeans;
    }
    @Override
    public List<HashMap<String, Object>> getWhiteListedVendor(Long whiteListID) {
        String sourceMethod = "getWhiteListedVendor";
        DataSet ds = null;
        Connection con = null;
        List<HashMap<String, Object>> whiteListVendorBeans = new ArrayList<>();
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            con = relAPI.getConnection();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("WhitelistToVendor"));
            selectQuery.addJoin(new Join("WhitelistToVendor", "SupportedDeviceTypes",  new String[]{"SUPPORTED_DEVICE_TYPE_ID"},
                    new String[]{"SUPPORTED_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("SupportedDeviceTypes", "DeviceTypes", new String[]{"DEVICE_TYPE_ID"},
                    new String[]{"DEVICE_TYPE_ID"}, Join.INNER_JOIN));
            // The inner join to DeviceVendorDetails supplies VENDOR_HEX_ID and VENDOR_NAME. A link
            // whose vendor row is missing is dropped from the list.
            selectQuery.addJoin(new Join("WhitelistToVendor", "DeviceVendorDetails", new String[]{"VENDOR_ID"}, new String[]{"VENDOR_ID"}, Join.INNER_JOIN));
            selectQuery.setCriteria(new Criteria(new Column("WhitelistToVendor", "WHITELIST_ID"), whiteListID, QueryConstants.EQUAL));
            selectQuery.addSelectColumn(Column.getColumn("WhitelistToVendor", "SUPPORTED_DEVICE_TYPE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("WhitelistToVendor", "VENDOR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceVendorDetails", "VENDOR_HEX_ID"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceVendorDetails", "VENDOR_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("DeviceTypes", "CLASS_I18N"));
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("WhitelistToVendor", "SUPPORTED_DEVICE_TYPE_ID"), true));
            ds = relAPI.executeQuery(selectQuery, con);
            while (ds.next()) {
                HashMap<String, Object> whiteListvendorBean = new HashMap<>();
                whiteListvendorBean.put("vendorID", Long.parseLong(ds.getValue("VENDOR_ID").toString()));
                whiteListvendorBean.put("supportedDeviceID", Long.parseLong(ds.getValue("SUPPORTED_DEVICE_TYPE_ID").toString()));
                whiteListvendorBean.put("deviceName", I18N.getMsg(ds.getValue("CLASS_I18N").toString(), new Object[0]));
                // Unlike the device listing, the hex ID and name are returned as stored, with no
                // case change and no placeholder.
                whiteListvendorBean.put("vendorHexID", ds.getValue("VENDOR_HEX_ID").toString());
                whiteListvendorBean.put("vendorName", ds.getValue("VENDOR_NAME").toString());
                whiteListVendorBeans.add(whiteListvendorBean);
            }
            ds.close();
        } catch (Exception e) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                if(ds!=null) {
                    ds.close();
                }
            } catch (Exception e) {
            }
        }
        return whiteListVendorBeans;
    }
    @Override
    public List<HashMap<String, Object>> getDeviceIDFromDB(List<HashMap<String, Object>> whiteListDeviceBeans, Long customerId) throws Exception {
        String sourceMethod = "getDeviceIDFromDB";
        List vendorHexIDList = new ArrayList();
        List productHexIDList = new ArrayList();
        List serialNumberList = new ArrayList();
        Criteria idsCriteria = null;
        boolean newData = false;
        try {
            SyMLogger.info(SM_LOGGER, SOURCE_CLASS, sourceMethod, "getDeviceIDFromDB invoked");

            // The first pass only collects keys from new entries and validates them. An entry with
            // a null vendorHexID, productHexID or serialNumber ends the whole call with a
            // BAD_REQUEST DCAPIException, before anything is read or written.
            for (HashMap<String, Object> whiteListDeviceBean : whiteListDeviceBeans) {

                // An entry counts as new when deviceInstanceID is null or below 1. The same test
                // picks the entries handled in every later pass.
                if (whiteListDeviceBean.get("deviceInstanceID") == null || (Long) whiteListDeviceBean.get("deviceInstanceID") < 1) {
                    newData = true;
                    if (whiteListDeviceBean.get("vendorHexID") != null) {
                        String vendorID = whiteListDeviceBean.get("vendorHexID").toString();
                        // Keys are lowercased, and an empty string becomes "--". For example,
                        // vendor "0A5C", product "" and serial "X1" become "0a5c", "--" and "x1".
                        // Each later pass rebuilds the values the same way for its exact-match
                        // criteria, so a change here must be repeated there.
                        vendorHexIDList.add(vendorID.length() == 0 ? "--" : vendorID.toLowerCase());
                    } else {
                        throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "vendorID shouldn't be a empty",
                                new String[0]);
                    }
                    if (whiteListDeviceBean.get("productHexID") != null) {
                        String productID = whiteListDeviceBean.get("productHexID").toString();
                        productHexIDList.add(productID.length() == 0 ? "--" : productID.toLowerCase());
                    } else {
                        throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "productID shouldn't be a empty",
                                new String[0]);
                    }
                    if (whiteListDeviceBean.get("serialNumber") != null) {
                        String serialNo = whiteListDeviceBean.get("serialNumber").toString();
                        serialNumberList.add(serialNo.length() == 0 ? "--" : serialNo.toLowerCase());
                    } else {
                        throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA,
                                "Serial Number shouldn't be a empty", new String[0]);
                    }
                }
            }

            String baseTableName = "DeviceInstance";
            DataObject newDeviceDO = null;

            // When every entry already has an ID, no query runs and newDeviceDO stays null, so
            // nothing is written.
            if (newData) {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTableName));
                selectQuery.addSelectColumn(new Column(baseTableName, "DEVICE_INSTANCE_ID"));
                selectQuery.addSelectColumn(new Column(baseTableName, "DEVICE_INSTANCE_PATH"));
                selectQuery.addSelectColumn(new Column(baseTableName, "PARENT_DEVICE_INSTANCE_ID"));
                selectQuery.addSelectColumn(new Column(baseTableName, "VENDOR_HEX_ID"));
                selectQuery.addSelectColumn(new Column(baseTableName, "PRODUCT_HEX_ID"));
                selectQuery.addSelectColumn(new Column(baseTableName, "SERIAL_NUMBER"));
                selectQuery.addSelectColumn(new Column(baseTableName, "CUSTOMER_ID"));
                selectQuery.addSelectColumn(new Column(baseTableName, "CUSTOM_DEVICE_NAME"));
                
                // The three IN lists are ORed, so the query fetches a superset: any row sharing a
                // vendor, product or serial with any new entry. For entries (a,b,c) and (d,e,f), a
                // stored row (a,e,x) is fetched but matches neither entry in the exact check
                // below.
                if (!vendorHexIDList.isEmpty()) {
                    idsCriteria = new Criteria(Column.getColumn(baseTableName, "VENDOR_HEX_ID"), vendorHexIDList.toArray(), QueryConstants.IN, false);
                }
                if (!productHexIDList.isEmpty()) {
                   if (idsCriteria == null) {
                        idsCriteria = new Criteria(Column.getColumn(baseTableName, "PRODUCT_HEX_ID"), productHexIDList.toArray(), QueryConstants.IN, false);
                    } else {
                        idsCriteria = idsCriteria.or(new Criteria(Column.getColumn(baseTableName,  "PRODUCT_HEX_ID"), productHexIDList.toArray(), QueryConstants.IN, false));
                    }
                }
                if (!serialNumberList.isEmpty()) {
                     if (idsCriteria == null) {
                        idsCriteria = new Criteria(Column.getColumn(baseTableName, "SERIAL_NUMBER"), serialNumberList.toArray(), QueryConstants.IN, false);
                    } else {
                        idsCriteria = idsCriteria.or(new Criteria(Column.getColumn(baseTableName, "SERIAL_NUMBER"), serialNumberList.toArray(), QueryConstants.IN, false));
                    }
                }
                // The customer filter is ANDed onto the whole OR group, which limits the superset
                // to this customer's rows. A null customerId leaves the select unscoped.
                if (customerId != null) {
                  if (idsCriteria == null) {
                         idsCriteria = new Criteria(Column.getColumn("DeviceInstance", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                    } else {
                         idsCriteria = idsCriteria.and(new Criteria(Column.getColumn("DeviceInstance", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
                    }
                }
                if (idsCriteria != null) {
                    selectQuery.setCriteria(idsCriteria);
                }
                // Only one select is made; each entry is then matched in memory against this
                // DataObject instead of being queried on its own.
                DataObject deviceDO = SyMUtil.getPersistence().get(selectQuery);
                if (!deviceDO.isEmpty()) {
                    for (HashMap<String, Object> whiteListDeviceBean : whiteListDeviceBeans) {

                        if (whiteListDeviceBean.get("deviceInstanceID") == null || (Long) whiteListDeviceBean.get("deviceInstanceID") < 1) {

                            String vendorHexID = whiteListDeviceBean.get("vendorHexID").toString();
                            vendorHexID = vendorHexID.length() == 0 ? "--" : vendorHexID.toLowerCase();
                            String productHexID = whiteListDeviceBean.get("productHexID").toString();
                            productHexID = productHexID.length() == 0 ? "--" : productHexID.toLowerCase();
                            String serialNumber = whiteListDeviceBean.get("serialNumber").toString();
                            serialNumber = serialNumber.length()==0 ? "--" : serialNumber.toLowerCase();
                            
                            
                            // The exact match needs all three normalised keys and the customer to
                            // be equal. Two devices that share a vendor and product but differ in
                            // serial therefore stay separate rows.
                            idsCriteria = new Criteria(Column.getColumn(baseTableName, "VENDOR_HEX_ID"), vendorHexID, QueryConstants.EQUAL, false);
                            idsCriteria = idsCriteria.and(new Criteria(Column.getColumn(baseTableName, "PRODUCT_HEX_ID"), productHexID, QueryConstants.EQUAL,
                                    false));
                            idsCriteria = idsCriteria.and(new Criteria(Column.getColumn(baseTableName, "SERIAL_NUMBER"), serialNumber, QueryConstants.EQUAL,
                                    false));
                            idsCriteria = idsCriteria.and(new Criteria(Column.getColumn("DeviceInstance", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
                            
                            Row row = deviceDO.getRow(baseTableName, idsCriteria);
                            if (row != null) {
                                // A matched row gives the entry its existing ID, and no new
                                // DeviceInstance row is created for it.
                                whiteListDeviceBean.put("deviceInstanceID", (Long) row.get("DEVICE_INSTANCE_ID"));
                                Object customNameFromDB = row.get("CUSTOM_DEVICE_NAME") == null ? "" : row.get("CUSTOM_DEVICE_NAME");
                                // A different custom name in the request overwrites the stored
                                // one. The changed row is queued with updateBlindly, so the shared
                                // update call below writes it along with any new rows. A null
                                // customDeviceName leaves the stored name alone, and a stored null
                                // compares as an empty string.
                                if (whiteListDeviceBean.get("customDeviceName") != null && !whiteListDeviceBean.get("customDeviceName").equals(customNameFromDB)) {
                                    row.set("CUSTOM_DEVICE_NAME", whiteListDeviceBean.get("customDeviceName"));
                                    if (newDeviceDO == null) {
                                        newDeviceDO = new WritableDataObject();
                                    }
                                    newDeviceDO.updateBlindly(row);
                                    SM_LOGGER.info(sourceMethod + " Custom name updated");
                                }
                            } else {
                                // newDeviceDO is created lazily. It stays null when every entry
                                // matched and no name changed, and then the persistence update
                                // below is skipped.
                                if (newDeviceDO == null) {
                                    newDeviceDO = new WritableDataObject();
                                }
                                Row newRow = new Row(baseTableName);
                                // Paths are XML-unescaped before storage, so "a&amp;b" is stored
                                // as "a&b". A missing or empty path is stored as "--". The parent
                                // path text goes into PARENT_DEVICE_INSTANCE_ID.
                                newRow.set("DEVICE_INSTANCE_PATH",StringEscapeUtils.unescapeXml(whiteListDeviceBean.get("deviceInstancePath") != null && !whiteListDeviceBean.get("deviceInstancePath").equals("") ? (String)whiteListDeviceBean.get("deviceInstancePath") : "--"));
                                newRow.set("PARENT_DEVICE_INSTANCE_ID",StringEscapeUtils.unescapeXml ( whiteListDeviceBean.get("parentDeviceInstancePath") != null && !whiteListDeviceBean.get("parentDeviceInstancePath").equals("") ? (String)whiteListDeviceBean.get("parentDeviceInstancePath") : "--"));
                                newRow.set("VENDOR_HEX_ID", vendorHexID);
                                newRow.set("PRODUCT_HEX_ID", productHexID);
                                newRow.set("SERIAL_NUMBER", serialNumber);
                                newRow.set("CUSTOMER_ID", customerId);
                                newRow.set("CUSTOM_DEVICE_NAME", whiteListDeviceBean.get("customDeviceName"));
                                newDeviceDO.addRow(newRow);
                            }
                        }

                    }

                } else {
                    // No stored row shares any key, so every new entry gets a fresh row.
                    newDeviceDO = new WritableDataObject();
                   for (HashMap<String, Object> whiteListDeviceBean : whiteListDeviceBeans) {
                        String vendorHexID = whiteListDeviceBean.get("vendorHexID").toString();
                        vendorHexID = vendorHexID.length() == 0 ? "--" : vendorHexID.toLowerCase();
                        String productHexID = whiteListDeviceBean.get("productHexID").toString();
                        productHexID = productHexID.length() == 0 ? "--" : productHexID.toLowerCase();
                        String serialNumber = whiteListDeviceBean.get("serialNumber").toString();
                        serialNumber = serialNumber.length() == 0 ? "--" : serialNumber.toLowerCase();
                        Row newRow = new Row(baseTableName);
                        newRow.set("DEVICE_INSTANCE_PATH",StringEscapeUtils.unescapeXml(whiteListDeviceBean.get("deviceInstancePath") != null && !whiteListDeviceBean.get("deviceInstancePath").equals("") ? (String)whiteListDeviceBean.get("deviceInstancePath") : "--"));
                        newRow.set("PARENT_DEVICE_INSTANCE_ID",StringEscapeUtils.unescapeXml ( whiteListDeviceBean.get("parentDeviceInstancePath") != null && !whiteListDeviceBean.get("parentDeviceInstancePath").equals("") ? (String)whiteListDeviceBean.get("parentDeviceInstancePath") : "--"));
                        newRow.set("VENDOR_HEX_ID", vendorHexID);
                        newRow.set("PRODUCT_HEX_ID", productHexID);
                        newRow.set("SERIAL_NUMBER", serialNumber);
                        newRow.set("CUSTOM_DEVICE_NAME", whiteListDeviceBean.get("customDeviceName"));
                        newRow.set("CUSTOMER_ID", customerId);
                        // The row is built for every entry, but only entries without a positive ID
                        // are added; the others keep their existing link.
                        if (whiteListDeviceBean.get("deviceInstanceID") == null || (Long) whiteListDeviceBean.get("deviceInstanceID") < 1) {
                            newDeviceDO.addRow(newRow);
                        }
                    }

                }

            }

            if (newDeviceDO != null) {
                // The update call writes the queued name changes and inserts the new rows. It
                // returns a DataObject in which the inserted rows carry their generated
                // DEVICE_INSTANCE_ID values.
                newDeviceDO = SyMUtil.getPersistence().update(newDeviceDO);
                // Entries resolved in the in-memory match already hold positive IDs and are
                // skipped. The remaining ones are matched again with the same normalised keys
                // against the written rows, so that the generated ID is copied back.
                for (HashMap<String, Object> whiteDevBean : whiteListDeviceBeans) {
                    if (whiteDevBean.get("deviceInstanceID") == null || (Long) whiteDevBean.get("deviceInstanceID") < 1) {
                        String vendorHexID = whiteDevBean.get("vendorHexID").toString();
                        vendorHexID = vendorHexID.length() == 0 ? "--" : vendorHexID.toLowerCase();
                        String productHexID = whiteDevBean.get("productHexID").toString();
                        productHexID = productHexID.length() == 0 ? "--" : productHexID.toLowerCase();
                        String serialNumber = whiteDevBean.get("serialNumber").toString();
                        serialNumber = serialNumber.length() == 0 ? "--" : serialNumber.toLowerCase();
                        
                        idsCriteria = new Criteria(Column.getColumn(baseTableName, "VENDOR_HEX_ID"), vendorHexID, QueryConstants.EQUAL, false);
                        idsCriteria = idsCriteria.and(new Criteria(Column.getColumn(baseTableName, "PRODUCT_HEX_ID"), productHexID, QueryConstants.EQUAL,
                                false));
                        idsCriteria = idsCriteria.and(new Criteria(Column.getColumn(baseTableName, "SERIAL_NUMBER"), serialNumber, QueryConstants.EQUAL,
                                false));
                        idsCriteria = idsCriteria.and(new Criteria(Column.getColumn("DeviceInstance", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
                        Row row = newDeviceDO.getRow(baseTableName, idsCriteria);
                        if (row != null) {
                            whiteDevBean.put("deviceInstanceID", (Long) row.get("DEVICE_INSTANCE_ID"));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + ex);
            throw ex;
        }
        return whiteListDeviceBeans;
    }

    @Override
    public List<HashMap<String, Object>> getDevicePatternIDFromDB(List<HashMap<String, Object>> whiteListDevicePatternBeans) throws Exception {
        String sourceMethod = "getDevicePatternIDFromDB";
        List newDevicePatternInstance = new ArrayList();
        try {
            SyMLogger.info(SM_LOGGER, SOURCE_CLASS, sourceMethod, "getDevicePatternIDFromDB invoked");
            for (HashMap<String, Object> whiteListDevicePatternBean : whiteListDevicePatternBeans) {
                // Entries with a positive deviceInstanceID are taken as already stored, and their
                // text is not queried.
                if (whiteListDevicePatternBean.get("deviceInstanceID") == null || (Long) whiteListDevicePatternBean.get("deviceInstanceID") < 1) {
                    // Pattern text is XML-unescaped before it is queried, matched or stored, so
                    // "&lt;x&gt;" becomes "<x>". Every read of deviceInstancePath in this method
                    // must unescape the same way, or matches fail.
                    newDevicePatternInstance.add(StringEscapeUtils.unescapeXml((String)whiteListDevicePatternBean.get("deviceInstancePath")));
                }
            }
            String baseTableName = "DeviceInstancePattern";
            DataObject newDevicePatternDO = null;
            // With no unresolved entries the select is skipped and newDevicePatternDO stays null,
            // so nothing is added.
            if (!newDevicePatternInstance.isEmpty()) {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTableName));
                selectQuery.addSelectColumn(new Column(baseTableName, "DEVICE_INSTANCE_PATTERN_ID"));
                selectQuery.addSelectColumn(new Column(baseTableName, "DEVICE_INSTANCE_PATTERN"));
                // One IN query fetches every stored pattern equal to any requested text; matching
                // per entry then happens in memory.
                selectQuery.setCriteria(new Criteria(Column.getColumn(baseTableName, "DEVICE_INSTANCE_PATTERN"), newDevicePatternInstance.toArray(), QueryConstants.IN));
                DataObject devicePatternDO = SyMUtil.getPersistence().get(selectQuery);
                if (!devicePatternDO.isEmpty()) {
                    for (HashMap<String, Object> whiteListDevicePatternBean : whiteListDevicePatternBeans) {
                        if (whiteListDevicePatternBean.get("deviceInstanceID") == null || (Long) whiteListDevicePatternBean.get("deviceInstanceID") < 1) {
                            // Each unresolved entry is matched by exact pattern text. A match
                            // reuses the stored ID, and a miss queues a new row in a lazily
                            // created DataObject.
                            Row row = devicePatternDO.getRow(baseTableName, new Criteria(new Column(baseTableName, "DEVICE_INSTANCE_PATTERN"), StringEscapeUtils.unescapeXml((String)whiteListDevicePatternBean.get("deviceInstancePath")),  QueryConstants.EQUAL,false));
                            if (row != null) {
                                whiteListDevicePatternBean.put("deviceInstanceID", (Long) row.get("DEVICE_INSTANCE_PATTERN_ID"));
                            } else {
                                if (newDevicePatternDO == null) {
                                    newDevicePatternDO = new WritableDataObject();
                                }
                                Row newRow = new Row(baseTableName);
                                newRow.set("DEVICE_INSTANCE_PATTERN", StringEscapeUtils.unescapeXml((String)whiteListDevicePatternBean.get("deviceInstancePath")));
                                newDevicePatternDO.addRow(newRow);
                            }
                        }
                    }
                } else {
                    newDevicePatternDO = new WritableDataObject();
                    // None of the requested texts is stored yet, so a row is queued for every
                    // entry lacking an ID. Rows built for entries that have IDs are not added.
                    for (HashMap<String, Object> whiteListDevicePatternBean : whiteListDevicePatternBeans) {
                        Row newRow = new Row(baseTableName);
                        newRow.set("DEVICE_INSTANCE_PATTERN", StringEscapeUtils.unescapeXml((String)whiteListDevicePatternBean.get("deviceInstancePath")));
                        if (whiteListDevicePatternBean.get("deviceInstanceID") == null || (Long) whiteListDevicePatternBean.get("deviceInstanceID") < 1) {
                            newDevicePatternDO.addRow(newRow);
                        }
                    }
                }
            }
            if (newDevicePatternDO != null) {
                // add inserts the new pattern rows and returns them with generated
                // DEVICE_INSTANCE_PATTERN_ID values. Those values are then copied back to the
                // entries by matching on the text.
                newDevicePatternDO = SyMUtil.getPersistence().add(newDevicePatternDO);
                for (HashMap<String, Object> whiteDevBean : whiteListDevicePatternBeans) {
                    if (whiteDevBean.get("deviceInstanceID") == null || (Long) whiteDevBean.get("deviceInstanceID") < 1) {
                        // The re-match uses the unescaped text, which is the same value that was
                        // stored at add time, to find the generated row.
                        Row row = newDevicePatternDO.getRow(baseTableName, new Criteria(new Column(baseTableName, "DEVICE_INSTANCE_PATTERN"), StringEscapeUtils.unescapeXml((String)whiteDevBean.get("deviceInstancePath")),  QueryConstants.EQUAL));
                        if (row != null) {
                            whiteDevBean.put("deviceInstanceID", (Long) row.get("DEVICE_INSTANCE_PATTERN_ID"));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + ex);
            throw ex;
        }
        return whiteListDevicePatternBeans;
    }

    @Override
    public List<HashMap<String, Object>> getVendorIDFromDB(List<HashMap<String, Object>> whiteListVendorBeans) throws Exception {
        String sourceMethod = "getVendorIDFromDB";
        try {
            SyMLogger.info(SM_LOGGER, SOURCE_CLASS, sourceMethod, sourceMethod + " invoked");
            String baseTableName = "DeviceVendorDetails";
            // All vendor rows are loaded once, without criteria, and every entry is looked up in
            // memory against them.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTableName));
            selectQuery.addSelectColumn(new Column(baseTableName, "VENDOR_ID"));
            selectQuery.addSelectColumn(new Column(baseTableName, "VENDOR_NAME"));
            DataObject deviceDO = SyMUtil.getPersistence().get(selectQuery);
            DataObject newVendorDO = null;
            if (!deviceDO.isEmpty()) {
                // iterator is used so that unknown vendor names can be removed while looping
                Iterator<HashMap<String, Object>> vendorBeanIterator = whiteListVendorBeans.iterator();
                while (vendorBeanIterator.hasNext()) {
                    HashMap<String, Object> whiteListVendorBean = vendorBeanIterator.next();
                    if (whiteListVendorBean.get("vendorHexID") != null && !whiteListVendorBean.get("vendorHexID").toString().trim().equalsIgnoreCase("")) {
                        // Long.decode with a "#" prefix reads the hex ID as hexadecimal to get the
                        // numeric VENDOR_ID: "0781" becomes 0x781, which is 1921. A hex string
                        // with a non-hex character throws NumberFormatException, which ends the
                        // call through the rethrowing catch.
                        Row row = deviceDO.getRow(baseTableName, new Criteria(new Column(baseTableName, "VENDOR_ID"), Long.decode("#" + whiteListVendorBean.get("vendorHexID")),  QueryConstants.EQUAL));
                        if (row != null) {
                            whiteListVendorBean.put("vendorID", (Long) row.get("VENDOR_ID"));
                        } else {
                            // A new vendor row keeps the hex text as given and an empty name. Its
                            // ID is the decoded number, so the next lookup for the same hex ID
                            // finds it.
                            Row newRow = new Row(baseTableName);
                            newRow.set("VENDOR_ID", Long.decode("#" + whiteListVendorBean.get("vendorHexID")));
                            newRow.set("VENDOR_HEX_ID", whiteListVendorBean.get("vendorHexID"));
                            newRow.set("VENDOR_NAME", "");
                            newVendorDO = new WritableDataObject();
                            newVendorDO.addRow(newRow);
                        }
                    } else if (whiteListVendorBean.get("vendorName") != null && !whiteListVendorBean.get("vendorName").toString().trim().equalsIgnoreCase("")) {
                        Row row = deviceDO.getRow(baseTableName, new Criteria(new Column(baseTableName, "VENDOR_NAME"), whiteListVendorBean.get("vendorName"),  QueryConstants.EQUAL));
                        if (row != null) {
                            whiteListVendorBean.put("vendorID", (Long) row.get("VENDOR_ID"));
                        } else {
                            // Removing through the iterator also drops the entry from the caller's
                            // list, since that list is the one being changed and returned.
                            vendorBeanIterator.remove();
                        }

                    }
                }
            }
            // New vendor rows are written before the unresolved entries are counted, so that a
            // repeated pass can find them.
            SyMUtil.getPersistence().add(newVendorDO);
            int unidentifiedDeviceID = 0;
            for (HashMap<String, Object> whiteVendorBean : whiteListVendorBeans) {
                if (whiteVendorBean.get("vendorID") == null || (Long) whiteVendorBean.get("vendorID") < 1) {
                    unidentifiedDeviceID++;
                }
            }
            // If any entry still has no positive vendorID, the method runs again on the same list.
            // It reloads DeviceVendorDetails so that rows added in this pass are matched. The
            // recursive return value is not used, because the list itself carries the IDs.
            if (unidentifiedDeviceID > 0) {
                getVendorIDFromDB(whiteListVendorBeans);
            }
        } catch (Exception ex) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + ex);
            throw ex;
        }
        return whiteListVendorBeans;
    }

    @Override
    public Long setWhiteList(HashMap<String, Object> whiteListBean, Long userID,Long customerID) {
        String sourceMethod = "setWhiteList";
        Long whitelistID = null;
        DataObject outputDO = null;
        DataObject whitelistDO = null;
        try {
            SyMLogger.info(SM_LOGGER, SOURCE_CLASS, sourceMethod, sourceMethod + " invoked");
            // The returned ID starts as the one in the map and is replaced only on insert, so a
            // failed update still returns the requested ID.
            whitelistID = (Long) whiteListBean.get("whitelistID");
            String baseTableName = "WhitelistDetails";
            if (((Long) whiteListBean.get("whitelistID")) > 0) {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTableName));
                selectQuery.addSelectColumn(Column.getColumn("WhitelistDetails","*"));
                Criteria criteria = new Criteria(new Column(baseTableName, "WHITELIST_ID"), whiteListBean.get("whitelistID"), QueryConstants.EQUAL);
                // The lookup scope comes from CustomerInfoUtil, while inserts use the customerID
                // parameter. With a scope of zero or less, a row with this ID is found for any
                // customer.
                Long customerId=CustomerInfoUtil.getInstance().getCustomerId();
                if(customerId>0) {
                    criteria=criteria.and(new Criteria(Column.getColumn("WhitelistDetails","CUSTOMER_ID"),customerId,QueryConstants.EQUAL));
                }
                selectQuery.setCriteria(criteria);
                whitelistDO = SyMUtil.getPersistence().get(selectQuery);
            }
            // A loaded row means update. A null DataObject (non-positive ID) or an empty one (ID
            // not found in this scope) falls through to insert.
            if (whitelistDO != null && !whitelistDO.isEmpty()) {
                Row whitelistRow = whitelistDO.getRow(baseTableName);
                whitelistRow.set("WHITELIST_NAME", whiteListBean.get("whitelistName"));
                whitelistRow.set("DESCRIPTION", whiteListBean.get("description"));
                whitelistRow.set("ENCRYPT_OPTION", whiteListBean.get("encryptOption"));
                whitelistRow.set("WHITELIST_FILE_NAME", whiteListBean.get("whitelistFileName"));
                whitelistRow.set("WHITELIST_FILE_PATH", whiteListBean.get("whitelistFilePath"));
                // MODIFIED_TIME is set from System.currentTimeMillis, so stored times are in
                // milliseconds; getWhiteListMetaDetails divides by 1000 when it reads them.
                whitelistRow.set("MODIFIED_TIME", System.currentTimeMillis());
                whitelistRow.set("IS_DELETED", whiteListBean.get("isDeleted"));
                whitelistRow.set("WHITELIST_TYPE", whiteListBean.get("whitelistType"));
                whitelistRow.set("MODIFIED_BY", userID);
                // updateRow marks the changed row in the DataObject, and the update call then
                // writes it.
                whitelistDO.updateRow(whitelistRow);
                SyMUtil.getPersistence().update(whitelistDO);
            } else {
                whitelistDO = SyMUtil.getPersistence().constructDataObject();
                Row whitelistRow = new Row(baseTableName);
                whitelistRow.set("WHITELIST_NAME", whiteListBean.get("whitelistName"));
                whitelistRow.set("DESCRIPTION", whiteListBean.get("description"));
                whitelistRow.set("ENCRYPT_OPTION", whiteListBean.get("encryptOption"));
                // On insert, only the file name and path get a "--" default; the other values from
                // the map are written as given, null included.
                whitelistRow.set("WHITELIST_FILE_NAME", (whiteListBean.get("whitelistFileName") != null) ? whiteListBean.get("whitelistFileName") : "--");
                whitelistRow.set("WHITELIST_FILE_PATH", (whiteListBean.get("whitelistFilePath") != null) ? whiteListBean.get("whitelistFilePath") : "--");
                whitelistRow.set("CREATED_TIME", System.currentTimeMillis());
                whitelistRow.set("MODIFIED_TIME", System.currentTimeMillis());
                whitelistRow.set("IS_DELETED", whiteListBean.get("isDeleted"));
                whitelistRow.set("WHITELIST_TYPE", whiteListBean.get("whitelistType"));
                whitelistRow.set("CREATED_BY", userID);
                whitelistRow.set("MODIFIED_BY", userID);
                whitelistRow.set("CUSTOMER_ID", customerID);
                whitelistDO.addRow(whitelistRow);
                outputDO = SyMUtil.getPersistence().add(whitelistDO);
                // The generated WHITELIST_ID is read from the DataObject returned by add, not from
                // the row built above.
                whitelistID = (Long) outputDO.getRow(baseTableName).get("WHITELIST_ID");
            }
        } catch (Exception ex) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + ex);
        }
        return whitelistID;
    }

    @Override
    public void addUpdateWhitelistVendorRelation(Long whitelistID, List<HashMap<String, Object>> whiteListVendorBeans) throws Exception {
        String sourceMethod = "addUpdateWhitelistVendorRelation";
        try {
            String baseTableName = "WhitelistToVendor";
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTableName));
            selectQuery.addSelectColumn(new Column(baseTableName, "VENDOR_ID"));
            selectQuery.addSelectColumn(new Column(baseTableName, "WHITELIST_ID"));
            selectQuery.addSelectColumn(new Column(baseTableName, "SUPPORTED_DEVICE_TYPE_ID"));
            selectQuery.setCriteria(new Criteria(new Column(baseTableName, "WHITELIST_ID"), whitelistID, QueryConstants.EQUAL));
            DataObject whitelistVendorDO = SyMUtil.getPersistence().get(selectQuery);
            if (!whitelistVendorDO.isEmpty()) {
                Iterator<Row> dbRows = whitelistVendorDO.getRows(baseTableName);
                while (dbRows.hasNext()) {
                    Row dbRow = dbRows.next();
                    Boolean delete = true;
                    for (HashMap<String, Object> map : whiteListVendorBeans) {
                        // IDs are compared as parsed longs, so a vendorID held in the map as an
                        // Integer or a String still matches the stored Long. For an entry with
                        // vendorID 1921 and supportedDeviceID 2 and a stored pair (1921, 3), the
                        // stored row is deleted and a (1921, 2) row is added.
                        if (Long.parseLong(map.get("vendorID").toString()) == Long.parseLong(dbRow.get("VENDOR_ID").toString()) && Long.parseLong(map.get("supportedDeviceID").toString()) == Long.parseLong(dbRow.get("SUPPORTED_DEVICE_TYPE_ID").toString())) {
                            delete = false;
                        }
                    }
                    if (delete) {
                        whitelistVendorDO.deleteRow(dbRow);
                    }
                }
                // Deletions are written before inserts. Later lookups check the DataObject
                // returned by update, so removed pairs no longer count as present.
                whitelistVendorDO = SyMUtil.getPersistence().update(whitelistVendorDO);
                DataObject whitelistVendorOutDO = SyMUtil.getPersistence().constructDataObject();
                for (HashMap<String, Object> whiteListVendorBean : whiteListVendorBeans) {
                    Criteria criteria = new Criteria(new Column(baseTableName, "VENDOR_ID"), whiteListVendorBean.get("vendorID"), QueryConstants.EQUAL);
                    criteria = criteria.and(new Criteria(new Column(baseTableName, "SUPPORTED_DEVICE_TYPE_ID"), whiteListVendorBean.get("supportedDeviceID"), QueryConstants.EQUAL));
                    // Each entry is checked only against stored rows, not against rows queued in
                    // this loop, so a pair repeated in the input and not yet stored is queued once
                    // per repeat.
                    Row relRow = whitelistVendorDO.getRow(baseTableName, criteria);
                    if (relRow == null) {
                        Row whitelistVendorRow = new Row(baseTableName);
                        whitelistVendorRow.set("WHITELIST_ID", whitelistID);
                        whitelistVendorRow.set("VENDOR_ID", whiteListVendorBean.get("vendorID"));
                        whitelistVendorRow.set("SUPPORTED_DEVICE_TYPE_ID", whiteListVendorBean.get("supportedDeviceID"));
                        whitelistVendorOutDO.addRow(whitelistVendorRow);
                    }
                }
                SyMUtil.getPersistence().add(whitelistVendorOutDO);
            } else {
                // With no stored links, every entry is inserted as given.
                whitelistVendorDO = SyMUtil.getPersistence().constructDataObject();
                for (HashMap<String, Object> whiteListVendorBean : whiteListVendorBeans) {
                    Row whitelistVendorRow = new Row(baseTableName);
                    whitelistVendorRow.set("WHITELIST_ID", whitelistID);
                    whitelistVendorRow.set("VENDOR_ID", whiteListVendorBean.get("vendorID"));
                    whitelistVendorRow.set("SUPPORTED_DEVICE_TYPE_ID", whiteListVendorBean.get("supportedDeviceID"));
                    whitelistVendorDO.addRow(whitelistVendorRow);
                }
                SyMUtil.getPersistence().add(whitelistVendorDO);
            }
        } catch (Exception ex) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + ex);
            throw ex;
        }
    }

    @Override
    public void addUpdateWhitelistDeviceRelation(Long whitelistID, List<HashMap<String, Object>> whiteListDeviceBeans) throws Exception {
        String sourceMethod = "addUpdateWhitelistDeviceRelation";
        try {
            if (!whiteListDeviceBeans.isEmpty()) {
                String baseTableName = "WhitelistToDevice";
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTableName));
                selectQuery.addSelectColumn(new Column(baseTableName, "*"));
                selectQuery.setCriteria(new Criteria(new Column(baseTableName, "WHITELIST_ID"), whitelistID, QueryConstants.EQUAL));
                DataObject whitelistDeviceDO = SyMUtil.getPersistence().get(selectQuery);
                if (!whitelistDeviceDO.isEmpty()) {
                    // Deletions go to a clone, so the iterator over the loaded DataObject walks an
                    // unchanged set of rows. The clone, which holds the deletions, is what gets
                    // written.
                    DataObject cloneWhitelistDeviceDO = (DataObject) whitelistDeviceDO.clone();
                    Iterator<Row> dbRows = whitelistDeviceDO.getRows(baseTableName);
                    while (dbRows.hasNext()) {
                        Row dbRow = dbRows.next();
                        Boolean delete = true;
                        for (HashMap<String, Object> map : whiteListDeviceBeans) {
                            // The loop stops at the first entry that matches the stored pair. A
                            // stored row for instance 5 and type 2 is kept only by an entry with
                            // both values; an entry for instance 5 and type 3 does not keep it.
                            if (Long.parseLong(map.get("deviceInstanceID").toString()) == Long.parseLong(dbRow.get("DEVICE_INSTANCE_ID").toString()) && Long.parseLong(map.get("supportedDeviceID").toString()) == Long.parseLong(dbRow.get("SUPPORTED_DEVICE_TYPE_ID").toString())) {
                                delete = false;
                                break;
                            }
                        }
                        if (delete) {
                            cloneWhitelistDeviceDO.deleteRow(dbRow);
                        }
                        
                    }
                    // The DataObject returned by update reflects the deletions, and the insert
                    // check below looks up entries in it.
                    whitelistDeviceDO = SyMUtil.getPersistence().update(cloneWhitelistDeviceDO);
                    DataObject whitelistDeviceOutDO = SyMUtil.getPersistence().constructDataObject();
                    for (HashMap<String, Object> whiteListDeviceBean : whiteListDeviceBeans) {
                        Criteria criteria = new Criteria(new Column(baseTableName, "DEVICE_INSTANCE_ID"), whiteListDeviceBean.get("deviceInstanceID"), QueryConstants.EQUAL);
                        criteria = criteria.and(new Criteria(new Column(baseTableName, "SUPPORTED_DEVICE_TYPE_ID"), whiteListDeviceBean.get("supportedDeviceID"), QueryConstants.EQUAL));
                        Row relRow = whitelistDeviceDO.getRow(baseTableName, criteria);
                        if (relRow == null) {
                            Row whitelistDeviceRow = new Row(baseTableName);
                            whitelistDeviceRow.set("WHITELIST_ID", whitelistID);
                            whitelistDeviceRow.set("DEVICE_INSTANCE_ID", whiteListDeviceBean.get("deviceInstanceID"));
                            whitelistDeviceRow.set("SUPPORTED_DEVICE_TYPE_ID", whiteListDeviceBean.get("supportedDeviceID"));
                            whitelistDeviceOutDO.addRow(whitelistDeviceRow);
                        }
                    }
                    // add runs only when at least one new pair was queued, so an unchanged list
                    // writes nothing beyond the delete pass.
                    if (!whitelistDeviceOutDO.isEmpty()) {
                        SyMUtil.getPersistence().add(whitelistDeviceOutDO);
                    }
                } else {
                    whitelistDeviceDO = SyMUtil.getPersistence().constructDataObject();
                    // In the first-insert branch, duplicates within the input are skipped by
                    // looking in the rows queued so far, matching on whitelist and device instance
                    // ID only. Entries {5, type 2} and {5, type 3} therefore insert one row, for
                    // type 2, and the second is only logged.
                    Criteria criteria = new Criteria(Column.getColumn("WhitelistToDevice","WHITELIST_ID"), whitelistID, QueryConstants.EQUAL);
                    for (HashMap<String, Object> whiteListDeviceBean : whiteListDeviceBeans) {
                        // whitelistDeviceDO starts empty, so the first entry is never looked up
                        // and is always queued.
                        Row deviceInstanceExistedRow = whitelistDeviceDO.isEmpty() ? null : whitelistDeviceDO.getRow("WhitelistToDevice", criteria.and(new Criteria(Column.getColumn("WhitelistToDevice", "DEVICE_INSTANCE_ID"), whiteListDeviceBean.get("deviceInstanceID"), QueryConstants.EQUAL)));
                        if (deviceInstanceExistedRow == null) {
                            Row whitelistDeviceRow = new Row(baseTableName);
                            whitelistDeviceRow.set("WHITELIST_ID", whitelistID);
                            whitelistDeviceRow.set("DEVICE_INSTANCE_ID", whiteListDeviceBean.get("deviceInstanceID"));
                            whitelistDeviceRow.set("SUPPORTED_DEVICE_TYPE_ID", whiteListDeviceBean.get("supportedDeviceID"));
                            whitelistDeviceDO.addRow(whitelistDeviceRow);
                        } else{
                            SyMLogger.info(SM_LOGGER, SOURCE_CLASS, sourceMethod, "As deviceInstanceID : {0} is already mapped with whitelistID : {1}, so ignoring duplicate values",new Object[] { whiteListDeviceBean.get("deviceInstanceID") , whitelistID});
                        }
                    }
                    if (!whitelistDeviceDO.isEmpty()) {
                        SyMUtil.getPersistence().add(whitelistDeviceDO);
                    }
                }
            }else{
                SyMLogger.info(SM_LOGGER, SOURCE_CLASS, sourceMethod, "As whiteListVendorBeans : {0} of whiteListID : {1} is empty, so skipping the DB insertion! process",new Object[] { whiteListDeviceBeans,whitelistID});
            }
        } catch (Exception ex) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + ex);
            throw ex;
        }
    }

    @Override
    public void addUpdateWhitelistDevicePatternRelation(Long whitelistID, List<HashMap<String, Object>> whiteListDeviceBeans) throws Exception {
        String sourceMethod = "addUpdateWhitelistDevicePatternRelation";
        try {
            if (!whiteListDeviceBeans.isEmpty()) {
                String baseTableName = "WhitelistToDevicePattern";
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTableName));
                selectQuery.addSelectColumn(new Column(baseTableName, "WHITELIST_PATTERN_ID"));
                selectQuery.addSelectColumn(new Column(baseTableName, "DEVICE_INSTANCE_PATTERN_ID"));
                selectQuery.addSelectColumn(new Column(baseTableName, "WHITELIST_ID"));
                selectQuery.addSelectColumn(new Column(baseTableName, "SUPPORTED_DEVICE_TYPE_ID"));
                selectQuery.setCriteria(new Criteria(new Column(baseTableName, "WHITELIST_ID"), whitelistID, QueryConstants.EQUAL));
                DataObject whitelistDeviceDO = SyMUtil.getPersistence().get(selectQuery);
                if (!whitelistDeviceDO.isEmpty()) {
                    DataObject cloneWhitelistDeviceDO = (DataObject) whitelistDeviceDO.clone();
                    Iterator<Row> dbRows = whitelistDeviceDO.getRows(baseTableName);
                    while (dbRows.hasNext()) {
                        Boolean delete=true;
                        Row dbRow = dbRows.next();
                        for (HashMap<String, Object> map : whiteListDeviceBeans) {
                            // Entries are compared with DEVICE_INSTANCE_PATTERN_ID, because
                            // pattern entries reuse the deviceInstanceID key for the pattern ID.
                            if (Long.parseLong(map.get("deviceInstanceID").toString()) == Long.parseLong(dbRow.get("DEVICE_INSTANCE_PATTERN_ID").toString()) && Long.parseLong(map.get("supportedDeviceID").toString()) == Long.parseLong(dbRow.get("SUPPORTED_DEVICE_TYPE_ID").toString())) {
                                delete = false;
                                break;
                            }
                        }
                            if (delete) {
                                cloneWhitelistDeviceDO.deleteRow(dbRow);
                            }
                    }
                    // Deletions from the clone are written first; the returned DataObject then
                    // decides which entries still need a row.
                    whitelistDeviceDO = SyMUtil.getPersistence().update(cloneWhitelistDeviceDO);
                    DataObject whitelistDeviceOutDO = SyMUtil.getPersistence().constructDataObject();
                    for (HashMap<String, Object> whiteListDeviceBean : whiteListDeviceBeans) {
                        Criteria criteria = new Criteria(new Column(baseTableName, "DEVICE_INSTANCE_PATTERN_ID"), whiteListDeviceBean.get("deviceInstanceID"), QueryConstants.EQUAL);
                        criteria = criteria.and(new Criteria(new Column(baseTableName, "SUPPORTED_DEVICE_TYPE_ID"), whiteListDeviceBean.get("supportedDeviceID"), QueryConstants.EQUAL));
                        Row relRow = whitelistDeviceDO.getRow(baseTableName, criteria);
                        if (relRow == null) {
                            Row whitelistDeviceRow = new Row(baseTableName);
                            whitelistDeviceRow.set("WHITELIST_ID", whitelistID);
                            whitelistDeviceRow.set("DEVICE_INSTANCE_PATTERN_ID", whiteListDeviceBean.get("deviceInstanceID"));
                            whitelistDeviceRow.set("SUPPORTED_DEVICE_TYPE_ID", whiteListDeviceBean.get("supportedDeviceID"));
                            whitelistDeviceOutDO.addRow(whitelistDeviceRow);
                        }
                    }
                    if (!whitelistDeviceOutDO.isEmpty()) {
                        SyMUtil.getPersistence().add(whitelistDeviceOutDO);
                    }
                } else {
                    whitelistDeviceDO = SyMUtil.getPersistence().constructDataObject();
                    for (HashMap<String, Object> whiteListDeviceBean : whiteListDeviceBeans) {
                        Row whitelistDeviceRow = new Row(baseTableName);
                        whitelistDeviceRow.set("WHITELIST_ID", whitelistID);
                        whitelistDeviceRow.set("DEVICE_INSTANCE_PATTERN_ID", whiteListDeviceBean.get("deviceInstanceID"));
                        whitelistDeviceRow.set("SUPPORTED_DEVICE_TYPE_ID", whiteListDeviceBean.get("supportedDeviceID"));
                        whitelistDeviceDO.addRow(whitelistDeviceRow);
                    }
                    if (!whitelistDeviceDO.isEmpty()) {
                        SyMUtil.getPersistence().add(whitelistDeviceDO);
                    }
                }
            } else {
                    SyMLogger.info(SM_LOGGER, SOURCE_CLASS, sourceMethod,"As whiteListDeviceBeans : {0} of whiteListID : {1} is empty, so skipping the DB insertion! process",new Object[] { whiteListDeviceBeans, whitelistID});
            }
        } catch (Exception ex) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + ex);
            throw ex;
        }
    }

    @Override
    public List<Long> getWhitelists(Long policyID) throws Exception {
        String sourceMethod = "getWhitelists";
        List<Long> whitelistIDs = new ArrayList<>();
        try {
            // The PolicyToWhitelistRel rows are read whole through a criteria on POLICY_ID, and
            // only WHITELIST_ID is taken from each.
            DataObject whitelistDO = SyMUtil.getPersistence().get("PolicyToWhitelistRel", new Criteria(new Column("PolicyToWhitelistRel", "POLICY_ID"), policyID, QueryConstants.EQUAL));
            if (!whitelistDO.isEmpty()) {
                Iterator i = whitelistDO.getRows("PolicyToWhitelistRel");
                while (i.hasNext()) {
                    Row whiteListRow = (Row) i.next();
                    whitelistIDs.add((Long) whiteListRow.get("WHITELIST_ID"));
                }
            }
        } catch (Exception ex) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + ex);
            throw ex;
        }
        return whitelistIDs;
    }

    @Override
    public void updateWhiteListFileDetails(Long whiteListID,Long customerID) {
        String sourceMethod = "updateWhiteListFileDetails";
        DataObject whitelistDO = null;
        try {
            whitelistDO = SyMUtil.getPersistence().get("WhitelistDetails", new Criteria(new Column("WhitelistDetails", "WHITELIST_ID"), whiteListID, QueryConstants.EQUAL));
            if (!whitelistDO.isEmpty()) {
                Row whitelistRow = whitelistDO.getRow("WhitelistDetails");
                whitelistRow.set("WHITELIST_FILE_NAME", whiteListID+".json");
                whitelistRow.set("WHITELIST_FILE_PATH", "client-data\\"+customerID+"\\device-whitelists");
                whitelistDO.updateRow(whitelistRow);
                SyMUtil.getPersistence().update(whitelistDO);
            }
        } catch (Exception e) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
        }
    }

    @Override
    public boolean deleteWhiteList(List<Long> whitelistID) throws DataAccessException {
        String sourceMethod = "deleteWhiteList";
        try{
            Long customerId=CustomerInfoUtil.getInstance().getCustomerId();
            DeleteQuery deleteQuery =new DeleteQueryImpl("WhitelistDetails");
            Criteria criteria = new Criteria(new Column("WhitelistDetails", "WHITELIST_ID"), whitelistID.toArray(),QueryConstants.IN);
            
            if(customerId>0L){
                criteria=criteria.and(new Criteria(Column.getColumn("WhitelistDetails","CUSTOMER_ID"),customerId,QueryConstants.EQUAL));
            }
            deleteQuery.setCriteria(criteria);
            SyMUtil.getPersistence().delete(deleteQuery);
            return true;
        }catch (Exception e){
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
            throw e;
        }
    }

    @Override
    public boolean trashWhiteList(Long whitelistID) throws DataAccessException {
        List<Long> whiteListIds=new ArrayList<>();
        whiteListIds.add(whitelistID);
        return trashWhiteList(whiteListIds);
    }
    @Override
    public boolean trashWhiteList(List<Long> whitelistID) throws DataAccessException {
        String sourceMethod = "trashWhiteList";
        try{
            Long customerId=CustomerInfoUtil.getInstance().getCustomerId();
            UpdateQuery updateQuery= new UpdateQueryImpl("WhitelistDetails");
            Criteria criteria = new Criteria(new Column("WhitelistDetails", "WHITELIST_ID"), whitelistID.toArray(),QueryConstants.IN);
            if(customerId>0L){
                criteria=criteria.and(new Criteria(Column.getColumn("WhitelistDetails","CUSTOMER_ID"),customerId,QueryConstants.EQUAL));
            }
            updateQuery.setCriteria(criteria);
            // After this update, getWhitelists, getWhiteListMetaDetails and
            // getWhiteListIDsFromDIP, which all require WHITELIST_TYPE 1, no longer return these
            // lists.
            updateQuery.setUpdateColumn("WHITELIST_TYPE",4);
            updateQuery.setUpdateColumn("IS_DELETED",true);
            updateQuery.setUpdateColumn("MODIFIED_TIME",System.currentTimeMillis());
            SyMUtil.getPersistence().update(updateQuery);
            // Unlinking runs on the full ID list given, without the customer filter that was used
            // for the update.
            removeTrashedTDFromDevicePolicies(whitelistID);
            return true;
        }catch (Exception e){
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
            throw e;
        }
    }

    @Override
    public boolean isWhiteListAvailable(List<Long> whitelistIDs,Boolean isDeletedDevice) {
        String sourceMethod = "isWhiteListAvailable";
        List whitelistIDsTemp = new ArrayList(whitelistIDs);
        try{
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("WhitelistDetails"));
            Criteria criteria = new Criteria(Column.getColumn("WhitelistDetails","WHITELIST_ID"), whitelistIDs.toArray(), QueryConstants.IN);
            if (isDeletedDevice != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("WhitelistDetails", "IS_DELETED"), isDeletedDevice, QueryConstants.EQUAL));
            }
            if (customerId > 0L) {
                criteria=criteria.and(new Criteria(Column.getColumn("WhitelistDetails","CUSTOMER_ID"),customerId,QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("WhitelistDetails","WHITELIST_ID"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if(!dataObject.isEmpty()){
                Iterator<Row> iterator = dataObject.getRows("WhitelistDetails");
                while (iterator.hasNext()) {
                    // remove receives a Long, so the call removes an element equal to it rather
                    // than an element at an index.
                    whitelistIDsTemp.remove(iterator.next().getLong("WHITELIST_ID"));
                }
                }
            return whitelistIDsTemp.isEmpty() ? true : false;
        }catch (Exception e){
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
            return false;
        }
    }

    @Override
    public boolean restoreWhiteList(List<Long> whitelistID) throws DataAccessException {
        String sourceMethod = "restoreWhiteList";
        try{
            UpdateQuery updateQuery= new UpdateQueryImpl("WhitelistDetails");
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            Criteria criteria = new Criteria(new Column("WhitelistDetails", "WHITELIST_ID"), whitelistID.toArray(),QueryConstants.IN);
            if(customerId>0L){
                criteria=criteria.and(new Criteria(Column.getColumn("WhitelistDetails","CUSTOMER_ID"),customerId,QueryConstants.EQUAL));
            }
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("WHITELIST_TYPE",2);
            updateQuery.setUpdateColumn("IS_DELETED",false);
            updateQuery.setUpdateColumn("MODIFIED_TIME",System.currentTimeMillis());
            SyMUtil.getPersistence().update(updateQuery);
            return true;
        }catch (Exception e){
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
            throw e;
            
        }
    }
    @Override
    public boolean activateWhiteList(List<Long> whitelistID) throws DataAccessException {
        String sourceMethod = "activateWhiteList";
        try{
            UpdateQuery updateQuery= new UpdateQueryImpl("WhitelistDetails");
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            Criteria criteria = new Criteria(new Column("WhitelistDetails", "WHITELIST_ID"), whitelistID.toArray(),QueryConstants.IN);
            if(customerId>0L){
                criteria=criteria.and(new Criteria(Column.getColumn("WhitelistDetails","CUSTOMER_ID"),customerId,QueryConstants.EQUAL));
            }
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("WHITELIST_TYPE",1);
            updateQuery.setUpdateColumn("IS_DELETED",false);
            updateQuery.setUpdateColumn("MODIFIED_TIME",System.currentTimeMillis());
            SyMUtil.getPersistence().update(updateQuery);
            return true;
        }catch (Exception e){
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
            throw e;
            
        }
    }

    @Override
    public DataObject getWhiteListMetaDetails(Long customerID) {
        String sourceMethod = "getWhiteListMetaDetails";
        DataObject whitelistMetaDO = null;
        try {
            SelectQuery selectQuery= new SelectQueryImpl(Table.getTable("WhitelistDetails"));
            Criteria criteria = new Criteria(Column.getColumn("WhitelistDetails","CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
            criteria= criteria.and(new Criteria(Column.getColumn("WhitelistDetails","WHITELIST_TYPE"),1,QueryConstants.EQUAL));
            criteria= criteria.and(new Criteria(Column.getColumn("WhitelistDetails","IS_DELETED"),false,QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("WhitelistDetails","WHITELIST_ID"));
            selectQuery.addSelectColumn(Column.getColumn("WhitelistDetails","WHITELIST_FILE_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("WhitelistDetails","WHITELIST_FILE_PATH"));
            selectQuery.addSelectColumn(Column.getColumn("WhitelistDetails","CREATED_TIME"));
            selectQuery.addSelectColumn(Column.getColumn("WhitelistDetails","MODIFIED_TIME"));
            selectQuery.addSelectColumn(Column.getColumn("WhitelistDetails","IS_DELETED"));
            
            whitelistMetaDO = SyMUtil.getPersistence().get(selectQuery);
            // Times are stored in milliseconds and divided by 1000 with integer division, so 5999
            // becomes 5. The change is made only in the returned DataObject, where the rows are
            // marked as updated; nothing is written back here.
            Iterator iterator = whitelistMetaDO.getRows("WhitelistDetails");
            while (iterator.hasNext()){
                Row whitelistRow=(Row) iterator.next();
                Long time=(Long)whitelistRow.get("CREATED_TIME");
                time=time/1000;
                whitelistRow.set("CREATED_TIME",time);
                time=(Long)whitelistRow.get("MODIFIED_TIME");
                time=time/1000;
                whitelistRow.set("MODIFIED_TIME",time);
                whitelistMetaDO.updateRow(whitelistRow);
            }
        } catch (Exception ex) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + ex);
        }
        return whitelistMetaDO;
    }

    @Override
    public Long updateWhiteListSummaryDetails(HashMap<String, Object> whiteListBean, Long userID) {
        String sourceMethod = "updateWhiteListSummaryDetails";
        Long whiteListID = 0L;
        DataObject whitelistDO = null;
        try {
            whiteListID=(Long) whiteListBean.get("whitelistID");
            SelectQuery selectQuery= new SelectQueryImpl(Table.getTable("WhitelistDetails"));
            Criteria criteria = new Criteria(new Column("WhitelistDetails", "WHITELIST_ID"), whiteListBean.get("whitelistID"), QueryConstants.EQUAL);
            Long customerId=CustomerInfoUtil.getInstance().getCustomerId();
            if(customerId>0L) {
                criteria=criteria.and(new Criteria(Column.getColumn("WhitelistDetails","CUSTOMER_ID"),customerId, QueryConstants.EQUAL)); }
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("WhitelistDetails","*"));
            whitelistDO = SyMUtil.getPersistence().get(selectQuery);
            if(!whitelistDO.isEmpty()) {
                Row whitelistRow=whitelistDO.getRow("WhitelistDetails");
                if(whiteListBean.get("whitelistName")!=null){
                whitelistRow.set("WHITELIST_NAME",whiteListBean.get("whitelistName"));
                }
                if(whiteListBean.get("description")!=null) {
                    whitelistRow.set("DESCRIPTION", whiteListBean.get("description")); }
                whitelistDO.updateRow(whitelistRow);
                SyMUtil.getPersistence().update(whitelistDO);
            }else{
                whiteListID=0L;
            }
            
        } catch (Exception ex) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + ex);
        }
        return whiteListID;
    }

    @Override
    public void addupdateWhitelistToDeviceTypeRel(Long whitelistId, Long supportedDeviceId) throws Exception {
         String sourceMethod = "addupdateWhitelistToDeviceTypeRel";
        try {
            if(supportedDeviceId == null || supportedDeviceId<1L ) {
                return;
            }
            DataObject whitelistDO = SyMUtil.getPersistence().get("WhitelistToDeviceType", new Criteria(Column.getColumn("WhitelistToDeviceType", "WHITELIST_ID"), whitelistId, QueryConstants.EQUAL));
            if(whitelistDO.isEmpty()) {
                Row whitelistRow = new Row("WhitelistToDeviceType");
                whitelistRow.set("WHITELIST_ID",whitelistId);
                whitelistRow.set("SUPPORTED_DEVICE_TYPE_ID",supportedDeviceId);
                // The empty DataObject returned by the get is reused to carry the new row into
                // add.
                whitelistDO.addRow(whitelistRow);
                SyMUtil.getPersistence().add(whitelistDO);
            }else {
                Row whitelistRow=whitelistDO.getRow("WhitelistToDeviceType");
                whitelistRow.set("SUPPORTED_DEVICE_TYPE_ID",supportedDeviceId);
                whitelistDO.updateRow(whitelistRow);
                SyMUtil.getPersistence().update(whitelistDO);
            }
        } catch (Exception ex) {
           SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + ex);
            throw ex;
        }
    }

    @Override
    public List<HashMap<String, Object>> getResourceWhitelists(Long resourceId) {
        String sourceMethod = "getResourceWhitelists";
        List<HashMap<String, Object>> whiteLists = new ArrayList<>();
        Properties whiteListNameBean = null;
        try {
            String baseTableName = "WhitelistDetails";
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTableName));
            selectQuery.addJoin(new Join(baseTableName, "WhitelistToDeviceType", new String[]{"WHITELIST_ID"}, new String[]{"WHITELIST_ID"}, Join.INNER_JOIN));
            // ResourceTrustedDevice is inner-joined on WHITELIST_ID, so only whitelists assigned
            // to some resource appear.
            selectQuery.addJoin(new Join(baseTableName, "ResourceTrustedDevice", new String[]{"WHITELIST_ID"}, new String[]{"WHITELIST_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(new Column(baseTableName, "WHITELIST_TYPE"), 1, QueryConstants.EQUAL);
            if(resourceId!=null && resourceId>0L) {
                criteria = criteria.and(new Criteria(new Column("ResourceTrustedDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column(baseTableName, "WHITELIST_ID"));
            selectQuery.addSelectColumn(new Column(baseTableName, "WHITELIST_NAME"));
            selectQuery.addSelectColumn(new Column(baseTableName, "CREATED_BY"));
            selectQuery.addSelectColumn(Column.getColumn("WhitelistToDeviceType", "*"));

            DataObject whitelistDO = SyMUtil.getPersistence().get(selectQuery);
            whiteLists = fillWhiteListFromDO(whitelistDO);
        } catch (Exception e) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
        }
        return whiteLists;
    }
    @Override
    public List<HashMap<String, Object>> getResourceUserWhitelists(Long resourceId, Long userId) {
        String sourceMethod = "getResourceUserWhitelists";
        List<HashMap<String, Object>> whiteLists = new ArrayList<>();
        Properties whiteListNameBean = null;
        try {
            String baseTableName = "WhitelistDetails";
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTableName));
            selectQuery.addJoin(new Join(baseTableName, "WhitelistToDeviceType", new String[]{"WHITELIST_ID"}, new String[]{"WHITELIST_ID"}, Join.INNER_JOIN));
            // ResourceUserTD links whitelists to resource-user rows, and ResourceUser supplies the
            // RESOURCE_ID and USER_ID that the filters use.
            selectQuery.addJoin(new Join(baseTableName, "ResourceUserTD", new String[]{"WHITELIST_ID"}, new String[]{"WHITELIST_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ResourceUserTD", "ResourceUser", new String[]{"RESOURCE_USER_ID"}, new String[] {"RESOURCE_USER_ID"},  Join.INNER_JOIN));
            Criteria criteria = new Criteria(new Column(baseTableName, "WHITELIST_TYPE"), 1, QueryConstants.EQUAL);
            if(resourceId!=null && resourceId>0L) {
                criteria = criteria.and(new Criteria(new Column("ResourceUser", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            }
            if(userId!=null && userId>0L) {
                criteria = criteria.and(new Criteria(new Column("ResourceUser", "USER_ID"), userId, QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column(baseTableName, "WHITELIST_ID"));
            selectQuery.addSelectColumn(new Column(baseTableName, "WHITELIST_NAME"));
            selectQuery.addSelectColumn(new Column(baseTableName, "CREATED_BY"));
            selectQuery.addSelectColumn(Column.getColumn("WhitelistToDeviceType", "*"));

            DataObject whitelistDO = SyMUtil.getPersistence().get(selectQuery);
            whiteLists = fillWhiteListFromDO(whitelistDO);
        } catch (Exception e) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
        }
        return whiteLists;
    }

    @Override
    public DataObject getPolicyWhiteListFileAccess(Long policyId, Long whitelistId) {
        String sourceMethod = "getWhiteListFileAccess";
        DataObject dataObject = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DPTDFileAccessControl")); // No I18N
            selectQuery.addJoin(new Join("DPTDFileAccessControl", "PolicyToWhitelistRel", new String[]{"POLICY_TD_ID"}, new String[]{"POLICY_TD_ID"}, Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("PolicyToWhitelistRel", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("PolicyToWhitelistRel", "PolicyTDToFileExtension", new String[]{"POLICY_TD_ID"},
                    new String[]{"POLICY_TD_ID"}, Join.LEFT_JOIN));// No I18N
            selectQuery.addJoin(new Join("PolicyTDToFileExtension","FileExtensions", new String[]{"EXT_ID"},new String[]{"EXT_ID"},Join.LEFT_JOIN));
            
            // The policy and whitelist IDs together pick the PolicyToWhitelistRel row whose
            // POLICY_TD_ID leads to the access-control and extension rows.
            Criteria criteria = new Criteria(new Column("PolicyToWhitelistRel", "POLICY_ID"), policyId, QueryConstants.EQUAL); // No I18N
            criteria = criteria.and(new Criteria(new Column("PolicyToWhitelistRel", "WHITELIST_ID"), whitelistId, QueryConstants.EQUAL)); // No I18N
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("DPTDFileAccessControl", "*"));// No I18N
            selectQuery.addSelectColumn(Column.getColumn("FileExtensions", "*"));
            selectQuery.addSelectColumn(Column.getColumn("Policy", "*"));
            dataObject = SyMUtil.getPersistence().get(selectQuery);
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception getResourceWhiteListFileAccess : ", e);
        }
        return dataObject;
    }
    @Override
    public DataObject getResourceWhiteListFileAccess(Long resourceId, Long whitelistId) {
        String sourceMethod = "getResourceWhiteListFileAccess";
        DataObject dataObject = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileAccessControl")); // No I18N
            selectQuery.addJoin(new Join("FileAccessControl", "ResourceTDTOFileAccess", new String[]{"FAC_ID"}, new String[]{"FAC_ID"}, Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("ResourceTDTOFileAccess", "ResourceTrustedDevice", new String[]{"RESOURCE_TD_ID"}, new String[]{"RESOURCE_TD_ID"}, Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("ResourceTrustedDevice", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("ResourceTrustedDevice", "ResourceTDTOFileExtn", new String[]{"RESOURCE_TD_ID"},
                    new String[]{"RESOURCE_TD_ID"}, Join.LEFT_JOIN));// No I18N
            selectQuery.addJoin(new Join("ResourceTDTOFileExtn","FileExtensions", new String[]{"EXT_ID"},new String[]{"EXT_ID"},Join.LEFT_JOIN));
            
            Criteria criteria = new Criteria(new Column("ResourceTrustedDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL); // No I18N
            criteria = criteria.and(new Criteria(new Column("ResourceTrustedDevice", "WHITELIST_ID"), whitelistId, QueryConstants.EQUAL)); // No I18N
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("FileAccessControl", "*"));// No I18N
            selectQuery.addSelectColumn(Column.getColumn("FileExtensions", "*"));
            selectQuery.addSelectColumn(Column.getColumn("Computer", "*"));
            dataObject = SyMUtil.getPersistence().get(selectQuery);
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception getResourceWhiteListFileAccess : ", e);
        }
        return dataObject;
    }

    @Override
    public DataObject getResourceUserWhiteListFileAccess(Long resourceId,Long userId, Long whitelistId) {
        String sourceMethod = "getResourceUserWhiteListFileAccess";
        DataObject dataObject = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileAccessControl")); // No I18N
            selectQuery.addJoin(new Join("FileAccessControl", "ResourceUserTDTOFileAccess", new String[]{"FAC_ID"}, new String[]{"FAC_ID"}, Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("ResourceUserTDTOFileAccess", "ResourceUserTD", new String[]{"RESOURCE_USER_TD_ID"}, new String[]{"RESOURCE_USER_TD_ID"}, Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("ResourceUserTD", "ResourceUser", new String[]{"RESOURCE_USER_ID"}, new String[]{"RESOURCE_USER_ID"}, Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("ResourceUser", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("ResourceUserTD", "ResourceUserTDTOFileExtn", new String[]{"RESOURCE_USER_TD_ID"},
                    new String[]{"RESOURCE_USER_TD_ID"}, Join.LEFT_JOIN));// No I18N
            selectQuery.addJoin(new Join("ResourceUserTDTOFileExtn","FileExtensions", new String[]{"EXT_ID"},new String[]{"EXT_ID"},Join.LEFT_JOIN));
            
            Criteria criteria = new Criteria(new Column("ResourceUser", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL); // No I18N
            criteria = criteria.and(new Criteria(new Column("ResourceUser", "USER_ID"), userId, QueryConstants.EQUAL)); // No I18N
            criteria = criteria.and(new Criteria(new Column("ResourceUserTD", "WHITELIST_ID"), whitelistId, QueryConstants.EQUAL)); // No I18N
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("FileAccessControl", "*"));// No I18N
            selectQuery.addSelectColumn(Column.getColumn("FileExtensions", "*"));
            selectQuery.addSelectColumn(Column.getColumn("Computer", "*"));
            dataObject = SyMUtil.getPersistence().get(selectQuery);
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception getResourceWhiteListFileAccess : ", e);
        }
        return dataObject;
    }

    @Override
    public List<HashMap<String, Object>> fillWhiteListFromDO(DataObject whitelistDO) throws DataAccessException {
        List<HashMap<String, Object>> whiteLists = new ArrayList<>();
        if (!whitelistDO.isEmpty()) {
         Iterator i = whitelistDO.getRows("WhitelistDetails");
            SMPPolicyDataProvider smpPolicyDataProvider=new SMPPolicyDataProvider();
            while (i.hasNext()) {
                HashMap<String, Object> whiteListNameBean = new HashMap<>();
                Row r = (Row) i.next();
                whiteListNameBean.put("whitelistID", (Long) r.get("WHITELIST_ID"));
                whiteListNameBean.put("whitelistName", (String) r.get("WHITELIST_NAME"));
                whiteListNameBean.put("createdUserID", (Long) r.get("CREATED_BY"));
                // Creator IDs are turned into names by SMPPolicyDataProvider, one call per row.
                whiteListNameBean.put("createdUser", smpPolicyDataProvider.getAppUserName((Long) r.get("CREATED_BY")));
                // r is reused for the device-type row. The lookup searches this same DataObject by
                // WHITELIST_ID and does not issue a new query.
                r = whitelistDO.getRow("WhitelistToDeviceType", new Criteria(Column.getColumn("WhitelistToDeviceType", "WHITELIST_ID"), whiteListNameBean.get("whitelistID"), QueryConstants.EQUAL));
                whiteListNameBean.put("supportedDeviceID", (Long) r.get("SUPPORTED_DEVICE_TYPE_ID"));
                whiteLists.add(whiteListNameBean);
            }
        }
        return whiteLists;
    }
    @Override
    public DataObject getPolicyWhiteListFileShadowSettingsDO(Long policyId, Long whiteListId) {
        String sourceMethod = "getPolicyWhitListFileShadowSettingsDO";
        DataObject dataObject = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileShadowConfig")); // No I18N
            selectQuery.addJoin(new Join("FileShadowConfig", "DPTDFileShadowRel", new String[]{"FILESHADOW_CONFIG_ID"}, new String[]{"FILESHADOW_CONFIG_ID"}, Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("DPTDFileShadowRel", "PolicyToWhitelistRel", new String[]{"POLICY_TD_ID"}, new String[]{"POLICY_TD_ID"}, Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("FileShadowConfig", "FSConfigToRSPathRel", new String[]{"FILESHADOW_CONFIG_ID"},new String[]{"FILESHADOW_CONFIG_ID"},Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("FileShadowConfig", "FileShadowToExclExtnRel", new String[]{"FILESHADOW_CONFIG_ID"}, new String[]{"FILESHADOW_CONFIG_ID"}, Join.LEFT_JOIN)); // No I18N
            // FileExtensions is joined under the alias EXCLUDED_FILE_EXTENSIONS, and the select
            // names that alias, so these rows appear under the alias name in the DataObject.
            selectQuery.addJoin(new Join("FileShadowToExclExtnRel", "FileExtensions", new String[] {
            "EXCLUDED_EXTN_ID"
                    },new String[] {
            "EXT_ID"
                }, "FileShadowToExclExtnRel", "EXCLUDED_FILE_EXTENSIONS", Join.LEFT_JOIN));// No I18N
            // Credentials come through left joins from the policy, so the settings load even when
            // no credential is linked.
            selectQuery.addJoin(new Join("PolicyToWhitelistRel","PolicyToFileShadowRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.LEFT_JOIN)); // No I18N
            selectQuery.addJoin(new Join("PolicyToFileShadowRel","PolicyToCredentialRel", new String[]{"POLICY_FILESHADOW_ID"}, new String[]{"POLICY_FILESHADOW_ID"}, Join.LEFT_JOIN)); // No I18N
            selectQuery.addJoin(new Join("PolicyToCredentialRel","Credential", new String[]{"CREDENTIAL_ID"}, new String[]{"CREDENTIAL_ID"}, Join.LEFT_JOIN)); // No I18N
            selectQuery.addSelectColumn(Column.getColumn("FileShadowConfig", "*"));// No I18N
            selectQuery.addSelectColumn(Column.getColumn("FSConfigToRSPathRel", "*"));
            selectQuery.addSelectColumn(Column.getColumn("EXCLUDED_FILE_EXTENSIONS", "*"));
            selectQuery.addSelectColumn(Column.getColumn("Credential", "*"));
            Criteria policyCriteria = new Criteria(Column.getColumn("PolicyToWhitelistRel", "POLICY_ID"), policyId, QueryConstants.EQUAL);
            Criteria whiteListIdCriteria = new Criteria(Column.getColumn("PolicyToWhitelistRel", "WHITELIST_ID"), whiteListId, QueryConstants.EQUAL);
            selectQuery.setCriteria(policyCriteria.and(whiteListIdCriteria));
            dataObject = SyMUtil.getPersistence().get(selectQuery);
        } catch (Exception exp) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception getPolicyWhiteListFileShadowSettingsDO : ", exp);
        }
        return dataObject;
    }
    @Override
    public DataObject getResourceWhiteListFileShadowSettingsDO(Long resourceId, Long whiteListId) {
        String sourceMethod = "getPolicyWhitListFileShadowSettingsDO";
        DataObject dataObject = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileShadowConfig")); // No I18N
            selectQuery.addJoin(new Join("FileShadowConfig", "ResourceTDFileShadowRel", new String[]{"FILESHADOW_CONFIG_ID"}, new String[]{"FILESHADOW_CONFIG_ID"}, Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("ResourceTDFileShadowRel", "ResourceTrustedDevice", new String[]{"RESOURCE_TD_ID"}, new String[]{"RESOURCE_TD_ID"}, Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("FileShadowConfig", "FSConfigToRSPathRel", new String[]{"FILESHADOW_CONFIG_ID"},new String[]{"FILESHADOW_CONFIG_ID"},Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("FileShadowConfig", "FileShadowToExclExtnRel", new String[]{"FILESHADOW_CONFIG_ID"}, new String[]{"FILESHADOW_CONFIG_ID"}, Join.LEFT_JOIN)); // No I18N
            selectQuery.addJoin(new Join("FileShadowToExclExtnRel", "FileExtensions", new String[] {
            "EXCLUDED_EXTN_ID"
                    },new String[] {
            "EXT_ID"
                }, "FileShadowToExclExtnRel", "EXCLUDED_FILE_EXTENSIONS", Join.LEFT_JOIN));// No I18N
            selectQuery.addSelectColumn(Column.getColumn("FileShadowConfig", "*"));// No I18N
            selectQuery.addSelectColumn(Column.getColumn("FSConfigToRSPathRel", "*"));
            selectQuery.addSelectColumn(Column.getColumn("EXCLUDED_FILE_EXTENSIONS", "*"));
            Criteria resourceIdCriteria = new Criteria(Column.getColumn("ResourceTrustedDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            Criteria whiteListIdCriteria = new Criteria(Column.getColumn("ResourceTrustedDevice", "WHITELIST_ID"), whiteListId, QueryConstants.EQUAL);
            selectQuery.setCriteria(resourceIdCriteria.and(whiteListIdCriteria));
            dataObject = SyMUtil.getPersistence().get(selectQuery);
        } catch (Exception exp) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception getPolicyWhiteListFileShadowSettingsDO : ", exp);
        }
        return dataObject;
    }

    @Override
    public DataObject getResourceUserWhiteListFileShadowSettingsDO(Long resourceId, Long userId, Long whiteListId) {
        String sourceMethod = "getPolicyWhitListFileShadowSettingsDO";
        DataObject dataObject = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileShadowConfig")); // No I18N
            selectQuery.addJoin(new Join("FileShadowConfig", "ResourceUserTDFSRel", new String[]{"FILESHADOW_CONFIG_ID"}, new String[]{"FILESHADOW_CONFIG_ID"}, Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("ResourceUserTDFSRel", "ResourceUserTD", new String[]{"RESOURCE_USER_TD_ID"}, new String[]{"RESOURCE_USER_TD_ID"}, Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("ResourceUserTD", "ResourceUser", new String[]{"RESOURCE_USER_ID"}, new String[]{"RESOURCE_USER_ID"}, Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("FileShadowConfig", "FSConfigToRSPathRel", new String[]{"FILESHADOW_CONFIG_ID"},new String[]{"FILESHADOW_CONFIG_ID"},Join.INNER_JOIN)); // No I18N
            selectQuery.addJoin(new Join("FileShadowConfig", "FileShadowToExclExtnRel", new String[]{"FILESHADOW_CONFIG_ID"}, new String[]{"FILESHADOW_CONFIG_ID"}, Join.LEFT_JOIN)); // No I18N
            selectQuery.addJoin(new Join("FileShadowToExclExtnRel", "FileExtensions", new String[] {
            "EXCLUDED_EXTN_ID"
                    },new String[] {
            "EXT_ID"
                }, "FileShadowToExclExtnRel", "EXCLUDED_FILE_EXTENSIONS", Join.LEFT_JOIN));// No I18N
            selectQuery.addSelectColumn(Column.getColumn("FileShadowConfig", "*"));// No I18N
            selectQuery.addSelectColumn(Column.getColumn("FSConfigToRSPathRel", "*"));
            selectQuery.addSelectColumn(Column.getColumn("EXCLUDED_FILE_EXTENSIONS", "*"));
            Criteria userIdCriteria = new Criteria(Column.getColumn("ResourceUser", "USER_ID"), userId, QueryConstants.EQUAL);
            Criteria resourceIdCriteria = new Criteria(Column.getColumn("ResourceUser", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            Criteria whiteListIdCriteria = new Criteria(Column.getColumn("ResourceUserTD", "WHITELIST_ID"), whiteListId, QueryConstants.EQUAL);
            selectQuery.setCriteria(userIdCriteria.and(resourceIdCriteria).and(whiteListIdCriteria));
            dataObject = SyMUtil.getPersistence().get(selectQuery);
        } catch (Exception exp) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception getPolicyWhiteListFileShadowSettingsDO : ", exp);
        }
        return dataObject;
    }

    @Override
    public Long getWhiteListCustomerId(Long whitelistId) {
        Long customerId=-1L;
        String sourceMethod = "getPolicyCustomerId";
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("WhitelistDetails", new Criteria(Column.getColumn("WhitelistDetails", "WHITELIST_ID"), whitelistId, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                Row policyCustRow = dataObject.getRow("WhitelistDetails");
                customerId = Long.parseLong(policyCustRow.get("CUSTOMER_ID").toString());
            }
        }catch (com.adventnet.persistence.DataAccessException e){
            SyMLogger.warning(SM_LOGGER,SOURCE_CLASS,sourceMethod,"Exception caught in while updating the policy time : "+e);
        }
        return customerId;
    }

    @Override
    public StringBuilder getWhiteListNames(List<Long> whiteListIds) {
        String sourceMethod = "getWhiteListNames";
        StringBuilder whiteListName = new StringBuilder();
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("WhitelistDetails", new Criteria(Column.getColumn("WhitelistDetails", "WHITELIST_ID"), whiteListIds.toArray(), QueryConstants.IN));
            if (!dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("WhitelistDetails");
                while (iterator.hasNext()) {
                    Row whiteListRow = (Row) iterator.next();
                    whiteListName.append(whiteListRow.get("WHITELIST_NAME"));
                    whiteListName.append(",");
                }
            }
        } catch (Exception e) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
        }
        return whiteListName;
    }
    
   @Override
    public HashMap<String, Integer> getTrustedDeviceCountSummary(Long customerID, Long loginID) {
        String sourceMethod="getTrustedDeviceCount";
        HashMap<String, Integer> CountMap = new HashMap<>();
        Integer totalTDCount = 0; 
        Integer withoutPolicyTDCount = 0;
        String totalCount = "total";
        String withoutPolicyCount = "withoutPolicyCount";
        try { 
            SelectQuery query = new SelectQueryImpl(Table.getTable("WhitelistDetails"));
            // The IN list covers types 1 and 2 only, so lists that trashWhiteList set to 4 are not
            // counted.
            Criteria criteria = new Criteria(new Column("WhitelistDetails", "WHITELIST_TYPE"), new int[]{1,2}, QueryConstants.IN);
            criteria = criteria.and(new Criteria(new Column("WhitelistDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            query.setCriteria(criteria);
            // With a positive loginID, the query is rewritten by
            // RBCAQueryProvider.getRBCAQueryUsingCG for that login before either count is taken.
            if (loginID != null && loginID > 0L) {
                query = RBCAQueryProvider.getRBCAQueryUsingCG(query, loginID);
            }
            totalTDCount = DBUtil.getRecordCount(query, "WhitelistDetails", "WHITELIST_ID");
            // The same query object is extended after the total is taken. The second count
            // therefore keeps the customer, type and login limits and adds the policy conditions.
            query.addJoin(new Join("WhitelistDetails", "PolicyToWhitelistRel",new String[]{"WHITELIST_ID"},new String[]{"WHITELIST_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join("PolicyToWhitelistRel", "Policy", new String [] { "POLICY_ID" }, new String [] { "POLICY_ID" }, Join.LEFT_JOIN));
            // A whitelist counts as having a policy only when a joined Policy row has STATUS 2 and
            // IS_DELETED false. For unlinked lists the left joins give null policy columns, which
            // fail these conditions.
            Criteria withPolicyCriteria = new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL).
                    and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));
            query.setCriteria(query.getCriteria().and(withPolicyCriteria));
            Integer withPolicyTDCount = DBUtil.getRecordCount(query, "WhitelistDetails", "WHITELIST_ID"); 
            // The lists without a qualifying policy are found by subtraction: a total of 10 with 4
            // linked to such a policy gives 6.
            withoutPolicyTDCount=totalTDCount-withPolicyTDCount;
        } catch (Exception ex) { 
            SyMLogger.error(SM_LOGGER,
                    SOURCE_CLASS,sourceMethod, 
                    "Unable to fetch Trusted Device Count  :", ex);
        }
        CountMap.put(totalCount,totalTDCount);
        CountMap.put(withoutPolicyCount,withoutPolicyTDCount);
        return CountMap;
    }
   
   @Override
    public HashMap<Long, Long> getWhiteListCreatedUserDetails(List<Long> whiteListIDs) {
        String sourceMethod="getWhiteListCreatedUserDetails";
        HashMap<Long, Long> whiteListCreatedUserBean = new HashMap<>();
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            String baseTableName = "WhitelistDetails";
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTableName));
            Criteria criteria = new Criteria(new Column(baseTableName, "WHITELIST_ID"), whiteListIDs.toArray(), QueryConstants.IN);
            if (customerID > 0L) {
                criteria = criteria.and(new Criteria(Column.getColumn("WhitelistDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("WhitelistDetails", "WHITELIST_ID"));
            selectQuery.addSelectColumn(Column.getColumn("WhitelistDetails", "CREATED_BY"));
            DataObject whitelistDO = SyMUtil.getPersistence().get(selectQuery);
            
            if(!whitelistDO.isEmpty()){
                Iterator iterator = whitelistDO.getRows("WhitelistDetails");
                while (iterator.hasNext()) {
                    Row whitelistRow = (Row) iterator.next();
                    whiteListCreatedUserBean.put((Long) whitelistRow.get("WHITELIST_ID"), (Long) whitelistRow.get("CREATED_BY"));
                }
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception occurred :", e);
        }
        return whiteListCreatedUserBean;
}
    
    @Override
    public void removeTrashedTDFromDevicePolicies(List<Long> whitelistID) {
        String sourceMethod = "removeTrashedTDFromDevicePolicies";
        try {
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("PolicyToWhitelistRel", "WHITELIST_ID"), whitelistID.toArray(), QueryConstants.IN));
            SyMLogger.info(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Removed trashed TDs from device policies");
        } catch (Exception ex) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception occurred :", ex);
        }
    }  
    
    @Override
    public Set<Long> getWhiteListIDsFromDIP(Long deviceInstanceID){
                Set<Long> deviceInstanceIDs = new HashSet<Long>();
                deviceInstanceIDs.add(deviceInstanceID);
         return getWhiteListIDsFromDIP(deviceInstanceIDs);
    } 
    
    @Override
    public Set<Long> getWhiteListIDsFromDIP(Set<Long> deviceInstanceIDs){
        String sourceMethod = "getWhiteListIDsFromDIP";
        SM_LOGGER.info("getWhiteListIDsFromDIP invoked");
        Set<Long> whiteListIDs = new HashSet<Long>();
        Criteria criteria = null;
        try{
         criteria = new Criteria(Column.getColumn("WhitelistToDevice", "DEVICE_INSTANCE_ID"), deviceInstanceIDs.toArray(), QueryConstants.IN);
         // These criteria name WhitelistDetails columns, which resolve because that table is
         // inner-joined on WHITELIST_ID below, before the query runs.
         criteria = criteria.and(new Criteria(Column.getColumn("WhitelistDetails", "IS_DELETED"), false, QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("WhitelistDetails", "WHITELIST_TYPE"), 1, QueryConstants.EQUAL));
         SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("WhitelistToDevice"));
         selectQuery.addJoin(new Join("WhitelistToDevice", "WhitelistDetails", new String[] { "WHITELIST_ID" }, new String[] { "WHITELIST_ID" }, Join.INNER_JOIN));
         selectQuery.setCriteria(criteria);
         selectQuery.addSelectColumn(Column.getColumn("WhitelistToDevice", "WHITELIST_DEVICE_ID"));
         selectQuery.addSelectColumn(Column.getColumn("WhitelistToDevice", "WHITELIST_ID"));
         DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
         if(!dataObject.isEmpty()){
        Iterator iterator = dataObject.getRows("WhitelistToDevice");
       while (iterator.hasNext()) {
            Row whiteListRow = (Row) iterator.next();
            // Rows with a null WHITELIST_ID are skipped.
            if (whiteListRow.get("WHITELIST_ID") != null) {
                whiteListIDs.add((Long) whiteListRow.get("WHITELIST_ID"));
            }
        }
         }}catch (Exception e){
        SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception while getting whitelist ids for provided dip :", e);
        }
           return whiteListIDs;
    }
    
    @Override 
    public void updateWhiteListModifyTime(Set whiteListIDs){
    SM_LOGGER.info("updateWhiteListModifyTime invoked");
     UpdateQuery updateQuery = null;
        try{
        updateQuery = new UpdateQueryImpl("WhitelistDetails");
        Criteria criteria = new Criteria(Column.getColumn("WhitelistDetails", "IS_DELETED"), false, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("WhitelistDetails", "WHITELIST_TYPE"), 1, QueryConstants.EQUAL));
        // The type-1 and not-deleted conditions are ANDed with the ID list, so an ID passed here
        // for a trashed or restored list is left unchanged.
        criteria = criteria.and(new Criteria(Column.getColumn("WhitelistDetails", "WHITELIST_ID"), whiteListIDs.toArray(), QueryConstants.IN));
        updateQuery.setCriteria(criteria);
         updateQuery.setUpdateColumn("MODIFIED_TIME", System.currentTimeMillis());
         SyMUtil.getPersistence().update(updateQuery);
         }catch (Exception e){
             SM_LOGGER.log(Level.SEVERE, "Exception while updateWhiteListModifyTime method :", e);
         }
    }     
    
}
