/*
 * Starts and stops the plugin, and stops the server from running it after a reload. On a fresh
 * enable it checks the server version and, when Citizens support is requested, whether that plugin
 * is present. It then loads menus, configuration and the festive system, and may check for
 * updates. A marker file in the data folder links one reload to the next enable. The reload
 * command handlers create it, and an enable that finds it deletes it and shuts the server down.
 * Static fields such as instance, version and mainWorld are set during enable and read by the
 * static factory methods, so callers must not use those methods before onEnable has run.
 */
package evtator.SeasonsLite;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import evtator.SeasonsLite.Managers.FestiveConfigManager;
import evtator.SeasonsLite.Managers.MenuManager;
import evtator.SeasonsLite.Managers.PlayerDataManager;
import evtator.SeasonsLite.NMS.ActionBar.ActionBar;
import evtator.SeasonsLite.NMS.ActionBar.Worker.ActionBar_1_10_R1;
import evtator.SeasonsLite.NMS.ActionBar.Worker.ActionBar_1_11_R1;
import evtator.SeasonsLite.NMS.ActionBar.Worker.ActionBar_1_12_R1;
import evtator.SeasonsLite.NMS.ActionBar.Worker.ActionBar_1_13_R1;
import evtator.SeasonsLite.NMS.ActionBar.Worker.ActionBar_1_13_R2;
import evtator.SeasonsLite.NMS.ActionBar.Worker.ActionBar_1_14_R1;
import evtator.SeasonsLite.NMS.ActionBar.Worker.ActionBar_1_8_R3;
import evtator.SeasonsLite.NMS.ActionBar.Worker.ActionBar_1_9_R1;
import evtator.SeasonsLite.NMS.ActionBar.Worker.ActionBar_1_9_R2;
import evtator.SeasonsLite.NMS.NMSManager;
import evtator.SeasonsLite.NMS.NPC.NPC;
import evtator.SeasonsLite.NMS.NPC.Worker.NPC_1_10_R1;
import evtator.SeasonsLite.NMS.NPC.Worker.NPC_1_11_R1;
import evtator.SeasonsLite.NMS.NPC.Worker.NPC_1_12_R1;
import evtator.SeasonsLite.NMS.NPC.Worker.NPC_1_13_R1;
import evtator.SeasonsLite.NMS.NPC.Worker.NPC_1_13_R2;
import evtator.SeasonsLite.NMS.NPC.Worker.NPC_1_14_R1;
import evtator.SeasonsLite.NMS.NPC.Worker.NPC_1_8_R3;
import evtator.SeasonsLite.NMS.NPC.Worker.NPC_1_9_R1;
import evtator.SeasonsLite.NMS.NPC.Worker.NPC_1_9_R2;
import evtator.SeasonsLite.NMS.Particles.BreathParticle.BreathParticle;
import evtator.SeasonsLite.NMS.Particles.BreathParticle.Worker.BreathParticle_1_10_R1;
import evtator.SeasonsLite.NMS.Particles.BreathParticle.Worker.BreathParticle_1_11_R1;
import evtator.SeasonsLite.NMS.Particles.BreathParticle.Worker.BreathParticle_1_12_R1;
import evtator.SeasonsLite.NMS.Particles.BreathParticle.Worker.BreathParticle_1_13;
import evtator.SeasonsLite.NMS.Particles.BreathParticle.Worker.BreathParticle_1_14;
import evtator.SeasonsLite.NMS.Particles.BreathParticle.Worker.BreathParticle_1_8_R3;
import evtator.SeasonsLite.NMS.Particles.BreathParticle.Worker.BreathParticle_1_9_R1;
import evtator.SeasonsLite.NMS.Particles.BreathParticle.Worker.BreathParticle_1_9_R2;
import evtator.SeasonsLite.NMS.Title.Title;
import evtator.SeasonsLite.NMS.Title.Worker.Title_1_10_R1;
import evtator.SeasonsLite.NMS.Title.Worker.Title_1_11_R1;
import evtator.SeasonsLite.NMS.Title.Worker.Title_1_12_R1;
import evtator.SeasonsLite.NMS.Title.Worker.Title_1_13_R1;
import evtator.SeasonsLite.NMS.Title.Worker.Title_1_13_R2;
import evtator.SeasonsLite.NMS.Title.Worker.Title_1_14_R1;
import evtator.SeasonsLite.NMS.Title.Worker.Title_1_8_R3;
import evtator.SeasonsLite.NMS.Title.Worker.Title_1_9_R1;
import evtator.SeasonsLite.NMS.Title.Worker.Title_1_9_R2;
import evtator.SeasonsLite.Systems.Festive.FestiveSystem;
import evtator.SeasonsLite.Updater.SpigotUpdater;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandExecutor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts as both the plugin main class and an event listener. It registers itself in load so the two
 * reload command handlers below receive events.
 */
public class SeasonsLite extends JavaPlugin implements Listener {

	// instances
	private static SeasonsLite instance;

	// variables
	public int days, months, years;
	public boolean january, february, march, april, may, june, july, august, september, october, november, december;
	/**
	 * Set during onEnable and read by onDisable, which skips festive cleanup when it is true
	 * because festiveSystem was never created in that case.
	 */
	public boolean unSupportedVersion = false;
	public boolean citizensHook = true;
	public boolean citizensEnabled = false;
	/**
	 * Starts true, but onEnable overwrites it with whether the marker file exists, and
	 * disableReload sets it back to true. When onDisable sees it true, it shuts the server down
	 * instead of despawning Santa.
	 */
	public boolean isReloaded = true;
	/**
	 * Static so other classes can read these without holding the plugin instance. The version
	 * string is what every get* factory below matches against.
	 */
	public static World mainWorld;
	public static String version, nmsVersion;

	// managers
	public MenuManager menuManager;

	// systems
	public FestiveSystem festiveSystem;

	// config managers
	public FestiveConfigManager festiveConfigManager;

	// configuration
	public Configuration configuration;

	// file
	private final File tempFile = new File(getDataFolder(), File.separator + "reload.seasonslite");

	// variables
	public static List<String> winterStupids = new ArrayList<>();
	/**
	 * Cleared on every fresh enable, together with the static winterStupids list, so each start
	 * begins with both empty.
	 */
	public List<String> pluginDeath = new ArrayList<>();

	// spigot updater variables
	public String latestVersion = this.getDescription().getVersion();
	/**
	 * Written only by checkForUpdates. It stays true when the check is turned off, fails, or finds
	 * no newer release.
	 */
	public boolean isLatest = true;
	public String spigotLink = "https://www.spigotmc.org/resources/70540/";

	@Override
	public void onEnable() {
		// Whether the marker exists decides the whole method: absent means a normal start, present
		// means this enable follows a reload.
		isReloaded = tempFile.exists();
		if (!tempFile.exists()) {
			saveDefaultConfig();
			// The static list can keep entries from an earlier plugin instance in the same JVM, so
			// it is emptied here before anything adds to it.
			if (!pluginDeath.isEmpty()) pluginDeath.clear();
			if (!winterStupids.isEmpty()) winterStupids.clear();
			// Assigned before load so that classes built inside load can already reach the plugin
			// through getInstance.
			instance = this;
			long startLoad = System.currentTimeMillis();
			consoleMsg("");
			consoleMsg("    §aSeasons Lite §7| §fEnabling §aSeasons Lite §fv" + getDescription().getVersion());
			consoleMsg("    §aSeasons Lite §7| §fCreated by §eNorthwindStudio");
			consoleMsg("");
			consoleMsg("    §aSeasons Lite §7| §cYou are not permitted to decompile or anyhow editing your plugin");
			consoleMsg("    §aSeasons Lite §7| §cand/or publishing it as yours!");
			consoleMsg("");

			// The MC version string is what the factories use, and the literal "unSupported" is
			// the value this code treats as an unknown server.
			nmsVersion = NMSManager.whatNMSVersion();
			version = NMSManager.whatMCVersion();
			if (version.equalsIgnoreCase("unSupported")) {
				consoleMsg("    §aSeasons Lite §7| §fServer Version: §cUnknown §7(§e" + nmsVersion + "§7) ");
				consoleMsg("    §aSeasons Lite §7| §cThis version is unsupported!");
				unSupportedVersion = true;
				// Shutting down on an unsupported version leads to onDisable, which takes its
				// unsupported branch because the flag was set one line above.
				Bukkit.shutdown();
			} else {
				consoleMsg("    §aSeasons Lite §7| §fServer Version: §a" + SeasonsLite.version + " §7(§e" + SeasonsLite.nmsVersion + "§7) ");
				consoleMsg("    §aSeasons Lite §7| §aThis version is supported!");
				unSupportedVersion = false;
				// Reads the config key Hooks.citizens. Citizens is treated as hooked only if this
				// is true and the Citizens plugin is enabled.
				citizensHook = getConfig().getBoolean("Hooks.citizens");
				consoleMsg("");
				if (citizensHook) {
					consoleMsg("    §aSeasons Lite §7| §fCitizens hook enabled in configuration...");
					if (Bukkit.getPluginManager().isPluginEnabled("Citizens")) {
						citizensEnabled = true;
						consoleMsg("    §aSeasons Lite §7| §bHi Citizens! Thanks for letting me hook into ya §c<3");
						consoleMsg("");
						load();
						consoleMsg("    §aSeasons Lite §7| §fSuccessfully enabled in §a" + (System.currentTimeMillis() - startLoad) + "ms§f!");
					} else {
						// A missing Citizens plugin does not stop startup: both flags are cleared
						// and load still runs, as it does in the other two branches.
						citizensHook = false;
						citizensEnabled = false;
						consoleMsg("    §aSeasons Lite §7| §cCitizens was not found! Disabled for now!");
						consoleMsg("    §aSeasons Lite §7| §cPlease install it or disable hook in the configuration file!");
						consoleMsg("");
						load();
						consoleMsg("    §aSeasons Lite §7| §fSuccessfully enabled in §a" + (System.currentTimeMillis() - startLoad) + "ms§f!");
					}
				} else {
					load();
					consoleMsg("    §aSeasons Lite §7| §fSuccessfully enabled in §a" + (System.currentTimeMillis() - startLoad) + "ms§f!");
				}
			}
			consoleMsg("");
		} else {
			// The marker is deleted first so the next real start takes the fresh path. The plugin
			// then disables itself and stops the server.
			tempFile.delete();
			Bukkit.getPluginManager().disablePlugin(this);
			Bukkit.shutdown();
		}
		super.onEnable();
	}

	private void load() {
		// Registers this class so onNothing and onNothing2 can catch reload commands.
		Bukkit.getPluginManager().registerEvents(this, this);
		menuManager = new MenuManager("christmasMenu");
		menuManager.run();
		configuration = new Configuration(this);
		new Initialization(this);
		// A version containing "DEV", such as "1.0-DEV", skips the update check and prints a
		// warning instead.
		if (!latestVersion.contains("DEV")) {
			checkForUpdates();
		} else {
			consoleMsg("    §aSeasons Lite §7| §cThis is a development version of plugin!");
			consoleMsg("    §aSeasons Lite §7| §cIt means that it might not be ready for production servers!");
		}
		consoleMsg("");
		// Looks up the world named by the main-world config value. Bukkit returns null when no
		// loaded world has that name.
		mainWorld = Bukkit.getServer().getWorld((String) getConfig().get("main-world"));
		festiveSystem = new FestiveSystem();
		// The festive system is registered as a listener before run is called on it, and Santa is
		// started through the config manager afterwards.
		register(festiveSystem);
		festiveSystem.run();
		festiveConfigManager = new FestiveConfigManager();
		festiveConfigManager.runSanta();
	}

	private void consoleMsg(String msg) {
		Bukkit.getConsoleSender().sendMessage(msg);
	}

	public static SeasonsLite getInstance() {
		return instance;
	}

	/**
	 * Creates the marker that the enable after the reload will find, and sets isReloaded so the
	 * onDisable caused by the reload shuts the server down. If createNewFile fails, the stack
	 * trace is printed and the flag is still set.
	 */
	private void disableReload() {
		File f = tempFile;
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		isReloaded = true;
	}

	@Override
	public void onDisable() {
		long startDisable = System.currentTimeMillis();
		consoleMsg("");
		consoleMsg("    §aSeasons Lite §7| §cDisabling Seasons Lite §ev" + this.getDescription().getVersion());
		consoleMsg("    §aSeasons Lite §7| §7Created by §eNorthwindStudio");
		if (!unSupportedVersion) {
			// A reload was seen, so the server is stopped instead of running the normal cleanup.
			if (isReloaded) {
				consoleMsg("");
				consoleMsg("    §aSeasons Lite §7| " + "\t§c*** THE SERVER IS SHUTTING DOWN ***");
				consoleMsg("    §aSeasons Lite §7| §cReloads are not recommended and might bug the plugin!");
				consoleMsg("    §aSeasons Lite §7| " + "\t§c*** THE SERVER IS SHUTTING DOWN ***");
				Bukkit.shutdown();
			} else {
				// On a normal stop, Santa is despawned through the festive system created in load.
				festiveSystem.despawnSanta();
			}
			consoleMsg("");
			consoleMsg("    §aSeasons Lite §7| §cYou are not permitted to decompile or anyhow editing your plugin");
			consoleMsg("    §aSeasons Lite §7| §cand/or publishing it as yours!");
			consoleMsg("");
			consoleMsg("    §aSeasons Lite §7| §cSuccessfully disabled in §e" + (System.currentTimeMillis() - startDisable) + "ms§c!");
			consoleMsg("");
			super.onDisable();
		} else {
			consoleMsg("");
			consoleMsg("    §aSeasons Lite §7| §cYou're using a unsupported version!");
			consoleMsg("    §aSeasons Lite §7| §cSupported versions: §e1.8.8 - 1.14.4");
			consoleMsg("");
			super.onDisable();
		}
		super.onDisable();
	}

	@EventHandler
	public void onNothing(PlayerCommandPreprocessEvent e) {
		// Matches only the exact command, ignoring case: "/RELOAD" matches but "/reload confirm"
		// does not. The player also needs the bukkit.command.reload permission.
		if (e.getMessage().equalsIgnoreCase("/reload") && e.getPlayer().hasPermission("bukkit.command.reload")) {
			e.getPlayer().sendMessage("§aSeasonsLite §7| §cServer will shut down anyway since reloads");
			e.getPlayer().sendMessage("§aSeasonsLite §7| §cis not recommended and might bug the plugin!");
			disableReload();
		}
	}

	@EventHandler
	public void onNothing2(ServerCommandEvent e) {
		// Console commands come without the slash, so this compares against "reload"; it checks no
		// permission because the sender is the console.
		if (e.getCommand().equalsIgnoreCase("reload")) {
			e.getSender().sendMessage("§aSeasonsLite §7| §cServer will shut down anyway since reloads");
			e.getSender().sendMessage("§aSeasonsLite §7| §cis not recommended and might bug the plugin!");
			disableReload();
		}
	}

	/**
	 * Registers each given listener with this plugin as its owner.
	 */
	private void register(Listener... listeners) {
		for (Listener listener : listeners) {
			getServer().getPluginManager().registerEvents(listener, this);
		}
	}

	private void register(String name, CommandExecutor commandExecutor) {
		getCommand(name).setExecutor(commandExecutor);
	}

	/**
	 * Returns a new manager on every call, so callers do not share one instance.
	 */
	public static PlayerDataManager getPlayerDataManager() {
		return new PlayerDataManager();
	}

	/**
	 * Picks the NPC implementation for the detected version, for example "1.9.4" gives NPC_1_9_R2.
	 * Any version not listed returns null.
	 */
	public static NPC getNPC() {
		NPC npc = null;
		if (version.equals("1.8.8")) {
			npc = new NPC_1_8_R3();
		}
		else if (version.equals("1.9.2")) {
			npc = new NPC_1_9_R1();
		}
		else if (version.equals("1.9.4")) {
			npc = new NPC_1_9_R2();
		}
		else if (version.equals("1.10")) {
			npc = new NPC_1_10_R1();
		}
		else if (version.equals("1.11")) {
			npc = new NPC_1_11_R1();
		}
		else if (version.equals("1.12")) {
			npc = new NPC_1_12_R1();
		}
		else if (version.equals("1.13")) {
			npc = new NPC_1_13_R1();
		}
		else if (version.equals("1.13.1")) {
			npc = new NPC_1_13_R2();
		}
		else if (version.equals("1.14")) {
			npc = new NPC_1_14_R1();
		}
		return npc;
	}

	/**
	 * Uses the same version-to-class mapping as getNPC, for example "1.13.1" gives Title_1_13_R2,
	 * and returns null for any other version.
	 */
	public static Title getTitle() {
		Title title = null;

		if (version.equals("1.8.8")) {
			title = new Title_1_8_R3();
		}else if (version.equals("1.9.2")) {
			title = new Title_1_9_R1();
		}else if (version.equals("1.9.4")) {
			title = new Title_1_9_R2();
		}else if (version.equals("1.10")) {
			title = new Title_1_10_R1();
		}else if (version.equals("1.11")) {
			title = new Title_1_11_R1();
		}else if (version.equals("1.12")) {
			title = new Title_1_12_R1();
		}else if (version.equals("1.13")) {
			title = new Title_1_13_R1();
		}else if (version.equals("1.13.1")) {
			title = new Title_1_13_R2();
		}else if (version.equals("1.14")) {
			title = new Title_1_14_R1();
		}
		return title;
	}

	/**
	 * Both "1.13" and "1.13.1" use BreathParticle_1_13, so one class serves both 1.13 versions.
	 * Unlisted versions return null.
	 */
	public static BreathParticle getBreathParticle() {
		BreathParticle particle = null;
		if (version.equals("1.8.8")) {
			particle = new BreathParticle_1_8_R3();
		}else if (version.equals("1.9.2")) {
			particle = new BreathParticle_1_9_R1();
		}else if (version.equals("1.9.4")) {
			particle = new BreathParticle_1_9_R2();
		}else if (version.equals("1.10")) {
			particle = new BreathParticle_1_10_R1();
		}else if (version.equals("1.11")) {
			particle = new BreathParticle_1_11_R1();
		}else if (version.equals("1.12")) {
			particle = new BreathParticle_1_12_R1();
		}else if (version.equals("1.13")) {
			particle = new BreathParticle_1_13();
		}else if (version.equals("1.13.1")) {
			particle = new BreathParticle_1_13();
		}else if (version.equals("1.14")) {
			particle = new BreathParticle_1_14();
		}
		return particle;
	}

	/**
	 * The version mapping matches getTitle, for example "1.12" gives ActionBar_1_12_R1, and any
	 * unlisted version returns null.
	 */
	public static ActionBar getActionBar() {
		ActionBar bar = null;

		if (version.equals("1.8.8")) {
			bar = new ActionBar_1_8_R3();
		}else if (version.equals("1.9.2")) {
			bar = new ActionBar_1_9_R1();
		}else if (version.equals("1.9.4")) {
			bar = new ActionBar_1_9_R2();
		}else if (version.equals("1.10")) {
			bar = new ActionBar_1_10_R1();
		}else if (version.equals("1.11")) {
			bar = new ActionBar_1_11_R1();
		}else if (version.equals("1.12")) {
			bar = new ActionBar_1_12_R1();
		}else if (version.equals("1.13")) {
			bar = new ActionBar_1_13_R1();
		}else if (version.equals("1.13.1")) {
			bar = new ActionBar_1_13_R2();
		}else if (version.equals("1.14")) {
			bar = new ActionBar_1_14_R1();
		}
		return bar;
	}

	/**
	 * Runs only when check-for-updates is true, using resource id 70540. In every path it sets
	 * both latestVersion and isLatest.
	 */
	public void checkForUpdates(){
		if (getConfig().getBoolean("check-for-updates")) {
			SpigotUpdater updater = new SpigotUpdater(this, 70540);
			try {
				if (updater.newerVesionAvailable()) {
					consoleMsg("    §aSeasons Lite §7| §fYou're running a outdated version of §aSeasonsLite§f!");
					consoleMsg("    §aSeasons Lite §7| §fThe latest version is §e" + updater.getLatestVersion() + "§f, you're running on §c" + updater.getCurrentVersion());
					consoleMsg("    §aSeasons Lite §7| §fPlease update at §e" + updater.getResourceURL());
					// Records the newer version so other code can compare latestVersion with the
					// installed one while isLatest is false.
					latestVersion = updater.getLatestVersion();
					isLatest = false;
				} else {
					consoleMsg("    §aSeasons Lite §7| §aThe plugin is up to date!");
					latestVersion = getDescription().getVersion();
					isLatest = true;
				}
			} catch (Exception e) {
				consoleMsg("    §aSeasons Lite §7| §cThe update check failed.");
				latestVersion = getDescription().getVersion();
				isLatest = true;
			}
		} else {
			latestVersion = getDescription().getVersion();
			isLatest = true;
		}
	}
}
