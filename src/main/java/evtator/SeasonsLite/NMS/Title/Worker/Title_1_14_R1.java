/*
 * Sends a title and a subtitle to one player on a server built against the v1_14_R1 internals, by
 * building PacketPlayOutTitle packets and writing them to that player's PlayerConnection.
 * sendTitle drives the whole path: it reaches the connection, sends a timing packet, then builds
 * and sends a subtitle packet and a title packet, each only when its text is non-null. Most steps
 * go through private helpers. Each helper links a call site through bootstrap on its first use and
 * caches it in its own CallSiteCache cell. Those twenty cells are the only shared state; once a
 * cell is filled, every later call reuses the same linked target or rethrows the same stored
 * linkage failure.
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
import evtator.SeasonsLite.NMS.Particles.BreathParticle.Worker.BreathParticle_1_13$BreathParticle_1_9_R2;
import evtator.SeasonsLite.NMS.ReflectionHelper;

import net.minecraft.server.v1_14_R1.EntityPlayer;
import net.minecraft.server.v1_14_R1.IChatBaseComponent;
import net.minecraft.server.v1_14_R1.PacketPlayOutTitle;
import net.minecraft.server.v1_14_R1.PlayerConnection;

import org.bukkit.craftbukkit.v1_14_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class Title_1_14_R1
        extends Title {
    /**
     * Packets are written in a fixed order: the timing packet first, then the subtitle, then the
     * title. A null subtitle or title only skips its own packet, while the timing packet is always
     * sent. Null timing arguments are handed unchanged to the tick helpers as Objects.
     */
    @Override
    public void sendTitle(Player player, String title, String subtitle, Integer fadeIn, Integer stay, Integer fadeOut) {
        // The handle from getHandle is read through ReflectionHelper.getField with a numeric key
        // to reach the PlayerConnection. The cast fails with ClassCastException for any Player
        // that is not a CraftPlayer.
        PlayerConnection connection = (PlayerConnection) ReflectionHelper.getField(getHandle((CraftPlayer) player), -1571204653);
        // The five-argument constructor gets an action read from a static field, a null component
        // and the three tick counts, so this packet holds timings and no text.
        sendPacket(connection,
                new PacketPlayOutTitle((PacketPlayOutTitle.EnumTitleAction) ReflectionHelper.getStaticField(-914599470), null, fadeInTicks(fadeIn),
                stayTicks(stay), fadeOutTicks(fadeOut)));
        // The subtitle passes through a chain, innermost call first: a placeholder is replaced by
        // the player's name, the result goes with '&' to the color helper, the colored string is
        // combined with a prefix and a suffix in a StringBuilder, and the built string becomes the
        // IChatBaseComponent for the packet.
        if (subtitle != null) {
            char[] placeholderChars = "".toCharArray();
            placeholderChars[0] ^= 0x37d3;
            String coloredSubtitle = translateSubtitleColors('&',
                    replaceInSubtitle(subtitle, BreathParticle_1_13$BreathParticle_1_9_R2.decryptString(placeholderChars, 15235 << 16 | 0x7956), player.getName()));
            // Each text packet reads its action from its own static-field key, and the
            // two-argument constructor pairs that action with the component built below.
            PacketPlayOutTitle.EnumTitleAction action = (PacketPlayOutTitle.EnumTitleAction) ReflectionHelper.getStaticField(920211928);
            char[] prefixChars = "".toCharArray();
            prefixChars[6] ^= 0x7d46;
            // sendTitle keeps working with the StringBuilder returned here rather than the one it
            // created, and that returned builder is the one given the suffix.
            StringBuilder builder = appendSubtitle(new StringBuilder(BreathParticle_1_13$BreathParticle_1_9_R2.decryptString(prefixChars, 19802 << 16 | 0x6016)),
                    coloredSubtitle);
            char[] suffixChars = "".toCharArray();
            suffixChars[1] ^= 0x23c7;
            // sendSubtitlePacket has its own cell but the same (Object, Object)void type as
            // sendPacket.
            sendSubtitlePacket(connection,
                    new PacketPlayOutTitle(action,
                    subtitleComponent(subtitleToString(appendSubtitleSuffix(builder, BreathParticle_1_13$BreathParticle_1_9_R2.decryptString(suffixChars, 27857 << 16 | 0x1755))))));
        }
        // Same chain as the subtitle but through the title helpers in cells 13 to 19; if one of
        // these fails to link, the timing and subtitle packets have already been written.
        if (title != null) {
            char[] placeholderChars = "".toCharArray();
            placeholderChars[3] ^= 0x1f11;
            String coloredTitle = translateTitleColors('&',
                    replaceInTitle(title, BreathParticle_1_13$BreathParticle_1_9_R2.decryptString(placeholderChars, 18878 << 16 | 0x8da), player.getName()));
            PacketPlayOutTitle.EnumTitleAction action = (PacketPlayOutTitle.EnumTitleAction) ReflectionHelper.getStaticField(2067419942);
            char[] prefixChars = "".toCharArray();
            prefixChars[2] ^= 0x4363;
            StringBuilder builder = appendTitle(new StringBuilder(BreathParticle_1_13$BreathParticle_1_9_R2.decryptString(prefixChars, 14441 << 16 | 0x48cf)),
                    coloredTitle);
            char[] suffixChars = "".toCharArray();
            suffixChars[1] ^= 0x78ed;
            sendTitlePacket(connection,
                    new PacketPlayOutTitle(action,
                    titleComponent(titleToString(appendTitleSuffix(builder, BreathParticle_1_13$BreathParticle_1_9_R2.decryptString(suffixChars, 2356 << 16 | 0x3a8d))))));
        }
    }

    // Bootstrap for the dynamic call sites: the name is a base-32 key of the target method.
    private static Object bootstrap(Object lookup, Object name, Object type) {
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // The Method from ReflectionHelper.findMethod is unreflected, then asType adapts it to
            // the exact type the helper asked for, for example (Object)EntityPlayer for getHandle;
            // a method whose types cannot be converted makes asType throw
            // WrongMethodTypeException. A ConstantCallSite keeps that target fixed after linking.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(ReflectionHelper.findMethod(Integer.valueOf((String) name, 32)))
                    .asType((MethodType) type));
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // BootstrapMethodError is a LinkageError, so the calling helper's catch stores it in
            // its cell.
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * Cell 0. invokeExact needs the call's static types to match the site type exactly: the
     * argument is declared Object and the result is cast to EntityPlayer, matching
     * (Object)EntityPlayer from entityPlayerType. Narrowing the parameter to CraftPlayer would
     * make the call throw WrongMethodTypeException.
     */
    private static EntityPlayer getHandle(Object player) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        // Two threads may both find the cell empty and both link; keep stores only the first
        // entry, and both threads go on with that stored entry.
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", entityPlayerType()), null);
            } catch (LinkageError error) {
                // A failure is stored in place of a call site, so every later call rethrows it
                // from get and never tries to link again.
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // Both a stored error from get and any exception from the target itself leave through
            // pass unwrapped.
            return (EntityPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 1 holds a MethodHandle, not a CallSite: the static method of this class with
     * bootstrapType, which all nineteen call-site helpers use to link their sites.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(Title_1_14_R1.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure converts reflective lookup exceptions into the matching LinkageError so
                // they are cached like the rest; after that, every helper that needs this handle
                // rethrows the same error.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Three Object parameters and an Object result, the signature of bootstrap, which findStatic
     * must match exactly.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType entityPlayerType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(EntityPlayer.class, parameters);
    }

    /**
     * Cell 2. The call is a plain statement, so invokeExact sees a void return, which matches
     * (Object, Object)void.
     */
    private static void sendPacket(Object connection, Object packet) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(connection, packet);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Shared by the three packet-sending helpers; their cells differ, so each one links on its own
     * first call.
     */
    private static MethodType sendType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 3. The Integer goes in as an Object and the result is cast to int, matching (Object)int
     * from unboxType; casting to Integer instead would break the exact match.
     */
    private static int fadeInTicks(Object value) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Shared by fadeInTicks, stayTicks and fadeOutTicks.
     */
    private static MethodType unboxType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 4; otherwise the same as fadeInTicks, and it receives the stay value.
     */
    private static int stayTicks(Object value) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 5, fed the fadeOut value; the three results fill the last three arguments of the timing
     * packet as fade-in, stay, fade-out.
     */
    private static int fadeOutTicks(Object value) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 6. The char parameter stays primitive because colorType declares char first; boxing it
     * would break the exact match.
     */
    private static String translateSubtitleColors(char colorChar, Object text) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", colorType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(colorChar, text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodType colorType() {
        Class<?>[] parameters = {char.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 7, called with the raw subtitle, a placeholder string and the player's name, all passed
     * as Object to match replaceType.
     */
    private static String replaceInSubtitle(Object text, Object target, Object replacement) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", replaceType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodType replaceType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 8; the declared StringBuilder result must stay as is for the cast to match appendType.
     */
    private static StringBuilder appendSubtitle(Object builder, Object text) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodType appendType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 9, linked separately from sendPacket even though both use sendType.
     */
    private static void sendSubtitlePacket(Object connection, Object packet) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(connection, packet);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 10; turns the built string into the component placed in the subtitle packet.
     */
    private static IChatBaseComponent subtitleComponent(Object json) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", componentType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (IChatBaseComponent) ((CallSite) linked.get()).getTarget().invokeExact(json);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Shared by subtitleComponent and titleComponent.
     */
    private static MethodType componentType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(IChatBaseComponent.class, parameters);
    }

    /**
     * Cell 11; produces the String handed to subtitleComponent.
     */
    private static String subtitleToString(Object builder) {
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(11, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodType toStringType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 12; the same appendType as appendSubtitle but a separate cell, used for the suffix
     * step.
     */
    private static StringBuilder appendSubtitleSuffix(Object builder, Object text) {
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(12, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 13; the title counterpart of translateSubtitleColors, with the same colorType.
     */
    private static String translateTitleColors(char colorChar, Object text) {
        CallSiteCache linked = CallSiteCache.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(13, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", colorType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(colorChar, text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 14; called with the raw title, a placeholder string and the player's name.
     */
    private static String replaceInTitle(Object text, Object target, Object replacement) {
        CallSiteCache linked = CallSiteCache.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(14, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", replaceType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text, target, replacement);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 15; starts the title's StringBuilder chain as appendSubtitle does for the subtitle.
     */
    private static StringBuilder appendTitle(Object builder, Object text) {
        CallSiteCache linked = CallSiteCache.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(15, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 16; the last packet write in sendTitle.
     */
    private static void sendTitlePacket(Object connection, Object packet) {
        CallSiteCache linked = CallSiteCache.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(16, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", sendType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(connection, packet);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 17; produces the component placed in the title packet.
     */
    private static IChatBaseComponent titleComponent(Object json) {
        CallSiteCache linked = CallSiteCache.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(17, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", componentType()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(17, null, error);
            }
        }
        try {
            return (IChatBaseComponent) ((CallSite) linked.get()).getTarget().invokeExact(json);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 18; produces the String handed to titleComponent.
     */
    private static String titleToString(Object builder) {
        CallSiteCache linked = CallSiteCache.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(18, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 19, the last index of the twenty-cell array; adding another helper needs the array
     * enlarged.
     */
    private static StringBuilder appendTitleSuffix(Object builder, Object text) {
        CallSiteCache linked = CallSiteCache.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(19, CallSiteCache.linked(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(19, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell per site; a linkage failure is kept and rethrown.
    private static final class CallSiteCache {
        /**
         * Indexes 0 to 19 are used, one per helper; an index of 20 or more makes get throw
         * IndexOutOfBoundsException. An empty cell means that site has not been linked yet.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(20);
        /**
         * Each keep call sets either value or error, never both.
         */
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the entry only while the cell is still empty, and the re-read
         * returns whatever is stored, so a losing racer's value or error is discarded.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the same stored error instance on every call, so its stack trace points at the
         * first failed link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with lookup, name and type in that order, then checks that the
         * result is a CallSite whose target type equals arguments[2], the requested type.
         */
        static Object linked(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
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

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException become IllegalAccessError,
         * NoSuchMethodError and NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            // The cause is the original's cause if there is one, else the original itself; for
            // example, a NoSuchMethodException with no cause gives a NoSuchMethodError whose cause
            // is that exception.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The unchecked cast lets a checked Throwable escape, because T is inferred as
            // RuntimeException at each call. The declared return type only lets callers write
            // throw pass(thrown) so the compiler treats that branch as ended; the method itself
            // never returns.
            throw (T) thrown;
        }
    }
}
