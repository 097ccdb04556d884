// Stand-in for the Bukkit API's Plugin (no registry serves the Bukkit API): what one plugin may
// ask of another.
package org.bukkit.plugin;

public interface Plugin {

    boolean isEnabled();

    PluginDescriptionFile getDescription();
}
