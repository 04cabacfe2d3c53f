/*
 * Detects players who stay in the same block column and applies a resting effect to them. Every 20
 * ticks, each eligible player's block X and Z are compared with the location stored on the
 * previous pass. If they are unchanged, the pulse steps down in bands, AFKSystem.run is called and
 * temperature drops slightly. Every pass ends by storing the current location for the next
 * comparison.
 */
package evtator.SeasonsLite.Systems.Movement;

import java.util.HashMap;

import evtator.SeasonsLite.Configuration;
import evtator.SeasonsLite.Managers.ConfigManager;
import evtator.SeasonsLite.Managers.PlayerDataManager;
import evtator.SeasonsLite.SeasonsLite;
import evtator.SeasonsLite.Systems.AFKSystem;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public class NoMoveSystem {
    /**
     * Keyed by Player object, and entries are never removed here; the map is public and static, so
     * other code shares it.
     */
    public static HashMap<Player, Location> playerStoreLocations = new HashMap<>();
    public static PlayerDataManager playerDataManager = SeasonsLite.getPlayerDataManager();
    public static Configuration configuration = new Configuration(SeasonsLite.getInstance());
    /**
     * Each call schedules another loop with no delay and a 20-tick period, so it should be called
     * once.
     */
    public static void run() {
        BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
        scheduler.scheduleSyncRepeatingTask(SeasonsLite.getInstance(), () -> {
            if (Bukkit.getServer().getOnlinePlayers().isEmpty()) {
            } else {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (player.hasPermission("seasonslite.bypass")) {
                        continue;
                    } else {
                        if (!ConfigManager.getInstance().worldlist.contains(player.getWorld().getName())) {
                            continue;
                        } else {
                            // AFK players are skipped before their location is stored, so the
                            // first pass after AFK ends compares against the last location
                            // recorded before AFK.
                            if (playerDataManager.isAfk(player.getName()) == true) {
                                continue;
                            } else {
                                // On a player's first sighting there is nothing to compare, so
                                // only the location is recorded.
                                if (playerStoreLocations.containsKey(player)) {
                                    // Only block X and Z are compared, so jumping, falling or
                                    // moving within one block all count as standing still.
                                    if (playerStoreLocations.get(player).getBlockX() == player.getLocation().getBlockX() && playerStoreLocations.get(player).getBlockZ() == player.getLocation().getBlockZ()) {

                                        // The bands are checked in sequence on the updated pulse.
                                        // For example, 81.0 - 1.25 = 79.75, which then falls in
                                        // the 60–80 band and becomes 79.6 in the same pass. A
                                        // pulse of exactly 80 or exactly 60 skips those steps.
                                        if (playerDataManager.getPulse(player.getName()) > 80) {
                                            playerDataManager.setPulse(player.getName(),playerDataManager.getPulse(player.getName()) - 1.25);
                                        }
                                        if (playerDataManager.getPulse(player.getName()) < 80 && playerDataManager.getPulse(player.getName()) > 60) {
                                            playerDataManager.setPulse(player.getName(),playerDataManager.getPulse(player.getName()) - 0.15);
                                        }
                                        if (playerDataManager.getPulse(player.getName()) < 60) {
                                            playerDataManager.setPulse(player.getName(),playerDataManager.getPulse(player.getName()) - 0.05);
                                        }

                                        // AFKSystem.run takes no player argument and is called on
                                        // every still pass of every non-AFK player.
                                        if (playerDataManager.isAfk(player.getName()) != true) {
                                            AFKSystem.run();
                                        }

                                        // A still player loses 0.01 temperature per pass in winter
                                        // and 0.009 otherwise, with no lower bound here.
                                        if (configuration.isWinter()) {
                                            playerDataManager.setTemperature(player.getName(),playerDataManager.getTemperature(player.getName()) - 0.01);
                                        } else {
                                            playerDataManager.setTemperature(player.getName(),playerDataManager.getTemperature(player.getName()) - 0.009);
                                        }

                                    }
                                    // The location is stored on every pass, so each comparison is
                                    // against roughly one second earlier rather than against where
                                    // the player first stopped.
                                    playerStoreLocations.put(player, player.getLocation());
                                    continue;
                                }
                                playerStoreLocations.put(player, player.getLocation());
                            }
                        }
                    }
                }
            }
        }, 0L, 20L);
    }
}
