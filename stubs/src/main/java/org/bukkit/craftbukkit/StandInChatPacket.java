// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit;

/**
 * What every version's net.minecraft.server.vX.PacketPlayOutChat does: it keeps a chat text and where it
 * shows, and describes them on the console. The versioned class only names its types.
 */
public class StandInChatPacket {
    private final Object a;
    private final Object b;
    private final String typeLabel;

    /** typeLabel goes before the type in the description: "type=" for a byte type, "" for a ChatMessageType. */
    protected StandInChatPacket(Object text, String typeLabel, Object type) {
        this.a = text;
        this.typeLabel = typeLabel;
        this.b = type;
    }

    @Override
    public String toString() {
        return "PacketPlayOutChat " + typeLabel + b + " " + a;
    }
}
