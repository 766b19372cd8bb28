// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;

public abstract class JavaPlugin implements Plugin {
    private final PluginDescriptionFile description = PluginManager.loading;
    private final File dataFolder = PluginManager.loadingFolder;
    private final Logger logger = Logger.getAnonymousLogger();
    private boolean enabled;
    private FileConfiguration config;

    protected JavaPlugin() {
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // getMessage gives the raw text, so record parameters such as {0} stay unfilled
                // here, unlike in Bukkit's plugin logger.
                Bukkit.getServer().log("[" + getName() + "] " + record.getLevel() + ": " + record.getMessage()
                        + (record.getThrown() == null ? "" : " " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Turns the plugin on or off, running onEnable or onDisable when that changes it. */
    public final void setEnabled(boolean enable) {
        if (enabled != enable) {
            enabled = enable;
            if (enable) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    /** The plugin's own command of that name, or null when plugin.yml does not declare it. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = getServer().getPluginManager().getCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    public void reloadConfig() {
        // Bukkit then sets the jar's own config.yml as defaults, but this stub reads only the data
        // folder's file, so a key missing there has no default.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }
}
