/*
 * Turns a file audit report sent as a JSON string into FileAuditOperation rows and
 * FileAuditToUserResourceRel rows, and stores them all in one persistence add. It also ages old
 * audit data out by archiving it, deleting it and removing old archive files. Loading goes through
 * loadFileAuditReportIntoTable, which parses the string and calls convertFileAuditJsonToDO. That
 * method resolves the computer resource, then for each entry resolves the extension id and user
 * resource id through per-call caches and builds the two rows. Retention work counts rows older
 * than a cut-off with dataVolumeToBeArchived, then runs the archive or delete task once per batch
 * in the calling thread. Every method catches and logs its own exceptions rather than throwing
 * them, so failures show up as null, zero, false, a partly filled object or nothing at all.
 */
package com.me.smp.dcm.core.handler.fileaudit;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.adventnet.sym.server.resource.SoMResourceDataPopulator;
import com.me.dc.som.core.Computer;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.dataprovider.ResourceDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.FileExtnDataProvider;
import com.me.smp.dcm.core.handler.archive.FileAuditArchive;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Class is used to handle file audit operation. Like,Inserting the data and fetch the data etc.
 */
public class FileAuditReportHandler {

    // Logger is created
    private static Logger logger = Logger.getLogger("FileAuditLogger");

    /**
     * @param reqJSON JSON data will be converted into DataObject type and inserted into table
     * @param customerID
     */
    public void loadFileAuditReportIntoTable(String reqJSON, Long customerID) {
        // JsonObject is created with null
        JSONObject fileAuditJson = null;
        // DataObject is created with null
        DataObject dataObject = null;
        // The json file will be sent as input to this try block
        try {
            // Entry point for one report: parse, convert, then store. Parse failures, conversion
            // failures and persistence failures all end in the catch below, so the caller gets no
            // signal of success or failure.
            logger.log(Level.INFO, "File processing initiated.");
            fileAuditJson = SyMUtil.convertStringToJSONObject(reqJSON);
            dataObject = convertFileAuditJsonToDO(fileAuditJson, customerID);
            // The conversion can return an empty object, for example when no resource could be
            // identified or every entry was skipped. Adding is attempted only when at least one
            // row exists.
            if (dataObject != null && !dataObject.isEmpty()) {
                // DataObject is not empty
                logger.log(Level.FINE, "Data Object is not empty.");
                // All operation rows and relation rows go in through a single add call, so a
                // relation row and the operation row it points at are persisted together.
                SyMUtil.getPersistence().add(dataObject);
                logger.log(Level.FINE, "Data Added to table successfully.");
            } else {
                logger.log(Level.WARNING, "Data Object is empty.");
            }
            logger.log(Level.INFO, "File audit summary report processing completed.");

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while loading File audit JSON data into table : ", ex);
        }
    }

    /**
     * @param fileAuditJsonObject JSON file will be converted into DataObject
     * @param customerID customerID will be taken as an input to convert into DataObject
     * @return DataObject holding the file audit rows and their user resource relations
     */
    public DataObject convertFileAuditJsonToDO(JSONObject fileAuditJsonObject, Long customerID) {
        // To identify the method name which method it is referring to.
        String sourceMethod = "convertFileAuditJsonToDO";
        // DataObject is created with null
        DataObject dataObject = null;
        //Declared JSONArray data as null
        JSONArray smpFileAuditUsageDataArray = null;
        //Declared resource id as 0
        Long resourceId = 0l;
        //Declared user resource id as 0
        Long userResourceId = 0l;
        //Declared extension id as 0
        Long extensionId = 0l;
        //declared customer id as 0
        Long customerId = 0l;
        // The below values are created to map the extensionMap and resourceMap
        HashMap<String, Long> extensionMap = new HashMap();
        // Both caches live only for this call. extensionMap is keyed by the raw EXT string.
        // resourceMap is keyed by trimmed user name, trimmed domain and customer id, for example
        // "alice-CORP-5".
        HashMap<String, Long> resourceMap = new HashMap();
        // The json file will be sent as input to this try block
        try {
            logger.log(Level.FINE, "JSON file Data : \n", fileAuditJsonObject.toString());

            // Starts writable and empty. Rows added before a later exception stay in it, because
            // the catch at the end still returns this object.
            dataObject = new WritableDataObject();

            // A RID value takes precedence over CN/DON. org.json's get throws when CN or DON is
            // absent, which ends the conversion through the catch below with an empty object.
            if (fileAuditJsonObject.has("RID") && !fileAuditJsonObject.getString("RID").isEmpty()) {
                resourceId = Long.parseLong(fileAuditJsonObject.getString("RID"));
            } else if ((fileAuditJsonObject.get("CN") == null || fileAuditJsonObject.getString("CN").isEmpty()) || (fileAuditJsonObject.get("DON") == null || fileAuditJsonObject.getString("DON").isEmpty())) {
                logger.log(Level.WARNING, "Resource Id,Computer Name,Domain Name is empty.");
                // Gives the caller an empty object from the persistence layer, so
                // loadFileAuditReportIntoTable logs the empty-data warning and stores nothing.
                dataObject = SyMUtil.getPersistence().constructDataObject();
                return dataObject;
            } else {
                String uniqueValue = null;
                if (fileAuditJsonObject.has("UV")) {
                    uniqueValue = fileAuditJsonObject.getString("UV");
                }
                Integer osPlatform = null;
                if(fileAuditJsonObject.has("OS_PLATFORM")) {
                    // optInt yields 0 when OS_PLATFORM is present but not a number. When the key
                    // is absent, osPlatform stays null.
                    osPlatform = fileAuditJsonObject.optInt("OS_PLATFORM");
                }
                // The computer is identified by CN, DON, the customerID parameter and the optional
                // UV and OS_PLATFORM values, and SoMCoreUtil maps it to a managed computer
                // resource id.
                Computer computer = new Computer(fileAuditJsonObject.getString("CN"), fileAuditJsonObject.getString("DON"), customerID, uniqueValue, osPlatform);
                resourceId = SoMCoreUtil.getInstance().getManagedCompResourceId(computer);
            }

            //Here JSONARRAY holds the jsonFile smpfileauditdata
            smpFileAuditUsageDataArray = fileAuditJsonObject.getJSONArray("smpfileauditdata");
            logger.log(Level.INFO, "{0} Json Array Length :  {1}", new Object[]{sourceMethod, smpFileAuditUsageDataArray.length()});
            // From here on, extension and user lookups use the customer that owns the resolved
            // computer resource, not the customerID parameter.
            customerId = ResourceDataProvider.getCustomerIdForResource(resourceId);
            FileExtnDataProvider fileExtnDataProvider = new FileExtnDataProvider();
            for (int j = 0; j < smpFileAuditUsageDataArray.length(); j++) {

                // Each array element must hold a DATA object. The element itself carries
                // EVENTTYPE, which getFileAuditRowFromJson reads from the outer object.
                JSONObject dataJsonObject = smpFileAuditUsageDataArray.getJSONObject(j).getJSONObject("DATA");
                //Extension ids are cached per extension to avoid repeated lookups
                if (extensionMap.containsKey(dataJsonObject.getString("EXT"))) {
                    extensionId = extensionMap.get(dataJsonObject.getString("EXT"));
                } else {
                    // A cache miss costs one provider lookup, after which the id is cached. For
                    // example, 100 entries that all have EXT "docx" cause one lookup.
                    extensionId = fileExtnDataProvider.getFileExtensionID(dataJsonObject.getString("EXT"), customerId);
                    extensionMap.put(dataJsonObject.getString("EXT"), extensionId);
                }
                //Checking user name and domain name are empty or not.
                if ((smpFileAuditUsageDataArray.getJSONObject(j).getJSONObject("DATA").get("UN") != null && !smpFileAuditUsageDataArray.getJSONObject(j).getJSONObject("DATA").getString("UN").equalsIgnoreCase("") && !smpFileAuditUsageDataArray.getJSONObject(j).getJSONObject("DATA").getString("UN").equalsIgnoreCase("Unknown")) && smpFileAuditUsageDataArray.getJSONObject(j).getJSONObject("DATA").get("DON") != null && !smpFileAuditUsageDataArray.getJSONObject(j).getJSONObject("DATA").getString("DON").equalsIgnoreCase("") && !smpFileAuditUsageDataArray.getJSONObject(j).getJSONObject("DATA").getString("DON").equalsIgnoreCase("Unknown")) {
                    // The key is built from trimmed values, so "alice " and "alice" share one
                    // cache entry. The lookup on a miss still receives the untrimmed strings.
                    String resourceKey = dataJsonObject.getString("UN").trim() + "-" + dataJsonObject.getString("DON").trim() + "-" + customerId;
                    if (resourceMap.containsKey(resourceKey)) {
                        userResourceId = resourceMap.get(resourceKey);
                    } else {
                        userResourceId = getUserResourceId(dataJsonObject.getString("UN"), dataJsonObject.getString("DON"), customerId);
                        resourceMap.put(resourceKey, userResourceId);
                    }
                    //Adding the row for the file audit operation table
                    Row rowFileLoadingOperation = getFileAuditRowFromJson(smpFileAuditUsageDataArray.getJSONObject(j), resourceId, extensionId);
                    if (rowFileLoadingOperation != null) {
                        dataObject.addRow(rowFileLoadingOperation);
                        //Adding the row linking the audit entry to the user resource
                        Row resourceRow = getFileAuditResourceRow(userResourceId, rowFileLoadingOperation);
                        if (resourceRow != null) {
                            dataObject.addRow(resourceRow);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while converting the File audit json to Data object ", ex);
        }
        return dataObject;
    }

    /**
     * Looks up a user resource (type 2) by name, domain and customer. When none exists, it creates
     * one through SoMResourceDataPopulator and returns the new RESOURCE_ID. It returns 0 if the
     * lookup throws.
     */
    private Long getUserResourceId(String userName, String domainName, Long customerId) {
        Long resourceId = 0l;
        int resourceType = 2; // Resource type is set as 2 is for a User type
        try {
            resourceId = com.me.devicemanagement.framework.server.resource.ResourceDataProvider.getResourceIdFromDB(userName, domainName, resourceType, customerId, null);
            if (resourceId == null) {
                logger.log(Level.WARNING, "Resource not present in DB for name: {0} domain name: {1} resource type: {2} customerId: {3}", new Object[]{userName, domainName, resourceType, customerId});
                // Creating the row here means later entries with the same user name, domain and
                // customer hit resourceMap and do not repeat this work.
                Row resRow = SoMResourceDataPopulator.addOrUpdateResourceRow(userName, domainName, resourceType, customerId, null);
                resourceId = (Long) resRow.get("RESOURCE_ID");

            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while obtaining file audit row from json ", ex);
        }
        return resourceId;
    }

    /**
     * Same lookup-or-create flow as getUserResourceId, but for a computer resource (type 1), with
     * the unique value passed through to both the lookup and the populator.
     */
    @Deprecated
    private Long getComputerResourceId(String computerName, String domainName, Long customerId, String uniqueValue) {
        Long resourceId = 0l;
        int resourceType = 1; // Resource type is set as 1 is for a Computer type
        try {
            //To get the resource id using the resource name and domain name bypass the data to the ResourceDataProvider
            resourceId = com.me.devicemanagement.framework.server.resource.ResourceDataProvider.getResourceIdFromDB(computerName, domainName, resourceType, customerId, uniqueValue);
            if (resourceId == null) {
                logger.log(Level.WARNING, "Resource not present in DB for name: {0} domain name: {1} resource type: {2} customerId: {3}", new Object[]{computerName, domainName, resourceType, customerId});
                Row resRow = SoMResourceDataPopulator.addOrUpdateResourceRow(computerName, domainName, resourceType, customerId, uniqueValue);
                resourceId = (Long) resRow.get("RESOURCE_ID");

            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while obtaining system resource  from json ", ex);
        }
        return resourceId;
    }

    /**
     * Builds one FileAuditOperation row. EVENT_TYPE comes from the outer entry and every other
     * field comes from its DATA object. Any missing key or wrong type makes the getter throw, and
     * the method then returns null instead of a partial row.
     */
    private Row getFileAuditRowFromJson(JSONObject jsonObject, Long resourceId, Long extensionId) {
        Row fileAuditFileLoadingRow = null;
        JSONObject jsondataObject = null;
        try {
            fileAuditFileLoadingRow = new Row("FileAuditOperation");
            jsondataObject = jsonObject.getJSONObject("DATA");
            // getLong, getInt and getString in org.json throw when the key is absent or cannot be
            // converted, so each of these fields is required.
            fileAuditFileLoadingRow.set("EVENT_TYPE", jsonObject.getLong("EVENTTYPE"));
            fileAuditFileLoadingRow.set("FILENAME", jsondataObject.getString("FN"));
            fileAuditFileLoadingRow.set("NEW_FILENAME", jsondataObject.getString("NFN"));
            fileAuditFileLoadingRow.set("PROCESSNAME", jsondataObject.getString("PN"));
            fileAuditFileLoadingRow.set("FILESIZE", jsondataObject.getLong("FS"));
            fileAuditFileLoadingRow.set("IS_DIRECTORY", jsondataObject.getInt("ISD"));
            fileAuditFileLoadingRow.set("OPERATION_BLOCKED", jsondataObject.getInt("ISB"));
            fileAuditFileLoadingRow.set("EVENT_NOTIFIED_TIME", jsondataObject.getLong("ENT"));
            fileAuditFileLoadingRow.set("CREATED_TIME", jsondataObject.getLong("FCT"));
            fileAuditFileLoadingRow.set("MODIFIED_TIME", jsondataObject.getLong("FMT"));
            fileAuditFileLoadingRow.set("ACCESSED_TIME", jsondataObject.getLong("FAT"));
            fileAuditFileLoadingRow.set("DRIVE_LETTER", jsondataObject.getString("DL"));
            fileAuditFileLoadingRow.set("DEVICE_NAME", jsondataObject.getString("DN"));
            // XML entities in the device instance id are unescaped before storing, e.g. "&amp;"
            // becomes "&".
            fileAuditFileLoadingRow.set("DEVICE_INSTANCE_ID", StringEscapeUtils.unescapeXml(jsondataObject.getString("DII")));
            fileAuditFileLoadingRow.set("EXT_ID", extensionId);
            // RESOURCE_ID is the computer resource resolved once per report, so every row in one
            // report points at the same computer.
            fileAuditFileLoadingRow.set("RESOURCE_ID", resourceId);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while obtaining file audit row from json ", ex);
            fileAuditFileLoadingRow = null;
        }
        return fileAuditFileLoadingRow;
    }

    /**
     * Returns null when the relation row cannot be built. The caller then adds the operation row
     * without a user link.
     */
    private Row getFileAuditResourceRow(Long userResourceId, Row fileAuditFileLoadingRow) {
        Row resourceRow = null;

        try {
            resourceRow = new Row("FileAuditToUserResourceRel");
            resourceRow.set("FILEAUDIT_ID", fileAuditFileLoadingRow.get("FILEAUDIT_ID"));
            resourceRow.set("USER_RESOURCE_ID", userResourceId);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while obtaining file audit row from json ", ex);
            resourceRow = null;
        }
        return resourceRow;
    }

    /**
     * Archives audit rows older than the cut-off in batches of 2500 and returns false only when an
     * exception escapes this try. Failures inside a batch are caught in
     * generateFileAuditArchiveFile and do not change the result.
     */
    public boolean archiveFileAuditReportAndDBCleanup(long customerID, long retainDataDays, long date, String zipPath) {
        boolean archiveStatus = true;
        try {
            Integer batchCount = 2500;
            Integer start = 0;
            //The cut-off time is one day less than the retaining value
            long beforeNDays = date - ((retainDataDays-1) * 24L * 60L * 60L * 1000L);
            Integer datavolume = dataVolumeToBeArchived(beforeNDays, customerID);
            logger.log(Level.INFO, "Data volume going to be archived: ", datavolume);
            // The batch count is floor(volume / 2500) + 1. For example, 6000 rows give 2 + 1 = 3
            // batches, and 0 rows still give one batch.
            Integer batches = (datavolume / batchCount) + 1;
            for (int i = 0; i < batches; i++) {
                // Each call passes the batch index and the same start of 0, and runs
                // synchronously, so batches complete one after another.
                generateFileAuditArchiveFile(i, start, batchCount, beforeNDays, customerID, zipPath);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while archiving up FileAuditReport : ", ex);
            archiveStatus = false;
        }
        return archiveStatus;
    }

    /**
     * Deletes audit rows older than the same one-day-short cut-off, in batches of 5000, and
     * returns false only when an exception escapes this try.
     */
    public boolean deleteAuditData(long customerID, long retainDataDays, long date) {
        boolean archiveStatus = true;
        try {
            Integer batchCount = 5000;
            Integer start = 0;
            //The cut-off time is one day less than the retaining value
            long beforeNDays = date - ((retainDataDays-1) * 24L * 60L * 60L * 1000L);
            Integer datavolume = dataVolumeToBeArchived(beforeNDays, customerID);
            logger.log(Level.INFO, "Data volume going to be archived: ", datavolume);
            // Example: 12,000 rows give 12000 / 5000 + 1 = 3 batches, and 0 rows give 1 batch.
            Integer batches = (datavolume / batchCount) + 1;
            for (int i = 0; i < batches; i++) {
                deleteFileAuditData(i, start, batchCount, beforeNDays, customerID);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while archiving up FileAuditReport : ", ex);
            archiveStatus = false;
        }
        return archiveStatus;
    }

    /**
     * Packs the batch index, start, limit, cut-off, customer and archive path into Properties and
     * runs FileAuditArchive.executeTask directly in this thread.
     */
    private void generateFileAuditArchiveFile(int batch, int start, int limit, Long beforeNDays, Long customerID, String zipPath) {
        String taskName = "FileAuditArchive";
        try {
            String taskExecutor = "com.me.smp.dcm.core.handler.archive.FileAuditArchive";
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", taskName);
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            taskInfoMap.put("poolName", "deviceCtrlPool");
            Properties taskProp = new Properties();
            taskProp.put("batch", batch);
            taskProp.put("start", start);
            taskProp.put("limit", limit);
            taskProp.put("beforeNDays", beforeNDays);
            taskProp.put("customerId", customerID);
            taskProp.put("path", zipPath);
            // A new task object is created for each batch, and any exception it throws is logged
            // here instead of reaching the batching loop.
            FileAuditArchive taskObject = new FileAuditArchive();
            taskObject.executeTask(taskProp);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while deleting archive file : ", ex);
        }
    }

    /**
     * Same packing as the archive path but without a path. It runs FileAuditDeleteTask directly in
     * this thread and logs any exception it throws.
     */
    private void deleteFileAuditData(int batch, int start, int limit, Long beforeNDays, Long customerID) {
        String taskName = "FileAuditDelete";
        try {
            String taskExecutor = "com.me.smp.dcm.core.handler.fileaudit.FileAuditDeleteTask";
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", taskName);
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            taskInfoMap.put("poolName", "deviceCtrlPool");
            Properties taskProp = new Properties();
            taskProp.put("batch", batch);
            taskProp.put("start", start);
            taskProp.put("limit", limit);
            taskProp.put("beforeNDays", beforeNDays);
            taskProp.put("customerId", customerID);
            FileAuditDeleteTask taskObject = new FileAuditDeleteTask();
            taskObject.executeTask(taskProp);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while deleting archive file : ", ex);
        }
    }

    /**
     * Removes csv archive files older than daysToRetain from the configured folder, but only files
     * whose path contains "FileAudit_" plus the customer id plus "_". It does nothing when the
     * map, path or a positive day count is missing.
     */
    public void deleteArchivedFiles(Long customerId, Long date, HashMap<String, Object> archiveMap) {
        try {
            String fileName = "FileAudit_" + customerId + "_";
            if (archiveMap != null && archiveMap.containsKey("path") && archiveMap.containsKey("daysToRetain")) {
                String zipPath = archiveMap.get("path") != null ? archiveMap.get("path").toString() : "";
                // A null daysToRetain becomes 0, which the check below treats as "do nothing". A
                // non-numeric value makes parseInt throw into the catch.
                Integer archiveDays = archiveMap.get("daysToRetain") != null ? Integer.parseInt(archiveMap.get("daysToRetain").toString()) : 0;
                if (!zipPath.isEmpty() && archiveDays > 0) {
                    // Example: archiveDays = 7 gives date minus 604,800,000 ms. Unlike the data
                    // cut-offs above, the full day count is used here.
                    long beforeNDays = date - (archiveDays * 24 * 60 * 60 * 1000L);
                    //Delete the past Archive Files
                    if (ApiFactoryProvider.getFileAccessAPI().isFileExists(zipPath)) {
                        // Only files with the csv extension and older than the cut-off, as judged
                        // by the file access API, are returned for the name check.
                        ArrayList<String> oldFiles = ApiFactoryProvider.getFileAccessAPI().getAllOldFilesList(zipPath, null, beforeNDays, "csv");
                        for (String path : oldFiles) {
                            // Files are matched by the substring "FileAudit_" plus the customer id
                            // and "_" anywhere in the path.
                            if (path.contains(fileName)) {
                                ApiFactoryProvider.getFileAccessAPI().deleteFile(path);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while deleting archive file : ", ex);
        }
    }

    /**
     * Counts FileAuditOperation rows with EVENT_NOTIFIED_TIME before the given time whose joined
     * Resource belongs to the customer. It returns 0 when the query fails.
     */
    private Integer dataVolumeToBeArchived(Long date, Long customerID) {
        Integer saUsageCount = 0;
        DataSet ds = null;
        Connection con = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            con = relAPI.getConnection();
            SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("FileAuditOperation"));
            // The inner join to Resource is what makes the customer filter possible. Audit rows
            // whose RESOURCE_ID has no Resource row are not counted.
            selectQuery.addJoin(new Join("FileAuditOperation", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria timeCriteria = new Criteria(Column.getColumn("FileAuditOperation", "EVENT_NOTIFIED_TIME"), date, QueryConstants.LESS_THAN);
            Criteria cusCriteria = new Criteria(new Column("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            timeCriteria = timeCriteria.and(cusCriteria);
            selectQuery.setCriteria(timeCriteria);
            Column countColumn = Column.getColumn("FileAuditOperation", "FILEAUDIT_ID");
            // The select column is COUNT(FILEAUDIT_ID), so the result has one row and the loop
            // below keeps that single value.
            countColumn = countColumn.count();
            selectQuery.addSelectColumn(countColumn);
            ds = relAPI.executeQuery(selectQuery, con);
            while (ds.next()) {
                saUsageCount = Integer.parseInt(ds.getValue(1).toString());
            }
            ds.close();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetching amount of file audit data to be archived : ", ex);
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
        return saUsageCount;
    }

    /**
     * Extends the caller's query, which must already contain CustomGroup, through the filter,
     * collection and collection-resource tables to FileAuditOperation. All joins are inner, so
     * groups without audit rows drop out. The same query object is modified and returned.
     */
    public SelectQuery includeAuditTable(SelectQuery sq) {
        try {
            sq.addJoin(new Join("CustomGroup", "FilterToCustomGroupRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("FilterToCollection", "CollnToResources", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            // The last hop matches each collection's resources to audit rows by RESOURCE_ID, that
            // is, to the computers that reported the events.
            sq.addJoin(new Join("CollnToResources", "FileAuditOperation", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while including audit tables : ", ex);
        }
        return sq;
    }

}
