// Stand-in for the host server: the folders and files agents would download, under
// <server home>/client-data/<customer>: collections/<id>/..., domain-data/<domain>/..., metadata indexes.
package com.adventnet.sym.server.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.json.Do2JsonConverter;
import com.me.dc.som.core.DcMetaDataObject;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.start.HostSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.json.JSONTokener;
import org.json.XML;

public class DCMetaDataUtil {

    /** Scope of master repository data kept per customer. */
    public static final int DS_CUSTOMER_WISE_DATA = 1;

    private static final Logger LOGGER = Logger.getLogger(DCMetaDataUtil.class.getName());
    private static final DCMetaDataUtil INSTANCE = new DCMetaDataUtil();

    public static DCMetaDataUtil getInstance() {
        return INSTANCE;
    }

    public String getClientDataDir(Long customerId) {
        return HostSettings.serverHome() + File.separator + "client-data" + File.separator + customerId;
    }

    public String getCollnFolderPath(Long customerId, Long collectionId) {
        return getClientDataDir(customerId) + File.separator + "collections" + File.separator + collectionId;
    }

    public String getXMLFilePathForColln(Long customerId, Long collectionId, String fileName) {
        return getCollnFolderPath(customerId, collectionId) + File.separator + fileName;
    }

    public String getXMLFilePathForDomain(Long customerId, String domainName, String fileName) {
        return domainDir(customerId, domainName) + File.separator + fileName;
    }

    /** Writes the rows of the DataObject to the file as XML. */
    public void generateXML(DataObject dataObject, String filePath) throws Exception {
        Object json = new JSONTokener(Do2JsonConverter.getJsonString(dataObject)).nextValue();
        writeXML(new File(filePath), json, "DataObject");
    }

    /** Writes the JSON value to the file as XML under the root element. */
    static void writeXML(File file, Object json, String root) throws Exception {
        write(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + XML.toString(json, root));
    }

    /** Writes, for each domain, an index of the metadata keys with their file names and versions. */
    public synchronized void generateMetaData(DcMetaDataObject metaData) throws Exception {
        for (String domain : metaData.getDomains()) {
            Properties versions = load(new File(domainDir(metaData.getCustomerId(), domain), "metadata-versions.properties"));
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MetaData module=\"")
                    .append(XML.escape(metaData.getModuleName())).append("\">\n");
            for (String key : metaData.getMetaDataKeys()) {
                xml.append("  <Entry key=\"").append(XML.escape(key)).append("\" file=\"").append(XML.escape(key + ".xml"))
                        .append("\" version=\"").append(versions.getProperty(key, "0")).append("\"/>\n");
            }
            write(new File(domainDir(metaData.getCustomerId(), domain), "metadata-" + metaData.getModuleName() + ".xml"), xml.append("</MetaData>\n").toString());
        }
        LOGGER.info("Metadata generated: " + metaData);
    }

    /** Records a new version of the key's file for the domain. */
    public void addOrUpdateMetaData(String key, Long customerId, String domainName) throws Exception {
        bumpVersion(new File(domainDir(customerId, domainName), "metadata-versions.properties"), key);
    }

    /** Records a new version of the key's file in the customer's master repository. */
    public void addOrUpdateMasterRepository(String key, Long customerId) throws Exception {
        bumpVersion(new File(getClientDataDir(customerId), "master-repository.properties"), key);
    }

    /** Writes the customer's master repository index. */
    public synchronized void generateMasterMetaData(Long customerId) throws Exception {
        Properties versions = load(new File(getClientDataDir(customerId), "master-repository.properties"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MasterMetaData>\n");
        for (String key : new TreeSet<>(versions.stringPropertyNames())) {
            xml.append("  <Entry key=\"").append(XML.escape(key)).append("\" version=\"").append(versions.getProperty(key)).append("\"/>\n");
        }
        write(new File(getClientDataDir(customerId), "master-metadata.xml"), xml.append("</MasterMetaData>\n").toString());
    }

    private synchronized void bumpVersion(File index, String key) throws Exception {
        Properties versions = load(index);
        versions.setProperty(key, String.valueOf(System.currentTimeMillis()));
        index.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(index)) {
            versions.store(out, null);
        }
    }

    private String domainDir(Long customerId, String domainName) {
        return getClientDataDir(customerId) + File.separator + "domain-data" + File.separator + domainName;
    }

    private static Properties load(File file) throws Exception {
        Properties props = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            }
        }
        return props;
    }

    private static void write(File file, String content) throws Exception {
        ApiFactoryProvider.getFileAccessAPI().writeFile(file.getPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
