/*
 * Computes a new Location at a given radius around a base location, at an angle built from the
 * player's yaw plus a correction, and gives it a direction. Every helper that run calls reaches
 * its target through a lazily linked CallSite. On first use, a helper reads its slot in a shared
 * atomic array and links through the Of bootstrap handle with a base-32 id string and an exact
 * MethodType. It caches either the call site or the LinkageError, then invokes the target with
 * invokeExact, so a helper that failed to link throws the same error on every later call.
 */
package evtator.SeasonsLite.Systems.Calculator;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import evtator.SeasonsLite.Systems.Clothes.ReflectiveAccess;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * All members are static, and the only state is the CallSiteLinkage cache, so calls from several
 * threads share one set of linked call sites.
 */
public class BreathCalculator {

    /**
     * Only reads the given player and location and returns a fresh Location; the result's world
     * and Y come from the input location through getWorld and getY.
     */
    public static Location run(Player player, Location location, double radius, double correctionYaw) {
        // The value from getYaw is shifted by 90 and reduced with the float remainder operator,
        // which keeps the sign: 270 gives (270+90)%360 = 0, while -180 gives -90%360 = -90, not
        // 270.
        double toRadians = toRadians((getYaw(player.getLocation()) + 90.0F) % 360.0F);
        // The angle sum adds correctionYaw unchanged to the converted yaw, so it must already be
        // in the same unit; with radius 2 and a sum whose cos is 1, newX is the base X plus 2.
        double newX = getX(location) + (radius * cos(correctionYaw + toRadians));
        double newZ = getZ(location) + (radius * sin(correctionYaw + toRadians));
        double newY = getY(location);
        // The four-argument Bukkit constructor leaves yaw and pitch at zero.
        Location newLocation = new Location(getWorld(location), newX, newY, newZ);
        // Evaluation runs innermost first: getDirection of the input, then normalize, then
        // subtract the vector from toVector(newLocation). The return value of setDirection is
        // discarded and newLocation is returned.
        setDirection(newLocation, subtract(normalize(getDirection(location)), toVector(newLocation)));
        return newLocation;
    }

    // Bootstrap method: resolves an encoded method id to a constant call site.
    private static Object Of(Object lookup, Object name, Object type) {
        try {
            // The name is parsed in radix 32, so a string that is not valid base 32 throws
            // NumberFormatException; that escapes this catch and is wrapped in
            // BootstrapMethodError by site. asType adapts the unreflected handle to the requested
            // type so the helpers' invokeExact calls match.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(ReflectiveAccess.findMethod(Integer.valueOf((String) name, 32))).asType((MethodType) type));
        }
        catch (ClassNotFoundException | IllegalAccessException e) {
            throw new BootstrapMethodError(e);
        }
    }

    private static double toRadians(double degrees) {
        // Each helper owns one fixed index from 0 to 13 in cells. Giving two helpers the same
        // index would hand one of them the other's call site.
        int slot = 0;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(slot);
        // A null cell means the slot is not yet linked. Two threads may both link here, but keep
        // stores only the first result.
        if (linkage == null) {
            try {
                // The lookup comes from this class, so Of unreflects with BreathCalculator's
                // access rights.
                linkage = CallSiteLinkage.keep(slot, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "15rp1ce", doubleMethodType()), null);
            }
            catch (LinkageError error) {
                // Caching the error means linking is attempted once per slot, not retried on each
                // call.
                linkage = CallSiteLinkage.keep(slot, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type, here (double)double, to equal the target
            // type exactly, which is why the result is cast to the primitive double.
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(degrees);
        }
        catch (Throwable t) {
            // pass rethrows t unchanged, checked throwables included, without wrapping; the throw
            // keyword only tells the compiler this branch ends.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 1 holds the MethodHandle for Of itself rather than a CallSite, and every other helper
     * fetches it before linking.
     */
    private static MethodHandle bootstrapHandle() {
        int slot = 1;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(slot);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(slot, MethodHandles.lookup().findStatic(BreathCalculator.class, "Of", bootstrapType()), null);
            }
            catch (ReflectiveOperationException failure) {
                // findStatic throws checked reflective exceptions; failure converts them into a
                // LinkageError so they can be cached like the other slots' errors.
                linkage = CallSiteLinkage.keep(slot, null, CallSiteLinkage.failure(failure));
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(slot, null, error);
            }
        }
        // get rethrows the cached error if linking the bootstrap failed.
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // findStatic needs an exact match, and Of declares three Object parameters returning
        // Object.
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType doubleMethodType() {
        // Shared by toRadians, cos and sin, all linked as (double)double.
        Class<?>[] parameters = {Double.TYPE};
        return MethodType.methodType(Double.TYPE, parameters);
    }

    /**
     * The parameter is declared Object rather than Location so the invokeExact call type is
     * (Object)float, matching yawMethodType. Narrowing it to Location would make invokeExact throw
     * WrongMethodTypeException.
     */
    private static float getYaw(Object location) {
        int slot = 2;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(slot);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(slot, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "1t2n1c1", yawMethodType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(slot, null, error);
            }
        }
        try {
            return (float) ((CallSite) linkage.get()).getTarget().invokeExact(location);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType yawMethodType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Float.TYPE, parameters);
    }

    /**
     * getX, getZ and getY all link with objectToDoubleType, each in its own slot.
     */
    private static double getX(Object location) {
        int slot = 3;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(slot);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(slot, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "9hv1cb", objectToDoubleType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(slot, null, error);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(location);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType objectToDoubleType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Double.TYPE, parameters);
    }

    private static double cos(double radians) {
        int slot = 4;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(slot);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(slot, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-bmaujg", doubleMethodType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(slot, null, error);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(radians);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static double getZ(Object location) {
        int slot = 5;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(slot);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(slot, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "dtb1cd", objectToDoubleType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(slot, null, error);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(location);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static double sin(double radians) {
        int slot = 6;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(slot);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(slot, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "11dv1ca", doubleMethodType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(slot, null, error);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(radians);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static double getY(Object location) {
        int slot = 7;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(slot);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(slot, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-1ebouj9", objectToDoubleType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(slot, null, error);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(location);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The cast to World makes the invokeExact return type match worldMethodType.
     */
    private static World getWorld(Object location) {
        int slot = 8;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(slot);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(slot, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "13r51cc", worldMethodType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(slot, null, error);
            }
        }
        try {
            return (World) ((CallSite) linkage.get()).getTarget().invokeExact(location);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType worldMethodType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(World.class, parameters);
    }

    private static Location setDirection(Object location, Object direction) {
        int slot = 9;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(slot);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(slot, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-17bgui8", setDirectionType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(slot, null, error);
            }
        }
        try {
            // Both arguments stay typed Object so the call type is (Object,Object)Location, as
            // setDirectionType declares.
            return (Location) ((CallSite) linkage.get()).getTarget().invokeExact(location, direction);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType setDirectionType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Location.class, parameters);
    }

    private static Vector subtract(Object vector, Object other) {
        int slot = 10;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(slot);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(slot, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-sfuuid", subtractType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(slot, null, error);
            }
        }
        try {
            // The argument order matters: vector is the one subtracted from, and other is
            // subtracted.
            return (Vector) ((CallSite) linkage.get()).getTarget().invokeExact(vector, other);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType subtractType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Vector.class, parameters);
    }

    private static Vector normalize(Object vector) {
        int slot = 11;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(slot);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(slot, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-16b2uia", objectToVectorType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(slot, null, error);
            }
        }
        try {
            return (Vector) ((CallSite) linkage.get()).getTarget().invokeExact(vector);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType objectToVectorType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Vector.class, parameters);
    }

    private static Vector getDirection(Object location) {
        int slot = 12;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(slot);
        if (linkage == null) {
            try {
                // getDirection and toVector pass the same id string and type but link separately
                // in slots 12 and 13, so each caches its own call site.
                linkage = CallSiteLinkage.keep(slot, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "2iv1c9", objectToVectorType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(slot, null, error);
            }
        }
        try {
            return (Vector) ((CallSite) linkage.get()).getTarget().invokeExact(location);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static Vector toVector(Object location) {
        int slot = 13;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(slot);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(slot, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "2iv1c9", objectToVectorType()), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(slot, null, error);
            }
        }
        try {
            return (Vector) ((CallSite) linkage.get()).getTarget().invokeExact(location);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    // Caches each lazily linked call site, or the error raised while linking it.
    private static final class CallSiteLinkage {
        /**
         * One cell per helper slot; AtomicReferenceArray gives each index volatile reads and
         * compare-and-set.
         */
        final static AtomicReferenceArray<CallSiteLinkage> cells;

        /**
         * Holds either a CallSite or, in slot 1, the bootstrap MethodHandle, and is null when
         * error is set.
         */
        final Object value;

        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(final int i, final Object value, final LinkageError error) {
            // compareAndSet installs the entry only while the cell is empty. A thread that loses
            // the race discards its own entry and returns the winner's, so every caller of a slot
            // sees the same entry.
            cells.compareAndSet(i, null, new CallSiteLinkage(value, error));
            return cells.get(i);
        }

        Object get() {
            if (this.error != null) {
                // The same error instance is rethrown on each call, so its stack trace shows the
                // first failed link.
                throw this.error;
            }
            return this.value;
        }

        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                // args holds the lookup, the name and the requested type, in that order, matching
                // Of's parameters; args[2] is the MethodType the caller will use with invokeExact.
                final Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target type must equal the requested type exactly, because the helpers call
                // invokeExact on it.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            }
            catch (Error error) {
                // Errors pass through unwrapped, and every other throwable becomes a
                // BootstrapMethodError, which is a LinkageError, so either way the helpers'
                // LinkageError catch can cache it.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException failure) {
            // A cause that is already a LinkageError is returned as is, so the original error type
            // is kept.
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            // IncompatibleClassChangeError is the default; the following checks replace it by
            // exception type, and since those types are disjoint at most one applies.
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                error = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(failure.getMessage());
            }
            // The cause is the underlying cause when there is one, and otherwise the reflective
            // exception itself.
            error.initCause((failure.getCause() == null) ? failure : failure.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable exception) throws T {
            // The cast to the type variable T is erased, so any Throwable is thrown as is. The
            // RuntimeException return type lets callers write throw pass(t).
            throw (T) exception;
        }

        static {
            // Fourteen cells cover slots 0 through 13, one for each helper.
            cells = new AtomicReferenceArray<CallSiteLinkage>(14);
        }
    }
}
