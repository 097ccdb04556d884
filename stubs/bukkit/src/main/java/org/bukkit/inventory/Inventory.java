// Stand-in for the Bukkit API's Inventory (no registry serves the Bukkit API): slots of stacks of
// up to 64; an empty slot reads as a stack of amount 0.
package org.bukkit.inventory;

import org.bukkit.Material;

public class Inventory {

    private static final int MAX_STACK = 64;
    private final ItemStack[] slots;

    public Inventory(int size) {
        slots = new ItemStack[size];
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int index) {
        return slots[index] == null ? new ItemStack(Material.AIR, 0) : slots[index];
    }

    public boolean contains(Material type) {
        for (ItemStack stack : slots) {
            if (stack != null && stack.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /** Fills the stacks of the same material up to 64 first, then empty slots; what won't fit is lost. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            int left = item.getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < slots.length && left > 0; i++) {
                    boolean fits = pass == 0 ? slots[i] != null && slots[i].getType() == item.getType() : slots[i] == null;
                    if (fits) {
                        int held = slots[i] == null ? 0 : slots[i].getAmount();
                        int added = Math.min(left, MAX_STACK - held);
                        slots[i] = new ItemStack(item.getType(), held + added);
                        left -= added;
                    }
                }
            }
        }
    }
}
