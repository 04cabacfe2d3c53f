// Stand-in for Citizens (net.citizensnpcs.api): written for the plugin SeasonsLite from its own calls; not the real Citizens.
package net.citizensnpcs.api.npc;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

public interface NPC {
    int getId();

    UUID getUniqueId();

    String getName();

    void setName(String name);

    EntityType getEntityType();

    MetadataStore data();

    boolean spawn(Location location);

    boolean isSpawned();

    boolean despawn();

    void destroy();

    Location getStoredLocation();

    NPCRegistry getOwningRegistry();
}
