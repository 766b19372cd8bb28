// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEntityEvent extends Event {
    private final Player player;
    private final Entity clicked;
    /** The console right-clicks with the main hand. */
    private final EquipmentSlot hand = EquipmentSlot.HAND;

    public PlayerInteractEntityEvent(Player player, Entity clicked) {
        this.player = player;
        this.clicked = clicked;
    }

    public Player getPlayer() {
        return player;
    }

    public Entity getRightClicked() {
        return clicked;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
