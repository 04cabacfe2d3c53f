// Stand-in for the Minecraft server (net.minecraft.server): written for the plugin SeasonsLite; not the real server code.
package net.minecraft.server.v1_9_R1;

import org.bukkit.craftbukkit.StandInParticlesPacket;

/** Particles shown at a place; kept and described by StandInParticlesPacket. */
public class PacketPlayOutWorldParticles extends StandInParticlesPacket implements Packet<Object> {
    public PacketPlayOutWorldParticles(EnumParticle particle, boolean longDistance, float x, float y, float z,
            float offsetX, float offsetY, float offsetZ, float speed, int count, int... data) {
        super(particle, longDistance, x, y, z, offsetX, offsetY, offsetZ, speed, count, data);
    }
}
