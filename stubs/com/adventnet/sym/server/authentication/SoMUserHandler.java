// Stand-in for the host server: which logins have a custom group in their scope. Sign-in is not rebuilt:
// the one administrator from the settings has every group in scope.
package com.adventnet.sym.server.authentication;

import com.me.devicemanagement.framework.server.start.HostSettings;

import java.util.ArrayList;
import java.util.List;

public class SoMUserHandler {

    public static List<Long> getUserListForCG(Long groupId) {
        List<Long> loginIds = new ArrayList<>();
        loginIds.add(HostSettings.adminLoginId());
        return loginIds;
    }
}
