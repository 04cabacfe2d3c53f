// Stand-in for the Minecraft server (net.minecraft.server): written for the plugin SeasonsLite; not the real server code.
package net.minecraft.server.v1_13_R2;

import org.bukkit.craftbukkit.StandInTitlePacket;

/** Shows a title, a subtitle, or sets the title times; kept and described by StandInTitlePacket. */
public class PacketPlayOutTitle extends StandInTitlePacket implements Packet<Object> {
    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text) {
        this(action, text, -1, -1, -1);
    }

    public PacketPlayOutTitle(int fadeIn, int stay, int fadeOut) {
        this(EnumTitleAction.TIMES, null, fadeIn, stay, fadeOut);
    }

    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text, int fadeIn, int stay, int fadeOut) {
        super(action, text, action == EnumTitleAction.TIMES, fadeIn, stay, fadeOut);
    }

    public enum EnumTitleAction {
        TITLE, SUBTITLE, TIMES
    }
}
