// Stand-in for the host server: checks on a single configuration request and its deploy action.
package com.me.dc.configuration.core;

import java.util.Map;

public class SingleConfigUtilCore {

    public static final String DEPLOY_IMMEDIATELY = "DEPLOY_IMMEDIATELY";
    public static final String DEPLOY = "DEPLOY";

    private static final String[] REQUIRED = {"label", "configType", "platform", "configDetails", "targetData"};
    private static final SingleConfigUtilCore INSTANCE = new SingleConfigUtilCore();

    public static SingleConfigUtilCore getInstance() {
        return INSTANCE;
    }

    /** True when every field a configuration needs is present and not empty. */
    public boolean checkValidApiProps(Map configFieldsMap, int configId) {
        if (configFieldsMap == null || configId <= 0) {
            return false;
        }
        for (String key : REQUIRED) {
            Object value = configFieldsMap.get(key);
            if (value == null || value.toString().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public String getDeployAction(Boolean isImmediate) {
        return Boolean.TRUE.equals(isImmediate) ? DEPLOY_IMMEDIATELY : DEPLOY;
    }
}
