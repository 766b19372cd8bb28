// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Warden extends Mob {
    private final Map<UUID, Integer> anger = new HashMap<>();

    public int getAnger(Entity entity) {
        return anger.getOrDefault(entity.getUniqueId(), 0);
    }

    public void setAnger(Entity entity, int value) {
        anger.put(entity.getUniqueId(), value);
    }

    public Map<UUID, Integer> anger() {
        return anger;
    }
}
