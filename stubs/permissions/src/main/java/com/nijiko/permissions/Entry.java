// Stand-in for the Permissions 3.x plugin's Entry (no registry serves that plugin): a group or a
// user of one world, read from and written at once to that world's groups.yml or users.yml under
// <kind>.<name>: its permission nodes, its parent groups and its info values.
package com.nijiko.permissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.util.config.Configuration;

public abstract class Entry {

    public interface EntryVisitor<T> {

        T value(Entry e);
    }

    protected final PermissionHandler handler;
    protected final String world;
    private final Configuration config;
    private final String path;
    private final String name;
    private final String parentKey;

    Entry(PermissionHandler handler, Configuration config, String world, String kind, String name, String parentKey) {
        this.handler = handler;
        this.config = config;
        this.world = world;
        this.path = kind + "." + name;
        this.name = name;
        this.parentKey = parentKey;
    }

    public String getName() {
        return name;
    }

    Object get(String key) {
        Map<String, Object> node = config.getNode(path);
        return node == null ? null : node.get(key);
    }

    @SuppressWarnings("unchecked")
    private List<String> list(String key) {
        Object value = get(key);
        return value instanceof List ? (List<String>) value : Collections.<String>emptyList();
    }

    private void edit(String key, String value, boolean add) {
        List<String> values = new ArrayList<String>(list(key));
        values.remove(value);
        if (add) {
            values.add(value);
        }
        config.setProperty(path + "." + key, values);
        config.save();
    }

    /** The entry's own permission nodes. */
    public Set<String> getPermissions() {
        return new LinkedHashSet<String>(list("permissions"));
    }

    public boolean hasPermission(String node) {
        return list("permissions").contains(node);
    }

    public void setPermission(String node, boolean value) {
        edit("permissions", node, value);
    }

    public void removePermission(String node) {
        edit("permissions", node, false);
    }

    /** A copy of the parent groups, so that callers may change them while they walk it. */
    public LinkedHashSet<Entry> getParents() {
        LinkedHashSet<Entry> parents = new LinkedHashSet<Entry>();
        for (String parent : list(parentKey)) {
            Group group = handler.getGroupObject(world, parent);
            if (group != null) {
                parents.add(group);
            }
        }
        return parents;
    }

    public LinkedHashSet<Entry> getParents(String world) {
        return getParents();
    }

    public void addParent(Group group) {
        edit(parentKey, group.getName(), true);
    }

    public void removeParent(Group group) {
        edit(parentKey, group.getName(), false);
    }

    public void setData(String key, Object value) {
        config.setProperty(path + ".info." + key, value);
        config.save();
    }

    private Object info(String key) {
        Object info = get("info");
        return info instanceof Map ? ((Map<?, ?>) info).get(key) : null;
    }

    public String getRawString(String key) {
        Object value = info(key);
        return value == null ? null : value.toString();
    }

    /** The entry's own info value as a number, or null where it holds none. */
    public Integer getInt(String key) {
        Object value = info(key);
        return value instanceof Integer ? (Integer) value : null;
    }

    /** The first value that the visitor gives for this entry, then for its parents, depth first. */
    public <T> T recursiveCheck(EntryVisitor<T> visitor) {
        return recursiveCheck(visitor, new HashSet<Entry>());
    }

    private <T> T recursiveCheck(EntryVisitor<T> visitor, Set<Entry> seen) {
        if (!seen.add(this)) {
            return null;
        }
        T value = visitor.value(this);
        for (Iterator<Entry> it = getParents().iterator(); value == null && it.hasNext();) {
            value = it.next().recursiveCheck(visitor, seen);
        }
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((Entry) other).world.equals(world) && ((Entry) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return (world + "." + name).hashCode();
    }
}
