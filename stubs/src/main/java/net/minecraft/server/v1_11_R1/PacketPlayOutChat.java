// Stand-in for the Minecraft server (net.minecraft.server): written for the plugin SeasonsLite; not the real server code.
package net.minecraft.server.v1_11_R1;

import org.bukkit.craftbukkit.StandInChatPacket;

/** A chat message; type 2 puts it above the hotbar. Kept and described by StandInChatPacket. */
public class PacketPlayOutChat extends StandInChatPacket implements Packet<Object> {
    public PacketPlayOutChat(IChatBaseComponent text, byte type) {
        super(text, "type=", type);
    }
}
