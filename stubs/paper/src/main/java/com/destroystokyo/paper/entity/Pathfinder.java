// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package com.destroystokyo.paper.entity;

import org.bukkit.Location;
import org.bukkit.entity.Mob;

/** Paths have no obstacles on the flat world: the mob arrives at once. */
public class Pathfinder {
    private final Mob mob;

    public Pathfinder(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(Location location) {
        mob.teleport(location);
        return true;
    }
}
