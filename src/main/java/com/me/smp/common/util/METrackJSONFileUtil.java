/*
 * Keeps usage counters in one JSON file, reading the whole file on every call and rewriting it
 * whole on every update. Both public methods hold one class-wide lock, so calls through this class
 * in one JVM do not interleave. A read followed by an update is two separate locked steps, so a
 * caller that adds to a counter needs its own lock around both, as METrackerSMPService holds. A
 * file that is missing or cannot be parsed reads as an empty object, and the next update replaces
 * it.
 */
package com.me.smp.common.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Usage tracking counters, kept in one JSON file under the server home
 * (METracking/smp-metracking.json). A section name groups keys under a sub-object; a null section
 * means the top level.
 */
public class METrackJSONFileUtil {

    private static final Logger LOGGER = Logger.getLogger("METrackLog");
    private static final Object LOCK = new Object();

    /** The stored value, with whole numbers as Long; null when the key is not stored. */
    public Object gettrackingParams(String key, String section) {
        synchronized (LOCK) {
            JSONObject node = section(read(), section, false);
            if (node == null || !node.has(key)) {
                return null;
            }
            Object value = node.get(key);
            // org.json may parse a whole number as Integer, Long or BigInteger, depending on its
            // size, so each is returned as Long; a counter stored as 1 comes back as 1L, and the
            // caller's cast to Long holds.
            if (value instanceof Integer || value instanceof Long || value instanceof java.math.BigInteger) {
                return ((Number) value).longValue();
            }
            // A stored JSON null is reported the same as a key that is not stored.
            return value == JSONObject.NULL ? null : value;
        }
    }

    public void updateJSONParam(String key, Object value, String section) {
        synchronized (LOCK) {
            JSONObject root = read();
            section(root, section, true).put(key, value);
            try {
                File file = file();
                // This creates the METracking folder on the first write.
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), root.toString(2).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Cannot write usage tracking file", e);
            }
        }
    }

    private static JSONObject section(JSONObject root, String section, boolean create) {
        if (section == null) {
            return root;
        }
        if (!root.has(section) && create) {
            root.put(section, new JSONObject());
        }
        // optJSONObject gives null when the section is absent or is not an object, and
        // gettrackingParams then reports the key as not stored.
        return root.optJSONObject(section);
    }

    private static JSONObject read() {
        File file = file();
        if (file.isFile()) {
            try {
                return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Cannot read usage tracking file; starting afresh", e);
            }
        }
        return new JSONObject();
    }

    private static File file() {
        return new File(SyMUtil.getServerHomeDir() + File.separator + "METracking" + File.separator + "smp-metracking.json");
    }
}
