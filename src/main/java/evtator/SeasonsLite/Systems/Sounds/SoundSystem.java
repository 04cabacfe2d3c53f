/*
 * Schedules a repeating synchronous Bukkit task that, while players are online, plays a configured
 * sound at each player's location when the player's world is in a stored list and two string
 * checks let it through. Every outside call goes through a private static helper that links a
 * CallSite on first use, keeps it in its own slot of CallSiteCache.cells and then calls its target
 * with invokeExact. Shared state lives in static fields read and written through MemberInvoker by
 * integer keys. The Random written by the static initializer must exist before run reads it back
 * under the same key. A linkage failure is kept in its slot and thrown again on every later call
 * to that helper.
 */
package evtator.SeasonsLite.Systems.Sounds;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import evtator.SeasonsLite.Managers.ConfigManager;
import evtator.SeasonsLite.SeasonsLite;
import evtator.SeasonsLite.Systems.Temperature.MemberInvoker;

import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class SoundSystem {

    static long random;

    /**
     * Not read by any code shown here; the initial delay in run is the literal 300L instead.
     */
    static final int low = 300;

    /**
     * Passed as the second argument to both random helpers in run, each time alongside the shared
     * Random.
     */
    static final int high = 900;

    static Random random1;

    static {
        // run reads this key back and casts it to Random, so this write must happen first; the
        // static initializer guarantees that before any call to run.
        MemberInvoker.writeStaticField(1987774488, new Random());
    }

    public void run() {
        // Derives the repeat period: an int from the shared Random and high, turned into a long by
        // computeDelay and stored under a key. The schedule call reads that key as its period
        // argument, so this write must come before scheduling, or the Long unboxing would hit
        // whatever value the field held before.
        MemberInvoker.writeStaticField(318638043, computeDelay(randomBelow((Random) MemberInvoker.readStaticField(1987774488), high)));
        // Bukkit treats the 300 as the initial delay in ticks and the stored value as the period.
        // Both are evaluated once, when the task is scheduled, so later writes to the stored key
        // do not change the period of this task.
        getTaskServer().getScheduler().scheduleSyncRepeatingTask(getPlugin(), () -> {
            // When no one is online the tick ends here, which also skips the rewrite of the stored
            // period below.
            if(getServer().getOnlinePlayers().isEmpty())
                return;
            // Rewrites the stored period on every tick that has players. The task already
            // scheduled keeps the period it was given, so only code that reads the key later sees
            // the new value.
            MemberInvoker.writeStaticField(318638043, toLongPeriod(nextRandomIntPeriod((Random) MemberInvoker.readStaticField(1987774488), high)));
            for(Player player : onlinePlayers()) {
                // The returned value is discarded. The call still links slot 8 on first use and
                // invokes its target once for each player.
                getConfigManager();
                // Players whose world name is not in the list stored under this key are skipped;
                // the stored value must be an ArrayList or the cast fails.
                if(!listContains((ArrayList) MemberInvoker.readStaticField(-1071642656), player.getWorld().getName()))
                    continue;
                // Builds the package name of the running server implementation's class through
                // four chained helpers: the server, its class, the class's package, and that
                // package's name.
                String serverPackage = packageName(classPackage(classOf(getServerInstance())));
                char[] separator = "".toCharArray();
                separator[1] ^= 0x38b4;
                // The helper's Object result is cast to String[]. Index 3 is read next, so the
                // split must produce at least four parts, or an ArrayIndexOutOfBoundsException
                // ends this run of the task.
                String[] split = (String[]) splitValues(serverPackage, StringDecryptWorker.decryptString(separator, 5890 << 16 | 0x34d3));
                char[] skipToken = "".toCharArray();
                skipToken[0] ^= 0x358f;
                // This is a return, not a continue, so a match ends the whole tick and no later
                // player in the loop gets a sound.
                if(shouldSkip(split[3], StringDecryptWorker.decryptString(skipToken, 27274 << 16 | 0x7fc0)))
                    return;
                // The value stored under this key must be a String; it is compared against the
                // token built below.
                String storedValue = (String) MemberInvoker.readStaticField(-594606073);
                char[] allowToken = "".toCharArray();
                allowToken[1] ^= 0x69a6;
                // The sound is played only when checkAllowed returns false.
                if(!checkAllowed(storedValue, StringDecryptWorker.decryptString(allowToken, 3540 << 16 | 0x2848))) {
                    FileConfiguration config = getConfig(getPluginForConfig());
                    char[] volumePath = "".toCharArray();
                    volumePath[1] ^= 0x5e4f;
                    // The volume is read as a double from the plugin's main configuration and
                    // narrowed to float for playSound.
                    float volume = (float) getDouble(config, StringDecryptWorker.decryptString(volumePath, 20282 << 16 | 0x35ab));
                    FileConfiguration soundConfig = getSoundConfig(getPluginForSoundConfig());
                    char[] pitchPath = "".toCharArray();
                    pitchPath[12] ^= 0x319c;
                    // The pitch comes from a second configuration that is reached through its own
                    // plugin helper (slot 21) and its own config helper (slot 20).
                    float pitch = (float) getSoundDouble(soundConfig, StringDecryptWorker.decryptString(pitchPath, 6862 << 16 | 0x7064));
                    // The sound object stored under this key must be a Sound. World.playSound is
                    // used instead of Player.playSound, so other nearby players in that world hear
                    // it as well.
                    player.getWorld().playSound(player.getLocation(), (Sound) MemberInvoker.readStaticField(691669003), volume, pitch);
                }
            }
        }, 300L, (Long) MemberInvoker.readStaticField(318638043));
    }

    // Links a call site to the method registered under the base-32 encoded name.
    private static Object bootstrap(Object lookup, Object name, Object type) {
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // The found method is unreflected and adapted with asType to the requested call-site
            // type. ConstantCallSite fixes that target for good, so each slot links exactly one
            // method.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(MemberInvoker.findMethod(Integer.valueOf((String) name, 32)))
                    .asType((MethodType) type));
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // Only ClassNotFoundException and IllegalAccessException are wrapped here; any other
            // exception leaves bootstrap unchanged.
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * This is the pattern every helper below follows. Read the helper's slot; if it is empty, link
     * a call site through the bootstrap handle with a fixed MethodType and store the result or the
     * LinkageError. Then invoke the site's target. Slot 0 has type (int)long.
     */
    private static long computeDelay(int delay) {
        // A null slot means this helper has never been linked. Once a slot is filled it is never
        // reset, so linking is attempted at most once per slot that succeeds in storing.
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // keep stores only if the slot is still empty. Two threads that link at the same
                // time both end up using whichever entry was stored first.
                linked = SoundSystem.CallSiteCache.keep(0, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.longFromIntType()), null);
            } catch (LinkageError error) {
                // The error is stored rather than thrown at once. The get call below throws it now
                // and on every later call, with no second attempt to link.
                linked = SoundSystem.CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's types to match the site type exactly: an int argument
            // and a long result here, matching longFromIntType. Changing either side produces a
            // WrongMethodTypeException.
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(delay);
        } catch (Throwable thrown) {
            // Any Throwable from the target, checked ones included, is rethrown unchanged through
            // pass; the throw keyword only satisfies the compiler.
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 1 holds the bootstrap MethodHandle itself rather than a CallSite. Every other slot
     * calls this while linking, so an error stored here is thrown into each of those slots'
     * LinkageError handlers and stored there as well.
     */
    private static MethodHandle bootstrapHandle() {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(1, MethodHandles.lookup().findStatic(SoundSystem.class, "", SoundSystem.bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted to a LinkageError by failure, so the
                // slot always stores an Error type that get can throw.
                linked = SoundSystem.CallSiteCache.keep(1, null, SoundSystem.CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Three Object parameters and an Object result, matching the bootstrap method's declared
        // signature exactly, which findStatic requires.
        Class[] parameters = new Class[]{Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType longFromIntType() {
        // Shared by slot 0 (computeDelay) and slot 5 (toLongPeriod).
        Class[] parameters = new Class[]{Integer.TYPE};
        return MethodType.methodType(Long.TYPE, parameters);
    }

    /**
     * Slot 2, with type (Object,int)int. The Random is passed as Object so the call matches
     * intFromObjectIntType exactly.
     */
    private static int randomBelow(Object random, int bound) {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(2, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.intFromObjectIntType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(random, bound);
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    private static MethodType intFromObjectIntType() {
        // Shared by slot 2 (randomBelow) and slot 6 (nextRandomIntPeriod).
        Class[] parameters = new Class[]{Object.class, Integer.TYPE};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Slot 3, no arguments. run passes its result as the owning plugin of the scheduled task.
     */
    private static SeasonsLite getPlugin() {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(3, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.seasonsLiteType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (SeasonsLite) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    private static MethodType seasonsLiteType() {
        // Shared by slots 3, 18 and 21, the three helpers that return SeasonsLite.
        Class[] parameters = new Class[0];
        return MethodType.methodType(SeasonsLite.class, parameters);
    }

    /**
     * Slot 4, no arguments. run uses its result only for the empty-player check at the start of
     * each tick.
     */
    private static Server getServer() {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(4, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.serverType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    private static MethodType serverType() {
        // Shared by slots 4, 13 and 23, the three no-argument helpers that return Server.
        Class[] parameters = new Class[0];
        return MethodType.methodType(Server.class, parameters);
    }

    /**
     * Slot 5, type (int)long. Inside the task it turns the freshly drawn int into the long that is
     * stored back under the period key.
     */
    private static long toLongPeriod(int ticks) {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(5, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.longFromIntType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(ticks);
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 6, the same type as slot 2 but linked separately, so each slot's link success or stored
     * error is independent of the other.
     */
    private static int nextRandomIntPeriod(Object random, int bound) {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(6, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.intFromObjectIntType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(random, bound);
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 7. The site type returns a raw Collection, so the cast to Collection<? extends Player>
     * is unchecked and the element type is trusted at the loop.
     */
    private static Collection<? extends Player> onlinePlayers() {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(7, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.collectionType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (Collection<? extends Player>) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    private static MethodType collectionType() {
        Class[] parameters = new Class[0];
        return MethodType.methodType(Collection.class, parameters);
    }

    /**
     * Slot 8, no arguments. Its ConfigManager result is not used by run.
     */
    private static ConfigManager getConfigManager() {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(8, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.configManagerType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (ConfigManager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    private static MethodType configManagerType() {
        Class[] parameters = new Class[0];
        return MethodType.methodType(ConfigManager.class, parameters);
    }

    /**
     * Slot 9. run receives a boolean from the stored list and the player's world name, and skips
     * the player when it is false.
     */
    private static boolean listContains(Object worldsList, Object worldName) {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(9, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.booleanFromTwoObjectsType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(worldsList, worldName);
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    private static MethodType booleanFromTwoObjectsType() {
        // Shared by slots 9, 15 and 16, all of which take two Objects and return a boolean.
        Class[] parameters = new Class[]{Object.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Slot 10, type (Object)String. It is the last step of the chain that starts at
     * getServerInstance.
     */
    private static String packageName(Object pkg) {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(10, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.stringFromObjectType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(pkg);
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    private static MethodType stringFromObjectType() {
        Class[] parameters = new Class[]{Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 11, type (Object)Package. It takes the Class produced by classOf.
     */
    private static Package classPackage(Object clazz) {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(11, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.packageFromObjectType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (Package) ((CallSite) linked.get()).getTarget().invokeExact(clazz);
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    private static MethodType packageFromObjectType() {
        Class[] parameters = new Class[]{Object.class};
        return MethodType.methodType(Package.class, parameters);
    }

    /**
     * Slot 12, type (Object)Class. It returns the raw Class so the result matches
     * classFromObjectType under invokeExact.
     */
    private static Class classOf(Object server) {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(12, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.classFromObjectType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(server);
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    private static MethodType classFromObjectType() {
        Class[] parameters = new Class[]{Object.class};
        return MethodType.methodType(Class.class, parameters);
    }

    /**
     * Slot 13. It uses the same type as getServer but is a separate slot with its own link state.
     */
    private static Server getServerInstance() {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(13);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(13, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.serverType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(13, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 14. It returns a plain Object to match objectFromTwoObjectsType; the caller casts the
     * result to String[].
     */
    private static Object splitValues(Object packageName, Object token) {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(14);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(14, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.objectFromTwoObjectsType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(14, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(packageName, token);
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    private static MethodType objectFromTwoObjectsType() {
        Class[] parameters = new Class[]{Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 15. A true result makes run return and drop the rest of the tick.
     */
    private static boolean shouldSkip(Object serverVersionComponent, Object skipToken) {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(15);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(15, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.booleanFromTwoObjectsType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(serverVersionComponent, skipToken);
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 16. A false result lets run read the volume and pitch and play the sound.
     */
    private static boolean checkAllowed(Object value, Object allowToken) {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(16);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(16, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.booleanFromTwoObjectsType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(16, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value, allowToken);
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 17, type (Object)FileConfiguration. It is fed the plugin returned by slot 18.
     */
    private static FileConfiguration getConfig(Object plugin) {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(17);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(17, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.fileConfigurationFromObjectType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(17, null, error);
            }
        }
        try {
            return (FileConfiguration) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    private static MethodType fileConfigurationFromObjectType() {
        // Shared by slots 17 and 20.
        Class[] parameters = new Class[]{Object.class};
        return MethodType.methodType(FileConfiguration.class, parameters);
    }

    /**
     * Slot 18. This is a separate slot from getPlugin, so the config path links independently of
     * the task-owner path.
     */
    private static SeasonsLite getPluginForConfig() {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(18);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(18, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.seasonsLiteType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(18, null, error);
            }
        }
        try {
            return (SeasonsLite) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 19. The double result is narrowed to float by the caller for use as the volume.
     */
    private static double getDouble(Object config, Object path) {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(19);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(19, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.doubleFromTwoObjectsType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(19, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(config, path);
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    private static MethodType doubleFromTwoObjectsType() {
        // Shared by slots 19 and 22.
        Class[] parameters = new Class[]{Object.class, Object.class};
        return MethodType.methodType(Double.TYPE, parameters);
    }

    /**
     * Slot 20. It is fed the plugin returned by slot 21, and run reads the pitch from its result.
     */
    private static FileConfiguration getSoundConfig(Object plugin) {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(20);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(20, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.fileConfigurationFromObjectType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(20, null, error);
            }
        }
        try {
            return (FileConfiguration) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 21. It returns the plugin whose configuration supplies the pitch.
     */
    private static SeasonsLite getPluginForSoundConfig() {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(21);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(21, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.seasonsLiteType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(21, null, error);
            }
        }
        try {
            return (SeasonsLite) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 22. The double result is narrowed to float by the caller for use as the pitch.
     */
    private static double getSoundDouble(Object config, Object path) {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(22);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(22, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.doubleFromTwoObjectsType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(22, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(config, path);
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 23. run takes the scheduler from this server to register the repeating task; it is the
     * highest index, so cells needs a length of at least 24.
     */
    private static Server getTaskServer() {
        SoundSystem.CallSiteCache linked = SoundSystem.CallSiteCache.cells.get(23);
        if (linked == null) {
            try {
                linked = SoundSystem.CallSiteCache.keep(23, SoundSystem.CallSiteCache.site(SoundSystem.bootstrapHandle(), MethodHandles.lookup(), "", SoundSystem.serverType()), null);
            } catch (LinkageError error) {
                linked = SoundSystem.CallSiteCache.keep(23, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw SoundSystem.CallSiteCache.pass(thrown);
        }
    }

    // Holds the linked value or the linkage error for each call site slot.
    private static final class CallSiteCache {
        /**
         * One slot per helper, indices 0 to 23. Adding a helper needs an unused index and, past
         * 23, a longer array.
         */
        static final AtomicReferenceArray<SoundSystem.CallSiteCache> cells = new AtomicReferenceArray(24);
        /**
         * keep is always called with either a value and a null error or a null value and an error,
         * so get returns the value only when linking succeeded.
         */
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * First writer wins: the compare-and-set succeeds only on an empty slot. The slot is then
         * read back, so the returned entry may not be the one this caller built.
         */
        static SoundSystem.CallSiteCache keep(int cache, Object result, LinkageError failure) {
            cells.compareAndSet(cache, null, new SoundSystem.CallSiteCache(result, failure));
            return cells.get(cache);
        }

        /**
         * Throws the stored LinkageError on every call that reaches this entry, so a failed slot
         * fails the same way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * The arguments are the lookup, the name and the MethodType, passed on to the bootstrap
         * handle. The result must be a CallSite whose target type equals the requested type, here
         * arguments[2]; otherwise ClassCastException or WrongMethodTypeException is raised and
         * wrapped below.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                // Errors such as BootstrapMethodError pass through unchanged; only non-Error
                // throwables get wrapped.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap handle must take at least two parameters, the first being
                // MethodHandles.Lookup. The result is then passed through an identity handle of
                // the class in arguments[2], which casts it to that class.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError. For example, a
         * NoSuchMethodException without a cause becomes a NoSuchMethodError whose cause is that
         * exception; an exception whose cause is already a LinkageError yields that cause itself.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            LinkageError result;
            if (error.getCause() instanceof LinkageError) {
                result = (LinkageError) error.getCause();
            } else {
                // The default applies to any type not matched below; the three later checks
                // replace it for their exception type.
                result = new IncompatibleClassChangeError(error.getMessage());
                if (error instanceof IllegalAccessException) {
                    result = new IllegalAccessError(error.getMessage());
                }

                if (error instanceof NoSuchMethodException) {
                    result = new NoSuchMethodError(error.getMessage());
                }

                if (error instanceof NoSuchFieldException) {
                    result = new NoSuchFieldError(error.getMessage());
                }

                // The original cause is kept when there is one; otherwise the reflective exception
                // itself becomes the cause.
                result.initCause(error.getCause() == null ? error : error.getCause());
            }

            return result;
        }

        /**
         * The cast to T is erased, so any Throwable, checked ones included, is thrown unchanged
         * without wrapping. The RuntimeException return type lets callers write throw pass(...) so
         * the compiler sees the branch end, but the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }
}
