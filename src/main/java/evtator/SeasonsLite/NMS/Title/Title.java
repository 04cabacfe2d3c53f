/*
 * Declares how a title, subtitle and three display timings reach a player.
 */
package evtator.SeasonsLite.NMS.Title;

import org.bukkit.entity.Player;

public abstract class Title 
{
	public abstract void sendTitle(Player player, String title, String subtitle, Integer fadeInTime, Integer showTime, Integer fadeOutTime);
}
