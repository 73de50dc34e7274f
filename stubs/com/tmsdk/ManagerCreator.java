/*
 * Stand-in for the external ad SDK's ManagerCreator (an ad service that is not rebuilt here):
 * hands out one shared instance per manager class so the project's code can run.
 */
package com.tmsdk;

import java.util.HashMap;
import java.util.Map;

public final class ManagerCreator {
    private static final Map<Class<?>, Object> MANAGERS = new HashMap<>();

    private ManagerCreator() {
    }

    public static synchronized <T> T getManager(Class<T> clazz) {
        Object manager = MANAGERS.get(clazz);
        if (manager == null) {
            try {
                manager = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no manager for " + clazz, e);
            }
            MANAGERS.put(clazz, manager);
        }
        return clazz.cast(manager);
    }
}
