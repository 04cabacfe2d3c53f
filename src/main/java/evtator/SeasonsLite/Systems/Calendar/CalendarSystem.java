/*
 * Advances an in-game calendar on each check of the scheduled task. When the configured main
 * world's time reaches the day length, it raises the stored day count, rewinds the world clock,
 * runs the holiday system, sends titles to players in listed worlds and hands out pending gifts.
 * It then reads twelve month flags from the plugin config. If the day count has passed the current
 * month's length, it marks the next month, resets the day to 1 and raises the month number,
 * wrapping to January and a new year after December. All calendar state lives in the plugin
 * config, which is saved and reloaded after each change and copied into fields on the plugin
 * instance.
 */
package evtator.SeasonsLite.Systems.Calendar;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import evtator.SeasonsLite.Configuration;
import evtator.SeasonsLite.Managers.ConfigManager;
import evtator.SeasonsLite.Managers.MenuManager;
import evtator.SeasonsLite.Managers.PlayerDataManager;
import evtator.SeasonsLite.SeasonsLite;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Keeps no calendar data of its own; dates and month flags sit in the plugin config, and the two
 * int fields are recomputed on every tick before they are used.
 */
public class CalendarSystem{

    /**
     * Captured once when the class is first loaded, so the plugin instance must already be
     * available by then; every config read and write below goes through it.
     */
    private static SeasonsLite seasonsLite = SeasonsLite.getInstance();

    /**
     * Day length in world-time ticks, refreshed from "day-length" on every tick so a changed value
     * takes effect on the next tick.
     */
    private int dayl;

    /**
     * Length of February for the current "Date.years" value, either 28 or 29; it is recomputed at
     * the start of each tick and used only by the February-to-March check.
     */
    private int febd;

    /**
     * Shared by all instances and built once from the same plugin instance; it supplies the
     * next-day title texts and the day and month counts read after each new day.
     */
    private static Configuration configuration = new Configuration(seasonsLite);

    /**
     * Schedules the calendar tick. A zero delay and zero period make the task run on every server
     * tick on the main thread, so the world-time check below catches the first tick at or past the day length.
     */
    public void run(){
        BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
        // The task id returned here is not kept, so this class has no handle to cancel the task;
        // it keeps running until the scheduler drops the plugin's tasks.
        scheduler.scheduleSyncRepeatingTask(seasonsLite, () -> {

            //Check if the year is leap.
            if (seasonsLite.getConfig().getInt("Date.years") % 4 == 0) {
                // Divisible by four gives a leap February; for years below 100 no further rule
                // applies, so year 0 and year 12 both get 29.
                febd = 29;
                // From year 100 on, the century rule applies: 300 is divisible by 100 but not by
                // 400 and gets 28, while 400 and 104 both get 29.
                if (seasonsLite.getConfig().getInt("Date.years") >= 100) {
                    if (seasonsLite.getConfig().getInt("Date.years") % 100 != 0 || seasonsLite.getConfig().getInt("Date.years") % 400 == 0) {
                        febd = 29;
                    } else {
                        febd = 28;
                    }
                }
            } else {
                febd = 28;
            }
            // The world named by "main-world" must be loaded, since the lookup result is used
            // directly. World.getTime reports the time of day, which stays below 24000, so a day
            // length of 24000 or more is never reached. Integer.toUnsignedLong turns a negative
            // value into a number above four billion, so such a day never ends. A missing key
            // reads as 0, which ends a day on every tick.
            dayl = seasonsLite.getConfig().getInt("day-length");

            //Checks whether the main world's time reached the configured day length, then starts a new day.
            if (Bukkit.getServer().getWorld((String) SeasonsLite.getInstance().getConfig().get("main-world")).getTime() >= Integer.toUnsignedLong(dayl)){

                //Adds a day to the total
                seasonsLite.getConfig().set("Date.days", seasonsLite.getConfig().getInt("Date.days") + 1);

                //Resets time in the main world.
                seasonsLite.mainWorld.setTime(0L);


                //Saving and reloading configs
                seasonsLite.saveConfig();
                // Reloading right after saving makes the later getConfig reads come from the file
                // just written, so the month checks below see the incremented day.
                seasonsLite.reloadConfig();

                //Runs the holiday system.
                seasonsLite.festiveSystem.run();

                //Sends players a title using the Title API
                if (!Bukkit.getServer().getOnlinePlayers().isEmpty()) {
                    // Each player in a listed world gets the next-day title, and the gift step
                    // below runs once more for each such player in this same loop. With no such
                    // player online, the gift list is not touched on that day.
                    for (Player player : Bukkit.getOnlinePlayers()){
                        if(ConfigManager.worldlist.contains(player.getWorld().getName())){
                            // The title and subtitle texts come from the shared configuration
                            // object.
                            seasonsLite.getTitle().sendTitle(player, configuration.TITLE_NEXT_DAY,  configuration.SUBTITLE_NEXT_DAY, 10, 70, 20);

                            //Gives the gift to the players listed as gifted who have a data file, and removes them from the list.
                            MenuManager manager = seasonsLite.menuManager;
                            PlayerDataManager playerDataManager = new PlayerDataManager();
                            // manager.run() is called before fileGifted and configGifted are read,
                            // and it is called once per matching player.
                            manager.run();
                            // If the gifted-players file does not exist, the gift step is skipped
                            // for this player without error.
                            if(manager.fileGifted.exists()) {
                                List<String> gifted = manager.configGifted.getStringList("GiftedPlayers");
                                Iterator<String> iterator = gifted.iterator();
                                // An empty list skips both the scan and the save, so nothing is
                                // written to the file.
                                if (!gifted.isEmpty()) {
                                    // Names whose player data file exists get the gift flag and
                                    // are removed through the iterator, which keeps the loop valid
                                    // while the list shrinks. Names without a data file stay in
                                    // the list for a later pass or a later day.
                                    while (iterator.hasNext()) {
                                        String s = iterator.next();
                                        if (playerDataManager.getPlayerFile(s).exists()) {
                                            playerDataManager.setGift(s, true);
                                            iterator.remove();
                                        }
                                    }
                                    // The shortened list is written back and the file saved. An
                                    // IOException is only printed, so the rest of the tick still
                                    // runs.
                                    try {
                                        manager.configGifted.set("GiftedPlayers", gifted);
                                        manager.configGifted.save(manager.fileGifted);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

                //This checks months
                seasonsLite.january = seasonsLite.getConfig().getBoolean("Months.january");
                seasonsLite.february = seasonsLite.getConfig().getBoolean("Months.february");
                seasonsLite.march = seasonsLite.getConfig().getBoolean("Months.march");
                seasonsLite.april = seasonsLite.getConfig().getBoolean("Months.april");
                seasonsLite.may = seasonsLite.getConfig().getBoolean("Months.may");
                seasonsLite.june = seasonsLite.getConfig().getBoolean("Months.june");
                seasonsLite.july = seasonsLite.getConfig().getBoolean("Months.july");
                seasonsLite.august = seasonsLite.getConfig().getBoolean("Months.august");
                seasonsLite.september = seasonsLite.getConfig().getBoolean("Months.september");
                seasonsLite.october = seasonsLite.getConfig().getBoolean("Months.october");
                seasonsLite.november = seasonsLite.getConfig().getBoolean("Months.november");
                seasonsLite.december = seasonsLite.getConfig().getBoolean("Months.december");

                // The month flags, read fresh after the reload, record which months have begun
                // this year. Each check below needs all earlier flags set and its own month's flag
                // clear, so only the first unset month can advance.
                seasonsLite.days = configuration.getDays();
                seasonsLite.months = configuration.getMonths();

                // The check uses >, so January ends when the count reaches 32: day 31 is the last
                // January day, and the next increment gives 32, which sets February and day 1. The
                // flag fields are not refreshed after a block, so the March check in the same tick
                // still sees February unset, and at most one month changes per new day.
                if(seasonsLite.days > 31 && seasonsLite.january && !seasonsLite.february){
                    seasonsLite.getConfig().set("Months.february", true);
                    seasonsLite.getConfig().set("Date.days", 1);
                    seasonsLite.months = seasonsLite.months + 1;
                    seasonsLite.getConfig().set("Date.months", seasonsLite.months);
                    seasonsLite.saveConfig();
                    seasonsLite.reloadConfig();
                    if (!Bukkit.getServer().getOnlinePlayers().isEmpty()) {
                        for (Player player : Bukkit.getOnlinePlayers()){
                            ConfigManager.getInstance();
                            if(ConfigManager.worldlist.contains(player.getWorld().getName())){
                                seasonsLite.getTitle().sendTitle(player, "§eFebruary is here!", "", 10, 70, 20);
                            }
                        }
                    }
                }
                // February uses febd instead of a fixed limit, so in a leap year day 30 starts
                // March and otherwise day 29 does.
                if(seasonsLite.days > febd && seasonsLite.january && seasonsLite.february && !seasonsLite.march){
                    // Clears storms in every loaded world, not only the listed ones, before March
                    // is marked.
                    for (World world : Bukkit.getWorlds()) {//forced disabling snow fall in spring.
                        world.setStorm(false);
                    }
                    seasonsLite.getConfig().set("Months.march", true);
                    seasonsLite.getConfig().set("Date.days", 1);
                    seasonsLite.months = seasonsLite.months + 1;
                    seasonsLite.getConfig().set("Date.months", seasonsLite.months);
                    seasonsLite.saveConfig();
                    seasonsLite.reloadConfig();
                    if (!Bukkit.getServer().getOnlinePlayers().isEmpty()) {
                        for (Player player : Bukkit.getOnlinePlayers()){
                            ConfigManager.getInstance();
                            if(ConfigManager.worldlist.contains(player.getWorld().getName())){
                                seasonsLite.getTitle().sendTitle(player, "§eMarch is here!", "", 10, 70, 20);
                            }
                        }
                    }
                }
                // Each limit is the length of the month being left: 31 ends March, so day 32
                // starts April.
                if(seasonsLite.days > 31 && seasonsLite.january && seasonsLite.february && seasonsLite.march && !seasonsLite.april){
                    seasonsLite.getConfig().set("Months.april", true);
                    seasonsLite.getConfig().set("Date.days", 1);
                    seasonsLite.months = seasonsLite.months + 1;
                    seasonsLite.getConfig().set("Date.months", seasonsLite.months);
                    seasonsLite.saveConfig();
                    seasonsLite.reloadConfig();
                    // April and June read the month number back from the reloaded config, which
                    // yields the value just written; the other blocks keep the incremented field.
                    seasonsLite.months = seasonsLite.getConfig().getInt("Date.months");
                    if (!Bukkit.getServer().getOnlinePlayers().isEmpty()) {
                        for (Player player : Bukkit.getOnlinePlayers()){
                            ConfigManager.getInstance();
                            if(ConfigManager.worldlist.contains(player.getWorld().getName())){
                                seasonsLite.getTitle().sendTitle(player, "§eApril is here!", "", 10, 70, 20);
                            }
                        }
                    }
                }
                // 30 ends April, so the day after April 30 is May 1.
                if(seasonsLite.days > 30 && seasonsLite.january && seasonsLite.february && seasonsLite.march && seasonsLite.april && !seasonsLite.may){
                    seasonsLite.getConfig().set("Months.may", true);
                    seasonsLite.getConfig().set("Date.days", 1);
                    seasonsLite.months = seasonsLite.months + 1;
                    seasonsLite.getConfig().set("Date.months", seasonsLite.months);
                    seasonsLite.saveConfig();
                    seasonsLite.reloadConfig();
                    if (!Bukkit.getServer().getOnlinePlayers().isEmpty()) {
                        for (Player player : Bukkit.getOnlinePlayers()){
                            ConfigManager.getInstance();

                            if(ConfigManager.worldlist.contains(player.getWorld().getName())){
                                seasonsLite.getTitle().sendTitle(player, "§eMay is here!", "", 10, 70, 20);
                            }
                        }
                    }
                }
                // 31 ends May; as in every block, the month number rises by one from the value
                // read earlier in this tick.
                if(seasonsLite.days > 31 && seasonsLite.january && seasonsLite.february && seasonsLite.march && seasonsLite.april && seasonsLite.may && !seasonsLite.june){
                    seasonsLite.getConfig().set("Months.june", true);
                    seasonsLite.getConfig().set("Date.days", 1);
                    seasonsLite.months = seasonsLite.months + 1;
                    seasonsLite.getConfig().set("Date.months", seasonsLite.months);
                    seasonsLite.saveConfig();
                    seasonsLite.reloadConfig();
                    seasonsLite.months = seasonsLite.getConfig().getInt("Date.months");
                    if (!Bukkit.getServer().getOnlinePlayers().isEmpty()) {
                        for (Player player : Bukkit.getOnlinePlayers()){
                            ConfigManager.getInstance();
                            if(ConfigManager.worldlist.contains(player.getWorld().getName())){
                                seasonsLite.getTitle().sendTitle(player, "§eJune is here!", "", 10, 70, 20);
                            }
                        }
                    }
                }
                // 30 ends June.
                if(seasonsLite.days > 30 && seasonsLite.january && seasonsLite.february && seasonsLite.march && seasonsLite.april && seasonsLite.may && seasonsLite.june && !seasonsLite.july){
                    seasonsLite.getConfig().set("Months.july", true);
                    seasonsLite.getConfig().set("Date.days", 1);
                    seasonsLite.months = seasonsLite.months + 1;
                    seasonsLite.getConfig().set("Date.months", seasonsLite.months);
                    seasonsLite.saveConfig();
                    seasonsLite.reloadConfig();
                    if (!Bukkit.getServer().getOnlinePlayers().isEmpty()) {
                        for (Player player : Bukkit.getOnlinePlayers()){
                            ConfigManager.getInstance();
                            if(ConfigManager.worldlist.contains(player.getWorld().getName())){
                                seasonsLite.getTitle().sendTitle(player, "§eJuly is here!", "", 10, 70, 20);
                            }
                        }
                    }
                }
                // 31 ends July.
                if(seasonsLite.days > 31 && seasonsLite.january && seasonsLite.february && seasonsLite.march && seasonsLite.april && seasonsLite.may && seasonsLite.june && seasonsLite.july && !seasonsLite.august){
                    seasonsLite.getConfig().set("Months.august", true);
                    seasonsLite.getConfig().set("Date.days", 1);
                    seasonsLite.months = seasonsLite.months + 1;
                    seasonsLite.getConfig().set("Date.months", seasonsLite.months);
                    seasonsLite.saveConfig();
                    seasonsLite.reloadConfig();
                    if (!Bukkit.getServer().getOnlinePlayers().isEmpty()) {
                        for (Player player : Bukkit.getOnlinePlayers()){
                            ConfigManager.getInstance();
                            if(ConfigManager.worldlist.contains(player.getWorld().getName())){
                                seasonsLite.getTitle().sendTitle(player, "§eAugust is here!", "", 10, 70, 20);
                            }
                        }
                    }
                }
                // 31 ends August.
                if(seasonsLite.days > 31 && seasonsLite.january && seasonsLite.february && seasonsLite.march && seasonsLite.april && seasonsLite.may && seasonsLite.june && seasonsLite.july && seasonsLite.august && !seasonsLite.september){
                    seasonsLite.getConfig().set("Months.september", true);
                    seasonsLite.getConfig().set("Date.days", 1);
                    seasonsLite.months = seasonsLite.months + 1;
                    seasonsLite.getConfig().set("Date.months", seasonsLite.months);
                    seasonsLite.saveConfig();
                    seasonsLite.reloadConfig();
                    if (!Bukkit.getServer().getOnlinePlayers().isEmpty()) {
                        for (Player player : Bukkit.getOnlinePlayers()){
                            ConfigManager.getInstance();
                            if(ConfigManager.worldlist.contains(player.getWorld().getName())){
                                seasonsLite.getTitle().sendTitle(player, "§eSeptember is here!", "", 10, 70, 20);
                            }
                        }
                    }
                }
                // 30 ends September.
                if(seasonsLite.days > 30 && seasonsLite.january && seasonsLite.february && seasonsLite.march && seasonsLite.april && seasonsLite.may && seasonsLite.june && seasonsLite.july && seasonsLite.august && seasonsLite.september && !seasonsLite.october){
                    seasonsLite.getConfig().set("Months.october", true);
                    seasonsLite.getConfig().set("Date.days", 1);
                    seasonsLite.months = seasonsLite.months + 1;
                    seasonsLite.getConfig().set("Date.months", seasonsLite.months);
                    seasonsLite.saveConfig();
                    seasonsLite.reloadConfig();
                    if (!Bukkit.getServer().getOnlinePlayers().isEmpty()) {
                        for (Player player : Bukkit.getOnlinePlayers()){
                            ConfigManager.getInstance();
                            if(ConfigManager.worldlist.contains(player.getWorld().getName())){
                                seasonsLite.getTitle().sendTitle(player, "§eOctober is here!", "", 10, 70, 20);
                            }
                        }
                    }
                }
                // 31 ends October.
                if(seasonsLite.days > 31 && seasonsLite.january && seasonsLite.february && seasonsLite.march && seasonsLite.april && seasonsLite.may && seasonsLite.june && seasonsLite.july && seasonsLite.august && seasonsLite.september && seasonsLite.october && !seasonsLite.november){
                    seasonsLite.getConfig().set("Months.november", true);
                    seasonsLite.getConfig().set("Date.days", 1);
                    seasonsLite.months = seasonsLite.months + 1;
                    seasonsLite.getConfig().set("Date.months", seasonsLite.months);
                    seasonsLite.saveConfig();
                    seasonsLite.reloadConfig();
                    if (!Bukkit.getServer().getOnlinePlayers().isEmpty()) {
                        for (Player player : Bukkit.getOnlinePlayers()){
                            ConfigManager.getInstance();
                            if(ConfigManager.worldlist.contains(player.getWorld().getName())){
                                seasonsLite.getTitle().sendTitle(player, "§eNovember is here!", "", 10, 70, 20);
                            }
                        }
                    }
                }
                // 30 ends November. Storms are cleared in every loaded world before December is
                // marked.
                if(seasonsLite.days > 30 && seasonsLite.january && seasonsLite.february && seasonsLite.march && seasonsLite.april && seasonsLite.may && seasonsLite.june && seasonsLite.july && seasonsLite.august && seasonsLite.september && seasonsLite.october && seasonsLite.november && !seasonsLite.december){
                    for (World world : Bukkit.getWorlds()) { //Disables storms in all worlds.
                        world.setStorm(false);
                    }
                    seasonsLite.getConfig().set("Months.december", true);
                    seasonsLite.getConfig().set("Date.days", 1);
                    seasonsLite.months = seasonsLite.months + 1;
                    seasonsLite.getConfig().set("Date.months", seasonsLite.months);
                    seasonsLite.saveConfig();
                    seasonsLite.reloadConfig();
                    if (!Bukkit.getServer().getOnlinePlayers().isEmpty()) {
                        for (Player player : Bukkit.getOnlinePlayers()){
                            ConfigManager.getInstance();
                            if(ConfigManager.worldlist.contains(player.getWorld().getName())){
                                seasonsLite.getTitle().sendTitle(player, "§eDecember is here!", "", 10, 70, 20);
                            }
                        }
                    }
                }
                // The year ends only after December was marked on an earlier day and the count
                // passes 31 again. All twelve flags are cleared and saved first, and then January
                // is set.
                if(seasonsLite.days > 31 && seasonsLite.january && seasonsLite.february && seasonsLite.march && seasonsLite.april && seasonsLite.may && seasonsLite.june && seasonsLite.july && seasonsLite.august && seasonsLite.september && seasonsLite.october && seasonsLite.november && seasonsLite.december){
                    seasonsLite.getConfig().set("Months.january", false);
                    seasonsLite.getConfig().set("Months.february", false);
                    seasonsLite.getConfig().set("Months.march", false);
                    seasonsLite.getConfig().set("Months.april", false);
                    seasonsLite.getConfig().set("Months.may", false);
                    seasonsLite.getConfig().set("Months.june", false);
                    seasonsLite.getConfig().set("Months.july", false);
                    seasonsLite.getConfig().set("Months.august", false);
                    seasonsLite.getConfig().set("Months.september", false);
                    seasonsLite.getConfig().set("Months.october", false);
                    seasonsLite.getConfig().set("Months.november", false);
                    seasonsLite.getConfig().set("Months.december", false);
                    seasonsLite.saveConfig();
                    seasonsLite.reloadConfig();
                    // Reading January back from the reloaded config gives false after the clear,
                    // so the block below runs. It sets month 1 and day 1 and adds one to the
                    // stored year, which changes the leap-year result computed on the next tick.
                    seasonsLite.january = seasonsLite.getConfig().getBoolean("Months.january");
                    if(!seasonsLite.january){
                        seasonsLite.getConfig().set("Months.january", true);
                        seasonsLite.getConfig().set("Date.days", 1);
                        seasonsLite.getConfig().set("Date.months", 1);
                        // The year is read from the config rather than taken from the plugin
                        // field, so the increment builds on the saved value.
                        seasonsLite.years = seasonsLite.getConfig().getInt("Date.years");
                        seasonsLite.getConfig().set("Date.years", seasonsLite.years + 1);
                        seasonsLite.saveConfig();
                        seasonsLite.reloadConfig();
                        if (!Bukkit.getServer().getOnlinePlayers().isEmpty()) {
                            for (Player player : Bukkit.getOnlinePlayers()){
                                ConfigManager.getInstance();
                                if(ConfigManager.worldlist.contains(player.getWorld().getName())){
                                    seasonsLite.getTitle().sendTitle(player, "§eJanuary is here!", "New year", 10, 70, 20);
                                    // Volume and pitch are stored as doubles and narrowed to float
                                    // for playSound; missing keys read as 0. The sound plays at
                                    // the player's own location in that player's world.
                                    float vol = (float) SeasonsLite.getInstance().getConfig().getDouble("Sounds.NewYear.volume");
                                    float pitc = (float) SeasonsLite.getInstance().getConfig().getDouble("Sounds.NewYear.pitch");
                                    // On servers whose version string contains "1_8_", the older
                                    // sound is looked up by name through Sound.valueOf. This keeps
                                    // the class compiling against an API where that constant is
                                    // absent. valueOf throws if the name is not found.
                                    if(seasonsLite.nmsVersion.contains("1_8_")) {
                                        player.getWorld().playSound(player.getLocation(), Sound.valueOf("FIREWORK_LARGE_BLAST"), vol, pitc);
                                    } else {
                                        // Newer servers use the enum constant directly, with the
                                        // same volume and pitch as the older branch.
                                        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_BLAST, vol, pitc);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        },0L,0L);
    }
}
