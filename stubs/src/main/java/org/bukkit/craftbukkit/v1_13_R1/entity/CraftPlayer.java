// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit.v1_13_R1.entity;

import net.minecraft.server.v1_13_R1.EntityPlayer;

import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInServer;

/** A player on a v1_13_R1 server; getHandle() is its net.minecraft.server.v1_13_R1.EntityPlayer. */
public class CraftPlayer extends StandInPlayer {
    private EntityPlayer handle;

    public CraftPlayer(StandInServer server, String name) {
        super(server, name);
    }

    public synchronized EntityPlayer getHandle() {
        if (handle == null) {
            handle = new EntityPlayer(this);
        }
        return handle;
    }
}
