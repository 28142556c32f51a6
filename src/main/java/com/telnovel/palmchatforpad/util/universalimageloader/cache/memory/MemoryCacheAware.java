package com.telnovel.palmchatforpad.util.universalimageloader.cache.memory;

import java.util.Collection;

/**
 * <p>Description Memory cache interface.</p>
 */
public interface MemoryCacheAware<K, V> {

	/**
	 * Puts a value into the cache
	 * 
	 * @param key
	 *            Cache Key
	 * @param value
	 *            Cache Values
	 */
	boolean put(K key, V value);

	/**
	 * Returns the cached value
	 * 
	 * @param key
	 *            Cache Key
	 * @return Value associated with Key or null if no value corresponding to Key was found
	 */
	V get(K key);

	/**
	 * Removes the value stored under the key, so a later get returns null until it is put again.
	 */
	void remove(K key);

	/**
	 * Returns all cache keys
	 */
	Collection<K> keys();

	/**
	 * Removes all items from the cache
	 */
	void clear();
}
