// Stand-in for the host server: reads a properties file (relative paths under the server home).
package com.me.devicemanagement.framework.server.fileaccess;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class FileAccessUtil {

    private FileAccessUtil() {
    }

    public static Properties readProperties(String path) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(FileAccessAPI.resolve(path))) {
            props.load(in);
        }
        return props;
    }
}
