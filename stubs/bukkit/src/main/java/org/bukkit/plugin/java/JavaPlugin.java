// Stand-in for the Bukkit API's JavaPlugin (no registry serves the Bukkit API): the base of a
// plugin's main class, set up by the PluginManager that loads it.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.util.config.Configuration;

public abstract class JavaPlugin implements Plugin {

    private CraftServer server;
    private PluginDescriptionFile description;
    private File file;
    private File dataFolder;
    private Configuration configuration;
    private boolean enabled;
    private final Map<String, Command> commands = new HashMap<String, Command>();

    public final void initialize(CraftServer server, PluginDescriptionFile description, File file) {
        this.server = server;
        this.description = description;
        this.file = file;
        dataFolder = new File(file.getParentFile(), description.getName());
        for (Map.Entry<String, Map<String, Object>> command : description.getCommands().entrySet()) {
            Object usage = command.getValue() == null ? null : command.getValue().get("usage");
            // Only each command's usage is read, and aliases in plugin.yml are ignored, whereas
            // Bukkit registers them as further labels for the command.
            commands.put(command.getKey().toLowerCase(), new Command(command.getKey(), usage == null ? "" : usage.toString()));
        }
    }

    public CraftServer getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public File getFile() {
        return file;
    }

    /** plugins/<name>/config.yml, loaded on first use. */
    public Configuration getConfiguration() {
        if (configuration == null) {
            configuration = new Configuration(new File(dataFolder, "config.yml"));
            configuration.load();
        }
        return configuration;
    }

    public Command getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Marks the plugin enabled before onEnable runs, and disabled before onDisable runs. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public abstract void onEnable();

    public abstract void onDisable();

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
