// Stand-in for the Bukkit API's WorldListener (no registry serves the Bukkit API): a plugin
// overrides the world events it handles.
package org.bukkit.event.world;

import org.bukkit.event.Listener;

public class WorldListener implements Listener {

    public void onChunkUnload(ChunkUnloadEvent event) {
    }
}
