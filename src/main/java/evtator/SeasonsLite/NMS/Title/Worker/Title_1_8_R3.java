/*
 * Sends a title and subtitle to a player on a 1.8 R3 server by building PacketPlayOutTitle packets
 * and pushing them through the player's connection. sendTitle resolves the connection through
 * MemberInvoker and sends a timings packet first. For each non-null text it then replaces a
 * placeholder, translates '&' color codes, wraps the text between a prefix and a suffix, turns it
 * into a chat component and sends it. Every helper it calls builds a ConstantCallSite through
 * bootstrap on first use and caches it in its own slot of CallSiteCache.cells. The first stored
 * result, success or linkage failure, is reused by all later calls.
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
import evtator.SeasonsLite.Systems.Temperature.MemberInvoker;

import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.PacketPlayOutTitle;
import net.minecraft.server.v1_8_R3.PlayerConnection;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Overrides sendTitle from Title for this server version. All packet and text work goes through
 * numbered call-site bridges declared below, and no other instance state is kept.
 */
public class Title_1_8_R3 extends Title {

    /**
     * The timings packet is sent even when both texts are null. The subtitle branch runs before
     * the title branch, so its packet reaches the connection first. The boxed Integer timings are
     * passed as Object to the int helpers, so any unboxing or null handling is left to whichever
     * targets those helpers resolve.
     */
    @Override
    public void sendTitle(Player player, String title, String subtitle, Integer fadeIn, Integer stay, Integer fadeOut) {
        /* Send the timings packet to the player's connection; */
        PlayerConnection connection = (PlayerConnection) MemberInvoker.readField(getHandle((CraftPlayer) player), -1677503679);
        // The action constant comes from a static field selected by the numeric key, and the
        // component argument is null because this packet carries only the three tick values.
        sendPacket(connection,
                new PacketPlayOutTitle(
                        (PacketPlayOutTitle.EnumTitleAction) MemberInvoker.readStaticField(-961588416),
                        null, fadeInTicks(fadeIn), stayTicks(stay), fadeOutTicks(fadeOut)));
        /* If the subtitle is not null; */
        if (subtitle != null) {
            /* Translate color in the subtitle and replace the placeholder for it; */
            char[] placeholderChars = "".toCharArray();
            // The key material is changed in place by an XOR before decoding. The second argument
            // packs two 16-bit halves: 10363 << 16 | 0x683a puts 10363 in the upper half and
            // 0x683a in the lower half of one int.
            placeholderChars[4] ^= 0x537a;
            // The output of replacePlaceholder, with the player's name as the replacement value,
            // is the input of translateColor. Replacement therefore happens before color
            // translation.
            String translated = translateColor('&',
                    replacePlaceholder(subtitle, CipherWorker.decryptString(placeholderChars, 10363 << 16 | 0x683a), player.getName()));
            /* Create the title packet with an enum to make it know it is a subtitle packet; */
            PacketPlayOutTitle.EnumTitleAction action = (PacketPlayOutTitle.EnumTitleAction) MemberInvoker.readStaticField(1239372558);
            char[] prefixChars = "".toCharArray();
            prefixChars[2] ^= 0x4928;
            // The builder starts with the decoded prefix, and the translated text is appended
            // after it. The suffix is added in the next step.
            StringBuilder builder = appendToBuilder(new StringBuilder(CipherWorker.decryptString(prefixChars, 327 << 16 | 0x21bd)), translated);
            char[] suffixChars = "".toCharArray();
            suffixChars[0] ^= 0x20b;
            // The chain runs from the inside out: append the suffix, convert the builder to a
            // String, convert that to an IChatBaseComponent, then send. Each step uses its own
            // cache slot (12, 11, 10, 9).
            sendSubtitlePacket(connection,
                    new PacketPlayOutTitle(action,
                            toComponent(builderToString(appendSubtitleSuffix(builder, CipherWorker.decryptString(suffixChars, 3308 << 16 | 0x1430))))));
        }
        /* If title is not null; */
        if (title != null) {
            /* Translate color in the title and replace the placeholder for it; */
            char[] placeholderChars = "".toCharArray();
            // The title branch repeats the subtitle steps with separate helpers in slots 13 to 19.
            // A failure cached for one branch does not block the other branch's steps.
            placeholderChars[3] ^= 0x7620;
            String translated = translateTitleColor('&',
                    replaceTitlePlaceholder(title, CipherWorker.decryptString(placeholderChars, 8353 << 16 | 0x1933), player.getName()));
            /* Create the title packet with an enum to make it know it is a title packet; */
            PacketPlayOutTitle.EnumTitleAction action = (PacketPlayOutTitle.EnumTitleAction) MemberInvoker.readStaticField(-1379380476);
            char[] prefixChars = "".toCharArray();
            prefixChars[2] ^= 0x2e9d;
            StringBuilder builder = appendTitleText(new StringBuilder(CipherWorker.decryptString(prefixChars, 26402 << 16 | 0x645f)),
                    translated);
            char[] suffixChars = "".toCharArray();
            suffixChars[0] ^= 0x2708;
            sendTitlePacket(connection,
                    new PacketPlayOutTitle(action,
                            toTitleComponent(titleBuilderToString(appendTitleSuffix(builder, CipherWorker.decryptString(suffixChars, 11471 << 16 | 0x66e5))))));
        }
    }

    /**
     * Bridge pattern shared by every helper below. It reads its slot and, if empty, asks
     * CallSiteCache.site to run the bootstrap with a fresh lookup, the name and the requested
     * type. A LinkageError during that is stored instead, so later calls rethrow the same error
     * without retrying. This one uses slot 9 with type void(Object, Object).
     */
    private static void sendSubtitlePacket(Object playerConnection, Object packet) {
        // Null only until some caller has stored an entry in slot 9. After that every call reuses
        // the stored entry.
        CallSiteCache cache = CallSiteCache.cells.get(9);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        voidTwoObjectsType()), null);
            } catch (LinkageError error) {
                // Storing the error means get() below throws it on this call and on every later
                // one.
                cache = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            ((CallSite) cache.get()).getTarget().invokeExact(playerConnection, packet);
        } catch (Throwable throwable) {
            // pass rethrows the original throwable unchanged, checked or not. The throw keyword
            // only satisfies the compiler, since pass never returns.
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 3 with type int(Object). The stay and fade-out helpers share this type but use slots 4
     * and 5, so each resolves its own target.
     */
    private static int fadeInTicks(Object fadeIn) {
        CallSiteCache cache = CallSiteCache.cells.get(3);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        intObjectType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            // The (int) cast fixes the return type of the invokeExact call to int, which must
            // match the target's type for the exact invocation to succeed.
            return (int) ((CallSite) cache.get()).getTarget().invokeExact(fadeIn);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 8, type StringBuilder(Object, Object). The returned builder is passed straight to the
     * suffix step, so the target's return value, not the argument, carries the text on.
     */
    private static StringBuilder appendToBuilder(Object builder, Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(8);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectsToBuilderType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cache.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 7, type String(Object, Object, Object). Arguments are text, key and value, in the order
     * the caller passes them.
     */
    private static String replacePlaceholder(Object text, Object key, Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(7);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        threeObjectsStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(text, key, value);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 6, type String(char, Object). The code stays a primitive char so the call matches
     * char.class in charObjectToStringType.
     */
    private static String translateColor(char code, Object text) {
        CallSiteCache cache = CallSiteCache.cells.get(6);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        charObjectToStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, text);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 5, type int(Object), used for the third tick value of the timings packet.
     */
    private static int fadeOutTicks(Object time) {
        CallSiteCache cache = CallSiteCache.cells.get(5);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        intObjectType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (int) ((CallSite) cache.get()).getTarget().invokeExact(time);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 4, type int(Object), used for the middle tick value of the timings packet.
     */
    private static int stayTicks(Object time) {
        CallSiteCache cache = CallSiteCache.cells.get(4);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        intObjectType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (int) ((CallSite) cache.get()).getTarget().invokeExact(time);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 11, type String(Object). It turns the finished subtitle builder into the text given to
     * toComponent.
     */
    private static String builderToString(Object builder) {
        CallSiteCache cache = CallSiteCache.cells.get(11);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 10, type IChatBaseComponent(Object). The result becomes the component of the subtitle
     * packet.
     */
    private static IChatBaseComponent toComponent(Object text) {
        CallSiteCache cache = CallSiteCache.cells.get(10);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        toComponentType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (IChatBaseComponent) ((CallSite) cache.get()).getTarget().invokeExact(text);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 12, same type as appendToBuilder but resolved separately. It appends the decoded suffix
     * after the translated text.
     */
    private static StringBuilder appendSubtitleSuffix(Object builder, Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(12);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectsToBuilderType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cache.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 13, the title branch's counterpart of slot 6 with the same char and Object type.
     */
    private static String translateTitleColor(char code, Object text) {
        CallSiteCache cache = CallSiteCache.cells.get(13);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        charObjectToStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(code, text);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 14, the title branch's counterpart of slot 7.
     */
    private static String replaceTitlePlaceholder(Object text, Object key, Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(14);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        threeObjectsStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(text, key, value);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 15, the title branch's counterpart of slot 8. It appends the translated title after the
     * decoded prefix.
     */
    private static StringBuilder appendTitleText(Object builder, Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(15);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectsToBuilderType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cache.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 16, type void(Object, Object). It sends the title packet on the same connection used
     * for the earlier packets.
     */
    private static void sendTitlePacket(Object playerConnection, Object packet) {
        CallSiteCache cache = CallSiteCache.cells.get(16);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        voidTwoObjectsType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(16, null, error);
            }
        }
        try {
            ((CallSite) cache.get()).getTarget().invokeExact(playerConnection, packet);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 17, the title branch's counterpart of slot 10.
     */
    private static IChatBaseComponent toTitleComponent(Object text) {
        CallSiteCache cache = CallSiteCache.cells.get(17);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        toComponentType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(17, null, error);
            }
        }
        try {
            return (IChatBaseComponent) ((CallSite) cache.get()).getTarget().invokeExact(text);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 18, the title branch's counterpart of slot 11.
     */
    private static String titleBuilderToString(Object builder) {
        CallSiteCache cache = CallSiteCache.cells.get(18);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectToStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 19, the highest index used. It appends the title suffix.
     */
    private static StringBuilder appendTitleSuffix(Object builder, Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(19);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        objectsToBuilderType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(19, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cache.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 2, type void(Object, Object). It is used only for the timings packet, which is the
     * first packet sent.
     */
    private static void sendPacket(Object playerConnection, Object packet) {
        CallSiteCache cache = CallSiteCache.cells.get(2);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        voidTwoObjectsType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            ((CallSite) cache.get()).getTarget().invokeExact(playerConnection, packet);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 0, type EntityPlayer(Object). The caller's CraftPlayer cast fails fast on other Player
     * types before this bridge runs, and the result is then read through MemberInvoker to get the
     * connection.
     */
    private static EntityPlayer getHandle(Object player) {
        CallSiteCache cache = CallSiteCache.cells.get(0);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        getHandleType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (EntityPlayer) ((CallSite) cache.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Called through bootstrapHandle with a lookup, a name and a MethodType, all passed as Object.
     * The name is parsed as a base-32 integer key, for example "1v" gives 1*32+31 = 63. That key
     * is given to MemberInvoker.findMethod, and the returned Method is unreflected and adapted
     * with asType. Wrapping it in a ConstantCallSite means the target never changes after linking.
     */
    private static Object bootstrap(Object lookup, Object methodName, Object methodType) {
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // asType inserts the casts and conversions needed between the bridge's Object
            // parameters and the real method's types. If no such conversion exists it throws, and
            // site() wraps that throwable in a BootstrapMethodError.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup)
                    .unreflect(MemberInvoker.findMethod(Integer.valueOf((String) methodName, 32)))
                    .asType((MethodType) methodType));
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // BootstrapMethodError is a LinkageError, so the catch block in the calling helper
            // stores it in that helper's slot.
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * Slot 1 holds the bootstrap MethodHandle itself rather than a call site, and every other
     * bridge asks for it first. Reflective lookup failures are converted by failure() into a
     * LinkageError so they can be cached like the rest.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);;
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup()
                        .findStatic(Title_1_8_R3.class, "", bootstrapType()), null);
            } catch (NoSuchMethodException | IllegalAccessException e) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(1, null, error);
            }
        }
        // If slot 1 holds an error, every bridge that has not yet linked fails here with that same
        // error.
        return (MethodHandle) cache.get();
    }

    /**
     * The type must match bootstrap's declared signature, three Object parameters returning
     * Object, for findStatic to find it.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class,
                Object.class,
                Object.class,
                Object.class);
    }

    /**
     * Each type helper builds the exact shape its bridges pass to invokeExact. site() compares the
     * target type with this value using equals, so any difference fails at linking.
     */
    private static MethodType threeObjectsStringType() {
        return MethodType.methodType(String.class, new Class[]{Object.class,
                Object.class, Object.class});
    }

    private static MethodType objectsToBuilderType() {
        return MethodType.methodType(StringBuilder.class, new Class[]{
                Object.class, Object.class
        });
    }

    private static MethodType charObjectToStringType() {
        return MethodType.methodType(String.class, new Class[]{char.class,
                Object.class});
    }

    private static MethodType toComponentType() {
        return MethodType.methodType(IChatBaseComponent.class,
                Object.class);
    }

    private static MethodType getHandleType() {
        return MethodType.methodType(EntityPlayer.class, new Class[]{ Object.class });
    }

    private static MethodType objectToStringType() {
        return MethodType.methodType(String.class, new Class[]{ Object.class });
    }

    private static MethodType intObjectType() {
        return MethodType.methodType(int.class, new Class[]{ Object.class });
    }

    private static MethodType voidTwoObjectsType() {
        return MethodType.methodType(void.class, new Class[]{ Object.class, Object.class });
    }

    /**
     * Immutable entry holding either a resolved value or the LinkageError that prevented it. The
     * shared array gives one slot to each bridge.
     */
    private static final class CallSiteCache {
        /**
         * Twenty slots, indexed 0 to 19, each used by exactly one bridge. A new bridge needs an
         * unused index below the array length, otherwise get and compareAndSet throw
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(20);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            // compareAndSet only fills an empty slot, so when threads race the first entry stored
            // wins. Re-reading the slot makes every caller return that same entry, even one that
            // lost the race.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args are expected as lookup, name and type, so args[2] is the requested MethodType. The
         * bootstrap result must be a CallSite whose target type equals that MethodType. Errors
         * pass through unchanged, and any other throwable is wrapped in a BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object site = handle.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || (handle.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Converts a reflective exception into a LinkageError that can be cached. A cause that is
         * already a LinkageError is returned as is. Otherwise the default
         * IncompatibleClassChangeError is narrowed by exception type. For example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError with the same message,
         * whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if ((cause instanceof IllegalAccessException)) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if ((cause instanceof NoSuchMethodException)) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if ((cause instanceof NoSuchFieldException)) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at each call site, so checked throwables escape
         * without a throws clause. The RuntimeException return type lets callers write throw
         * pass(t), although the method always throws and never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
