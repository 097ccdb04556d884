// Stand-in for the Bukkit API's BlockPistonExtendEvent (no registry serves the Bukkit API): a piston extends at the block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Listener;

public class BlockPistonExtendEvent extends BlockEvent {

    public BlockPistonExtendEvent(Block block) {
        super(Type.BLOCK_PISTON_EXTEND, block);
    }

    @Override
    public void deliver(Listener listener) {
        ((BlockListener) listener).onBlockPistonExtend(this);
    }
}
