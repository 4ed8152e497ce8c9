/*
 * Seeds a customer's file-extension data once, from an XML file under the installation directory.
 * fillDefaultFileExtensions checks a per-customer parameter and, if it is not yet set, loads the
 * XML into a DataObject. It stamps the group rows with the system user and the current time, then
 * puts the customer ID on the relation and group rows. Finally it persists them and sets the
 * parameter to "true". Each helper returns the same DataObject it was given after changing its
 * rows, or null when it catches an exception.
 */
package com.me.smp.dcm.core.service;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.utils.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class DefaultFileExtensionService {

    private static Logger logger = Logger.getLogger("DCMLogger");
    /**
     * Used as the customer parameter name whose value "true" marks seeding as done.
     */
    private static final String DEFAULT_FILE_EXTENSION = "DefaultFileExtension";
    
    public void fillDefaultFileExtensions(Long customerId) {
        try {
            // Null or negative IDs return without doing anything; zero passes this check.
            if (customerId == null || customerId < 0) {
                return;
            }
            String status = CustomerParamsHandler.getInstance().getParameterValue(DEFAULT_FILE_EXTENSION, customerId);
            // Any value other than "true", ignoring case, triggers seeding: "TRUE" counts as done,
            // while a missing value or "false" does not.
            if(status==null || !status.equalsIgnoreCase("true")){

                String defaultFileExtensionName = SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "DCM" + File.separator + "file-extensions-tables-data.xml";
                DataObject defaultFileExtensionDO = convertFileExtensionXmlDataToDO(defaultFileExtensionName);
                // A missing XML file yields an empty DataObject, so nothing is written and the
                // flag stays unset, and the next call tries again.
                if (defaultFileExtensionDO != null && !defaultFileExtensionDO.isEmpty()) {
                    Long userID = DMUserHandler.getUserID("DC-SYSTEM-USER");
                    // One timestamp is taken for all rows, so every group gets the same created
                    // and updated time. The customer ID is applied after this step.
                    defaultFileExtensionDO = replaceUserIDandTimeInDO(defaultFileExtensionDO, userID, System.currentTimeMillis());
                    defaultFileExtensionDO = replaceCustomerIdInDO(defaultFileExtensionDO, customerId);
                    SyMUtil.getPersistence().add(defaultFileExtensionDO);
                    // The flag is written only after add returns. If add throws, the catch skips
                    // this line and a later call repeats the seeding.
                    CustomerParamsHandler.getInstance().addOrUpdateParameter(DEFAULT_FILE_EXTENSION,"true", customerId);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while filling default-device-policies.xml", ex);
        }
    }

    /**
     * Sets CUSTOMER_ID on every row of FileExtnToCustomerRel and FileExtensionGroup; a table
     * absent from the DataObject is skipped.
     */
    private DataObject replaceCustomerIdInDO(DataObject extensionDO, Long customerId) {

        try {
            if (extensionDO.containsTable("FileExtnToCustomerRel")) {
                Iterator extnCustIterator = extensionDO.getRows("FileExtnToCustomerRel");
                while (extnCustIterator.hasNext()) {
                    Row extCustRow = (Row) extnCustIterator.next();
                    fillExtnToCustGroupRow(extCustRow, customerId);
                    // updateRow puts the changed row back into the DataObject so the new value is
                    // what gets persisted.
                    extensionDO.updateRow(extCustRow);
                }
            }

            if (extensionDO.containsTable("FileExtensionGroup")) {
                Iterator extnGrpIterator = extensionDO.getRows("FileExtensionGroup");
                while (extnGrpIterator.hasNext()) {
                    Row extGrpRow = (Row) extnGrpIterator.next();
                    fillFileExtensionGroupRow(extGrpRow, customerId);
                    extensionDO.updateRow(extGrpRow);
                }
            }
            return extensionDO;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while getting DO from file-extensions-tables-data.xml", ex);
            return null;
        }
    }
    /**
     * Only FileExtensionGroup rows receive the creator, updater and times; FileExtnToCustomerRel
     * rows are left as they are.
     */
    private DataObject replaceUserIDandTimeInDO(DataObject extensionDO, Long userID, Long currentTime){
        try{
            if(extensionDO.containsTable("FileExtensionGroup")) {
                Iterator fileExtGrpIterator = extensionDO.getRows("FileExtensionGroup");
                while (fileExtGrpIterator.hasNext()) {
                    Row extGrpRow = (Row) fileExtGrpIterator.next();
                    extGrpRow.set("CREATED_BY", userID);
                    extGrpRow.set("UPDATED_BY", userID);
                    extGrpRow.set("CREATED_TIME", currentTime);
                    extGrpRow.set("UPDATED_TIME", currentTime);
                    extensionDO.updateRow(extGrpRow);
                }
            }
            return extensionDO;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while getting replaceUserIDandTimeInDO from file-extensions-tables-data.xml", ex);
        }
        return null;
    }

    /**
     * Parses the file into a DOM and serializes it back to a string. The UTF-8 bytes of that
     * string are passed to convertXMLToDO.
     */
    private DataObject convertFileExtensionXmlDataToDO(String defaultFileExtensionName) {
        DataObject defaultFileExtensionDO;
        StringWriter stringWr = new StringWriter();
        InputStream inputStream = null;
        try {
            // Starts with an empty DataObject, so a missing file returns an empty object rather
            // than null; null comes only from the catch block.
            defaultFileExtensionDO = SyMUtil.getPersistence().constructDataObject();
            if (new File(defaultFileExtensionName).exists()) {
                inputStream = new FileInputStream(defaultFileExtensionName);
                Document doc = XMLUtils.getDocumentBuilderInstance().parse(inputStream);
                Transformer serializer = XMLUtils.getTransformerInstance();
                serializer.transform(new DOMSource(doc),
                        new StreamResult(stringWr));
                String serializedXML = stringWr.toString();
                byte[] serializedXMLBytes = serializedXML.getBytes(StandardCharsets.UTF_8);
                defaultFileExtensionDO = SyMUtil.convertXMLToDO(serializedXMLBytes);
                logger.log(Level.INFO, " ThreadPool.xml File Data Object", defaultFileExtensionDO);
            } else {
                logger.log(Level.INFO, " does not exist", defaultFileExtensionName);
            }
            return defaultFileExtensionDO;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while getting convertFileExtensionXmlDataToDO from file-extensions-tables-data.xml", ex);
        } finally {
            // Closing in finally releases the stream after both success and parse failure; an
            // error while closing is only logged and does not change the return value.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception in closing inputStream", ex);
            }
        }
        return null;
    }
    /**
     * Overwrites any CUSTOMER_ID the XML supplied and returns the same row.
     */
    private Row fillFileExtensionGroupRow(Row fileExtensionGroupRow, Long customerId){

        fileExtensionGroupRow.set("CUSTOMER_ID", customerId);
        return fileExtensionGroupRow;
    }
    private Row fillExtnToCustGroupRow(Row extnToCustRow, Long customerId){

        extnToCustRow.set("CUSTOMER_ID", customerId);
        return extnToCustRow;
    }
}
