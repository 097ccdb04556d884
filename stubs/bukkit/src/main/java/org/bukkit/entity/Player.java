// Stand-in for the Bukkit API's Player (no registry serves the Bukkit API): a player online in a
// world; what the player is sent is printed behind the player's name.
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

    private final World world;
    private boolean op;

    public Player(String name, World world) {
        super(name);
        this.world = world;
    }

    public World getWorld() {
        return world;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public void sendMessage(String message) {
        super.sendMessage("[" + getName() + "] " + message);
    }
}
