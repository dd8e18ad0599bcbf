/*
 * A map that keeps its entries in access order, so each get or put moves that key to the end, and
 * it drops the least recently used entry once a positive entry limit is exceeded.
 */
package de.jallefen.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class FLRUCache<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = -8484917002792552351L;

    private int mMaxCacheEntries;

    public FLRUCache(int pInitialCapacity, float pLoadFactor) {
        super(pInitialCapacity, pLoadFactor, true);
    }

    public FLRUCache(int pInitialCapacity) {
        super(pInitialCapacity, 0.75f, true);
    }

    public FLRUCache() {
        super(16, 0.75f, true);
    }

    public FLRUCache(Map<? extends K, ? extends V> pM) {
        super(16, 0.75f, true);
        putAll(pM);
    }

    /**
     * Passing false for pAccessOrder keeps insertion order, so eviction then removes the oldest
     * inserted key.
     */
    public FLRUCache(int pInitialCapacity, float pLoadFactor, boolean pAccessOrder) {
        super(pInitialCapacity, pLoadFactor, pAccessOrder);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // A limit of zero or less, the default, never evicts; with a limit of 2, putting a third
        // key removes the eldest one.
        return mMaxCacheEntries > 0 ? size() > mMaxCacheEntries : false;
    }

    public int getMaxCacheEntries() {
        return mMaxCacheEntries;
    }

    public void setMaxCacheEntries(int pMaxCacheEntries) {
        this.mMaxCacheEntries = pMaxCacheEntries;
    }

}
