/*
 * Implements the cache contract without storing anything: every method returns null, false or 0.
 * Lookups therefore always miss, and writes, removals, clear and close all report failure. Only
 * the constructors do work, passing the name, the seconds value and the type label "none" to
 * AbstractCache.
 */
package com.eldero.common.cache;

import com.eldero.common.util.json.Type;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class NoneCache extends AbstractCache {
    public NoneCache(String name) {
        // Uses 0 for the seconds value, as the other cache classes do.
        this(name, 0);
    }

    public NoneCache(String name, int second) {
        super(name, second, "none");
    }

    /**
     * Always null, so every read is a miss.
     */
    @Override
    public <T> T get(String key, Type<T> type) {
       return null;
    }

    /**
     * Both put overloads return false, so a caller checking the result sees each write as failed,
     * although nothing was attempted.
     */
    @Override
    public boolean put(String key, Object object) {
        return false;
    }

    @Override
    public boolean put(String key, Object object, int second) {
        return false;
    }

    @Override
    public boolean push(String key, Object object) {
        return false;
    }

    @Override
    public <T> T pop(String key, Type<T> type) {
        return null;
    }

    @Override
    public <T> List<T> getList(String key, Type<T> type) {
        return null;
    }

    @Override
    public long getListSize(String key) {
        return 0;
    }

    @Override
    public boolean putMapValue(String key, Object mapKey, Object mapValue) {
        return false;
    }

    @Override
    public <T> T getMapValue(String key, Object mapKey, Type<T> type) {
        return null;
    }

    @Override
    public <T, P> Map<T, P> getMap(String key, Type<T> keyType, Type<P> valType) {
        return null;
    }

    @Override
    public long getMapSize(String key) {
        return 0;
    }

    @Override
    public boolean removeMapValue(String key, Object mapKey) {
        return false;
    }

    /**
     * Returns null rather than an empty list, so code iterating the keys has to check for null
     * first.
     */
    @Override
    public List<String> keys() {
        return null;
    }

    @Override
    public boolean remove(String key) {
        return false;
    }

    @Override
    public boolean remove(List<String> keyList) {
        return false;
    }

    /**
     * clear and close return false even though there is nothing to release.
     */
    @Override
    public boolean clear() {
        return false;
    }

    @Override
    public boolean close() {
        return false;
    }

    @Override
    public Long incr(String key) {
        return null;
    }

    @Override
    public Long incr(String key, long delta) {
        return null;
    }

    @Override
    public Double incr(String key, double delta) {
        return null;
    }

    @Override
    public Long decr(String key) {
        return null;
    }

    @Override
    public Long decr(String key, long delta) {
        return null;
    }

    @Override
    public Long incrMapValue(String key, String mapKey, long delta) {
        return null;
    }

    @Override
    public Double incrMapValue(String key, String mapKey, double delta) {
        return null;
    }

    @Override
    public boolean sAdd(String key, Object... values) {
        return false;
    }

    @Override
    public <T> Set<T> sValues(String key, Type<T> type) {
        return null;
    }

    @Override
    public boolean sRemove(String key, Object... values) {
        return false;
    }

    @Override
    public <T> T sPop(String key, Type<T> type) {
        return null;
    }

    @Override
    public boolean sContains(String key, Object value) {
        return false;
    }

    /**
     * Consistent with get, no key is ever reported as present.
     */
    @Override
    public boolean exists(String key) {
        return false;
    }

    @Override
    public <T> List<T> getList(String key, Type<T> type, long start, long end) {
        return null;
    }

    @Override
    public boolean subList(String key, long start, long end) {
        return false;
    }

    @Override
    public boolean removeListValue(String key, Object value) {
        return false;
    }

    @Override
    public boolean setListValue(String key, Object value, long index) {
        return false;
    }

    /**
     * Indexed list reads give null, like the other getters.
     */
    @Override
    public <T> T getListValue(String key, Type<T> type, long index) {
        return null;
    }
}
