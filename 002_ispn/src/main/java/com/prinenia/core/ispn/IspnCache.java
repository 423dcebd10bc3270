/*
 * Adapts a named Infinispan remote cache, reached through a Spring cache manager, to the framework
 * Cache interface. Every call looks the cache up by name again, and any exception is logged and
 * swallowed, never thrown.
 */
package com.prinenia.core.ispn;

import com.prinenia.core.framework.cache.Cache;

import org.infinispan.spring.provider.SpringRemoteCacheManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.Cache.ValueWrapper;

public class IspnCache<T> implements Cache<T>{
	private static Logger log = LoggerFactory.getLogger(IspnCache.class);
	
	private String cacheName;
	private SpringRemoteCacheManager cacheManager;
	
	public IspnCache(SpringRemoteCacheManager cacheManager,String cacheName) {
		this.cacheName = cacheName;
		this.cacheManager = cacheManager;
	}
	
	public T get(Object key) {
		ValueWrapper value = null;
		try {
			value = cacheManager.getCache(cacheName).get(key);
		} catch(Exception e) {
			log.error("get error",e);
		}
		// A missing entry and a failed lookup both return null.
		return value == null ? null : (T)value.get();
	}

	public void put(Object key, T value) {
		try {
			cacheManager.getCache(cacheName).put(key, value);
		} catch(Exception e) {
			log.error("put error",e);
		}
	}

	public void remove(Object key) {
		try {
			cacheManager.getCache(cacheName).evict(key);
		} catch(Exception e) {
			log.error("remove error",e);
		}
	}

	public void clear() {
		try {
			cacheManager.getCache(cacheName).clear();
		} catch(Exception e) {
			log.error("clear error",e);
		}
	}
	
	public int size() {
		// Stays -1 when counting fails, which tells that case apart from an empty cache's 0.
		int cnt = -1;
		try {
			// Counts through the native cache's entry set, bypassing the Spring wrapper.
			cnt = cacheManager.getNativeCacheManager().getCache(cacheName).entrySet().size();
		} catch(Exception e) {
			log.error("size error",e);
		}
		return cnt;
	}

}
