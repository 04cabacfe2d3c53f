package evtator.SeasonsLite.Listeners;

import org.bukkit.event.Listener;

public class PlayerListener implements Listener {

    public PlayerListener() {
    }
}
