package com.valnomex.esigna.store.versioned;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A base store for objects whose state is kept as a versioned
 * map of properties.
 * <p>
 * <code>setProperties</code> calls <code>upgrade()</code> when the
 * given properties carry an older version.
 */
public abstract class VersionedStore implements Serializable {

    /**
     * The load of properties.
     */
    protected HashMap properties = new HashMap();

    /**
     * Initializes the properties of the store with the current version.
     */
    public VersionedStore() {
        // Every new store starts at version 1.0. getVersion casts this entry, so it must always
        // hold a Float.
        properties.put("version", new Float(1.0));
    }

    /**
     * Returns the current version of the store.
     *
     * @return the version of this crypto store
     */
    public final float getVersion() {
        // A missing entry throws NullPointerException on unboxing; a non-Float entry throws
        // ClassCastException.
        Float version = (Float) properties.get("version");

        return version.floatValue();
    }

    /**
     * Returns all the properties of the object.
     *
     * @return the properties of the object
     */
    public final Object getProperties() {
        return properties;
    }

    /**
     * Sets all the properties of the object.
     *
     * @param obj the properties of the object
     */
    public final void setProperties(Object obj) {
        // The given map is adopted by reference, not copied, so later changes by the caller show
        // through.
        properties = (HashMap) obj;

        // Only versions below 1.0 run the subclass hook, and it runs after the new map is
        // installed.
        if (1.0f > getVersion()) {
            upgrade();
        }
    }

    /**
     * All the upgrade processes of the algorithm version.
     */
    public abstract void upgrade();
}
