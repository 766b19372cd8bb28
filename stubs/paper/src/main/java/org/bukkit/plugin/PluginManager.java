// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Loads plugins from their plugin.yml, enables and disables them, and holds their commands, listeners and permissions. */
public class PluginManager {
    /** The plugin being constructed, so that JavaPlugin's constructor knows it before the field initializers run. */
    public static PluginDescriptionFile loading;
    public static File loadingFolder;

    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public Plugin loadPlugin(URL pluginYml, ClassLoader loader, File pluginsFolder) throws Exception {
        try (InputStream in = pluginYml.openStream()) {
            loading = new PluginDescriptionFile(new Yaml().load(in));
        }
        loadingFolder = new File(pluginsFolder, loading.getName());
        Plugin plugin = (Plugin) Class.forName(loading.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.getDescription().getCommands().forEach((name, usage) -> commands.put(name, new PluginCommand(name, usage, plugin)));
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugin(Plugin plugin) {
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        // Listeners are removed before onDisable runs, so events fired from it no longer reach the
        // plugin's own handlers. Bukkit runs onDisable first and unregisters afterwards, and it
        // also cancels the plugin's tasks, which this stub does not do.
        handlers.removeIf(handler -> handler.plugin() == plugin);
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
    }

    /** Disables every plugin and forgets it, with its commands and permissions. */
    public void clearPlugins() {
        plugins.forEach(this::disablePlugin);
        plugins.clear();
        commands.clear();
        permissions.clear();
    }

    public List<Plugin> getPlugins() {
        return new ArrayList<>(plugins);
    }

    public boolean isPluginEnabled(String name) {
        return plugins.stream().anyMatch(plugin -> plugin.getName().equals(name) && plugin.isEnabled());
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public List<String> getCommandNames() {
        return new ArrayList<>(commands.keySet());
    }

    public void addPermission(Permission permission) {
        permissions.put(permission.getName(), permission);
    }

    public Permission getPermission(String name) {
        return permissions.get(name);
    }

    /** Each public method marked @EventHandler with one event parameter receives the events that fit it. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods, inherited ones included, are found here, whereas Bukkit also
        // registers the listener class's own non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    public <T extends Event> T callEvent(T event) {
        // Handlers run in the order they were registered, with no EventPriority sorting and no
        // ignoreCancelled skipping, unlike Bukkit.
        for (Handler handler : new ArrayList<>(handlers)) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    handler.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
                            + " to " + handler.plugin().getName(), e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        return event;
    }
}
