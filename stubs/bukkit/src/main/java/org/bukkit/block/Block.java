// Stand-in for the Bukkit API's Block (no registry serves the Bukkit API): one place in a world
// with its type and data; a chest there keeps its own inventory.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private byte data;
    private Inventory inventory;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return type;
    }

    /** A new type starts with data 0, and a chest with an empty inventory of 27 slots. */
    public void setType(Material type) {
        this.type = type;
        data = 0;
        inventory = type == Material.CHEST ? new Inventory(27) : null;
    }

    public byte getData() {
        return data;
    }

    public void setData(byte data) {
        this.data = data;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public World getWorld() {
        return world;
    }

    /** A chest's state is a Chest over the chest's own inventory. */
    public BlockState getState() {
        return type == Material.CHEST ? new Chest(inventory) : new BlockState();
    }

    /** The chest's inventory, or null where the block is no chest. */
    public Inventory getInventory() {
        return inventory;
    }

    /** x,y,z,type,data and, for a chest, each stack as type:amount. */
    public String save() {
        StringBuilder line = new StringBuilder(x + "," + y + "," + z + "," + type + "," + data);
        for (int i = 0; inventory != null && i < inventory.getSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.getAmount() > 0) {
                line.append(",").append(stack.getType()).append(":").append(stack.getAmount());
            }
        }
        return line.toString();
    }
}
