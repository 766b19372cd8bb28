// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

/** What plugin.yml says: name, version, main class and the commands with their usage. */
public class PluginDescriptionFile {
    private final Map<String, Object> yml;

    public PluginDescriptionFile(Map<String, Object> yml) {
        this.yml = yml;
    }

    public String getName() {
        return String.valueOf(yml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yml.get("main"));
    }

    /** Each command's name with its usage ("" when none is given). */
    @SuppressWarnings("unchecked")
    public Map<String, String> getCommands() {
        Map<String, String> usages = new LinkedHashMap<>();
        ((Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of())).forEach((name, props) ->
                usages.put(name, props == null ? "" : String.valueOf(props.getOrDefault("usage", ""))));
        return usages;
    }
}
