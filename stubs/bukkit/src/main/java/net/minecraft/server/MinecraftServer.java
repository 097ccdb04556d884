// Stand-in for the Minecraft server (no registry serves it): loads the worlds and the plugins in
// plugins/, runs 20 ticks a second on one thread and, between ticks, the lines typed on its
// console (see the README); end of input acts as stop.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.ItemStack;

public class MinecraftServer {

    public CommandSender console = new CommandSender("CONSOLE");
    public PropertyManager propertyManager;
    private CraftServer server;
    private List<World> worlds;
    private boolean running = true;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
        new MinecraftServer().run();
    }

    private void run() throws Exception {
        propertyManager = new PropertyManager(new File("server.properties"));
        String level = propertyManager.properties.getProperty("level-name");
        worlds = Arrays.asList(new World(level), new World(level + "_nether"));
        for (World world : worlds) {
            world.load();
        }
        server = new CraftServer(this, worlds);
        new File("plugins").mkdirs();
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                server.getPluginManager().loadPlugin(jar);
            } catch (Exception ex) {
                console.sendMessage("Could not load " + jar + ": " + (ex.getCause() != null ? ex.getCause() : ex.getMessage()));
            }
        }
        server.getPluginManager().enablePlugins();
        console.sendMessage("Done. Type a command, or stop.");

        BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.nanoTime();
        while (running) {
            try {
                server.getScheduler().tick();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            for (String line = lines.poll(); line != null && running; line = running ? lines.poll() : null) {
                try {
                    runLine(line.trim());
                } catch (Exception | LinkageError ex) {
                    console.sendMessage("Error: " + ex);
                    ex.printStackTrace();
                }
            }
            nextTick += 50000000L;
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
            }
        }
        server.getPluginManager().disablePlugins();
        for (World world : worlds) {
            world.save();
        }
        console.sendMessage("Server stopped.");
        System.exit(0);
    }

    private void runLine(String line) {
        String[] words = line.split("\\s+");
        // join, as, chest, drop, click, break, piston, unload and look are console commands of
        // this stub only, which turn typed lines into players, item drops, plugin events and block
        // reports; a real Minecraft server has no such console commands.
        switch (words[0]) {
            case "":
                break;
            case "stop":
                running = false;
                break;
            case "join":
                World world = worlds.get(0);
                for (World each : worlds) {
                    if (words.length > 2 && each.getName().equalsIgnoreCase(words[2])) {
                        world = each;
                    }
                }
                server.addPlayer(new Player(words[1], world));
                console.sendMessage(words[1] + " joined " + world.getName() + ".");
                break;
            case "op":
                player(words[1]).setOp(true);
                console.sendMessage(words[1] + " is now an operator.");
                break;
            case "as":
                server.dispatchCommand(player(words[1]), line.split("\\s+", 3)[2]);
                break;
            case "setblock":
                Block block = block(words, 1);
                block.setType(Material.valueOf(words[4].toUpperCase()));
                block.setData(words.length > 5 ? Byte.parseByte(words[5]) : 0);
                break;
            case "chest":
                block(words, 1).getInventory().addItem(stack(words, 4));
                break;
            case "drop":
                worlds.get(0).dropItem(new Location(worlds.get(0), Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])), stack(words, 4));
                break;
            case "click":
                server.getPluginManager().callEvent(new PlayerInteractEvent(player(words[1]), Action.LEFT_CLICK_BLOCK, block(words, 2)));
                break;
            case "break":
                player(words[1]);
                BlockBreakEvent broken = new BlockBreakEvent(block(words, 2));
                if (!report(broken, "Breaking the block")) {
                    broken.getBlock().setType(Material.AIR);
                }
                break;
            case "piston":
                report(words[4].equals("extend") ? new BlockPistonExtendEvent(block(words, 1)) : new BlockPistonRetractEvent(block(words, 1)), "The piston " + words[4]);
                break;
            case "unload":
                report(new ChunkUnloadEvent(new Chunk(Integer.parseInt(words[1]), Integer.parseInt(words[2]))), "Unloading the chunk");
                break;
            case "look":
                look(block(words, 1));
                break;
            default:
                server.dispatchCommand(console, line);
        }
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private Block block(String[] words, int first) {
        return worlds.get(0).getBlockAt(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
    }

    private ItemStack stack(String[] words, int first) {
        return new ItemStack(Material.valueOf(words[first].toUpperCase()), Integer.parseInt(words[first + 1]));
    }

    /** Sends the event to the plugins and says whether one cancelled it. */
    private boolean report(Event event, String what) {
        server.getPluginManager().callEvent(event);
        console.sendMessage(what + (event.isCancelled() ? ": cancelled by a plugin." : ": not cancelled."));
        return event.isCancelled();
    }

    private void look(Block block) {
        String line = block.getType() + " data " + block.getData();
        for (int i = 0; block.getInventory() != null && i < block.getInventory().getSize(); i++) {
            ItemStack stack = block.getInventory().getItem(i);
            if (stack.getAmount() > 0) {
                line += ", holds " + stack.getType() + " x" + stack.getAmount();
            }
        }
        for (Entity entity : block.getWorld().getEntities()) {
            Location at = entity.getLocation();
            if (entity instanceof Item && at.getBlockX() == block.getLocation().getBlockX() && at.getBlockY() == block.getLocation().getBlockY() && at.getBlockZ() == block.getLocation().getBlockZ()) {
                line += ", lying " + ((Item) entity).getItemStack().getType() + " x" + ((Item) entity).getItemStack().getAmount();
            }
        }
        console.sendMessage(line);
    }
}
