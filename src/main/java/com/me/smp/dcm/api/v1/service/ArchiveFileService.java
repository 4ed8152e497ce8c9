/*
 * Lists, loads and clears archived audit CSV files per customer, and checks that an archive folder
 * can be written. File names carry a type prefix and the customer ID, such as FileAudit_5_..., and
 * both listing and loading filter on that prefix. loadArchiveFiles copies each chosen file into an
 * archive table with rows tagged by customer and login, then records its name under the cache key
 * LoadedArchiveFile so a repeat load skips it. clearloadedFileData deletes those rows and drops
 * that cache entry, so the same files can be loaded again.
 */
package com.me.smp.dcm.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.csv.UEMSCSVReader;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;
import com.me.smp.common.constants.AuditSettingConstants;
import com.me.smp.dcm.api.v1.model.ArchiveFileWrapperBean;
import com.me.smp.dcm.core.dataprovider.dcm.ArchiveDataProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ArchiveFileService {
    private static Logger logger = Logger.getLogger("DCMLogger");
    private static ArchiveFileService archiveFileService;

    /**
     * Returns bare names of CSV files under path, filtered by type and customer; an empty path
     * falls back to the default archive folder. Any failure, including a null path or a
     * non-numeric start or end, is logged and yields an empty list.
     */
    public List<String> getAllArchivedFileNames(String path, Integer type, Long customerId, String start, String end) {
        List<String> archivedFileNames = new ArrayList<>();
        try {
            if (path.isEmpty()) {
                path = AuditSettingConstants.FILE_ARCHIVE_DEFAULT_PATH;
            }
            ArrayList<String> allFiles;
            if (start == null && end == null) {
                allFiles = ApiFactoryProvider.getFileAccessAPI().getAllFilesList(path, null, "csv");
            } else {
                // start and end are parsed as long numbers, and a missing one is passed as -1.
                allFiles = ApiFactoryProvider.getFileAccessAPI().getAllFilesList(path, null, start != null ? Long.parseLong(start) : -1, end != null ? Long.parseLong(end) : -1, "csv");
            }
            archivedFileNames = filterFileNamesByType(allFiles, type, customerId);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetching archived file names response {0}", ex);
        }
        return archivedFileNames;
    }

    /**
     * Validation silently drops names for another customer or type and names already loaded. Files
     * are processed one at a time. If one fails, the files loaded before it keep their rows and
     * cache entries, and the exception is logged and rethrown.
     */
    public void loadArchiveFiles(ArchiveFileWrapperBean archiveFileWrapperBean, Long customerId) throws Exception {
        try {
            List<String> validfiles = validateSelectedFiles(archiveFileWrapperBean, customerId);
            HashMap<String, Object> archiveSettingMap = new ArchiveDataProvider().getArchiveSettings(customerId, AuditSettingConstants.DEVICE_CONTROL_ARCHIVE_MODULE_ID);
            String filePath = AuditSettingConstants.FILE_ARCHIVE_DEFAULT_PATH;
            // The configured path is used only when settings exist and hold a non-null path;
            // otherwise the default folder applies.
            if (archiveSettingMap.size() > 0) {
                filePath = archiveSettingMap.get("path") != null ? archiveSettingMap.get("path").toString() : AuditSettingConstants.FILE_ARCHIVE_DEFAULT_PATH;
            }
            for (String fileName : validfiles) {
                String file = filePath + File.separator + fileName;
                // The check runs on the joined path, so a selected name that reaches outside the
                // archive folder stops the whole load with an IOException.
                if (FileUploadUtil.hasVulnerabilityInFileName(file)) {
	                throw new IOException("Given Filepath is outside of the target dir");
	            }
                try (InputStream content = ApiFactoryProvider.getFileAccessAPI().readFile(file)) {
                    loadContentToTable(content, archiveFileWrapperBean.getType(), customerId);
                }
                // The list is read again on each iteration, so each name is appended to the
                // current list and written back only after its content has been stored.
                List<String> alreadyLoadedFiles = (List<String>) (ApiFactoryProvider.getCacheAccessAPI().getCache("LoadedArchiveFile", 3) != null ? ApiFactoryProvider.getCacheAccessAPI().getCache("LoadedArchiveFile", 3) : new ArrayList<>());
                alreadyLoadedFiles.add(fileName);
                ApiFactoryProvider.getCacheAccessAPI().putCache("LoadedArchiveFile", alreadyLoadedFiles, 3);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while loading archived file into table {0}", ex);
            throw ex;
        }
    }

    /**
     * Deletes every row of the type's archive table for this customer and login, then removes the
     * loaded-file cache entry. Returns false only when an exception occurs. For a type other than
     * 1 or 2 it deletes nothing and still returns true.
     */
    public Boolean clearloadedFileData(Long customerId, Long loginId, Integer type) {
        Boolean isDeleted = Boolean.TRUE;
        try {
            String tableName = getArchiveTableNameByType(type);
            if (!tableName.isEmpty()) {
                Criteria criteria = new Criteria(Column.getColumn(tableName, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn(tableName, "LOGIN_ID"), loginId, QueryConstants.EQUAL));
                DeleteQuery deleteQuery = new DeleteQueryImpl(tableName);
                deleteQuery.setCriteria(criteria);
                SyMUtil.getPersistence().delete(deleteQuery);
                ApiFactoryProvider.getCacheAccessAPI().removeCache("LoadedArchiveFile", 3);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetching archived file names response {0}", ex);
            isDeleted = Boolean.FALSE;
        }
        return isDeleted;
    }

    private void loadContentToTable(InputStream content, Integer type, Long customerId) throws Exception {
        try {
            // Only type 1 (file audit) can be loaded; type 2 files can still be listed and
            // cleared, but loading them throws here.
            if (type == 1) {
                loadContentToFileAuditArchiveTable(content, customerId);
            } else {
                throw new Exception("Unsupported archive type " + type);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while loading archived file content into table {0}", ex);
            throw ex;
        }
    }

    private void loadContentToFileAuditArchiveTable(InputStream content, Long customerId) throws Exception {
        try {
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
            UEMSCSVReader csvReader = new UEMSCSVReader(new InputStreamReader(content));
            List<String[]> fileData = csvReader.readAll();
            // All rows collect in one DataObject that a single add call stores after the loop, so
            // a bad record stops the file before any of its rows are stored.
            if (fileData != null && fileData.size() > 0) {
                // Record 0 is the header line that the archive task writes first.
                for (int iterator = 1; iterator < fileData.size(); iterator++) {
                    String[] record = fileData.get(iterator);
                    Row archiveRow = new Row("DCMFileAuditArchive");
                    archiveRow.set("CUSTOMER_ID", customerId);
                    // clearloadedFileData matches on this login ID, so it deletes only the rows
                    // this user loaded.
                    archiveRow.set("LOGIN_ID", loginId);
                    dataObject.addRow(fillFileArchiveRow(record, archiveRow));
                }
            }
            SyMUtil.getPersistence().add(dataObject);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while loading archived file content into table {0}", ex);
            throw ex;
        }
    }

    /**
     * Maps CSV columns by position, so each record needs at least 18 values in this order; a
     * shorter record throws ArrayIndexOutOfBoundsException. Values are set as the raw strings from
     * the file.
     */
    private Row fillFileArchiveRow(String[] values, Row row) {
        row.set("FILEAUDIT_ID", values[0]);
        row.set("RESOURCE_NAME", values[1]);
        row.set("DOMAIN_NETBIOS_NAME", values[2]);
        row.set("USER_RESOURCE_NAME", values[3]);
        row.set("FILEAUDIT_OPERATION", values[4]);
        row.set("FILENAME", values[5]);
        row.set("EXTENSION", values[6]);
        row.set("PROCESSNAME", values[7]);
        row.set("DEVICE_NAME", values[8]);
        row.set("DEVICE_INSTANCE_ID", values[9]);
        row.set("FILESIZE", values[10]);
        row.set("NEW_FILENAME", values[11]);
        row.set("OPERATION_BLOCKED", values[12]);
        row.set("IS_DIRECTORY", values[13]);
        row.set("CREATED_TIME", values[14]);
        row.set("MODIFIED_TIME", values[15]);
        row.set("ACCESSED_TIME", values[16]);
        row.set("EVENT_NOTIFIED_TIME", values[17]);
        return row;
    }

    /**
     * Keeps names that start with the type prefix plus the customer ID and are not in the
     * loaded-file cache. For type 1 and customer 5 the prefix is FileAudit_5_, so
     * FileAudit_5_a.csv passes while FileAudit_51_a.csv and DeviceAudit_5_a.csv do not. An
     * exception is logged, and the names accepted so far are returned.
     */
    private List<String> validateSelectedFiles(ArchiveFileWrapperBean archiveFileWrapperBean, Long customerId) {
        List<String> validFiles = new ArrayList<>();
        try {
            List<String> alreadyLoadedFiles = (List<String>) (ApiFactoryProvider.getCacheAccessAPI().getCache("LoadedArchiveFile", 3) != null ? ApiFactoryProvider.getCacheAccessAPI().getCache("LoadedArchiveFile", 3) : null);
            String filePrefix = getFilePrefixByType(archiveFileWrapperBean.getType());
            filePrefix += customerId + "_";
            for (String fileName : archiveFileWrapperBean.getArchiveFiles()) {
                if (fileName.startsWith(filePrefix) && (alreadyLoadedFiles == null || !alreadyLoadedFiles.contains(fileName))) {
                    validFiles.add(fileName);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while validating the selected archive files {0}", ex);
        }
        return validFiles;
    }

    /**
     * Strips the folder part of each path and keeps names with the prefix. The customer ID joins
     * the prefix only when it is above 0, so customer 0 lists every customer's files of that type.
     * For example, with separator / and customer 5, /arch/FileAudit_5_x.csv gives
     * FileAudit_5_x.csv.
     */
    private List<String> filterFileNamesByType(List<String> allFiles, Integer type, Long customerId) {
        List<String> filteredFiles = new ArrayList<>();
        String fileName, filePrefix = getFilePrefixByType(type);
        if (customerId > 0) {
            filePrefix += customerId + "_";
        }
        for (String filePath : allFiles) {
            if (filePath.contains(File.separator)) {
                fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
            } else {
                fileName = filePath;
            }
            if (fileName.startsWith(filePrefix)) {
                filteredFiles.add(fileName);
            }
        }
        return filteredFiles;
    }

    /**
     * An unknown type gives an empty prefix, so filtering then matches on the customer part alone,
     * or on nothing when no customer ID is added.
     */
    private String getFilePrefixByType(Integer type) {
        String prefix = "";
        if (type == 1) {
            prefix = "FileAudit_";
        } else if (type == 2) {
            prefix = "DeviceAudit_";
        }
        return prefix;
    }

    /**
     * An unknown type gives an empty name, which clearloadedFileData treats as nothing to delete.
     */
    private String getArchiveTableNameByType(Integer type) {
        String tableName = "";
        if (type == 1) {
            tableName = "DCMFileAuditArchive";
        } else if (type == 2) {
            tableName = "DCMDeviceAuditArchive";
        }
        return tableName;
    }

    /**
     * Treats null, empty and the "--" placeholder as unreachable without touching the file system.
     * Otherwise it creates the folder if missing, then checks write and delete access by writing
     * and removing an empty temp<millis>.csv file; any exception yields false.
     */
    public boolean isArchiveLocationReachable(String archiveLocation) {
        logger.log(Level.INFO, "invoked isArchiveLocationReachable   ");
        boolean isReachable = false;
        if (archiveLocation == null || archiveLocation.isEmpty() || archiveLocation.equalsIgnoreCase("") || archiveLocation.equals("--")) {
            return false;
        }
        try {
            if (!ApiFactoryProvider.getFileAccessAPI().isDirectory(archiveLocation)) {
                logger.log(Level.INFO, "invoked directory not exist");
                ApiFactoryProvider.getFileAccessAPI().createDirectory(archiveLocation);
            }
            
            long timeStamp = System.currentTimeMillis();
            ApiFactoryProvider.getFileAccessAPI().writeFile(archiveLocation + File.separator + "temp" + timeStamp + ".csv","".getBytes());
            ApiFactoryProvider.getFileAccessAPI().deleteFile(archiveLocation + File.separator + "temp" + timeStamp + ".csv");

            logger.log(Level.INFO, "invoked directory reachable");
            isReachable = true;
        } catch (Exception ex) {
        	logger.log(Level.WARNING, "Error: BackupLocation doesn't have require permissions " + archiveLocation, ex);
            isReachable = false;
        }
        return isReachable;
    }
}
