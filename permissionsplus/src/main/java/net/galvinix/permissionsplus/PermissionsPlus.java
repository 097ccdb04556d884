/*
 * Adds in-game and console management of groups, users, ranks and tracks on top of the Permissions
 * 3.x plugin's handler. On enable it reads its own settings, may install a companion plugin jar,
 * merges the message file, hooks the handler, and builds per-world tables of groups.yml files,
 * group ranks and default groups. Every command rebuilds those tables before it runs. onCommand
 * parses switches such as g:, w:, s:, u: and i:, resolves partial user, group and world names,
 * checks permission nodes, and then changes entries through the handler or by editing groups.yml
 * and dispatching a reload. Replies go through sendMessage, which fills placeholders from the
 * shared tokens map and sends the text to the last sender, the console or the whole server.
 */
package net.galvinix.permissionsplus;

import com.nijiko.data.StorageFactory;
import com.nijiko.data.UserStorage;
import com.nijiko.permissions.Entry;
import com.nijiko.permissions.Group;
import com.nijiko.permissions.PermissionHandler;
import com.nijiko.permissions.User;
import com.nijikokun.bukkit.Permissions.Permissions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.TreeBidiMap;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.UnknownDependencyException;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.config.Configuration;

public class PermissionsPlus extends JavaPlugin {

    /**
     * Set by loadPermissionsAddon to the Permissions plugin instance. Its data folder locates the
     * per-world groups.yml and users.yml, and its own command handler carries out track promotions
     * and demotions.
     */
    private Permissions permissions = null;
    /**
     * Handler taken from the Permissions plugin. Every group, user, track and permission lookup in
     * this class goes through it, so nothing here works until loadPermissionsAddon has succeeded.
     */
    private PermissionHandler ph;
    private String curVersion;
    private Configuration config;
    private Configuration settings;
    private Configuration messages;
    /**
     * World name read from the server's level-name property. Commands fall back to it when no w:
     * switch is given, and console senders fall back to it when no world argument is given.
     */
    private String DefaultWorld;
    private String language;
    /**
     * The three colour settings hold '&' codes, such as "&e", that colorize and tag turn into chat
     * colour codes. minorColor prefixes each list line sent to a sender.
     */
    private String majorColor;
    private String minorColor;
    private String errorColor;
    /**
     * Scratch reference to one world's name-to-rank map. promote and demote point it at
     * groupLists.get(w) for the world being handled before they call rankOf with it.
     */
    private BidiMap groupList;
    /**
     * Sender of the command now running, stored at the start of onCommand. sendMessage replies to
     * it, and the name resolvers list ambiguous matches to it. It stays null until the first
     * command, so messages sent during enable go to the console.
     */
    private CommandSender _sender;
    /**
     * Read from the Broadcast setting. Messages that callers mark for broadcast reach every player
     * only while it is true; otherwise they go to the sender alone.
     */
    private boolean broadcastMessages;
    /**
     * Maps each placeholder, written as a literal such as </userName\>, to the text sendMessage
     * puts in its place. The map is shared by every command and never cleared, so a placeholder
     * keeps the value set by an earlier command until it is overwritten.
     */
    private HashMap tokens;
    /**
     * The group actions from -getperms to -list run only while this is false. loadGroups sets it
     * to false whenever a world has at least one group.
     */
    private boolean emptyGroups;
    /**
     * Scratch copy of one world's ascending rank list, assigned from rankLists during promote and
     * demote.
     */
    private List<Integer> ranks;
    /**
     * World name to the loaded groups.yml of that world. loadConfigs replaces the whole map, so it
     * reflects the files as they stood at the last command.
     */
    private HashMap<String, Configuration> configs;
    /**
     * World name to a bidirectional map of group name and integer rank. The reverse lookup,
     * getKey(rank), turns a rank back into its group name.
     */
    private HashMap<String, BidiMap> groupLists;
    /**
     * World name to the ascending list of positive ranks in that world. It is only written for
     * worlds where every group has a rank.
     */
    private HashMap<String, List<Integer>> rankLists;
    /**
     * World name to whether every group in that world has a nonzero rank. promote and demote
     * refuse to work in a world where it is false.
     */
    private HashMap<String, Boolean> rankedLists;
    /**
     * World name to the name of that world's default group. It is kept in step by -setdefault and
     * refreshed by loadConfigs.
     */
    private HashMap<String, String> defaultGroups;
    /**
     * Names of the loaded worlds in the order the server returns them. It is used for the "*"
     * world switch and to correct the case of typed world names.
     */
    private String[] worldList;
    /**
     * When true, countServer sends nothing. It only comes from the Anonymous setting and defaults
     * to false.
     */
    private boolean anonymous = false;
    /**
     * Read from the P2Aliases setting. When it is true, onEnable runs checkP2A to install or
     * refresh the companion plugin.
     */
    private boolean p2aEnabled = false;
    /**
     * Console sender taken from the CraftServer internals. Messages go here during enable and
     * disable and whenever no command sender is known.
     */
    private CommandSender console;

    /**
     * Startup order matters: settings must be loaded before checkP2A reads its flag, messages and
     * the language must be ready before any sendMessage call, and the handler must be hooked
     * before countServer and loadConfigs. The per-world maps must exist before loadConfigs fills
     * them.
     */
    @Override
    public void onEnable() {

        // Creates the plugin's data folder so that config.yml, messages.yml and
        // default.messages.yml can be written into it.
        this.getDataFolder().mkdirs();

        curVersion = this.getDescription().getVersion();

        // Reaches into the CraftServer internals for the console object, which is used as the
        // reply target before any player sends a command.
        console = ((CraftServer)this.getServer()).getServer().console;

        // Bukkit's plugin configuration, backed by config.yml in the data folder.
        settings = this.getConfiguration();

        // A fresh install has no config.yml, so defaults are written first and loadConfig then
        // reads them back.
        if (!new File(this.getDataFolder(), "config.yml").exists()) {
            defaultConfig();
        }

        loadConfig();

        // The level-name server property names the main world. It is cast straight to String, so
        // it is null when the property is missing.
        DefaultWorld = (String) ((CraftServer)this.getServer()).getServer().propertyManager.properties.get("level-name");

        // Runs only after loadConfig has set p2aEnabled from the settings.
        if (p2aEnabled) {
            checkP2A();
        }

        loadMessages();

        // Guards against a null language. An empty value from a missing Lang setting is handled by
        // the key check that follows.
        if (language == null) {
            language = "English";
        }

        // A language with no keys under messages.<language> is replaced with English, so every
        // later sendMessage lookup finds a section. Example: Lang set to Klingon with no such
        // section yields the warning and English text.
        if (messages.getKeys("messages." + language).isEmpty()) {
            console.sendMessage(tag(language + " not yet supported.  Defaulting to English."));
            language = "English";
        }

        // Builds the placeholder map from scratch. It must run before the version is stored, and
        // before the first sendMessage call that passes tokens.
        fillTokens();

        // Fills the version placeholder used by the enabled and disabled messages.
        tokens.put("</curVersion\\>", curVersion);

        // Without a Permissions 3.x handler nothing else can work, so the plugin disables itself
        // and returns before the per-world maps are created or loaded.
        if (!loadPermissionsAddon()) {
            sendMessage("error.load", console, null, false);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        sendMessage("info.enabled", console, tokens, false);

        // Reports the version once per enable, unless anonymous mode is on.
        countServer();
        // These maps are created here rather than in loadConfigs, which only adds to them, so
        // their contents persist across the per-command reloads.
        groupLists = new HashMap<String, BidiMap>();
        rankLists = new HashMap<String, List<Integer>>();
        rankedLists = new HashMap<String, Boolean>();
        defaultGroups = new HashMap<String, String>();
        loadConfigs();
    }

    /**
     * Sends the disabled message to the console, reusing the tokens that already hold the version.
     */
    @Override
    public void onDisable() {

        sendMessage("info.disabled", console, tokens, false);

    }

    /**
     * Stops the running companion plugin, then chooses by file state. If its jar is missing from
     * the plugins folder, it is extracted from this plugin's resources and loaded. If the jar on
     * disk is older than this plugin's jar, it is extracted again and reloaded. Otherwise the
     * existing plugin is simply enabled again. Copy and load failures are only logged.
     */
    private void checkP2A() {
        PluginManager PM = getServer().getPluginManager();
        if (PM.isPluginEnabled("P2Aliases")) {
            PM.disablePlugin(PM.getPlugin("P2Aliases"));
        }
        // The parent of this plugin's data folder is the plugins folder, so the jar is placed
        // beside the other plugins.
        File f = new File(getDataFolder().getParent() + File.separator + "p2aliases.jar");
        if (!f.exists()) {
            System.out.print(getClass().getResourceAsStream("p2aliases.jar"));
            try {
                InputStream inputStream = getClass().getClassLoader().getResourceAsStream("p2aliases.jar");
                OutputStream out = new FileOutputStream(f);
                // Copies the bundled resource to disk in 1 KB chunks until read returns -1 at end
                // of stream.
                byte buf[] = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.close();
                inputStream.close();
            } catch (IOException ex) {
                Logger.getLogger(PermissionsPlus.class.getName()).log(Level.SEVERE, null, ex);
            }
            try {
                // loadPlugin registers the jar with the plugin manager, and enablePlugin then
                // starts it. Invalid jars, bad descriptions and missing dependencies are logged
                // and skipped.
                PM.loadPlugin(f);
                Plugin p = PM.getPlugin("p2Aliases");
                PM.enablePlugin(p);
            } catch (InvalidPluginException ex) {
                Logger.getLogger(PermissionsPlus.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InvalidDescriptionException ex) {
                Logger.getLogger(PermissionsPlus.class.getName()).log(Level.SEVERE, null, ex);
            } catch (UnknownDependencyException ex) {
                Logger.getLogger(PermissionsPlus.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if (f.lastModified() < this.getFile().lastModified()) {
            try {
                InputStream inputStream = getClass().getClassLoader().getResourceAsStream("p2aliases.jar");
                OutputStream out = new FileOutputStream(f);
                byte buf[] = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.close();
                inputStream.close();
            } catch (IOException ex) {
                Logger.getLogger(PermissionsPlus.class.getName()).log(Level.SEVERE, null, ex);
            }
            try {
                PM.loadPlugin(f);
                Plugin p = PM.getPlugin("p2Aliases");
                PM.enablePlugin(p);
            } catch (InvalidPluginException ex) {
                Logger.getLogger(PermissionsPlus.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InvalidDescriptionException ex) {
                Logger.getLogger(PermissionsPlus.class.getName()).log(Level.SEVERE, null, ex);
            } catch (UnknownDependencyException ex) {
                Logger.getLogger(PermissionsPlus.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // The jar on disk is current, so the plugin disabled at the top of this method is
            // enabled again.
            PM.enablePlugin(PM.getPlugin("P2Aliases"));
        }
    }

    /**
     * Reloads config.yml and copies each setting into a field. Missing keys give Broadcast true,
     * Anonymous and P2Aliases false, and empty strings for the language and colours.
     */
    private void loadConfig() {

        settings.load();

        broadcastMessages = settings.getBoolean("Broadcast", true);
        language = settings.getString("Lang", "");
        majorColor = settings.getString("MajorColor", "");
        minorColor = settings.getString("MinorColor", "");
        errorColor = settings.getString("ErrorColor", "");
        anonymous = settings.getBoolean("Anonymous", false);
        p2aEnabled = settings.getBoolean("P2Aliases", false);

    }

    /**
     * Writes the first-run settings: broadcast on, English, cyan, yellow and red colour codes, and
     * the companion plugin enabled. Anonymous is not written, so it stays false unless it is added
     * by hand.
     */
    private void defaultConfig() {

        settings.setProperty("Broadcast", true);
        settings.setProperty("Lang", "English");
        settings.setProperty("MajorColor", "&b");
        settings.setProperty("MinorColor", "&e");
        settings.setProperty("ErrorColor", "&c");
        settings.setProperty("P2Aliases", true);
        settings.save();

    }

    /**
     * Each key is a literal of the form </name\>, the exact shape the pattern in sendMessage finds
     * in message text. Empty strings let messages render before a command supplies real values.
     * The track placeholder is not listed here; the track commands add it when they run.
     */
    private void fillTokens() {
        tokens = new HashMap<String, String>();
        tokens.put("</permDefaultYmlPath\\>", "");
        tokens.put("</permWorldYmlPath\\>", "");
        tokens.put("</curVersion\\>", "");
        tokens.put("</permVersion\\>", "");
        tokens.put("</userName\\>", "");
        tokens.put("</groupName\\>", "");
        tokens.put("</worldName\\>", "");
        tokens.put("</infoVar\\>", "");
        tokens.put("</setting\\>", "");
    }

    /**
     * Makes sure every language section in messages.yml has every error and info key the commands
     * use. Keys missing from any language are filled with the English text from the bundled copy,
     * so a partly translated file still shows a message for each key.
     */
    private void loadMessages() {
        String[] errorkeys = new String[]{
            "load", "nogroups", "filenotfound", "worldnotfound",
         "cantdemote", "cantpromote", "nopermission", "nogroupset",
         "grouppermexists", "setgrouppermargs", "grouppermnotassigned", "removegrouppermargs",
         "getuserpermsargs", "userpermexists", "setuserpermargs", "userpermnotassigned",
         "removeuserpermargs",
         "groupnotfound", "toprank", "promoteargs", "bottomrank", "demoteargs",
         "setgroupinfoargs", "setuserinfoargs", "groupinexistent", "userinexistent",
         "badgroup", "norank", "undefinedranks", "inheritexists", "inheritdoesntexists", "getgroupinfoargs",
         "nogroupinfovar", "getuserinfoargs", "nouserinfovar", "alreadydefault",
         "groupexists", "alreadyingroup", "addgroupargs", "remgroupargs", "usernotingroup",
         "notrack", "trackargs"
            };
        String infokeys[] = new String[]{
            "enabled", "disabled", "attached", "groupchange",
            "group", "getgroupperms", "inherit",
            "setgroupperm", "removegroupperm", "getuserperms",
            "setuserperm", "removeuserperm", "promote",
            "demote", "setgroupinfo", "setuserinfo", "matchgroups", "matchusers",
            "addgroup", "groupinherit", "setgroupinherit", "removegroupinherit",
            "getgroupinfo", "getuserinfo", "groupuserlist",
            "defaultgroupset", "grouplist", "usergroups", "groupremoved",
            "ptrack","dtrack"
        };

        // The user's messages.yml is copied from the jar only when it does not exist yet, so edits
        // to it are kept across restarts.
        File f = new File(this.getDataFolder() + File.separator + "messages.yml");

        if (!f.exists()) {
            try {
                InputStream inputStream = getClass().getClassLoader().getResourceAsStream("messages.yml");
                OutputStream out = new FileOutputStream(f);
                byte buf[] = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.close();
                inputStream.close();
            } catch (IOException ex) {
                Logger.getLogger(PermissionsPlus.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // default.messages.yml is overwritten on every enable, giving an up-to-date copy of the
        // bundled text to fill gaps from.
        File f2 = new File(this.getDataFolder() + File.separator + "default.messages.yml");
        try {
            InputStream inputStream = getClass().getClassLoader().getResourceAsStream("messages.yml");
            OutputStream out = new FileOutputStream(f2);
            byte buf[] = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            inputStream.close();
        } catch (IOException ex) {
            Logger.getLogger(PermissionsPlus.class.getName()).log(Level.SEVERE, null, ex);
        }

        messages = new Configuration(f);

        messages.load();

        Configuration defMessages = new Configuration(f2);

        defMessages.load();

        // For each language, every expected key not already present is copied from the English
        // section of the bundled file. Example: if messages.German.error lacks notrack, it
        // receives the English notrack text. The save afterwards writes those additions into
        // messages.yml.
        List<String> langs = messages.getKeys("messages");

        // This section loops through the available languages and writes any
        // keys that might be missing
        for (String lang : langs) {
            List<String> errors = messages.getKeys("messages." + lang + ".error");
            for (String s : errorkeys) {
                if (!errors.contains(s)) {
                    messages.setProperty("messages." + lang + ".error." + s, defMessages.getString("messages.English.error." + s));
                }
            }
            List<String> infos = messages.getKeys("messages." + lang + ".info");
            for (String s : infokeys) {
                if (!infos.contains(s)) {
                    messages.setProperty("messages." + lang + ".info." + s, defMessages.getString("messages.English.info." + s));
                }
            }
        }
        messages.save();
    }

    /**
     * Returns false when no plugin named Permissions is installed or when its version string does
     * not contain "3.". Otherwise the plugin is enabled if needed and its handler is cached in ph.
     */
    private Boolean loadPermissionsAddon() {

        Plugin perm = getServer().getPluginManager().getPlugin("Permissions");
        if (perm == null) {
            return false;
        }
        // The check is a plain substring test on the description's version text.
        if (!perm.getDescription().getVersion().contains("3.")) {
            return false;
        }
        // Enabling it here makes sure its handler is set up before getHandler is called below.
        if (!perm.isEnabled()) {
            getServer().getPluginManager().enablePlugin(perm);
        }

        permissions = (Permissions) perm;
        ph = permissions.getHandler();

        return true;
    }

    /**
     * Builds the absolute path <Permissions data folder>/<world>/groups.yml when section equals
     * "group" ignoring case. Any other section gives users.yml. Example: getPath("world", "Group")
     * ends in world/groups.yml.
     */
    private String getPath(String world, String section) {
        File f = new File(permissions.getDataFolder().getPath() + File.separator + world + File.separator + (section.equalsIgnoreCase("group")?"groups":"users") + ".yml");
        return f.getAbsolutePath();
    }

    /**
     * Copies the entries of map, sorted by their values, into a new TreeBidiMap. The values must
     * be mutually Comparable; in loadGroups they are Integer ranks.
     */
    private BidiMap sortByValue(BidiMap map) {
        List list = new LinkedList(map.entrySet());
        Collections.sort(list, new Comparator() {

            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getValue()).compareTo(((Map.Entry) (o2)).getValue());
            }
        });

        // A TreeBidiMap keeps keys and values unique and comparable, so both group names and ranks
        // can be looked up from either side.
        BidiMap result = new TreeBidiMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Entry point for the group, user, ptrack, dtrack, promote and demote commands. Returning
     * false lets Bukkit print the command's usage text, while returning true means the command was
     * handled, including when access was refused.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

        // Reloading on every command picks up edits to groups.yml and newly loaded worlds. It also
        // rebuilds the rank tables that promote and demote use.
        loadConfigs();
        String commandName = cmd.getName();
        // Must be set before any sendMessage call or name lookup, because both reply to this
        // sender.
        _sender = sender;
        Player p = null;
        if (sender instanceof Player) {
            p = (Player) sender;
        }

        // The /group command: args[0] is the action, such as -setperm, and the remaining args are
        // prefixed switches in any order.
        if (commandName.compareToIgnoreCase("group") == 0) {

            String action = "";
            String var = "";
            String group = "";
            String world = "";
            String user = "";
            String setting = "";
            String info = "";
            // A command with no arguments at all has no action to run.
            if (args.length == 0) {
                return false;
            }
            // Set action
            action = args[0];

            // If the action is not prefixed with a '-', return false
            if (action.charAt(0) != '-') {
                // args[0] must start with '-'. A switch given first, such as "g:Admin", fails
                // here.
                return false;
            }

            // Loop through all args and look for command switches
            for (String s : args) {
                // Reads the first two characters of the trimmed argument. Arguments shorter than
                // two characters match no switch. When a switch appears more than once, the last
                // one wins. Example: "g:Admin" sets group to "Admin".
                var = s.trim().length() < 2 ? "" : s.trim().substring(0, 2);
                if (var.equalsIgnoreCase("g:")) {
                    group = s.substring(2);
                }
                if (var.equalsIgnoreCase("w:")) {
                    world = s.substring(2);
                }
                if (var.equalsIgnoreCase("s:")) {
                    setting = s.substring(2);
                    // The s:, u: and i: values go into tokens at once, so even argument-error
                    // messages can show what was typed.
                    tokens.put("</setting\\>", setting);
                }
                if (var.equalsIgnoreCase("u:")) {
                    user = s.substring(2);
                    tokens.put("</userName\\>", user);
                }
                if (var.equalsIgnoreCase("i:")) {
                    info = s.substring(2);
                    tokens.put("</infoVar\\>", info);
                }
            }

            // Set up list of worlds
            String[] worlds;
            // Chooses the target worlds. No w: switch means the default world; any "*" means every
            // loaded world; a comma list is split and case-corrected. Names that match no loaded
            // world are dropped, so the list can end up empty and the loops then do nothing.
            if (world.isEmpty()) {
                worlds = new String[]{DefaultWorld};
            } else if (world.contains("*")) {
                worlds = worldList;
            } else if (world.contains(",")) {
                worlds = checkWorldCapitalization(world.split(","));
            } else {
                worlds = checkWorldCapitalization(new String[]{world});
            }

            // The console (p is null) and operators skip every node check. Other players need
            // p2.group, and each action below also needs its own p2.group.<action> node.
            if (p != null && !(p.isOp()) && !ph.has(p, "p2.group")) {
                sendMessage("error.nopermission", sender, tokens, false);
                return true;
            }
            // The actions in this block need loaded groups. Only -add sits outside it.
            if (!emptyGroups) {
                // If the action is '-getperms'
                if (action.equalsIgnoreCase("-getperms")) {

                    if (p != null && !(p.isOp()) && !ph.has(p, "p2.group.getperms")) {
                        sendMessage("error.nopermission", sender, tokens, false);
                        return true;
                    }
                    for (String w : worlds) {

                        // getGroupName accepts partial names. It returns null when nothing
                        // matches, or after listing the candidates when several do, and the world
                        // is then skipped.
                        String g = getGroupName(group, w);

                        if (g != null) {
                            Group gp = ph.getGroupObject(w, g);
                            if (gp != null) {
                                tokens.put("</groupName\\>", g);
                                tokens.put("</worldName\\>", w);
                                sendMessage("info.getgroupperms", sender, tokens, false);

                                // List permissions assigned to the group
                                for (String s : gp.getAllPermissions()) {
                                    // Each permission goes straight to the sender, not through
                                    // sendMessage, so it is never broadcast.
                                    sender.sendMessage(colorize(minorColor + " - " + s));
                                }
                            }
                        }

                    }
                    return true;
                }

                // If action is '-setperm'
                if (action.equalsIgnoreCase("-setperm")) {
                    // Adds a permission node to a group in each target world. It needs both g: and
                    // s:, and reports grouppermexists instead of setting a node the group already
                    // has.
                    if (p != null && !(p.isOp()) && !ph.has(p, "p2.group.setperm")) {
                        sendMessage("error.nopermission", sender, tokens, false);
                        return true;
                    }
                    // Returning false after the message also shows Bukkit's usage line for the
                    // command.
                    if ((group == null || group.isEmpty()) || (setting.isEmpty())) {
                        sendMessage("error.setgrouppermargs", sender, tokens, false);
                        return false;
                    }
                    for (String w : worlds) {

                        String g = getGroupName(group, w);

                        if (g != null) {

                            Group gp = ph.getGroupObject(w, g);

                            if (gp != null) {
                                tokens.put("</groupName\\>", g);
                                tokens.put("</worldName\\>", w);
                                if (!gp.hasPermission(setting)) {
                                    gp.setPermission(setting, true);
                                    // Successful changes are broadcast when broadcasting is
                                    // enabled.
                                    sendMessage("info.setgroupperm", sender, tokens, true);
                                } else {
                                    sendMessage("error.grouppermexists", sender, tokens, false);
                                }

                            }
                        }
                    }

                    return true;
                }

                // If action is '-remperm'
                if (action.equalsIgnoreCase("-remperm")) {

                    // Removes the s: node from the resolved group in each world. A group without
                    // that node gets grouppermnotassigned.
                    if (p != null && !(p.isOp()) && !ph.has(p, "p2.group.remperm")) {
                        sendMessage("error.nopermission", sender, tokens, false);
                        return true;
                    }
                    if ((group == null || group.isEmpty()) || (setting.isEmpty())) {
                        sendMessage("error.removegrouppermargs", sender, tokens, false);
                        return false;
                    }
                    for (String w : worlds) {

                        String g = getGroupName(group, w);

                        if (g != null) {
                            Group gp = ph.getGroupObject(w, g);

                            if (gp != null) {
                                tokens.put("</groupName\\>", g);
                                tokens.put("</worldName\\>", w);
                                if (gp.hasPermission(setting)) {
                                    gp.removePermission(setting);
                                    sendMessage("info.removegroupperm", sender, tokens, true);
                                } else {
                                    sendMessage("error.grouppermnotassigned", sender, tokens, false);
                                }
                            }
                        }
                    }
                    return true;
                }

                // If action is '-getinherit'
                if (action.equalsIgnoreCase("-getinherit")) {
                    // Lists the parent groups of g: in each target world. It requires a group name
                    // but no other switch.
                    if (p != null && !(p.isOp()) && !ph.has(p, "p2.group.getinherit")) {
                        sendMessage("error.nopermission", sender, tokens, false);
                        return true;
                    }

                    if ((group == null || group.isEmpty())) {
                        sendMessage("error.nogroupset", sender, tokens, false);
                        return false;
                    }

                    for (String w : worlds) {

                        String g = getGroupName(group, w);

                        if (g != null) {

                            Group gp = ph.getGroupObject(w, g);

                            if (gp != null) {
                                tokens.put("</groupName\\>", g);
                                tokens.put("</worldName\\>", w);
                                sendMessage("info.groupinherit", sender, tokens, false);

                                // getParents can hold entries that are not Group instances; the
                                // test below skips them and also hides the group's own name.
                                for (Entry e : gp.getParents(w)) {

                                    // Only list parent groups other than the group itself
                                    if (e.getClass() == Group.class && !e.getName().equalsIgnoreCase(g)) {
                                        sender.sendMessage(colorize(minorColor + " - " + e.getName()));
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }

                // If action is '-setinherit'
                if (action.equalsIgnoreCase("-setinherit")) {

                    // Makes the group inherit from the group named by s:. Missing arguments return
                    // false without a message of their own.
                    if (p != null && !(p.isOp()) && !ph.has(p, "p2.group.setinherit")) {
                        sendMessage("error.nopermission", sender, tokens, false);
                        return true;
                    }
                    if ((group == null || group.isEmpty()) || (setting.isEmpty())) {
                        return false;
                    }

                    for (String w : worlds) {

                        String g = getGroupName(group, w);

                        if (g != null) {

                            Group gp = ph.getGroupObject(w, g);

                            if (gp != null) {
                                // The typed parent name is replaced by the resolved one, so later
                                // worlds resolve from that name rather than from the text typed.
                                setting = getGroupName(setting, w);
                                if (setting == null) {
                                    sendMessage("error.groupinexistent", sender, tokens, false);
                                } else {
                                    tokens.put("</groupName\\>", g);
                                    tokens.put("</worldName\\>", w);
                                    tokens.put("</setting\\>", setting);
                                    // The parent Group object is fetched for the current world, so
                                    // each world links to its own copy of that group.
                                    gp.addParent(ph.getGroupObject(w, setting));
                                    sendMessage("info.setgroupinherit", sender, tokens, false);
                                }
                            }
                        }
                    }
                    return true;
                }

                // If action is '-reminherit'
                if (action.equalsIgnoreCase("-reminherit")) {
                    // Removes the inheritance link from g: to the group named by s:, resolving the
                    // parent name per world as -setinherit does.
                    if (p != null && !(p.isOp()) && !ph.has(p, "p2.group.reminherit")) {
                        sendMessage("error.nopermission", sender, tokens, false);
                        return true;
                    }
                    if ((group == null || group.isEmpty()) || (setting.isEmpty())) {
                        return false;
                    }

                    for (String w : worlds) {

                        String g = getGroupName(group, w);

                        if (g != null) {

                            Group gp = ph.getGroupObject(w, g);

                            // Remove inherits
                            if (gp != null) {

                                setting = getGroupName(setting, w);
                                if (setting == null) {
                                    sendMessage("error.groupinexistent", sender, tokens, false);
                                } else {
                                    tokens.put("</groupName\\>", g);
                                    tokens.put("</worldName\\>", w);
                                    tokens.put("</setting\\>", setting);
                                    gp.removeParent(ph.getGroupObject(w, setting));
                                    sendMessage("info.removegroupinherit", sender, tokens, false);
                                }
                            }
                        }
                    }
                    return true;
                }

                // If action is '-setinfo'
                if (action.equalsIgnoreCase("-setinfo")) {
                    // Stores an info value, the i: key set to the s: value, on the group in each
                    // target world. It needs g: and i:; an empty s: stores an empty string.
                    if (p != null && !(p.isOp()) && !ph.has(p, "p2.group.setinfo")) {
                        sendMessage("error.nopermission", sender, tokens, false);
                        return true;
                    }
                    if ((group == null || group.isEmpty()) || (info.isEmpty())) {
                        sendMessage("error.setgroupinfoargs", sender, tokens, false);
                        return false;
                    }
                    // Arguments cannot contain spaces, so "&s" stands for one. Example:
                    // s:Hello&sWorld is stored as "Hello World".
                    setting = setting.replaceAll("&s", " ");
                    tokens.put("</setting\\>", setting);

                    for (String w : worlds) {
                        String g = getGroupName(group, w);
                        if (g != null) {
                            Group gp = ph.getGroupObject(w, g);
                            if (gp != null) {
                                tokens.put("</groupName\\>", g);
                                tokens.put("</worldName\\>", w);
                                tokens.put("</setting\\>", setting);

                                // Picks a type for the value. "true" in any case becomes Boolean
                                // true; a string made only of digits becomes an Integer; anything
                                // else, including "false", stays a String. Example: "42" gives 42
                                // and "42a" gives "42a". A digit string beyond int range, such as
                                // 3000000000, makes parseInt throw NumberFormatException.
                                Object set = null;
                                if (Boolean.parseBoolean(setting)) {
                                    set = Boolean.valueOf(true);
                                }
                                if (setting.matches("^\\d+$")) {
                                    set = Integer.parseInt(setting);
                                }

                                gp.setData(info, (set == null) ? setting : set);
                                sendMessage("info.setgroupinfo", sender, tokens, false);
                            }
                        }
                    }
                    return true;
                }

                // If action is '-getinfo'
                if (action.equalsIgnoreCase("-getinfo")) {

                    // Reads the i: info value for the group in each target world and shows it
                    // through the setting placeholder.
                    if (p != null && !(p.isOp()) && !ph.has(p, "p2.group.getinfo")) {
                        sendMessage("error.nopermission", sender, tokens, false);
                        return true;
                    }

                    if ((group == null || group.isEmpty()) || (info.isEmpty())) {
                        sendMessage("error.getgroupinfoargs", sender, tokens, false);
                        return false;
                    }

                    for (String w : worlds) {
                        String g = getGroupName(group, w);
                        if (g != null) {
                            Group gp = ph.getGroupObject(w, g);
                            if (gp != null) {
                                tokens.put("</groupName\\>", g);
                                tokens.put("</worldName\\>", w);
                                // recursiveCheck applies StringInfoVisitor, which reads the raw
                                // string stored at the info path. A null result means no value was
                                // found, and the user-info error key is shown.
                                String siv = gp.recursiveCheck(new StringInfoVisitor(info));
                                if (siv == null) {
                                    sendMessage("error.nouserinfovar", sender, tokens, false);
                                } else {
                                    tokens.put("</setting\\>", siv);
                                    sendMessage("info.getgroupinfo", sender, tokens, false);
                                }
                            }
                        }
                    }
                    return true;
                }

                // If action is '-getusers'
                if (action.equalsIgnoreCase("-getusers")) {

                    // Lists every user in each target world's handler who belongs to the resolved
                    // group.
                    if (p != null && !(p.isOp()) && !ph.has(p, "p2.group.getusers")) {
                        sendMessage("error.nopermission", sender, tokens, false);
                        return true;
                    }
                    for (String w : worlds) {
                        String g = getGroupName(group, w);

                        if (g != null) {
                            Group gp = ph.getGroupObject(w, g);
                            if (gp != null) {
                                tokens.put("</groupName\\>", g);
                                tokens.put("</worldName\\>", w);
                                sendMessage("info.groupuserlist", sender, tokens, false);

                                // The scan covers every user the handler knows in that world, so
                                // its cost grows with the user count.
                                for (User u : ph.getUsers(w)) {
                                    if ((u.inGroup(w, g))) {
                                        sender.sendMessage(colorize(minorColor + " - " + u.getName()));
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }

                // If action is '-setdefault'
                if (action.equalsIgnoreCase("-setdefault")) {
                    // Makes the resolved group the default in each target world by editing
                    // groups.yml directly. Nothing is changed when it is already the default.
                    if (p != null && !(p.isOp()) && !ph.has(p, "p2.group.setdefault")) {
                        sendMessage("error.nopermission", sender, tokens, false);
                        return true;
                    }
                    for (String w : worlds) {
                        // group is overwritten with the resolved name, so later worlds resolve
                        // from that name.
                        group = getGroupName(group, w);
                        if (group == null) {
                            sendMessage("error.badgroup", sender, tokens, false);
                        } else {
                            // configs holds the groups.yml loaded at the start of this command for
                            // that world.
                            Configuration c = configs.get(w);
                            if (defaultGroups.get(w).equalsIgnoreCase(group)) {
                                sendMessage("error.alreadydefault", sender, tokens, false);
                            } else {
                                // The old default flag is cleared before the new one is set,
                                // keeping a single default. The file is saved before
                                // reloadPermissions runs; reloading first would read the old file.
                                c.setProperty("groups." + defaultGroups.get(w) + ".default", false);
                                c.setProperty("groups." + group + ".default", true);
                                c.save();
                                defaultGroups.put(w, group);
                                reloadPermissions(w);
                                tokens.put("</groupName\\>", group);
                                tokens.put("</worldName\\>", w);
                                sendMessage("info.defaultgroupset", sender, tokens, true);
                            }
                        }
                    }
                    return true;
                }

                // If action is '-list'
                if (action.equalsIgnoreCase("-list")) {

                    // Prints every group of each target world. The header line may be broadcast,
                    // while the group names go only to the sender.
                    if (p != null && !(p.isOp()) && !ph.has(p, "p2.group.list")) {
                        sendMessage("error.nopermission", sender, tokens, false);
                        return true;
                    }
                    for (String w : worlds) {
                        tokens.put("</worldName\\>", w);
                        sendMessage("info.grouplist", sender, tokens, true);
                        for (Group g : ph.getGroups(w)) {
                            sender.sendMessage(colorize(minorColor + " - " + g.getName()));
                        }
                    }
                    return true;
                }
            }

            // If action is '-add'
            if (action.equalsIgnoreCase("-add")) {
                if (p != null && !(p.isOp()) && !ph.has(p, "p2.group.add")) {
                        sendMessage("error.nopermission", sender, tokens, false);
                        return true;
                    }
                // The new name comes from g: or, when that is empty, from s:. Example: /group -add
                // s:Builder w:* creates Builder in every world that lacks it.
                if ((group == null || group.isEmpty()) && (setting.isEmpty())) {
                    sendMessage("error.nogroupset", sender, tokens, false);
                    return false;
                }
                group = ((group == null || group.isEmpty()) ? setting : group);
                for (String w : worlds) {
                    Configuration c = configs.get(w);
                    // A missing groups.<name> node means the group does not exist in that world.
                    // The new group gets only default: false, then the file is saved and that
                    // world reloaded.
                    if (c.getNode("groups." + group) == null) {
                        c.setProperty("groups." + group + ".default", false);
                        c.save();
                        tokens.put("</groupName\\>", group);
                        tokens.put("</worldName\\>", w);
                        sendMessage("info.addgroup", sender, tokens, false);
                        reloadPermissions(w);
                    } else {
                        sendMessage("error.groupexists", sender, tokens, false);
                    }
                }
                return true;
            }
        }

        // The /user command: same switch syntax as /group, with u: naming the user.
        if (commandName.compareToIgnoreCase("user") == 0) {

            String action = "";
            String var = "";
            String group = "";
            String world = "";
            String user = "";
            String setting = "";
            String info = "";
            if (args.length == 0) {
                return false;
            }
            // Set action
            action = args[0];

            // If the action is not prefixed with a '-', return false
            if (action.charAt(0) != '-') {
                return false;
            }

            // Loop through all args and look for command switches
            for (String s : args) {
                // Unlike /group, arguments are not trimmed before the prefix is read.
                var = s.length() < 2 ? "" : s.substring(0, 2);
                if (var.equalsIgnoreCase("g:")) {
                    group = s.substring(2);
                }
                if (var.equalsIgnoreCase("w:")) {
                    world = s.substring(2);
                }
                if (var.equalsIgnoreCase("s:")) {
                    setting = s.substring(2);
                    tokens.put("</setting\\>", setting);
                }
                if (var.equalsIgnoreCase("u:")) {
                    user = s.substring(2);
                    tokens.put("</userName\\>", user);
                }
                if (var.equalsIgnoreCase("i:")) {
                    info = s.substring(2);
                    tokens.put("</infoVar\\>", info);
                }
            }

            // Set up list of worlds
            String[] worlds;
            if (world.isEmpty()) {
                worlds = new String[]{DefaultWorld};
            } else if (world.contains("*")) {
                worlds = worldList;
            } else if (world.contains(",")) {
                worlds = checkWorldCapitalization(world.split(","));
            } else {
                worlds = checkWorldCapitalization(new String[]{world});
            }

            // Every user action needs u:, so this check comes before any action and reuses the
            // getuserpermsargs message.
            if (user.isEmpty()) {
                sendMessage("error.getuserpermsargs", sender, tokens, false);
                return false;
            }

            // Lists the user's own permission nodes in each target world.
            if (action.equalsIgnoreCase("-getperms")) {
                if (p != null && !(p.isOp()) && !ph.has(p, "p2.user.getperms")) {
                    sendMessage("error.nopermission", sender, tokens, false);
                    return true;
                }
                for (String w : worlds) {

                    // user is overwritten with the resolved name, so each later world resolves
                    // from that name. A name matching nobody comes back unchanged; if the handler
                    // has no such user, the world is skipped.
                    user = getUserName(user, w);

                    if (user != null) {
                        User u = ph.getUserObject(w, user);
                        if (u != null) {
                            tokens.put("</userName\\>", user);
                            tokens.put("</worldName\\>", w);
                            sendMessage("info.getuserperms", sender, tokens, false);
                            // List the user's permissions
                            for (String s : u.getPermissions()) {
                                sender.sendMessage(colorize(minorColor + " - " + s));
                            }
                        }
                    }
                }
                return true;
            }

            if (action.equalsIgnoreCase("-remperm")) {

                // Removes s: from the user in each target world.
                if (p != null && !(p.isOp()) && !ph.has(p, "p2.user.remperm")) {
                    sendMessage("error.nopermission", sender, tokens, false);
                    return true;
                }
                if (setting.isEmpty()) {
                    sendMessage("error.removeuserpermargs", sender, tokens, false);
                    return false;
                }
                for (String w : worlds) {

                user = getUserName(user, w);

                    if (user != null) {
                        User u = ph.getUserObject(w, user);

                        if (u != null) {
                            tokens.put("</userName\\>", user);
                            tokens.put("</worldName\\>", w);
                            // The presence check goes through the handler's has for that world and
                            // user name, not through the user's own node list.
                            if (ph.has(w, user, setting)) {
                                u.removePermission(setting);
                                sendMessage("info.removeuserperm", sender, tokens, false);
                            } else {
                                sendMessage("error.userpermnotassigned", sender, tokens, false);
                            }
                        }
                    }
                }
                return true;
            }

            if (action.equalsIgnoreCase("-setperm")) {
                // Gives the user the s: node in each world. Unlike the group version, it does not
                // check whether the node is already set.
                if (p != null && !(p.isOp()) && !ph.has(p, "p2.user.setperm")) {
                    sendMessage("error.nopermission", sender, tokens, false);
                    return true;
                }
                if (setting.isEmpty()) {
                    sendMessage("error.setuserpermargs", sender, tokens, false);
                    return false;
                }
                // "&s" is turned into a space here too before the node is stored.
                setting = setting.replaceAll("&s", " ");
                tokens.put("</setting\\>", setting);
                for (String w : worlds) {

                    user = getUserName(user, w);

                    if (user != null) {
                        User u = ph.getUserObject(w, user);

                        if (u != null) {
                            tokens.put("</userName\\>", user);
                            tokens.put("</worldName\\>", w);
                            u.setPermission(setting, true);
                            sendMessage("info.setuserperm", sender, tokens, false);
                        }
                    }
                }
                return true;
            }

            if (action.equalsIgnoreCase("-setinfo")) {
                // Stores an info value on the user in each target world, with the same type rules
                // as the group -setinfo action.
                if (p != null && !(p.isOp()) && !ph.has(p, "p2.user.setinfo")) {
                    sendMessage("error.nopermission", sender, tokens, false);
                    return true;
                }
                if (info.isEmpty()) {
                    sendMessage("error.setuserinfoargs", sender, tokens, false);
                    return false;
                }
                setting = setting.replaceAll("&s", " ");
                tokens.put("</setting\\>", setting);
                for (String w : worlds) {
                    {

                        user = getUserName(user, w);

                        if (user != null) {
                            User u = ph.getUserObject(w, user);
                            if (u != null) {
                                tokens.put("</userName\\>", user);
                                tokens.put("</worldName\\>", w);

                                Object set = null;
                                // "true" in any case gives Boolean true; digits only give an
                                // Integer; anything else is stored as the String.
                                if (Boolean.parseBoolean(setting)) {
                                    set = Boolean.valueOf(true);
                                }
                                if (setting.matches("^\\d+$")) {
                                    set = Integer.parseInt(setting);
                                }

                                u.setData(info, (set == null) ? setting : set);
                                sendMessage("info.setuserinfo", sender, tokens, false);
                            }
                        }
                    }
                }
                return true;
            }

            if (action.equalsIgnoreCase("-getinfo")) {
                // Reads the i: info value for the user in each world and shows it through the
                // setting placeholder.
                if (p != null && !(p.isOp()) && !ph.has(p, "p2.user.getinfo")) {
                    sendMessage("error.nopermission", sender, tokens, false);
                    return true;
                }
                if ((user == null || user.isEmpty()) || (info.isEmpty())) {
                    sendMessage("error.getuserinfoargs", sender, tokens, false);
                    return false;
                }

                for (String w : worlds) {
                    user = getUserName(user, w);
                    if (user != null) {
                        User u = ph.getUserObject(w, user);
                        if (u != null) {
                            tokens.put("</userName\\>", user);
                            tokens.put("</worldName\\>", w);
                            String siv = u.recursiveCheck(new StringInfoVisitor(info));
                            if (siv == null) {
                                sendMessage("error.nouserinfovar", sender, tokens, false);
                            } else {
                                tokens.put("</setting\\>", siv);
                                sendMessage("info.getuserinfo", sender, tokens, false);
                            }
                        }
                    }
                }
                return true;
            }

            // Adds the user to each group listed in s:, separated by commas. This action has no
            // overall node check; each group instead needs p2.user.addgroup.<group>.
            if (action.equalsIgnoreCase("-addgroup")) {
                if ((user == null || user.isEmpty()) || (setting.isEmpty())) {
                    sendMessage("error.addgroupargs", sender, tokens, false);
                    return false;
                }
                String[] groups;
                // Splitting on commas lets one command add several groups. Example: s:Builder,Mod
                // gives two names to resolve.
                if (setting.contains(",")) {
                    groups = setting.split(",");
                } else {
                    groups = new String[]{setting};
                }

                for (String w : worlds) {
                    user = getUserName(user, w);

                    if (user != null) {
                        User u = ph.getUserObject(w, user);
                        if (u != null) {
                            tokens.put("</userName\\>", user);
                            tokens.put("</worldName\\>", w);
                            for (String s : groups) {
                                group = getGroupName(s, w);
                                if (group == null) {
                                    tokens.put("</groupName\\>", s);
                                    sendMessage("error.groupinexistent", sender, tokens, false);
                                } else {
                                    // The node is built from the resolved name. Example: adding
                                    // "mod" that resolves to Moderator needs
                                    // p2.user.addgroup.Moderator. A refusal skips only that group.
                                    if (p != null && !(p.isOp()) && !ph.has(p, "p2.user.addgroup."+group)) {
                                        sendMessage("error.nopermission", sender, tokens, false);
                                    } else {
                                        tokens.put("</groupName\\>", group);
                                        // A group the user already belongs to is reported, not
                                        // added twice.
                                        if (!(u.inGroup(w, group))) {
                                            u.addParent(ph.getGroupObject(w, group));
                                            sendMessage("info.groupchange", sender, tokens, false);
                                        } else {
                                            sendMessage("error.alreadyingroup", sender, tokens, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            }

            // Replaces all of the user's groups with those listed in s:.
            if (action.equalsIgnoreCase("-setgroup")) {
                if (p != null && !(p.isOp()) && !ph.has(p, "p2.user.setgroup")) {
                    sendMessage("error.nopermission", sender, tokens, false);
                    return true;
                }
                if ((user == null || user.isEmpty()) || (setting.isEmpty())) {
                    sendMessage("error.addgroupargs", sender, tokens, false);
                    return false;
                }
                String[] groups;
                if (setting.contains(",")) {
                    groups = setting.split(",");
                } else {
                    groups = new String[]{setting};
                }

                for (String w : worlds) {
                    user = getUserName(user, w);

                    if (user != null) {
                        User u = ph.getUserObject(w, user);
                        if (u != null) {
                            tokens.put("</userName\\>", user);
                            tokens.put("</worldName\\>", w);
                            // Every Group parent is removed and reported before the new names are
                            // resolved, so a name that resolves to nothing leaves the user without
                            // that group.
                            for (Entry parent : u.getParents(w)) {
                                if (parent.getClass() == Group.class) {
                                    u.removeParent((Group) parent);
                                    tokens.put("</groupName\\>", parent.getName());
                                    sendMessage("info.groupremoved", sender, tokens, false);
                                }
                            }
                            // Each listed group that resolves is added without an
                            // existing-membership check, since all groups were just removed.
                            for (String s : groups) {
                                group = getGroupName(s, w);
                                if (group == null) {
                                    tokens.put("</groupName\\>", s);
                                    sendMessage("error.groupinexistent", sender, tokens, false);
                                } else {
                                    tokens.put("</groupName\\>", group);
                                    u.addParent(ph.getGroupObject(w, group));
                                    sendMessage("info.groupchange", sender, tokens, false);
                                }
                            }
                        }
                    }
                }
                return true;
            }

            // Removes the user from each group listed in s:. Groups the user is not in are
            // reported with usernotingroup.
            if (action.equalsIgnoreCase("-remgroup")) {
                if (p != null && !(p.isOp()) && !ph.has(p, "p2.user.remgroup")) {
                    sendMessage("error.nopermission", sender, tokens, false);
                    return true;
                }
                if ((user == null || user.isEmpty()) || (setting.isEmpty())) {
                    sendMessage("error.remgroupargs", sender, tokens, false);
                    return false;
                }
                String[] groups;
                if (setting.contains(",")) {
                    groups = setting.split(",");
                } else {
                    groups = new String[]{setting};
                }

                for (String w : worlds) {
                    user = getUserName(user, w);
                    if (user != null) {
                        User u = ph.getUserObject(w, user);
                        if (u != null) {
                            tokens.put("</userName\\>", user);
                            tokens.put("</worldName\\>", w);
                            for (String s : groups) {
                                group = getGroupName(s, w);
                                if (group == null) {
                                    tokens.put("</groupName\\>", s);
                                    sendMessage("error.groupinexistent", sender, tokens, false);
                                } else {
                                    tokens.put("</groupName\\>", group);
                                    if (u.inGroup(w, group)) {
                                        u.removeParent(ph.getGroupObject(w, group));
                                        sendMessage("info.groupremoved", sender, tokens, false);
                                    } else {
                                        sendMessage("error.usernotingroup", sender, tokens, false);
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            }

            // Lists the user's parent groups in each target world, skipping parent entries that
            // are not Group instances.
            if (action.equalsIgnoreCase("-getgroups")) {
                if (p != null && !(p.isOp()) && !ph.has(p, "p2.user.getgroups")) {
                    sendMessage("error.nopermission", sender, tokens, false);
                    return true;
                }
                for (String w : worlds) {
                    user = getUserName(user, w);
                    if (user != null) {
                        User u = ph.getUserObject(w, user);
                        if (u != null) {
                            LinkedHashSet<Entry> lhs = u.getParents(w);
                            tokens.put("</userName\\>", user);
                            tokens.put("</worldName\\>", w);
                            sendMessage("info.usergroups", sender, tokens, true);
                            for (Object obj : lhs.toArray()) {
                                if (obj.getClass() == Group.class) {
                                    Group g = (Group) obj;
                                    sender.sendMessage(colorize(minorColor + g.getName()));
                                }
                            }
                        }
                    }
                }
                return true;
            }
        }

        // /ptrack <user> <track> [worlds] passes a track promotion to the Permissions plugin's own
        // command for each target world.
        if (commandName.compareToIgnoreCase("ptrack") == 0) {
            if (args.length < 2) {
                sendMessage("error.trackargs", sender, tokens, false);
                return false;
            }
            String user = "";
            String track = "";
            String world = "";
            String[] worlds = null;

            // Without a world argument, the console uses the default world and a player uses the
            // world they are standing in.
            if (args.length < 3) {
                if (p == null) {
                    worlds = new String[]{DefaultWorld};
                } else {
                    worlds = new String[]{p.getWorld().getName()};
                }
            } else if (args.length > 2) {
                world = args[2];
                if (world.contains("*")) {
                    worlds = worldList;
                } else if (world.contains(",")) {
                    worlds = checkWorldCapitalization(world.split(","));
                } else {
                    worlds = checkWorldCapitalization(new String[]{world});
                }
            }

            for (String w : worlds) {
                // The user is resolved separately in each world from the typed args[0].
                user = getUserName(args[0], w);
                if (user != null) {
                    ph.getUserObject(w, user);
                    track = checkTrack(args[1], w);

                    tokens.put("</worldName\\>", w);
                    // The typed track name is stored first so the notrack error can show it; after
                    // a match it is replaced by the resolved name.
                    tokens.put("</trackName\\>", args[1]);

                    if (track == null) {
                        sendMessage("error.notrack", sender, tokens, false);
                        continue;
                    }
                // The node is built from the resolved track. Example: track staff needs
                // permissions.promote.staff. A refusal skips only this world.
                if (p != null && !(p.isOp()) && !ph.has(p, "permissions.promote."+track)) {
                    sendMessage("error.nopermission", sender, tokens, false);
                    continue;
                }

                    tokens.put("</userName\\>", user);
                    tokens.put("</trackName\\>", track);

                    // The arguments follow the Permissions command form: user, promote, t:<track>,
                    // world. They go directly to its onCommand with the label "pr".
                    String[] sendArgs = new String[4];
                    sendArgs[0] = user;
                    sendArgs[1] = "promote";
                    sendArgs[2] = "t:" + track;
                    sendArgs[3] = w;
                    permissions.onCommand(sender, permissions.getCommand("permissions"), "pr", sendArgs);
                    sendMessage("info.ptrack", sender, tokens, true);
                }
            }
            return true;
        }
        // /dtrack mirrors /ptrack, but demotes and checks permissions.demote.<track>.
        if (commandName.compareToIgnoreCase("dtrack") == 0) {
            if (args.length < 2) {
                sendMessage("error.trackargs", sender, tokens, false);
                return false;
            }
            String user = "";
            String track = "";
            String world = "";
            String[] worlds = null;

            // The earlier check has ruled out fewer than two args, so exactly two means no world
            // was given.
            if (args.length == 2) {
                if (p == null) {
                    worlds = new String[]{DefaultWorld};
                } else {
                    worlds = new String[]{p.getWorld().getName()};
                }
            } else if (args.length > 2) {
                world = args[2];
                if (world.contains("*")) {
                    worlds = worldList;
                } else if (world.contains(",")) {
                    worlds = checkWorldCapitalization(world.split(","));
                } else {
                    worlds = checkWorldCapitalization(new String[]{world});
                }
            }

            for (String w : worlds) {
                user = getUserName(args[0], w);
                if (user != null) {
                    ph.getUserObject(w, user);
                    track = checkTrack(args[1], w);

                    tokens.put("</worldName\\>", w);
                    tokens.put("</trackName\\>", args[1]);

                    if (track == null) {
                        sendMessage("error.notrack", sender, tokens, false);
                        continue;
                    }
                if (p != null && !(p.isOp()) && !ph.has(p, "permissions.demote."+track)) {
                    sendMessage("error.nopermission", sender, tokens, false);
                    continue;
                }


                    tokens.put("</userName\\>", user);
                    tokens.put("</trackName\\>", track);

                    String[] sendArgs = new String[]{user, "demote", "t:" + track, w};
                    permissions.onCommand(sender, permissions.getCommand("permissions"), "pr", sendArgs);
                    sendMessage("info.dtrack", sender, tokens, true);
                }
            }
            return true;
        }

        // /promote <user> [worlds] moves the user from their highest-ranked group to the next rank
        // up in each target world.
        if (commandName.compareToIgnoreCase("promote") == 0) {

            if (p != null && !(p.isOp()) && !ph.has(p, "p2.promote")) {
                sendMessage("error.nopermission", sender, tokens, false);
                return true;
            }

            // Check for args
            if (args.length < 1) {
                sendMessage("error.promoteargs", sender, tokens, false);
                return false;
            }
            String user = "";
            String group = "";
            String curGroup = "";
            String world = "";
            String[] worlds;

            // An optional second argument selects worlds, with the same "*" and comma handling as
            // the w: switch.
            if (args.length >= 2) {
                world = args[1];
                if (world.contains("*")) {
                    worlds = worldList;
                } else if (world.contains(",")) {
                    worlds = checkWorldCapitalization(world.split(","));
                } else {
                    worlds = checkWorldCapitalization(new String[]{args[1]});
                }
            } else {
                if (p == null) {
                    worlds = new String[]{DefaultWorld};
                } else {
                    worlds = new String[]{p.getWorld().getName()};
                }
            }

            for (String w : worlds) {
                // Ranks can only be compared when every group in the world has one, so loadGroups
                // must have marked this world as ranked.
                if (rankedLists.get(w)) {
                    // Find the username from the user database
                    user = getUserName(args[0], w);

                    if (user == null) {
                        // An unresolved name ends the whole command, so the remaining worlds are
                        // not processed.
                        return true;
                    }
                    User u = ph.getUserObject(w, user);

                    // A user the handler does not know is created in that world's user storage.
                    // The world is then reloaded so the new user object can be fetched.
                    if (u == null) {
                        if (!createUser(user, w)) {
                            return true;
                        } else {
                            ph.reload(w);
                            u = ph.getUserObject(w, user);
                        }
                    }
                    tokens.put("</userName\\>", user);

                    // Get the highest ranking group
                    curGroup = highestRankGroup(w, user);

                    int newRank = 0;

                    // Get the group list
                    ranks = rankLists.get(w);
                    groupList = groupLists.get(w);

                    // Find the rank
                    int targetRank = rankOf(curGroup, groupList);

                    // Check to see if they are already at the top rank
                    if (ranks.indexOf(targetRank) == (ranks.size() - 1)) {
                        sendMessage("error.toprank", sender, tokens, false);
                        return true;
                    }

                    // Find the next rank up from your current rank
                    for (int i = ranks.indexOf(targetRank); i < ranks.size(); i++) {
                        if (ranks.get(i) > targetRank) {
                            newRank = ranks.get(i);
                            break;
                        }
                    }

                    // Find the name of the corresponding group to the rank
                    group = (String) groupList.getKey(newRank);

                    tokens.put("</groupName\\>", group);
                    tokens.put("</worldName\\>", w);

                    // The console and operators promote without limits: the new group is added and
                    // the old one removed.
                    if (p == null || p.isOp()) {
                        u.addParent(ph.getGroupObject(w, group));
                        u.removeParent(ph.getGroupObject(w, curGroup));
                        sendMessage("info.promote", sender, tokens, true);
                    } else {
                        // The sender's own standing is the highest-ranked group they belong to in
                        // this world.
                        Group sGroup = ph.getGroupObject(w,highestRankGroup(w, p.getName()));
                        System.out.print(sGroup.getInt("plimit"));

                        // Find the senders rank
                        int senderRank = (sGroup.getInt("plimit") != null) ? sGroup.getInt("plimit") : rankOf(sGroup.getName(), groupList);
                        
                        // Check to see if they can promote.  You can never promote
                        // someone to your own level or above
                        if (rankOf(group, groupList) >= senderRank) {
                            sendMessage("error.cantpromote", sender, tokens, false);
                            return true;
                        } else if (senderRank <= targetRank) {
                            sendMessage("error.cantdemote", sender, tokens, false);
                            return true;
                        } else {
                            u.addParent(ph.getGroupObject(w,group));
                            u.removeParent(ph.getGroupObject(w,curGroup));
                            sendMessage("info.promote", sender, tokens, true);
                        }
                    }
                } else {
                    sendMessage("error.undefinedranks", sender, tokens, false);
                }
            }
            return true;
        }
        // /demote <user> [worlds] moves the user from their highest-ranked group to the next rank
        // down in each target world.
        if (commandName.compareToIgnoreCase("demote") == 0) {

            if (p != null && !(p.isOp()) && !ph.has(p, "p2.demote")) {
                sendMessage("error.nopermission", sender, tokens, false);
                return true;
            }

            if (args.length < 1) {
                sendMessage("error.demoteargs", sender, tokens, false);
                return false;
            }
            String user = "";
            String group = "";
            String curGroup = "";
            String world = "";
            String[] worlds;

            if (args.length >= 2) {
                world = args[1];

                if (world.contains("*")) {
                    worlds = worldList;
                } else if (world.contains(",")) {
                    worlds = checkWorldCapitalization(world.split(","));
                } else {
                    worlds = checkWorldCapitalization(new String[]{args[1]});
                }
            } else {
                if (p == null) {
                    worlds = new String[]{DefaultWorld};
                } else {
                    worlds = new String[]{p.getWorld().getName()};
                }
            }

            for (String w : worlds) {
                // As with promote, every group in the world must have a rank for the comparison to
                // work.
                if (rankedLists.get(w)) {
                    user = getUserName(args[0], w);

                    if (user == null) {
                        return true;
                    }

                    User u = ph.getUserObject(w, user);

                    if (u == null) {
                        if (!createUser(user, w)) {
                            return true;
                        } else {
                            ph.reload(w);
                            u = ph.getUserObject(w, user);
                        }
                    }
                    tokens.put("</userName\\>", user);

                    // Get the highest ranking group
                    curGroup = highestRankGroup(w, user);

                    int newRank = 0;

                    // Get the group list
                    ranks = rankLists.get(w);
                    groupList = groupLists.get(w);

                    // Find the rank
                    int targetRank = rankOf(curGroup, groupList);

                    // Check to see if they are already at the bottom rank
                    if (ranks.indexOf(targetRank) == 0) {
                        sendMessage("error.bottomrank", sender, tokens, false);
                        return true;
                    }

                    // Find the next rank down from your current rank
                    for (int i = ranks.indexOf(targetRank); i >= 0; i--) {
                        if (ranks.get(i) < targetRank) {
                            newRank = ranks.get(i);
                            break;
                        }
                    }

                    // Find the name of the corresponding group to the rank
                    group = (String) groupList.getKey(newRank);

                    tokens.put("</groupName\\>", group);

                    // The console and operators demote without limits. The lower group is added
                    // only when the user is not already in it.
                    if (p == null || p.isOp()) {
                        u.removeParent(ph.getGroupObject(w, curGroup));
                        if (!(u.inGroup(w, group))) {
                            u.addParent(ph.getGroupObject(w, group));
                        }
                        sendMessage("info.demote", sender, tokens, true);
                    } else {
                        Group sGroup = ph.getGroupObject(w, highestRankGroup(w, p.getName()));

                        // Find the senders rank
                        int senderRank = (sGroup.getInt("dlimit") != null) ? sGroup.getInt("dlimit") : rankOf(sGroup.getName(), groupList);

                        // A sender can only demote users ranked below them
                        if (senderRank <= targetRank) {
                            sendMessage("error.cantdemote", sender, tokens, false);
                            return true;
                        }
                        u.removeParent(ph.getGroupObject(w, curGroup));
                        // Membership is checked against the user's full parent set, not with
                        // inGroup for this world.
                        if (!(u.getParents().contains(ph.getGroupObject(w, group)))) {
                            u.addParent(ph.getGroupObject(w, group));
                        }
                        sendMessage("info.demote", sender, tokens, true);
                    }
                } else {
                    sendMessage("error.undefinedranks", sender, tokens, false);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Looks up messages.<language>.<key>. A missing key sends nothing. Each placeholder of the
     * form </name\> in the text is replaced with its value from vars.
     */
    private void sendMessage(String str, Object obj, HashMap vars, boolean bcast) {
        String message = messages.getString("messages." + language + "." + str);
        if (message == null) {
            return;
        }

        // The pattern matches </, then letters only, then a backslash and >. Every placeholder
        // found must have a key in vars; otherwise replace gets null and throws
        // NullPointerException.
        Pattern pattern = Pattern.compile("(</[a-zA-Z]+\\\\>)");
        Matcher matcher = pattern.matcher(message);

        while (matcher.find()) {
            message = message.replace(matcher.group(1), (String) vars.get(matcher.group(1)));
        }
        // A message is broadcast only when the caller asks for it and the Broadcast setting is on.
        // Otherwise it goes to the current command's sender, or to the console when there is none.
        if (bcast && broadcastMessages) {
            getServer().broadcastMessage(tag(message));
        } else {
            if (_sender != null) {
                _sender.sendMessage(tag(message));
            } else {
                console.sendMessage(tag(message));
            }
        }
    }

    /**
     * Runs the Permissions plugin's reload for one world as the console, so it re-reads groups.yml
     * after a direct edit.
     */
    private void reloadPermissions(String world) {
        getServer().dispatchCommand(getServer().getConsoleSender(), "permissions -reload " + world);
    }

    /**
     * Prefixes the chat tag and turns '&' plus one lowercase hex digit into the section-sign
     * colour code. Example: "&bHi" becomes "§bHi". "&B" stays as typed.
     */
    private String tag(String line) {
        return "§b[§eP2§b] " + line.replaceAll("&([0-9a-f])", "§$1");
    }

    /**
     * Same colour-code conversion as tag, without the prefix, for list lines.
     */
    private String colorize(String line) {
        return line.replaceAll("&([0-9a-f])", "§$1");
    }

    /**
     * Unless anonymous, POSTs the form-encoded body version=<curVersion> to a fixed HTTP endpoint.
     * The reply is read to the end and thrown away, and any IOException is silently ignored.
     */
    private void countServer() {
        OutputStreamWriter wr = null;
        if (!anonymous) {
            try {
                String data = URLEncoder.encode("version", "UTF-8") + "="
                        + URLEncoder.encode(curVersion, "UTF-8");

                URL url = new URL("http://stats.example/plugins/ppcount.php");
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                }
                wr.close();
                rd.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Rebuilds the per-world tables from the worlds loaded now. For each world it loads
     * groups.yml, rebuilds the rank data through loadGroups and records the handler's default
     * group. defaultGroups must already exist, so this method cannot run before onEnable creates
     * it.
     */
    private void loadConfigs() {
        configs = new HashMap<String, Configuration>();
        // The array is sized from the first getWorlds call and filled by index in the loop.
        String worlds[] = new String[getServer().getWorlds().size()];
        int i = 0;
        for (World w : getServer().getWorlds()) {

            worlds[i++] = w.getName();

            Configuration c = new Configuration(new File(getPath(w.getName(), "group")));

            c.load();

            configs.put(w.getName(), c);

            loadGroups(w.getName());
            // Calls getName directly on the default group the handler returns for the world.
            defaultGroups.put(w.getName(), ph.getDefaultGroup(w.getName()).getName());
        }
        // Assigned after the loop, so worldList always matches the configs that were just loaded.
        worldList = worlds;
    }

    /**
     * Resolves a typed user name. An exact case-insensitive match among the world's stored users,
     * then among online players, returns the stored spelling at once. Otherwise substring matches
     * from both sources are collected without duplicates: none returns the typed text unchanged,
     * one returns that name, and several are listed to the sender and give null. Example: stored
     * Alice and Alicia with input "ali" give null and a list of both.
     */
    private String getUserName(String user, String world) {
        if (user == null) {
            return null;
        }
        Set<String> userNames = getNames(ph.getUsers(world));
        Player curOnline[] = getServer().getOnlinePlayers();
        ArrayList<String> matches = new ArrayList<String>();

                for (String u:userNames) {
                    if(u.equalsIgnoreCase(user))
                        return u;
                    if(u.toLowerCase().contains(user.toLowerCase())) {
                        matches.add(u);
                    }
            }
            for (Player p : curOnline) {
                String s = p.getName();
                if(s.equalsIgnoreCase(user)) {
                    return s;
                }
                if (s.toLowerCase().contains(user.toLowerCase()) && !matches.contains(s)) {
                    matches.add(s);
                }
            }
            
            if(matches.isEmpty()) {
                return user;
            } else if (matches.size()==1) {
                return matches.get(0);
            }
            else if (matches.size()>1) {
                sendMessage("info.matchusers", _sender, tokens, false);
                for (String m:matches) {
                    _sender.sendMessage(" - "+m);
                }
            }
        return null;
    }

    /**
     * Gathers the entries' names into a set, skipping null entries. Duplicate names collapse into
     * one.
     */
    private Set<String> getNames(Collection<? extends Entry> entries) {
        Set<String> names = new HashSet<String>();

        for (Entry e : entries) {
            // Skip null entries
            if (e != null) {
                names.add(e.getName());
            }
        }
        return names;
    }

    /**
     * Resolves a typed group name in one world. An exact case-insensitive match wins whenever it
     * is seen. Otherwise a single substring match is returned, and several are listed to the
     * sender. No match returns null. Example: groups Mod and Moderator with input "mod" give Mod.
     * group must not be null.
     */
    private String getGroupName(String group, String world) {
        Set<String> groupNames = getNames(ph.getGroups(world));
        ArrayList<String> matches = new ArrayList<String>();

                for (String g:groupNames) {
                    if(g.equalsIgnoreCase(group))
                        return g;

                    if(g.toLowerCase().contains(group.toLowerCase())) {
                        matches.add(g);
                    }
                }
            
            if(matches.isEmpty()) {
                return null;
            } else if (matches.size()==1) {
                return matches.get(0);
            }
            else if (matches.size()>1) {
                sendMessage("info.matchgroups", _sender, tokens, false);
                for (String m:matches) {
                    _sender.sendMessage(" - "+m);
                }
            }
        return null;
    }
    
    /**
     * Builds a world's name-to-rank map from each group's rank info value. A missing rank counts
     * as 0, which reports norank and marks the world as unranked. An empty or null group list
     * returns early and leaves that world's earlier entries unchanged.
     */
    private void loadGroups(String world) {
        Collection<Group> gList = ph.getGroups(world);
        if(gList == null || gList.isEmpty()) {
            return;
        }
        BidiMap gRanked;
        emptyGroups = false;
        gRanked = new TreeBidiMap();
        boolean sort = true;
        int rank;
        ArrayList<Integer> rList = new ArrayList<Integer>();

        for (Group g : gList) {

            Group group = ph.getGroupObject(world, g.getName());

            if (group == null) {
                continue;
            }
            
            // getInt may return null, which is treated as rank 0.
            rank = (group.getInt("rank") != null) ? group.getInt("rank") : 0;

            if (rank == 0) {
                sort = false;
                tokens.put("</groupName\\>", group.getName());
                tokens.put("</worldName\\>", world);
                sendMessage("error.norank", null, tokens, false);
            }
            // Only positive ranks join the sorted rank list. Negative ranks still go into the name
            // map.
            if (rank > 0) {
                rList.add(rank);
            }
            // A BidiMap keeps values unique, so when two groups share a rank only the one put last
            // stays in the map.
            gRanked.put(group.getName(), rank);
        }
        // A world is ranked only when no group had rank 0. Only then are its ascending rank list
        // and sorted map stored; otherwise the unsorted map is kept and rankLists is left as it
        // was.
        rankedLists.put(world, sort);
        if (sort) {
            Collections.sort(rList);
            rankLists.put(world, rList);
            groupLists.put(world, sortByValue(gRanked));
        } else {
            groupLists.put(world, gRanked);
            sendMessage("error.undefinedranks", null, tokens, false);
        }
    }

    /**
     * Unboxes the group's rank. The group must be a key of the map; otherwise the null result
     * throws NullPointerException.
     */
    private int rankOf(String group, BidiMap groupList) {
        return (Integer) groupList.get(group);
    }

    /**
     * Returns the name of the user's highest-ranked group. It checks every Group parent of the
     * user and falls back to the world's default group when the user has none. Example: parents
     * Member (10) and Builder (20) give Builder.
     */
    private String highestRankGroup(String w, String user) {
        User u = ph.getUserObject(w, user);
        int highestRank = -1;
        BidiMap gList = groupLists.get(w);
        if (u != null && !u.getParents().isEmpty()) {
            for (Entry e : u.getParents()) {
                    if (e.getClass() == Group.class && rankOf(e.getName(), gList)> highestRank) {
                        highestRank = rankOf(e.getName(), gList);
                    }
            }
        }
        // -1 means no Group parent was found, or the user object was null, so the default group's
        // rank is used.
        if(highestRank==-1) {
            highestRank = rankOf(ph.getDefaultGroup(w).getName(),gList);
        }
        return (String) gList.getKey(highestRank);
    }

    /**
     * Keeps world names that match a loaded world exactly. Other names are replaced by the first
     * loaded world that matches ignoring case, and names that match none are dropped. Example:
     * ["WORLD", "foo"] with worlds ["world"] gives ["world"].
     */
    private String[] checkWorldCapitalization(String[] split) {
        ArrayList<String> items = new ArrayList<String>();
        for (String s:split) {
            if(!Arrays.asList(worldList).contains(s)) {
                for(String w:worldList) {
                    if(w.equalsIgnoreCase(s)) {
                        items.add(w);
                        break;
                    }
                }
            } else {
                items.add(s);
            }
        }
        return items.toArray(new String[items.size()]);
    }

    /**
     * Returns the first track, in the set's iteration order, that equals the typed name ignoring
     * case or contains it as a case-sensitive substring, or null when none does. Because one loop
     * does both tests, a partial match found earlier beats an exact match found later.
     */
    private String checkTrack(String track, String w) {
        Set tracks = ph.getTracks(w);
        for(Object t:tracks) {
            String chk = (String) t;
            if(chk.equalsIgnoreCase(track)) {
                return chk;
            }
            if(chk.contains(track)) {
                return chk;
            }
        }
        return null;
    }
    /**
     * Visitor handed to recursiveCheck: for each entry it visits, value returns the raw string
     * stored at the given info path. Its constructor is private, so only this plugin creates it.
     */
    public static final class StringInfoVisitor implements Entry.EntryVisitor<String> {

        private final String path;

        private StringInfoVisitor(String path) {
            this.path = path;
        }

        public String value(Entry e) {
            return e.getRawString(path);
        }
    }

    /**
     * Creates the user in the world's user storage, built from the Permissions plugin's
     * configuration. The result of create is returned; any exception is logged and gives false,
     * which makes promote and demote stop.
     */
    private boolean createUser(String user, String w) {
        try {
            UserStorage userStore = StorageFactory.getUserStorage(w, permissions.getConfiguration());
            return userStore.create(user);
        } catch (Exception ex) {
            Logger.getLogger(PermissionsPlus.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
}
