package com.me.smp.dcm.core.service;

import java.util.HashMap;

/**
 * The module's supported features (feature code to 1 when supported), as the configured implementation gives them.
 */
public interface DCMSupportedFeaturesImpl {

    HashMap<String, Integer> getSupportedFeatures();
}
