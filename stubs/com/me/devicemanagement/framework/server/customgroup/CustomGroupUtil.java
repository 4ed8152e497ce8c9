// Stand-in for the host server: keeps the custom group listeners; the host (the start or a test)
// raises a group event with customGroupAdded/Modified/Deleted, which calls each listener in the
// order they were added.
package com.me.devicemanagement.framework.server.customgroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class CustomGroupUtil {

    private static final Logger LOGGER = Logger.getLogger(CustomGroupUtil.class.getName());
    private static final List<CustomGroupListener> LISTENERS = new CopyOnWriteArrayList<>();

    private CustomGroupUtil() {
    }

    public static void addCustomGroupListener(CustomGroupListener listener) {
        LISTENERS.add(listener);
    }

    public static void customGroupAdded(CustomGroupEvent event) {
        raise("added", CustomGroupListener::customGroupAdded, event);
    }

    public static void customGroupModified(CustomGroupEvent event) {
        raise("modified", CustomGroupListener::customGroupModified, event);
    }

    public static void customGroupDeleted(CustomGroupEvent event) {
        raise("deleted", CustomGroupListener::customGroupDeleted, event);
    }

    private static void raise(String change, BiConsumer<CustomGroupListener, CustomGroupEvent> call, CustomGroupEvent event) {
        for (CustomGroupListener listener : LISTENERS) {
            try {
                call.accept(listener, event);
            } catch (RuntimeException e) {
                LOGGER.log(Level.SEVERE, "Custom group listener " + listener.getClass().getName() + " failed on group " + change, e);
            }
        }
    }
}
