// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit;

public enum FluidCollisionMode {
    NEVER
}
