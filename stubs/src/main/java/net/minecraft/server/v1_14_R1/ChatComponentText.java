// Stand-in for the Minecraft server (net.minecraft.server): written for the plugin SeasonsLite; not the real server code.
package net.minecraft.server.v1_14_R1;

import org.bukkit.craftbukkit.StandInChatText;

/** A plain chat text; all of it is in StandInChatText. */
public class ChatComponentText extends StandInChatText implements IChatBaseComponent {
    public ChatComponentText(String text) {
        super(text);
    }
}
