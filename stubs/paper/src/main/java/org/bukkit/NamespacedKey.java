// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String name;

    public NamespacedKey(Plugin plugin, String key) {
        name = (plugin.getName() + ":" + key).toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey key && key.name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
