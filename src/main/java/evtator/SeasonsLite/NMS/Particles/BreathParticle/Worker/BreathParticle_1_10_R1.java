/*
 * Sends one particle packet to a player at a point worked out from the player's eye location and
 * yaw, built against the 1_10_R1 server classes. sendParticle drives the flow: it offsets the eye
 * location, reads the yaw, rotates the offset point, reads the three position values, builds the
 * packet, gets the server-side player and sends the packet through its connection. Each step is a
 * private static helper that links a call site on first use: the bootstrap method resolves a
 * MemberInvoker target from a key and adapts it to a fixed MethodType. The helper caches that call
 * site, or the error from linking it, in its own slot of CallSiteLinkage.cells, and later calls
 * reuse the cached entry.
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

import net.minecraft.server.v1_10_R1.EntityPlayer;
import net.minecraft.server.v1_10_R1.EnumParticle;
import net.minecraft.server.v1_10_R1.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_10_R1.PlayerConnection;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Version-bound subclass of BreathParticle whose only instance method is sendParticle; every other
 * member is static and shares the slot cache, so all instances link each call site once per class
 * load.
 */
public class BreathParticle_1_10_R1 extends BreathParticle {
    /**
     * Builds and sends one particle packet to the given player; the player must be a CraftPlayer,
     * or the cast passed to getHandle throws ClassCastException.
     */
    @Override
    public void sendParticle(Player player) {
        final Location offset = offsetEyeLocation(player, player.getEyeLocation(), -0.5D, 3.25D);
        // The middle rotation value is the negated yaw divided by 90, computed in float and then
        // widened to double: a yaw of 90 gives -1.0 and a yaw of -180 gives 2.0. The yaw is read
        // from player.getLocation(), not from the offset point.
        final Location location = rotateLocation(offset, 0.0D, -getYaw(player.getLocation()) / 90.0F, 0.0D);
        // The particle kind comes from a static field read through MemberInvoker, and the three
        // position values are narrowed from double to float for the constructor, so very large
        // coordinates lose precision.
        final PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles((EnumParticle) MemberInvoker.readStaticField(848822030), true, (float) getX(location), (float) getY(location), (float) getZ(location), 1, 0, 0, 0, 0, new int[]{1});
        // The connection is read as a field of the object getHandle returns, then sent the packet
        // through the slot 7 call site.
        sendPacket((PlayerConnection) MemberInvoker.readField(getHandle((CraftPlayer) player), -1137574132), packet);
    }

    // Bootstrap for the call sites below; looked up by name, resolves the target from a base-32 key.
    private static Object lp(final Object lookup, final Object key, final Object type) {
        try {
            // The key string is parsed in radix 32 into an int for MemberInvoker.findMethod, so a
            // leading minus sign gives a negative key. The method is unreflected through the
            // lookup and adapted with asType to the requested type, and the ConstantCallSite keeps
            // that target fixed. A NumberFormatException or a failing asType is not caught here;
            // it reaches site(), which wraps it in BootstrapMethodError.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(MemberInvoker.findMethod(Integer.valueOf((String) key, 32))).asType((MethodType) type));
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // BootstrapMethodError is a LinkageError, so the calling helper catches it and caches
            // it in its slot.
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * Three Object parameters returning Object; this must match lp's declared signature exactly or
     * findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[3];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        parameters[2] = Object.class;
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType rotateType() {
        Class<?>[] parameters = new Class<?>[4];
        parameters[0] = Object.class;
        parameters[1] = double.class;
        parameters[2] = double.class;
        parameters[3] = double.class;
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Returns a handle to lp, kept in slot 1 so the lookup runs once. A failed lookup is also
     * cached as a LinkageError, so every later call throws that same error instead of retrying.
     */
    private static MethodHandle bootstrapHandle() {
        final CallSiteLinkage link = CallSiteLinkage.cells.get(1);
        if (link != null)
            return (MethodHandle) link.get();
        try {
            return (MethodHandle) CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(BreathParticle_1_10_R1.class, "lp", bootstrapType()), null)
                    .get();
        } catch (ReflectiveOperationException e) {
            // failure maps the reflective exception to a matching LinkageError subtype, for
            // example NoSuchMethodException to NoSuchMethodError.
            return (MethodHandle) CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e)).get();
        } catch (LinkageError e) {
            return (MethodHandle) CallSiteLinkage.keep(1, null, e).get();
        }
    }

    /**
     * Calls the target linked into slot 0 with one object and three doubles and returns its
     * Location. On first use it runs the bootstrap with this class's lookup, the key and
     * rotateType(), then caches the call site.
     */
    private static Location rotateLocation(final Object obj, final double x, final double y, final double z) {
        final CallSiteLinkage link = CallSiteLinkage.cells.get(0);
        MethodHandle target;
        if (link != null) {
            target = ((CallSite) link.get()).getTarget();
        } else {
            try {
                // site() rejects a result that is not a CallSite or whose target type differs from
                // rotateType(), so a mismatch shows up here as a linking error rather than later
                // at invokeExact.
                target = ((CallSite) CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "dbpvn8", rotateType()), null)
                        .get()).getTarget();
            } catch (LinkageError e) {
                // Stores the error unless another thread has already filled the slot; get() then
                // throws whatever error is stored, or returns the other thread's call site.
                target = ((CallSite) CallSiteLinkage.keep(0, null, e).get()).getTarget();
            }
        }
        try {
            // invokeExact needs the static types here to be exactly (Object, double, double,
            // double) returning Location; changing an argument type or dropping the cast fails at
            // run time.
            return (Location) target.invokeExact(obj, x, y, z);
        } catch (Throwable thrown) {
            // pass rethrows any Throwable from the target as is, checked ones included; the throw
            // keyword only satisfies the compiler, since pass never returns.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The first two parameters are Object so that the Player and eye Location arguments match
     * invokeExact without conversion.
     */
    private static MethodType offsetType() {
        Class<?>[] parameters = new Class<?>[4];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        parameters[2] = double.class;
        parameters[3] = double.class;
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Uses the same linking scheme as rotateLocation, on slot 2 with offsetType(); sendParticle
     * passes the player, its eye location, -0.5 and 3.25.
     */
    private static Location offsetEyeLocation(final Object obj, final Object location, final double first, final double second) {
        final CallSiteLinkage link = CallSiteLinkage.cells.get(2);
        MethodHandle target;
        if (link != null) {
            target = ((CallSite) link.get()).getTarget();
        } else {
            try {
                target = ((CallSite) CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-fvm08m", offsetType()), null)
                        .get()).getTarget();
            } catch (LinkageError e) {
                target = ((CallSite) CallSiteLinkage.keep(2, null, e).get()).getTarget();
            }
        }
        try {
            return (Location) target.invokeExact(obj, location, first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * getYaw's cast to float must match this float return type, or invokeExact rejects the call.
     */
    private static MethodType yawType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Object.class;
        return MethodType.methodType(float.class, parameters);
    }

    /**
     * Slot 3; sendParticle passes the player's location and feeds the float result into the
     * rotation value.
     */
    private static float getYaw(final Object obj) {
        final CallSiteLinkage link = CallSiteLinkage.cells.get(3);
        MethodHandle target;
        if (link != null) {
            target = ((CallSite) link.get()).getTarget();
        } else {
            try {
                target = ((CallSite) CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-bvu07r", yawType()), null)
                        .get()).getTarget();
            } catch (LinkageError e) {
                target = ((CallSite) CallSiteLinkage.keep(3, null, e).get()).getTarget();
            }
        }
        try {
            return (float) target.invokeExact(obj);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by getX, getY and getZ; each of the three still links its own slot and key.
     */
    private static MethodType coordinateType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Object.class;
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Slot 4; the result becomes the first position value of the packet.
     */
    private static double getX(final Object obj) {
        final CallSiteLinkage link = CallSiteLinkage.cells.get(4);
        MethodHandle target;
        if (link != null) {
            target = ((CallSite) link.get()).getTarget();
        } else {
            try {
                target = ((CallSite) CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-pik08q", coordinateType()), null)
                        .get()).getTarget();
            } catch (LinkageError e) {
                target = ((CallSite) CallSiteLinkage.keep(4, null, e).get()).getTarget();
            }
        }
        try {
            return (double) target.invokeExact(obj);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 5; the result becomes the second position value.
     */
    private static double getY(final Object obj) {
        final CallSiteLinkage link = CallSiteLinkage.cells.get(5);
        MethodHandle target;
        if (link != null) {
            target = ((CallSite) link.get()).getTarget();
        } else {
            try {
                target = ((CallSite) CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "d2jvn1", coordinateType()), null)
                        .get()).getTarget();
            } catch (LinkageError e) {
                target = ((CallSite) CallSiteLinkage.keep(5, null, e).get()).getTarget();
            }
        }
        try {
            return (double) target.invokeExact(obj);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 6; the result becomes the third position value.
     */
    private static double getZ(final Object obj) {
        final CallSiteLinkage link = CallSiteLinkage.cells.get(6);
        MethodHandle target;
        if (link != null) {
            target = ((CallSite) link.get()).getTarget();
        } else {
            try {
                target = ((CallSite) CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-1m9c08s", coordinateType()), null)
                        .get()).getTarget();
            } catch (LinkageError e) {
                target = ((CallSite) CallSiteLinkage.keep(6, null, e).get()).getTarget();
            }
        }
        try {
            return (double) target.invokeExact(obj);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The void return matches sendPacket's invokeExact, which is used as a statement without a
     * cast.
     */
    private static MethodType sendType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 7; the first argument is the connection object read in sendParticle.
     */
    private static void sendPacket(final Object obj, final Object packet) {
        final CallSiteLinkage link = CallSiteLinkage.cells.get(7);
        MethodHandle target;
        if (link != null) {
            target = ((CallSite) link.get()).getTarget();
        } else {
            try {
                target = ((CallSite) CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-1ar007p", sendType()), null)
                        .get()).getTarget();
            } catch (LinkageError e) {
                target = ((CallSite) CallSiteLinkage.keep(7, null, e).get()).getTarget();
            }
        }
        try {
            target.invokeExact(obj, packet);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Returns EntityPlayer so that getHandle's cast matches the return type invokeExact expects.
     */
    private static MethodType handleType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Object.class;
        return MethodType.methodType(EntityPlayer.class, parameters);
    }

    /**
     * Slot 8; called with the CraftPlayer, it yields the object whose field sendParticle reads to
     * get the connection.
     */
    private static EntityPlayer getHandle(final Object obj) {
        final CallSiteLinkage link = CallSiteLinkage.cells.get(8);
        MethodHandle target;
        if (link != null) {
            target = ((CallSite) link.get()).getTarget();
        } else {
            try {
                target = ((CallSite) CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "1g45vo9", handleType()), null)
                        .get()).getTarget();
            } catch (LinkageError e) {
                target = ((CallSite) CallSiteLinkage.keep(8, null, e).get()).getTarget();
            }
        }
        try {
            return (EntityPlayer) target.invokeExact(obj);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Caches each linked call site (or the error from linking it) in a fixed slot.
    private static final class CallSiteLinkage {
        /**
         * Nine slots: 0 rotate, 1 bootstrap handle, 2 offset, 3 yaw, 4 to 6 the three position
         * values, 7 send, 8 handle. Slots start null and are only ever written from null.
         */
        final static AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(9);
        /**
         * Holds either the linked object or the linking error; every call to keep passes null for
         * one of the two.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a new entry only while the slot is still empty, then returns what the slot holds,
         * so under a race the first stored entry wins and the later value or error is dropped.
         */
        static CallSiteLinkage keep(final int cell,
                                    final Object value,
                                    final LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached error is thrown again on every call, so a failed link stays failed for the
            // life of the class.
            if (error != null) throw error;
            return value;
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup. It then
         * passes the result through an identity handle of the class in args[2], which casts the
         * result to that type; Errors pass through and other throwables become
         * BootstrapMethodError.
         */
        static Object constant(final MethodHandle bootstrapMethod,
                               final Object... args) {
            try {
                if (bootstrapMethod.type().parameterCount() < 2 ||
                        bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrapMethod.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as it is. Otherwise the later checks
         * override the default IncompatibleClassChangeError, and the new error's cause is the
         * original cause or, if there is none, the exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError)
                return (LinkageError) thrown.getCause();
            LinkageError e = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
                e = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException)
                e = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException)
                e = new NoSuchFieldError(thrown.getMessage());
            e.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return e;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable e)
                throws T {
            // The cast to the type variable is erased, so the original Throwable is thrown without
            // the compiler requiring it to be declared.
            throw (T) e;
        }

        /**
         * Runs the bootstrap with (lookup, key, type) and checks that the result is a CallSite
         * whose target type equals args[2]. Errors pass through; any other throwable, including
         * these checks' exceptions, is wrapped in BootstrapMethodError, so callers need only catch
         * LinkageError.
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
    }
}
