// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;

/** An entity holds what is set on it; the server gives it a type and a place when it spawns. */
public class Entity {
    private UUID uniqueId = UUID.randomUUID();
    private EntityType type;
    private Location location;
    private boolean dead;
    private String customName;
    private boolean customNameVisible;
    private CompoundBinaryTag nbt = CompoundBinaryTag.empty();
    private final Map<String, MetadataValue> metadata = new HashMap<>();

    public void spawn(EntityType entityType, Location at, UUID id) {
        type = entityType;
        location = at.clone();
        if (id != null) {
            uniqueId = id;
        }
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public EntityType getType() {
        return type;
    }

    /** The custom name when one is set, else the type's name as the game shows it ("Zombie"). */
    public String getName() {
        if (customName != null) {
            return customName;
        }
        String name = type.name().replace('_', ' ').toLowerCase(Locale.ROOT);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isValid() {
        return !dead;
    }

    /** Marks the entity dead and takes it out of its world. */
    public void remove() {
        dead = true;
        getWorld().removeEntity(this);
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public void teleport(Location to) {
        location = to.clone();
    }

    /** The other entities of the world whose position lies in the box of these half sizes around this one. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return getWorld().getEntities().stream().filter(e -> e != this
                && Math.abs(e.location.getX() - location.getX()) <= x
                && Math.abs(e.location.getY() - location.getY()) <= y
                && Math.abs(e.location.getZ() - location.getZ()) <= z).toList();
    }

    public void setMetadata(String key, MetadataValue value) {
        metadata.put(key, value);
    }

    public Map<String, MetadataValue> metadata() {
        return metadata;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomName(String name) {
        customName = name;
    }

    public String getCustomName() {
        return customName;
    }

    public void customName(Component name) {
        customName = name == null ? null : PlainTextComponentSerializer.plainText().serialize(name);
    }

    public CompoundBinaryTag getNbt() {
        return nbt;
    }

    public void setNbt(CompoundBinaryTag tag) {
        nbt = tag;
    }
}
