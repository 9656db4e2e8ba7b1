package com.valnomex.esigna.api.data;

import com.valnomex.esigna.api.cache.Cache;
import com.valnomex.esigna.api.cache.CacheManager;
import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.AsyncLogger;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.data.XMLStatement;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.statistics.StatisticsGateway;

import org.apache.log4j.Level;

/**
 * <b>Title:</b> DAOCacheManager
 * <p/>
 * <b>Description:</b> Clase encargada de gestionar el cacheo de las peticiones a la base de datos a través de EHCache
 */
class DAOCacheManager {
  //-----------DataBase Invalidation Map
	private static ConcurrentHashMap<String, Set<String>> invalidationMap = new ConcurrentHashMap<String, Set<String>>();
	//-----------End Data Base Invalidation Map
	
	//-------------Internal Caching
	private static CacheManager manager;
	/**
	 * Read once when the class loads. The static block may still switch it off, and after that
	 * cache, invalidateCache and getCachedResult do nothing.
	 */
	private static boolean enabled = PropertiesManager.getPropertyOrDefault("server", "useDAOCache", false);
	//-------------End Internal Caching
	
	//------------Constants
	private static final LogToolbox log = LogToolbox.createLogInstance(DAOCacheManager.class.getName());	//Log de la clase
	private static final boolean debugging = PropertiesManager.getPropertyOrDefault("server", "useDAOCache_debug", false);	//Log de modo desarrollo
	private static final int debugInterval = PropertiesManager.getPropertyOrDefault("server", "useDAOCache_debug_interval_seconds", 10);	//Debugging interval in seconds
	//------------End Constants
	
	//------------Log3rd workers
	private static volatile boolean shouldDebug = false;	//Flag to prevent unused loops
	private static AsyncLogger asyncLogger;	//Thread Async Logger
	//-------------End Log3rd workers
	
	
	static
	{
		if(enabled)
		{
			try
			{
				//Inicialización del CacheManager
				manager = CacheManager.getInstance();
				
				if(debugging)
				{
					asyncLogger = new AsyncLogger(debugInterval, Level.ERROR);	//New Async logger to write Cache Stats to
					
					//-------Timed task creation to log Stats
          new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
              // The task cancels itself once the cache manager is shut down.
              if (manager.isShutdown()) {
                cancel();

                return;
              }

              // Stats are written only when something was cached or invalidated since the last
              // run.
              if (shouldDebug) {
                // Cleared before the report is built, so a change made during this run is reported
                // on the next one.
                shouldDebug = false;

                StringBuilder logMessage = new StringBuilder();

                String caches[] = manager.getCacheNames();
                float totalMemory = 0;
                float totalDiskSpace = 0;
                NumberFormat formatter = DecimalFormat.getInstance();

                for (String cacheName : caches) {
                  Cache c = getCache(cacheName);
                  StatisticsGateway stats = c.getStatistics();
                  // Long division truncates before the float conversion, so 1536 bytes counts as 1
                  // KB.
                  float memory = stats.getLocalHeapSizeInBytes() / 1024;
                  totalMemory += memory;
                  float space = stats.getLocalDiskSizeInBytes() / 1024;
                  totalDiskSpace += space;

                  logMessage.append("\n\tTable ")
                            .append(cacheName.toUpperCase())
                            .append(":")
                            .append("\n\t\tTotal elements: ")
                            .append(stats.getSize())
                            .append("\n\t\tElements in Heap: ")
                            .append(stats.getLocalHeapSize())
                            .append("\n\t\tHeap Size: ")
                            .append(formatter.format(memory))
                            .append("KB")
                            .append("\n\t\tElements in Disk: ")
                            .append(stats.getLocalDiskSize())
                            .append("\n\t\tDisk Size: ")
                            .append(formatter.format(space))
                            .append("KB")
                            .append("\n\t\tHits: ")
                            .append(stats.cacheHitCount())
                            .append("\n\t\tMisses: ")
                            .append(stats.cacheMissCount());
                }

                // The inserts at index 0 run in reverse, so the report reads: header, total heap,
                // total disk, then each table.
                logMessage.insert(0, "\nTotal Disk Size: " + formatter.format(totalDiskSpace) + "KB");
                logMessage.insert(0, "\nTotal Heap Size: " + formatter.format(totalMemory) + "KB");
                logMessage.insert(0, "\n\nESTADISTICAS DAO CACHE:");

                asyncLogger.append2(logMessage.toString());
              }
            }
          }, 0, debugInterval * 1000);
				}
			}
			catch (Exception e)
			{
				// After a failed start, caching stays off for the rest of the process.
				log.errorWithTrace("Error al inicializar el CacheManager", e);
				enabled = false;
			}
		}
	}
	
	/**
	 * Cachea las peticiones de consulta, incluyendo un registro a la tabla mencionada en la consulta de las tablas involucradas para invalidar la caché cuando una de las tablas asociadas se altere por una inserción, actualización o borrado
	 * @param xmlStatement XMLStatement ejecutada
	 * @param res Resultado a cachear
	 */
	public static void cache(final XMLStatement xmlStatement, final Object res)
	{	
		if(!enabled) return;
		
		// This only throws while caching is enabled. When it is disabled, an incomplete statement
		// is ignored.
		if(xmlStatement.getTableName() == null || xmlStatement.getInvolvedTables() == null) throw new IllegalArgumentException("Para cachear la consulta es necesario definir el nombre de la tabla en nodo raiz (table='') y las tablas involucradas en la misma con el atributo tables=''");
		if(asyncLogger != null && (log.isDebugEnabled() || debugging)) asyncLogger.append2("Caching " + xmlStatement.getMethod().toUpperCase() + " from " + xmlStatement.getTableName().toUpperCase() + ": " + Arrays.toString(xmlStatement.getArgs()));
		
		// Each key is an involved table, stored in lowercase. Its value holds the lowercase cache
		// names to clear when that table changes. invalidateCache looks keys up in lowercase.
		for(String t : xmlStatement.getInvolvedTables()) //Pobla el mapa de invalidaciones, guardando la tabla y todas las tablas sobre la cual afecta
		{
			Set<String> toInvalidate;
			String key = t.toLowerCase();
			toInvalidate = invalidationMap.get(key);
			if(toInvalidate == null)
			{
				Set<String> created = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
				toInvalidate = invalidationMap.putIfAbsent(key, created);
				if(toInvalidate == null) toInvalidate = created;
			}
			
			toInvalidate.add(xmlStatement.getTableName().toLowerCase());
		}
		
		// One cache per lowercase table name, keyed by the statement object itself.
		getCache(xmlStatement.getTableName().toLowerCase()).put(xmlStatement, res);
		shouldDebug = true;
		
	}
	
	/**
	 * Invalida todos los resultados en CACHE de una tabla que ha sufrido una modificación debido a una actualización, inserción o borrado
	 * @param xmlStatement XMLStatement asociada al DAOStatement que se ejecutó
	 */
	public static void invalidateCache(final XMLStatement xmlStatement)
	{
		if(!enabled) return;
		
		Set<String> toInvalidate = invalidationMap.remove(xmlStatement.getTableName().toLowerCase());
		
		if(toInvalidate != null && !toInvalidate.isEmpty())
		{
			for(String table : toInvalidate)
			{
				getCache(table).removeAll();
				if(asyncLogger != null && (log.isDebugEnabled() || debugging)) asyncLogger.append2("Invalidating cache from " + table.toUpperCase());
			}
			
			// The mapping is dropped before its caches are cleared. The next cache() call registers
			// it again.
			shouldDebug = true;
		}
	}
	
	/**
	 * Recupera el resultado cacheado
	 * @param statement XMLStatement con la llave
	 * @return Resultado dentro de caché o null si el resultado no se encuentra cacheado
	 */
	public static Object getCachedResult(final XMLStatement statement)
	{
		Object res = null;
		
		// Returns null when caching is disabled, the statement is not marked for caching, or it
		// has no table name. A null result is treated the same as a miss.
		if(enabled && statement.useCache() && statement.getTableName() != null)
		{
			//Read the cache
			res = getCache(statement.getTableName().toLowerCase()).get(statement);
			if(debugging && res != null) asyncLogger.append2(statement.getMethod().toUpperCase() + " from " + statement.getTableName().toUpperCase() +" recovered from cache" + ": " + Arrays.toString(statement.getArgs()));
		}
		
		return res;
	}
	
	/**
	 * Recupera o crea una caché concurrente con el nombre asignado
	 * @return Caché con el nombre asignado
	 */
	private synchronized static Cache getCache(String tableName)
	{
		Cache cache = tableName != null ? manager.getCache(tableName) : null;
		
		if(cache == null) cache = manager.addCache(tableName);
		
		return cache;
	}
}
