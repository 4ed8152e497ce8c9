package com.me.smp.common.dashboard;

/**
 * Colours of dashboard graph entries.
 */
public class SMPGraphUtil {

    private static final String[] COLOR_MAP = {
        "#4A90E2", "#F5A623", "#7ED321", "#D0021B", "#9013FE",
        "#50E3C2", "#F8E71C", "#B8E986", "#BD10E0", "#8B572A"
    };

    /** The colour of the index-th entry; the palette repeats after ten entries. */
    public String getColorFromColorMap(int index) {
        return COLOR_MAP[Math.floorMod(index, COLOR_MAP.length)];
    }
}
