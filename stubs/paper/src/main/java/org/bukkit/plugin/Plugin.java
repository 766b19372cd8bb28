// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    PluginDescriptionFile getDescription();

    Logger getLogger();

    String getName();

    boolean isEnabled();

    File getDataFolder();
}
