// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server running) {
        server = running;
    }

    public static Server getServer() {
        return server;
    }

    public static String getVersion() {
        return server.getVersion();
    }

    /**
     * Fixed text in this stub, where Bukkit returns the running server's name.
     */
    public static String getName() {
        return "Paper stand-in";
    }

    /**
     * Always false in this stub, where Bukkit reports the server's online-mode setting.
     */
    public static boolean getOnlineMode() {
        return false;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static List<Entity> selectEntities(CommandSender sender, String selector) {
        return server.selectEntities(sender, selector);
    }

    public static ItemFactory getItemFactory() {
        return new ItemFactory();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Entity getEntity(UUID uuid) {
        return server.getEntity(uuid);
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    public static Player getPlayer(UUID uuid) {
        return server.getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public static List<World> getWorlds() {
        return List.of(server.getWorld());
    }
}
