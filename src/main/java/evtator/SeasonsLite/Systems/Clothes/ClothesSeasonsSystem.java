/*
 * Tracks winter armor for each eligible online player and adjusts their stored temperature. A loop
 * runs every 20 ticks and skips bypass players, players outside the listed worlds and AFK players,
 * and does nothing outside winter. For each armor slot it records in player data whether a piece
 * is worn, and a worn piece warms the player slightly while they are below 34.0. For each empty
 * slot it starts one repeating cold task per player per slot. That task lowers temperature by 0.25
 * and shows a title on each run, until the slot is filled again or coldStops holds. The four name
 * sets and the four static flags are the state shared between the loop and those tasks.
 */
package evtator.SeasonsLite.Systems.Clothes;

import evtator.SeasonsLite.Configuration;
import evtator.SeasonsLite.Managers.ConfigManager;
import evtator.SeasonsLite.Managers.PlayerDataManager;
import evtator.SeasonsLite.SeasonsLite;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitScheduler;

import java.util.HashSet;
import java.util.Set;

public class ClothesSeasonsSystem {

    /**
     * Built once when the class loads, and every later isWinter check in both the loop and the
     * cold tasks goes through this one object.
     */
    private static final Configuration configuration = new Configuration(SeasonsLite.getInstance());
    /**
     * Captured once at class load, so the manager must already exist when the class is first
     * touched; a manager swapped in later is not seen here.
     */
    private static final PlayerDataManager playerDataManager = SeasonsLite.getPlayerDataManager();


    /**
     * These flags are shared by all players, not kept per player: a slot's flag goes true when any
     * player's cold task for that slot starts, and false when any player wears that piece or any
     * such task stops.
     */
    public static boolean helmz = false;
    public static boolean kyrz = false;
    public static boolean nohz = false;
    public static boolean botz = false;

    /**
     * Each set holds the names of players whose cold task for that slot is still scheduled;
     * Set.add returning false on a duplicate name is what keeps a second task from being created.
     */
    private static final Set<String> helmCold = new HashSet<>();
    private static final Set<String> kyrzCold = new HashSet<>();
    private static final Set<String> nohzCold = new HashSet<>();
    private static final Set<String> botzCold = new HashSet<>();

    /**
     * Schedules the loop at once and then every 20 ticks; each call adds another independent loop,
     * so it should be called a single time.
     */
    public static void run() {
        BukkitScheduler scheduler =  Bukkit.getScheduler();
        scheduler.scheduleSyncRepeatingTask(SeasonsLite.getInstance(), () -> {
            if (Bukkit.getServer().getOnlinePlayers().isEmpty()) {
                return;
            } else {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    String playerName = player.getName();
                    // Bypass players get neither warming nor new cold tasks in this pass.
                    if (player.hasPermission("seasonslite.bypass")) {
                        continue;
                    } else {
                        if (!ConfigManager.getInstance().worldlist.contains(player.getWorld().getName())) {
                            continue;
                        } else {
                            // AFK players are skipped before any slot is checked, but a cold task
                            // already running keeps cooling them, because coldStops does not look
                            // at AFK state.
                            if (playerDataManager.isAfk(playerName) != true) {
                                // Outside winter no slot is checked, and running cold tasks end on
                                // their next run through coldStops.
                                if (!configuration.isWinter()) {
                                    continue;
                                } else {

                                    ItemStack helm = player.getInventory().getHelmet();
                                    // A missing item and an AIR item both count as an empty slot.
                                    if (helm == null || helm.getType() == Material.AIR) {
                                        playerDataManager.setHelmz(playerName, false);
                                    } else {
                                        // Wearing the piece is recorded for this player, so the
                                        // player's helmet cold task cancels itself on its next run.
                                        helmz = false;
                                        playerDataManager.setHelmz(playerName, true);
                                        // Warming applies only while temperature is below 34.0, so
                                        // the cap can be overshot by one step; for example 33.999
                                        // plus the helmet's 0.001 gives 34.0.
                                        if (playerDataManager.getTemperature(playerName) < 34.0) {
                                            playerDataManager.setTemperature(playerName, playerDataManager.getTemperature(playerName) + 0.001);
                                        }
                                    }

                                    // Each slot rereads temperature, so later slots see the
                                    // earlier increments; a full set adds 0.001 + 0.005 + 0.003 +
                                    // 0.005 = 0.014 per pass while under 34.0.
                                    ItemStack chestPlate = player.getInventory().getChestplate();
                                    if (chestPlate == null || chestPlate.getType() == Material.AIR) {
                                        playerDataManager.setKyrz(playerName, false);
                                    } else {
                                        kyrz = false;
                                        playerDataManager.setKyrz(playerName, true);
                                        // With a chestplate, 33.9995 passes the check and becomes
                                        // 33.9995 + 0.005 = 34.0045.
                                        if (playerDataManager.getTemperature(playerName) < 34.0) {
                                            playerDataManager.setTemperature(playerName, playerDataManager.getTemperature(playerName) + 0.005);
                                        }
                                    }

                                    ItemStack leggins = player.getInventory().getLeggings();
                                    if (leggins == null || leggins.getType() == Material.AIR) {
                                        playerDataManager.setNohz(playerName, false);
                                    } else {
                                        nohz = false;
                                        playerDataManager.setNohz(playerName, true);
                                        if (playerDataManager.getTemperature(playerName) < 34.0) {
                                            playerDataManager.setTemperature(playerName, playerDataManager.getTemperature(playerName) + 0.003);
                                        }
                                    }

                                    ItemStack boots = player.getInventory().getBoots();
                                    if (boots == null || boots.getType() == Material.AIR) {
                                        playerDataManager.setBotz(playerName, false);
                                    } else {
                                        botz = false;
                                        playerDataManager.setBotz(playerName, true);
                                        if (playerDataManager.getTemperature(playerName) < 34.0) {
                                            playerDataManager.setTemperature(playerName, playerDataManager.getTemperature(playerName) + 0.005);
                                        }
                                    }

                                    // Each cold task keeps its own id so it can cancel itself
                                    if (playerDataManager.getHelmz(playerName) != true && helmCold.add(playerName)) {
                                        // The set holds the players that already have a helmet
                                        // cold task, so each player gets at most one, and a player
                                        // who has one is skipped for this slot only.
                                        BukkitScheduler scheduler1 = Bukkit.getScheduler();
                                        // Set true when this slot's task starts, for any player.
                                        helmz = true;
                                        // The id sits in a one-element array so the lambda can
                                        // read it after scheduleSyncRepeatingTask returns; the
                                        // first run is 1000 ticks away, so the id is always set
                                        // before the lambda uses it.
                                        int[] taskId = new int[1];
                                        taskId[0] = scheduler1.scheduleSyncRepeatingTask(SeasonsLite.getInstance(), () -> {
                                            // The task reads player data on each run rather than
                                            // the inventory, so it reacts only after the main loop
                                            // has recorded the helmet as worn.
                                            if (playerDataManager.getHelmz(playerName) == true || coldStops(player)) {
                                                helmz = false;
                                                // Removing the name lets the main loop start a fresh
                                                // task the next time this slot is found empty.
                                                helmCold.remove(playerName);
                                                scheduler1.cancelTask(taskId[0]);
                                            } else {
                                                // There is no lower bound here; four uncovered slots
                                                // each subtract 0.25 on their own schedules.
                                                playerDataManager.setTemperature(playerName,playerDataManager.getTemperature(playerName) - 0.25);
                                                // replaceAll treats "%armor%" as a regular
                                                // expression, and it has no special characters, so
                                                // it matches literally.
                                                SeasonsLite.getTitle().sendTitle(player, configuration.TITLE_COLD_ARMOR.replaceAll("%armor%", "helmet"), configuration.SUBTITLE_COLD_ARMOR, 10, 70, 10);
                                            }
                                        }, 1000L, 1000L);
                                    }
                                    // Same pattern as the helmet, with the chestplate's data flag
                                    // and set and a period of 1500 ticks.
                                    if (playerDataManager.getKyrz(playerName) != true && kyrzCold.add(playerName)) {
                                        BukkitScheduler scheduler1 = Bukkit.getScheduler();
                                        kyrz = true;
                                        int[] taskId = new int[1];
                                        taskId[0] = scheduler1.scheduleSyncRepeatingTask(SeasonsLite.getInstance(), () -> {
                                            if (playerDataManager.getKyrz(playerName) == true || coldStops(player)) {
                                                kyrz = false;
                                                kyrzCold.remove(playerName);
                                                scheduler1.cancelTask(taskId[0]);
                                            } else {
                                                playerDataManager.setTemperature(playerName,playerDataManager.getTemperature(playerName) - 0.25);
                                                SeasonsLite.getTitle().sendTitle(player, configuration.TITLE_COLD_ARMOR.replaceAll("%armor%", "chestplate"), configuration.SUBTITLE_COLD_ARMOR, 10, 70, 10);
                                            }
                                        }, 1500L, 1500L);
                                    }
                                    // Same pattern for leggings, with a period of 2100 ticks.
                                    if (playerDataManager.getNohz(playerName) != true && nohzCold.add(playerName)) {
                                        BukkitScheduler scheduler1 = Bukkit.getScheduler();
                                        nohz = true;
                                        int[] taskId = new int[1];
                                        taskId[0] = scheduler1.scheduleSyncRepeatingTask(SeasonsLite.getInstance(), () -> {
                                            if (playerDataManager.getNohz(playerName) == true || coldStops(player)) {
                                                nohz = false;
                                                nohzCold.remove(playerName);
                                                scheduler1.cancelTask(taskId[0]);
                                            } else {
                                                playerDataManager.setTemperature(playerName,playerDataManager.getTemperature(playerName) - 0.25);
                                                SeasonsLite.getTitle().sendTitle(player, configuration.TITLE_COLD_ARMOR.replaceAll("%armor%", "leggins"), configuration.SUBTITLE_COLD_ARMOR, 10, 70, 10);
                                            }
                                        }, 2100L, 2100L);
                                    }
                                    // Same pattern for boots, with a period of 2500 ticks; the
                                    // four different periods spread the cold titles apart.
                                    if (playerDataManager.getBotz(playerName) != true && botzCold.add(playerName)) {
                                        BukkitScheduler scheduler1 = Bukkit.getScheduler();
                                        botz = true;
                                        int[] taskId = new int[1];
                                        taskId[0] = scheduler1.scheduleSyncRepeatingTask(SeasonsLite.getInstance(), () -> {
                                            if (playerDataManager.getBotz(playerName) == true || coldStops(player)) {
                                                botz = false;
                                                botzCold.remove(playerName);
                                                scheduler1.cancelTask(taskId[0]);
                                            } else {
                                                playerDataManager.setTemperature(playerName,playerDataManager.getTemperature(playerName) - 0.25);
                                                SeasonsLite.getTitle().sendTitle(player, configuration.TITLE_COLD_ARMOR.replaceAll("%armor%", "boots"), configuration.SUBTITLE_COLD_ARMOR, 10, 70, 10);
                                            }
                                        }, 2500L, 2500L);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }, 0L, 20L);
    }

    /**
     * Returns true when the captured Player is offline, it is not winter, or the player's world is
     * not listed. After a rejoin the old task sees its old Player object as offline and stops on
     * its next run, and until then the name in the set blocks a new task for that slot.
     */
    private static boolean coldStops(Player player) {
        return !player.isOnline() || !configuration.isWinter()
                || !ConfigManager.getInstance().worldlist.contains(player.getWorld().getName());
    }

}
