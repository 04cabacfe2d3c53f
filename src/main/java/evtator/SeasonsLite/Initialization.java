/*
 * Runs the plugin's startup. The constructor loads configuration, prepares data, registers the
 * command, listeners and scheduled systems, then logs which of four configured flags is set. Most
 * steps go through small static helpers. Each one links a CallSite the first time it is called,
 * caches it in a numbered slot of CallSiteLinkage.cells and calls its target with invokeExact, so
 * each helper's MethodType must match the arguments it passes exactly. Shared state is that slot
 * table plus the values stored and read through ReflectionHelper by numeric id.
 */
package evtator.SeasonsLite;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReferenceArray;

import evtator.SeasonsLite.Commands.MainCommand;
import evtator.SeasonsLite.Listeners.PlayerListener;
import evtator.SeasonsLite.Systems.Bathing.BathingSystem;
import evtator.SeasonsLite.Systems.Bathing.OutsideSwimmingChecker;
import evtator.SeasonsLite.Systems.Bathing.SeasonsSwimmingSystem;
import evtator.SeasonsLite.Systems.Calendar.CalendarSystem;
import evtator.SeasonsLite.Systems.Movement.MoveSystem;
import evtator.SeasonsLite.Systems.Pulse.PulseChecker;
import evtator.SeasonsLite.Systems.Pulse.PulseSystem;
import evtator.SeasonsLite.Systems.Sounds.SoundSystem;
import evtator.SeasonsLite.Weather.WeatherSystem;
import evtator.SeasonsLite.NMS.ReflectionHelper;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;

/**
 * All startup work runs in the constructor, so each new instance repeats every registration and
 * hands itself to ReflectionHelper again under the same id.
 */
public class Initialization
{
    private static Initialization instance;
    /**
     * Public and mutable; nothing in this class adds entries to it.
     */
    public ArrayList<String> worlds = new ArrayList<>();

    private final SeasonsLite seasonsLite;
    private Configuration config;
    private final FileConfiguration fileConfiguration;

    /**
     * Returns whatever ReflectionHelper holds under the id the constructor writes, cast to
     * Initialization.
     */
    public static Initialization getInstance()
    {
        return (Initialization) ReflectionHelper.getStaticField(631991240);
    }

    /**
     * Order matters: the FileConfiguration and the Configuration are built before anything reads
     * them, registration follows prepareData, and tellTheSeason runs last because it reads the
     * Configuration stored by initConfig.
     */
    public Initialization(SeasonsLite seasonsLite)
    {
        // Publishes this instance before any other step, so code reached during the rest of
        // construction can already call getInstance.
        ReflectionHelper.setStaticField(631991240, this);

        this.seasonsLite = seasonsLite;
        // The plugin is passed as a plain Object; the linked target takes Object and returns
        // FileConfiguration, matching fileConfigurationType.
        fileConfiguration = loadConfiguration(seasonsLite);

        initConfig();

        try
        {
            // An IOException from the linked target reaches this catch because
            // CallSiteLinkage.pass rethrows checked exceptions unchanged; if handleError returns
            // normally, startup goes on to registration.
            prepareData();
        }
        catch (IOException e)
        {
            handleError(e);
        }

        registerCommands();
        registerListeners();
        registerSchedulers();
        loadWorlds();

        // Prints an empty line between the step messages and the season message.
        consoleMsg("");

        tellTheSeason();
    }

    /**
     * Logs a step message, then builds a Configuration from the plugin read back through
     * ReflectionHelper and stores it under the id that tellTheSeason later reads.
     */
    private void initConfig()
    {
        try
        {
            // Messages are stored encoded and decoded at runtime
            char[] cs = ""
                    .toCharArray();
            // Every message in this class follows the same pattern: one char of the array is XORed
            // with a constant, then the array and an int key made of two 16-bit halves go to
            // decryptString.
            cs[30] ^= 0xb97;
            consoleMsg(Configuration$Initialization.decryptString(cs, 8582 << 16 | 0x5f55));
            // The Configuration is stored through ReflectionHelper.setField rather than by direct
            // assignment, under the id that tellTheSeason reads back with getField.
            ReflectionHelper.setField(this, -1704694908,
                    new Configuration((SeasonsLite) ReflectionHelper.getField(this, -1362269307)));
        }
        catch (Throwable undeclared)
        {
            // rethrow lets any Throwable, checked or not, leave this method unwrapped without a
            // throws clause.
            throw rethrow(undeclared);
        }
    }

    /**
     * Logs the step, then registers all five listeners in one varargs call.
     */
    private void registerListeners()
    {
        char[] cs = ""
                .toCharArray();
        cs[5] ^= 0x1935;
        consoleMsg(Configuration$Initialization.decryptString(cs, 2928 << 16 | 0x2d2));
        // These BathingSystem and WeatherSystem objects are separate from the ones
        // registerSchedulers creates; each call builds its own instance.
        register(new PlayerListener(), new BathingSystem(), new MoveSystem(), new SeasonsSwimmingSystem(),
                new WeatherSystem());
    }

    /**
     * Only logs a message; no world is read here and worlds is left unchanged.
     */
    private void loadWorlds()
    {
        char[] cs = ""
                .toCharArray();
        cs[0] ^= 0x12a6;
        consoleMsg(Configuration$Initialization.decryptString(cs, 20069 << 16 | 0x4730));
    }

    /**
     * Checks four flags in a fixed order and logs at most one message, for the first flag that is
     * enabled; if none is enabled nothing is printed. Each branch reads the Configuration again
     * through ReflectionHelper, then passes it to a read helper that returns Boolean and a test
     * helper that returns boolean.
     */
    private void tellTheSeason()
    {
        // The Boolean from readFirstFlag is passed to isFirstEnabled as an Object, matching
        // booleanObjectType.
        if(isFirstEnabled(readFirstFlag((Configuration) ReflectionHelper.getField(this, -1704694908))))
        {
            char[] cs = ""
                    .toCharArray();
            cs[35] ^= 0x6aac;
            consoleMsg(Configuration$Initialization.decryptString(cs, 28932 << 16 | 0x31ae));
        }
        else if(isSecondEnabled(readSecondFlag((Configuration) ReflectionHelper.getField(this, -1704694908))))
        {
            char[] cs = ""
                    .toCharArray();
            cs[38] ^= 0x25e3;
            consoleMsg(Configuration$Initialization.decryptString(cs, 18728 << 16 | 0x7feb));
        }
        else if(isThirdEnabled(readThirdFlag((Configuration) ReflectionHelper.getField(this, -1704694908))))
        {
            char[] cs = ""
                    .toCharArray();
            cs[17] ^= 0x260f;
            consoleMsg(Configuration$Initialization.decryptString(cs, 16393 << 16 | 0x218e));
        }
        else if(isFourthEnabled(readFourthFlag((Configuration) ReflectionHelper.getField(this, -1704694908))))
        {
            char[] cs = ""
                    .toCharArray();
            cs[46] ^= 0x1d1a;
            consoleMsg(Configuration$Initialization.decryptString(cs, 14472 << 16 | 0x5e9c));
        }
    }


    //Private Methods
    private void consoleMsg(String msg)
    {
        // Fetches the console sender through its linked call site on every message instead of
        // keeping a reference.
        consoleSender().sendMessage(msg);
    }

    /**
     * Every listener is registered against the same plugin object, which is fetched from
     * ReflectionHelper again for each one.
     */
    private void register(Listener... listeners)
    {
        for (Listener listener : listeners)
            pluginManager().registerEvents(listener, (SeasonsLite) ReflectionHelper.getField(this, -1362269307));
    }

    /**
     * Bootstrap for every call site. The name argument is parsed as a base-32 integer (for example
     * Integer.valueOf("10", 32) gives 32) and passed to ReflectionHelper.findMethod. The method
     * found is unreflected with the caller's lookup, adapted with asType to the requested
     * MethodType and wrapped in a ConstantCallSite whose target never changes. All parameters are
     * Object, matching bootstrapType.
     */
    private static Object createConstantCallSite(Object lookup, Object name, Object type) {
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // asType makes the handle's type equal the requested type, which CallSiteLinkage.site
            // then checks exactly; an access failure becomes a BootstrapMethodError.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(ReflectionHelper.findMethod(
                    Integer.valueOf((String) name, 32))).asType((MethodType) type));
        } catch (ClassNotFoundException | IllegalAccessException e) {
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * T is erased, so the cast does nothing at runtime and the original throwable propagates as
     * is; the RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }

    /**
     * Pattern shared by every linked helper below. The helper reads its slot, here slot 0, and if
     * it is empty bootstraps a CallSite for its MethodType and keeps it. A LinkageError during
     * linking is kept instead, so each later call rethrows that same error without retrying. If
     * two threads link at once, keep returns whichever entry won the slot.
     */
    private static FileConfiguration loadConfiguration(Object plugin) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(0)) == null)
            try {
                // bootstrapHandle runs first, so a failure to find the bootstrap method also
                // surfaces here and becomes the LinkageError cached in this slot.
                scall = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fileConfigurationType()), null);
            } catch (LinkageError err) {
                // Caching the error here means this helper stays failed for the rest of the run
                // rather than trying to link again.
                scall = CallSiteLinkage.keep(0, null, err);
            }
        try {
            // invokeExact requires the call's static type, (Object)FileConfiguration through the
            // cast, to equal the target's type exactly, or it throws WrongMethodTypeException.
            return (FileConfiguration) ((CallSite) scall.get()).getTarget().invokeExact(plugin);
        } catch (Throwable thrown) {
            // pass rethrows the target's exception unchanged, including checked exceptions.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Caches the bootstrap method handle in slot 1, so every other slot's linking reuses one
     * lookup and a failed lookup is cached and rethrown by get on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(1)) == null)
            try {
                // Looks up a static method of this class with bootstrapType, the (Object, Object,
                // Object)Object shape of createConstantCallSite.
                scall = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Initialization.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException err) {
                // failure turns the reflection exception into the matching LinkageError, so this
                // slot, like the others, caches only LinkageErrors.
                scall = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(err));
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(1, null, err);
            }
        return (MethodHandle) scall.get();
    }

    /**
     * Lookup, name and type in, call site out, all typed as Object.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class);
    }

    private static MethodType fileConfigurationType() {
        return MethodType.methodType(FileConfiguration.class, Object.class);
    }

    /**
     * Takes no arguments; an IOException from the target passes through pass, which is why the
     * method declares it for the constructor's catch.
     */
    private static void prepareData() throws IOException {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(2)) == null)
            try {
                scall = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(2, null, err);
            }
        try {
            ((CallSite) scall.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType voidNoArgType() {
        return MethodType.methodType(void.class);
    }

    /**
     * The error is passed as Object to a target returning void.
     */
    private static void handleError(Object error) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(3)) == null)
            try {
                scall = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(3, null, err);
            }
        try {
            ((CallSite) scall.get()).getTarget().invokeExact(error);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType voidObjectType() {
        return MethodType.methodType(void.class, Object.class);
    }

    /**
     * Uses the (Object, Object)void shape built by voidTwoObjectType; command and executor are
     * passed through without checks.
     */
    private static void registerCommand(Object command, Object executor) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(4)) == null)
            try {
                scall = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTwoObjectType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(4, null, err);
            }
        try {
            ((CallSite) scall.get()).getTarget().invokeExact(command, executor);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Logs the step, then looks up a PluginCommand on the plugin by a decoded name and hands it,
     * with a new MainCommand, to registerCommand.
     */
    private void registerCommands()
    {
        char[] cs = ""
                .toCharArray();
        cs[8] ^= 0x29dd;
        consoleMsg(Configuration$Initialization.decryptString(cs, 28108 << 16 | 0x6214));

        // The plugin is read back from ReflectionHelper under the same id that register and
        // initConfig use.
        SeasonsLite lite = (SeasonsLite) ReflectionHelper.getField(this, -1362269307);
        char[] cs1 = "".toCharArray();
        cs1[0] ^= 0x4de7;
        registerCommand(getCommand(lite,
                Configuration$Initialization.decryptString(cs1, 18442 << 16 | 0x4558)), new MainCommand());
    }

    private static MethodType voidTwoObjectType() {
        return MethodType.methodType(void.class, Object.class, Object.class);
    }

    /**
     * Plugin and command name are both passed as Object, and the result is cast to PluginCommand
     * to match pluginCommandType.
     */
    private static PluginCommand getCommand(Object plugin, Object command) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(5)) == null)
            try {
                scall = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginCommandType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(5, null, err);
            }
        try {
            return (PluginCommand) ((CallSite) scall.get()).getTarget().invokeExact(plugin, command);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType pluginCommandType() {
        return MethodType.methodType(PluginCommand.class, Object.class, Object.class);
    }

    /**
     * Slots 6 through 16 serve the scheduling helpers. Each is linked separately even where two
     * share a MethodType, so their targets can differ.
     */
    private static void scheduleDefaults() {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(6)) == null)
            try {
                scall = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(6, null, err);
            }
        try {
            ((CallSite) scall.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static void scheduleCalendar(Object calendarSystem) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(7)) == null)
            try {
                scall = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(7, null, err);
            }
        try {
            ((CallSite) scall.get()).getTarget().invokeExact(calendarSystem);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static void scheduleOutsideSwimming(Object outsideSwimmingChecker) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(8)) == null)
            try {
                scall = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(8, null, err);
            }
        try {
            ((CallSite) scall.get()).getTarget().invokeExact(outsideSwimmingChecker);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static void scheduleMovement() {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(9)) == null)
            try {
                scall = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(9, null, err);
            }
        try {
            ((CallSite) scall.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static void schedulePulse() {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(10)) == null)
            try {
                scall = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(10, null, err);
            }
        try {
            ((CallSite) scall.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static void scheduleWeather() {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(11)) == null)
            try {
                scall = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(11, null, err);
            }
        try {
            ((CallSite) scall.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static void scheduleBathing() {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(12)) == null)
            try {
                scall = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(12, null, err);
            }
        try {
            ((CallSite) scall.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static void schedulePulseChecker(Object pulseChecker) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(13)) == null)
            try {
                scall = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(13, null, err);
            }
        try {
            ((CallSite) scall.get()).getTarget().invokeExact(pulseChecker);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static void scheduleBathingSystem(Object bathingSystem) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(14)) == null)
            try {
                scall = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(14, null, err);
            }
        try {
            ((CallSite) scall.get()).getTarget().invokeExact(bathingSystem);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static void scheduleWeatherSystem(Object weatherSystem) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(15)) == null)
            try {
                scall = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(15, null, err);
            }
        try {
            ((CallSite) scall.get()).getTarget().invokeExact(weatherSystem);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static void scheduleSoundSystem(Object soundSystem) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(16)) == null)
            try {
                scall = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(16, null, err);
            }
        try {
            ((CallSite) scall.get()).getTarget().invokeExact(soundSystem);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Logs the step, then calls the scheduling helpers in a fixed order; helpers that take an
     * argument get a newly built system object.
     */
    private void registerSchedulers()
    {
        char[] cs = ""
                .toCharArray();
        cs[19] ^= 0x232f;
        consoleMsg(Configuration$Initialization.decryptString(cs, 15701 << 16 | 0x270));

        scheduleDefaults();
        scheduleCalendar(new CalendarSystem());
        scheduleOutsideSwimming(new OutsideSwimmingChecker());
        scheduleMovement();
        schedulePulse();
        // The PulseSystem is neither stored nor passed on; any effect it has comes from its
        // constructor alone.
        new PulseSystem();
        scheduleWeather();
        scheduleBathing();
        schedulePulseChecker(new PulseChecker());
        // A new BathingSystem, distinct from the listener instance made in registerListeners.
        scheduleBathingSystem(new BathingSystem());
        scheduleWeatherSystem(new WeatherSystem());
        scheduleSoundSystem(new SoundSystem());
    }

    /**
     * Slots 17 through 24 alternate between test helpers returning boolean and read helpers
     * returning Boolean, one pair for each flag.
     */
    private static boolean isFirstEnabled(Object value) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(17)) == null)
            try {
                scall = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanObjectType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(17, null, err);
            }
        try {
            return (boolean) ((CallSite) scall.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType booleanObjectType() {
        return MethodType.methodType(boolean.class, Object.class);
    }

    /**
     * Returns a boxed Boolean, which is null if the target returns null; the paired test helper
     * receives it as Object.
     */
    private static Boolean readFirstFlag(Object configuration) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(18)) == null)
            try {
                scall = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxedBooleanType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(18, null, err);
            }
        try {
            return (Boolean) ((CallSite) scall.get()).getTarget().invokeExact(configuration);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType boxedBooleanType() {
        return MethodType.methodType(Boolean.class, Object.class);
    }

    private static boolean isSecondEnabled(Object value) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(19)) == null)
            try {
                scall = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanObjectType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(19, null, err);
            }
        try {
            return (boolean) ((CallSite) scall.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static Boolean readSecondFlag(Object configuration) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(20)) == null)
            try {
                scall = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxedBooleanType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(20, null, err);
            }
        try {
            return (Boolean) ((CallSite) scall.get()).getTarget().invokeExact(configuration);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static boolean isThirdEnabled(Object value) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(21)) == null)
            try {
                scall = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanObjectType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(21, null, err);
            }
        try {
            return (boolean) ((CallSite) scall.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static Boolean readThirdFlag(Object configuration) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(22)) == null)
            try {
                scall = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxedBooleanType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(22, null, err);
            }
        try {
            return (Boolean) ((CallSite) scall.get()).getTarget().invokeExact(configuration);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static boolean isFourthEnabled(Object value) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(23)) == null)
            try {
                scall = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanObjectType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(23, null, err);
            }
        try {
            return (boolean) ((CallSite) scall.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static Boolean readFourthFlag(Object configuration) {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(24)) == null)
            try {
                scall = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxedBooleanType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(24, null, err);
            }
        try {
            return (Boolean) ((CallSite) scall.get()).getTarget().invokeExact(configuration);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 25; the target takes no arguments and returns the console sender.
     */
    private static ConsoleCommandSender consoleSender() {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(25)) == null)
            try {
                scall = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", consoleSenderType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(25, null, err);
            }
        try {
            return (ConsoleCommandSender) ((CallSite) scall.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType consoleSenderType() {
        return MethodType.methodType(ConsoleCommandSender.class);
    }

    /**
     * Slot 26, the last of the 27 slots in cells.
     */
    private static PluginManager pluginManager() {
        CallSiteLinkage scall;
        if ((scall = CallSiteLinkage.cells.get(26)) == null)
            try {
                scall = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType()), null);
            } catch (LinkageError err) {
                scall = CallSiteLinkage.keep(26, null, err);
            }
        try {
            return (PluginManager) ((CallSite) scall.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType pluginManagerType() {
        return MethodType.methodType(PluginManager.class);
    }

    /**
     * Holds one linked result per slot: either a value (a CallSite, or for slot 1 a MethodHandle)
     * or the LinkageError that linking raised. An entry is never replaced once set.
     */
    private static final class CallSiteLinkage {

        //Sync table that stores callsites
        final static AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(27);
        /**
         * get treats a non-null error as the outcome and ignores value in that case.
         */
        final Object value; final LinkageError error; CallSiteLinkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        /**
         * compareAndSet writes only into an empty slot, so when threads race the first entry stays
         * and every caller gets that entry back from cells.get.
         */
        static CallSiteLinkage keep(int n, Object value, LinkageError error) {
            //only the first linkage stored for a cell is kept
            cells.compareAndSet(n, null, new CallSiteLinkage(value, error)); return cells.get(n);
        }
        /**
         * Rethrows the cached error on every call, so a failed link fails the same way each time.
         */
        Object get() { if (this.error != null) throw this.error; else return this.value; }
        //Returns  backing callsite
        static Object site(MethodHandle bsm, Object... bsmArgs) {
            // Runs the bootstrap with lookup, name and type, then checks that it returned a
            // CallSite whose target type equals the requested MethodType in bsmArgs[2].
            try {
                Object csObj = bsm.invokeWithArguments(bsmArgs);
                // The ClassCastException and WrongMethodTypeException thrown here are not Errors,
                // so the catch below wraps them in a BootstrapMethodError, a LinkageError that the
                // callers then cache.
                if (!(csObj instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) csObj).getTarget().type().equals(bsmArgs[2])) throw new WrongMethodTypeException();
                return csObj;
            } catch (Error err) { throw err; } catch (Throwable ex) { throw new BootstrapMethodError(ex); }
        }

        static Object constant(MethodHandle bsm, Object... bsmArgs) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) bsmArgs[2]).invoke(bsm.invokeWithArguments(bsmArgs));
            } catch (Error err) { throw err; } catch (Throwable ex) { throw new BootstrapMethodError(ex); }
        }

        /**
         * Turns a reflection exception into the LinkageError a JVM link would raise. A
         * LinkageError cause is returned as is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and any other type to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException wrap) {
            if (wrap.getCause() instanceof LinkageError) return (LinkageError) wrap.getCause();
            LinkageError err = new IncompatibleClassChangeError(wrap.getMessage());
            if (wrap instanceof IllegalAccessException) err = new IllegalAccessError(wrap.getMessage());
            if (wrap instanceof NoSuchMethodException) err = new NoSuchMethodError(wrap.getMessage());
            if (wrap instanceof NoSuchFieldException) err = new NoSuchFieldError(wrap.getMessage());
            // The new error's cause is the wrapped exception's cause, or the exception itself when
            // it has none, so the first stack trace is kept.
            err.initCause(wrap.getCause() == null ? wrap:wrap.getCause()); return err;
        }
        /**
         * Same erased-cast rethrow as Initialization.rethrow; every helper uses it so target
         * exceptions surface unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
