// Stand-in for CraftBukkit's server (no registry serves it): what the plugins ask of the server,
// with its plugins, scheduler, worlds and online players, and the running of commands.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class CraftServer {

    private final MinecraftServer server;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<World> worlds;
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();

    public CraftServer(MinecraftServer server, List<World> worlds) {
        this.server = server;
        this.worlds = worlds;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public List<World> getWorlds() {
        return new ArrayList<World>(worlds);
    }

    public Player[] getOnlinePlayers() {
        return players.values().toArray(new Player[0]);
    }

    /** The online player of that name, ignoring case, or null. */
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public void addPlayer(Player player) {
        players.put(player.getName().toLowerCase(), player);
    }

    public CommandSender getConsoleSender() {
        return server.console;
    }

    public void broadcastMessage(String message) {
        server.console.sendMessage(message);
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(message);
        }
    }

    /**
     * Runs a command line through the enabled plugin that declares the command; when the plugin
     * returns false, the sender is sent the command's usage.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0];
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            Command command = plugin.getCommand(label);
            if (command != null && plugin.isEnabled()) {
                if (!plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
                    sender.sendMessage(command.getUsage().replace("<command>", label));
                }
                return true;
            }
        }
        sender.sendMessage("Unknown command: " + label);
        return false;
    }
}
