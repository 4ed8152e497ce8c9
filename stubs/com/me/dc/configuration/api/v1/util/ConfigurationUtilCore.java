// Stand-in for the host server: platform ids and names of configurations (1 Windows, 2 Mac, 3 Linux).
package com.me.dc.configuration.api.v1.util;

public class ConfigurationUtilCore {

    private static final String[] PLATFORMS = {null, "windows", "mac", "linux"};
    private static final ConfigurationUtilCore INSTANCE = new ConfigurationUtilCore();

    public static ConfigurationUtilCore getInstance() {
        return INSTANCE;
    }

    public String getPlatformInStr(Number platformId) {
        int id = platformId == null ? 0 : platformId.intValue();
        return id > 0 && id < PLATFORMS.length ? PLATFORMS[id] : null;
    }

    /** The id of a platform name, or null. */
    public Integer getPlatformId(String platform) {
        for (int id = 1; id < PLATFORMS.length; id++) {
            if (PLATFORMS[id].equalsIgnoreCase(platform)) {
                return id;
            }
        }
        return null;
    }
}
