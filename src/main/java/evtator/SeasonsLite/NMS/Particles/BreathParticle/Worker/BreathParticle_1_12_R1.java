package evtator.SeasonsLite.NMS.Particles.BreathParticle.Worker;

import evtator.SeasonsLite.NMS.Particles.BreathParticle.BreathParticle;

import net.minecraft.server.v1_12_R1.EnumParticle;
import net.minecraft.server.v1_12_R1.PacketPlayOutWorldParticles;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Sends one particle at the player's eye location, to that player only.
 */
public class BreathParticle_1_12_R1 extends BreathParticle {

    @Override
    public void sendParticle(Player player) {
        Location location = player.getEyeLocation();
        PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles(EnumParticle.CLOUD, true,
                (float) location.getX(), (float) location.getY(), (float) location.getZ(), 0, 0, 0, 0, 1);
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }
}
