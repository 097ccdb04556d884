// Stand-in for the Bukkit API's Listener (no registry serves the Bukkit API): anything that is
// registered for events.
package org.bukkit.event;

public interface Listener {
}
