package com.apps.util;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide registry of shared services, looked up by name (the class name of the service). The
 * application registers them at start; all lookups go to one map.
 */
public class ServiceLocator {

    public static final ServiceLocator instance = new ServiceLocator();
    public static final ServiceLocator INSTANCE = instance;

    private static final Map<String, Object> services = new HashMap<String, Object>();

    public static synchronized void register(String name, Object service) {
        services.put(name, service);
    }

    /**
     * Returns null for a name nothing registered.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(String name) {
        return (T) services.get(name);
    }

    public static Object get(String name) {
        return getService(name);
    }

    public static Object lookup(String name) {
        return getService(name);
    }
}
