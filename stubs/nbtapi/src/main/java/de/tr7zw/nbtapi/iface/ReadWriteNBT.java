// Stand-in of the NBTAPI plugin (see README): an NBT compound that can be read and changed.
package de.tr7zw.nbtapi.iface;

import net.kyori.adventure.nbt.CompoundBinaryTag;

public class ReadWriteNBT {
    private CompoundBinaryTag compound;

    public ReadWriteNBT(CompoundBinaryTag compound) {
        this.compound = compound;
    }

    public CompoundBinaryTag getCompound() {
        return compound;
    }

    /** Puts every tag of the other compound into this one, merging nested compounds tag by tag. */
    public void mergeCompound(ReadWriteNBT other) {
        compound = merge(compound, other.compound);
    }

    private static CompoundBinaryTag merge(CompoundBinaryTag into, CompoundBinaryTag from) {
        CompoundBinaryTag.Builder merged = CompoundBinaryTag.builder().put(into);
        from.forEach(entry -> merged.put(entry.getKey(), entry.getValue() instanceof CompoundBinaryTag child
                && into.get(entry.getKey()) instanceof CompoundBinaryTag existing ? merge(existing, child) : entry.getValue()));
        return merged.build();
    }
}
