// Stand-in for the Minecraft server (Bukkit API): written for the plugin SeasonsLite from its own calls; not the real Bukkit.
package org.bukkit.potion;

public abstract class PotionEffectType {
    private final int id;

    protected PotionEffectType(int id) {
        this.id = id;
    }

    public abstract String getName();

    @Override
    public String toString() {
        return "PotionEffectType[" + id + ", " + getName() + "]";
    }
}
