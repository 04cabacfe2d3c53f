/*
 * Sends a text to one player's action bar on the v1_10_R1 server internals. sendActionBar puts the
 * message between two strings from decryptString, turns the joined text into a chat component,
 * wraps it in a chat packet with position byte 2 and sends it through the player's connection.
 * Each step after building the first StringBuilder goes through a private static helper. On first
 * use the helper links a call site through the bootstrap createCallSite and caches it in its own
 * slot of the shared Linkage.cells array, and later calls reuse it. A failed link is cached as
 * well, so every later call in that slot throws the same error.
 */
package evtator.SeasonsLite.NMS.ActionBar.Worker;

import evtator.SeasonsLite.NMS.ActionBar.ActionBar;

import net.minecraft.server.v1_10_R1.IChatBaseComponent;
import net.minecraft.server.v1_10_R1.PacketPlayOutChat;
import net.minecraft.server.v1_10_R1.PlayerConnection;

import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class ActionBar_1_10_R1 extends ActionBar {

    @Override
    public void sendActionBar(Player p, String message) {
        // Each of the two strings starts as a char array with one element XOR-adjusted and is
        // passed to decryptString with an int key. The key packs one number into the high 16 bits
        // and another into the low 16 bits.
        char[] prefixChars = "".toCharArray();
        prefixChars[3] ^= 0x5f5;
        // These helper calls go through call sites, not direct calls, so the method that runs is
        // the one createCallSite binds, whatever the helper is named.
        StringBuilder builder = ActionBar_1_10_R1.appendText(
                new StringBuilder(ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(prefixChars, 8308 << 16 | 0x2ccf)),
                message);
        char[] suffixChars = "".toCharArray();
        suffixChars[1] ^= 0x6fc4;
        IChatBaseComponent component = ActionBar_1_10_R1.toChatComponent(
                ActionBar_1_10_R1.toPlainString(ActionBar_1_10_R1.appendMessage(builder,
                        ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(suffixChars, 30197 << 16 | 0x2635))));

        // Position byte 2 asks the client to show the component above the hotbar instead of in the
        // chat window, where positions 0 and 1 would put it.
        PacketPlayOutChat chat = new PacketPlayOutChat(component, (byte) 2);
        // The cast to PlayerConnection throws ClassCastException if the value from
        // ReflectiveAccessor.getField has another type, and it does so before any packet is sent.
        ActionBar_1_10_R1.sendPacket(
                (PlayerConnection) ReflectiveAccessor.getField(ActionBar_1_10_R1.getHandle((CraftPlayer) p), -622825060),
                chat);
    }

    // Bootstrap: binds a call site to the method registered under the base-32 id passed as its name.
    private static java.lang.Object createCallSite(java.lang.Object lookup, java.lang.Object name, java.lang.Object type) {
        try {
            if (false) throw (ClassNotFoundException) null;
            java.lang.invoke.MethodHandles.Lookup callerLookup = (java.lang.invoke.MethodHandles.Lookup) lookup;
            // The call-site name is read as a base-32 number, so "1f" gives 1*32+15 = 47. A name
            // with characters outside 0-9 and a-v throws NumberFormatException, which this catch
            // does not wrap.
            java.lang.reflect.Method callee = evtator.SeasonsLite.NMS.ActionBar.Worker.ReflectiveAccessor.findMethod(Integer.valueOf((String) name, 32));
            // unreflect uses the caller's lookup, so access is checked against the class that
            // requested the link.
            java.lang.invoke.MethodHandle handle = callerLookup.unreflect(callee);
            java.lang.invoke.MethodType callSiteType = (java.lang.invoke.MethodType) type;
            // asType adapts the found method to the call-site type, such as
            // (Object,Object)StringBuilder, inserting the needed casts. A ConstantCallSite keeps
            // that target fixed, which is why the helpers can cache the site once.
            return new java.lang.invoke.ConstantCallSite(handle.asType(callSiteType));
        } catch (ClassNotFoundException | IllegalAccessException exception) {
            // Only these two checked exceptions are wrapped; unchecked exceptions and errors leave
            // unchanged.
            throw new java.lang.BootstrapMethodError(exception);
        }
    }

    /**
     * Slot 0 is linked on first use with type (Object,Object)StringBuilder, and then its target is
     * invoked. The parameters are declared as Object and the result is cast to StringBuilder so
     * that invokeExact's call type equals appendType() exactly. Changing either would make every
     * call throw WrongMethodTypeException.
     */
    private static StringBuilder appendText(java.lang.Object target, java.lang.Object value) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // If two threads link at the same time, both build a site, but keep stores only
                // the first one, so both continue with the same site.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(target, value);
        } catch (Throwable throwable) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it. The
            // throw keyword only lets the compiler see that the method ends here.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 1 caches the handle to this class's bootstrap method, and all six call-site slots use
     * it when they link.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1,
                        java.lang.invoke.MethodHandles.lookup().findStatic(evtator.SeasonsLite.NMS.ActionBar.Worker.ActionBar_1_10_R1.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // findStatic reports problems as checked ReflectiveOperationExceptions. failure
                // turns them into a LinkageError so they fit the cached error field.
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    /**
     * findStatic needs this exact (Object,Object,Object)Object type, which matches the signature
     * of createCallSite.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        Class<?>[] parameters = {java.lang.Object.class, java.lang.Object.class, java.lang.Object.class};
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class, parameters);
    }

    private static java.lang.invoke.MethodType appendType() {
        Class<?>[] parameters = {java.lang.Object.class, java.lang.Object.class};
        return java.lang.invoke.MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 2 has type (Object)IChatBaseComponent and follows the same first-use linking and
     * rethrow rules as appendText.
     */
    private static net.minecraft.server.v1_10_R1.IChatBaseComponent toChatComponent(java.lang.Object value) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", chatComponentType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (net.minecraft.server.v1_10_R1.IChatBaseComponent) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static java.lang.invoke.MethodType chatComponentType() {
        Class<?>[] parameters = {java.lang.Object.class};
        return java.lang.invoke.MethodType.methodType(net.minecraft.server.v1_10_R1.IChatBaseComponent.class, parameters);
    }

    /**
     * Slot 3 has type (Object)String, and it turns the built StringBuilder into the text for the
     * component.
     */
    private static String toPlainString(java.lang.Object value) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static java.lang.invoke.MethodType stringType() {
        Class<?>[] parameters = {java.lang.Object.class};
        return java.lang.invoke.MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 4 reuses appendType() but has its own cell, so it is linked and cached separately from
     * slot 0.
     */
    private static StringBuilder appendMessage(java.lang.Object builder, java.lang.Object value) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 5 has no result. The bare invokeExact statement has call type (Object,Object)void,
     * which matches sendPacketType().
     */
    private static void sendPacket(java.lang.Object recipient, java.lang.Object argument) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", sendPacketType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(recipient, argument);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static java.lang.invoke.MethodType sendPacketType() {
        Class<?>[] parameters = {java.lang.Object.class, java.lang.Object.class};
        return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 6 has type (Object)EntityPlayer. sendActionBar passes its result to
     * ReflectiveAccessor.getField.
     */
    private static net.minecraft.server.v1_10_R1.EntityPlayer getHandle(java.lang.Object value) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", entityPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (net.minecraft.server.v1_10_R1.EntityPlayer) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static java.lang.invoke.MethodType entityPlayerType() {
        Class<?>[] parameters = {java.lang.Object.class};
        return java.lang.invoke.MethodType.methodType(net.minecraft.server.v1_10_R1.EntityPlayer.class, parameters);
    }

    /**
     * Lazily linked call sites and handles, one cell per slot; a failed link
     * is kept and rethrown on every later use.
     */
    private static final class Linkage {
        /**
         * The seven cells use indexes 0 to 6 as assigned in the helpers. A cell changes from null
         * to a Linkage once and is never cleared.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(7);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        /**
         * compareAndSet writes only into an empty cell, and the stored cell is read back. A caller
         * may therefore get a Linkage other than the one it built, and a later error never
         * replaces an earlier success.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }
        /**
         * The helpers store either a value with no error or an error with no value, so this either
         * returns the link or throws the kept error.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        /**
         * Calls the bootstrap with (lookup, name, type) and checks that it returned a CallSite
         * whose target type equals arguments[2], the type the helper will use with invokeExact.
         * Errors pass through, and any other throwable becomes a BootstrapMethodError, so callers
         * only need to catch LinkageError.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new java.lang.ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return result;
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable throwable) {
                throw new java.lang.BootstrapMethodError(throwable);
            }
        }
        /**
         * Accepts only a bootstrap with at least two parameters whose first is a Lookup. Passing
         * the bootstrap result through identity for the class in arguments[2] checks the result
         * against that class.
         */
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable throwable) {
                throw new java.lang.BootstrapMethodError(throwable);
            }
        }
        /**
         * A LinkageError cause is returned unchanged. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                result = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(error.getMessage());
            }
            // The new error's cause is the original cause if there is one, or else the exception
            // itself, so the stack trace still shows the reflective failure.
            result.initCause(error.getCause() == null ? error : error.getCause());
            return result;
        }
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
