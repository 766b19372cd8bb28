// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {
    private final Entity entity;
    private final DamageCause cause;

    public EntityDamageEvent(Entity entity, DamageCause cause) {
        this.entity = entity;
        this.cause = cause;
    }

    public Entity getEntity() {
        return entity;
    }

    public DamageCause getCause() {
        return cause;
    }

    public enum DamageCause {
        ENTITY_ATTACK, PROJECTILE, POISON, MAGIC, THORNS
    }
}
