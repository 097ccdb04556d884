// Stand-in for the Bukkit API's PluginManager (no registry serves the Bukkit API): loads plugin
// jars, enables and disables plugins, and hands events to the listeners registered for them.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final CraftServer server;
    /** Plugins by lower-case name, in load order: names are looked up ignoring case. */
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
    private final Map<Event.Type, Map<Listener, Plugin>> listeners = new EnumMap<Event.Type, Map<Listener, Plugin>>(Event.Type.class);

    public PluginManager(CraftServer server) {
        this.server = server;
    }

    /** Loads a plugin jar; a plugin of the same name that is already loaded is replaced. */
    public Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException, UnknownDependencyException {
        PluginDescriptionFile description;
        try (JarFile jar = new JarFile(file)) {
            ZipEntry entry = jar.getEntry("plugin.yml");
            if (entry == null) {
                throw new InvalidDescriptionException(file + " holds no plugin.yml", null);
            }
            description = new PluginDescriptionFile(jar.getInputStream(entry));
        } catch (IOException | RuntimeException ex) {
            throw new InvalidDescriptionException(file + " has no readable plugin.yml", ex);
        }
        String key = description.getName().toLowerCase();
        if (plugins.containsKey(key)) {
            disablePlugin(plugins.remove(key));
        }
        try {
            ClassLoader loader = new PluginClassLoader(file.toURI().toURL());
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
            plugin.initialize(server, description, file);
            plugins.put(key, plugin);
            return plugin;
        } catch (Exception | LinkageError ex) {
            throw new InvalidPluginException("Could not load " + file, ex);
        }
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name.toLowerCase());
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Enables the plugins that it depends on first. */
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            // Bukkit's constructor also takes the held ItemStack and the clicked BlockFace; this
            // stub takes neither.
            return;
        }
        for (String depend : plugin.getDescription().getDepend()) {
            Plugin dependency = getPlugin(depend);
            // A dependency that is not loaded is skipped here, and the plugin is still enabled;
            // Bukkit throws UnknownDependencyException when such a plugin is loaded.
            if (dependency != null) {
                enablePlugin(dependency);
            }
        }
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            System.out.println("Error occurred while enabling " + plugin.getDescription().getName() + ": " + ex);
            ex.printStackTrace();
        }
    }

    public void disablePlugin(Plugin plugin) {
        // This only flips the enabled flag and runs onDisable; Bukkit's disablePlugin also cancels
        // the plugin's scheduled tasks.
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            System.out.println("Error occurred while disabling " + plugin.getDescription().getName() + ": " + ex);
            ex.printStackTrace();
        }
    }

    /** Enables every loaded plugin, looking each one up by name, since enabling may replace one. */
    public void enablePlugins() {
        for (String name : new ArrayList<String>(plugins.keySet())) {
            Plugin plugin = plugins.get(name);
            if (plugin != null) {
                enablePlugin(plugin);
            }
        }
    }

    public void disablePlugins() {
        List<JavaPlugin> loaded = new ArrayList<JavaPlugin>(plugins.values());
        Collections.reverse(loaded);
        for (JavaPlugin plugin : loaded) {
            disablePlugin(plugin);
        }
    }

    /**
     * This returns a list of JavaPlugin, where Bukkit's getPlugins returns a Plugin array.
     */
    public List<JavaPlugin> getPlugins() {
        return new ArrayList<JavaPlugin>(plugins.values());
    }

    /**
     * The priority is ignored, so listeners run in registration order, where Bukkit orders them by
     * priority.
     */
    public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin) {
        if (!listeners.containsKey(type)) {
            listeners.put(type, new LinkedHashMap<Listener, Plugin>());
        }
        listeners.get(type).put(listener, plugin);
    }

    /** Hands the event to each listener registered for its type whose plugin is enabled. */
    public void callEvent(Event event) {
        Map<Listener, Plugin> registered = listeners.get(event.getType());
        if (registered != null) {
            for (Map.Entry<Listener, Plugin> entry : new ArrayList<Map.Entry<Listener, Plugin>>(registered.entrySet())) {
                if (entry.getValue().isEnabled()) {
                    // An exception from a listener reaches the caller and skips the remaining
                    // listeners; Bukkit catches and logs it for each listener and goes on.
                    event.deliver(entry.getKey());
                }
            }
        }
    }

    /** A plugin's class loader, which finds the other plugins' classes too. */
    private class PluginClassLoader extends URLClassLoader {

        PluginClassLoader(URL jar) {
            super(new URL[]{jar}, PluginManager.class.getClassLoader());
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return findOwnClass(name);
            } catch (ClassNotFoundException ex) {
                for (JavaPlugin plugin : plugins.values()) {
                    ClassLoader other = plugin.getClass().getClassLoader();
                    if (other != this && other instanceof PluginClassLoader) {
                        try {
                            return ((PluginClassLoader) other).findOwnClass(name);
                        } catch (ClassNotFoundException notThere) {
                            // look in the next plugin
                        }
                    }
                }
                throw ex;
            }
        }

        private Class<?> findOwnClass(String name) throws ClassNotFoundException {
            Class<?> loaded = findLoadedClass(name);
            return loaded != null ? loaded : super.findClass(name);
        }
    }
}
