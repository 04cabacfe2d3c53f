package evtator.SeasonsLite.Systems.Bathing;

import org.bukkit.event.Listener;

public class BathingSystem implements Listener {

    public BathingSystem() {
    }
}
