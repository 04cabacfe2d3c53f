/*
 * Checks online players for standing still and marks them AFK once, 2400 server ticks after run()
 * is called. run() does the game logic, and every other call it makes goes through a private
 * accessor that links a method-handle call site lazily. Each accessor owns one slot in
 * CallSiteLinkage.cells. On first use it links through bootstrapHandle() and TZ, which resolve the
 * target by number via ReflectiveAccess, and it caches the CallSite or the LinkageError in that
 * slot. Later calls reuse the cached site, or rethrow the cached error.
 */
package evtator.SeasonsLite.Systems;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import evtator.SeasonsLite.Managers.ConfigManager;
import evtator.SeasonsLite.Managers.PlayerDataManager;
import evtator.SeasonsLite.SeasonsLite;
import evtator.SeasonsLite.Systems.Clothes.ReflectiveAccess;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Holds no instance state; every member is static, and the only shared state is the 17-slot cell
 * array inside CallSiteLinkage.
 */
public class AFKSystem {
    /**
     * Schedules one delayed pass only; nothing shown here schedules it again, so a repeat depends
     * on whoever calls run().
     */
    public static void run() {
        // The delay is counted in server ticks, so 2400L is two minutes at the nominal 20 ticks
        // per second.
        getScheduler().runTaskLater(getPlugin(), () -> {
            // Handles each online player independently; a player is marked only if every nested
            // condition below holds.
            getOnlinePlayers().forEach(p -> {
                getConfigManager();
                // The static field resolved by this number is cast to ArrayList and checked
                // against the name of the player's current world; players whose world fails the
                // check are left alone.
                if (containsWorld((ArrayList) ReflectiveAccess.getStaticField(-1888540552), p.getWorld().getName())) {
                    // Compares the block X and block Z of the location stored in the HashMap for
                    // this player with the player's current block coordinates. Moving within the
                    // same block column still counts as standing still, and Y is not compared.
                    if (getStoredBlockX((Location) getMapValue((HashMap) ReflectiveAccess.getStaticField(860825742), p)) == getBlockX(p.getLocation())
                            && getStoredBlockZ((Location) getMapValueForZ((HashMap) ReflectiveAccess.getStaticField(860825742), p)) == getBlockZ(p.getLocation())) {
                        // Fetched only after the position test has passed, so the manager call
                        // site is linked on the first player who qualifies.
                        PlayerDataManager manager = getPlayerDataManager();
                        // Writes only when the current status is not already true, which avoids a
                        // redundant write for players who are already marked.
                        if (!isTrue(getAFKStatus(manager, p.getName()))) {
                            // Passes the boxed Boolean from box(true) as an Object, to match the
                            // (Object,Object,Object)void type that the setter site was linked
                            // with.
                            setAFKStatus(manager, p.getName(), box(true));
                        }
                    }
                }
            });
        }, 2400L);
    }

    // Bootstrap for the call sites below; looked up by name in bootstrapHandle()
    private static Object TZ(Object lookup, Object indyName, Object indyType) {
        // Acts as the bootstrap that each accessor calls through CallSiteLinkage.site with
        // (lookup, name, type). The name is parsed as a base-32 integer and handed to
        // ReflectiveAccess.findMethod to pick the target. A name that is not valid base 32 throws
        // NumberFormatException, which site() wraps in BootstrapMethodError.
        try {
            Method member = ReflectiveAccess.findMethod(Integer.valueOf((String) indyName, 32));
            // asType adapts the reflected method to the exact type the accessor requests; an
            // incompatible method fails here with WrongMethodTypeException.
            MethodHandle target = ((MethodHandles.Lookup) lookup).unreflect(member).asType((MethodType) indyType);
            // A ConstantCallSite fixes the target for good, so a cached site can never be
            // repointed later.
            return new ConstantCallSite(target);
        } catch (ClassNotFoundException | IllegalAccessException exception) {
            // BootstrapMethodError is a LinkageError, so the calling accessor catches it and
            // caches it as that slot's permanent failure.
            throw new BootstrapMethodError(exception);
        }
    }

    /**
     * Uses slot 0, and follows the same pattern as every accessor below: read the cell, link on a
     * miss, then invokeExact the cached target.
     */
    private static SeasonsLite getPlugin() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        // When two threads miss at once, both may link, but keep() stores only the first result
        // and both return the stored one.
        if (linkage == null) {
            try {
                // The last argument is the type the target must have; site() rejects a CallSite
                // whose target type differs.
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "84qa3h", getPluginType()), null);
            } catch (LinkageError error) {
                // The error is cached, not retried, so every later call rethrows the same
                // LinkageError from get().
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match the site type exactly, here
            // ()SeasonsLite; changing this cast or the arguments breaks it at run time.
            return (SeasonsLite) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            // pass() rethrows checked throwables unchanged; the throw keyword only tells the
            // compiler that control ends here.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 1 caches a MethodHandle to TZ itself rather than a CallSite, and every other accessor
     * goes through it to link.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                // The private lookup of this class is what allows findStatic to reach the private
                // TZ method.
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(AFKSystem.class, "TZ", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // Converts the reflective exception to the matching LinkageError, so it can be
                // cached the same way as other link failures.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        // Throws the cached error if TZ could not be found, which makes every accessor fail to
        // link.
        return (MethodHandle) linkage.get();
    }

    /**
     * Builds the erased (Object,Object,Object)Object type that TZ is declared with, which
     * findStatic needs in order to match it.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[3];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        parameters[2] = Object.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Each *Type method builds its MethodType afresh, but it is only used on the linking path,
     * before the slot is filled.
     */
    private static MethodType getPluginType() {
        Class[] parameters = new Class[0];
        return MethodType.methodType(SeasonsLite.class, parameters);
    }

    private static ConfigManager getConfigManager() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "1f3oa3n", getConfigManagerType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (ConfigManager) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType getConfigManagerType() {
        Class[] parameters = new Class[0];
        return MethodType.methodType(ConfigManager.class, parameters);
    }

    /**
     * Takes Object parameters because the site type is (Object,Object)boolean; passing narrower
     * static types to invokeExact would not match.
     */
    private static boolean containsWorld(Object list, Object worldName) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-mcnlrj", containsWorldType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, worldName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType containsWorldType() {
        Class[] parameters = new Class[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Slot 4 shares its bootstrap name and type with slot 6, yet each slot links and caches its
     * own CallSite.
     */
    private static int getStoredBlockX(Object location) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "1698a4k", blockCoordType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(location);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Shared by all four coordinate accessors: one Object in, primitive int out.
     */
    private static MethodType blockCoordType() {
        Class[] parameters = new Class[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Slots 5 and 8 link the same name with the same type, so both lookups of the map resolve to
     * the same method, each through its own site.
     */
    private static Object getMapValue(Object map, Object key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "19jsa4j", getMapValueType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            // The (Object) cast keeps the static return type at Object, which invokeExact needs to
            // match getMapValueType().
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(map, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType getMapValueType() {
        Class[] parameters = new Class[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(Object.class, parameters);
    }

    private static int getBlockX(Object location) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "1698a4k", blockCoordType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(location);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 7 shares its bootstrap name and type with slot 9, and each slot links separately.
     */
    private static int getStoredBlockZ(Object location) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "1bnea49", blockCoordType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(location);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static Object getMapValueForZ(Object map, Object key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "19jsa4j", getMapValueType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(map, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static int getBlockZ(Object location) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "1bnea49", blockCoordType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(location);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static PlayerDataManager getPlayerDataManager() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-11mhlrm", getPlayerDataManagerType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (PlayerDataManager) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType getPlayerDataManagerType() {
        Class[] parameters = new Class[0];
        return MethodType.methodType(PlayerDataManager.class, parameters);
    }

    /**
     * Accepts the Boolean from getAFKStatus as an Object, to match the (Object)boolean site type.
     */
    private static boolean isTrue(Object value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "1on6a4g", isTrueType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType isTrueType() {
        Class[] parameters = new Class[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static Boolean getAFKStatus(Object manager, Object playerName) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-b45lrh", getAFKStatusType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            // The Boolean cast fixes the static return type that invokeExact checks against
            // getAFKStatusType().
            return (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(manager, playerName);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType getAFKStatusType() {
        Class[] parameters = new Class[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * The void site is invoked as a plain statement, because invokeExact on a void type must not
     * use a result.
     */
    private static void setAFKStatus(Object manager, Object playerName, Object status) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-1p3tlrq", setAFKStatusType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(manager, playerName, status);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType setAFKStatusType() {
        Class[] parameters = new Class[3];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        parameters[2] = Object.class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Its site type takes a primitive boolean, so the argument is not boxed before the call.
     */
    private static Boolean box(boolean value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-599lrr", boxType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType boxType() {
        Class[] parameters = new Class[1];
        parameters[0] = Boolean.TYPE;
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * The site's return type is raw Collection; the generic cast is unchecked and erased, so
     * invokeExact still matches.
     */
    private static Collection<? extends Player> getOnlinePlayers() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-1j49lse", getOnlinePlayersType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (Collection<? extends Player>) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType getOnlinePlayersType() {
        Class[] parameters = new Class[0];
        return MethodType.methodType(Collection.class, parameters);
    }

    /**
     * Slot 16 is the highest index, so the array size of 17 in CallSiteLinkage must grow if a slot
     * is added.
     */
    private static BukkitScheduler getScheduler() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "19qsa3s", getSchedulerType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (BukkitScheduler) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType getSchedulerType() {
        Class[] parameters = new Class[0];
        return MethodType.methodType(BukkitScheduler.class, parameters);
    }

    /**
     * Holds one linking outcome, either a value or an error, per slot of the shared array.
     */
    private static final class CallSiteLinkage {
        /**
         * Indexes 0 to 16 are each owned by exactly one accessor; reusing an index would hand one
         * accessor another's site.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(17);
        /**
         * Holds a CallSite, or in slot 1 a MethodHandle, and is null when linking failed.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError linkageError) {
            this.value = value;
            this.error = linkageError;
        }

        /**
         * compareAndSet from null means the first stored linkage wins for good, and the method
         * returns whatever the cell holds afterwards, not necessarily the argument.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError linkageError) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, linkageError));
            return cells.get(cell);
        }

        /**
         * A cached error is rethrown on every call, so a failed slot never links again while the
         * class stays loaded.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type). It then requires a CallSite whose target
         * type equals arguments[2], the requested type.
         */
        static Object site(MethodHandle methodHandle, Object ... arguments) {
            try {
                // The ClassCastException and WrongMethodTypeException thrown below are not Errors,
                // so the last catch wraps them in BootstrapMethodError.
                Object made = methodHandle.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle taking at least two parameters with Lookup first. It invokes the
         * handle and converts the result to the class given in arguments[2] through an identity
         * handle.
         */
        static Object constant(MethodHandle methodHandle, Object ... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective failure to the LinkageError that would normally be thrown for the same
         * problem.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError wrapped as the cause is returned as-is, without a new wrapper.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            // Falls back to IncompatibleClassChangeError; the checks below replace it for three
            // specific subtypes, so a NoSuchMethodException becomes a NoSuchMethodError.
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // Sets the original cause as the cause of the new error, or the exception itself when
            // it has none, so the stack trace keeps the root failure.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Never returns normally, so callers can write throw pass(t) and the compiler accepts that
         * the method ends there.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // T is erased, so this cast never fails, and the throwable escapes with its original
            // type even when it is checked.
            throw (T) throwable;
        }
    }
}
