// Stand-in for the Bukkit API's Configuration (no registry serves the Bukkit API): a YAML file,
// read and written through SnakeYAML, whose values are reached by dotted paths.
package org.bukkit.util.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class Configuration {

    private final File file;
    private Map<String, Object> root = new LinkedHashMap<String, Object>();

    public Configuration(File file) {
        this.file = file;
    }

    @SuppressWarnings("unchecked")
    public void load() {
        root = new LinkedHashMap<String, Object>();
        if (!file.exists()) {
            return;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Object data = new Yaml().load(in);
            if (data instanceof Map) {
                root = (Map<String, Object>) data;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns nothing here, while Bukkit's save returns whether the write succeeded.
     */
    public void save() {
        file.getAbsoluteFile().getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, out);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    /** The keys of the section at the path; an empty list where the path holds no section. */
    public List<String> getKeys(String path) {
        // A path that is unset or holds no section gives an empty list here, and a null path
        // throws; Bukkit returns null for the first and the root's keys for the second.
        Map<String, Object> node = getNode(path);
        return node == null ? new ArrayList<String>() : new ArrayList<String>(node.keySet());
    }

    /** The section at the path, or null where the path holds none. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getNode(String path) {
        // Gives a plain Map, where Bukkit's getNode gives a ConfigurationNode.
        Object value = get(path);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    @SuppressWarnings("unchecked")
    public void setProperty(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(keys[i], child);
            }
            node = (Map<String, Object>) child;
        }
        node.put(keys[keys.length - 1], value);
    }
}
