// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit;

/**
 * What every version's net.minecraft.server.vX.PacketPlayOutWorldParticles does: it keeps the particles'
 * parts and describes them on the console. The versioned class only names its types.
 */
public class StandInParticlesPacket {
    private final Object a;
    private final boolean j;
    private final float b;
    private final float c;
    private final float d;
    private final float e;
    private final float f;
    private final float g;
    private final float h;
    private final int i;
    private final int[] k;

    protected StandInParticlesPacket(Object particle, boolean longDistance, float x, float y, float z,
            float offsetX, float offsetY, float offsetZ, float speed, int count, int[] data) {
        this.a = particle;
        this.j = longDistance;
        this.b = x;
        this.c = y;
        this.d = z;
        this.e = offsetX;
        this.f = offsetY;
        this.g = offsetZ;
        this.h = speed;
        this.i = count;
        this.k = data;
    }

    @Override
    public String toString() {
        return "PacketPlayOutWorldParticles " + a + " x" + i + " at " + b + "," + c + "," + d + " offset " + e + ","
                + f + "," + g + " speed " + h + (j ? " long-distance" : "")
                + (k != null && k.length > 0 ? " data " + java.util.Arrays.toString(k) : "");
    }
}
