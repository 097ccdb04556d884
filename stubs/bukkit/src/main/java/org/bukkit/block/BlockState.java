// Stand-in for the Bukkit API's BlockState (no registry serves the Bukkit API): what a block holds
// beyond its type; a chest's is a Chest.
package org.bukkit.block;

public class BlockState {
}
