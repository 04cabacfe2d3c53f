// Stand-in for the Minecraft server (net.minecraft.server): written for the plugin SeasonsLite; not the real server code.
package net.minecraft.server.v1_9_R2;

/** Shows a title, a subtitle, or sets the title times. */
public class PacketPlayOutTitle implements Packet<Object> {
    private final EnumTitleAction a;
    private final IChatBaseComponent b;
    private final int c;
    private final int d;
    private final int e;

    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text) {
        this(action, text, -1, -1, -1);
    }

    public PacketPlayOutTitle(int fadeIn, int stay, int fadeOut) {
        this(EnumTitleAction.TIMES, null, fadeIn, stay, fadeOut);
    }

    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text, int fadeIn, int stay, int fadeOut) {
        this.a = action;
        this.b = text;
        this.c = fadeIn;
        this.d = stay;
        this.e = fadeOut;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("PacketPlayOutTitle ").append(a);
        if (b != null) {
            s.append(' ').append(b);
        }
        if (a == EnumTitleAction.TIMES) {
            s.append(" fadeIn=").append(c).append(" stay=").append(d).append(" fadeOut=").append(e);
        }
        return s.toString();
    }

    public enum EnumTitleAction {
        TITLE, SUBTITLE, TIMES
    }
}
