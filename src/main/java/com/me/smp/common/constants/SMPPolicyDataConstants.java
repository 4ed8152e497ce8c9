package com.me.smp.common.constants;

import java.util.List;

/**
 * Constants of Security's policy data.
 */
public final class SMPPolicyDataConstants {

    /** OS platforms device control supports: 1 Windows, 2 Mac. */
    public static final List<Integer> DCP_SUPPORTED_PLATFORM = List.of(1, 2);

    private SMPPolicyDataConstants() {
    }
}
