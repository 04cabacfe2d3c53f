// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.citizensnpcs.StandInCitizens;
import net.citizensnpcs.api.CitizensAPI;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The one server implementation. Each version's org.bukkit.craftbukkit.vX.CraftServer is an empty
 * subclass, so that Bukkit.getServer().getClass().getPackage().getName() names the version; players
 * are that version's org.bukkit.craftbukkit.vX.entity.CraftPlayer. Started by {@link Main}.
 */
public class StandInServer implements Server {
    private static volatile StandInServer current;

    private File pluginsDir;
    private String minecraftVersion;
    private boolean citizens;
    private PrintStream console;
    private PrintStream previousOut;
    private PrintStream previousErr;

    private final Logger logger = new StandInLogger("Minecraft", "");
    private final StandInConsoleSender consoleSender = new StandInConsoleSender(this);
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final List<World> worlds = new ArrayList<World>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>();
    private final Set<String> ops = Collections.synchronizedSet(new HashSet<String>());

    private volatile boolean stopRequested;
    private volatile boolean stopping;
    private volatile boolean stopped;
    private volatile boolean started;

    protected StandInServer() {
    }

    // ---- stand-in internals ----------------------------------------------------------------

    /** The console of the server started last (System.out before any). */
    public static PrintStream console() {
        StandInServer s = current;
        return s != null && s.console != null ? s.console : System.out;
    }

    /** What every version's PlayerConnection.sendPacket does: one console line naming the player and the packet. */
    public static void printPacket(String playerName, Object packet) {
        PrintStream out = console();
        synchronized (out) {
            out.println("[packet] " + playerName + " <- " + packet);
            out.flush();
        }
    }

    /** A logger printing "[LEVEL] [name] message" to the console, as a plugin's logger does. */
    public static Logger pluginLogger(String name) {
        return new StandInLogger(name, "[" + name + "] ");
    }

    /** The version token of this server's class, e.g. "v1_14_R1". */
    public final String getVersionToken() {
        return getClass().getPackage().getName().split("\\.")[3];
    }

    /** Prints one line to the console. */
    public void println(String line) {
        synchronized (console) {
            console.println(line);
            console.flush();
        }
    }

    void setUp(File workDir, String minecraftVersion, boolean citizens, PrintStream console) {
        this.pluginsDir = new File(workDir, "plugins");
        this.minecraftVersion = minecraftVersion;
        this.citizens = citizens;
        this.console = console;
    }

    /** Starts: loads and enables the plugins in plugins/, prints "Done". */
    synchronized void startUp() {
        if (started) {
            throw new IllegalStateException("already started");
        }
        started = true;
        StandInServer previous = current;
        if (previous != null && !previous.stopped) {
            previous.stop();
        }
        current = this;
        Bukkit.setServer(this);
        previousOut = System.out;
        previousErr = System.err;
        System.setOut(console);
        System.setErr(console);
        CitizensAPI.standInSetRegistry(citizens ? StandInCitizens.newRegistry() : null);
        logger.info("Starting stand-in server " + getVersion() + " (Bukkit " + getBukkitVersion() + ")");
        worlds.add(new StandInWorld("world"));
        pluginsDir.mkdirs();
        loadAndEnable();
        logger.info("Done! For help, type \"help\"");
        afterStep();
    }

    private void loadAndEnable() {
        if (citizens) {
            pluginManager.addPlugin(StandInCitizens.create(this, new File(pluginsDir, "Citizens")));
        }
        pluginManager.loadPlugins(pluginsDir);
        pluginManager.enablePlugins();
    }

    /**
     * Handles one console line as typed: {@code stop}, {@code reload}, {@code join NAME},
     * {@code op NAME}, {@code chat NAME TEXT}, or any other console command.
     */
    public synchronized void line(String line) {
        if (stopped) {
            throw new IllegalStateException("The server has stopped");
        }
        String trimmed = line.trim();
        try {
            if (trimmed.isEmpty()) {
                return;
            }
            String[] parts = trimmed.split(" ", 3);
            String first = parts[0].toLowerCase(Locale.ROOT);
            if (first.equals("join")) {
                if (parts.length < 2) {
                    println("Usage: join NAME");
                } else {
                    join(parts[1]);
                }
            } else if (first.equals("chat")) {
                if (parts.length < 3) {
                    println("Usage: chat NAME TEXT");
                } else {
                    StandInPlayer player = players.get(parts[1].toLowerCase(Locale.ROOT));
                    if (player == null) {
                        println("No player named " + parts[1] + " is online");
                    } else {
                        playerChat(player, parts[2]);
                    }
                }
            } else {
                ServerCommandEvent event = new ServerCommandEvent(consoleSender, trimmed);
                pluginManager.callEvent(event);
                dispatchCommand(consoleSender, event.getCommand());
            }
        } finally {
            afterStep();
        }
    }

    private void afterStep() {
        if (stopRequested && !stopped) {
            stop();
        }
    }

    /** Stops as the {@code stop} command does: disables every enabled plugin, then ends. */
    public synchronized void stop() {
        if (stopped || stopping) {
            return;
        }
        stopping = true;
        logger.info("Stopping server");
        pluginManager.disablePlugins();
        for (StandInPlayer p : players.values()) {
            p.setOnline(false);
        }
        players.clear();
        stopped = true;
        logger.info("Server stopped");
        if (System.out == console) {
            System.setOut(previousOut);
        }
        if (System.err == console) {
            System.setErr(previousErr);
        }
        console.flush();
    }

    public boolean isStopped() {
        return stopped;
    }

    void join(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (players.containsKey(key)) {
            println(name + " is already online");
            return;
        }
        StandInPlayer player = createPlayer(name);
        player.setOnline(true);
        players.put(key, player);
        println(name + " joined the game");
    }

    /** Builds this version's CraftPlayer (org.bukkit.craftbukkit.vX.entity.CraftPlayer), or a plain player. */
    protected StandInPlayer createPlayer(String name) {
        String className = "org.bukkit.craftbukkit." + getVersionToken() + ".entity.CraftPlayer";
        try {
            Class<?> cls = Class.forName(className, true, getClass().getClassLoader());
            Constructor<?> ctor = cls.getConstructor(StandInServer.class, String.class);
            return (StandInPlayer) ctor.newInstance(this, name);
        } catch (ClassNotFoundException e) {
            return new StandInPlayer(this, name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }

    boolean isOp(String name) {
        return ops.contains(name.toLowerCase(Locale.ROOT));
    }

    void setOp(String name, boolean op) {
        if (op) {
            ops.add(name.toLowerCase(Locale.ROOT));
        } else {
            ops.remove(name.toLowerCase(Locale.ROOT));
        }
    }

    /** A player types a line: "/..." is a command (after PlayerCommandPreprocessEvent), else chat. */
    void playerChat(StandInPlayer player, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
            pluginManager.callEvent(event);
            String message = event.getMessage();
            dispatchCommand(event.getPlayer(), message.startsWith("/") ? message.substring(1) : message);
        } else {
            println("<" + player.getName() + "> " + text);
        }
    }

    private void reload(CommandSender sender) {
        sender.sendMessage("\u00a7cReloading: every plugin is disabled, then loaded and enabled again.");
        logger.info("Reloading plugins");
        pluginManager.clearPlugins();
        loadAndEnable();
        logger.info("Reload complete");
        sender.sendMessage("\u00a7aReload complete.");
    }

    private boolean permitted(CommandSender sender, String permission) {
        if (sender.hasPermission(permission)) {
            return true;
        }
        sender.sendMessage("\u00a7cYou do not have permission to use this command.");
        return false;
    }

    // ---- Server ---------------------------------------------------------------------------

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "git-StandIn-" + getVersionToken() + " (MC: " + minecraftVersion + ")";
    }

    private String getBukkitVersion() {
        return minecraftVersion + "-R0.1-SNAPSHOT";
    }

    Logger getLogger() {
        return logger;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<StandInPlayer>(players.values()));
    }

    @Override
    public List<World> getWorlds() {
        return Collections.unmodifiableList(new ArrayList<World>(worlds));
    }

    @Override
    public World getWorld(String name) {
        for (World w : worlds) {
            if (w.getName().equalsIgnoreCase(name)) {
                return w;
            }
        }
        return null;
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (StandInPlayer p : players.values()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(lower)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Runs a command line (no leading slash) as the sender: the built-in stop, reload (rl) and op,
     * else a plugin's command by name or alias, else "Unknown command".
     */
    boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] split = commandLine.split(" ");
        if (split.length == 0 || split[0].isEmpty()) {
            return false;
        }
        String label = split[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(split, 1, split.length);
        if (label.equals("stop")) {
            if (permitted(sender, "bukkit.command.stop")) {
                stopRequested = true;
            }
            return true;
        }
        if (label.equals("reload") || label.equals("rl")) {
            if (permitted(sender, "bukkit.command.reload")) {
                reload(sender);
            }
            return true;
        }
        if (label.equals("op")) {
            if (args.length != 1) {
                sender.sendMessage("Usage: op NAME");
            } else if (permitted(sender, "bukkit.command.op.give")) {
                setOp(args[0], true);
                sender.sendMessage("Opped " + args[0]);
            }
            return true;
        }
        PluginCommand command = pluginManager.findCommand(label);
        if (command != null && command.getPlugin().isEnabled()) {
            try {
                command.execute(sender, label, args);
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin "
                        + command.getPlugin().getDescription().getFullName(), ex);
                if (sender instanceof Player) {
                    sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
                }
            }
            return true;
        }
        sender.sendMessage(sender instanceof Player ? "Unknown command. Type \"/help\" for help."
                : "Unknown command. Type \"help\" for help.");
        return false;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }

    /** Asks the server to stop; it does so once the current step (start, or one line) is over. */
    @Override
    public void shutdown() {
        stopRequested = true;
    }

    @Override
    public String toString() {
        return getClass().getName() + "{" + getVersion() + "}";
    }
}
