// Stand-in for the Minecraft server (net.minecraft.server): written for the plugin SeasonsLite; not the real server code.
package net.minecraft.server.v1_12_R1;

/** A chat message; GAME_INFO puts it above the hotbar. */
public class PacketPlayOutChat implements Packet<Object> {
    private final IChatBaseComponent a;
    private final ChatMessageType b;

    public PacketPlayOutChat(IChatBaseComponent text, ChatMessageType type) {
        this.a = text;
        this.b = type;
    }

    @Override
    public String toString() {
        return "PacketPlayOutChat " + b + " " + a;
    }
}
