// Stand-in for the Minecraft server (net.minecraft.server): written for the plugin SeasonsLite; not the real server code.
package net.minecraft.server.v1_11_R1;

import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;

/** The server side of a player: only its connection. */
public class EntityPlayer {
    public PlayerConnection playerConnection;
    private final CraftPlayer bukkitEntity;

    public EntityPlayer(CraftPlayer bukkitEntity) {
        this.bukkitEntity = bukkitEntity;
        this.playerConnection = new PlayerConnection(this);
    }

    public String getName() {
        return bukkitEntity.getName();
    }
}
