// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit;

/** What every version's net.minecraft.server.vX.ChatComponentText does: a plain chat text. */
public class StandInChatText {
    private final String text;

    protected StandInChatText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "text:" + text;
    }
}
