// Stand-in for the Bukkit API's InvalidDescriptionException (no registry serves the Bukkit API): a plugin.yml is missing or unreadable.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {

    public InvalidDescriptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
