package evtator.SeasonsLite.NMS.ActionBar;

import org.bukkit.entity.Player;

/**
 * Abstract base; each version worker sends the message above the player's hotbar.
 */
public abstract class ActionBar {

    public abstract void sendActionBar(Player player, String message);
}
