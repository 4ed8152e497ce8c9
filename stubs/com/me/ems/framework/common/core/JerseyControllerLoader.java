// Stand-in for the host server: keeps the REST controller suppliers each provider registers, for the start to serve.
package com.me.ems.framework.common.core;

import com.me.dc.common.core.DCProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class JerseyControllerLoader {

    private static final JerseyControllerLoader INSTANCE = new JerseyControllerLoader();

    private final Map<DCProvider, List<Supplier<List<Class<?>>>>> suppliers = new EnumMap<>(DCProvider.class);

    public static JerseyControllerLoader getInstance() {
        return INSTANCE;
    }

    @SafeVarargs
    public final synchronized void addControllerClasses(DCProvider provider, Supplier<List<Class<?>>>... controllerSuppliers) {
        suppliers.computeIfAbsent(provider, p -> new ArrayList<>()).addAll(Arrays.asList(controllerSuppliers));
    }

    /** The controller classes registered for the provider, asked of their suppliers now. */
    public synchronized List<Class<?>> getControllerClasses(DCProvider provider) {
        List<Class<?>> classes = new ArrayList<>();
        for (Supplier<List<Class<?>>> supplier : suppliers.getOrDefault(provider, new ArrayList<>())) {
            classes.addAll(supplier.get());
        }
        return classes;
    }
}
