// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH, GENERIC_MOVEMENT_SPEED
}
