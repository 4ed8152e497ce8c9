/*
 * Adjusts UI messages for the device control module before display. Property modification passes
 * the properties through unchanged. Content modification resolves the message's localized title
 * and content. For the addon-component installation failure message only, it shows the message
 * when the stored provisioning status for the DeviceControl agent is 412 and the logged-in user
 * holds the read role, filling the {0} placeholder with "DeviceControl". In every other case for
 * that message it returns null instead of the map, and all other messages come back as resolved.
 */
package com.me.smp.dcm.core.messages;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import com.manageengine.service.MEAgentHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.webclient.message.MsgHandler;
import com.me.smp.common.util.UESParamUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedMap;

import org.json.JSONObject;

public class DevCtrlMessageHandler implements MsgHandler {
    @Override
    public Properties modifyMsgProperty(Properties properties, Properties properties1, HttpServletRequest httpServletRequest) throws Exception {
        return properties;
    }

    @Override
    public Map modifyMessageContent(Row msgContentRow, Long userID, ArrayList<Long> customerID, MultivaluedMap<String, String> userDefinedAttributes) throws Exception {
        Map messageMap = MessageProvider.getInstance().getI18NMessageMap(msgContentRow);
        // The agent's ID forms the parameter name meagent_prov_status_<id>, so this lookup runs
        // for every message, not only the one handled below.
        JSONObject jsonObject = MEAgentHandler.getInstance().getMeApplicationAgentByName("DeviceControl");
        String appId = jsonObject.get("APPLICATION_AGENT_ID").toString();
        String messageName = (String) msgContentRow.get("MSG_NAME");
        String messageTitle = (String) messageMap.get("title");
        String messageContent = (String) messageMap.get("content");
        if(messageName.equalsIgnoreCase("DCP_ADDON_COMPONENT_INSTALLATION_FAILED")) {
            String meParamValue = UESParamUtil.getUESParameterFromDB("meagent_prov_status_" + appId);
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            Boolean dcpRead = DMUserHandler.isUserInRole(loginId, "DeviceControlMgmt_Read");
            // The null check comes first, so a missing parameter leads to a null return rather
            // than an exception. The status is compared as the text "412", ignoring case.
            if(meParamValue != null && meParamValue.equalsIgnoreCase(String.valueOf(412)) && dcpRead) {
                messageTitle = messageTitle.replace("{0}", "DeviceControl");
                // The title is patched directly, while the content value is passed through
                // I18N.getMsg again before its placeholder is replaced.
                String content = I18N.getMsg(messageContent, new Object[0]);
                content = content.replace("{0}", "DeviceControl");
                messageMap.put("title", messageTitle);
                messageMap.put("content", content);
            } else {
                return null;
            }
        }
        return messageMap;
    }


}
