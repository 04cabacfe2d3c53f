package evtator.SeasonsLite.NMS.Particles.BreathParticle;

import org.bukkit.entity.Player;

public abstract class BreathParticle {

    public abstract void sendParticle(Player player);

}
