/*
 * Implements DCMAPIFactory, the device control entry points used by other modules. These cover
 * metadata and XML generation for collections, policy and user group mapping cleanup, audit table
 * joins for reports, enabling and disabling the addon, and agent settings. Most methods create a
 * new handler or data provider per call, log any exception, and return a default such as false, an
 * empty bean or the unchanged query. The addon and agent setting methods have no catch and
 * propagate errors. deleteUserGroupMapping chains several steps: it removes the group's policy
 * mappings, collects the affected collections, regenerates their versions and XML, and then
 * regenerates metadata for each collection through SMPAPIFactoryProvider.getDCMAPI().
 */
package com.me.smp.dcm.api.v1.controller;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.me.dc.server.factory.smp.DCMAPIFactory;
import com.me.dc.server.factory.smp.SMPAPIFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.api.v1.model.CreatedWrapperBean;
import com.me.smp.common.collections.ISMPPolicyDataProvider;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.util.SMPPolicyUtil;
import com.me.smp.dcm.core.addon.DCMAddonHandler;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.handler.DCMConfigHandler;
import com.me.smp.dcm.core.handler.deviceaudit.DeviceAuditReportHandler;
import com.me.smp.dcm.core.handler.fileaudit.FileAuditReportHandler;
import com.me.smp.dcm.core.service.DCPAgentSettingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCMController implements DCMAPIFactory {
    private static Logger logger = Logger.getLogger("SMPAPILogger");
    private static Logger fsLogger = Logger.getLogger("FSAuditLogger");

    @Override
    public void generateDCMMetaData(Long collectionId, Long customerID, int osType) {
        try {
            new DCMConfigHandler().generateDCMMetaData(collectionId, customerID, osType);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while processing generateDCMMetaData", ex);
        }
    }

    /**
     * This overload carries full targeting details, such as the domain to resource map, target and
     * apply types and platform. Although it declares SyMException, every exception is caught and
     * logged here.
     */
    public void generateDCMMetaData(Long customerID, Long collectionID, int osType, HashMap<String, List<Long>> domainResourceMap, Integer targetType, Integer applyType, Integer platFormID, Integer configId, int targetResourceType) throws SyMException {
        try {
            new DCMConfigHandler().generateDCMMetaData(customerID, collectionID, osType, domainResourceMap, targetType, applyType, platFormID, configId, targetResourceType);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while processing generateDCMMetaData", ex);
        }
    }

    @Override
    public void updateVersionsAndGenerateXml(ArrayList<Long> collectionIds) {
        try {
            new DCMConfigHandler().updateVersionsAndGenerateXml(collectionIds);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while processing updateVersionsAndGenerateXml", ex);
        }
    }

    public boolean isDevicePolicyCollection(Long collectionID) {
        try {
            return new DCMDataProvider().isDevicePolicyCollection(collectionID);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while processing isDevicePolicyCollection", ex);
        }
        // A lookup failure is reported as false, the same answer as for a collection that is not a
        // device policy collection.
        return Boolean.FALSE;
    }

    public CreatedWrapperBean deletePolicyCollectionMapping(String groupID, String policyType) {
        try {
            return new SMPPolicyUtil().deletePolicyCollectionMapping(groupID, "Device");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while processing deletePolicyCollectionMapping", ex);
        }
        // If the mapping deletion throws, an empty CreatedWrapperBean is returned instead.
        return new CreatedWrapperBean();
    }

    public SelectQuery includeAuditTable(String type, SelectQuery selectQuery) {
        try {
            // The type is matched ignoring case, so "File" and "DEVICE" both work. Any other value
            // returns the query unchanged, and a null type throws inside the try, which also
            // returns the input query.
            if (type.equalsIgnoreCase("file")) {
                selectQuery = new FileAuditReportHandler().includeAuditTable(selectQuery);
            } else if (type.equalsIgnoreCase("device")) {
                selectQuery = new DeviceAuditReportHandler().includeAuditTable(selectQuery);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while processing includeAuditTable:", ex);
        }
        return selectQuery;
    }

    public void createDeviceCtrlSchedulers() {
        // This method and the next three have no try/catch, so exceptions from the addon handler
        // or agent setting utility reach the caller.
        new DCMAddonHandler().createDeviceCtrlSchedulers();
    }

    public void enableDeviceCtrlModule() {
        new DCMAddonHandler().enableDeviceCtrlModule();
    }

    public void disableDeviceCtrlModule() {
        new DCMAddonHandler().disableDeviceCtrlModule();
    }

    public void modifyAgentSettings(String mode) {
        new DCPAgentSettingUtil().modifyAgentSettings(mode);
    }

    public Properties getServerInfo() {
        Properties properties = new Properties();
        // The help link is a server-relative path, not an absolute URL.
        properties.put("help.url", "/device-control/help.html");
        return properties;
    }

    public Boolean isUserGroupMappedToCG(Long groupID) {
        String sourceMethod = "isUserGroupMappedToCG";
        Boolean isPresent = false;
        logger.log(Level.INFO, "Entered into : {0}", sourceMethod);
        try {
            // The query selects PolicyToExcludedUser rows whose USER_RESOURCE_ID equals the group
            // ID, and any row at all counts as mapped.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PolicyToExcludedUser"));
            selectQuery.addSelectColumn(Column.getColumn("PolicyToExcludedUser", "POLICY_USER_MAP_ID"));
            selectQuery.addSelectColumn(Column.getColumn("PolicyToExcludedUser", "USER_RESOURCE_ID"));
            Criteria criteria = new Criteria(Column.getColumn("PolicyToExcludedUser", "USER_RESOURCE_ID"), groupID, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                isPresent = true;
            }
        } catch (Exception ex) {
            // A query failure is logged at INFO and leaves the result false, so errors look the
            // same as an unmapped group.
            logger.log(Level.INFO, "Exception Occurred : " + sourceMethod + "  : ", ex);
        }
        return isPresent;
    }

    @Override
    public void deleteUserGroupMapping(Long groupID, Long customerID) {
        String sourceMethod = "deleteUserGroupMapping";
        logger.log(Level.INFO, "Entered into : {0}", sourceMethod);
        try {
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            List<Long> policyIDs = smpPolicyDataProvider.deletePolicyToUserGroupMapping(groupID, true);
            // The collection IDs come from the key set of the returned map, so each collection
            // appears only once even when several policies share it.
            ArrayList<Long> collectionIds = new ArrayList<>(smpPolicyDataProvider.getCollectionAssociatedToPolicy(policyIDs, false).keySet());
            // Versions and XML are updated for all affected collections before any metadata is
            // regenerated.
            SMPAPIFactoryProvider.getDCMAPI().updateVersionsAndGenerateXml(collectionIds);
            DCMDataProvider dcmDataProvider = new DCMDataProvider();
            for (Long colId : collectionIds) {
                // The Integer OS type is unboxed at the generateDCMMetaData call, so a null result
                // throws. That exception ends the loop and leaves earlier collections already
                // processed.
                Integer osType = dcmDataProvider.osPlatformCollectionContains(colId);
                SMPAPIFactoryProvider.getDCMAPI().generateDCMMetaData(colId, customerID, osType);
            }
        } catch (Exception ex) {
            // Any failure, including one partway through the loop, is logged at INFO and not
            // rethrown, so the caller cannot tell it apart from success.
            logger.log(Level.INFO, "Exception Occurred : " + sourceMethod + "  : ", ex);
        }
    }
}
