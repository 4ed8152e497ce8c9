/*
 * Gives static access to the implementation registered under SMP_DCM_SUPPORTED_FEATURES_CLASS,
 * cast to DCMSupportedFeaturesImpl.
 */
package com.me.smp.dcm.core.factory;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.dcm.core.service.DCMSupportedFeaturesImpl;

public class SupportedFeaturesFactoryProvider extends ApiFactoryProvider {
    public static DCMSupportedFeaturesImpl getSupportedFeaturesHandler() {
        return (DCMSupportedFeaturesImpl) getImplClassInstance("SMP_DCM_SUPPORTED_FEATURES_CLASS");
    }
}
