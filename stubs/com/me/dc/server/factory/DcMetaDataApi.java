// Stand-in for the host server: the metadata agents download (files under client-data, see DCMetaDataUtil).
package com.me.dc.server.factory;

import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.dc.som.core.DcMetaDataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;

public class DcMetaDataApi {

    /** Work on the metadata files. */
    private interface FileWork {
        void run() throws Exception;
    }

    public void addOrUpdateMetaData(String metaDataKey, Long customerId, String domainName) throws SyMException {
        run(() -> DCMetaDataUtil.getInstance().addOrUpdateMetaData(metaDataKey, customerId, domainName));
    }

    public void generateMetaData(DcMetaDataObject metaDataObject) throws SyMException {
        run(() -> DCMetaDataUtil.getInstance().generateMetaData(metaDataObject));
    }

    public void addOrUpdateMasterRepository(String metaDataKey, String fileName, String checksum, int dataScope, Long customerId) throws SyMException {
        run(() -> DCMetaDataUtil.getInstance().addOrUpdateMasterRepository(metaDataKey, customerId));
    }

    public void generateMasterMetaData(Long customerId) throws SyMException {
        run(() -> DCMetaDataUtil.getInstance().generateMasterMetaData(customerId));
    }

    public String getMetaDataFileNameForKey(String metaDataKey) {
        return metaDataKey + ".xml";
    }

    public String getConfigFileName(Integer configId) {
        return "config-" + configId + ".xml";
    }

    public void generateAgentSettingsXML(Long customerId) throws SyMException {
        AgentSettingsUtil.generateAgentSettingsXMLs(customerId);
    }

    private static void run(FileWork work) throws SyMException {
        try {
            work.run();
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }
}
