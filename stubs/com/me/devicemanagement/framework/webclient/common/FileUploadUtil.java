// Stand-in for the host server: rejects file names or paths that could leave their folder or are
// not valid file names ("..", NUL, <>:"|?*).
package com.me.devicemanagement.framework.webclient.common;

import java.util.regex.Pattern;

public final class FileUploadUtil {

    private static final Pattern BAD = Pattern.compile("(^|[/\\\\])\\.\\.([/\\\\]|$)|[\\x00<>\"|?*]");

    private FileUploadUtil() {
    }

    public static boolean hasVulnerabilityInFileName(String name) {
        return name == null || BAD.matcher(name).find();
    }
}
