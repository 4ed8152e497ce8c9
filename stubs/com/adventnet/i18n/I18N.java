// Stand-in for the host server: message look-up; the message texts are not written, so a message is its key followed by its arguments.
package com.adventnet.i18n;

public class I18N {

    public static String getMsg(String key, Object... args) {
        StringBuilder msg = new StringBuilder(String.valueOf(key));
        if (args != null) {
            for (Object arg : args) {
                msg.append(' ').append(arg);
            }
        }
        return msg.toString();
    }
}
