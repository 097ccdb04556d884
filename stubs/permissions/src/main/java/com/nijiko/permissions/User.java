// Stand-in for the Permissions 3.x plugin's User (no registry serves that plugin): a user of one
// world, kept under users.<name> in its users.yml; a user in no group is in the default group.
package com.nijiko.permissions;

import java.util.LinkedHashSet;

public class User extends Entry {

    User(PermissionHandler handler, String world, String name) {
        super(handler, handler.users(world), world, "users", name, "groups");
    }

    @Override
    public LinkedHashSet<Entry> getParents() {
        LinkedHashSet<Entry> parents = super.getParents();
        Group defaultGroup = handler.getDefaultGroup(world);
        if (parents.isEmpty() && defaultGroup != null) {
            parents.add(defaultGroup);
        }
        return parents;
    }

    public boolean inGroup(String world, String group) {
        for (Entry parent : getParents()) {
            if (parent.getName().equalsIgnoreCase(group)) {
                return true;
            }
        }
        return false;
    }
}
