// Stand-in for the Minecraft server (net.minecraft.server): written for the plugin SeasonsLite; not the real server code.
package net.minecraft.server.v1_12_R1;

/** Where a chat packet shows. */
public enum ChatMessageType {
}
