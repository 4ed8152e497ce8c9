package com.me.smp.common.util;

/**
 * Reads vendor, product and serial from a Windows device instance path such as
 * "USB\VID_0781&amp;PID_5567\4C530001230823117435": vendor "0781", product "5567",
 * serial "4C530001230823117435" (ids in the hex form the device tables keep). PCI style ids (VEN_, DEV_) are read the same way.
 */
public final class DIPUtil {

    private DIPUtil() {
    }

    /** The xxxx of "VID_xxxx" (or "VEN_xxxx") of the path, upper case; "" when it has none. */
    public static String convertDIPtoVendorID(String dip) {
        return idPart(dip, "VID_", "VEN_");
    }

    /** The xxxx of "PID_xxxx" (or "DEV_xxxx") of the path, upper case; "" when it has none. */
    public static String convertDIPtoProductID(String dip) {
        return idPart(dip, "PID_", "DEV_");
    }

    /** The third segment of the path (the instance id); "" when the path has fewer segments. */
    public static String convertDIPtoSerialNo(String dip) {
        if (dip == null) {
            return "";
        }
        String[] segments = dip.trim().split("\\\\");
        return segments.length > 2 ? segments[2].trim() : "";
    }

    private static String idPart(String dip, String... prefixes) {
        if (dip == null) {
            return "";
        }
        String[] segments = dip.trim().split("\\\\");
        if (segments.length < 2) {
            return "";
        }
        for (String part : segments[1].split("&")) {
            String upper = part.trim().toUpperCase();
            for (String prefix : prefixes) {
                if (upper.startsWith(prefix) && upper.length() > prefix.length()) {
                    return upper.substring(prefix.length());
                }
            }
        }
        return "";
    }
}
