// Stand-in for the host server: a message banner's texts: "title" and "content" are the messages
// of the row's MSG_TITLE and MSG_CONTENT keys.
package com.me.devicemanagement.framework.webclient.message;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import java.util.HashMap;
import java.util.Map;

public class MessageProvider {

    private static final MessageProvider INSTANCE = new MessageProvider();

    public static MessageProvider getInstance() {
        return INSTANCE;
    }

    public Map getI18NMessageMap(Row msgContentRow) {
        Map<String, Object> messages = new HashMap<>();
        Object title = msgContentRow.get("MSG_TITLE");
        Object content = msgContentRow.get("MSG_CONTENT");
        messages.put("title", title == null ? null : I18N.getMsg(title.toString()));
        messages.put("content", content == null ? null : I18N.getMsg(content.toString()));
        return messages;
    }
}
