/*
 * Exercises a CacheManager configured from the ehcache.xml resource on the class path. The default
 * cache is written, read, bulk-filled, listed and pruned. A named cache is then added, looked up
 * by name and emptied.
 */
package com.valnomex.esigna.api.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CacheTest {

	@Test
	void cachesStoreReadAndDropEntries() {
		CacheManager manager = CacheManager.getInstance(CacheTest.class.getResourceAsStream("/ehcache.xml"));
		Cache cache = manager.getCache();
		cache.put("usuario:1", "Ana");
		assertEquals("Ana", cache.get("usuario:1"));
		// The two elements join the entry put before, so the listing that follows holds three
		// keys.
		cache.putAll(Arrays.asList(new Element("usuario:2", "Luis"), new Element("usuario:3", "Eva")));
		Map<Object, Object> all = new HashMap<Object, Object>();
		for (Element e : cache.getAll())
			all.put(e.getKey(), e.getValue());
		assertEquals("Eva", all.get("usuario:3"));
		assertEquals(3, all.size());
		// remove returns true when the key was present, and a later get then yields null.
		assertTrue(cache.remove("usuario:2"));
		assertNull(cache.get("usuario:2"));

		Cache facturas = manager.addCache("facturas");
		facturas.put(7, "F-7");
		assertTrue(manager.cacheExists("facturas"));
		assertEquals("F-7", manager.getCache("facturas").get(7));
		// An unknown name yields null and does not create a cache.
		assertNull(manager.getCache("noexiste"));
		facturas.removeAll();
		// removeAll must leave the named cache with a size of zero.
		assertEquals(0, facturas.getSize());
	}
}
