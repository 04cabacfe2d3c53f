// Stand-in for the Minecraft server (Bukkit API): written for the plugin SeasonsLite from its own calls; not the real Bukkit.
package org.bukkit;

/** An RGB colour. */
public final class Color {
    private Color() {
    }
}
