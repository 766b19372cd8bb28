// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

public class ItemFactory {
    /** The spawn egg of the type, or null for a type that has none. */
    public ItemStack getSpawnEgg(EntityType type) {
        String name = (type == EntityType.MUSHROOM_COW ? "MOOSHROOM" : type.name()) + "_SPAWN_EGG";
        for (Material material : Material.values()) {
            if (material.name().equals(name)) {
                return new ItemStack(material, 1);
            }
        }
        return null;
    }
}
