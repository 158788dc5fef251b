package com.adventnet.servicedesk.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A process-wide cache of values by name. */
public class CacheUtil {
	private static final Map<String, Object> CACHE = new ConcurrentHashMap<String, Object>();

	public static Object getFromCache(String name) {
		return CACHE.get(name);
	}

	/** Caches value under name; tableNames are the tables it was read from. */
	public static void addToCache(String name, Object value, List tableNames) {
		CACHE.put(name, value);
	}
}
