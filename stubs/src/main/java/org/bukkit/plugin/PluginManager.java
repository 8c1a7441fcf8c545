/* Stand-in for Bukkit's PluginManager (part of the Bukkit server stand-in): plugins by name and @EventHandler dispatch. */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final Map<String, JavaPlugin> plugins = new ConcurrentHashMap<>();
    private final List<Object[]> handlers = new CopyOnWriteArrayList<>();

    public void enable(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(description);
        plugins.put(description.getName(), plugin);
        plugin.onEnable();
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Iterable<JavaPlugin> getPlugins() {
        return plugins.values();
    }

    /**
     * Handlers run in registration order; Bukkit's priority and ignoreCancelled are ignored.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Object[] {plugin, listener, method});
            }
        }
    }

    /**
     * Unlike Bukkit, onDisable is never called here.
     */
    public void disablePlugin(Plugin plugin) {
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        System.out.println("Disabling " + javaPlugin.getDescription().getName() + " v" + javaPlugin.getDescription().getVersion());
        plugins.values().remove(plugin);
        handlers.removeIf(handler -> handler[0] == plugin);
        Bukkit.getMessenger().unregister(plugin);
    }

    public void callEvent(Event event) {
        for (Object[] handler : handlers) {
            Method method = (Method) handler[2];
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(handler[1], event);
                } catch (ReflectiveOperationException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
