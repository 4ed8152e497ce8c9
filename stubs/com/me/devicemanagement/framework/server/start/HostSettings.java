// Stand-in for the host server: its settings. Reads one properties file (host.properties in the
// working folder, or the file named by -Dhost.settings); every key has a default.
package com.me.devicemanagement.framework.server.start;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class HostSettings {

    private static Properties props;

    private HostSettings() {
    }

    private static synchronized Properties props() {
        if (props == null) {
            Properties p = new Properties();
            File file = new File(System.getProperty("host.settings", "host.properties"));
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    p.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + file, e);
                }
            }
            props = p;
        }
        return props;
    }

    public static String get(String key, String defaultValue) {
        return System.getProperty(key, props().getProperty(key, defaultValue));
    }

    /** The server home directory (absolute), created if missing. */
    public static File serverHome() {
        File home = new File(get("server.home", "server-home")).getAbsoluteFile();
        home.mkdirs();
        return home;
    }

    public static int port() {
        return Integer.parseInt(get("http.port", "8085"));
    }

    public static Long customerId() {
        return Long.valueOf(get("customer.id", "1"));
    }

    public static String adminLogin() {
        return get("admin.login", "admin");
    }

    public static Long adminUserId() {
        return Long.valueOf(get("admin.user.id", "1"));
    }

    public static Long adminLoginId() {
        return Long.valueOf(get("admin.login.id", "1"));
    }
}
