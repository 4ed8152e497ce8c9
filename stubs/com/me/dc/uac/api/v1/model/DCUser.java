// Stand-in for the host server: the signed-in user as REST requests carry it. Sign-in is not rebuilt:
// administrator() is the one administrator from the settings, in every role.
package com.me.dc.uac.api.v1.model;

import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.ems.framework.uac.api.v1.model.User;

import java.util.Collection;

public class DCUser extends User {

    /** Scope value of a user who manages every computer. */
    public static final Long SCOPE_ALL = 0L;

    public DCUser(String name, Long loginID, Long userID, Long scope, Collection<String> roles) {
        super(name, loginID, userID, scope, roles);
    }

    public static DCUser administrator() {
        return new DCUser(HostSettings.adminLogin(), HostSettings.adminLoginId(), HostSettings.adminUserId(), SCOPE_ALL, null);
    }
}
