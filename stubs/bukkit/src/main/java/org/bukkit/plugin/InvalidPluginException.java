// Stand-in for the Bukkit API's InvalidPluginException (no registry serves the Bukkit API): a plugin can't be loaded.
package org.bukkit.plugin;

public class InvalidPluginException extends Exception {

    public InvalidPluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
