// Stand-in for the host server: logging helpers over java.util.logging.
package com.me.devicemanagement.framework.server.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class SyMLogger {

    private SyMLogger() {
    }

    public static void debug(Logger logger, String sourceClass, String sourceMethod, String message) {
        logger.logp(Level.FINE, sourceClass, sourceMethod, message);
    }

    public static void debug(Logger logger, String sourceClass, String sourceMethod, String message, Object[] params) {
        logger.logp(Level.FINE, sourceClass, sourceMethod, message, params);
    }

    public static void info(Logger logger, String sourceClass, String sourceMethod, String message) {
        logger.logp(Level.INFO, sourceClass, sourceMethod, message);
    }

    public static void info(Logger logger, String sourceClass, String sourceMethod, String message, Object[] params) {
        logger.logp(Level.INFO, sourceClass, sourceMethod, message, params);
    }

    public static void warning(Logger logger, String sourceClass, String sourceMethod, String message) {
        logger.logp(Level.WARNING, sourceClass, sourceMethod, message);
    }

    public static void error(Logger logger, String sourceClass, String sourceMethod, String message, Throwable thrown) {
        logger.logp(Level.SEVERE, sourceClass, sourceMethod, message, thrown);
    }
}
