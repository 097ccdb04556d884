// Stand-in for the Bukkit API's World (no registry serves the Bukkit API): a world's blocks, kept
// in <world name>/blocks.txt between runs, and the items dropped in it.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {

    private final String name;
    private final Map<String, Block> blocks = new LinkedHashMap<String, Block>();
    private final List<Entity> entities = new ArrayList<Entity>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Derived from the name, so it stays the same across restarts. */
    public long getId() {
        return name.hashCode();
    }

    /** The live block there; the same object each time for the same place. */
    public Block getBlockAt(int x, int y, int z) {
        String key = x + "," + y + "," + z;
        Block block = blocks.get(key);
        if (block == null) {
            block = new Block(this, x, y, z);
            blocks.put(key, block);
        }
        return block;
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public List<Entity> getEntities() {
        return new ArrayList<Entity>(entities);
    }

    public Item dropItem(Location location, ItemStack item) {
        Item dropped = new Item(location, item);
        entities.add(dropped);
        return dropped;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** One line a block that isn't air: x,y,z,type,data, then a chest's stacks as type:amount. */
    public void save() throws IOException {
        File file = new File(name, "blocks.txt");
        file.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            for (Block block : blocks.values()) {
                if (block.getType() != Material.AIR) {
                    out.println(block.save());
                }
            }
        }
    }

    public void load() throws IOException {
        File file = new File(name, "blocks.txt");
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] fields = line.split(",");
                Block block = getBlockAt(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));
                block.setType(Material.valueOf(fields[3]));
                block.setData(Byte.parseByte(fields[4]));
                for (int i = 5; i < fields.length; i++) {
                    String[] stack = fields[i].split(":");
                    block.getInventory().addItem(new ItemStack(Material.valueOf(stack[0]), Integer.parseInt(stack[1])));
                }
            }
        }
    }
}
