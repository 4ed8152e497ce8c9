// Stand-in for the host server: encodes text for a URL query.
package com.me.devicemanagement.framework.server.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class DMIAMEncoder {

    private DMIAMEncoder() {
    }

    public static String encodeURL(String value) {
        return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
