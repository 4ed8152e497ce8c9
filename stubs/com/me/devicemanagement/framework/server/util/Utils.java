// Stand-in for the host server: formats a time in ms for display (server time zone).
package com.me.devicemanagement.framework.server.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Utils {

    private Utils() {
    }

    public static String getTime(Long millis) {
        return millis == null ? "--" : new SimpleDateFormat("MMM d, yyyy hh:mm a").format(new Date(millis));
    }
}
