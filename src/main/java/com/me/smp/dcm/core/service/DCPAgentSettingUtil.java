/*
 * Writes agent tray settings and post-install settings for the current customer in two steps, each
 * storing a Properties set through AgentSettingsUtil. The mode string decides one group of flags:
 * "reset" turns on the patch, inventory, logon, prohibited software and self-service menus and the
 * inventory and patch scans. Any other value, null included, turns them off, while the
 * notification and configuration flags are always on. After the post-install settings are saved,
 * the agent settings XML is generated for the customer.
 */
package com.me.smp.dcm.core.service;

import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCPAgentSettingUtil {

    private static DCPAgentSettingUtil dcpAgentSettingUtil;
    private static Logger logger = Logger.getLogger("DCMLogger");
    private static String sourceClass = DCPAgentSettingUtil.class.getName();

    public void modifyAgentSettings(String mode) {
        // agentSettings logs every exception itself, so postAgentSettings still runs when the
        // first step fails.
        agentSettings(mode);
        postAgentSettings(mode);
    }

    private static void agentSettings(String mode) {
        try {
            Properties agentProps = new Properties();

            agentProps.setProperty("SHOW_AGENT_TRAYICON", "true");
            agentProps.setProperty("SHOW_WELCOME_MESSAGE", "true");
            agentProps.setProperty("SHOW_BALLOON", "true");
            agentProps.setProperty("APPLY_TA_BALLOON", "true");
            agentProps.setProperty("SHOW_TEMP_ACCESS", "true");
            agentProps.setProperty("PROCESS_POLICY_BALLOON", "true");
            agentProps.setProperty("SHOW_CONFIG_MENU", "true");

            String status = ("reset".equals(mode) ? "true" : "false");
            agentProps.setProperty("SHOW_PATCH_MENU", status);
            agentProps.setProperty("LAUNCH_SDP", status);
            agentProps.setProperty("SHOW_INV_MENU", status);
            agentProps.setProperty("SHOW_USER_LOGON_MENU", status);
            agentProps.setProperty("SHOW_PROHIBITED_SW_MENU", status);
            agentProps.setProperty("SHOW_SSP_MENU", status);
            
            //To get Customer Id and add it in AgentSettings Table
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            agentProps.put("CUSTOMER_ID", customerId);
            
            AgentSettingsUtil.addOrUpdateAgentSettings(agentProps);

        } catch (SyMException ex) {
            // A SyMException is logged as SEVERE with its stack trace, and any other exception is logged
            // as SEVERE.
            logger.log(Level.SEVERE, "Exception while modifying the AgentSettings", ex);
        } catch (Exception ex) {
            // Logged with a null message, so only the exception identifies the failure.
            logger.log(Level.SEVERE, null, ex);
        }
    }

    private static void postAgentSettings(String mode) {
        try {
            String status = ("reset".equals(mode) ? "true" : "false");

            Properties postInstallProps = new Properties();
            postInstallProps.setProperty("INVENTORY_SCAN", status);
            postInstallProps.setProperty("PATCH_SCAN", status);
            
            //To get Customer Id and add it to the agent post-install settings
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            postInstallProps.put("CUSTOMER_ID", customerId);
            
            AgentSettingsUtil.addOrUpdateAgentPostInstSettings(postInstallProps);
            // Reached only when the update above did not throw.
            SoMApiFactoryProvider.getDcMetaDataAPI().generateAgentSettingsXML(customerId);

        } catch (SyMException ex) {
            // Logged at INFO without the exception. Only SyMException is caught here, so an
            // unchecked exception propagates out of modifyAgentSettings.
            logger.log(Level.INFO, "Exception while modifying the PostAgentSettings");
        }
    }
}
