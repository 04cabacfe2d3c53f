// Stand-in for the Minecraft server (Bukkit API): written for the plugin SeasonsLite from its own calls; not the real Bukkit.
package org.bukkit;

/** An RGB colour. */
public final class Color {
    public static final Color WHITE = new Color(0xFF, 0xFF, 0xFF);

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    @Override
    public String toString() {
        return "Color:[rgb0x" + Integer.toHexString((red << 16) | (green << 8) | blue).toUpperCase() + "]";
    }
}
