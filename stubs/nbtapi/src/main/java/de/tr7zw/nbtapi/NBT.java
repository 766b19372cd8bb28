// Stand-in of the NBTAPI plugin (see README): its plugin class and the two calls NBTHandler makes.
package de.tr7zw.nbtapi;

import java.io.IOException;
import java.util.function.Consumer;

import de.tr7zw.nbtapi.iface.ReadWriteNBT;
import net.kyori.adventure.nbt.TagStringIO;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;

public class NBT extends JavaPlugin {
    /** Lets the consumer change the entity's own NBT compound, which the entity keeps afterwards. */
    public static void modify(Entity entity, Consumer<ReadWriteNBT> consumer) {
        ReadWriteNBT nbt = new ReadWriteNBT(entity.getNbt());
        consumer.accept(nbt);
        entity.setNbt(nbt.getCompound());
    }

    /** Parses SNBT such as {NoAI:1b}; text that is not SNBT is refused with a NbtApiException. */
    public static ReadWriteNBT parseNBT(String snbt) {
        try {
            return new ReadWriteNBT(TagStringIO.get().asCompound(snbt));
        } catch (IOException e) {
            throw new NbtApiException("Could not parse NBT: " + e.getMessage());
        }
    }
}
