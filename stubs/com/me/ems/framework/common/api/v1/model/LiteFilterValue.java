// Stand-in for the host server: one choice of a view filter: the key filtered on and the name shown.
package com.me.ems.framework.common.api.v1.model;

public class LiteFilterValue<K, V> {

    private K key;
    private V displayName;

    public LiteFilterValue() {
    }

    public LiteFilterValue(K key, V displayName) {
        this.key = key;
        this.displayName = displayName;
    }

    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public V getDisplayName() {
        return displayName;
    }

    public void setDisplayName(V displayName) {
        this.displayName = displayName;
    }
}
