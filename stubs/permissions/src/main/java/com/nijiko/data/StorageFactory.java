// Stand-in for the Permissions 3.x plugin's StorageFactory (no registry serves that plugin): the
// storage of a world's users, in plugins/Permissions/<world>/users.yml.
package com.nijiko.data;

import java.io.File;

import org.bukkit.util.config.Configuration;

public class StorageFactory {

    public static UserStorage getUserStorage(String world, Configuration config) {
        return new UserStorage(new Configuration(new File("plugins" + File.separator + "Permissions" + File.separator + world, "users.yml")));
    }
}
