/*
 * Adds short aliases for PermissionsPlus commands: groupset, groupadd and grouprem rewrite their
 * arguments into a call to PermissionsPlus's "user" command, and rankset rewrites them into a call
 * to its "group" command. onEnable must run first, since it stores the console sender, the plugin
 * version and the PermissionsPlus instance that onCommand and the other methods read. If
 * PermissionsPlus cannot be found, the plugin disables itself.
 */
package net.galvinix.p2aliases;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import net.galvinix.permissionsplus.PermissionsPlus;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class P2Aliases extends JavaPlugin {

    private String curVersion;
    /**
     * Set only by loadPermissionsPlus; onCommand dereferences it without a null check.
     */
    private PermissionsPlus p2;
    private CommandSender console;

    @Override
    public void onDisable() {
            // Uses the console stored in onEnable.
            console.sendMessage(tag("has been disabled."));
    }

    @Override
    public void onEnable() {
        // Casts to CraftServer to reach the underlying server's console sender, which every status
        // message here goes to.
        console = ((CraftServer)getServer()).getServer().console;
        curVersion = this.getDescription().getVersion();
        
        // Load PermissionsPlus
        if (!loadPermissionsPlus()) {
            console.sendMessage(tag("&cUnable to attach to PermissionsPlus. Exiting."));
            // Disabling here and returning skips the success message, so the aliases never run
            // without p2.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        
        console.sendMessage(tag("version &e" + curVersion + "&b Enabled."));
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {        
        String commandName = command.getName();
        String user = "";
        String group = "";
        // Stays empty when no third argument is given, so "w:" is still sent, just with no value.
        String world = "";
        String rank = "";
        
        if (commandName.equalsIgnoreCase("groupset")) {
            if (args.length < 2) {
                return false;
            }

            // For example, "/groupset player1 admin" becomes ["-setgroup", "u:player1", "s:admin",
            // "w:"].
            String sendArgs[] = new String[4];
            user = args[0];
            group = args[1];

            if (args.length >= 3) {
                world = args[2];
            }

            sendArgs[0] = "-setgroup";
            sendArgs[1] = "u:" + user;
            sendArgs[2] = "s:" + group;
            sendArgs[3] = "w:" + world;
            // The caller's sender is passed through, so PermissionsPlus's own user command handles
            // the request as if the caller had typed it.
            p2.onCommand(sender, p2.getCommand("user"), "user", sendArgs);

            return true;
        } else if (commandName.equalsIgnoreCase("grouprem")) {
            if (args.length < 2) {
                return false;
            }

            String sendArgs[] = new String[4];
            user = args[0];
            group = args[1];

            if (args.length >= 3) {
                world = args[2];
            }

            sendArgs[0] = "-remgroup";
            sendArgs[1] = "u:" + user;
            sendArgs[2] = "s:" + group;
            sendArgs[3] = "w:" + world;
            p2.onCommand(sender, p2.getCommand("user"), "user", sendArgs);

            return true;
        } else if (commandName.equalsIgnoreCase("groupadd")) {
            if (args.length < 2) {
                return false;
            }

            String sendArgs[] = new String[4];
            user = args[0];
            group = args[1];

            if (args.length >= 3) {
                world = args[2];
            }

            sendArgs[0] = "-addgroup";
            sendArgs[1] = "u:" + user;
            sendArgs[2] = "s:" + group;
            sendArgs[3] = "w:" + world;
            p2.onCommand(sender, p2.getCommand("user"), "user", sendArgs);

            return true;
        } else if (commandName.equalsIgnoreCase("rankset")) {
            if (args.length < 2) {
                return false;
            }

            // Five slots because the rank is stored as a group info value and needs the extra
            // "i:rank" key.
            String sendArgs[] = new String[5];
            group = args[0];
            rank = args[1];

            if (args.length >= 3) {
                world = args[2];
            }

            sendArgs[0] = "-setinfo";
            sendArgs[1] = "g:" + group;
            sendArgs[2] = "s:" + rank;
            sendArgs[3] = "i:rank";
            sendArgs[4] = "w:" + world;
            p2.onCommand(sender, p2.getCommand("group"), "group", sendArgs);

            return true;
        }

        
        // Any other command name falls through to false, so Bukkit prints the usage.
        return false;
    }

    private String tag(String message) {
        // Only lowercase hex color codes are converted; "&cUnable" becomes "§cUnable", while "&C"
        // or "&l" are left as typed.
        return "§b[§eP2Aliases§b] " + message.replaceAll("&([0-9a-f])", "§$1");
    }
    
    private boolean loadPermissionsPlus() {
        // Returns null when no plugin of that name is loaded.
        Plugin perm = getServer().getPluginManager().getPlugin("PermissionsPlus");

        if (perm == null) {
            return false;
        }

        if (!perm.isEnabled()) {
            // Enables a loaded but disabled PermissionsPlus so its commands can be used from this
            // plugin.
            getServer().getPluginManager().enablePlugin(perm);
        }

        p2 = (PermissionsPlus)perm;
        return true;
    }
    
    // Posts the plugin version to a usage counter and echoes the reply to the console.
    private void countServer() {
        OutputStreamWriter wr = null;

        try {
            // Builds a form body such as "version=1.2" from the version read in onEnable.
            String data = URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(curVersion, "UTF-8");
            URL url = new URL("http://www.plugin-stats.example/plugins/p2acount.php");
            URLConnection conn = url.openConnection();
            // Enabling output makes the HTTP connection send a POST carrying the body.
            conn.setDoOutput(true);
            wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;

            // Echoes each line of the server's reply to the console.
            while ((line = rd.readLine()) != null) {
                console.sendMessage("output: " + line);
            }
        } catch (IOException ex) {
            // Network failures are only reported on the console and not thrown, so the caller
            // continues either way.
            console.sendMessage(ex.toString());
        }
    }
}
