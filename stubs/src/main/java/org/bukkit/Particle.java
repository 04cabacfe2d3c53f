// Stand-in for the Minecraft server (Bukkit API): written for the plugin SeasonsLite from its own calls; not the real Bukkit.
package org.bukkit;

public enum Particle {
    CLOUD;

    /** Data of a dust particle: its colour and size. */
    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        @Override
        public String toString() {
            return "DustOptions{" + color + ", size=" + size + "}";
        }
    }
}
