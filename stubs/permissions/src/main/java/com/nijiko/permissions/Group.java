// Stand-in for the Permissions 3.x plugin's Group (no registry serves that plugin): a group of
// one world, kept under groups.<name> in its groups.yml; its parents are under inheritance.
package com.nijiko.permissions;

import java.util.LinkedHashSet;
import java.util.Set;

public class Group extends Entry {

    Group(PermissionHandler handler, String world, String name) {
        super(handler, handler.groups(world), world, "groups", name, "inheritance");
    }

    /** Its own permission nodes and those it inherits. */
    public Set<String> getAllPermissions() {
        final Set<String> all = new LinkedHashSet<String>();
        recursiveCheck(e -> {
            all.addAll(e.getPermissions());
            return null;
        });
        return all;
    }
}
