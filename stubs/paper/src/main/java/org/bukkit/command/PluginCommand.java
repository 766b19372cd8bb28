// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.command;

import java.util.Collections;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** A command of plugin.yml: runs its executor, and completes with its tab completer, else the executor when it is one. */
public class PluginCommand extends Command {
    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, Plugin plugin) {
        super(name, usage);
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** Runs the command; an executor answering false sends the usage, "<command>" replaced by the label. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (!plugin.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' - plugin " + plugin.getName() + " is disabled.");
        } else if (executor != null && !executor.onCommand(sender, this, label, args) && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter with = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        return with == null || !plugin.isEnabled() ? Collections.emptyList() : with.onTabComplete(sender, this, alias, args);
    }
}
