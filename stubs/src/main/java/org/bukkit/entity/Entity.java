// Stand-in for the Minecraft server (Bukkit API): written for the plugin SeasonsLite from its own calls; not the real Bukkit.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {
    Location getLocation();

    World getWorld();

    EntityType getType();

    UUID getUniqueId();

    boolean teleport(Location location);

    Vector getVelocity();

    void setVelocity(Vector velocity);
}
