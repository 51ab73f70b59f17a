/*
 * Hook that createCache calls to add search attributes before attaching Searchable.
 */
package com.eldero.common.util.cache;

import net.sf.ehcache.config.Searchable;

public interface ICacheSearchAttr {

    void configSearchAttr(Searchable searchable);
}
