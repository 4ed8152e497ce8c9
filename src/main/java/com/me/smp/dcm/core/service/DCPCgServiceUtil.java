/*
 * Reports how many device-control policies use a given custom group, for the group's
 * usage-by-module listing, but only when the logged-in technician holds the DeviceControlMgmt_Read
 * role. Without that role, or on any exception, it returns null instead of a details object, so
 * callers must handle null.
 */
package com.me.smp.dcm.core.service;

import com.me.dc.common.api.utils.I18N;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.common.service.SMPCGDeployments;
import com.me.smp.common.util.SMPDataProviderUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DCPCgServiceUtil implements SMPCGDeployments {

    /**
     * Class label that is prefixed to every log message of this class.
     */
    private String sourceClass = "DCPCgServiceUtil";
    private static final Logger LOGGER = Logger.getLogger("DCMLogger");

    @Override
    public CGUsageModuleDetails getCGUsageInModuleDetails(Long customGroupID) {
        String sourceMethod = "getCGUsageInModuleDetails";
        CGUsageModuleDetails cgUsageModuleDetails = new CGUsageModuleDetails();
        try{
            LOGGER.log(Level.INFO, "{0} : {1} : Invoked", new Object[]{sourceClass,sourceMethod});
            Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if(DMUserHandler.isUserInRole(technicianID, "DeviceControlMgmt_Read"))
            {
                // A null count would fail unboxing in the comparison below, land in the catch
                // block and make the method return null.
                Integer count = new SMPDataProviderUtil().getPolicyCountForCG(customGroupID, "Device");
                cgUsageModuleDetails.setCount(count);
                // The count is appended only when it is non-zero: a count of 3 gives the label
                // followed by "(3)", and 0 gives the bare label.
                cgUsageModuleDetails.setDisplayName(I18N.getMsg("dc.es_addon.device_ctrl", new Object[0]).concat(count !=0 ? "("+count+")":""));
                cgUsageModuleDetails.setViewName("DCPCGPolicySummaryView");
                // The unique name is the label without the count, so it stays the same as the
                // count changes.
                cgUsageModuleDetails.setUniqueName(I18N.getMsg("dc.es_addon.device_ctrl", new Object[0]));
                if(CustomerInfoUtil.isDCPProduct()){
                    // The single-view flag is set only for the point product and is left untouched
                    // otherwise.
                    cgUsageModuleDetails.setIsSignleView(Boolean.TRUE);
                }
            }else {
                cgUsageModuleDetails = null;
                LOGGER.log(Level.INFO, "{0} : {1}  : User does not have access to DCP module", new Object[]{sourceClass,sourceMethod});
            }
        }catch (Exception ex){
            LOGGER.log(Level.SEVERE, sourceClass + " :: " + sourceMethod + "  : Exception occurred", ex);
            cgUsageModuleDetails = null;
        }
        return cgUsageModuleDetails;
    }
}
