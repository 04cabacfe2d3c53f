// Stand-in for Citizens (net.citizensnpcs.api): written for the plugin SeasonsLite from its own calls; not the real Citizens.
package net.citizensnpcs.api.npc;

import org.bukkit.Location;

public interface NPC {
    String getName();

    MetadataStore data();

    boolean spawn(Location location);

    boolean isSpawned();

    boolean despawn();

    void destroy();
}
