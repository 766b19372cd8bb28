// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

import standin.Scheduler;

/** The stand-in server: one world, the online players, the plugins and the scheduler; its version is a setting. */
public class Server {
    private final String minecraftVersion;
    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final Scheduler scheduler = new Scheduler();
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<URL, ClassLoader> pluginSources = new LinkedHashMap<>();

    public Server(String minecraftVersion, File pluginsFolder) {
        this.minecraftVersion = minecraftVersion;
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    public String getVersion() {
        return "stand-in (MC: " + minecraftVersion + ")";
    }

    /** The server's folder, which holds plugins/. */
    public File getWorldContainer() {
        return pluginsFolder.getParentFile();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public World getWorld() {
        return world;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Entity getEntity(UUID uuid) {
        return world.getEntities().stream().filter(e -> e.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    /** The online player of that name, else the first whose name starts with it, ignoring case. */
    public Player getPlayer(String name) {
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst()
                .orElse(players.values().stream().filter(p -> p.getName().toLowerCase().startsWith(name.toLowerCase()))
                        .findFirst().orElse(null));
    }

    public Player join(String name, Location at) {
        Player player = new Player(name, new Location(world, at.getX(), at.getY(), at.getZ(), at.getYaw(), at.getPitch()));
        players.put(name, player);
        world.addEntity(player);
        log(name + " joined the game");
        return player;
    }

    public void quit(Player player) {
        player.setOnline(false);
        players.remove(player.getName());
        world.removeEntity(player);
        log(player.getName() + " left the game");
    }

    /** @a all players, @p the nearest to the sender, @r one at random, @s the sender; else a player's name. */
    public List<Entity> selectEntities(CommandSender sender, String selector) {
        List<Entity> online = new ArrayList<>(players.values());
        Location from = sender instanceof Player p ? p.getLocation() : new Location(world, 0, World.GROUND, 0);
        switch (selector) {
            case "@a":
                return online;
            case "@s":
                return sender instanceof Player p ? List.of(p) : List.of();
            case "@p":
                return online.stream().min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(from))).stream().toList();
            case "@r":
                return online.isEmpty() ? online : List.of(online.get(ThreadLocalRandom.current().nextInt(online.size())));
            default:
                if (selector.startsWith("@")) {
                    throw new IllegalArgumentException("Could not parse selector: " + selector);
                }
                return online.stream().filter(e -> e.getName().equalsIgnoreCase(selector)).toList();
        }
    }

    /** Runs a command line, with or without its slash, as the sender. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").split(" ");
        String label = parts[0].toLowerCase();
        PluginCommand command = pluginManager.getCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            log("SEVERE: command '" + line + "' failed: " + e);
            e.printStackTrace(System.out);
        }
    }

    /** The completions of the last word of a partial command line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").split(" ", -1);
        if (parts.length == 1) {
            return pluginManager.getCommandNames().stream().filter(name -> name.startsWith(parts[0].toLowerCase())).toList();
        }
        PluginCommand command = pluginManager.getCommand(parts[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public <T extends Event> T callEvent(T event) {
        return pluginManager.callEvent(event);
    }

    public void log(String line) {
        log.add(line);
        System.out.println(line.replaceAll("\u00a7.", ""));
    }

    public List<String> log() {
        return log;
    }

    /** Loads the plugin that a plugin.yml describes, with the class loader that holds it. */
    public Plugin loadPlugin(URL pluginYml, ClassLoader loader) throws Exception {
        pluginSources.put(pluginYml, loader);
        return pluginManager.loadPlugin(pluginYml, loader, pluginsFolder);
    }

    public void enablePlugins() {
        pluginManager.getPlugins().forEach(pluginManager::enablePlugin);
    }

    /** Disables the plugins and loads them anew from the same plugin.yml files; the world and its entities stay. */
    public void reload() throws Exception {
        pluginManager.clearPlugins();
        for (Map.Entry<URL, ClassLoader> source : pluginSources.entrySet()) {
            pluginManager.loadPlugin(source.getKey(), source.getValue(), pluginsFolder);
        }
        enablePlugins();
    }

    public void stop() {
        pluginManager.clearPlugins();
        scheduler.shutdown();
    }
}
