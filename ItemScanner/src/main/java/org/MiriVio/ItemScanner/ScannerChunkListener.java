/*
 * Cancels the unload of any chunk whose X and Z match a scanner block's chunk, so the scanner's
 * blocks stay loaded for Pluginloop.
 */
package org.MiriVio.ItemScanner;

import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.WorldListener;

public class ScannerChunkListener extends WorldListener{
	
	ItemScanner plugin;
	
	public ScannerChunkListener(ItemScanner plugin) {
		this.plugin = plugin;
	}
	
	public void onChunkUnload(ChunkUnloadEvent event) {
		int x = event.getChunk().getX();
		int z = event.getChunk().getZ();
		// The arithmetic shift floors negative coordinates: block X 31 is chunk 1, and block X -1
		// is chunk -1.
		for (int i = 0; i < plugin.scanners.size(); i++) {
			//block coordinates >> 4 give the chunk coordinates
			if (plugin.scanners.get(i) != null && (plugin.scanners.get(i).block.getLocation().getBlockX() >> 4) == x && (plugin.scanners.get(i).block.getLocation().getBlockZ() >> 4) == z) {
				event.setCancelled(true);
			}
		}
	}
}
