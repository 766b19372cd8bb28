// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

/** YAML read and written through SnakeYAML, keeping each value's inline comment and the header. */
public class YamlConfiguration extends FileConfiguration {
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    /** A missing or empty file gives an empty configuration; one that can't be read is reported and left empty too. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try {
                String text = Files.readString(file.toPath());
                // YAML whose top level is not a mapping stays empty without a message here; Bukkit
                // reports it as an invalid configuration.
                if (new Yaml().load(text) instanceof Map<?, ?> map) {
                    config.read(config, map);
                    LoaderOptions withComments = new LoaderOptions();
                    withComments.setProcessComments(true);
                    config.readComments(new Yaml(withComments).compose(new StringReader(text)), "");
                }
            } catch (Exception e) {
                System.out.println("Cannot load " + file + ": " + e.getMessage());
            }
        }
        return config;
    }

    private void read(ConfigurationSection into, Map<?, ?> map) {
        map.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child) {
                ConfigurationSection section = new ConfigurationSection();
                read(section, child);
                into.set(String.valueOf(key), section);
            } else {
                into.set(String.valueOf(key), value);
            }
        });
    }

    private void readComments(Node node, String prefix) {
        if (node instanceof MappingNode mapping) {
            for (NodeTuple tuple : mapping.getValue()) {
                String path = prefix + ((ScalarNode) tuple.getKeyNode()).getValue();
                // Only inline comments are kept; Bukkit also keeps the block comments above each
                // key and reads the file's header.
                if (tuple.getValueNode().getInLineComments() != null && !tuple.getValueNode().getInLineComments().isEmpty()) {
                    inlineComments.put(path, tuple.getValueNode().getInLineComments().stream().map(CommentLine::getValue).map(String::trim).toList());
                }
                readComments(tuple.getValueNode(), path + ".");
            }
        }
    }

    public boolean isSet(String path) {
        return get(path) != null;
    }

    /**
     * Only getString(path) and save with copyDefaults read these defaults; in Bukkit get, contains
     * and the typed getters fall back to them too.
     */
    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    @Override
    public String getString(String path) {
        return getString(path, defaults.containsKey(path) ? String.valueOf(defaults.get(path)) : null);
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    public void save(File file) throws IOException {
        if (options.copyDefaults) {
            defaults.forEach((path, value) -> {
                if (!isSet(path)) {
                    set(path, value);
                }
            });
        }
        StringBuilder out = new StringBuilder();
        if (options.header != null) {
            out.append(options.header.lines().map(line -> "# " + line + "\n").collect(Collectors.joining())).append('\n');
        }
        write(out, this, "", 0);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), out);
    }

    private void write(StringBuilder out, ConfigurationSection section, String prefix, int depth) {
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            out.append("  ".repeat(depth)).append(scalar(key)).append(':');
            if (!(value instanceof ConfigurationSection)) {
                out.append(' ').append(scalar(value));
            }
            if (inlineComments.containsKey(prefix + key)) {
                out.append(" # ").append(String.join(" ", inlineComments.get(prefix + key)));
            }
            out.append('\n');
            if (value instanceof ConfigurationSection child) {
                write(out, child, prefix + key + ".", depth + 1);
            }
        }
    }

    /**
     * Flow style puts a list on its key's line as [a, b], where Bukkit writes block sequences.
     */
    private static String scalar(Object value) {
        DumperOptions flow = new DumperOptions();
        flow.setDefaultFlowStyle(DumperOptions.FlowStyle.FLOW);
        flow.setWidth(Integer.MAX_VALUE);
        return new Yaml(flow).dump(value).trim();
    }
}
