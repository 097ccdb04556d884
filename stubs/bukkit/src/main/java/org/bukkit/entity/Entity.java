// Stand-in for the Bukkit API's Entity (no registry serves the Bukkit API): something lying in a
// world at a location.
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {

    private final Location location;

    public Entity(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public void remove() {
        location.getWorld().removeEntity(this);
    }
}
