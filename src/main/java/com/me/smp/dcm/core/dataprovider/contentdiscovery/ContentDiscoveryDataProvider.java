/*
 * Stores and reads content-discovery records in three tables linked by ROOT_DIRECTORY_ID:
 * ResourceRootDir for each scanned root directory of a resource, SubDirectory for folders under
 * it, and DirectoryFile for files. Callers add a root first and get back its generated ID. They
 * then add subdirectories and files, passing generated IDs through Properties beans; a child
 * folder's parentDirectoryID is the ID returned for its parent, and a file's subDirectoryID is the
 * ID of the folder that holds it. Reads return HashMap beans: a list of a resource's roots, a root
 * with its top-level folders and files, or one subdirectory with its direct children and files.
 * Persistence work runs inside try/catch blocks that log through SyMLogger, so a failure shows up
 * as a null or empty result rather than an exception.
 */
package com.me.smp.dcm.core.dataprovider.contentdiscovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class ContentDiscoveryDataProvider
{
    /**
     * Passed as the class name to every SyMLogger.error call; SM_LOGGER below is the DCMLogger
     * logger those calls write to.
     */
    private final static String SOURCE_CLASS = "ContentDiscoveryDataProvider";
    private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

    /**
     * Inserts one ResourceRootDir row built from the bean. It returns the ROOT_DIRECTORY_ID taken
     * from the DataObject that the persistence add hands back, which is where the generated key
     * appears. The file count is read from the key "fileCont", which is the same key
     * getRootDirectoryDetails writes, so callers must use that spelling.
     */
    public Long addRootDirectory(final Properties rootDirectoryBean)
    {
        final String sourceMethod = "addOrUpdateRootDirectory";
        // The starting value is any rootDirectoryID already in the bean, and it is returned
        // unchanged if the insert throws or comes back empty. This cast runs before the try, so a
        // non-Long value there throws ClassCastException to the caller.
        Long rootDirectoryID = rootDirectoryBean.get("rootDirectoryID") != null ? (Long) rootDirectoryBean.get("rootDirectoryID") : null;
        try {
            DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
            final Row rootDirectoryRow = new Row("ResourceRootDir");
            rootDirectoryRow.set("RESOURCE_ID", rootDirectoryBean.get("resourceID"));
            rootDirectoryRow.set("ROOT_DIR_NAME", rootDirectoryBean.get("directoryName"));
            rootDirectoryRow.set("FILE_COUNT", rootDirectoryBean.get("fileCont"));
            rootDirectoryRow.set("FOLDER_COUNT", rootDirectoryBean.get("folderCount"));
            rootDirectoryRow.set("TOTAL_FILE_COUNT", rootDirectoryBean.get("totalFileCount"));
            rootDirectoryRow.set("TOTAL_FOLDER_COUNT", rootDirectoryBean.get("totalFolderCount"));
            rootDirectoryRow.set("TOTAL_SIZE", rootDirectoryBean.get("totalSize"));
            rootDirectoryRow.set("TOTAL_SIZE_UNIT", rootDirectoryBean.get("totalSizeUnit"));
            rootDirectoryRow.set("DETECTED_TIME", rootDirectoryBean.get("detectedTime"));
            dataObject.addRow(rootDirectoryRow);
            // The returned DataObject must be kept, because the new row with its generated
            // ROOT_DIRECTORY_ID is read from it, not from the one that was built.
            dataObject = SyMUtil.getPersistence().add(dataObject);
            if (!dataObject.isEmpty()) {
                final Row rootRow = dataObject.getFirstRow("ResourceRootDir");
                rootDirectoryID = (Long) rootRow.get("ROOT_DIRECTORY_ID");
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, ContentDiscoveryDataProvider.SOURCE_CLASS, sourceMethod, "Exception : ", e);
        }
        return rootDirectoryID;
    }
    
    /**
     * Inserts one DirectoryFile row and returns nothing, so the caller cannot tell whether it
     * succeeded; a failure is only logged.
     */
    public void addDirectoryFile(final Properties directoryFileBean)
    {
        final String sourceMethod = "addDirectoryFile";
        try {
            DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
            final Row directoryFileRow = new Row("DirectoryFile");
            directoryFileRow.set("ROOT_DIRECTORY_ID", directoryFileBean.get("rootDirectoryID"));
            // A missing or non-positive subDirectoryID is stored as null, meaning the file sits
            // directly in the root. For example 0 becomes null and 17 stays 17.
            // getRootDirectoryDetails finds root files by that null value. The (long) cast unboxes
            // a Long, and any other type throws inside the try.
            directoryFileRow.set("SUB_DIRECTORY_ID", (directoryFileBean.get("subDirectoryID") != null && (long) directoryFileBean.get("subDirectoryID") > 0) ? directoryFileBean.get("subDirectoryID") : null);
            directoryFileRow.set("FILE_NAME", directoryFileBean.get("fileName"));
            directoryFileRow.set("FILE_EXTENSION", directoryFileBean.get("fileExtension"));
            directoryFileRow.set("FILE_SIZE", directoryFileBean.get("fileSize"));
            directoryFileRow.set("FILE_SIZE_UNIT", directoryFileBean.get("fileSizeUnit"));
            dataObject.addRow(directoryFileRow);
            SyMUtil.getPersistence().add(dataObject);
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, ContentDiscoveryDataProvider.SOURCE_CLASS, sourceMethod, "Exception : ", e);
        }
    }
    
    /**
     * Inserts one SubDirectory row and returns its generated SUB_DIRECTORY_ID. If the insert
     * fails, the method falls back to any subDirectoryID already in the bean, or null.
     */
    public Long addSubDirectory(final Properties subDirectoryBean)
    {
        final String sourceMethod = "addSubDirectory";
        Long subDirID = subDirectoryBean.get("subDirectoryID") != null ? (Long) subDirectoryBean.get("subDirectoryID") : null;
        try {
            DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
            final Row directoryFileRow = new Row("SubDirectory");
            directoryFileRow.set("ROOT_DIRECTORY_ID", subDirectoryBean.get("rootDirectoryID"));
            // A missing or non-positive parentDirectoryID is stored as null, which marks a
            // top-level folder directly under the root. Those are the folders the null-parent join
            // in getRootDirectoryDetails lists. Deeper folders keep their parent's ID, which
            // getSubDirectories matches.
            directoryFileRow.set("PARENT_DIR_ID", (subDirectoryBean.get("parentDirectoryID") != null && (long) subDirectoryBean.get("parentDirectoryID") > 0) ? subDirectoryBean.get("parentDirectoryID") : null);
            directoryFileRow.set("SUB_DIR_NAME", subDirectoryBean.get("subDirectoryName"));
            directoryFileRow.set("FILE_COUNT", subDirectoryBean.get("fileCount"));
            directoryFileRow.set("FOLDER_COUNT", subDirectoryBean.get("folderCount"));
            dataObject.addRow(directoryFileRow);
            // The generated SUB_DIRECTORY_ID is read from this returned DataObject. Callers need
            // it as the parentDirectoryID of child folders and the subDirectoryID of the files
            // inside.
            dataObject = SyMUtil.getPersistence().add(dataObject);
            if (!dataObject.isEmpty()) {
                final Row dirRow = dataObject.getFirstRow("SubDirectory");
                subDirID = (Long) dirRow.get("SUB_DIRECTORY_ID");
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, ContentDiscoveryDataProvider.SOURCE_CLASS, sourceMethod, "Exception : ", e);
        }
        return subDirID;
    }
    
    /**
     * Lists every root directory recorded for one resource, with ID, name, detection time and
     * total size. It leaves out the file and folder counts that getRootDirectoryDetails adds.
     */
    public List<HashMap<String, Object>> getResourceRootDirectory(final Long resourceID)
    {
        final String sourceMethod = "getResourceRootDirectory";
        // Stays an empty list when the resource has no root directories or the query fails. If a
        // row throws while being mapped, the entries already added are returned.
        List<HashMap<String, Object>> rootDirectoryBasicBeans = new ArrayList<HashMap<String, Object>>();
        try {
            // A single-table fetch with RESOURCE_ID equal to the given value; no join is needed
            // because only root columns are mapped.
            final DataObject dataObject = SyMUtil.getPersistence().get("ResourceRootDir", new Criteria(Column.getColumn("ResourceRootDir", "RESOURCE_ID"), (Object)resourceID, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                rootDirectoryBasicBeans = new ArrayList<HashMap<String, Object>>();
                for (final Iterator<Row> iterator = dataObject.getRows("ResourceRootDir"); iterator.hasNext();) {
                    final Row rootRow = iterator.next();
                    final HashMap<String, Object> rootDirectoryBasicBean = new HashMap<String, Object>();
                    rootDirectoryBasicBean.put("rootDirectoryID", (Long) rootRow.get("ROOT_DIRECTORY_ID"));
                    // ROOT_DIR_NAME and TOTAL_SIZE_UNIT are converted with toString, so a null
                    // value in either column throws and is caught below.
                    rootDirectoryBasicBean.put("directoryName", rootRow.get("ROOT_DIR_NAME").toString());
                    rootDirectoryBasicBean.put("detectedTime", (Long) rootRow.get("DETECTED_TIME"));
                    rootDirectoryBasicBean.put("totalSize", (Long) rootRow.get("TOTAL_SIZE"));
                    rootDirectoryBasicBean.put("totalSizeUnit", rootRow.get("TOTAL_SIZE_UNIT").toString());
                    rootDirectoryBasicBeans.add(rootDirectoryBasicBean);
                }
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, ContentDiscoveryDataProvider.SOURCE_CLASS, sourceMethod, "Exception : ", e);
        }
        return rootDirectoryBasicBeans;
    }
    
    /**
     * Loads one root directory with its top-level folders and the files lying directly in it,
     * using a single joined query. It returns null when no root has that ID or when mapping
     * throws.
     */
    public HashMap<String, Object> getRootDirectoryDetails(final Long rootDirectoryID)
    {
        final String sourceMethod = "getRootDirectoryDetails";
        HashMap<String,Object> rootDirectoryDetailsWrapperBean = null;
        try {
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ResourceRootDir"));
            Criteria directoryCriteria = new Criteria(Column.getColumn("ResourceRootDir", "ROOT_DIRECTORY_ID"), (Object)Column.getColumn("SubDirectory", "ROOT_DIRECTORY_ID"), QueryConstants.EQUAL);
            // The PARENT_DIR_ID-is-null condition sits in the join, not the WHERE clause. That
            // keeps nested folders out of the join without dropping the root row.
            directoryCriteria = directoryCriteria.and(new Criteria(Column.getColumn("SubDirectory", "PARENT_DIR_ID"), (Object)null, QueryConstants.EQUAL));
            // A LEFT_JOIN keeps the root row even when it has no folders. With an inner join, an
            // empty root would produce no rows, and the method would return null.
            selectQuery.addJoin(new Join("ResourceRootDir", "SubDirectory", directoryCriteria, Join.LEFT_JOIN));
            Criteria fileCriteria = new Criteria(Column.getColumn("ResourceRootDir", "ROOT_DIRECTORY_ID"), (Object)Column.getColumn("DirectoryFile", "ROOT_DIRECTORY_ID"), QueryConstants.EQUAL);
            // As with folders, only files whose SUB_DIRECTORY_ID is null are joined, so files
            // stored inside a subdirectory are not listed at root level.
            fileCriteria = fileCriteria.and(new Criteria(Column.getColumn("DirectoryFile", "SUB_DIRECTORY_ID"), (Object)null, QueryConstants.EQUAL));
            selectQuery.addJoin(new Join("ResourceRootDir", "DirectoryFile", fileCriteria, Join.LEFT_JOIN));
            selectQuery.setCriteria(new Criteria(Column.getColumn("ResourceRootDir", "ROOT_DIRECTORY_ID"), (Object)rootDirectoryID, QueryConstants.EQUAL));
            // Selecting every column makes the DataObject hold rows for all three joined tables,
            // which getRows reads per table below.
            selectQuery.addSelectColumn(new Column((String)null, "*"));
            final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                final Row rootRow = dataObject.getFirstRow("ResourceRootDir");
                rootDirectoryDetailsWrapperBean = new HashMap<String,Object>();
                final Properties directoryFileBean = new Properties();
                rootDirectoryDetailsWrapperBean.put("rootDirectoryID", (Long) rootRow.get("ROOT_DIRECTORY_ID"));
                rootDirectoryDetailsWrapperBean.put("directoryName", rootRow.get("ROOT_DIR_NAME").toString());
                rootDirectoryDetailsWrapperBean.put("detectedTime", (Long) rootRow.get("DETECTED_TIME"));
                rootDirectoryDetailsWrapperBean.put("totalSize", (Long) rootRow.get("TOTAL_SIZE"));
                rootDirectoryDetailsWrapperBean.put("totalSizeUnit", rootRow.get("TOTAL_SIZE_UNIT").toString());
                rootDirectoryDetailsWrapperBean.put("resourceID", (Long) rootRow.get("RESOURCE_ID"));
                rootDirectoryDetailsWrapperBean.put("folderCount", (Long) rootRow.get("FOLDER_COUNT"));
                rootDirectoryDetailsWrapperBean.put("fileCont", (Long) rootRow.get("FILE_COUNT"));
                rootDirectoryDetailsWrapperBean.put("totalFolderCount", (Long) rootRow.get("TOTAL_FOLDER_COUNT"));
                rootDirectoryDetailsWrapperBean.put("totalFileCount", (Long) rootRow.get("TOTAL_FILE_COUNT"));
                // Both list keys are always put here, as empty lists when the root has no folders
                // or files. getSubDirectoryDetails instead omits a key in that case.
                Iterator iterator = dataObject.getRows("SubDirectory");
                rootDirectoryDetailsWrapperBean.put("subDirectoryBeans" , this.setSubDirectories(iterator));
                iterator = dataObject.getRows("DirectoryFile");
                rootDirectoryDetailsWrapperBean.put("directoryFileBeans" , this.setDirectoryFiles(iterator));
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, ContentDiscoveryDataProvider.SOURCE_CLASS, sourceMethod, "Exception : ", e);
        }
        return rootDirectoryDetailsWrapperBean;
    }
    
    /**
     * Builds one subdirectory's view from three separate queries: the folder itself, the folders
     * whose parent it is, and the files it holds. It returns null if the folder is not found under
     * that root.
     */
    public HashMap<String,Object> getSubDirectoryDetails(final Long rootDirectoryID, final Long subDirectoryID)
    {
        final String sourceMethod = "getSubDirectoryDetails";
        HashMap<String,Object> subDirectoryDetailsWrapperBean = null;
        try {
            final HashMap<String,Object> subDirectoryBean = this.getSubDirectoryBean(rootDirectoryID, subDirectoryID);
            if (subDirectoryBean != null) {
                subDirectoryDetailsWrapperBean = new HashMap<String,Object>();
                // The wrapper starts as a copy of the folder's own fields, and the child lists are
                // added to it next.
                subDirectoryDetailsWrapperBean.putAll(subDirectoryBean);
                // If there are no child folders, or the query failed and returned null, the
                // subDirectoryBeans key is left out rather than set to an empty list, so callers
                // must handle a missing key.
                DataObject dataObject = this.getSubDirectories(rootDirectoryID, subDirectoryID);
                if (dataObject != null && !dataObject.isEmpty()) {
                    final Iterator iterator = dataObject.getRows("SubDirectory");
                    subDirectoryDetailsWrapperBean.put("subDirectoryBeans" , this.setSubDirectories(iterator));
                }
                // The same variable is reused for the file query, and directoryFileBeans is
                // likewise left out when the folder holds no files.
                dataObject = this.getSubDirectoryFiles(rootDirectoryID, subDirectoryID);
                if (dataObject != null && !dataObject.isEmpty()) {
                    final Iterator iterator = dataObject.getRows("DirectoryFile");
                    subDirectoryDetailsWrapperBean.put("directoryFileBeans" , this.setDirectoryFiles(iterator));
                }
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, ContentDiscoveryDataProvider.SOURCE_CLASS, sourceMethod, "Exception : ", e);
        }
        return subDirectoryDetailsWrapperBean;
    }
    
    /**
     * Turns SubDirectory rows into map beans. Exceptions are not caught here. A null
     * SUB_DIR_NAME throws, and the calling method's catch logs it.
     */
    private List<HashMap<String, Object>> setSubDirectories(final Iterator iterator)
    {
        // Returns an empty list when the iterator has no rows. parentDirectoryID stays null for
        // top-level folders, because the column is copied without change.
        final List<HashMap<String, Object>> subDirectoryBeans = new ArrayList<HashMap<String, Object>>();
        while (iterator.hasNext()) {
            final Row subRow = (Row) iterator.next();
            final HashMap<String, Object> subDirectoryBean = new HashMap<String, Object>();
            subDirectoryBean.put("subDirectoryID", (Long) subRow.get("SUB_DIRECTORY_ID"));
            subDirectoryBean.put("rootDirectoryID", (Long) subRow.get("ROOT_DIRECTORY_ID"));
            subDirectoryBean.put("parentDirectoryID", (Long) subRow.get("PARENT_DIR_ID"));
            subDirectoryBean.put("folderCount", (Long) subRow.get("FOLDER_COUNT"));
            subDirectoryBean.put("fileCount", (Long) subRow.get("FILE_COUNT"));
            subDirectoryBean.put("subDirectoryName", subRow.get("SUB_DIR_NAME").toString());
            subDirectoryBeans.add(subDirectoryBean);
        }
        return subDirectoryBeans;
    }
    
    /**
     * Turns DirectoryFile rows into map beans. A null FILE_NAME, FILE_EXTENSION or
     * FILE_SIZE_UNIT throws to the caller, where it is caught.
     */
    private List<HashMap<String, Object>> setDirectoryFiles(final Iterator iterator)
    {
        // Returns an empty list when there are no rows. subDirectoryID is null for files that lie
        // directly in the root.
        final List<HashMap<String, Object>> directoryFileBeans = new ArrayList<HashMap<String, Object>>();
        while (iterator.hasNext()) {
            final Row fileRow = (Row) iterator.next();
            final HashMap<String, Object> directoryFileBean = new HashMap<String, Object>();
            directoryFileBean.put("subDirectoryID", (Long) fileRow.get("SUB_DIRECTORY_ID"));
            directoryFileBean.put("rootDirectoryID", (Long) fileRow.get("ROOT_DIRECTORY_ID"));
            directoryFileBean.put("directoryFileID", (Long) fileRow.get("DIR_FILE_ID"));
            directoryFileBean.put("fileSize", (Long) fileRow.get("FILE_SIZE"));
            directoryFileBean.put("fileName", fileRow.get("FILE_NAME").toString());
            directoryFileBean.put("fileExtension", fileRow.get("FILE_EXTENSION").toString());
            directoryFileBean.put("fileSizeUnit", fileRow.get("FILE_SIZE_UNIT").toString());
            directoryFileBeans.add(directoryFileBean);
        }
        return directoryFileBeans;
    }
    
    
    /**
     * Reads a single SubDirectory row matching both IDs. A subdirectory ID that belongs to a
     * different root therefore yields null. Only the first row is mapped, with the same keys
     * setSubDirectories uses.
     */
    private HashMap<String,Object> getSubDirectoryBean(final Long rootDirectoryID, final Long subDirectoryID)
    {
        final String sourceMethod = "getSubDirectoryBean";
        HashMap<String,Object> subDirectoryBean = null;
        try {
            Criteria directoryCriteria = new Criteria(Column.getColumn("SubDirectory", "ROOT_DIRECTORY_ID"), (Object)rootDirectoryID, QueryConstants.EQUAL);
            directoryCriteria = directoryCriteria.and(new Criteria(Column.getColumn("SubDirectory", "SUB_DIRECTORY_ID"), (Object)subDirectoryID, QueryConstants.EQUAL));
            final DataObject dataObject = SyMUtil.getPersistence().get("SubDirectory", directoryCriteria);
            if (!dataObject.isEmpty()) {
                subDirectoryBean = new HashMap<String,Object>();
                final Row subRow = dataObject.getFirstRow("SubDirectory");
                subDirectoryBean.put("subDirectoryID", (Long) subRow.get("SUB_DIRECTORY_ID"));
                subDirectoryBean.put("rootDirectoryID", (Long) subRow.get("ROOT_DIRECTORY_ID"));
                subDirectoryBean.put("parentDirectoryID", (Long) subRow.get("PARENT_DIR_ID"));
                subDirectoryBean.put("folderCount", (Long) subRow.get("FOLDER_COUNT"));
                subDirectoryBean.put("fileCount", (Long) subRow.get("FILE_COUNT"));
                subDirectoryBean.put("subDirectoryName", subRow.get("SUB_DIR_NAME").toString());
            }
        }
        catch (Exception e) {
            SyMLogger.error(SM_LOGGER, ContentDiscoveryDataProvider.SOURCE_CLASS, sourceMethod, "Exception : ", e);
        }
        return subDirectoryBean;
    }
    
    /**
     * Fetches the folders one level below the given folder by matching PARENT_DIR_ID to it within
     * the root. Deeper descendants are not included. It returns null if the query throws, a case
     * getSubDirectoryDetails checks for.
     */
    private DataObject getSubDirectories(final Long rootDirectoryID, final Long subDirectoryID)
    {
        final String sourceMethod = "getSubDirectories";
        DataObject dataObject = null;
        try {
            Criteria directoryCriteria = new Criteria(Column.getColumn("SubDirectory", "ROOT_DIRECTORY_ID"),(Object)rootDirectoryID, QueryConstants.EQUAL);
            directoryCriteria = directoryCriteria.and(new Criteria(Column.getColumn("SubDirectory", "PARENT_DIR_ID"), (Object)subDirectoryID, QueryConstants.EQUAL));
            dataObject = SyMUtil.getPersistence().get("SubDirectory", directoryCriteria);
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, ContentDiscoveryDataProvider.SOURCE_CLASS, sourceMethod, "Exception : ", e);
        }
        return dataObject;
    }
    
    /**
     * Fetches the files whose SUB_DIRECTORY_ID equals the given folder within the root. It returns
     * null on failure, and getSubDirectoryDetails then leaves out the file list.
     */
    private DataObject getSubDirectoryFiles(final Long rootDirectoryID, final Long subDirectoryID)
    {
        final String sourceMethod = "getSubDirectoryFiles";
        DataObject dataObject = null;
        try {
            Criteria fileCriteria = new Criteria(Column.getColumn("DirectoryFile", "ROOT_DIRECTORY_ID"), (Object)rootDirectoryID, QueryConstants.EQUAL);
            fileCriteria = fileCriteria.and(new Criteria(Column.getColumn("DirectoryFile", "SUB_DIRECTORY_ID"), (Object)subDirectoryID, QueryConstants.EQUAL));
            dataObject = SyMUtil.getPersistence().get("DirectoryFile", fileCriteria);
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, ContentDiscoveryDataProvider.SOURCE_CLASS, sourceMethod, "Exception : ", e);
        }
        return dataObject;
    }
    
}
