// Stand-in for the host server: the static custom group share settings, kept as the customer's
// parameters EQUAL_SET_SHARING, SUB_SET_SHARING and SUPER_SET_SHARING (a missing one is left out).
package com.me.devicemanagement.framework.server.customgroup;

import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import java.util.HashMap;
import java.util.Map;

public final class CustomGroupCoreUtil {

    private CustomGroupCoreUtil() {
    }

    public static Map<String, Boolean> getStaticCGShareSettings(Long customerId) {
        Map<String, Boolean> settings = new HashMap<>();
        for (String name : new String[] {"EQUAL_SET_SHARING", "SUB_SET_SHARING", "SUPER_SET_SHARING"}) {
            String value = CustomerParamsHandler.getInstance().getParameterValue(name, customerId);
            if (value != null) {
                settings.put(name, Boolean.valueOf(value));
            }
        }
        return settings;
    }
}
