// Stand-in for the Bukkit API's UnknownDependencyException (no registry serves the Bukkit API): a plugin needs one that isn't there.
package org.bukkit.plugin;

public class UnknownDependencyException extends Exception {

    public UnknownDependencyException(String message, Throwable cause) {
        super(message, cause);
    }
}
