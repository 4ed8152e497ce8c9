/*
 * Builds a single LogRecord that carries a message, its format parameters and a throwable
 * together, which the Logger.log overloads cannot combine, and passes it to the given logger.
 */
package com.me.smp.common.util;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Logging with message parameters and an exception in one record.
 */
public final class SMPLogUtil {

    private SMPLogUtil() {
    }

    public static void addLog(Logger logger, Level level, String message, Object[] params, Throwable thrown) {
        // Returns before any record is built when the logger filters out the level.
        if (!logger.isLoggable(level)) {
            return;
        }
        LogRecord record = new LogRecord(level, message);
        record.setLoggerName(logger.getName());
        record.setParameters(params);
        record.setThrown(thrown);
        logger.log(record);
    }
}
