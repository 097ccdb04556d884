/*
 * Advances each scanner once per run: ticks counts up to delay, and on the next run the scanner
 * absorbs and ticks restarts at 0, so absorbs come every delay + 1 runs. After an absorb sets
 * toggled, levers are held at data 8 until ticks equals signalLength; toggleLever then switches
 * them and toggled is cleared.
 */
package org.MiriVio.ItemScanner;

import org.bukkit.Material;

public class Pluginloop implements Runnable{
	private ItemScanner plugin;
	
	public Pluginloop(ItemScanner plugin) {
		this.plugin = plugin;
	}
	
	public void run() {
		for (int i = 0; i < plugin.scanners.size(); i++) {
			if (plugin.scanners.get(i) != null) {
				if (plugin.scanners.get(i).ticks < plugin.scanners.get(i).delay) {
					// Runs before the hold below so that, on the run where ticks equals
					// signalLength, the cleared toggled stops the levers being set to data 8
					// again.
					if (plugin.scanners.get(i).ticks == plugin.scanners.get(i).signalLength && plugin.scanners.get(i).toggled) {
						plugin.scanners.get(i).toggleLever();
						plugin.scanners.get(i).toggled = false;
					}
					if (plugin.scanners.get(i).ticks <= plugin.scanners.get(i).signalLength && plugin.scanners.get(i).toggled) {
						if (plugin.scanners.get(i).left.getType() == Material.LEVER && plugin.scanners.get(i).left.getData() != 8) {
							plugin.scanners.get(i).left.setData((byte)8);
						}
						if (plugin.scanners.get(i).right.getType() == Material.LEVER && plugin.scanners.get(i).right.getData() != 8) {
							plugin.scanners.get(i).right.setData((byte)8);
						}
						if (plugin.scanners.get(i).forward.getType() == Material.LEVER && plugin.scanners.get(i).forward.getData() != 8) {
							plugin.scanners.get(i).forward.setData((byte)8);
						}
						if (plugin.scanners.get(i).backward.getType() == Material.LEVER && plugin.scanners.get(i).backward.getData() != 8) {
							plugin.scanners.get(i).backward.setData((byte)8);
						}
					}
					plugin.scanners.get(i).ticks++;
				} else {
					plugin.scanners.get(i).absorb();
					plugin.scanners.get(i).ticks = 0;
				}
			}
		}
	}
}
