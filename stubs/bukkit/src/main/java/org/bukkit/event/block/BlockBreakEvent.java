// Stand-in for the Bukkit API's BlockBreakEvent (no registry serves the Bukkit API): a player breaks the block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Listener;

public class BlockBreakEvent extends BlockEvent {

    public BlockBreakEvent(Block block) {
        super(Type.BLOCK_BREAK, block);
    }

    @Override
    public void deliver(Listener listener) {
        ((BlockListener) listener).onBlockBreak(this);
    }
}
