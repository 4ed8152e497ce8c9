// Stand-in for the host server: the in-memory cache of add-ons whose parameters are loaded.
package com.me.dc.server.addons.utils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AddOnsCacheUtil {

    private static final Set<String> CACHED = ConcurrentHashMap.newKeySet();

    public static void addOrUpdateAddOnsParamsCache(String addOnName) {
        CACHED.add(addOnName);
    }

    public static void removeAddOnInCache(String addOnName) {
        CACHED.remove(addOnName);
    }

}
