// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Map.of(
            Attribute.GENERIC_MAX_HEALTH, new AttributeInstance(20),
            Attribute.GENERIC_MOVEMENT_SPEED, new AttributeInstance(this instanceof Player ? 0.1 : 0.25)));
    private double health = 20;

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public void setHealth(double value) {
        if (value < 0 || value > getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()) {
            throw new IllegalArgumentException("Health must be between 0 and the max health, was " + value);
        }
        health = value;
    }

    public double getHealth() {
        return health;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    /** The first solid block on the line of sight within range, or null. */
    public Block getTargetBlockExact(int range) {
        return getWorld().blockOnLine(getEyeLocation(), range);
    }
}
