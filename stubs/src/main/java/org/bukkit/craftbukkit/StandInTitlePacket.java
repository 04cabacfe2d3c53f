// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit;

/**
 * What every version's net.minecraft.server.vX.PacketPlayOutTitle does: it keeps a title's parts and
 * describes them on the console. The versioned class only names its types.
 */
public class StandInTitlePacket {
    private final Object a;
    private final Object b;
    private final boolean times;
    private final int c;
    private final int d;
    private final int e;

    protected StandInTitlePacket(Object action, Object text, boolean times, int fadeIn, int stay, int fadeOut) {
        this.a = action;
        this.b = text;
        this.times = times;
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
        if (times) {
            s.append(" fadeIn=").append(c).append(" stay=").append(d).append(" fadeOut=").append(e);
        }
        return s.toString();
    }
}
