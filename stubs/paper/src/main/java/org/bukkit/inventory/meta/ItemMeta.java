// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private Component displayName;
    private final PersistentDataContainer container = new PersistentDataContainer();

    public void displayName(Component name) {
        displayName = name;
    }

    public Component displayName() {
        return displayName;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public String toString() {
        // Quoted plain name, then the stored data: a format of this stub's own.
        return (displayName == null ? "" : "\"" + PlainTextComponentSerializer.plainText().serialize(displayName) + "\" ") + container;
    }
}
