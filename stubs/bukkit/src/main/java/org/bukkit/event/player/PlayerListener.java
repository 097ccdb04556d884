// Stand-in for the Bukkit API's PlayerListener (no registry serves the Bukkit API): a plugin
// overrides the player events it handles.
package org.bukkit.event.player;

import org.bukkit.event.Listener;

public class PlayerListener implements Listener {

    public void onPlayerInteract(PlayerInteractEvent event) {
    }
}
