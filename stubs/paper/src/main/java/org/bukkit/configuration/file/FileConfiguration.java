// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    protected final Map<String, List<String>> inlineComments = new HashMap<>();

    public void setInlineComments(String path, List<String> comments) {
        inlineComments.put(path, comments);
    }

    public abstract void save(File file) throws IOException;
}
