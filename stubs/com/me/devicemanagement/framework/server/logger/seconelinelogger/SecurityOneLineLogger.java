// Stand-in for the host server: the one-line security log, written to a java.util.logging logger.
package com.me.devicemanagement.framework.server.logger.seconelinelogger;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SecurityOneLineLogger {

    private static final Logger LOGGER = Logger.getLogger("SecurityOneLineLogger");

    private SecurityOneLineLogger() {
    }

    /** One line: module, operation and the details (a JSON object). */
    public static void log(String module, String operation, Object details, Level level) {
        LOGGER.log(level, "{0} | {1} | {2}", new Object[] {module, operation, details});
    }

    public static void log(String module, String operation, String message, Object[] args, Level level) {
        LOGGER.log(level, "{0} | {1} | {2}", new Object[] {module, operation, MessageFormat.format(message, args)});
    }
}
