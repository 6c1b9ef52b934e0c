// Stand-in de org.bukkit.plugin.PluginManager: plugins por nombre y eventos por clase.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<Class<?>, List<Consumer<Event>>> handlers = new HashMap<>();

    /** Engancha cada método @EventHandler del listener a la clase de su parámetro. */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            if (!m.isAnnotationPresent(EventHandler.class)) continue;
            registerEvent(m.getParameterTypes()[0].asSubclass(Event.class), listener, EventPriority.NORMAL, (l, e) -> {
                try {
                    m.invoke(l, e);
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            }, plugin, false);
        }
    }

    public void registerEvent(Class<? extends Event> type, Listener listener, EventPriority priority,
                              EventExecutor executor, JavaPlugin plugin, boolean ignoreCancelled) {
        // Priority and ignoreCancelled are dropped and handlers run in registration order, whereas
        // Bukkit orders handlers by EventPriority.
        handlers.computeIfAbsent(type, k -> new ArrayList<>()).add(e -> executor.execute(listener, e));
    }

    public void callEvent(Event event) {
        handlers.getOrDefault(event.getClass(), List.of()).forEach(h -> h.accept(event));
    }

    public JavaPlugin getPlugin(String name) { return plugins.get(name); }

    public void enablePlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        plugin.onEnable();
    }

    public void disablePlugins() { plugins.values().forEach(JavaPlugin::onDisable); }
}
