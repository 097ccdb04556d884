/*
 * Cancels block break and piston extend or retract events when isScanner finds the event's block
 * in the plugin's scanner list.
 */
package org.MiriVio.ItemScanner;

import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;

public class ScannerBlockListener extends BlockListener{
	  
	  ItemScanner plugin;

	  public ScannerBlockListener(ItemScanner plugin) {
	   this.plugin = plugin;
	  }
		
	  /**
	   * A scanner chest cannot be broken by a player while it is listed; it must be taken out of
	   * the list through removeScanner first.
	   */
	  public void onBlockBreak(BlockBreakEvent event) {
		  if (plugin.isScanner(event.getBlock())) {
			  event.setCancelled(true);
		  }
	  }
	  
	  public void onBlockPistonRetract(BlockPistonRetractEvent event) {
		  if (plugin.isScanner(event.getBlock())) {
			  event.setCancelled(true);
		  }
	  }
	  
	  public void onBlockPistonExtend(BlockPistonExtendEvent  event) {
		  if (plugin.isScanner(event.getBlock())) {
			  event.setCancelled(true);
		  }
	  }
}
