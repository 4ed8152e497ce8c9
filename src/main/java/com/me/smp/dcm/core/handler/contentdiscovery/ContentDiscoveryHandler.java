/*
 * Stores a content discovery report, received as a JSON string for one computer, as a tree of
 * database rows. loadDiscoveredFileContent parses the string, looks up the computer's resource ID
 * and saves a root directory row. processDirectoryJson then walks the child keys of a directory
 * object, and processSubFoldersAndFiles sends each child to processSubFolder or processFile.
 * processSubFolder saves its row and calls processDirectoryJson again with the new row's ID. So
 * nesting is followed by recursion, and every saved row carries the root ID plus, below the root,
 * the ID of its enclosing folder.
 */
package com.me.smp.dcm.core.handler.contentdiscovery;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.dataprovider.ResourceDataProvider;
import com.me.smp.dcm.core.dataprovider.contentdiscovery.ContentDiscoveryDataProvider;

import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentDiscoveryHandler {
    Logger logger = Logger.getLogger("DeviceAuditLogger");
    
    /**
     * strBuff must hold the root directory object with keys FRN, ST, TS, TF, TFR, CFC and CFRC; a
     * missing key, or any failure that reaches this level, is logged here rather than thrown.
     */
    public void loadDiscoveredFileContent(String strBuff, String computerName) {
        JSONObject jsonObject = null;
        try {
            jsonObject = SyMUtil.convertStringToJSONObject(strBuff);
            Long computerID = ResourceDataProvider.getComputerResourceID(computerName);
            // An ID below 1 means no row is stored and the completion message is not logged.
            if (computerID < 1L) {
                return;
            }

            // A null parse result skips storage but still logs completion.
            if (jsonObject != null) {
                Properties rootDirectoryBean = new Properties();
                rootDirectoryBean.put("directoryName", jsonObject.getString("FRN"));
                rootDirectoryBean.put("detectedTime", jsonObject.getLong("ST"));
                rootDirectoryBean.put("totalSize", jsonObject.getLong("TS"));
                rootDirectoryBean.put("totalFileCount", jsonObject.getLong("TF"));
                rootDirectoryBean.put("totalFolderCount", jsonObject.getLong("TFR"));
                rootDirectoryBean.put("fileCont", jsonObject.getLong("CFC"));
                rootDirectoryBean.put("folderCount", jsonObject.getLong("CFRC"));
                rootDirectoryBean.put("resourceID", computerID);
                
                Long rootDirectoryID = new ContentDiscoveryDataProvider().addRootDirectory(rootDirectoryBean);
                // Children are walked only when the root reports files or folders; for example, TF
                // 0 with TFR 0 stores the root row alone. The root tests its TF and TFR values,
                // while subfolders test CFC and CFRC.
                if ((Long) rootDirectoryBean.get("totalFileCount") > 0 || (Long) rootDirectoryBean.get("totalFolderCount") > 0) {
                    processDirectoryJson(rootDirectoryID, jsonObject, null);
                }
            }
            
            logger.log(Level.INFO, "Content discovery detail processing completed.");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception caught in loadDiscoveredFileContent Into Table : ", ex);
        }
    }
    
    /**
     * subDirectoryID is null for children of the root and otherwise holds the ID of the folder row
     * that owns them. Every key beginning with F except FRN is taken as a child, and its value is
     * cast to JSONObject; the root's count keys and FRN are passed over.
     */
    public void processDirectoryJson(Long rootDirectoryID, JSONObject jsonObject, Long subDirectoryID) throws JSONException {
        Iterator keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            if (key.startsWith("FR") || key.startsWith("F")) {
                if (!key.startsWith("FRN")) {
                    processSubFoldersAndFiles(rootDirectoryID, key, (JSONObject) jsonObject.get(key), subDirectoryID);
                }
            }
        }
    }
    
    /**
     * A key starting with FR (other than FRN) is a subfolder, and any other key starting with F is
     * a file.
     */
    public void processSubFoldersAndFiles(Long rootDirectoryID, String key, JSONObject jsonObject, Long subDirectoryID) {
        try {
            if ((key.startsWith("FR")) && (! (key.startsWith("FRN")))) {
                processSubFolder(rootDirectoryID, jsonObject, subDirectoryID);
            } else if ((key.startsWith("F")) && (! (key.startsWith("FRN")))) {
                processFile(rootDirectoryID, jsonObject, subDirectoryID);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception caught in processSubFoldersAndFiles : ", ex);
        }
    }
    
    /**
     * Saves the folder row and, if CFC or CFRC is above zero, recurses with the new row's ID so
     * its children point to it as parent. parentDirectoryID is left out for top-level folders.
     */
    public void processSubFolder(Long rootDirectoryID, JSONObject folderJSON, Long subDirectoryID) {
        try {
            Properties subDirectoryBean = new Properties();
            subDirectoryBean.put("rootDirectoryID", rootDirectoryID);
            if (subDirectoryID != null) {
                subDirectoryBean.put("parentDirectoryID", subDirectoryID);
            }
            subDirectoryBean.put("fileCount", folderJSON.getLong("CFC"));
            subDirectoryBean.put("folderCount", folderJSON.getLong("CFRC"));
            subDirectoryBean.put("subDirectoryName", folderJSON.getString("FRN"));

            Long subDirID = new ContentDiscoveryDataProvider().addSubDirectory(subDirectoryBean);
            if ((Long) subDirectoryBean.get("fileCount") > 0 || (Long) subDirectoryBean.get("folderCount") > 0) {
                processDirectoryJson(rootDirectoryID, folderJSON, subDirID);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception caught in processFile: ", ex);
        }
    }
    
    /**
     * Saves one file row from FN, FE and FS; subDirectoryID is omitted when the file sits directly
     * under the root.
     */
    public void processFile(Long rootDirectoryID, JSONObject fileJSON, Long subDirectoryID) {
        try {
            Properties directoryFileBean = new Properties();
            directoryFileBean.put("rootDirectoryID", rootDirectoryID);
            if (subDirectoryID != null) {
                directoryFileBean.put("subDirectoryID", subDirectoryID);
            }
            directoryFileBean.put("fileName", fileJSON.getString("FN"));
            directoryFileBean.put("fileExtension", fileJSON.getString("FE"));
            directoryFileBean.put("fileSize", fileJSON.getLong("FS"));

            new ContentDiscoveryDataProvider().addDirectoryFile(directoryFileBean);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception caught in processFile: ", ex);
        }
    }
}
