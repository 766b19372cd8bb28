// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;

public class Mob extends LivingEntity {
    private LivingEntity target;

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public Pathfinder getPathfinder() {
        return new Pathfinder(this);
    }
}
