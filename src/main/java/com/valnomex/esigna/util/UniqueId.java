package com.valnomex.esigna.util;

/**
 * Generador de identificadores únicos.
 */
public class UniqueId {

    static long current = System.currentTimeMillis();
    static long current2 = System.currentTimeMillis() / 100l;

    /**
     * Returns a unique identifier based on the start time in milliseconds.
     * @return long
     */
    public static synchronized long getUniqueId() {
        // Counts up from class-load time, ignoring the clock; unique only within one JVM.
        return current++;
    }
    
    /**
     * Method to get unique identifier. (to ensure don´t repeat)
     * Based on the current time in tenths of a second.
     * 
     * @return long
     */
    public static synchronized long getUniqueId2() {
        long time = System.currentTimeMillis() / 100l;
        // current2 never goes back, so values keep rising even with several calls per tenth of a
        // second.
        if (time > current2) {
            current2 = time;
        }
        return current2++;
    }
}
