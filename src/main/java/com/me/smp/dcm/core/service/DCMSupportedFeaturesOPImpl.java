/*
 * Reports the supported device control features as a fixed map built once at class load, with FA,
 * FS and ARCH each set to 1.
 */
package com.me.smp.dcm.core.service;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCMSupportedFeaturesOPImpl implements DCMSupportedFeaturesImpl {
    private static Logger logger = Logger.getLogger("DCMLogger");
    private String sourceClass = DCMSupportedFeaturesOPImpl.class.getName();
    
    private static final HashMap<String, Integer> SUPPORTEDFEATURESMAP;
    static{
    	SUPPORTEDFEATURESMAP = new HashMap<String, Integer>();
    	SUPPORTEDFEATURESMAP.put("FA", 1);
    	SUPPORTEDFEATURESMAP.put("FS", 1);
    	SUPPORTEDFEATURESMAP.put("ARCH", 1);
    }
	@Override
	public HashMap<String, Integer> getSupportedFeatures() {
		String sourceMethod = "getSupportedFeatures";
		logger.log(Level.INFO, "Invoked {0} : {1}", new Object[]{sourceClass,sourceMethod});
		// Callers get the shared static map itself, so any change they make is seen by every later
		// call.
		return SUPPORTEDFEATURESMAP;

	}

}
