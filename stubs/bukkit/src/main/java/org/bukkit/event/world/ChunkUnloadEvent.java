// Stand-in for the Bukkit API's ChunkUnloadEvent (no registry serves the Bukkit API): a chunk is
// about to be unloaded.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public class ChunkUnloadEvent extends Event {

    private final Chunk chunk;

    public ChunkUnloadEvent(Chunk chunk) {
        super(Type.CHUNK_UNLOAD);
        this.chunk = chunk;
    }

    public Chunk getChunk() {
        return chunk;
    }

    @Override
    public void deliver(Listener listener) {
        ((WorldListener) listener).onChunkUnload(this);
    }
}
