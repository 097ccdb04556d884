// Stand-in for the Bukkit API's BlockEvent (no registry serves the Bukkit API): an event that
// happens to a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public abstract class BlockEvent extends Event {

    private final Block block;

    protected BlockEvent(Type type, Block block) {
        super(type);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
