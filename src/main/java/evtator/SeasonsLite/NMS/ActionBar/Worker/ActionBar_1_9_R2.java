package evtator.SeasonsLite.NMS.ActionBar.Worker;

import evtator.SeasonsLite.NMS.ActionBar.ActionBar;

import net.minecraft.server.v1_9_R2.ChatComponentText;
import net.minecraft.server.v1_9_R2.IChatBaseComponent;
import net.minecraft.server.v1_9_R2.PacketPlayOutChat;

import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class ActionBar_1_9_R2 extends ActionBar {

    @Override
    public void sendActionBar(Player player, String message) {
        IChatBaseComponent component = new ChatComponentText(message);
        // Chat type 2 puts the message in the action bar.
        PacketPlayOutChat packet = new PacketPlayOutChat(component, (byte) 2);
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }
}
