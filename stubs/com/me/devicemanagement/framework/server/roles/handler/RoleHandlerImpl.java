// Stand-in for the host server: grants the administrator's account every role of the listed user
// modules (UMModule rows whose module is in DCUserModuleExtn) in AaaAuthorizedRole.
package com.me.devicemanagement.framework.server.roles.handler;

import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RoleHandlerImpl {

    private static final Logger LOGGER = Logger.getLogger(RoleHandlerImpl.class.getName());

    private static final RoleHandlerImpl INSTANCE = new RoleHandlerImpl();

    public static RoleHandlerImpl getInstance() {
        return INSTANCE;
    }

    public void handleUserModuleRoles() {
        try {
            HostDB.update("MERGE INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) KEY (ACCOUNT_ID, ROLE_ID)"
                    + " SELECT DISTINCT acc.ACCOUNT_ID, um.ROLE_ID FROM UMModule um JOIN DCUserModuleExtn e ON e.MODULE_ID = um.DC_MODULE_ID"
                    + " JOIN AaaAccount acc ON acc.LOGIN_ID = ?", HostSettings.adminLoginId());
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "handleUserModuleRoles failed", e);
        }
    }
}
