// Stand-in for the Bukkit API's BlockListener (no registry serves the Bukkit API): a plugin
// overrides the block events it handles.
package org.bukkit.event.block;

import org.bukkit.event.Listener;

public class BlockListener implements Listener {

    public void onBlockBreak(BlockBreakEvent event) {
    }

    public void onBlockPistonExtend(BlockPistonExtendEvent event) {
    }

    public void onBlockPistonRetract(BlockPistonRetractEvent event) {
    }
}
