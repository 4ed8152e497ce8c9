// Stand-in for the host server: a module's hook on the message banners the host shows.
package com.me.devicemanagement.framework.webclient.message;

import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedMap;

public interface MsgHandler {

    Properties modifyMsgProperty(Properties msgProperties, Properties userProperties, HttpServletRequest request) throws Exception;

    Map modifyMessageContent(Row msgContentRow, Long userID, ArrayList<Long> customerIDs, MultivaluedMap<String, String> userDefinedAttributes) throws Exception;
}
