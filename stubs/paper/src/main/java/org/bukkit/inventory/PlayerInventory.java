// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/** 36 slots; the main hand is the selected slot, slot 0 unless changed. */
public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];
    private int heldSlot;

    /** Puts a copy of each item into the first empty slot; what does not fit is returned. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int slot = firstEmpty();
            if (slot < 0) {
                left.put(i, items[i]);
                continue;
            }
            slots[slot] = new ItemStack(items[i].getType(), items[i].getAmount());
            slots[slot].setItemMeta(items[i].hasItemMeta() ? items[i].getItemMeta() : null);
        }
        return left;
    }

    private int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null || slots[i].getAmount() <= 0) {
                return i;
            }
        }
        return -1;
    }

    /** The item in the main hand; an empty hand holds air. */
    public ItemStack getItemInMainHand() {
        ItemStack item = slots[heldSlot];
        return item == null || item.getAmount() <= 0 ? new ItemStack(Material.AIR, 0) : item;
    }

    public void setItemInMainHand(ItemStack item) {
        slots[heldSlot] = item;
    }

    public void setHeldItemSlot(int slot) {
        heldSlot = slot;
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }
}
