package com.me.smp.common.constants;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared constants of Security's core.
 */
public final class SMPCoreConstants {

    /** Fixed temporary access durations offered, in minutes, to the message key of their label. */
    public static final Map<Long, String> TEMPORARY_ACCESS_DURATION;

    static {
        Map<Long, String> durations = new LinkedHashMap<>();
        durations.put(30L, "smp.dcm.ta.duration.30_MINUTES");
        durations.put(60L, "smp.dcm.ta.duration.1_HOUR");
        durations.put(120L, "smp.dcm.ta.duration.2_HOURS");
        durations.put(240L, "smp.dcm.ta.duration.4_HOURS");
        durations.put(480L, "smp.dcm.ta.duration.8_HOURS");
        durations.put(1440L, "smp.dcm.ta.duration.1_DAY");
        TEMPORARY_ACCESS_DURATION = Collections.unmodifiableMap(durations);
    }

    private SMPCoreConstants() {
    }
}
