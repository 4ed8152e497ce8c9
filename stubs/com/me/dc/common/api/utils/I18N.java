// Stand-in for the host server: API message look-up; a message is its key followed by its arguments.
package com.me.dc.common.api.utils;

public class I18N {

    public static String getMsg(String key, Object... args) {
        return com.adventnet.i18n.I18N.getMsg(key, args);
    }
}
