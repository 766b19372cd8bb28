// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();
}
