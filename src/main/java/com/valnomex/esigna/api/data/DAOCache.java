/*
 * Empties cached query results table by table when useDAOCache is on, and with useDAOCache_debug
 * also logs heap, disk, hit and miss figures for every registered cache on a timer. Static setup
 * reads the flags, gets the CacheRegistry and schedules the report. invalidate maps a statement's
 * table name to its cache names, clears each one and raises statsRequested, which the timer task
 * checks and resets. getCache serves both paths and creates a cache when none exists under that
 * name.
 */
package com.valnomex.esigna.api.data;

import com.valnomex.esigna.api.cache.CacheRegistry;
import com.valnomex.esigna.api.cache.CacheWrapper;
import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.AsyncLogger;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.database.QueryStatement;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.statistics.StatisticsGateway;

import org.apache.log4j.Level;

/**
 * Implementación de Cache en DAO.
 * 
 */
class DAOCache {

	/** Table Keys. */
	private static ConcurrentHashMap<String, Set<String>> cacheKeysByTable = new ConcurrentHashMap<String, Set<String>>();;

	/** <code>CacheManager</code>. */
	private static CacheRegistry cacheManager;

	/** daoCacheEnabled. */
	private static boolean daoCacheEnabled = PropertiesManager.getPropertyOrDefaultBool("server", "useDAOCache", Boolean.valueOf(false));

	/** LOG. */
	private static final EsignaLogger LOG = EsignaLogger.getLogger2(DAOCache.class.getName());

	/** debugEnabled. */
	private static final boolean debugEnabled = PropertiesManager.getPropertyOrDefaultBool("server", "useDAOCache_debug", Boolean.valueOf(false));

	/** debugIntervalSeconds. */
	private static final int debugIntervalSeconds = PropertiesManager.getPropertyOrDefaultInt("server", "useDAOCache_debug_interval_seconds",
			Integer.valueOf(10));

	/** statsRequested. */
	private static volatile boolean statsRequested = false;

	/** <code>AsyncLogger</code>. */
	private static AsyncLogger statsReporter;

	static {
		if (daoCacheEnabled) {
			try {
				cacheManager = CacheRegistry.getInstance();
				if (DAOCache.debugEnabled) {
					statsReporter = new AsyncLogger(debugIntervalSeconds, Level.ERROR);
					// A daemon timer does not keep the JVM alive; the first run is immediate, then
					// every debugIntervalSeconds, so 10 gives a period of 10000 ms.
					new Timer(true).schedule(new TimerTask() {
						/**
						 * run.
						 */
						@Override
						public final void run() {
							// Once the registry is shut down, the task cancels itself so no later
							// run touches closed caches.
							if (cacheManager.isShutdown()) {
								cancel();
								return;
							}
							if (statsRequested) {
								// The flag is cleared before the report is built, so an
								// invalidation made while it runs still triggers the next report.
								statsRequested = false;
								StringBuilder stats = new StringBuilder();
								float totalHeap = 0;
								float totalDisk = 0;
								NumberFormat df = DecimalFormat.getInstance();
								for (String cName : cacheManager.getCacheNames()) {
									CacheWrapper cw = getCache(cName);
									StatisticsGateway sg = cw.cache.getStatistics();
									// The division is on longs before widening to float, so 1536
									// bytes reports as 1 KB, not 1.5.
									float cacheHeapInKb = sg.getLocalHeapSizeInBytes() / 1024L;
									totalHeap += cacheHeapInKb;
									float cacheDiskInKb = sg.getLocalDiskSizeInBytes() / 1024L;
									totalDisk += cacheDiskInKb;
									stats.append("\n\tTable " + cName.toUpperCase() + ":");
									stats.append("\n\t\tTotal elements: " + sg.getSize());
									stats.append("\n\t\tElements in Heap: " + sg.getLocalHeapSize());
									stats.append("\n\t\tHeap Size: " + df.format(cacheHeapInKb) + "KB");
									stats.append("\n\t\tElements in Disk: " + sg.getLocalDiskSize());
									stats.append("\n\t\tDisk Size: " + df.format(cacheDiskInKb) + "KB");
									stats.append("\n\t\tHits: " + sg.cacheHitCount());
									stats.append("\n\t\tMisses: " + sg.cacheMissCount());
								}
								// Inserting at position 0 in reverse order puts the header first,
								// then total heap, then total disk, then the per-table blocks.
								stats.insert(0, "\nTotal Disk Size: " + df.format(totalDisk) + "KB");
								stats.insert(0, "\nTotal Heap Size: " + df.format(totalHeap) + "KB");
								stats.insert(0, "\n\nESTADISTICAS DAO CACHE:");
								statsReporter.append2(stats.toString());
							}
						}
					}, 0, debugIntervalSeconds * 1000);
				}
			}
			catch (Exception e) {
				LOG.error2("Error al inicializar el CacheManager", e);
				// Turning the flag off makes invalidate return at once instead of using a missing
				// registry.
				daoCacheEnabled = false;
			}
		}
	}

	/**
	 * Vacía la caché de todos los registros del origen de datos indicado en la sentencia pasada como argumento.
	 * 
	 * @param statement
	 */
	public static void invalidate(QueryStatement statement) {
		if (!daoCacheEnabled) {
			return;
		}
		// Table names are lowercased, so "USERS" and "users" find the same set of cache names.
		Set<String> cacheKeys = cacheKeysByTable.get(statement.getTableName().toLowerCase());
		if ((cacheKeys != null) && (!cacheKeys.isEmpty())) {
			for (String cacheKey : cacheKeys) {
				CacheWrapper cw = getCache(cacheKey);
				cw.cache.removeAll();
				// statsReporter solo existe con useDAOCache_debug activo
				if (((LOG.isDebugEnabled()) || (debugEnabled)) && (statsReporter != null)) {
					statsReporter.append2("Invalidating cache from " + cacheKey.toUpperCase());
				}
			}
			// The table's entry is dropped only after all its caches are emptied.
			cacheKeysByTable.remove(statement.getTableName().toLowerCase());
			statsRequested = true;
		}
	}

	/**
	 * Obtiene CacheWrapper. Si no existe, se crea de forma sincronizada.
	 * 
	 * @param cacheName
	 * @return
	 */
	private static synchronized CacheWrapper getCache(String cacheName) {
		CacheWrapper cache = null;
		if (cacheName != null) {
			cache = cacheManager.getWrapper(cacheName);
		}
		// A null name skips the lookup and goes straight to createCache.
		if (cache == null) {
			cache = cacheManager.createCache(cacheName);
		}
		return cache;
	}
}
