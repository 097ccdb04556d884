// Stand-in for the Bukkit API's CommandSender (no registry serves the Bukkit API): the console or a
// player; what it is sent is printed on the server's console, colour codes left out.
package org.bukkit.command;

public class CommandSender {

    private final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        System.out.println(message.replaceAll("\u00a7[0-9a-fk-or]", ""));
    }
}
