/*
 * Sends a title and subtitle to a player on a 1.12 server by building PacketPlayOutTitle packets
 * and writing them to that player's PlayerConnection. Each small private helper forwards to a
 * member found through Resolver, linked on first use by passing a lookup, a name and the helper's
 * MethodType to the bootstrap method. The linked call site, or the LinkageError raised while
 * linking, is stored once in CallSiteCell's shared slot array, so later calls reuse it. sendTitle
 * writes the timing packet first, then the subtitle packet, then the title packet.
 */
package evtator.SeasonsLite.NMS.Title.Worker;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import evtator.SeasonsLite.NMS.Title.Title;
import evtator.SeasonsLite.Listeners.CipherWorker;
import evtator.SeasonsLite.Systems.Bathing.Resolver;

import net.minecraft.server.v1_12_R1.EntityPlayer;
import net.minecraft.server.v1_12_R1.IChatBaseComponent;
import net.minecraft.server.v1_12_R1.PacketPlayOutTitle;
import net.minecraft.server.v1_12_R1.PlayerConnection;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Gives Title's sendTitle for the v1_12_R1 server classes; all other members are private static
 * helpers, and each owns one fixed slot in CallSiteCell.cells.
 */
public class Title_1_12_R1 extends Title {

    /**
     * Needs a CraftPlayer, because the cast before getHandle fails for any other Player. The
     * timing packet goes out even when both texts are null; with both non-null the subtitle packet
     * is sent before the title packet.
     */
    @Override
    public void sendTitle(Player player, String title, String subtitle, Integer fadeIn, Integer stay, Integer fadeOut) {
        // Resolver reads a field of the NMS player by numeric key, and the result is cast to
        // PlayerConnection; all three sends below reuse this one connection.
        PlayerConnection connection = (PlayerConnection) Resolver.getField(getHandle((CraftPlayer) player), -998550730);
        // The timing packet carries a null component; the three Integer timings become ints
        // through their own call sites before the packet is built.
        sendPacket(connection,
                new PacketPlayOutTitle((PacketPlayOutTitle.EnumTitleAction) Resolver.getStatic(1731679021), null, fadeIn(fadeIn),
                stay(stay), fadeOut(fadeOut)));
        // Subtitle text flows through format with the player's name as replacement, then colorize
        // with '&', then gets a prefix and suffix in a StringBuilder before it becomes a
        // component.
        if (subtitle != null) {
            char[] placeholder = "".toCharArray();
            placeholder[5] ^= 0x219d;
            String text = colorize('&', format(subtitle, CipherWorker.decryptString(placeholder, 22274 << 16 | 0x660), player.getName()));
            PacketPlayOutTitle.EnumTitleAction action = (PacketPlayOutTitle.EnumTitleAction) Resolver.getStatic(1071272747);
            char[] prefix = "".toCharArray();
            prefix[8] ^= 0x1be0;
            // appendFirst returns a StringBuilder that appendSecond extends, so prefix, text and
            // suffix end up in that order.
            StringBuilder builder = appendFirst(new StringBuilder(CipherWorker.decryptString(prefix, 493 << 16 | 0x7c26)), text);
            char[] suffix = "".toCharArray();
            suffix[0] ^= 0x5a62;
            // The packet action is read from Resolver just above, so this packet's kind depends on
            // that static lookup, not on the constructor used.
            sendPacketSecond(connection,
                    new PacketPlayOutTitle(action,
                    toComponent(toStringValue(appendSecond(builder, CipherWorker.decryptString(suffix, 4555 << 16 | 0x5e6d))))));
        }
        // Mirrors the subtitle branch with its own helper slots (13 to 19), so the title and
        // subtitle links are cached apart even where the MethodTypes match.
        if (title != null) {
            char[] placeholder = "".toCharArray();
            placeholder[3] ^= 0x520a;
            // As above: format the title with the player's name, then colorize with '&'.
            String text = colorizeSecond('&',
                    formatSecond(title, CipherWorker.decryptString(placeholder, 30271 << 16 | 0x4c8), player.getName()));
            PacketPlayOutTitle.EnumTitleAction action = (PacketPlayOutTitle.EnumTitleAction) Resolver.getStatic(-1898228943);
            char[] prefix = "".toCharArray();
            prefix[3] ^= 0x1e02;
            // Prefix, coloured title and suffix are joined in this order before toStringSecond and
            // toComponentSecond run.
            StringBuilder builder = appendThird(new StringBuilder(CipherWorker.decryptString(prefix, 23323 << 16 | 0x664b)),
                    text);
            char[] suffix = "".toCharArray();
            suffix[1] ^= 0x65d5;
            sendPacketThird(connection,
                    new PacketPlayOutTitle(action,
                    toComponentSecond(toStringSecond(appendFourth(builder, CipherWorker.decryptString(suffix, 1038 << 16 | 0x708e))))));
        }
    }

    // Bootstrap for the call sites below: the name is a base-32 index into the member table.
    private static Object bootstrap(Object lookup, Object name, Object type) {
        // The name string is parsed as a base-32 int, so "10" gives index 32 for
        // Resolver.findMethod. unreflect uses the caller's lookup, and asType adapts the handle to
        // the helper's exact type. A ConstantCallSite is returned, so the target never changes
        // once linked.
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(Resolver.findMethod(Integer.valueOf((String) name, 32)))
                    .asType((MethodType) type));
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // Lookup and access failures turn into BootstrapMethodError, a LinkageError that the
            // helpers cache in their slot.
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * Slot 0. Gets the NMS EntityPlayer for the player; the Object parameter keeps the invokeExact
     * call matching getHandle_type.
     */
    private static EntityPlayer getHandle(Object player) {
        // The cell is read without locking; a null slot means no link attempt has finished yet.
        CallSiteCell linked = CallSiteCell.cells.get(0);
        if (linked == null) {
            try {
                // Two threads may both link here; keep stores only the first result, and both
                // continue with that stored cell.
                linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", getHandle_type()), null);
            } catch (LinkageError error) {
                // A failed link is stored too, so each later call rethrows the same error through
                // get() without trying to link again.
                linked = CallSiteCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static call type to equal (Object)EntityPlayer exactly;
            // changing the parameter or the cast would throw WrongMethodTypeException.
            return (EntityPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unwrapped, checked exceptions included.
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the handle for the bootstrap method, which every other helper passes to
     * CallSiteCell.site.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(1);
        if (linked == null) {
            try {
                // findStatic needs the exact bootstrapType, three Objects in and Object out, which
                // matches bootstrap's signature.
                linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(Title_1_12_R1.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions become the closest LinkageError through failure, so the
                // slot always holds a LinkageError or a handle.
                linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(1, null, error);
            }
        }
        // get() throws here if slot 1 stored an error, so linking stops for every helper that
        // needs the bootstrap.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's erased (Object, Object, Object)Object signature so that findStatic
     * resolves it.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class);
    }

    /**
     * Also serves site's check that the linked target has exactly this type.
     */
    private static MethodType getHandle_type() {
        return MethodType.methodType(EntityPlayer.class, Object.class);
    }

    /**
     * Slot 2 holds the send for the timing packet; sendPacketSecond and sendPacketThird have their
     * own slots with the same type.
     */
    private static void sendPacket(Object connection, Object packet) {
        CallSiteCell linked = CallSiteCell.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", sendPacket_type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(connection, packet);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Shared by the three send helpers: two Objects in, void out.
     */
    private static MethodType sendPacket_type() {
        return MethodType.methodType(Void.TYPE, Object.class, Object.class);
    }

    /**
     * Slot 3. Turns the boxed fade-in value into an int through the linked target.
     */
    private static int fadeIn(Object value) {
        CallSiteCell linked = CallSiteCell.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", toInt_type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(3, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * (Object)int, shared by fadeIn, stay and fadeOut; the (int) cast in each caller is needed for
     * invokeExact to match.
     */
    private static MethodType toInt_type() {
        return MethodType.methodType(Integer.TYPE, Object.class);
    }

    /**
     * Slot 4; same type as fadeIn but linked apart, since its bootstrap call may resolve a
     * different member.
     */
    private static int stay(Object value) {
        CallSiteCell linked = CallSiteCell.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", toInt_type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(4, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 5, for the fade-out value.
     */
    private static int fadeOut(Object value) {
        CallSiteCell linked = CallSiteCell.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", toInt_type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(5, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 6. The char stays primitive so that the call matches colorize_type's Character.TYPE
     * parameter.
     */
    private static String colorize(char code, Object text) {
        CallSiteCell linked = CallSiteCell.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", colorize_type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, text);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * (char, Object)String; passing a boxed Character instead would break invokeExact.
     */
    private static MethodType colorize_type() {
        return MethodType.methodType(String.class, Character.TYPE, Object.class);
    }

    /**
     * Slot 7. Arguments arrive as text, the decrypted target, then the player's name, in that
     * order.
     */
    private static String format(Object text, Object target, Object replacement) {
        CallSiteCell linked = CallSiteCell.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", format_type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static MethodType format_type() {
        return MethodType.methodType(String.class, Object.class, Object.class, Object.class);
    }

    /**
     * Slot 8. Returns the builder that later append and toString helpers take as an Object.
     */
    private static StringBuilder appendFirst(Object builder, Object text) {
        CallSiteCell linked = CallSiteCell.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", append_type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(8, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * (Object, Object)StringBuilder, shared by the four append helpers in slots 8, 12, 15 and 19.
     */
    private static MethodType append_type() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }

    /**
     * Slot 9 sends the subtitle packet.
     */
    private static void sendPacketSecond(Object connection, Object packet) {
        CallSiteCell linked = CallSiteCell.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", sendPacket_type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(connection, packet);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 10. Turns the joined subtitle string into the IChatBaseComponent the packet needs.
     */
    private static IChatBaseComponent toComponent(Object json) {
        CallSiteCell linked = CallSiteCell.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(10, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", toComponent_type()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(10, null, error);
            }
        }
        try {
            return (IChatBaseComponent) ((CallSite) linked.get()).getTarget().invokeExact(json);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static MethodType toComponent_type() {
        return MethodType.methodType(IChatBaseComponent.class, Object.class);
    }

    /**
     * Slot 11. Gets the subtitle builder's String form, passed in as an Object.
     */
    private static String toStringValue(Object builder) {
        CallSiteCell linked = CallSiteCell.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(11, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringValue_type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static MethodType toStringValue_type() {
        return MethodType.methodType(String.class, Object.class);
    }

    /**
     * Slot 12 adds the subtitle suffix after the coloured text.
     */
    private static StringBuilder appendSecond(Object builder, Object text) {
        CallSiteCell linked = CallSiteCell.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(12, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", append_type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 13 is the title branch's colouring step.
     */
    private static String colorizeSecond(char code, Object text) {
        CallSiteCell linked = CallSiteCell.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(13, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", colorize_type()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, text);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 14 replaces the title's target text with the player's name.
     */
    private static String formatSecond(Object text, Object target, Object replacement) {
        CallSiteCell linked = CallSiteCell.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(14, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", format_type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 15 adds the coloured title after its prefix.
     */
    private static StringBuilder appendThird(Object builder, Object text) {
        CallSiteCell linked = CallSiteCell.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(15, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", append_type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 16 sends the title packet, the last packet sendTitle writes.
     */
    private static void sendPacketThird(Object connection, Object packet) {
        CallSiteCell linked = CallSiteCell.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(16, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", sendPacket_type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(connection, packet);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 17 builds the title's component.
     */
    private static IChatBaseComponent toComponentSecond(Object json) {
        CallSiteCell linked = CallSiteCell.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(17, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", toComponent_type()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(17, null, error);
            }
        }
        try {
            return (IChatBaseComponent) ((CallSite) linked.get()).getTarget().invokeExact(json);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 18 gets the title builder's String form.
     */
    private static String toStringSecond(Object builder) {
        CallSiteCell linked = CallSiteCell.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(18, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringValue_type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 19, the highest index, which is why cells has exactly twenty slots.
     */
    private static StringBuilder appendFourth(Object builder, Object text) {
        CallSiteCell linked = CallSiteCell.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(19, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", append_type()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(19, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    // One lazily linked value (or linkage failure) per call site.
    private static final class CallSiteCell {
        /**
         * Index i belongs to exactly one helper; a slot stays null until its first link attempt
         * ends, then never changes.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(20);
        /**
         * A linked CallSite or MethodHandle; null when error is set.
         */
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet against null lets only the first stored cell win; the re-read returns the
         * winner even when this call lost.
         */
        static CallSiteCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the same stored error instance on each call, so one failed link fails that
         * helper for good.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Arguments are lookup, name, type; index 2 is the MethodType the caller will invokeExact
         * with.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Rejects a site whose target type is not exactly the requested one, before it can
                // be cached.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Expects a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters; anything else fails with BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Runs the bootstrap and passes its result through identity for the class at
                // argument index 2, so a result of the wrong class fails at this call.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError; a NoSuchMethodException with no cause
         * becomes a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is, with no new wrapper.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below replace it for the
            // access, method and field cases.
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
            // Keeps the deeper cause when there is one, otherwise the reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Declared to return RuntimeException so callers can write throw pass(x); it never returns
         * normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Erasure makes this cast unchecked, so checked throwables escape methods that do not
            // declare them.
            throw (T) thrown;
        }
    }
}
