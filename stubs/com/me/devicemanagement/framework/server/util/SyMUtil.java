// Stand-in for the host server: parameters as rows of SyMParameter, the server home as the
// installation folder, the persistence handle, and small conversions.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.devicemanagement.framework.utils.XMLUtils;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import java.io.ByteArrayInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SyMUtil {

    protected static Logger logger = Logger.getLogger("SyMLogger");

    public static Persistence getPersistence() {
        return Persistence.getInstance();
    }

    public static String getSyMParameter(String name) {
        return getSyMParameterFromDB(name);
    }

    public static String getSyMParameterFromDB(String name) {
        try {
            Object value = HostDB.value("SELECT PARAM_VALUE FROM SyMParameter WHERE PARAM_NAME = ?", name);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot read SyMParameter " + name, e);
            return null;
        }
    }

    public static void updateSyMParameter(String name, String value) {
        try {
            if (HostDB.update("UPDATE SyMParameter SET PARAM_VALUE = ? WHERE PARAM_NAME = ?", value, name) == 0) {
                HostDB.update("INSERT INTO SyMParameter (PARAM_NAME, PARAM_VALUE) VALUES (?, ?)", name, value);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot write SyMParameter " + name, e);
        }
    }

    public static void deleteSyMParameter(String name) {
        try {
            HostDB.update("DELETE FROM SyMParameter WHERE PARAM_NAME = ?", name);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot delete SyMParameter " + name, e);
        }
    }

    public static String getServerHomeDir() {
        return HostSettings.serverHome().getAbsolutePath();
    }

    public static String getInstallationDir() {
        return HostSettings.serverHome().getAbsolutePath();
    }

    /** A key of conf/product.conf under the server home; null when the file or key is missing. */
    public static String getProductProperty(String key) {
        return ProductUrlLoader.getInstance().getValue(key);
    }

    public static Long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static JSONObject convertStringToJSONObject(String data) {
        return new JSONObject(data);
    }

    /**
     * Reads table data written as XML: each child element of the root is one row of the table
     * its tag names, each attribute one column. Whole numbers become Long, true/false Boolean.
     * The value of a table's generated key column is only a label: the row gets a new key when it is
     * written, and a column of the same name in a later row that holds the same label takes that key.
     */
    public static DataObject convertXMLToDO(byte[] xml) throws Exception {
        Element root = XMLUtils.getDocumentBuilderInstance().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        DataObject dataObject = DataAccess.constructDataObject();
        java.util.Map<String, Object> keys = new java.util.HashMap<>();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Row row = new Row(node.getNodeName());
            NamedNodeMap attributes = node.getAttributes();
            for (int a = 0; a < attributes.getLength(); a++) {
                Node attribute = attributes.item(a);
                String label = attribute.getNodeName().toUpperCase(java.util.Locale.ROOT) + "=" + attribute.getNodeValue();
                if (row.get(attribute.getNodeName()) instanceof com.adventnet.persistence.internal.UniqueValueHolder) {
                    keys.put(label, row.get(attribute.getNodeName()));
                } else {
                    row.set(attribute.getNodeName(), keys.containsKey(label) ? keys.get(label) : typed(attribute.getNodeValue()));
                }
            }
            dataObject.addRow(row);
        }
        return dataObject;
    }

    private static Object typed(String value) {
        if (value.matches("-?\\d{1,18}")) {
            return Long.valueOf(value);
        }
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
            return Boolean.valueOf(value);
        }
        return value;
    }
}
