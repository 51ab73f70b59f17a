/*
 * Custom query callback; EhCacheHandle.search hands itself over and returns the list.
 */
package com.eldero.common.util.cache;

import java.util.List;

public interface ICacheSearch<T> {
    List<T> search(EhCacheHandle cache);
}
