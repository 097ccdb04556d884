// Stand-in for the Bukkit API's BlockPistonRetractEvent (no registry serves the Bukkit API): a piston retracts at the block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Listener;

public class BlockPistonRetractEvent extends BlockEvent {

    public BlockPistonRetractEvent(Block block) {
        super(Type.BLOCK_PISTON_RETRACT, block);
    }

    @Override
    public void deliver(Listener listener) {
        ((BlockListener) listener).onBlockPistonRetract(this);
    }
}
