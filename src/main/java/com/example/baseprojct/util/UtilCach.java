/*
 * String-keyed memory cache of at most 60 entries, with both methods synchronized on the cache.
 */
package com.example.baseprojct.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内存缓存，最近最少使用的先移除（移除时不回收，可能仍在显示）
 */
public class UtilCach<T> {
	private static final int MAX_SIZE = 60;
	/**
	 * The true flag orders entries by access, so each get or put refreshes an entry, and a put
	 * that makes 61 entries drops the least recently used one.
	 */
	private final Map<String, T> mMapCach = new LinkedHashMap<String, T>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, T> eldest) {
			return size() > MAX_SIZE;
		}
	};

	public synchronized T getCach(String key) {
		return mMapCach.get(key);
	}

	public synchronized void putCach(String key, T value) {
		mMapCach.put(key, value);
	}
}
