/*
 * Adjusts stored temperature and pulse on every player move event for non-bypass players in listed
 * worlds, and clears their AFK flag. Sprinting raises both values, and raises them more outside
 * winter. Otherwise pulse decays, quickly above 80 and slowly below it, while temperature creeps
 * up. Move events arrive many times a second, including on head turns, so the per-event amounts
 * are small.
 */
package evtator.SeasonsLite.Systems.Movement;

import evtator.SeasonsLite.Configuration;
import evtator.SeasonsLite.Managers.ConfigManager;
import evtator.SeasonsLite.Managers.PlayerDataManager;
import evtator.SeasonsLite.SeasonsLite;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class MoveSystem implements Listener {

    /**
     * Dependencies are fetched when the listener is constructed, so the plugin instance and its
     * player data manager must exist by then.
     */
    private final SeasonsLite seasonsLite = SeasonsLite.getInstance();
    private final PlayerDataManager playerDataManager = SeasonsLite.getPlayerDataManager();
    private final Configuration configuration = new Configuration(seasonsLite);

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        String playerName = p.getName();
        // Bypass players are left untouched, and their AFK flag is not cleared.
        if (p.hasPermission("seasonslite.bypass")) {
            return;
        } else {
            if (!ConfigManager.getInstance().worldlist.contains(e.getPlayer().getWorld().getName())) {
                return;
            } else {
                // Any move event, including turning the head, ends AFK for the player.
                if (playerDataManager.isAfk(playerName) == true) {
                    playerDataManager.setAfk(playerName, false);
                }
                // Each sprinting event adds +0.0004 temperature and +0.04 pulse in winter, or
                // +0.0009 and +0.08 otherwise; there is no upper bound here.
                if (p.isSprinting()) {
                    if (configuration.isWinter()) {
                        playerDataManager.setTemperature(playerName, playerDataManager.getTemperature(playerName) + 0.0004);
                        playerDataManager.setPulse(playerName, playerDataManager.getPulse(playerName) + 0.04);
                    } else {
                        playerDataManager.setTemperature(playerName, playerDataManager.getTemperature(playerName) + 0.0009);
                        playerDataManager.setPulse(playerName, playerDataManager.getPulse(playerName) + 0.08);
                    }
                } else {
                    // The two checks run in sequence on the updated pulse, so one event can apply
                    // both. For example, outside winter 80.1 - 0.15 = 79.95, and the next check
                    // then takes off 0.0006 to give 79.9494, with temperature raised twice.
                    if (playerDataManager.getPulse(playerName) > 80) {
                        if (configuration.isWinter()) {
                            playerDataManager.setTemperature(playerName, playerDataManager.getTemperature(playerName) + 0.0002);
                            playerDataManager.setPulse(playerName, playerDataManager.getPulse(playerName) - 0.05);
                        } else {
                            playerDataManager.setTemperature(playerName, playerDataManager.getTemperature(playerName) + 0.0004);
                            playerDataManager.setPulse(playerName, playerDataManager.getPulse(playerName) - 0.15);
                        }
                    }
                    // A pulse of exactly 80 matches neither branch and stays unchanged. Below 80
                    // the pulse keeps falling slowly with no floor here.
                    if (playerDataManager.getPulse(playerName) < 80) {
                        if (configuration.isWinter()) {
                            playerDataManager.setTemperature(playerName, playerDataManager.getTemperature(playerName) + 0.0001);
                            playerDataManager.setPulse(playerName, playerDataManager.getPulse(playerName) - 0.0009);
                        } else {
                            playerDataManager.setTemperature(playerName, playerDataManager.getTemperature(playerName) + 0.0004);
                            playerDataManager.setPulse(playerName, playerDataManager.getPulse(playerName) - 0.0006);
                        }
                    }
                }
            }
        }
    }
}
