// Stand-in for the host server: the signed-in user. Sign-in is not rebuilt; every request acts as
// the one administrator from the settings, who holds every role.
package com.me.devicemanagement.framework.server.authentication;

import com.me.devicemanagement.framework.server.eventlog.EventConstant;
import com.me.devicemanagement.framework.server.start.HostSettings;
import java.util.List;

public class AuthUtilAccessAPI {

    /** The product's roles that the administrator holds (all of them). */
    static final List<String> ROLES = List.of("DeviceControlMgmt_Admin", "DeviceControlMgmt_Write",
            "DeviceControlMgmt_Read", "DeviceControlTempAccess_Admin", "DeviceControlTempAccess_Write",
            "DeviceControlTempAccess_Read", "Settings_Admin", "Common_Write", "All_Managed_Computer", "SecUSB_Epr");

    public Long getLoginID() {
        return HostSettings.adminLoginId();
    }

    public Long getUserID() {
        return HostSettings.adminUserId();
    }

    public String getLoginName() {
        return HostSettings.adminLogin();
    }

    public String getSystemUserName() {
        return EventConstant.DC_SYSTEM_USER;
    }

    public List<String> getRoles() {
        return ROLES;
    }
}
