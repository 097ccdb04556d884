// Stand-in for the Permissions 3.x plugin (no registry serves it): keeps each world's groups and
// users (see PermissionHandler) and answers its permissions command: "-reload <world>", and
// "<user> promote|demote t:<track> [world]", which moves the user one group along the track.
package com.nijikokun.bukkit.Permissions;

import com.nijiko.permissions.PermissionHandler;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Permissions extends JavaPlugin {

    private PermissionHandler handler;

    @Override
    public void onEnable() {
        handler = new PermissionHandler(getDataFolder());
        for (World world : getServer().getWorlds()) {
            handler.reload(world.getName());
        }
        System.out.println("[Permissions] version " + getDescription().getVersion() + " enabled.");
    }

    @Override
    public void onDisable() {
        System.out.println("[Permissions] version " + getDescription().getVersion() + " disabled.");
    }

    public PermissionHandler getHandler() {
        return handler;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 2 && args[0].equalsIgnoreCase("-reload")) {
            handler.reload(args[1]);
            sender.sendMessage("[Permissions] " + args[1] + " reloaded.");
            return true;
        }
        if (args.length < 3 || !args[2].startsWith("t:") || !args[1].matches("(?i)promote|demote")) {
            return false;
        }
        String world = args.length > 3 ? args[3] : sender instanceof Player ? ((Player) sender).getWorld().getName() : getServer().getWorlds().get(0).getName();
        String track = args[2].substring(2);
        String group = handler.moveAlongTrack(world, args[0], track, args[1].equalsIgnoreCase("promote") ? 1 : -1);
        sender.sendMessage("[Permissions] " + (group == null ? args[0] + " can't " + args[1] + " along " + track + "." : args[0] + " is now in " + group + "."));
        return true;
    }
}
