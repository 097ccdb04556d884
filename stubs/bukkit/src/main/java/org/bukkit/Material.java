// Stand-in for the Bukkit API's Material (no registry serves the Bukkit API): the block and item
// types that the plugins and the console use.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, CHEST, LEVER
}
