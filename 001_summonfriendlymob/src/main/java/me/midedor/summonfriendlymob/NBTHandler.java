/*
 * Parses NBT text and merges it into an entity's existing data through the NBT-API library.
 */
package me.midedor.summonfriendlymob;

import de.tr7zw.nbtapi.NBT;

import org.bukkit.entity.Entity;

public class NBTHandler {

    public void applyNBTData(Entity entity, String nbtString) {
        NBT.modify(entity, nbt -> {
            nbt.mergeCompound(NBT.parseNBT(nbtString));
        });
    }
}
