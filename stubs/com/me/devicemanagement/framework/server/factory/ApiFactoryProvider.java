// Stand-in for the host server: hands the host APIs (one shared instance each) and, for
// getImplClassInstance, a new instance of the class configured under a key (setting of that name,
// else the module's own implementation).
package com.me.devicemanagement.framework.server.factory;

import com.me.devicemanagement.framework.server.authentication.AuthUtilAccessAPI;
import com.me.devicemanagement.framework.server.cache.CacheAccessAPI;
import com.me.devicemanagement.framework.server.demo.DemoUtilAPI;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.mailmanager.MailSettingAPI;
import com.me.devicemanagement.framework.server.scheduler.SchedulerAPI;
import com.me.devicemanagement.framework.server.security.CryptoAPI;
import com.me.devicemanagement.framework.server.start.HostSettings;
import java.util.Map;

public class ApiFactoryProvider {

    private static final Map<String, String> IMPLEMENTATIONS = Map.of(
            "SMP_DCM_SUPPORTED_FEATURES_CLASS", "com.me.smp.dcm.core.service.DCMSupportedFeaturesOPImpl");

    private static SchedulerAPI schedulerAPI;
    private static final FileAccessAPI FILE_ACCESS_API = new FileAccessAPI();
    private static final AuthUtilAccessAPI AUTH_UTIL_ACCESS_API = new AuthUtilAccessAPI();
    private static final CacheAccessAPI CACHE_ACCESS_API = new CacheAccessAPI();
    private static final CryptoAPI CRYPTO_API = new CryptoAPI();
    private static final MailSettingAPI MAIL_SETTING_API = new MailSettingAPI();
    private static final DemoUtilAPI DEMO_UTIL_API = new DemoUtilAPI();

    /** Made on first use, which starts the scheduler's clock. */
    public static synchronized SchedulerAPI getSchedulerAPI() {
        if (schedulerAPI == null) {
            schedulerAPI = new SchedulerAPI();
        }
        return schedulerAPI;
    }

    public static FileAccessAPI getFileAccessAPI() {
        return FILE_ACCESS_API;
    }

    public static AuthUtilAccessAPI getAuthUtilAccessAPI() {
        return AUTH_UTIL_ACCESS_API;
    }

    public static CacheAccessAPI getCacheAccessAPI() {
        return CACHE_ACCESS_API;
    }

    public static CryptoAPI getCryptoAPI() {
        return CRYPTO_API;
    }

    public static MailSettingAPI getMailSettingAPI() {
        return MAIL_SETTING_API;
    }

    public static DemoUtilAPI getDemoUtilAPI() {
        return DEMO_UTIL_API;
    }

    protected static Object getImplClassInstance(String key) {
        String className = HostSettings.get(key, IMPLEMENTATIONS.get(key));
        if (className == null) {
            throw new IllegalArgumentException("No implementation configured for " + key);
        }
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }
}
