// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** The item's meta, or a new one that counts once it is set back with setItemMeta. */
    public ItemMeta getItemMeta() {
        return meta != null ? meta : new ItemMeta();
    }

    public void setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta;
        return copy;
    }

    @Override
    public String toString() {
        return amount + " x " + type + (meta == null ? "" : " " + meta);
    }
}
