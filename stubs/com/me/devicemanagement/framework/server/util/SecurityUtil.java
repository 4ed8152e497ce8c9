// Stand-in for the host server: request URI normalisation ("." and ".." segments, repeated slashes).
package com.me.devicemanagement.framework.server.util;

import java.net.URI;
import javax.servlet.http.HttpServletRequest;

public final class SecurityUtil {

    private SecurityUtil() {
    }

    public static String getNormalizedRequestURI(HttpServletRequest request) {
        String uri = request.getRequestURI().replaceAll("/{2,}", "/");
        return URI.create(uri).normalize().getPath();
    }
}
