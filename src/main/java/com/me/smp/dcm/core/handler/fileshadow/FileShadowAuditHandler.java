/*
 * Stores per-device file shadow audit reports that arrive as JSON, and later exports old records
 * to CSV archive files and removes them. loadFileShadowAuditDataIntoTable looks for the
 * FileShadowAudit row that matches the payload's resource, device name and connected time. When
 * none exists, convertFileShadowAuditJsonToDO inserts the audit row, an optional user relation and
 * FileShadowInfo rows. When one exists, updateFileShadowAuditDO stages entries in
 * TempFileShadowInfo and merges them into FileShadowInfo by file name and source path. On the
 * archive side, rows whose session ended before a cutoff are counted and written as CSV in pages
 * of 2500, and each page's FileShadowInfo rows are deleted once its file is written.
 */
package com.me.smp.dcm.core.handler.fileshadow;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.adventnet.sym.server.resource.SoMResourceDataPopulator;
import com.me.dc.common.api.utils.I18N;
import com.me.dc.som.core.Computer;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.resource.ResourceDataProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.constants.AuditSettingConstants;
import com.me.smp.common.util.SMPUtil;
import com.me.smp.dcm.core.dataprovider.dcm.FileExtnDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.FileShadowConfigDataProvider;
import com.me.smp.dcm.core.handler.deviceaudit.DeviceAuditUtil;

import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no instance fields; every method builds its own providers and maps, so nothing carries
 * over between calls except through the database.
 */
public class FileShadowAuditHandler {
    /**
     * One static logger shared by every instance, named "FSAuditLogger" instead of after the
     * class.
     */
    private static Logger logger = Logger.getLogger("FSAuditLogger");

    /**
     * Entry point for one raw JSON report: parsing, lookup and the choice between insert and merge
     * happen here. Any exception, including one rethrown by convertFileShadowAuditJsonToDO, ends
     * in a single SEVERE log entry, so callers never see a failure.
     */
    public void loadFileShadowAuditDataIntoTable(String jsonString, Long customerId) {
        JSONObject fileShadowJson = null;
        DataObject dataObject = null;
        boolean isModify = false;
        try {
            fileShadowJson = SyMUtil.convertStringToJSONObject(jsonString);

            //To check the Data object of corresponding device exist or not
            dataObject = getDataObjectByJSONObj(fileShadowJson);

            //If Data Object is not exist means then create Data Object for json object.
            if (dataObject != null && !dataObject.isEmpty()) {
                // An existing audit row for the same resource, device and connected time means
                // this session was reported before, so its file entries are merged instead of a
                // second audit row being inserted.
                updateFileShadowAuditDO(dataObject, fileShadowJson, customerId);
            }
            else {
                // Reached both when no row matched and when the lookup failed and returned null;
                // in either case the audit row and its entries are created from scratch.
                convertFileShadowAuditJsonToDO(fileShadowJson, customerId); // create data object.
            }
            logger.log(Level.INFO, "FileShadow audit processing completed.");
        } catch (Exception exp) {
            logger.log(Level.SEVERE, exp.getMessage());
        }

    }

    /**
     * This is method is used to update the File Shadow Audit Object if exist, batch by batch wise
     *
     * @param dataObject    dataObject of File shadow audit data
     * @param fileShadowJson   File shadow audit data in JSON format 
     * @param customerID customer ID
     */
    private void updateFileShadowAuditDO(DataObject dataObject, JSONObject fileShadowJson, Long customerID) {
        try {
            String sourceMethod = "updateFileShadowAuditDO";
            logger.info(sourceMethod + " invoked");
            int initialBatchIndex = 0; // Start Index is denotes the variable used to assign the start index of the json array in batch by batch wise.
            //Slice Count =  5000 , batchIndex(startIndex of a batch) = 0/5000/10000...
            HashMap<String, Long> fileExtensionMap = new FileExtnDataProvider().getAllFileExtensions(customerID);
            // getJSONArray throws when "FI" is absent, and the outer catch only logs it, so a
            // payload without file entries changes nothing on this path.
            JSONArray jsonArray = fileShadowJson.getJSONArray("FI");

            // Collects TempFileShadowInfo rows for the current batch; it is replaced by an empty
            // object after each successful flush so staged rows are not written twice.
            DataObject tempFSInfoDO = new WritableDataObject();

            Row fileShadowAuditRow = dataObject.getFirstRow("FileShadowAudit");
            // This id ties the staged rows to the session; the update, insert and delete steps
            // below all filter on it.
            Long fileShadowAuditId = (Long) fileShadowAuditRow.get("FILESHADOW_AUDIT_ID");//fetching the fileShadowAuditId 
            // Maps remark text to id and is read once per call; if that read fails the map is
            // empty, every remark lookup throws, and every entry is skipped.
            HashMap<String, Long> fileShadowRemarksMap = getFileShadowRemarksMap();

            // The bound grows by 5000 after each flush, so the loop walks the whole array and
            // stops only at jsonArray.length(). With 12000 entries, flushes happen at indices
            // 4999, 9999 and 11999, the last through the end-of-array test.
            for (int jsonArrIndex = 0; jsonArrIndex < (initialBatchIndex + 5000) && (jsonArrIndex < jsonArray.length()); jsonArrIndex++) {
                JSONObject jsonObject = jsonArray.getJSONObject(jsonArrIndex);

                Row fileShadowInfoRow = null;
                try {
                    fileShadowInfoRow = new Row("TempFileShadowInfo");
                    fileShadowInfoRow.set("FILESHADOW_AUDIT_ID", fileShadowAuditId);
                    fileShadowInfoRow.set("EVENT_TYPE", jsonObject.getLong("ET"));
                    fileShadowInfoRow.set("FILE_NAME", jsonObject.getString("FN"));
                    fileShadowInfoRow.set("SOURCE_FILE_PATH", jsonObject.getString("SP"));
                    fileShadowInfoRow.set("FILE_LENGTH", jsonObject.getLong("FL"));
                    // All dots are stripped before the lookup, so ".pdf" becomes "pdf" and
                    // "tar.gz" becomes "targz"; an extension not yet in fileExtensionMap is
                    // fetched and cached there.
                    fileShadowInfoRow.set("EXTENSION_ID", getFileExtensionIdbyFileExtension(jsonObject.getString("EXT").replace(".", ""), fileExtensionMap, customerID));
                    fileShadowInfoRow.set("LAST_MODIFIED_TIME", jsonObject.getLong("MT"));
                    fileShadowInfoRow.set("LOCAL_SHADOW_PATH", jsonObject.getString("LP"));
                    fileShadowInfoRow.set("LOCAL_SHADOW_STATUS", jsonObject.getLong("LST"));
                    fileShadowInfoRow.set("REMOTE_SHADOW_PATH", jsonObject.getString("RP"));
                    fileShadowInfoRow.set("REMOTE_SHADOW_STATUS", jsonObject.getLong("RST"));
                    // The [i18n] markers are removed so the bare key matches FILE_SHADOW_REMARKS
                    // text, e.g. "[i18n]abc[/i18n]" becomes "abc". An unknown remark throws, and
                    // because addRow comes last the entry is then left out.
                    fileShadowInfoRow.set("REMARKS", getFileShadowRemarksId(jsonObject.getString("RM").replace("[i18n]", "").replace("[/i18n]", ""), fileShadowRemarksMap));
                    fileShadowInfoRow.set("STATUS", jsonObject.getLong("STS"));
                    tempFSInfoDO.addRow(fileShadowInfoRow);
                } catch (Exception exception) {
                    // A malformed entry is logged and left out; the loop continues and the batch
                    // is still flushed at its boundary.
                    logger.log(Level.SEVERE, "Exception occurred during fileShadowInfoRow Updation :: ", exception.getMessage());
                }
                try {
                    // Runs after this index's row has been added, so the flush includes it.
                    if ((jsonArrIndex == (initialBatchIndex + 5000 - 1)) || (jsonArrIndex==(jsonArray.length()-1))) {
                        // Writes the staged rows, after which the three steps must run in this
                        // order: the update and the insert both read TempFileShadowInfo, and the
                        // delete clears it so the next batch starts from an empty stage for this
                        // audit id.
                        new FileShadowConfigDataProvider().addOrUpdateDataObject(tempFSInfoDO, false);
                        updateExistingFileShadowInfoRows(fileShadowAuditId);
                        addNewFileShadowInfoRows(fileShadowAuditId);
                        deleteTempFileShadowInfoRows(fileShadowAuditId);
                        // Moves both the loop bound and the next flush index forward by one batch.
                        initialBatchIndex += 5000;
                        tempFSInfoDO=FileShadowConfigDataProvider.getEmptyDataObject();
                    }
                    
                } catch (Exception exception) {
                    // A failed flush is logged and the loop goes on; the reset above is skipped in
                    // that case, so the staged rows stay in tempFSInfoDO and are part of the next
                    // flush attempt.
                    logger.log(Level.SEVERE, "Exception occurred during fileShadowInfoRow Updation :: ", exception.getMessage());
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, exp.getMessage());
        }
    }
     /**
     * This method is used to Check whether it's a new Device or not for a corresponding incoming resource ID, device name, and connected time object.
     * If Device present it will return respective DO object.
     *
     * @param fileShadowJson JSON Object of File shadow audit data
     * @return dataObject of File shadow audit data
     */

    private DataObject getDataObjectByJSONObj(JSONObject fileShadowJson) {
        DataObject dataObject = null;;
        SelectQuery selectQuery = null;
        try {
            selectQuery = new SelectQueryImpl(Table.getTable("FileShadowAudit"));
            selectQuery.addSelectColumn(new Column("FileShadowAudit", "*"));
            Criteria resourceCriteria = new Criteria(Column.getColumn("FileShadowAudit", "RESOURCE_ID"), fileShadowJson.getLong("RID"), QueryConstants.EQUAL);
            Criteria deviceNameCriteria = new Criteria(Column.getColumn("FileShadowAudit", "DEVICE_NAME"), fileShadowJson.getString("DN"), QueryConstants.EQUAL);
            Criteria timeCriteria = new Criteria(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"), fileShadowJson.getLong("CT"), QueryConstants.EQUAL);
            // All three must match, so a device reporting a different connected time is stored as
            // a separate session.
            Criteria selectQueryCriteria = resourceCriteria.and(deviceNameCriteria).and(timeCriteria);
            selectQuery.setCriteria(selectQueryCriteria);
            // Returns null when the query fails or when RID, DN or CT is missing from the payload;
            // the caller treats that the same as no match.
            dataObject = new FileShadowConfigDataProvider().get(selectQuery);
        } catch (Exception exp) {
            logger.log(Level.SEVERE, exp.getMessage());
        }
        return dataObject;
    }

    /**
     * Inserts a new session: resolves the resource id, builds the FileShadowAudit row and the
     * optional user relation, then adds FileShadowInfo rows in batches of 5000. Unlike the update
     * path, it rethrows failures wrapped in an Exception.
     */
    public void convertFileShadowAuditJsonToDO(JSONObject jsonObject, Long customerID) throws Exception {
        DataObject dataObject = null;
        JSONArray jsonArray = new JSONArray();
        Long resourceId = 0L;
        String sourceMethod = "convertFileShadowAuditJsonToDO";
        logger.info(sourceMethod + " invoked");
        int initialBatchIndex = 0; // Start Index is denotes the variable used to assign the start index of the json array in batch by batch wise.
                                  //Slice Count =  5000 , batchIndex(startIndex of a batch) = 0/5000/10000...
        try {
            logger.log(Level.FINE, "JSON file Data : \n", jsonObject.toString());

            dataObject = new WritableDataObject();
            // opt returns null for a missing key, so RID is used only when present and non-empty;
            // otherwise the CN and UDON branch is tried.
            if ((jsonObject.opt("RID") != null) && !(jsonObject.getString("RID").isEmpty())) {
                resourceId = jsonObject.getLong("RID");
            } else if (((jsonObject.get("CN") != null) && !(jsonObject.getString("CN").isEmpty())) && ((jsonObject.get("UDON") != null) && !(jsonObject.getString("UDON").isEmpty()))) {
                String uniqueValue = null;
                // UV and OS_PLATFORM are optional and stay null when absent; optInt yields 0 for a
                // present but non-numeric OS_PLATFORM.
                if (jsonObject.has("UV")) {
                    uniqueValue = jsonObject.getString("UV");
                }

                Integer osPlatform = null;
                if (jsonObject.has("OS_PLATFORM")) {
                    osPlatform = jsonObject.optInt("OS_PLATFORM");
                }

                Computer computer = new Computer(jsonObject.getString("CN"), jsonObject.getString("UDON"), customerID, uniqueValue, osPlatform);
                // The Computer is built with customerID as passed in, before the null or negative
                // fallback below is applied.
                resourceId = SoMCoreUtil.getInstance().getManagedCompResourceId(computer);
            } else {
                logger.log(Level.WARNING, "Resource Id,Computer Name,Domain Name is empty.");
                throw new Exception("Resource Id,Computer Name,Domain Name is empty.");
            }

            // A null or negative id is replaced by the one from CustomerInfoUtil; zero is kept as
            // given.
            if (customerID == null || customerID < 0) {
                customerID = CustomerInfoUtil.getInstance().getCustomerId();
            }

            // Built first because the relation row and every info row copy its
            // FILESHADOW_AUDIT_ID.
            Row fileShadowAuditRow = getFileShadowAuditRowfromJsonObject(jsonObject, resourceId, customerID);
            dataObject.addRow(fileShadowAuditRow);
            // Null when the user fields are missing, empty or "Unknown"; in that case no relation
            // row is added.
            Row fileShadowUserResourceRow = getFileShadowUserResourceRowFromJSONObject(jsonObject, fileShadowAuditRow, customerID);
            if (fileShadowUserResourceRow != null) {
                dataObject.addRow(fileShadowUserResourceRow);
            }
            HashMap<String, Long> fileExtensionMap = new FileExtnDataProvider().getAllFileExtensions(customerID);

            // A missing "FI" key leaves the empty array created above, so the loop body never
            // runs.
            if (jsonObject.has("FI")) {
                jsonArray = jsonObject.getJSONArray("FI");
            }
            HashMap<String, Long> fileShadowRemarksMap = getFileShadowRemarksMap();
            FileShadowConfigDataProvider fileShadowConfigDataProvider = new FileShadowConfigDataProvider();
            // Uses the same growing bound as updateFileShadowAuditDO. The first flush writes the
            // audit row, the relation row and up to 5000 info rows together; later flushes carry
            // only info rows.
            for (int jsonArrayIndex = 0; jsonArrayIndex < (initialBatchIndex + 5000) && (jsonArrayIndex < jsonArray.length()); jsonArrayIndex++) {
                JSONObject jsonObj = jsonArray.getJSONObject(jsonArrayIndex);
                Row fileShadowInfoRow = getFileShadowInfoRowFromJsonObject(jsonObj, fileShadowAuditRow, fileExtensionMap, customerID, fileShadowRemarksMap);
                // A null row means the entry had a missing key or an unknown remark, or its
                // extension lookup failed; it is dropped and the batch goes on.
                if (fileShadowInfoRow != null) {
                    dataObject.addRow(fileShadowInfoRow);
                }
                /**
                 * Data is added in the database when the batch size
                 * is reached or at the end of the JSONArray.
                 */
                if (jsonArrayIndex == (initialBatchIndex + 5000 - 1) || (jsonArrayIndex == (jsonArray.length() - 1))) {
                    fileShadowConfigDataProvider.addOrUpdateDataObject(dataObject, false);
                    initialBatchIndex += 5000;
                    // A fresh object per batch keeps rows that were already written from being
                    // sent again.
                    dataObject = new WritableDataObject();   
                }
            }
        } catch (Exception exp) {
        	logger.log(Level.SEVERE, "Error occurred while convertFileShadowAuditJsonToDO :: ", exp.getMessage());
            // Wrapped so the caller's catch logs it, with the original exception kept as the
            // cause.
            throw new Exception(exp);
        }
    }

    /**
     * Looks up a resource of type 1 by name, domain, customer and unique value, and creates it
     * through SoMResourceDataPopulator when absent. On an exception the result is the last value
     * assigned: 0 if the lookup itself failed, or null if the lookup returned null and the insert
     * then failed.
     */
    private Long getComputerResourceId(String computerName, String domainName, Long customerId, String uniqueValue) {
        Long computerResourceId = 0L;
        try {
            computerResourceId = ResourceDataProvider.getResourceIdFromDB(computerName, domainName, 1, customerId, uniqueValue);
            if (computerResourceId == null) {
                logger.log(Level.WARNING, "Resource not present in DB for name: {0} domain name: {1} resource type: {2} customerId: {3}", new Object[]{computerName, domainName, 1, customerId});
                Row resRow = SoMResourceDataPopulator.addOrUpdateResourceRow(computerName, domainName, 1, customerId, uniqueValue);
                computerResourceId = (Long) resRow.get("RESOURCE_ID");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while obtaining system resource  from json :: ", ex);
        }
        return computerResourceId;
    }

    /**
     * Same lookup-or-create for a resource of type 2, with no unique value, called with UN and
     * UDON. It gives the same failure results: 0 when the lookup fails, or null when the insert
     * fails after an empty lookup.
     */
    private Long getUserResourceId(String userName, String domainName, Long customerId) {
        Long userResourceId = 0L;
        try {
            userResourceId = ResourceDataProvider.getResourceIdFromDB(userName, domainName, 2, customerId, null);
            if (userResourceId == null) {
                logger.log(Level.WARNING, "Resource not present in DB for name: {0} domain name: {1} resource type: {2} customerId: {3}", new Object[]{userName, domainName, 2, customerId});
                Row resRow = SoMResourceDataPopulator.addOrUpdateResourceRow(userName, domainName, 2, customerId, null);
                userResourceId = (Long) resRow.get("RESOURCE_ID");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while obtaining user resource from json :: ", ex);
        }
        return userResourceId;
    }

    /**
     * Reads every FileShadowRemarks row into a map from remark text to id; if two rows share a
     * text, the one read last wins. On failure the map is returned empty.
     */
    private HashMap<String, Long> getFileShadowRemarksMap() {
        HashMap<String, Long> fileShadowRemarksMap = new HashMap();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileShadowRemarks"));
            selectQuery.addSelectColumn(Column.getColumn("FileShadowRemarks", "*"));

            DataObject remarksDO = SyMUtil.getPersistence().get(selectQuery);

            if (remarksDO != null && !remarksDO.isEmpty()) {
                Iterator<Row> fileShadowRemarksIterator = remarksDO.getRows("FileShadowRemarks");
                while (fileShadowRemarksIterator.hasNext()) {
                    Row shadowRemarksRow = fileShadowRemarksIterator.next();
                    fileShadowRemarksMap.put((String) shadowRemarksRow.get("FILE_SHADOW_REMARKS"), (Long) shadowRemarksRow.get("FILE_SHADOW_REMARK_ID"));
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting file shadow remarks", e);
        }

        return fileShadowRemarksMap;
    }

    /**
     * Needs an exact, case-sensitive match on the cleaned remark text. It throws instead of
     * returning null, and both callers catch this and drop the entry.
     */
    private Long getFileShadowRemarksId(String fileShadowRemarks, HashMap<String, Long> fileShadowRemarksMap) throws Exception {

        if (fileShadowRemarksMap.containsKey(fileShadowRemarks)) {
            return fileShadowRemarksMap.get(fileShadowRemarks);
        } else {
            logger.log(Level.SEVERE, "Invalid File Shadow Remarks");
            throw new Exception("INVALID FILE SHADOW REMARKS");
        }
    }

    /**
     * Needs DN, CT and TT in the payload plus the device fields read by
     * convertFSJsonToDeviceInstanceProps. Any missing key is logged and rethrown wrapped, which
     * aborts the whole insert. FILESHADOW_AUDIT_ID is not set here.
     */
    private Row getFileShadowAuditRowfromJsonObject(JSONObject jsonObject, Long resourceId, Long customerId) throws Exception {
        Row fileShadowAuditRow = null;
        Long deviceInstanceId = 0L;
        try {
            fileShadowAuditRow = new Row("FileShadowAudit");
            fileShadowAuditRow.set("DEVICE_NAME", jsonObject.getString("DN"));
            fileShadowAuditRow.set("CONNECTED_TIME", jsonObject.getLong("CT"));
            fileShadowAuditRow.set("DEVICE_INSTANCE_ID", getDeviceInstanceId(jsonObject, customerId));
            fileShadowAuditRow.set("TERMINATED_TIME", jsonObject.getLong("TT"));
            fileShadowAuditRow.set("RESOURCE_ID", resourceId);
            return fileShadowAuditRow;
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred during getFileShadowAuditRowfromJsonObject :: ", exp.getMessage());
            throw new Exception(exp);
        }
    }

    /**
     * Builds the Properties that DeviceAuditUtil resolves to a device instance. DIP and PARENTID
     * are optional, trimmed and XML-unescaped (so "&amp;" becomes "&"), and default to "--".
     * VENDORID, PRODID and SERIALNO are read with throwing getters, so they must be present; the
     * first two go through ConvertHexToLong.
     */
    private Properties convertFSJsonToDeviceInstanceProps(JSONObject fsJsonObject) throws Exception {
        Properties devInstanceDetailsProp = new Properties();
        DeviceAuditUtil deviceAuditUtil = new DeviceAuditUtil();
        devInstanceDetailsProp.put("DIP", fsJsonObject.has("DIP") ? StringEscapeUtils.unescapeXml(fsJsonObject.getString("DIP").trim()) : "--");
        devInstanceDetailsProp.put("PARENTID", fsJsonObject.has("PARENTID") ? StringEscapeUtils.unescapeXml(fsJsonObject.getString("PARENTID").trim()) : "--");
        devInstanceDetailsProp.put("VENDORID", deviceAuditUtil.ConvertHexToLong(fsJsonObject.getString("VENDORID")));
        devInstanceDetailsProp.put("PRODID", deviceAuditUtil.ConvertHexToLong(fsJsonObject.getString("PRODID")));
        devInstanceDetailsProp.put("SERIALNO", fsJsonObject.get("SERIALNO") != null ? fsJsonObject.get("SERIALNO") : "--");
        return devInstanceDetailsProp;
    }

    /**
     * Delegates to DeviceAuditUtil.getDeviceInstanceID for the given customer; exceptions from
     * building the properties propagate to the caller.
     */
    private Long getDeviceInstanceId(JSONObject deviceInstanceJSON, Long customerID) throws Exception {
        Long deviceInstanceId = 0L;
        Properties devInstanceDetailsProp = convertFSJsonToDeviceInstanceProps(deviceInstanceJSON);
        deviceInstanceId = new DeviceAuditUtil().getDeviceInstanceID(devInstanceDetailsProp, customerID);

        return deviceInstanceId;
    }

    /**
     * Builds one FileShadowInfo row from a file entry, with the same fields and string cleanup as
     * the staging rows in updateFileShadowAuditDO. Any failure, such as a missing key or an
     * unknown remark, is logged and null is returned, so one bad entry does not stop the batch.
     */
    private Row getFileShadowInfoRowFromJsonObject(JSONObject jsonObject, Row fileShadowAuditRow, HashMap<String, Long> fileExtensionMap, Long customerID, HashMap<String, Long> fileShadowRemarksMap) throws Exception {

        Row fileShadowInfoRow = null;

        try {
            fileShadowInfoRow = new Row("FileShadowInfo");
            fileShadowInfoRow.set("FILESHADOW_AUDIT_ID", fileShadowAuditRow.get("FILESHADOW_AUDIT_ID"));
            fileShadowInfoRow.set("EVENT_TYPE", jsonObject.getLong("ET"));
            fileShadowInfoRow.set("FILE_NAME", jsonObject.getString("FN"));
            fileShadowInfoRow.set("SOURCE_FILE_PATH", jsonObject.getString("SP"));
            fileShadowInfoRow.set("FILE_LENGTH", jsonObject.getLong("FL"));
            fileShadowInfoRow.set("EXTENSION_ID", getFileExtensionIdbyFileExtension(jsonObject.getString("EXT").replace(".", ""), fileExtensionMap, customerID));
            fileShadowInfoRow.set("LAST_MODIFIED_TIME", jsonObject.getLong("MT"));
            fileShadowInfoRow.set("LOCAL_SHADOW_PATH", jsonObject.getString("LP"));
            fileShadowInfoRow.set("LOCAL_SHADOW_STATUS", jsonObject.getLong("LST"));
            fileShadowInfoRow.set("REMOTE_SHADOW_PATH", jsonObject.getString("RP"));
            fileShadowInfoRow.set("REMOTE_SHADOW_STATUS", jsonObject.getLong("RST"));
            fileShadowInfoRow.set("REMARKS", getFileShadowRemarksId(jsonObject.getString("RM").replace("[i18n]", "").replace("[/i18n]", ""), fileShadowRemarksMap));
            fileShadowInfoRow.set("STATUS", jsonObject.getLong("STS"));
            return fileShadowInfoRow;
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred during getFileShadowInfoRowFromJsonObject :: ", exp.getMessage());
        }
        return null;
    }

    /**
     * Takes the id from the caller's map first, otherwise from FileExtnDataProvider, and stores
     * the result in that map so later entries with the same extension skip the provider. A null id
     * stored this way fails the get check and is fetched again next time.
     */
    private Long getFileExtensionIdbyFileExtension(String fileExtension, HashMap<String, Long> extensionMap, Long customerID) throws Exception {

        Long extensionId = 0L;

        try {
            if (extensionMap.get(fileExtension) != null) {
                extensionId = extensionMap.get(fileExtension);
            } else {
                extensionId = new FileExtnDataProvider().getFileExtensionID(fileExtension, customerID);
                extensionMap.put(fileExtension, extensionId);
            }

            return extensionId;
        } catch (Exception exp) {
            logger.log(Level.SEVERE, exp.getMessage());
            throw new Exception(exp);
        }
    }

    /**
     * Overwrites the five status, remark and remote-path columns of FileShadowInfo rows whose
     * audit id, file name and source path match a staged row. Other columns, such as FILE_LENGTH
     * and EVENT_TYPE, keep their stored values, and the criteria limit the update to this audit
     * id.
     */
    public void updateExistingFileShadowInfoRows(Long fileShadowAuditId) throws Exception {

        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("FileShadowInfo");
            updateQuery.addJoin(new Join("FileShadowInfo", "TempFileShadowInfo",
                    new String[]{"FILESHADOW_AUDIT_ID", "FILE_NAME", "SOURCE_FILE_PATH"},
                    new String[]{"FILESHADOW_AUDIT_ID", "FILE_NAME", "SOURCE_FILE_PATH"},
                    Join.INNER_JOIN));
            updateQuery.setUpdateColumn("REMARKS", Column.getColumn("TempFileShadowInfo", "REMARKS"));
            updateQuery.setUpdateColumn("STATUS", Column.getColumn("TempFileShadowInfo", "STATUS"));
            updateQuery.setUpdateColumn("LOCAL_SHADOW_STATUS", Column.getColumn("TempFileShadowInfo", "LOCAL_SHADOW_STATUS"));
            updateQuery.setUpdateColumn("REMOTE_SHADOW_STATUS", Column.getColumn("TempFileShadowInfo", "REMOTE_SHADOW_STATUS"));
            updateQuery.setUpdateColumn("REMOTE_SHADOW_PATH", Column.getColumn("TempFileShadowInfo", "REMOTE_SHADOW_PATH"));

            Criteria updateQueryCriteria = new Criteria(Column.getColumn("FileShadowInfo", "FILESHADOW_AUDIT_ID"),
                    fileShadowAuditId, QueryConstants.EQUAL);

            updateQuery.setCriteria(updateQueryCriteria);
            SyMUtil.getPersistence().update(updateQuery);
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred during updateExistingFileShadowInfoRows :: ", exp.getMessage());
            throw new Exception(exp);
        }
    }

    /**
     * Clears the staging rows of this audit id only, leaving staged rows of other audit ids in
     * place.
     */
    public void deleteTempFileShadowInfoRows(Long fileShadowAuditId) throws Exception {

        try {


            DeleteQuery deleteQuery = new DeleteQueryImpl("TempFileShadowInfo");
            Criteria deleteCriteria = new Criteria(Column.getColumn("TempFileShadowInfo", "FILESHADOW_AUDIT_ID"),
                    fileShadowAuditId, QueryConstants.EQUAL);

            deleteQuery.setCriteria(deleteCriteria);
            new FileShadowConfigDataProvider().delete(deleteQuery);
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred while deleteTempFileShadowInfoRows :: ", exp.getMessage());
            throw new Exception(exp);
        }
    }

    /**
     * Selects staged rows with no FileShadowInfo counterpart: the left join leaves the
     * FileShadowInfo columns empty for those, and the null criterion on its key picks them out.
     * They are copied into FileShadowInfo rows and written in one call, which is skipped when
     * there are none.
     */
    public void addNewFileShadowInfoRows(Long fileShadowAuditId) throws Exception {

        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TempFileShadowInfo"));
            selectQuery.addSelectColumn(Column.getColumn("TempFileShadowInfo", "*"));
            selectQuery.addJoin(new Join("TempFileShadowInfo", "FileShadowInfo",
                    new String[]{"FILESHADOW_AUDIT_ID", "FILE_NAME", "SOURCE_FILE_PATH"},
                    new String[]{"FILESHADOW_AUDIT_ID", "FILE_NAME", "SOURCE_FILE_PATH"},
                    Join.LEFT_JOIN));
            Criteria selectCriteria = new Criteria(Column.getColumn("FileShadowInfo", "FILESHADOW_AUDIT_ID"), null, QueryConstants.EQUAL);
            Criteria fsAuditIdCriteria = new Criteria(Column.getColumn("TempFileShadowInfo", "FILESHADOW_AUDIT_ID"), fileShadowAuditId, QueryConstants.EQUAL);
            selectQuery.setCriteria(selectCriteria.and(fsAuditIdCriteria));
            
            FileShadowConfigDataProvider fileShadowConfigDataProvider = new FileShadowConfigDataProvider();
            DataObject tempFSInfoDO = fileShadowConfigDataProvider.get(selectQuery);
            
            DataObject fileShadowInfoDO = new WritableDataObject();

            if(tempFSInfoDO != null && !tempFSInfoDO.isEmpty()) {
                Iterator<Row> tempFileShadowInfoRowIterator = tempFSInfoDO.getRows("TempFileShadowInfo");
                while(tempFileShadowInfoRowIterator.hasNext()) {
                    Row tempFileShadowInfoRow = tempFileShadowInfoRowIterator.next();
                    
                    Row fileshadowInfoRow = translateTempFSInfoRowToFSInfoRow(tempFileShadowInfoRow);
                    
                    if(fileshadowInfoRow != null) {
                        fileShadowInfoDO.addRow(fileshadowInfoRow);
                    }
                }
            }
            if(fileShadowInfoDO != null && !fileShadowInfoDO.isEmpty()) {
                fileShadowConfigDataProvider.addOrUpdateDataObject(fileShadowInfoDO, true);
            }
            
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred while addNewFileShadowInfoRows :: ", exp.getMessage());
            throw new Exception(exp);
        }
    }

    /**
     * Copies the thirteen columns set on staging rows into a new FileShadowInfo row. A failure
     * partway is logged and the partly filled row is still returned; null comes back only when the
     * row itself could not be created.
     */
    public Row translateTempFSInfoRowToFSInfoRow(Row tempFileShadowInfoRow) throws Exception {
        Row fileShadowInfoRow = null;
        try {
            fileShadowInfoRow = new Row("FileShadowInfo");
            fileShadowInfoRow.set("FILESHADOW_AUDIT_ID", tempFileShadowInfoRow.get("FILESHADOW_AUDIT_ID"));
            fileShadowInfoRow.set("EVENT_TYPE", tempFileShadowInfoRow.get("EVENT_TYPE"));
            fileShadowInfoRow.set("FILE_NAME", tempFileShadowInfoRow.get("FILE_NAME"));
            fileShadowInfoRow.set("SOURCE_FILE_PATH", tempFileShadowInfoRow.get("SOURCE_FILE_PATH"));
            fileShadowInfoRow.set("FILE_LENGTH", tempFileShadowInfoRow.get("FILE_LENGTH"));
            fileShadowInfoRow.set("EXTENSION_ID", tempFileShadowInfoRow.get("EXTENSION_ID"));
            fileShadowInfoRow.set("LAST_MODIFIED_TIME", tempFileShadowInfoRow.get("LAST_MODIFIED_TIME"));
            fileShadowInfoRow.set("LOCAL_SHADOW_PATH", tempFileShadowInfoRow.get("LOCAL_SHADOW_PATH"));
            fileShadowInfoRow.set("LOCAL_SHADOW_STATUS", tempFileShadowInfoRow.get("LOCAL_SHADOW_STATUS"));
            fileShadowInfoRow.set("REMOTE_SHADOW_PATH", tempFileShadowInfoRow.get("REMOTE_SHADOW_PATH"));
            fileShadowInfoRow.set("REMOTE_SHADOW_STATUS", tempFileShadowInfoRow.get("REMOTE_SHADOW_STATUS"));
            fileShadowInfoRow.set("REMARKS", tempFileShadowInfoRow.get("REMARKS"));
            fileShadowInfoRow.set("STATUS", tempFileShadowInfoRow.get("STATUS"));
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred while translateTempFSInfoRowtoFSInfoRow :: ", exp.getMessage());
        }
        return fileShadowInfoRow;
    }
    
    /**
     * Removes archive CSV files older than daysToRetain for one customer. Both map keys must
     * exist, and a null or empty path or a retention of zero or less makes it do nothing.
     * Failures, including a non-numeric daysToRetain, are only logged.
     */
    public void deleteArchivedFiles(Long customerId, Long currentTime, HashMap<String, Object> archiveMap) {

        try {
            // For customer 1 this is "FileShadowAudit_1_", which is found in
            // "FileShadowAudit_1_..." names but not in "FileShadowAudit_12_..." because of the
            // trailing underscore.
            String filePrefix = "FileShadowAudit_" + customerId + "_";
            if (archiveMap == null || !archiveMap.containsKey("path") || !archiveMap.containsKey("daysToRetain")) {
                return;
            }
            String path = (archiveMap.get("path") != null) ? archiveMap.get("path").toString() : "";
            Integer daysToRetain = (archiveMap.get("daysToRetain") != null) ? Integer.parseInt(archiveMap.get("daysToRetain").toString()) : 0;
            if (!path.isEmpty() && daysToRetain > 0) {

                //Subtracting daystoretain
                long beforeNDays = currentTime - (daysToRetain * 24 * 60 * 60 * 1000L);

                if (ApiFactoryProvider.getFileAccessAPI().isFileExists(path)) {
                    ArrayList<String> fileNames = ApiFactoryProvider.getFileAccessAPI().getAllOldFilesList(path, null, beforeNDays, "csv");
                    for (String fileName : fileNames) {
                        // Only names containing "FileShadowAudit_" plus the customer id and "_" are
                        // removed, the same prefix used when writing archive files.
                        if (fileName.contains(filePrefix)) {
                            ApiFactoryProvider.getFileAccessAPI().deleteFile(fileName);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while deleting archive file : ", ex);
        }
    }
    
    /**
     * Archives and deletes FileShadowInfo rows of one customer whose session ended before the
     * cutoff, in pages of 2500. Returns false only when something in this method itself throws;
     * failures inside a page are logged there and leave the result true.
     */
    public boolean archiveFileShadowAuditReportAndDBCleanup(long customerID, long days, long currentTime, String filePath) {
        boolean status = true;
        try {
            Integer batchCount = 2500;
            Integer start = 0;
            // The cutoff lies days - 1 days back: with days = 7 it is 6 * 86,400,000 = 518,400,000
            // ms before currentTime, and all operands here are long.
            long beforeNDays = currentTime - (days - 1) * 24 * 60 * 60 * 1000;
            Integer datavolume = dataVolumeToBeArchived(beforeNDays, customerID);
            // One extra batch is always run: 6000 rows give 6000 / 2500 + 1 = 3 batches, and 5000
            // rows also give 3, the last finding nothing and writing no file. A count of 0, which
            // is also returned on failure, still gives one batch.
            Integer batches = (datavolume / batchCount) + 1;
            for (int i = 0; i < batches; i++) {
                // start stays 0 for every batch; this works because each page's rows are deleted
                // after its file is written, so the next read from offset 0 returns the following
                // rows.
                generateFileShadowAuditArchiveFile(i, start, batchCount, beforeNDays, customerID, filePath);
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while archiving up FileAuditReport : ", ex);
            status = false;
        }
        return status;
    }
    
    //Format to be followed for archiving file name (Eg: FileShadowAudit_1_02_11_2017_1.csv)
    private void generateFileShadowAuditArchiveFile(int batch, int start, int limit, Long beforeNDays, Long customerID, String path) {
        try {
            String filePath = (path != null && !(path.trim().isEmpty())) ? path : AuditSettingConstants.FILE_ARCHIVE_DEFAULT_PATH;
            // The batch index keeps the names of one customer and day apart; another run on the
            // same day produces the same names again.
            String fileName = "FileShadowAudit_" + customerID + "_" + getCurrentDate() + "_" + batch + ".csv";
            Map dataMap = getArchiveFileShadowAuditData(start, limit, beforeNDays, customerID);
            String fileContent = (dataMap.get("content") != null) ? dataMap.get("content").toString() : null;
            // Rows are deleted only after the write returns without throwing, and only those whose
            // ids were collected while building this file.
            if (fileContent != null && !fileContent.isEmpty()) {
                ApiFactoryProvider.getFileAccessAPI().writeFile(filePath + File.separator + fileName, fileContent.getBytes());
                Set<Long> processedAuditIds = dataMap.get("processedAuditIds") != null ? (HashSet<Long>) dataMap.get("processedAuditIds") : new HashSet<Long>();
                deleteArchievedAuditData(processedAuditIds);
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while generating archive file for FileAuditReport : ", ex);
        }
    }
    
    /**
     * Deletes FileShadowInfo rows by FILE_SHADOW_INFO_ID with a single IN criterion over the whole
     * page, at most 2500 ids.
     */
    private void deleteArchievedAuditData(Set<Long> auditIds) {
        try {

            Criteria criteria = new Criteria(Column.getColumn("FileShadowInfo", "FILE_SHADOW_INFO_ID"), auditIds.toArray(), QueryConstants.IN); 
            SyMUtil.getPersistence().delete(criteria);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while deleting the FileAuditReport data (deleteArchievedAuditData) : ", ex);
        }
    }
    
    /**
     * Reads one page of the export query for the customer through Range(start, limit), and closes
     * the connection in the finally block. On any failure it returns an empty map, which the
     * caller treats as no content.
     */
    private Map getArchiveFileShadowAuditData(int start, int limit, Long beforeNDays, Long customerID) {
        Map archiveDataMap = new HashMap();
        DataSet ds = null; 
        Connection con = null;
        try {

            RelationalAPI relAPI = RelationalAPI.getInstance();
            con = relAPI.getConnection();

            SelectQuery selectQuery = getFileShadowAuditReportQuery();

            Criteria criteria = new Criteria(Column.getColumn("FileShadowAudit", "TERMINATED_TIME"), beforeNDays, QueryConstants.LESS_THAN);
            criteria = criteria.and(new Criteria(new Column("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));

            selectQuery.setCriteria(criteria);
            selectQuery.setRange(new Range(start, limit));
            
            ds = relAPI.executeQuery(selectQuery, con);

            // Calls the DataSet overload, which turns the rows into CSV text and collects their
            // ids.
            archiveDataMap = getArchiveFileShadowAuditData(ds);
            
            ds.close();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting  FileAuditReport DO : ", ex);
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                if (ds != null) {
                    ds.close();
                }
            } catch (Exception ex) {
            }
        }
        return archiveDataMap;
    }
    
    /**
     * Turns a page into CSV: a header line of twenty localized titles, then one line of twenty
     * values per row. The three times appear twice, first as raw long values and then formatted in
     * the default time zone, whose id fills the last column. If any step throws, the map stays
     * empty and no file is written.
     */
    private Map getArchiveFileShadowAuditData(DataSet ds) {
        HashMap archiveDataMap = new HashMap();
        String data = null;
        Set<Long> auditIds = new HashSet();
        try {
            // The same zone as the default; it is used for the formatted times and named by id in
            // the last column.
            TimeZone timeZone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder columnHeaderString = new StringBuilder();
            
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.AUDIT_ID"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("dc.common.COMP_NAME"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("dc.common.domain"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.common.USER_NAME"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("dc.common.DEVICE_NAME"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.DEVICE_INSTANCE_PATH"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("dc.common.FILE_NAME"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.FILE_EXTENSION"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.fs.SOURCE_FILE_PATH"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.fs.NETWORK_SHARE_PATH"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.FILE_SHADOW_STATUS"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.fs.FILE_SHADOWED_TIME"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.CONNECTED_TIME"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.DISCONNECTED_TIME"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.FILE_SIZE"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("dc.common.REMARKS"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.fs.FILE_SHADOWED_TIME"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.CONNECTED_TIME"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("smp.dcm.DISCONNECTED_TIME"), false);
            columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("desktopcentral.common.Time_Zone"), true);

            if (ds != null) {
                while (ds.next()) {
                    stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("FILE_SHADOW_INFO_ID"), false);
                    stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("NAME"), false);
                    stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("DOMAIN_NETBIOS_NAME"), false);
                    stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("UserResource.NAME"), false);
                    stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("DEVICE_NAME"), false);
                    stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("DEVICE_INSTANCE_PATH"), false);
                    stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("FILE_NAME"), false);
                    stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("EXTENSIONS"), false);
                    stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("SOURCE_FILE_PATH"), false);
                    stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("REMOTE_SHADOW_PATH"), false);
                    // FILE_SHADOW_STATUS and FILE_SHADOW_REMARKS hold I18N keys, which are
                    // resolved to localized text here.
                    stringBuilder = appendValueTrailingComma(stringBuilder, I18N.getMsg((String)ds.getValue("FILE_SHADOW_STATUS")), false);
                    stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("LAST_MODIFIED_TIME"), false);
                    stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("CONNECTED_TIME"), false);
                    stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("TERMINATED_TIME"), false);
                    stringBuilder = appendValueTrailingComma(stringBuilder, ds.getValue("FILE_LENGTH"), false);
                    stringBuilder = appendValueTrailingComma(stringBuilder, I18N.getMsg((String)ds.getValue("FILE_SHADOW_REMARKS")).toString().replaceAll(",", "_"), false); //  To avoid "," in the remarks from I18N messages.
                    stringBuilder = appendValueTrailingComma(stringBuilder, SMPUtil.convertLongToDateAndTime((Long) ds.getValue("LAST_MODIFIED_TIME"), timeZone), false);
                    stringBuilder = appendValueTrailingComma(stringBuilder, SMPUtil.convertLongToDateAndTime((Long) ds.getValue("CONNECTED_TIME"), timeZone), false);
                    stringBuilder = appendValueTrailingComma(stringBuilder, SMPUtil.convertLongToDateAndTime((Long) ds.getValue("TERMINATED_TIME"), timeZone), false);
                    stringBuilder = appendValueTrailingComma(stringBuilder, TimeZone.getDefault().getID(), true);
                    // Collected in step with the CSV lines, so exactly the exported rows are the
                    // ones deleted later.
                    auditIds.add((Long) ds.getValue("FILE_SHADOW_INFO_ID"));
                }
            }
            // The header is prepended only when at least one row was appended; a page with zero
            // rows produces "", not a header-only file.
            data = !(stringBuilder.toString().equalsIgnoreCase("")) ? (columnHeaderString.append(stringBuilder)).toString() : "";
            archiveDataMap.put("content", data); 
            archiveDataMap.put("processedAuditIds", auditIds);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while converting  FileAuditReport DS to String : ", ex);
        }
        return archiveDataMap;
    }
    
    /**
     * Export query: each FileShadowInfo row with its session, resource, extension, status, remark
     * and device instance through inner joins, so rows missing any of these are not exported. The
     * user is optional, via a left join to FSAuditToUserResourceRel and then to Resource again
     * under the alias UserResource.
     */
    private SelectQuery getFileShadowAuditReportQuery() {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileShadowAudit"));
        selectQuery.addJoin(new Join("FileShadowAudit", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FileShadowAudit", "FileShadowInfo", new String[]{"FILESHADOW_AUDIT_ID"}, new String[]{"FILESHADOW_AUDIT_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FileShadowInfo", "FileExtensions", new String[]{"EXTENSION_ID"}, new String[]{"EXT_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FileShadowInfo", "FileShadowStatus", new String[]{"STATUS"}, new String[]{"FILE_SHADOW_STATUS_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FileShadowInfo", "FileShadowRemarks", new String[]{"REMARKS"}, new String[]{"FILE_SHADOW_REMARK_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FileShadowAudit", "DeviceInstance", new String[]{"DEVICE_INSTANCE_ID"}, new String[]{"DEVICE_INSTANCE_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FileShadowAudit", "FSAuditToUserResourceRel", new String[]{"FILESHADOW_AUDIT_ID"}, new String[]{"FILESHADOW_AUDIT_ID"}, Join.LEFT_JOIN));
        // The user join takes the Resource row whose id equals USER_RESOURCE_ID and whose name is
        // not "SYSTEM"; otherwise the user name stays null and is written as "null" by
        // String.valueOf.
        Criteria joinCriteria = new Criteria(Column.getColumn("UserResource", "NAME", "UserResource.NAME"), "SYSTEM", QueryConstants.NOT_EQUAL, false);
        joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("FSAuditToUserResourceRel", "USER_RESOURCE_ID"),
                Column.getColumn("UserResource", "RESOURCE_ID"), QueryConstants.EQUAL));
        selectQuery.addJoin(new Join("FSAuditToUserResourceRel", "FSAuditToUserResourceRel", "Resource", "UserResource", joinCriteria, Join.LEFT_JOIN));
        Column userNameColumn = new Column("UserResource", "NAME");
        // The alias lets the DataSet read this column as "UserResource.NAME", separate from the
        // Resource NAME read as "NAME".
        userNameColumn.setColumnAlias("UserResource.NAME");
        selectQuery.addSelectColumn(userNameColumn);
        selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("FileShadowInfo", "FILE_SHADOW_INFO_ID"));
        selectQuery.addSelectColumn(Column.getColumn("FileShadowInfo", "FILE_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("FileShadowAudit", "DEVICE_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("FileShadowInfo", "REMOTE_SHADOW_PATH"));
        selectQuery.addSelectColumn(Column.getColumn("FileShadowInfo", "LAST_MODIFIED_TIME"));
        selectQuery.addSelectColumn(Column.getColumn("FileShadowStatus", "FILE_SHADOW_STATUS"));
        selectQuery.addSelectColumn(Column.getColumn("FileShadowInfo", "FILE_LENGTH"));
        selectQuery.addSelectColumn(Column.getColumn("FileExtensions", "EXTENSIONS"));
        selectQuery.addSelectColumn(Column.getColumn("FileShadowInfo", "SOURCE_FILE_PATH"));
        selectQuery.addSelectColumn(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_PATH"));
        selectQuery.addSelectColumn(Column.getColumn("FileShadowRemarks", "FILE_SHADOW_REMARKS"));
        selectQuery.addSelectColumn(Column.getColumn("FileShadowAudit", "CONNECTED_TIME"));
        selectQuery.addSelectColumn(Column.getColumn("FileShadowAudit", "TERMINATED_TIME"));
        // Sorting by id gives Range a fixed order, so each page read from offset 0 holds the
        // lowest remaining ids.
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("FileShadowInfo", "FILE_SHADOW_INFO_ID"), true));
        return selectQuery;
    }
    
    /**
     * Counts matching FileShadowInfo rows using only the session and resource joins, so the count
     * can include rows that the export's extra inner joins leave out. Returns 0 on failure.
     */
    private Integer dataVolumeToBeArchived(Long beforeNDays, Long customerID) {
        Integer dataVolume = 0;
        DataSet ds = null;
        Connection con = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            con = relAPI.getConnection();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FileShadowInfo"));
            selectQuery.addJoin(new Join("FileShadowInfo", "FileShadowAudit", new String[]{"FILESHADOW_AUDIT_ID"}, new String[]{"FILESHADOW_AUDIT_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("FileShadowAudit", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("FileShadowAudit", "TERMINATED_TIME"), beforeNDays, QueryConstants.LESS_THAN);
            criteria = criteria.and(new Criteria(new Column("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            Column countColumn = Column.getColumn("FileShadowInfo", "FILE_SHADOW_INFO_ID").count();
            selectQuery.addSelectColumn(countColumn);
            ds = relAPI.executeQuery(selectQuery, con);
            while (ds.next()) {
                // The count query yields one row, and its value is read by position.
                dataVolume = Integer.parseInt(ds.getValue(1).toString());
            }
            ds.close();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetching amount of file shadow audit data to be archived : ", ex);
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
                if (ds != null) {
                    ds.close();
                }
            } catch (Exception ex) {
            }
        }
        return dataVolume;
    }
    
    /**
     * Deletes whole FileShadowAudit rows of one customer whose session ended before the same
     * cutoff as the archive, days - 1 days back. It returns true or throws the wrapped failure.
     */
    public boolean cleanupFileShadowAuditReport(long customerID, long days, long currentTime) throws Exception {
        boolean status = true;
        try {
            long beforeNDays = currentTime - (days - 1) * 24 * 60 * 60 * 1000;
            DeleteQuery deleteQuery = new DeleteQueryImpl("FileShadowAudit");
            deleteQuery.addJoin(new Join("FileShadowAudit", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("FileShadowAudit", "TERMINATED_TIME"), beforeNDays, QueryConstants.LESS_THAN);
            criteria = criteria.and(new Criteria(new Column("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            deleteQuery.setCriteria(criteria);
            SyMUtil.getPersistence().delete(deleteQuery);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while cleaning up FileAuditReport : ", ex);
            status = false;
            throw new Exception(ex);
        }
        return status;
    }
    
    /**
     * Builds the FSAuditToUserResourceRel row only when UN and UDON are both non-empty and neither
     * equals "Unknown" ignoring case, so UN "unknown" gives null. getString throws on a missing
     * key, which is logged and also gives null.
     */
    private Row getFileShadowUserResourceRowFromJSONObject(JSONObject jsonObject, Row fileShadowAuditRow, Long customerId) {

        Row fsAuditToUserResourceRow = null;

        try {
            if (((jsonObject.getString("UN") != null) && (!jsonObject.getString("UN").equalsIgnoreCase("")) && (!jsonObject.getString("UN").equalsIgnoreCase("Unknown")) && ((jsonObject.getString("UDON") != null) && (!jsonObject.getString("UDON").equalsIgnoreCase("")) && (!jsonObject.getString("UDON").equalsIgnoreCase("Unknown"))))) {
                Long userResourceId = getUserResourceId(jsonObject.getString("UN"), jsonObject.getString("UDON"), customerId);
                fsAuditToUserResourceRow = new Row("FSAuditToUserResourceRel");
                fsAuditToUserResourceRow.set("FILESHADOW_AUDIT_ID", fileShadowAuditRow.get("FILESHADOW_AUDIT_ID"));
                fsAuditToUserResourceRow.set("USER_RESOURCE_ID", userResourceId);
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred while getFileShadowUserResourceRowFromJSONObject :: ", exp.getMessage());
        }

        return fsAuditToUserResourceRow;
    }
    
    /**
     * Day, month and four-digit year joined by underscores in the default time zone, with day and
     * month padded to two digits. A new formatter is made on each call, so no SimpleDateFormat
     * instance is shared between threads.
     */
    private String getCurrentDate() {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yyyy");
        return formatter.format(date);
    }
    
    /**
     * Appends one CSV cell followed by a comma, or by a newline for the last cell of a line.
     * escapeCsv quotes a value that contains a comma, quote or line break and doubles inner
     * quotes, so a"b becomes "a""b". A null value is written as the text null, and the same
     * builder is returned.
     */
    private StringBuilder appendValueTrailingComma(StringBuilder stringBuilder, Object value, Boolean isNewLine) {
        stringBuilder.append(StringEscapeUtils.escapeCsv(String.valueOf(value)));
        stringBuilder.append(isNewLine ? "\n" : ",");
        return stringBuilder;
    }
}
