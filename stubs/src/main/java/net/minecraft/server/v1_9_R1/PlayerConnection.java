// Stand-in for the Minecraft server (net.minecraft.server): written for the plugin SeasonsLite; not the real server code.
package net.minecraft.server.v1_9_R1;

import org.bukkit.craftbukkit.StandInServer;

/** A player's connection: a packet sent is one console line naming it and the player (see StandInServer). */
public class PlayerConnection {
    public final EntityPlayer player;

    public PlayerConnection(EntityPlayer player) {
        this.player = player;
    }

    public void sendPacket(Packet<?> packet) {
        StandInServer.printPacket(player.getName(), packet);
    }
}
