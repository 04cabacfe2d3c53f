// Stand-in for the Minecraft server (net.minecraft.server): written for the plugin SeasonsLite; not the real server code.
package net.minecraft.server.v1_12_R1;

/** Something sent to a client. */
public interface Packet<T> {
}
