// Stand-in for the Minecraft server (net.minecraft.server): written for the plugin SeasonsLite; not the real server code.
package net.minecraft.server.v1_11_R1;

public enum EnumParticle {
    CLOUD
}
