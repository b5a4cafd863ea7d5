/*
 * Process-wide static registry of ComponentManager instances keyed by their name; registering a
 * second manager with the same name replaces the first and returns it, and getManager returns null
 * for unknown names.
 */
package com.fentaria.cosmic;

import java.util.LinkedHashMap;

public final class Engine {

    private static final LinkedHashMap map = new LinkedHashMap();

    public static final Object putManager(ComponentManager manager) {

        return map.put(manager.getName(), manager);
    }

    public static final Object removeManager(ComponentManager manager) {

        // Managers are keyed by name
        return manager == null ? map.remove(null) : map.remove(manager.getName());
    }

    public static final ComponentManager getManager(String name) {

        return (ComponentManager) (map.get(name));
    }
}
