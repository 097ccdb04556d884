// Stand-in for the Bukkit API's UnknownDependencyException (no registry serves the Bukkit API): a
// plugin needs one that isn't there. The stand-in only orders plugins by their depend lists, so
// that a plugin whose dependency is missing can say so itself.
package org.bukkit.plugin;

public class UnknownDependencyException extends Exception {
}
