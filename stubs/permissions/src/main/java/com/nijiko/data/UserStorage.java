// Stand-in for the Permissions 3.x plugin's UserStorage (no registry serves that plugin): the
// users of one world, in its users.yml.
package com.nijiko.data;

import java.util.ArrayList;

import org.bukkit.util.config.Configuration;

public class UserStorage {

    private final Configuration users;

    UserStorage(Configuration users) {
        this.users = users;
    }

    /** Adds an entry for the user; false where it has one already. */
    public boolean create(String name) {
        users.load();
        if (users.getNode("users." + name) != null) {
            return false;
        }
        users.setProperty("users." + name + ".groups", new ArrayList<String>());
        users.save();
        return true;
    }
}
