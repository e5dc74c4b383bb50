/*
 * Builds a HashMap through chained put calls; toMap hands out the live map, so later puts still
 * change it.
 */
package com.qc.bar.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 可链式调用的Map构造器，值可以为null
 */
public class MapChain<K, V>
{
	private Map<K, V> map = new HashMap<K, V>();

	public MapChain<K, V> put(K key, V value)
	{
		map.put(key, value);
		return this;
	}

	public Map<K, V> toMap()
	{
		return map;
	}
}
