package com.me.smp.common.agent;

/**
 * Helpers for handling agent status posts.
 */
public final class SMPAgentStatusUtil {

    private SMPAgentStatusUtil() {
    }

    /** The time an agent post is received, in milliseconds since the epoch. */
    public static Long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
