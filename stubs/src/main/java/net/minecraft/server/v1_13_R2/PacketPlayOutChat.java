// Stand-in for the Minecraft server (net.minecraft.server): written for the plugin SeasonsLite; not the real server code.
package net.minecraft.server.v1_13_R2;

import org.bukkit.craftbukkit.StandInChatPacket;

/** A chat message and where it shows. Kept and described by StandInChatPacket. */
public class PacketPlayOutChat extends StandInChatPacket implements Packet<Object> {
    public PacketPlayOutChat(IChatBaseComponent text, ChatMessageType type) {
        super(text, "", type);
    }
}
