// Stand-in for the Permissions 3.x plugin's PermissionHandler (no registry serves that plugin):
// each world's groups, users and tracks, kept in <data folder>/<world>/groups.yml and users.yml.
package com.nijiko.permissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.util.config.Configuration;

public class PermissionHandler {

    private final File folder;
    private final Map<String, Configuration> groups = new HashMap<String, Configuration>();
    private final Map<String, Configuration> users = new HashMap<String, Configuration>();

    public PermissionHandler(File folder) {
        this.folder = folder;
    }

    Configuration groups(String world) {
        return groups.get(world);
    }

    Configuration users(String world) {
        return users.get(world);
    }

    /** Reads the world's files again; a world without them gets them, with one default group. */
    public void reload(String world) {
        Configuration groupFile = new Configuration(new File(folder, world + File.separator + "groups.yml"));
        groupFile.load();
        if (groupFile.getNode("groups") == null) {
            groupFile.setProperty("groups.Default.default", true);
            groupFile.save();
        }
        Configuration userFile = new Configuration(new File(folder, world + File.separator + "users.yml"));
        userFile.load();
        if (userFile.getNode("users") == null) {
            userFile.setProperty("users", new HashMap<String, Object>());
            userFile.save();
        }
        groups.put(world, groupFile);
        users.put(world, userFile);
    }

    public boolean has(Player player, String node) {
        return has(player.getWorld().getName(), player.getName(), node);
    }

    /** Whether the user, or a group it is in or inherits, holds the node. */
    public boolean has(String world, String user, final String node) {
        return new User(this, world, user).recursiveCheck(e -> e.hasPermission(node) ? Boolean.TRUE : null) != null;
    }

    public Group getGroupObject(String world, String name) {
        return groups(world).getNode("groups." + name) == null ? null : new Group(this, world, name);
    }

    /** The user; one who has no entry yet gets one. */
    public User getUserObject(String world, String name) {
        if (users(world).getNode("users." + name) == null) {
            users(world).setProperty("users." + name + ".groups", new ArrayList<String>());
            users(world).save();
        }
        return new User(this, world, name);
    }

    public Collection<Group> getGroups(String world) {
        List<Group> all = new ArrayList<Group>();
        for (String name : groups(world).getKeys("groups")) {
            all.add(new Group(this, world, name));
        }
        return all;
    }

    public Collection<User> getUsers(String world) {
        List<User> all = new ArrayList<User>();
        for (String name : users(world).getKeys("users")) {
            all.add(new User(this, world, name));
        }
        return all;
    }

    /** The group whose default is true, or null. */
    public Group getDefaultGroup(String world) {
        for (Group group : getGroups(world)) {
            if (Boolean.TRUE.equals(group.get("default"))) {
                return group;
            }
        }
        return null;
    }

    /** The names of the world's tracks: each is a list of groups, lowest first, under tracks. */
    public Set<String> getTracks(String world) {
        return new LinkedHashSet<String>(groups(world).getKeys("tracks"));
    }

    /**
     * Moves the user from a group of the track to the next one up (step 1) or down (step -1); the
     * group moved to, or null where the user can't move along it.
     */
    @SuppressWarnings("unchecked")
    public String moveAlongTrack(String world, String user, String track, int step) {
        Map<String, Object> tracks = groups(world).getNode("tracks");
        List<String> steps = tracks == null ? null : (List<String>) tracks.get(track);
        User entry = getUserObject(world, user);
        for (Entry parent : entry.getParents()) {
            int index = steps == null ? -1 : steps.indexOf(parent.getName());
            if (index >= 0 && index + step >= 0 && index + step < steps.size()) {
                entry.removeParent((Group) parent);
                entry.addParent(getGroupObject(world, steps.get(index + step)));
                return steps.get(index + step);
            }
        }
        return null;
    }
}
