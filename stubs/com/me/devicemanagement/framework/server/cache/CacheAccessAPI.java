// Stand-in for the host server: the cache, an in-memory map per cache type.
package com.me.devicemanagement.framework.server.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheAccessAPI {

    private final Map<String, Object> cache = new ConcurrentHashMap<>();

    public Object getCache(String name, int cacheType) {
        return cache.get(cacheType + ":" + name);
    }

    public void putCache(String name, Object value, int cacheType) {
        if (value == null) {
            removeCache(name, cacheType);
        } else {
            cache.put(cacheType + ":" + name, value);
        }
    }

    public void removeCache(String name, int cacheType) {
        cache.remove(cacheType + ":" + name);
    }
}
