// Stand-in for the Minecraft server (net.minecraft.server): written for the plugin SeasonsLite; not the real server code.
package net.minecraft.server.v1_10_R1;

/** A chat message; type 2 puts it above the hotbar. */
public class PacketPlayOutChat implements Packet<Object> {
    private final IChatBaseComponent a;
    private final byte b;

    public PacketPlayOutChat(IChatBaseComponent text, byte type) {
        this.a = text;
        this.b = type;
    }

    @Override
    public String toString() {
        return "PacketPlayOutChat type=" + b + " " + a;
    }
}
