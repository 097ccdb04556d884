/*
 * Turns a player's left-click on a chest into a pending scanner change. The change can create or
 * remove a scanner, or set its amount, delay or signal length. Each action runs only if the plugin
 * reports a pending request for that player. After the action is applied, the request entry is
 * removed, so it is used once. The plugin holds both the pending requests and the scanner store.
 */
package org.MiriVio.ItemScanner;

import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerListener;

public class ScannerPlayerListener extends PlayerListener {
	/**
	 * The plugin instance whose request collections and scanner methods every check below reads
	 * and changes.
	 */
	ItemScanner plugin;
	
	public ScannerPlayerListener(ItemScanner instance) {
		plugin = instance;
	}

	public void onPlayerInteract(PlayerInteractEvent event) {
		// Only block left-clicks are handled, so getClickedBlock is non-null in the checks below.
		if(event.getAction() == Action.LEFT_CLICK_BLOCK) {
			
			// The checks are independent and run in this order, so a scanner created here already
			// passes isScanner in the later checks of the same click.
			if(plugin.canMakeScanner(event.getPlayer()) && event.getClickedBlock().getType() == Material.CHEST && !plugin.isScanner(event.getClickedBlock())) {
				plugin.addScanner(event.getClickedBlock());
				plugin.creationList.remove(event.getPlayer());
				event.getPlayer().sendMessage("New scanner created!");
			}
			if(plugin.canRemoveScanner(event.getPlayer()) && event.getClickedBlock().getType() == Material.CHEST && plugin.isScanner(event.getClickedBlock())) {
				plugin.removeScanner(event.getClickedBlock());
				plugin.removeList.remove(event.getPlayer());
				event.getPlayer().sendMessage("Scanner removed.");
			}
			if(plugin.canSetAmount(event.getPlayer()) && event.getClickedBlock().getType() == Material.CHEST && plugin.isScanner(event.getClickedBlock())) {
				// The pending value is stored as text and parsed here; a non-numeric entry throws
				// NumberFormatException before the request is removed.
				plugin.setAmount(event.getClickedBlock(), Integer.parseInt(plugin.setAmountList.get(event.getPlayer())));
				plugin.setAmountList.remove(event.getPlayer());
				event.getPlayer().sendMessage("Amount needed changed.");
			}
			if(plugin.canSetDelay(event.getPlayer()) && event.getClickedBlock().getType() == Material.CHEST && plugin.isScanner(event.getClickedBlock())) {
				plugin.setDelay(event.getClickedBlock(), Integer.parseInt(plugin.setDelayList.get(event.getPlayer())));
				plugin.setDelayList.remove(event.getPlayer());
				event.getPlayer().sendMessage("Scan delay changed.");
			}
			if(plugin.canSetSignalLength(event.getPlayer()) && event.getClickedBlock().getType() == Material.CHEST && plugin.isScanner(event.getClickedBlock())) {
				plugin.setSignalLength(event.getClickedBlock(), Integer.parseInt(plugin.setSignalLengthList.get(event.getPlayer())));
				plugin.setSignalLengthList.remove(event.getPlayer());
				event.getPlayer().sendMessage("Signal length changed.");
			}
		}
	}

}
