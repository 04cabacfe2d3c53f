/*
 * Sends one particle packet straight to a player's connection, using server classes of a fixed
 * server version rather than the Bukkit particle API. sendParticle computes a point from the eye
 * location with eyeOffset, yawOf and offsetLocation, and reads its coordinates with xOf, yOf and
 * zOf. It then builds the packet and sends it over the connection read from the player's handle.
 * Each of these helpers, including getHandle and sendPacket, resolves a MemberInvoker id once
 * through the Tj bootstrap into a ConstantCallSite. The site, or its LinkageError, is kept in its
 * own slot of CallSiteLinkage.cells, and slot 1 holds the bootstrap handle itself.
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

import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.EnumParticle;
import net.minecraft.server.v1_8_R3.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_8_R3.PlayerConnection;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class BreathParticle_1_8_R3 extends BreathParticle {

    @Override
    public void sendParticle(Player p) {
        // This is the same position calculation as the Bukkit variant: the target for id "-fvm08m"
        // receives -0.5 and 3.25, then the y shift is the yawOf value divided by -90.
        Location loc = eyeOffset(p, p.getEyeLocation(), -0.5, 3.25);
        loc = offsetLocation(loc, 0, (-yawOf(p.getLocation()) / 90F), 0);

        // The particle enum value comes from a static field that MemberInvoker finds by id. The
        // double coordinates are narrowed to float, so large values lose precision; for example,
        // 16777217.0 becomes 16777216.0 because float has a 24-bit significand.
        PacketPlayOutWorldParticles particle = new PacketPlayOutWorldParticles(
                (EnumParticle) MemberInvoker.readStaticField(606273298), true, (float) xOf(loc), (float) yOf(loc), (float) zOf(loc), 1, 0, 0, 0, 0, new int[]{1});

        // The cast to CraftPlayer throws ClassCastException for any other Player implementation.
        // The connection is a field of the handle, read by id.
        sendPacket((PlayerConnection) MemberInvoker.readField(getHandle((CraftPlayer) p), 1218051856), particle);
    }

    // Bootstrap for the call sites below: resolves the target method from its base-32 id.
    private static Object Tj(Object lookup, Object encodedId, Object type) {
        try {
            // lets the catch clause name ClassNotFoundException
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // The id is parsed in base 32 and the found method is adapted to the requested type
            // with asType. Without that, site would reject the call site with
            // WrongMethodTypeException.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(MemberInvoker.findMethod(Integer.valueOf((String) encodedId, 32))).asType(
                    (MethodType) type));
        } catch (IllegalAccessException | ClassNotFoundException e) {
            // A failed unreflect becomes a BootstrapMethodError, a LinkageError that the calling
            // helper caches in its slot.
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * Slot 0 holds the site for id "dbpvn8", typed (Object, double, double, double) returning
     * Location.
     */
    private static Location offsetLocation(Object location, double x, double y, double z) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        // A thread that loses a first-use race still gets the winning entry back from keep.
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "dbpvn8", typeOffsetLocation()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            // The argument and result types here must exactly match typeOffsetLocation, or
            // invokeExact throws WrongMethodTypeException.
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location, x, y, z);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the Tj handle. Every other slot's first use goes through here, so a failure
     * here is cached and also ends up cached as each site's error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                // typeBootstrap must match Tj's declared signature for findStatic to succeed.
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(BreathParticle_1_8_R3.class, "Tj", typeBootstrap()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are mapped to the matching LinkageError before caching.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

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
            // The primitive (float) cast is required for the exact type match with typeYaw.
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType typeYaw() {
        Class<?>[] parameters = new Class[]{Object.class};
        return MethodType.methodType(Float.TYPE, parameters);
    }

    /**
     * Slot 4 holds the site for id "-pik08q". xOf, yOf and zOf all share the (Object) to double
     * type from typeDouble.
     */
    private static double xOf(Object location) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-pik08q", typeDouble()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }

        try {
            // The (double) cast matches typeDouble. A boxed cast would fail invokeExact.
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType typeDouble() {
        Class<?>[] parameters = new Class[]{Object.class};
        return MethodType.methodType(Double.TYPE, parameters);
    }

    /**
     * Slot 5 holds the site for id "d2jvn1".
     */
    private static double yOf(Object location) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "d2jvn1", typeDouble()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }

        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 6 holds the site for id "-1m9c08s".
     */
    private static double zOf(Object location) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-1m9c08s", typeDouble()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }

        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 7 holds the site for id "-24q07l", typed (Object, Object) returning void.
     */
    private static void sendPacket(Object connection, Object packet) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-24q07l", typeSendPacket()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }

        // A void call site is invoked as a bare statement. Adding a cast or assigning the result
        // would change the call type and break the exact match with typeSendPacket.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(connection, packet);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType typeSendPacket() {
        Class<?>[] parameters = new Class[]{Object.class, Object.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 8 holds the site for id "2ppvod", typed (Object) returning EntityPlayer.
     */
    private static EntityPlayer getHandle(Object player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "2ppvod", typeGetHandle()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }

        try {
            // The EntityPlayer cast must match typeGetHandle's return type for invokeExact to
            // link.
            return (EntityPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType typeGetHandle() {
        Class<?>[] parameters = new Class[]{Object.class};
        return MethodType.methodType(EntityPlayer.class, parameters);
    }

    // Caches one resolved call site (or its linkage error) per slot.
    private static final class CallSiteLinkage {

        /**
         * There are nine slots (0 to 8), one per cached handle or site. Each helper uses a fixed
         * index, so a new helper needs an unused index and a larger array.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(9);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // Only the first entry stored in a slot stays. Later calls to keep leave it unchanged
            // and return it.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // The stored error is rethrown every time, so a failed resolution is permanent for
                // this class's lifetime.
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * The bootstrap is called with (lookup, id, type). The result must be a CallSite whose
         * target type equals arguments[2], otherwise ClassCastException or
         * WrongMethodTypeException is thrown and then wrapped.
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
                throw error;
            } catch (Throwable thrown) {
                // Non-Error throwables, including the two checks above, become
                // BootstrapMethodError, which callers cache as a LinkageError.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    // The bootstrap's first parameter must be MethodHandles.Lookup, and its result
                    // is cast through identity to the class given in arguments[2].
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
            // A cause that is already a LinkageError is reused. Otherwise IllegalAccessException,
            // NoSuchMethodException and NoSuchFieldException map to their Error counterparts, and
            // anything else becomes IncompatibleClassChangeError.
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

                // The original cause is kept when present, otherwise the reflective exception
                // itself becomes the cause.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Because T is erased, the cast is unchecked, so a checked exception from invokeExact
            // escapes without a throws clause. The RuntimeException return type is never produced;
            // it only lets callers write "throw".
            throw (T) thrown;
        }
    }
}
