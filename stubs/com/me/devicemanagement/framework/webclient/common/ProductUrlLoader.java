// Stand-in for the host server: product facts (productname, productcode, ...) read from
// conf/product.conf under the server home; null for a missing key or file.
package com.me.devicemanagement.framework.webclient.common;

import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.start.HostSettings;
import java.io.File;
import java.io.IOException;

public class ProductUrlLoader {

    private static final ProductUrlLoader INSTANCE = new ProductUrlLoader();

    public static ProductUrlLoader getInstance() {
        return INSTANCE;
    }

    public String getValue(String key) {
        File file = new File(HostSettings.serverHome(), "conf" + File.separator + "product.conf");
        if (!file.isFile()) {
            return null;
        }
        try {
            return FileAccessUtil.readProperties(file.getPath()).getProperty(key);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }
}
