// Server API stand-in: one server in memory, with its scheduler and plug-in manager.
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.util.*;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {
    private static final List<Player> onlinePlayers = new ArrayList<>();
    private static BukkitScheduler scheduler;
    private static PluginManager pluginManager;

    public static JavaPlugin start(File pluginsFolder) throws Exception {
        onlinePlayers.clear();
        scheduler = new BukkitScheduler();
        pluginManager = new PluginManager();
        Map<String, String> description = new Yaml().load(Bukkit.class.getResourceAsStream("/plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.get("main")).getConstructor().newInstance();
        plugin.init(new File(pluginsFolder, description.get("name")));
        plugin.onEnable();
        return plugin;
    }

    public static List<Player> getOnlinePlayers() { return onlinePlayers; }

    public static BukkitScheduler getScheduler() { return scheduler; }

    public static PluginManager getPluginManager() { return pluginManager; }

    public static class BukkitScheduler {
        private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
        private long tick;

        public void runTask(JavaPlugin plugin, Runnable task) { runTaskLater(plugin, task, 1L); }

        public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) { tasks.add(Map.entry(tick + delay, task)); }

        /**
         * Tasks run only inside this call, not on a server loop as in Bukkit; a delay of 20 set at
         * tick 0 runs on the twentieth step.
         */
        public void runTicks(int count) {
            for (int i = 0; i < count; i++) {
                tick++;
                List<Map.Entry<Long, Runnable>> due = tasks.stream().filter(t -> t.getKey() <= tick).toList();
                tasks.removeAll(due);
                due.forEach(t -> t.getValue().run());
            }
        }
    }

    public static class PluginManager {
        private final List<Listener> listeners = new ArrayList<>();

        public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

        public void callEvent(Object event) throws ReflectiveOperationException {
            for (Listener listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                        // Handler exceptions reach the caller here, unlike Bukkit, which logs them
                        // and goes on.
                        method.invoke(listener, event);
                    }
                }
            }
        }
    }
}
