// Stand-in for the host server: user and role look-ups. Users are the administrator from the
// settings (in every role) and the system user; role ids come from the AaaRole table.
package com.me.devicemanagement.framework.server.authentication;

import com.me.devicemanagement.framework.server.eventlog.EventConstant;
import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.ArrayList;
import java.util.List;

public class DMUserHandler {

    /** The system user's id: setting system.user.id, default 0. */
    static Long systemUserId() {
        return Long.valueOf(HostSettings.get("system.user.id", "0"));
    }

    /** The user id of a login name; null for a name that is not a user here. */
    public static Long getUserID(String loginName) {
        if (HostSettings.adminLogin().equalsIgnoreCase(loginName)) {
            return HostSettings.adminUserId();
        }
        if (EventConstant.DC_SYSTEM_USER.equalsIgnoreCase(loginName)) {
            return systemUserId();
        }
        return null;
    }

    public static boolean isUserInRole(Long loginId, String roleName) {
        return HostSettings.adminLoginId().equals(loginId);
    }

    /** 0 is full scope (all computers), which the administrator has. */
    public static int getLoginScope(Long loginId) {
        return HostSettings.adminLoginId().equals(loginId) ? 0 : 1;
    }

    public static String getDefaultAdminRole() {
        return "Administrator";
    }

    public static List<Long> getLoginIDsForAAARoleName(String roleName) {
        List<Long> loginIds = new ArrayList<>();
        loginIds.add(HostSettings.adminLoginId());
        return loginIds;
    }

    public static List<Long> getRoleIdsFromRoleName(List roleNames) throws Exception {
        List<Long> roleIds = new ArrayList<>();
        for (Object name : roleNames) {
            for (Object[] row : HostDB.query("SELECT ROLE_ID FROM AaaRole WHERE NAME = ?", String.valueOf(name))) {
                roleIds.add(((Number) row[0]).longValue());
            }
        }
        return roleIds;
    }
}
