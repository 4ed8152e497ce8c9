// Stand-in for the host server: lists in DCUserModuleExtn the user modules of every enabled
// application (DMApplication, DMApplnToDCUserModRel).
package com.me.devicemanagement.framework.server.common;

import com.me.devicemanagement.framework.server.util.HostDB;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DMApplicationHandler {

    private static final Logger LOGGER = Logger.getLogger(DMApplicationHandler.class.getName());

    private DMApplicationHandler() {
    }

    public static void setDCModulesInExtn() {
        try {
            HostDB.update("MERGE INTO DCUserModuleExtn (MODULE_ID) KEY (MODULE_ID) SELECT DISTINCT r.DC_MODULE_ID FROM DMApplnToDCUserModRel r"
                    + " JOIN DMApplication a ON a.DMAPPLICATION_ID = r.DMAPPLICATION_ID WHERE a.DMAPPLICATION_STATUS = TRUE");
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "setDCModulesInExtn failed", e);
        }
    }
}
