/*
 * Sets up and reads a YAML world list kept in the plugin's data folder. run() builds a file path
 * under that folder and loads it as YAML. If configExists reports false, it fills a shared list
 * with world names and writes the YAML back; otherwise it replaces the shared list with one read
 * from the YAML. Shared static state is kept behind ReflectionHelper under numeric keys. Each
 * private helper calls through a method handle made by a bootstrap, and stores either the linked
 * call site or its linkage error in one of thirteen CallSiteLink cells, so the first stored
 * outcome is reused on later calls.
 */
package evtator.SeasonsLite.Managers;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import evtator.SeasonsLite.SeasonsLite;
import evtator.SeasonsLite.NMS.ReflectionHelper;

import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds no per-instance state; constructing one only registers it as the object that getInstance
 * hands back.
 */
public class ConfigManager {
    
    private static ConfigManager instance;
    public static ArrayList<String> worldlist;
    private static SeasonsLite seasonsLite;

    // Static fields are written and read through the dispatcher by numeric key
    static {
        // Starts the list under this key empty, so run() has a list to append world names to
        // before anything replaces it.
        ReflectionHelper.setStaticField(-2098301311, new ArrayList<>());
        // fetchPlugin links and invokes its call site here, during class initialization, so any
        // failure from that linking surfaces the first time the class is initialized.
        ReflectionHelper.setStaticField(938636923, fetchPlugin());
    }
    
    /**
     * Returns whatever the constructor most recently stored under this key, so it is only
     * meaningful after a ConfigManager has been constructed.
     */
    public static ConfigManager getInstance() {return (ConfigManager) ReflectionHelper.getStaticField(-462850440);}
    
    /**
     * The plugin argument is not kept; constructing a second instance replaces the one getInstance
     * returns.
     */
    public ConfigManager(SeasonsLite plugin) {ReflectionHelper.setStaticField(-462850440, this);
        
    }
    
    /**
     * Relies on the static initializer having stored the plugin, because the data folder is taken
     * from it. An IOException raised while filling and saving the list is caught and handed to
     * logError rather than propagated.
     */
    public static void run() throws IOException {
        File dataFolder = dataFolderOf((SeasonsLite) ReflectionHelper.getStaticField(938636923));
        char[] cs = "".toCharArray();
        cs[8] ^= 0x546b;
        // The decryptString key packs two halves: 24000 << 16 is 1,572,864,000 with the low 16
        // bits zero, so OR-ing 0x4071 (16,497) just adds it, giving 1,572,880,497.
        final File file = new File(dataFolder, ConfigManager$ConfigManager.decryptString(cs, 24000 << 16 | 0x4071));
        // The YAML is loaded before the existence check, so both branches work on the same
        // fileConfiguration.
        YamlConfiguration fileConfiguration = loadYaml(file);
        // When configExists returns false, the list is rebuilt and saved; otherwise the stored
        // list replaces it and nothing is written.
        if (!configExists(file)) {
            try {
                // The guard tests the list from getConfiguredWorlds, but the loop walks the
                // separate list from getWorlds; an empty first list skips appending altogether.
                if (!getConfiguredWorlds().isEmpty()) {
                    for (World world : (List<World>) getWorlds()) {
                        // Appends each World's name to the shared list with no duplicate check.
                        addWorldName((ArrayList) ReflectionHelper.getStaticField(-2098301311), world.getName());
                    }
                }

                char[] cs1 = "".toCharArray();
                cs1[2] ^= 0x302c;
                // Hands the YAML, a decrypted key string, and the shared list, in that order, to
                // loadWorldList; here 2830 << 16 | 0x4af2 works out to 185,466,880 + 19,186 =
                // 185,486,066.
                loadWorldList(fileConfiguration, ConfigManager$ConfigManager.decryptString(cs1, 2830 << 16 | 0x4af2), (ArrayList) ReflectionHelper.getStaticField(-2098301311));
                char[] cs2 = "".toCharArray();
                cs2[2] ^= 0x764b;
                // Swaps the shared list for getConfigList's result under another key (10239 << 16
                // | 0x579e = 671,045,534); the cast throws ClassCastException unless an ArrayList
                // or null comes back.
                ReflectionHelper.setStaticField(-2098301311, (ArrayList) getConfigList(fileConfiguration, ConfigManager$ConfigManager.decryptString(cs2, 10239 << 16 | 0x579e)));
                // Writes after the swap, to the same file the YAML was loaded from.
                saveConfig(fileConfiguration, file);
            } catch (IOException e) {
                // Only IOException is caught here; other failures from the helpers leave run()
                // unhandled.
                logError(e);
            }
        } else{
            char[] cs1 = "".toCharArray();
            cs1[2] ^= 0x4e50;
            // An existing file's list replaces the shared one, read with the key 30684 << 16 |
            // 0x653b, which is 2,010,906,624 + 25,915 = 2,010,932,539 and still fits in a positive
            // int.
            ReflectionHelper.setStaticField(-2098301311, (ArrayList) readConfigList(fileConfiguration, ConfigManager$ConfigManager.decryptString(cs1, 30684 << 16 | 0x653b)));

        }

    }

    // Call site bootstrap: the name is a base-32 key of the target method
    private static Object bootstrap(final Object lookup, final Object name, final Object type) {
        // The name is parsed as a base-32 integer, so "10" yields 32, and the method
        // ReflectionHelper.findMethod returns for that number is unreflected and adapted with
        // asType. A name that is not base-32 raises NumberFormatException, which escapes here and
        // is wrapped by CallSiteLink.link.
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(ReflectionHelper.findMethod(Integer.valueOf((String) name, 32)))
                    .asType((MethodType) type));
        } catch (ClassNotFoundException | IllegalAccessException ex) {
            // Reports access and class failures as BootstrapMethodError, the error the JVM uses
            // for a failed call site bootstrap.
            throw new BootstrapMethodError(ex);
        }
    }

    /**
     * Links a call site of type ()SeasonsLite on first use and caches it in cell 0. A LinkageError
     * during linking is cached instead, so later calls rethrow that same error rather than retry.
     */
    private static SeasonsLite fetchPlugin() {
        CallSiteLink callSiteLink = CallSiteLink.cells.get(0);
        if(callSiteLink == null) 
            try {
                callSiteLink = CallSiteLink.keep(0, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", pluginType()), null);
            } catch (LinkageError LE) {
                callSiteLink = CallSiteLink.keep(0, null, LE);
            }
        try {
            // invokeExact needs the exact type ()SeasonsLite, which link has already checked
            // against pluginType.
            return (SeasonsLite) ((CallSite) callSiteLink.get()).getTarget().invokeExact();
        } catch (Throwable e) { throw CallSiteLink.pass(e);
        }
    }

    /**
     * Shared by every helper as the bootstrap entry point; cell 1 caches a static handle on
     * ConfigManager whose type bootstrapType gives as (Object, Object, Object)Object, the shape of
     * bootstrap's parameters.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLink callsiteLink = CallSiteLink.cells.get(1);
        if (callsiteLink == null) {
            try {
                callsiteLink = CallSiteLink.keep(1, MethodHandles.lookup().findStatic(ConfigManager.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // failure converts the reflective exception first, because a cell can only hold a
                // LinkageError.
                callsiteLink = CallSiteLink.keep(1, null, CallSiteLink.failure(e));
            } catch (LinkageError E) {
                callsiteLink = CallSiteLink.keep(1, null, E);
            }
        }
        // Throws the cached error instead of returning when the lookup failed.
        return (MethodHandle) callsiteLink.get();
    }
    
    /**
     * Three Object parameters, so link can pass lookup, name and type through invokeWithArguments.
     */
    private static MethodType bootstrapType() {return MethodType.methodType(Object.class, new Class<?>[] { Object.class, Object.class, Object.class });}
    
    private static MethodType pluginType() {return MethodType.methodType(SeasonsLite.class, new Class<?>[] {});}

    /**
     * Same lazy pattern on cell 2 with type (Object)File; the plugin is passed as Object, so the
     * resolved target must accept that after asType.
     */
    private static File dataFolderOf(final Object plugin) {
        CallSiteLink callSiteLink = CallSiteLink.cells.get(2);
        if(callSiteLink == null) 
            try {
                callSiteLink = CallSiteLink.keep(2, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", fileType()), null);
            } catch (LinkageError LE) {
                callSiteLink = CallSiteLink.keep(2, null, LE);
            }
        try {
            return (File) ((CallSite) callSiteLink.get()).getTarget().invokeExact(plugin);
        } catch (Throwable e) { throw CallSiteLink.pass(e);
        }
    }

    private static MethodType fileType() {return MethodType.methodType(File.class, new Class<?>[] { Object.class });}
    
    private static YamlConfiguration loadYaml(final Object file) {
        CallSiteLink callSiteLink = CallSiteLink.cells.get(3);
        if(callSiteLink == null) 
            try {
                callSiteLink = CallSiteLink.keep(3, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", yamlType()), null);
            } catch (LinkageError LE) {
                callSiteLink = CallSiteLink.keep(3, null, LE);
            }
        try {
            return (YamlConfiguration) ((CallSite) callSiteLink.get()).getTarget().invokeExact(file);
        } catch (Throwable e) { throw CallSiteLink.pass(e);
        }
    }

    private static MethodType yamlType() {return MethodType.methodType(YamlConfiguration.class, new Class<?>[] { Object.class });}
    
    /**
     * invokeExact requires the primitive boolean return to match booleanType exactly; a boxed
     * Boolean cast would not link.
     */
    private static boolean configExists(final Object file) {
        CallSiteLink callSiteLink = CallSiteLink.cells.get(4);
        if(callSiteLink == null) 
            try {
                callSiteLink = CallSiteLink.keep(4, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            } catch (LinkageError LE) {
                callSiteLink = CallSiteLink.keep(4, null, LE);
            }
        try {
            return (boolean) ((CallSite) callSiteLink.get()).getTarget().invokeExact(file);
        } catch (Throwable e) { throw CallSiteLink.pass(e);
        }
    }

    private static MethodType booleanType() {return MethodType.methodType(boolean.class, new Class<?>[] { Object.class });}
    
    /**
     * Cells 5 and 6 share listType but are separate cells, so each of these two helpers links its
     * own call site.
     */
    private static List getConfiguredWorlds() {
        CallSiteLink callSiteLink = CallSiteLink.cells.get(5);
        if(callSiteLink == null) 
            try {
                callSiteLink = CallSiteLink.keep(5, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
            } catch (LinkageError LE) {
                callSiteLink = CallSiteLink.keep(5, null, LE);
            }
        try {
            return (List) ((CallSite) callSiteLink.get()).getTarget().invokeExact();
        } catch (Throwable e) { throw CallSiteLink.pass(e);
        }
    }
    
    private static MethodType listType() {return MethodType.methodType(List.class, new Class<?>[] {});}
    
    private static List getWorlds() {
        CallSiteLink callSiteLink = CallSiteLink.cells.get(6);
        if(callSiteLink == null) 
            try {
                callSiteLink = CallSiteLink.keep(6, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
            } catch (LinkageError LE) {
                callSiteLink = CallSiteLink.keep(6, null, LE);
            }
        try {
            return (List) ((CallSite) callSiteLink.get()).getTarget().invokeExact();
        } catch (Throwable e) { throw CallSiteLink.pass(e);
        }
    }
    
    /**
     * Cell 7, typed (Object, Object)boolean; the boolean result is ignored in run().
     */
    private static boolean addWorldName(final Object worlds, final Object worldName) {
        CallSiteLink callSiteLink = CallSiteLink.cells.get(7);
        if(callSiteLink == null) 
            try {
                callSiteLink = CallSiteLink.keep(7, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType()), null);
            } catch (LinkageError LE) {
                callSiteLink = CallSiteLink.keep(7, null, LE);
            }
        try {
            return (boolean) ((CallSite) callSiteLink.get()).getTarget().invokeExact(worlds, worldName);
        } catch (Throwable e) { throw CallSiteLink.pass(e);
        }
    }

    private static MethodType booleanPairType() {return MethodType.methodType(boolean.class, new Class<?>[] { Object.class, Object.class });}
    
    /**
     * Cell 8, returning nothing; arguments are forwarded untouched in the order run() gives them.
     */
    private static void loadWorldList(final Object arg1, final Object arg2, final Object arg3) {
        CallSiteLink callSiteLink = CallSiteLink.cells.get(8);
        if(callSiteLink == null) 
            try {
                callSiteLink = CallSiteLink.keep(8, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", voidTripleType()), null);
            } catch (LinkageError LE) {
                callSiteLink = CallSiteLink.keep(8, null, LE);
            }
        try {
            ((CallSite) callSiteLink.get()).getTarget().invokeExact(arg1, arg2, arg3);
        } catch (Throwable e) { throw CallSiteLink.pass(e);
        }
    }

    private static MethodType voidTripleType() {return MethodType.methodType(void.class, new Class<?>[] { Object.class, Object.class, Object.class });}
    
    /**
     * Cells 9 and 12 share objectPairType yet are linked separately, so they can resolve to
     * different targets.
     */
    private static Object getConfigList(final Object arg1, final Object arg2) {
        CallSiteLink callSiteLink = CallSiteLink.cells.get(9);
        if(callSiteLink == null) 
            try {
                callSiteLink = CallSiteLink.keep(9, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", objectPairType()), null);
            } catch (LinkageError LE) {
                callSiteLink = CallSiteLink.keep(9, null, LE);
            }
        try {
            return (Object) ((CallSite) callSiteLink.get()).getTarget().invokeExact(arg1, arg2);
        } catch (Throwable e) { throw CallSiteLink.pass(e);
        }
    }

    private static MethodType objectPairType() {return MethodType.methodType(Object.class, new Class<?>[] { Object.class, Object.class });}
    
    /**
     * Declares IOException so the catch in run() compiles; pass rethrows the target's exception
     * unchanged, so an IOException from it reaches that catch.
     */
    private static void saveConfig(final Object config, final Object file) throws IOException {
        CallSiteLink callSiteLink = CallSiteLink.cells.get(10);
        if(callSiteLink == null) 
            try {
                callSiteLink = CallSiteLink.keep(10, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType()), null);
            } catch (LinkageError LE) {
                callSiteLink = CallSiteLink.keep(10, null, LE);
            }
        try {
            ((CallSite) callSiteLink.get()).getTarget().invokeExact(config, file);
        } catch (Throwable e) { throw CallSiteLink.pass(e);
        }
    }

    private static MethodType voidPairType() {return MethodType.methodType(void.class, new Class<?>[] { Object.class, Object.class });}
    
    /**
     * Cell 11, the last helper that run() uses, reached only from the IOException catch.
     */
    private static void logError(final Object error) {
        CallSiteLink callSiteLink = CallSiteLink.cells.get(11);
        if(callSiteLink == null) 
            try {
                callSiteLink = CallSiteLink.keep(11, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", voidSingleType()), null);
            } catch (LinkageError LE) {
                callSiteLink = CallSiteLink.keep(11, null, LE);
            }
        try {
            ((CallSite) callSiteLink.get()).getTarget().invokeExact(error);
        } catch (Throwable e) { throw CallSiteLink.pass(e);
        }
    }

    private static MethodType voidSingleType() {return MethodType.methodType(void.class, new Class<?>[] { Object.class });}
    
    private static Object readConfigList(final Object arg1, final Object arg2) {
        CallSiteLink callSiteLink = CallSiteLink.cells.get(12);
        if(callSiteLink == null) 
            try {
                callSiteLink = CallSiteLink.keep(12, CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", objectPairType()), null);
            } catch (LinkageError LE) {
                callSiteLink = CallSiteLink.keep(12, null, LE);
            }
        try {
            return (Object) ((CallSite) callSiteLink.get()).getTarget().invokeExact(arg1, arg2);
        } catch (Throwable e) { throw CallSiteLink.pass(e);
        }
    }

    /**
     * Holds either a linked target or the LinkageError met while linking, one per cell; the
     * thirteen cells cover the indices 0 through 12 used above.
     */
    private static final class CallSiteLink { 
        static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<>(13);
        final Object target; 
        final LinkageError linkError;
        CallSiteLink(final Object target, final LinkageError linkError) {
            this.target = target; 
            this.linkError = linkError;
        } 
         static CallSiteLink keep(final int n, final Object target, final LinkageError linkError) {
            // compareAndSet keeps whichever outcome was stored first. When two threads link the
            // same cell at once, both get the winner's entry back and the other result is dropped.
            CallSiteLink.cells.compareAndSet(n, null, new CallSiteLink(target, linkError)); 
            return CallSiteLink.cells.get(n);
        } 
        /**
         * Rethrows the stored error on every call, so a failed cell fails each time it is used.
         */
        Object get() { 
            if (this.linkError != null) { 
                throw this.linkError;
            } 
            return this.target;
        }
         /**
          * Calls the bootstrap with lookup, name and type, and requires a CallSite back.
          */
         static Object link(final MethodHandle methodHandle, final Object... array) {
            try { 
                final Object made = methodHandle.invokeWithArguments(array);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // array[2] is the requested MethodType; a target of any other type is rejected
                // with WrongMethodTypeException, which the catch below wraps as
                // BootstrapMethodError. Errors pass through as they are.
                if (((CallSite)made).getTarget().type().equals(array[2])) {
                    return made;
                }
                throw new WrongMethodTypeException();
            } catch (Error error) {
                throw error;
            } catch (Throwable t) { 
                throw new BootstrapMethodError(t);
            }
        } 
        /**
         * Requires at least two parameters with Lookup first, invokes the handle, then casts its
         * result to the class in array[2] through an identity handle.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try { 
                if (methodHandle.type().parameterCount() < 2 || !methodHandle.type().parameterType(0).equals(MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                final Object invoke = methodHandle.invokeWithArguments(array);
                return MethodHandles.identity((Class<?>)array[2]).invoke(invoke);
            } catch (Error error) {
                throw error;
            } catch (Throwable t) { 
                throw new BootstrapMethodError(t);
            }
        } 
         /**
          * Prefers an existing LinkageError cause. Otherwise it maps the exception type,
          * defaulting to IncompatibleClassChangeError; for example, NoSuchMethodException becomes
          * NoSuchMethodError with the same message.
          */
         static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause(); 
            } 
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            } 
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            } 
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            } 
            // The new error's cause is the original cause when present, else the exception itself.
            return (LinkageError) linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
        } 
         /**
          * Throws t as the inferred type T; erasure makes the cast unchecked, so checked
          * exceptions escape undeclared. The RuntimeException return type only lets callers write
          * throw pass(e).
          */
         static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t; 
        }
    } 
}
