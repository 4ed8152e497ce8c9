// Stand-in for the host server: add-on flags. The DeviceControl add-on applies when it is switched on (the state
// the module's DCMAddonHandler stores); the edition is free only when the SecurityEdition parameter says "Free".
package com.me.ems.framework.featureflags;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

public class SecurityAddOnFlags {

    private static final SecurityAddOnFlags INSTANCE = new SecurityAddOnFlags();

    public static SecurityAddOnFlags getInstance() {
        return INSTANCE;
    }

    public boolean isAddonApplicable(String addOnName) {
        return "DeviceControl".equals(addOnName) && CustomerInfoUtil.isDCPAddonEnabled();
    }

    public boolean isSecurityFreeEdition() {
        try {
            return "Free".equalsIgnoreCase(SyMUtil.getSyMParameter("SecurityEdition"));
        } catch (Exception ex) {
            return false;
        }
    }
}
