/*
 * Runs a repeating check every 20 server ticks over each online player and reacts to readings
 * fetched by player name from the player data manager. Out-of-range readings remove two potion
 * effects, kill the player and broadcast a configured message, or start a per-player repeating
 * task. That task keeps showing a configured title until the reading leaves its band or the player
 * goes offline or moves to an unlisted world. Four name sets record which players already have
 * such a task, so each band runs at most one task per player. Outside calls go through private
 * static accessors that link a call site on first use and cache it, or its linkage failure, in a
 * shared 79-slot array.
 */
package evtator.SeasonsLite.Systems.Pulse;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import evtator.SeasonsLite.Configuration;
import evtator.SeasonsLite.Managers.ConfigManager;
import evtator.SeasonsLite.Managers.PlayerDataManager;
import evtator.SeasonsLite.NMS.Title.Title;
import evtator.SeasonsLite.SeasonsLite;
import evtator.SeasonsLite.Systems.Bathing.Resolver;
import evtator.SeasonsLite.Systems.Movement.MoveSystem$MoveSystem;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;

public class PulseChecker {



    /**
     * Names of players with a live task in the coldest band (reading below 30). add() doubles as
     * the guard, so a second task is not started, and the task removes the name when it stops.
     */
    private final Set<String> tooLowPlayers = new HashSet<>();
    /**
     * Names with a live task in the band below 40 and above 30; filled and emptied the same way as
     * tooLowPlayers.
     */
    private final Set<String> lowPlayers = new HashSet<>();
    /**
     * Names with a live task in the band above 140 and below 160. The name stays until that task's
     * own stop test removes it.
     */
    private final Set<String> tooHighPlayers = new HashSet<>();
    /**
     * Names with a live task in the band above 130 and below 140; a name present here blocks a
     * second task for that band only.
     */
    private final Set<String> highPlayers = new HashSet<>();


    /**
     * Resolved once per instance through linked slot 0 and passed as the first argument to every
     * getStatN read in run().
     */
    private final PlayerDataManager playerDataManager = getPlayerDataManager();

    /**
     * Built from the plugin instance returned by slot 2. run() reads its title, subtitle and
     * death-message values through Resolver.getField with numeric keys and casts each to String.
     */
    private final Configuration configuration = new Configuration(getPlugin());

    /**
     * A duration of Integer.MAX_VALUE ticks keeps the effect on for as long as it is not removed,
     * and amplifier 1 is level II. Its type comes from the same Resolver key that run() later
     * checks and removes.
     */
    private final PotionEffect slowEffect = new PotionEffect((PotionEffectType) Resolver.getStatic(-394872051), Integer.MAX_VALUE, 1);

    /**
     * Captured at construction and reused by every too-high task, both to schedule it and to
     * cancel it by id.
     */
    BukkitScheduler scheduler1 = getScheduler();

    
    /**
     * Each call schedules one more 20-tick checker. A second call would share the four name sets,
     * so band tasks would still start once per player, but every other action would run twice per
     * pass.
     */
    public void run() {
        // Starts at once and repeats every 20 ticks. The lambda and all band tasks are sync tasks,
        // so they run on the main thread and never touch the name sets at the same moment.
        getServer3().getScheduler().scheduleSyncRepeatingTask(getTaskPlugin(), () -> {
            // Ends the whole pass early when nobody is online, before any per-player lookup or
            // linking.
            if (getServer().getOnlinePlayers().isEmpty()) {
                return;
            }

            // Each player is handled independently, and a continue below skips only that player
            // for this pass.
            for (Player user : (Collection<? extends Player>) getOnlinePlayers()) {
                String playerName = user.getName();

                char[] permissionChars = "".toCharArray();
                permissionChars[7] ^= 0x4fb0;
                // A player holding the permission whose name decryptString returns is exempt and
                // skipped.
                if (user.hasPermission(MoveSystem$MoveSystem.decryptString(permissionChars, 1947 << 16 | 0x5b2d))) continue;
                getConfigManager();
                // Skips a player whose world name isWorldListed rejects against the list Resolver
                // supplies. stops() checks ConfigManager.worldlist instead.
                if (!isWorldListed((ArrayList) Resolver.getStatic(487525328), user.getWorld().getName())) continue;
                // A set flag in the player's data also exempts the player from every check below,
                // including the lethal ones.
                if (isFlagSet(getFlag(this.playerDataManager, playerName))) continue;


                Double tempSolid = (unbox1(getStat1(this.playerDataManager, playerName)));

                // If either reading is out of its range, both effects below are cleared. For
                // example, readings of 35 and 120 clear them because 120 < 130, while 35 and 135
                // leave them. A first reading of exactly 40 does not count as above.
                if (tempSolid > 40 || unbox2(getStat2(this.playerDataManager, playerName)) < 130) {
                    // The has-check before each removal means a removal is only requested for an
                    // effect the player carries.
                    if (user.hasPotionEffect((PotionEffectType) Resolver.getStatic(-394872051))) {
                        user.removePotionEffect((PotionEffectType) Resolver.getStatic(-394872051));
                    }
                    if (user.hasPotionEffect((PotionEffectType) Resolver.getStatic(-1270564095))) {
                        user.removePotionEffect((PotionEffectType) Resolver.getStatic(-1270564095));
                    }
                }

                Double playerTempExtreme = (unbox3(getStat3(this.playerDataManager, playerName)));

                // Only a reading strictly above 160 is lethal, so exactly 160 is spared. This test
                // is repeated on every pass, independent of the band tasks below.
                if (playerTempExtreme > 160) {
                    // Health is set straight to zero, and the broadcast is sent to every player in
                    // the recipient collection, not just the one who died.
                    user.setHealth(0d);
                    ((Collection<? extends Player>) getRecipients()).forEach(player -> {
                        // The message is read from the configuration once per recipient, inside
                        // the loop, and formatMessage fills in a token and the dead player's name.
                        String message = (String) Resolver.getField(this.configuration, -982402314);
                        char[] heatChars = "".toCharArray();
                        heatChars[4] ^= 0xd94;
                        player.sendMessage(formatMessage(message, MoveSystem$MoveSystem.decryptString(heatChars, 3556 << 16 | 0xd97), playerName));
                    });
                }



                Double parkourTempHigh2 = (unbox4(getStat4(this.playerDataManager, user.getPlayer().getName())));

                // Band from 140 to 160, both ends exclusive. Set.add is the last test and returns
                // false for a name already present, so later passes start nothing while the task
                // lives. For example, readings of 150 and 150 start the task for a new name, and a
                // second reading of 160 does not.
                if (parkourTempHigh2 > 140 && unbox5(getStat5(this.playerDataManager, user.getPlayer().getName())) < 160 && tooHighPlayers.add(playerName)) {

                    // A one-element array lets the lambda reach the id that
                    // scheduleSyncRepeatingTask returns only after the lambda is built. The first
                    // run comes 50 ticks later, so the id is stored by then.
                    int[] taskId = new int[1];
                    // First run after 50 ticks, then every 50 ticks, owned by the plugin from slot
                    // 23.
                    taskId[0] = this.scheduler1.scheduleSyncRepeatingTask(getTaskPluginA(), () -> {
                        Double parkourTempHigh21 = (unbox6(getStat6(this.playerDataManager, user.getPlayer().getName())));

                        // Stops once a fresh reading drops below 140 or stops(user) reports the
                        // player offline or in an unlisted world. Removing the name lets a later
                        // pass start a new task. Rising to 160 or above does not stop this task.
                        if (parkourTempHigh21 < 140 || stops(user)) {
                            tooHighPlayers.remove(playerName);
                            // Cancelling does not end the current run, so execution continues to
                            // the title line below.
                            this.scheduler1.cancelTask(taskId[0]);
                        }

                        // Because there is no else branch, the title is also sent on the run that
                        // cancels the task. The timing is 10 ticks fade-in, 70 stay and 10
                        // fade-out, so one showing lasts 90 ticks and outlasts the 50-tick period.
                        sendTitle(getTitle(), user, (String) Resolver.getField(this.configuration, 2049882875), (String) Resolver.getField(this.configuration, 1038662378), fadeInTicks(10), stayTicks(70), fadeOutTicks(10));

                    }, 50L, 50L);
                }

                Double parkourTempHigh = (unbox7(getStat7(this.playerDataManager, playerName)));

                // Band above 130 and below 140, with its own set, so it can run alongside the
                // too-high task for the same player if their readings differ. Readings of 135 and
                // 138 start it, and a second reading of exactly 140 does not.
                if (parkourTempHigh > 130 && unbox8(getStat8(this.playerDataManager, playerName)) < 140 && highPlayers.add(playerName)) {
                    // A scheduler reference is fetched per task start and kept in a local, and the
                    // lambda cancels through that same reference.
                    BukkitScheduler scheduler2 = getScheduler2();


                    // Same id holder as the too-high task; the 100-tick first delay ensures it is
                    // filled before the lambda reads it.
                    int[] taskId = new int[1];
                    // First run after 100 ticks, then every 100 ticks.
                    taskId[0] = scheduler2.scheduleSyncRepeatingTask(getTaskPluginB(), () -> {

                        Double parkourTempHigh23 = (unbox9(getStat9(this.playerDataManager, playerName)));

                        // Stops when the reading leaves the band in either direction (below 130 or
                        // above 140) or when the player is offline or in an unlisted world.
                        if (parkourTempHigh23 < 130 || unbox10(getStat10(this.playerDataManager, playerName)) > 140 || stops(user)) {
                            highPlayers.remove(playerName);
                            scheduler2.cancelTask(taskId[0]);
                        }

                        // The title is still shown on the cancelling run. A 90-tick showing ends
                        // before the next 100-tick run begins.
                        sendTitle2(getTitle2(), user, (String) Resolver.getField(this.configuration, -624182529), (String) Resolver.getField(this.configuration, 1259911934), fadeInTicks2(10), stayTicks2(70), fadeOutTicks2(10));

                    }, 100L, 100L);
                }


                Double parkourTempLow = (unbox11(getStat11(this.playerDataManager, playerName)));

                // Band below 40 and above 30, both ends exclusive. Readings of 35 and 35 start it,
                // while a second reading of 30 or less fails the lower bound.
                if (parkourTempLow < 40 && unbox12(getStat12(this.playerDataManager, playerName)) > 30 && lowPlayers.add(playerName)) {
                    // As in the high band, the scheduler that schedules this task is the one that
                    // later cancels it.
                    BukkitScheduler scheduler3 = getScheduler3();


                    int[] taskId = new int[1];
                    // Runs every 100 ticks, first after 100, owned by the plugin from slot 51.
                    taskId[0] = scheduler3.scheduleSyncRepeatingTask(getTaskPluginC(), () -> {
                        Double parkourTempLow1 = (unbox13(getStat13(this.playerDataManager, playerName)));

                        // Leaves the band when the reading rises above 40 or falls below 30, or
                        // when the player is offline or in an unlisted world.
                        if (parkourTempLow1 > 40 || unbox14(getStat14(this.playerDataManager, playerName)) < 30 || stops(user)) {
                            lowPlayers.remove(playerName);
                            scheduler3.cancelTask(taskId[0]);
                        }

                        // Sent on every run, including the one that cancels, because the cancel
                        // branch has no else.
                        sendTitle3(getTitle3(), user, (String) Resolver.getField(this.configuration, -5981455), (String) Resolver.getField(this.configuration, 193968880), fadeInTicks3(10), stayTicks3(70), fadeOutTicks3(10));

                    }, 100L, 100L);
                }


                Double parkourTempLow2 = (unbox15(getStat15(this.playerDataManager, playerName)));

                // Coldest band, below 30 and above 20. For example, readings of 25 and 25 start
                // it, and a second reading of 20 or less fails it.
                if (parkourTempLow2 < 30 && unbox16(getStat16(this.playerDataManager, playerName)) > 20 && tooLowPlayers.add(playerName)) {

                    // This scheduler is taken from the server returned by slot 65 rather than from
                    // a scheduler accessor.
                    BukkitScheduler scheduler5 = getServer2().getScheduler();
                    int[] taskId = new int[1];
                    // Runs every 50 ticks, first after 50; the id is set before the first run as
                    // in the other bands.
                    taskId[0] = scheduler5.scheduleSyncRepeatingTask(getTaskPluginD(), () -> {
                        Double parkourTempLow3 = (unbox17(getStat17(this.playerDataManager, playerName)));

                        // Only a reading above 30 or stops(user) ends this task; a further drop in
                        // the reading keeps it running.
                        if (parkourTempLow3 > 30 || stops(user)) {
                            tooLowPlayers.remove(playerName);
                            scheduler5.cancelTask(taskId[0]);
                        } else {


                            // The else branch keeps the title from being sent on the run that
                            // cancels, unlike the other three bands.
                            sendTitle4(getTitle4(), user, (String) Resolver.getField(this.configuration, 1978907363), (String) Resolver.getField(this.configuration, 1891941106), fadeInTicks4(10), stayTicks4(70), fadeOutTicks4(10));
                        }
                    }, 50L, 50L);
                }

                Double playerTempLow = (unbox18(getStat18(this.playerDataManager, playerName)));

                // A reading strictly below 20 is lethal, mirroring the heat case above with its
                // own message key, token and formatter slot.
                if (playerTempLow < 20) {
                    user.setHealth(0d);
                    ((Collection<? extends Player>) getRecipients2()).forEach(player -> {
                        // Read per recipient inside the loop, like the heat message.
                        String message = (String) Resolver.getField(this.configuration, 685619941);
                        char[] coldChars = "".toCharArray();
                        coldChars[1] ^= 0x3d86;
                        player.sendMessage(formatMessage2(message, MoveSystem$MoveSystem.decryptString(coldChars, 8376 << 16 | 0x5de9), playerName));
                    });
                }
            }
        }, 0L, 20L);
    }

    // Bootstrap of the linked call sites: the site name is a base-32 id of the target method.
    private static Object createCallSite(Object lookup, Object name, Object type) {
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // unreflect turns the method Resolver finds into a handle checked against the given
            // lookup's access, and asType adapts it to the site's declared type by casting Object
            // parameters as needed. ConstantCallSite then fixes that target permanently. A name
            // that fails base-32 parsing throws NumberFormatException, which is not caught here
            // and reaches linkCallSite as a non-Error throwable. For example, a name of "1v" would
            // parse to 63.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(Resolver.findMethod(Integer.valueOf((String) name, 32)))
                    .asType((MethodType) type));
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // Both checked failures are wrapped, so the accessors' LinkageError handlers cache
            // them like any other linkage failure.
            throw new BootstrapMethodError(e);
        }
    }



/**
 * Shows the pattern every accessor below follows: read its slot, link on first use, cache the
 * success or LinkageError with keep, then call the target with invokeExact. This accessor uses
 * slot 0 and a no-argument site returning PlayerDataManager.
 */
private static PlayerDataManager getPlayerDataManager() {
    // A null cell means the slot is not linked yet. Two threads may both link, but keep lets only
    // the first result stay.
    Linkage linkage = Linkage.cells.get(0);
    if (linkage == null) {
        try {
            // linkCallSite hands lookup, name and type to the bootstrap as its three arguments,
            // and the type is also what it checks the returned target against.
            linkage = Linkage.keep(0, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerDataManagerType()), null);
        } catch (LinkageError error) {
            // The failure is cached, so every later call rethrows the same error instead of trying
            // to link again.
            linkage = Linkage.keep(0, null, error);
        }
    }
    try {
        // invokeExact needs the call's symbolic type to match the site exactly, so this cast makes
        // the return type PlayerDataManager with no arguments; a mismatch throws
        // WrongMethodTypeException.
        return (PlayerDataManager) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        // Any throwable from the target, checked ones included, propagates unchanged through
        // rethrow.
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Caches in slot 1 a handle to a static method of this class with the (Object,Object,Object)Object
 * type. Accessors call it only while their own slot is still empty, so after linking it is no
 * longer reached.
 */
private static MethodHandle bootstrapHandle() {
    Linkage linkage = Linkage.cells.get(1);
    if (linkage == null) {
        try {
            // A failed lookup or link is cached in slot 1 like any other, so each later accessor
            // that still needs linking gets the same error.
            linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(PulseChecker.class, "", bootstrapType()), null);
        } catch (ReflectiveOperationException error) {
            // Reflective failures are converted by failure, so slot 1 ends up holding either a
            // handle or a LinkageError.
            linkage = Linkage.keep(1, null, Linkage.failure(error));
        } catch (LinkageError error) {
            linkage = Linkage.keep(1, null, error);
        }
    }
    return (MethodHandle) linkage.get();
}

/**
 * Matches createCallSite's shape: three Object parameters and an Object result.
 */
private static MethodType bootstrapType() {
    Class<?>[] types = {Object.class, Object.class, Object.class};
    return MethodType.methodType(Object.class, types);
}

// Lazily linked call sites, cached per index together with any linkage failure.
private static final class Linkage {
    /**
     * Indices 0 to 78. Slot 1 holds the bootstrap handle, and every other index belongs to exactly
     * one accessor.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(79);
    /**
     * On success keep passes a null error, and on failure a null value, so get() needs to test
     * only error.
     */
    final Object value;
    final LinkageError error;

    Linkage(Object newValue, LinkageError newError) {
        value = newValue;
        error = newError;
    }

    /**
     * compareAndSet installs the entry only while the cell is null, so the first thread to finish
     * wins. The method returns whatever the cell holds, which may be another thread's result
     * rather than the one just built.
     */
    static Linkage keep(int index, Object newValue, LinkageError newError) {
        cells.compareAndSet(index, null, new Linkage(newValue, newError));
        return cells.get(index);
    }

    /**
     * A cached failure is rethrown on every call, so a slot that failed once never retries.
     */
    Object get() {
        if (error != null) {
            throw error;
        }
        return value;
    }

    /**
     * Runs the bootstrap with its arguments and checks the result. It must be a CallSite whose
     * target type equals args[2], the MethodType the caller asked for, or a ClassCastException or
     * WrongMethodTypeException follows.
     */
    static Object linkCallSite(MethodHandle bootstrap, Object... args) {
        try {
            Object site = bootstrap.invokeWithArguments(args);
            if (!(site instanceof CallSite)) {
                throw new ClassCastException();
            }
            if (!((CallSite) site).getTarget().type().equals(args[2])) {
                throw new WrongMethodTypeException();
            }
            return site;
        } catch (Error error) {
            throw error;
        } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
        }
    }

    /**
     * Requires a bootstrap with at least two parameters and a Lookup first. It then invokes it and
     * passes the result through an identity handle for the class in args[2], which casts or
     * unboxes the value to that type.
     */
    static Object constant(MethodHandle bootstrap, Object... args) {
        try {
            if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
        } catch (Error error) {
            throw error;
        } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
        }
    }

    /**
     * Maps a reflective exception to a LinkageError: a cause that already is one is returned as it
     * is, and otherwise an error of matching kind is built.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
        if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
        }
        // This is the default. It is replaced below for the three known subtypes, so a
        // NoSuchMethodException becomes a NoSuchMethodError with the same message.
        LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
        if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
        }
        if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
        }
        if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
        }
        // The cause chain keeps the underlying cause if there is one, and otherwise the reflective
        // exception itself.
        error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
        return error;
    }

    /**
     * The cast to T is erased, so any throwable, checked or not, is thrown as it is. The
     * RuntimeException return type only lets callers write throw before the call so the compiler
     * sees the method end.
     */
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/**
 * No-argument site type returning PlayerDataManager, used only by slot 0.
 */
private static MethodType playerDataManagerType() {
    Class<?>[] types = {};
    return MethodType.methodType(PlayerDataManager.class, types);
}

/**
 * Slot 2, a no-argument site returning SeasonsLite. It is called while the instance is being
 * built, to construct the configuration field.
 */
private static SeasonsLite getPlugin() {
    Linkage linkage = Linkage.cells.get(2);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(2, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", pluginType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(2, null, error);
        }
    }
    try {
        return (SeasonsLite) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * No-argument site type returning SeasonsLite, shared by the six plugin accessors in slots 2, 4,
 * 23, 36, 51 and 66.
 */
private static MethodType pluginType() {
    Class<?>[] types = {};
    return MethodType.methodType(SeasonsLite.class, types);
}

/**
 * Slot 3, called during construction to fill scheduler1, which every too-high task then uses.
 */
private static BukkitScheduler getScheduler() {
    Linkage linkage = Linkage.cells.get(3);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(3, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", schedulerType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(3, null, error);
        }
    }
    try {
        return (BukkitScheduler) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * No-argument site type returning BukkitScheduler, used by slots 3, 35 and 50.
 */
private static MethodType schedulerType() {
    Class<?>[] types = {};
    return MethodType.methodType(BukkitScheduler.class, types);
}

/**
 * Slot 4, fetched once when run() schedules the 20-tick task, which it names as the owner.
 */
private static SeasonsLite getTaskPlugin() {
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(4, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", pluginType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(4, null, error);
        }
    }
    try {
        return (SeasonsLite) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 5, read on every pass for the empty-online check at the top of the task.
 */
private static Server getServer() {
    Linkage linkage = Linkage.cells.get(5);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(5, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(5, null, error);
        }
    }
    try {
        return (Server) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * No-argument site type returning Server, used by slots 5, 65 and 78.
 */
private static MethodType serverType() {
    Class<?>[] types = {};
    return MethodType.methodType(Server.class, types);
}

/**
 * Slot 6 returns a raw Collection, which run() casts to a collection of players for its loop.
 */
private static Collection getOnlinePlayers() {
    Linkage linkage = Linkage.cells.get(6);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(6, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", collectionType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(6, null, error);
        }
    }
    try {
        return (Collection) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * No-argument site type returning a raw Collection, used by slots 6, 18 and 77.
 */
private static MethodType collectionType() {
    Class<?>[] types = {};
    return MethodType.methodType(Collection.class, types);
}

/**
 * Slot 7, linked and invoked for each player that reaches the world check; run() does not keep its
 * result.
 */
private static ConfigManager getConfigManager() {
    Linkage linkage = Linkage.cells.get(7);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(7, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", configManagerType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(7, null, error);
        }
    }
    try {
        return (ConfigManager) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

private static MethodType configManagerType() {
    Class<?>[] types = {};
    return MethodType.methodType(ConfigManager.class, types);
}

/**
 * True when the player is offline or their world's name is not in ConfigManager.worldlist. Each
 * band task checks it on every run, so the task ends once the player logs out or moves to an
 * unlisted world.
 */
private static boolean stops(Player user) {
    return !user.isOnline() || !ConfigManager.worldlist.contains(user.getWorld().getName());
}

/**
 * Slot 8 is an (Object,Object)boolean site. run() passes the list from Resolver and the world
 * name, and moves to the next player on false.
 */
private static boolean isWorldListed(Object worldUsed, Object worldName) {
    Linkage linkage = Linkage.cells.get(8);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(8, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectBooleanType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(8, null, error);
        }
    }
    try {
        return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(worldUsed, worldName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Two Object arguments and a primitive boolean result, used only by slot 8.
 */
private static MethodType twoObjectBooleanType() {
    Class<?>[] types = {Object.class, Object.class};
    return MethodType.methodType(boolean.class, types);
}

/**
 * Slot 9, an (Object)boolean site. A true result makes run() skip the player for this pass.
 */
private static boolean isFlagSet(Object flag) {
    Linkage linkage = Linkage.cells.get(9);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(9, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", oneObjectBooleanType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(9, null, error);
        }
    }
    try {
        return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(flag);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * One Object argument and a primitive boolean result, used only by slot 9.
 */
private static MethodType oneObjectBooleanType() {
    Class<?>[] types = {Object.class};
    return MethodType.methodType(boolean.class, types);
}

/**
 * Slot 10 reads the player's flag by name. The boxed result goes straight to isFlagSet without
 * being unboxed here.
 */
private static Boolean getFlag(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(10);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(10, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", flagType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(10, null, error);
        }
    }
    try {
        return (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Two Object arguments and a boxed Boolean result, used only by slot 10.
 */
private static MethodType flagType() {
    Class<?>[] types = {Object.class, Object.class};
    return MethodType.methodType(Boolean.class, types);
}

/**
 * Slot 11 turns the getStat1 reading into a primitive double for the above-40 test that clears
 * effects.
 */
private static double unbox1(Object value) {
    Linkage linkage = Linkage.cells.get(11);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(11, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(11, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * One Object argument and a primitive double result, shared by all eighteen unbox accessors.
 */
private static MethodType unboxType() {
    Class<?>[] types = {Object.class};
    return MethodType.methodType(double.class, types);
}

/**
 * Slot 12 reads a value from the player data manager by name; it feeds the above-40
 * effect-clearing test.
 */
private static Double getStat1(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(12);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(12, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(12, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Two Object arguments, the data manager and the player name, and a boxed Double result, shared by
 * all eighteen getStat accessors.
 */
private static MethodType statType() {
    Class<?>[] types = {Object.class, Object.class};
    return MethodType.methodType(Double.class, types);
}

/**
 * Slot 13 unboxes the getStat2 reading for the below-130 test that also clears effects.
 */
private static double unbox2(Object value) {
    Linkage linkage = Linkage.cells.get(13);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(13, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(13, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 14, the second input of the effect-clearing test, read once per pass for each checked
 * player.
 */
private static Double getStat2(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(14);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(14, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(14, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 15 unboxes the reading that is compared with 160 before the heat kill.
 */
private static double unbox3(Object value) {
    Linkage linkage = Linkage.cells.get(15);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(15, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(15, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 16 supplies the lethal-heat reading, read on every pass whatever the band tasks are doing.
 */
private static Double getStat3(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(16);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(16, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(16, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 17 is an (Object,Object,Object)String site. run() passes the configured message, a
 * decrypted token and the player name, then sends the result to each recipient.
 */
private static String formatMessage(Object message, Object token, Object playerName) {
    Linkage linkage = Linkage.cells.get(17);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(17, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", formatType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(17, null, error);
        }
    }
    try {
        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(message, token, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Three Object arguments and a String result, used by the two message formatters in slots 17 and
 * 76.
 */
private static MethodType formatType() {
    Class<?>[] types = {Object.class, Object.class, Object.class};
    return MethodType.methodType(String.class, types);
}

/**
 * Slot 18 returns the players that receive the heat death message, fetched once per death.
 */
private static Collection getRecipients() {
    Linkage linkage = Linkage.cells.get(18);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(18, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", collectionType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(18, null, error);
        }
    }
    try {
        return (Collection) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 19 unboxes the reading for the lower bound (above 140) of the too-high band.
 */
private static double unbox4(Object value) {
    Linkage linkage = Linkage.cells.get(19);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(19, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(19, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 20 is called with the name from user.getPlayer() rather than the cached playerName.
 */
private static Double getStat4(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(20);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(20, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(20, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 21 unboxes the reading for the upper bound (below 160) of the too-high band, evaluated only
 * when the lower bound already holds.
 */
private static double unbox5(Object value) {
    Linkage linkage = Linkage.cells.get(21);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(21, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(21, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 22, the second too-high reading, also looked up by the name from user.getPlayer().
 */
private static Double getStat5(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(22);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(22, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(22, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 23 names the owner plugin of each too-high task, fetched once per task start.
 */
private static SeasonsLite getTaskPluginA() {
    Linkage linkage = Linkage.cells.get(23);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(23, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", pluginType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(23, null, error);
        }
    }
    try {
        return (SeasonsLite) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 24 unboxes the per-run reading inside the too-high task, which is compared with 140 to
 * decide whether to stop.
 */
private static double unbox6(Object value) {
    Linkage linkage = Linkage.cells.get(24);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(24, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(24, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 25 is called from the too-high lambda every 50 ticks for as long as that task lives.
 */
private static Double getStat6(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(25);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(25, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(25, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 26 is a site with seven Object parameters and no result. The tick counts arrive boxed from
 * the fade-in, stay and fade-out accessors.
 */
private static void sendTitle(Object titleSender, Object player, Object overheatingTitle, Object overheatingSubtitle, Object fadeInTicks, Object stayTicks, Object fadeOutTicks) {
    Linkage linkage = Linkage.cells.get(26);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(26, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendTitleType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(26, null, error);
        }
    }
    try {
        ((CallSite) linkage.get()).getTarget().invokeExact(titleSender, player, overheatingTitle, overheatingSubtitle, fadeInTicks, stayTicks, fadeOutTicks);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Seven Object parameters and a void result, shared by the four title senders in slots 26, 41, 56
 * and 69.
 */
private static MethodType sendTitleType() {
    Class<?>[] types = {Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class};
    return MethodType.methodType(void.class, types);
}

/**
 * Slot 27 returns the title sender passed as the first argument of sendTitle; it is fetched again
 * on every run.
 */
private static Title getTitle() {
    Linkage linkage = Linkage.cells.get(27);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(27, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", titleType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(27, null, error);
        }
    }
    try {
        return (Title) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * No-argument site type returning Title, used by slots 27, 42, 57 and 70.
 */
private static MethodType titleType() {
    Class<?>[] types = {};
    return MethodType.methodType(Title.class, types);
}

/**
 * Slot 28 takes an int and returns an Integer, so boxing happens in the linked target; run()
 * passes 10.
 */
private static Integer fadeInTicks(int value) {
    Linkage linkage = Linkage.cells.get(28);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(28, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", ticksType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(28, null, error);
        }
    }
    try {
        return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 29, the stay time of the too-high title; run() passes 70.
 */
private static Integer stayTicks(int value) {
    Linkage linkage = Linkage.cells.get(29);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(29, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", ticksType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(29, null, error);
        }
    }
    try {
        return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 30, the fade-out time; run() passes 10, so one showing lasts 10 + 70 + 10 = 90 ticks.
 */
private static Integer fadeOutTicks(int value) {
    Linkage linkage = Linkage.cells.get(30);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(30, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", ticksType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(30, null, error);
        }
    }
    try {
        return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * A primitive int argument and a boxed Integer result, shared by the twelve tick accessors.
 */
private static MethodType ticksType() {
    Class<?>[] types = {int.class};
    return MethodType.methodType(Integer.class, types);
}

/**
 * Slot 31 unboxes the reading for the high band's lower test (above 130).
 */
private static double unbox7(Object value) {
    Linkage linkage = Linkage.cells.get(31);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(31, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(31, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 32, the first high-band reading, looked up by playerName.
 */
private static Double getStat7(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(32);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(32, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(32, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 33 unboxes the reading for the high band's upper test (below 140), evaluated only after the
 * lower test passes.
 */
private static double unbox8(Object value) {
    Linkage linkage = Linkage.cells.get(33);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(33, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(33, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 34, the second high-band reading at task start.
 */
private static Double getStat8(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(34);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(34, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(34, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 35 is fetched per high-band task start, and its result is kept in a local that the lambda
 * later cancels through.
 */
private static BukkitScheduler getScheduler2() {
    Linkage linkage = Linkage.cells.get(35);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(35, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", schedulerType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(35, null, error);
        }
    }
    try {
        return (BukkitScheduler) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 36 names the owner plugin of each high-band task.
 */
private static SeasonsLite getTaskPluginB() {
    Linkage linkage = Linkage.cells.get(36);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(36, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", pluginType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(36, null, error);
        }
    }
    try {
        return (SeasonsLite) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 37 unboxes the per-run reading for the below-130 stop test.
 */
private static double unbox9(Object value) {
    Linkage linkage = Linkage.cells.get(37);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(37, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(37, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 38, read every 100 ticks while a high-band task lives.
 */
private static Double getStat9(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(38);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(38, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(38, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 39 unboxes the per-run reading for the above-140 stop test, reached only when the below-130
 * test is false.
 */
private static double unbox10(Object value) {
    Linkage linkage = Linkage.cells.get(39);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(39, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(39, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 40, the second per-run high-band reading.
 */
private static Double getStat10(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(40);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(40, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(40, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 41 shows the high-band title, once every 100 ticks, including on the cancelling run.
 */
private static void sendTitle2(Object titleSender, Object player, Object hotTitle, Object hotDamageSubtitle, Object fadeInTicks, Object stayTicks, Object fadeOutTicks) {
    Linkage linkage = Linkage.cells.get(41);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(41, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendTitleType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(41, null, error);
        }
    }
    try {
        ((CallSite) linkage.get()).getTarget().invokeExact(titleSender, player, hotTitle, hotDamageSubtitle, fadeInTicks, stayTicks, fadeOutTicks);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 42 returns the title sender for the high band, fetched on every run.
 */
private static Title getTitle2() {
    Linkage linkage = Linkage.cells.get(42);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(42, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", titleType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(42, null, error);
        }
    }
    try {
        return (Title) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 43, fade-in for the high-band title; run() passes 10.
 */
private static Integer fadeInTicks2(int value) {
    Linkage linkage = Linkage.cells.get(43);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(43, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", ticksType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(43, null, error);
        }
    }
    try {
        return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 44, stay time for the high-band title; run() passes 70.
 */
private static Integer stayTicks2(int value) {
    Linkage linkage = Linkage.cells.get(44);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(44, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", ticksType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(44, null, error);
        }
    }
    try {
        return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 45, fade-out for the high-band title; run() passes 10.
 */
private static Integer fadeOutTicks2(int value) {
    Linkage linkage = Linkage.cells.get(45);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(45, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", ticksType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(45, null, error);
        }
    }
    try {
        return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 46 unboxes the reading for the low band's upper test (below 40).
 */
private static double unbox11(Object value) {
    Linkage linkage = Linkage.cells.get(46);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(46, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(46, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 47, the first low-band reading at task start.
 */
private static Double getStat11(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(47);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(47, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(47, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 48 unboxes the reading for the low band's lower test (above 30).
 */
private static double unbox12(Object value) {
    Linkage linkage = Linkage.cells.get(48);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(48, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(48, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 49, the second low-band reading at task start.
 */
private static Double getStat12(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(49);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(49, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(49, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 50 is fetched per low-band task start, and the same reference schedules and cancels that
 * task.
 */
private static BukkitScheduler getScheduler3() {
    Linkage linkage = Linkage.cells.get(50);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(50, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", schedulerType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(50, null, error);
        }
    }
    try {
        return (BukkitScheduler) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 51 names the owner plugin of each low-band task.
 */
private static SeasonsLite getTaskPluginC() {
    Linkage linkage = Linkage.cells.get(51);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(51, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", pluginType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(51, null, error);
        }
    }
    try {
        return (SeasonsLite) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 52 unboxes the per-run reading for the above-40 stop test.
 */
private static double unbox13(Object value) {
    Linkage linkage = Linkage.cells.get(52);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(52, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(52, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 53, read every 100 ticks while a low-band task lives.
 */
private static Double getStat13(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(53);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(53, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(53, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 54 unboxes the per-run reading for the below-30 stop test.
 */
private static double unbox14(Object value) {
    Linkage linkage = Linkage.cells.get(54);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(54, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(54, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 55, the second per-run low-band reading.
 */
private static Double getStat14(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(55);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(55, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(55, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 56 shows the low-band title, including on the run that cancels.
 */
private static void sendTitle3(Object titleSender, Object player, Object coolTitle, Object coldDamageSubtitle, Object fadeInTicks, Object stayTicks, Object fadeOutTicks) {
    Linkage linkage = Linkage.cells.get(56);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(56, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendTitleType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(56, null, error);
        }
    }
    try {
        ((CallSite) linkage.get()).getTarget().invokeExact(titleSender, player, coolTitle, coldDamageSubtitle, fadeInTicks, stayTicks, fadeOutTicks);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 57 returns the title sender for the low band.
 */
private static Title getTitle3() {
    Linkage linkage = Linkage.cells.get(57);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(57, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", titleType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(57, null, error);
        }
    }
    try {
        return (Title) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 58, fade-in for the low-band title; run() passes 10.
 */
private static Integer fadeInTicks3(int value) {
    Linkage linkage = Linkage.cells.get(58);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(58, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", ticksType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(58, null, error);
        }
    }
    try {
        return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 59, stay time for the low-band title; run() passes 70.
 */
private static Integer stayTicks3(int value) {
    Linkage linkage = Linkage.cells.get(59);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(59, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", ticksType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(59, null, error);
        }
    }
    try {
        return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 60, fade-out for the low-band title; run() passes 10.
 */
private static Integer fadeOutTicks3(int value) {
    Linkage linkage = Linkage.cells.get(60);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(60, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", ticksType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(60, null, error);
        }
    }
    try {
        return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 61 unboxes the reading for the coldest band's upper test (below 30).
 */
private static double unbox15(Object value) {
    Linkage linkage = Linkage.cells.get(61);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(61, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(61, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 62, the first coldest-band reading at task start.
 */
private static Double getStat15(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(62);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(62, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(62, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 63 unboxes the reading for the coldest band's lower test (above 20).
 */
private static double unbox16(Object value) {
    Linkage linkage = Linkage.cells.get(63);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(63, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(63, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 64, the second coldest-band reading at task start.
 */
private static Double getStat16(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(64);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(64, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(64, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 65 returns the server whose scheduler runs and cancels each coldest-band task.
 */
private static Server getServer2() {
    Linkage linkage = Linkage.cells.get(65);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(65, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(65, null, error);
        }
    }
    try {
        return (Server) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 66 names the owner plugin of each coldest-band task.
 */
private static SeasonsLite getTaskPluginD() {
    Linkage linkage = Linkage.cells.get(66);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(66, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", pluginType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(66, null, error);
        }
    }
    try {
        return (SeasonsLite) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 67 unboxes the per-run reading; above 30 ends the coldest-band task.
 */
private static double unbox17(Object value) {
    Linkage linkage = Linkage.cells.get(67);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(67, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(67, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 68, read every 50 ticks while a coldest-band task lives.
 */
private static Double getStat17(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(68);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(68, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(68, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 69 shows the coldest-band title, only on runs that do not cancel.
 */
private static void sendTitle4(Object titleSender, Object player, Object frozenTitle, Object frozenSubtitle, Object fadeInTicks, Object stayTicks, Object fadeOutTicks) {
    Linkage linkage = Linkage.cells.get(69);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(69, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendTitleType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(69, null, error);
        }
    }
    try {
        ((CallSite) linkage.get()).getTarget().invokeExact(titleSender, player, frozenTitle, frozenSubtitle, fadeInTicks, stayTicks, fadeOutTicks);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 70 returns the title sender for the coldest band.
 */
private static Title getTitle4() {
    Linkage linkage = Linkage.cells.get(70);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(70, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", titleType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(70, null, error);
        }
    }
    try {
        return (Title) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 71, fade-in for the coldest-band title; run() passes 10.
 */
private static Integer fadeInTicks4(int value) {
    Linkage linkage = Linkage.cells.get(71);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(71, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", ticksType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(71, null, error);
        }
    }
    try {
        return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 72, stay time for the coldest-band title; run() passes 70.
 */
private static Integer stayTicks4(int value) {
    Linkage linkage = Linkage.cells.get(72);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(72, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", ticksType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(72, null, error);
        }
    }
    try {
        return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 73, fade-out for the coldest-band title; run() passes 10.
 */
private static Integer fadeOutTicks4(int value) {
    Linkage linkage = Linkage.cells.get(73);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(73, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", ticksType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(73, null, error);
        }
    }
    try {
        return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 74 unboxes the reading compared with 20 for the cold kill.
 */
private static double unbox18(Object value) {
    Linkage linkage = Linkage.cells.get(74);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(74, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(74, null, error);
        }
    }
    try {
        return (double) ((CallSite) linkage.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 75 supplies the lethal-cold reading on every pass.
 */
private static Double getStat18(Object playerData, Object playerName) {
    Linkage linkage = Linkage.cells.get(75);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(75, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", statType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(75, null, error);
        }
    }
    try {
        return (Double) ((CallSite) linkage.get()).getTarget().invokeExact(playerData, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 76 formats the cold death message with the same three-argument shape as slot 17.
 */
private static String formatMessage2(Object message, Object token, Object playerName) {
    Linkage linkage = Linkage.cells.get(76);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(76, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", formatType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(76, null, error);
        }
    }
    try {
        return (String) ((CallSite) linkage.get()).getTarget().invokeExact(message, token, playerName);
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 77 returns the players that receive the cold death message, fetched once per death.
 */
private static Collection getRecipients2() {
    Linkage linkage = Linkage.cells.get(77);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(77, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", collectionType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(77, null, error);
        }
    }
    try {
        return (Collection) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

/**
 * Slot 78, used once by run() to reach the scheduler that starts the 20-tick checker.
 */
private static Server getServer3() {
    Linkage linkage = Linkage.cells.get(78);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(78, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(78, null, error);
        }
    }
    try {
        return (Server) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.rethrow(thrown);
    }
}

}
