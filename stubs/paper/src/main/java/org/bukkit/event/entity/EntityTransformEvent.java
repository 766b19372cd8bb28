// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityTransformEvent extends Event {
    private final Entity entity;
    private final Entity transformed;

    public EntityTransformEvent(Entity entity, Entity transformed) {
        this.entity = entity;
        this.transformed = transformed;
    }

    public Entity getEntity() {
        return entity;
    }

    public Entity getTransformedEntity() {
        return transformed;
    }
}
