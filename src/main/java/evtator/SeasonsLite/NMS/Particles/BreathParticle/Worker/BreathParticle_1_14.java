/*
 * Spawns one coloured dust particle for a player at a point derived from the eye location, calling
 * its helpers through method handles instead of direct calls. sendParticle feeds the eye location
 * through eyeOffset, then through offsetLocation using a value from yawOf. Each helper, on its
 * first call, gets the shared bootstrap handle from bootstrapHandle, has CallSiteLinkage.site run
 * it to resolve a numeric id through MemberInvoker into a ConstantCallSite, and stores the site or
 * its LinkageError in its own slot of CallSiteLinkage.cells for every later call. The particle
 * type and colour are static field values that MemberInvoker looks up by id.
 */
package evtator.SeasonsLite.NMS.Particles.BreathParticle.Worker;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import evtator.SeasonsLite.NMS.Particles.BreathParticle.BreathParticle;
import evtator.SeasonsLite.Systems.Temperature.MemberInvoker;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

public class BreathParticle_1_14 extends BreathParticle {

    @Override
    public void sendParticle(Player p) {
        // The doubles -0.5 and 3.25 go unchanged to the target resolved for id "-fvm08m", together
        // with the player and the eye location. Its returned Location is the starting point for
        // the particle.
        Location loc = eyeOffset(p, p.getEyeLocation(), -0.5, 3.25);
        // The y shift is the yawOf value divided by -90, so 45 gives -0.5 and 180 gives -2.0. The
        // x and z shifts are zero.
        loc = offsetLocation(loc, 0, (-yawOf(p.getLocation()) / 90F), 0);

        // The colour is read from a static field that MemberInvoker finds by id. A size of 1f is
        // passed.
        Particle.DustOptions options = new Particle.DustOptions((Color) MemberInvoker.readStaticField(-1621360936), 1f);

        // Bukkit spawnParticle shows the particle only to this player: count 1, zero spread on
        // every axis, extra 1, and the dust options as data.
        p.spawnParticle((Particle) MemberInvoker.readStaticField(-1966735597), loc, 1, 0, 0, 0, 1, options);
    }

    // Bootstrap for the call sites below: resolves the target method from its base-32 id.
    private static Object RT(Object lookup, Object encodedId, Object type) {
        try {
            // lets the catch clause name ClassNotFoundException
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // The id string is parsed in base 32 (for example "10" gives 32). The method
            // MemberInvoker finds for it is unreflected and adapted with asType to the call site's
            // type. Without that adaptation, the type check in CallSiteLinkage.site would throw
            // WrongMethodTypeException.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(MemberInvoker.findMethod(Integer.valueOf((String) encodedId, 32))).asType(
                    (MethodType) type));
        } catch (IllegalAccessException | ClassNotFoundException e) {
            // BootstrapMethodError is a LinkageError. It passes through site unchanged and is
            // cached by the caller's catch, so a failed lookup is not retried.
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * Slot 0 holds the call site for id "dbpvn8" with type (Object, double, double, double)
     * returning Location.
     */
    private static Location offsetLocation(Object location, double x, double y, double z) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        // This is the first-use path. If two threads race here, keep installs only one entry, and
        // both threads use that entry.
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "dbpvn8", typeOffsetLocation()), null);
            } catch (LinkageError error) {
                // Caching the error means every later call rethrows the same LinkageError without
                // resolving again.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the call's static types to match typeOffsetLocation exactly. That
            // is why the arguments are Object and double and the result is cast to Location.
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location, x, y, z);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1 holds the handle to RT. All call sites in this class share it.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(BreathParticle_1_14.class, "RT", typeBootstrap()), null);
            } catch (ReflectiveOperationException error) {
                // failure turns a reflective exception into a LinkageError, so get() can rethrow
                // it unchecked.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * This must match RT's signature exactly, or findStatic fails with NoSuchMethodException.
     */
    private static MethodType typeBootstrap() {
        Class<?>[] parameters = new Class[]{Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType typeOffsetLocation() {
        Class<?>[] parameters = new Class[]{Object.class, Double.TYPE, Double.TYPE, Double.TYPE};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Slot 2 holds the site for id "-fvm08m", typed (Object, Object, double, double) returning
     * Location.
     */
    private static Location eyeOffset(Object player, Object origin, double offset, double distance) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-fvm08m", typeEyeOffset()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(player, origin, offset, distance);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType typeEyeOffset() {
        Class<?>[] parameters = new Class[]{Object.class, Object.class, Double.TYPE, Double.TYPE};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Slot 3 holds the site for id "-bvu07r", typed (Object) returning float.
     */
    private static float yawOf(Object location) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-bvu07r", typeYaw()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }

        try {
            // The (float) cast is part of the exact call type. Casting to Float instead would not
            // match typeYaw.
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType typeYaw() {
        Class<?>[] parameters = new Class[]{Object.class};
        return MethodType.methodType(Float.TYPE, parameters);
    }

    // Caches one resolved call site (or its linkage error) per slot.
    private static final class CallSiteLinkage {

        /**
         * There are four slots (0 to 3), one per cached handle or site. A new cached call needs
         * its own index and a larger array.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(4);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills a slot only while it is empty, so the first entry stored wins. The
         * entry read back, not the one just built, is returned, so every thread uses the same site
         * or error.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // A cached failure is rethrown on every use.
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * arguments[2] must be the MethodType the caller will use. The result must be a CallSite
         * whose target has exactly that type.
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
                // Errors, including BootstrapMethodError from RT, are rethrown unchanged. Other
                // throwables are wrapped.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * This accepts only bootstraps with at least two parameters whose first is
         * MethodHandles.Lookup. It passes the bootstrap's result through identity on the class in
         * arguments[2], which casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it stands. Otherwise the exception type picks
            // the error, for example NoSuchMethodException becomes NoSuchMethodError with the same
            // message, and IncompatibleClassChangeError is the fallback.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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

                // The new error's cause is the original cause when there is one, otherwise the
                // exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // T is erased, so the cast is unchecked and checked exceptions propagate undeclared.
            // The RuntimeException return type lets callers write "throw pass(...)" so the
            // compiler treats the path as ending.
            throw (T) thrown;
        }
    }
}
