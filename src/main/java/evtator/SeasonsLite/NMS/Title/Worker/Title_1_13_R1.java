/*
 * Sends a title, a subtitle and their timings to one player by writing PacketPlayOutTitle packets
 * straight to that player's connection. sendTitle drives the whole path: it gets the server-side
 * player and its connection, sends a timing packet, then builds and sends a subtitle packet and a
 * title packet for whichever text is non-null. Each other step goes through a private static
 * helper. On first use, the helper has a bootstrap method resolve a target method from an id and
 * stores the resulting call site in a numbered cell of CallSiteCache. Cells are static and written
 * once, so a helper's link result, or its link failure, lasts for the life of the class.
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
import evtator.SeasonsLite.Listeners.StringDecryptor;
import evtator.SeasonsLite.Systems.Temperature.MemberInvoker;

import net.minecraft.server.v1_13_R1.EntityPlayer;
import net.minecraft.server.v1_13_R1.IChatBaseComponent;
import net.minecraft.server.v1_13_R1.PacketPlayOutTitle;
import net.minecraft.server.v1_13_R1.PlayerConnection;

import org.bukkit.craftbukkit.v1_13_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Subclass of Title that supplies sendTitle at packet level; every helper and all of its state are
 * static.
 */
public class Title_1_13_R1 extends Title {

    /**
     * Either text may be null, and then only its packet is skipped; the timing packet goes out on
     * every call, before any text packet.
     */
    @Override
    public void sendTitle(Player player, String title, String subtitle, Integer fadeIn, Integer stay, Integer fadeOut) {
        // getHandle runs the method linked in cell 0 on the CraftPlayer and casts its result to
        // the server's EntityPlayer.
        EntityPlayer ep = getHandle(((CraftPlayer) player));
        PlayerConnection playerConnection = (PlayerConnection) MemberInvoker.readField(ep, -1912581339); // -> playerConnection

        // The timing packet takes its action from a static field chosen by id and carries no text.
        // Its three int values come from the helpers in cells 3, 4 and 5, which receive the boxed
        // arguments unchanged.
        sendPacket(playerConnection, new PacketPlayOutTitle((PacketPlayOutTitle.EnumTitleAction) MemberInvoker.readStaticField(130306852), null, fadeInTicks(fadeIn), stayTicks(stay), fadeOutTicks(fadeOut)));

        // Subtitle path: the text goes through the cell 7 helper with a key string and the
        // player's name. The result goes through the cell 6 helper with '&'. It is then put
        // between a prefix and a suffix in a StringBuilder, turned into a chat component and sent.
        if(subtitle != null) {
            char[] placeholderChars = "".toCharArray();
            placeholderChars[5] ^= 0xda5;
            // Order matters: the cell 7 helper sees the raw subtitle, and only its output reaches
            // the cell 6 helper.
            subtitle = translateColors('&', replacePlaceholders(subtitle, StringDecryptor.decrypt(placeholderChars, 13732 << 16 | 0x3f1b), player.getName()));
            // This action is read from a different static field id than the timing packet's, and
            // it is paired with a text component instead of tick values.
            PacketPlayOutTitle.EnumTitleAction action = (PacketPlayOutTitle.EnumTitleAction) MemberInvoker.readStaticField(-851487966);
            char[] prefixChars = "".toCharArray();
            prefixChars[8] ^= 0x3623;
            // appendText (cell 8) adds the processed subtitle after the builder's prefix. append
            // (cell 12) then adds the suffix, toStringValue (cell 11) reads the string and
            // toChatComponent (cell 10) builds the component.
            StringBuilder builder = appendText(new StringBuilder(StringDecryptor.decrypt(prefixChars, 29875 << 16 | 0x3d63)), subtitle);
            char[] suffixChars = "".toCharArray();
            suffixChars[1] ^= 0x11b9;
            // Sent through cell 9, its own call site, even though it has the same type as
            // sendPacket in cell 2.
            sendPacket2(playerConnection, new PacketPlayOutTitle(action, toChatComponent(toStringValue(append(builder, StringDecryptor.decrypt(suffixChars, 31949 << 16 | 0x6f24))))));
        }

        // Title path: it follows the subtitle path step for step but uses only cells 13 to 19, so
        // neither path shares a linked call site with the other.
        if(title != null) {
            char[] placeholderChars = "".toCharArray();
            placeholderChars[4] ^= 0x4d;
            // As with the subtitle, the cell 14 helper runs on the raw title before the cell 13
            // helper applies '&'.
            title = translateColors2('&', replacePlaceholders2(title, StringDecryptor.decrypt(placeholderChars, 29338 << 16 | 0x1432), player.getName()));
            PacketPlayOutTitle.EnumTitleAction action = (PacketPlayOutTitle.EnumTitleAction) MemberInvoker.readStaticField(-222145752);
            char[] prefixChars = "".toCharArray();
            prefixChars[6] ^= 0x3970;
            StringBuilder builder = appendText2(new StringBuilder(StringDecryptor.decrypt(prefixChars, 10163 << 16 | 0x4560)), title);
            char[] suffixChars = "".toCharArray();
            suffixChars[0] ^= 0x1b80;
            // Cell 16 sends the packet; its component comes from cells 17, 18 and 19, in the
            // reverse of the order they are written here.
            sendPacket3(playerConnection, new PacketPlayOutTitle(action, toChatComponent2(toStringValue2(append2(builder, StringDecryptor.decrypt(suffixChars, 13554 << 16 | 0x4c66))))));
        }
    }
    // Bootstrap: binds a call site to the method resolved from a base-32 id.
    private static Object createConstantCallSite(Object lookup, Object value, Object type)  {
        // Parses the name argument as a base-32 integer, so "1v" gives 1 × 32 + 31 = 63. It asks
        // MemberInvoker.findMethod for the reflective method with that id, unreflects it and
        // adapts it with asType to the exact type the caller asked for. The call site is constant,
        // so its target never changes once linked.
        try {
            if (false) throw new ClassNotFoundException();

            return new ConstantCallSite(
                    ((MethodHandles.Lookup) lookup)
                            .unreflect(MemberInvoker.findMethod(Integer.valueOf((String) value, 32)))
                            .asType((MethodType) type));
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // Only access and class lookup failures are wrapped here; other exceptions, such as a
            // name that will not parse, escape and are wrapped as BootstrapMethodError by
            // createCallSite.
            throw new BootstrapMethodError(e);
        }
    }
    /**
     * On first use, cell 0 is linked with type (Object)EntityPlayer. If linking throws a
     * LinkageError, that error is stored in the cell instead.
     */
    private static EntityPlayer getHandle(Object entity) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(0, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(0, null, e);
            }
        }

        // cache.get() rethrows a stored link error on every call; otherwise the target of the
        // stored CallSite is invoked.
        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            // invokeExact needs the call's static type to equal getHandleType exactly: the
            // argument is declared Object and the result is cast to EntityPlayer. Changing either
            // one makes the call throw WrongMethodTypeException.
            return (EntityPlayer)invoker.invokeExact(entity);
        } catch (Throwable t) {
            // pass rethrows t unchanged, checked exceptions included. The throw keyword is only
            // there for the compiler, since pass never returns.
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Cell 1 holds the bootstrap handle itself, not a call site. Every helper asks for it while
     * linking its own cell, so the first helper to link performs this lookup for all of them.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(1, MethodHandles.lookup().findStatic(Title_1_13_R1.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // failure turns reflective exceptions into a matching LinkageError, so they are
                // stored and rethrown the same way as any other link failure.
                cache = CallSiteCache.store(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                cache = CallSiteCache.store(1, null, e);
            }
        }

        return (MethodHandle)cache.get();
    }
    /**
     * findStatic needs an exact signature, so this must match the bootstrap method: three Object
     * parameters and an Object result.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class);
    }
    private static MethodType getHandleType() {
        return MethodType.methodType(EntityPlayer.class, Object.class);
    }
    /**
     * Cell 2, used for the timing packet. The target must accept (Object, Object) and return
     * nothing.
     */
    private static void sendPacket(Object obj, Object packet) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(2, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(2, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            invoker.invokeExact(obj, packet);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Shared by the three packet-sending helpers in cells 2, 9 and 16.
     */
    private static MethodType voidType() {
        return MethodType.methodType(void.class, Object.class, Object.class);
    }
    /**
     * Cell 3. It returns whatever int the linked method produces from the boxed value, so any
     * scaling or null handling happens there.
     */
    private static int fadeInTicks(Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(3, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", intType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(3, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            return (int)invoker.invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Shared by cells 3, 4 and 5; each cell still links and stores its own call site.
     */
    private static MethodType intType() {
        return MethodType.methodType(int.class, Object.class);
    }
    /**
     * Cell 4, handling the stay argument of the timing packet.
     */
    private static int stayTicks(Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(4, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", intType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(4, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            return (int)invoker.invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Cell 5, handling the fade-out argument of the timing packet.
     */
    private static int fadeOutTicks(Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(5, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", intType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(5, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            return (int)invoker.invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Cell 6. translateType declares a primitive char, so the caller must pass a char here, not a
     * boxed Character, or invokeExact fails.
     */
    private static String translateColors(char code, Object toTranslate) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(6, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", translateType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(6, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            return (String)invoker.invokeExact(code, toTranslate);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    private static MethodType translateType() {
        return MethodType.methodType(String.class, char.class, Object.class);
    }
    /**
     * Cell 7. Its three arguments are passed through in order: the text, the key string and the
     * replacement.
     */
    private static String replacePlaceholders(Object orignal, Object placeholder, Object replacement) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(7, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", replaceType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(7, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            return (String)invoker.invokeExact(orignal, placeholder, replacement);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    private static MethodType replaceType() {
        return MethodType.methodType(String.class, Object.class, Object.class, Object.class);
    }
    /**
     * Cell 8. It returns a StringBuilder, which lets the caller chain the next append onto the
     * same builder.
     */
    private static StringBuilder appendText(Object ctx, Object text) {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(8, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(8, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            return (StringBuilder)invoker.invokeExact(ctx, text);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    private static MethodType appendType() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }
    /**
     * Cell 9, used only for the subtitle packet.
     */
    private static void sendPacket2(Object obj, Object packet) {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(9, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(9, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            invoker.invokeExact(obj, packet);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    /**
     * Cell 10. It turns the finished subtitle string into the IChatBaseComponent that the text
     * packet carries.
     */
    private static IChatBaseComponent toChatComponent(Object content) {
        CallSiteCache cache = CallSiteCache.cells.get(10);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(10, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", componentType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(10, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            return (IChatBaseComponent)invoker.invokeExact(content);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    private static MethodType componentType() {
        return MethodType.methodType(IChatBaseComponent.class, Object.class);
    }
    /**
     * Cell 11. It reads the builder's contents back as a String.
     */
    private static String toStringValue(Object ctx) {
        CallSiteCache cache = CallSiteCache.cells.get(11);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(11, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(11, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            return (String)invoker.invokeExact(ctx);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    private static MethodType stringType() {
        return MethodType.methodType(String.class, Object.class);
    }
    /**
     * Cell 12. It uses the same type as appendText but has a separate call site.
     */
    private static StringBuilder append(Object ctx, Object element) {
        CallSiteCache cache = CallSiteCache.cells.get(12);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(12, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(12, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            return (StringBuilder)invoker.invokeExact(ctx, element);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 13, the title counterpart of cell 6.
     */
    private static String translateColors2(char code, Object toTranslate) {
        CallSiteCache cache = CallSiteCache.cells.get(13);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(13, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", translateType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(13, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            return (String)invoker.invokeExact(code, toTranslate);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 14, the title counterpart of cell 7.
     */
    private static String replacePlaceholders2(Object orignal, Object placeholder, Object replacement) {
        CallSiteCache cache = CallSiteCache.cells.get(14);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(14, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", replaceType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(14, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            return (String)invoker.invokeExact(orignal, placeholder, replacement);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 15, the title counterpart of cell 8.
     */
    private static StringBuilder appendText2(Object ctx, Object text) {
        CallSiteCache cache = CallSiteCache.cells.get(15);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(15, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(15, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            return (StringBuilder)invoker.invokeExact(ctx, text);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 16, used only for the title packet.
     */
    private static void sendPacket3(Object obj, Object packet) {
        CallSiteCache cache = CallSiteCache.cells.get(16);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(16, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(16, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            invoker.invokeExact(obj, packet);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 17, the title counterpart of cell 10.
     */
    private static IChatBaseComponent toChatComponent2(Object content) {
        CallSiteCache cache = CallSiteCache.cells.get(17);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(17, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", componentType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(17, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            return (IChatBaseComponent)invoker.invokeExact(content);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 18, the title counterpart of cell 11.
     */
    private static String toStringValue2(Object ctx) {
        CallSiteCache cache = CallSiteCache.cells.get(18);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(18, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(18, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            return (String)invoker.invokeExact(ctx);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 19, the title counterpart of cell 12 and the highest index in use.
     */
    private static StringBuilder append2(Object ctx, Object element) {
        CallSiteCache cache = CallSiteCache.cells.get(19);
        if(cache == null) {
            try {
                cache = CallSiteCache.store(19, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(19, null, e);
            }
        }

        MethodHandle invoker = ((CallSite)cache.get()).getTarget();
        try {
            return (StringBuilder)invoker.invokeExact(ctx, element);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    // Lazily linked call sites (or their linkage errors), one cell per site.
    private static final class CallSiteCache {
        /**
         * Twenty cells, indexes 0 to 19, one per helper. A new helper needs an unused index below
         * 20; reusing an index returns another helper's call site, and index 20 throws
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(20);

        /**
         * Every store in this class passes null for either value or error.
         */
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first entry ever stored in a cell. A thread that loses the race
         * gets the winner's entry back from cells.get, so all threads use one call site even if
         * two of them ran linking.
         */
        static CallSiteCache store(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every access, so a failed link is never retried.
         */
        Object get() {
            if(error != null)
                throw error;

            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type), then checks that the result is a CallSite
         * whose target type equals args[2]. Errors pass through unchanged and anything else
         * becomes BootstrapMethodError. Since that is a LinkageError, the callers' catch blocks
         * store it in the cell.
         */
        static Object createCallSite(MethodHandle bootstrap, Object... args) {
            try {
                Object it = bootstrap.invokeWithArguments(args);
                if(!(it instanceof CallSite))
                    throw new ClassCastException();

                if(!((CallSite)it).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();

                return it;
            } catch(Error e) {
                throw e;
            } catch(Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Variant for constant values. The bootstrap must take at least two parameters with a
         * Lookup first. Its result goes through an identity handle of the class in args[2], so a
         * result of the wrong class ends up as a BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();

                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch(Error e) {
                throw e;
            } catch(Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A cause that is already a LinkageError is
         * returned as is. Otherwise, for example, a NoSuchMethodException with no cause becomes a
         * NoSuchMethodError with the same message.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if(ex.getCause() instanceof LinkageError)
                return (LinkageError)ex.getCause();

            // IncompatibleClassChangeError is the fallback when none of the specific checks below
            // matches.
            LinkageError failure = new IncompatibleClassChangeError(ex.getMessage());
            if(ex instanceof IllegalAccessException)
                failure = new IllegalAccessError(ex.getMessage());

            if(ex instanceof NoSuchMethodException)
                failure = new NoSuchMethodError(ex.getMessage());

            if(ex instanceof NoSuchFieldException)
                failure = new NoSuchFieldError(ex.getMessage());

            // The chained cause is the original cause when there is one, else the exception
            // itself, so the underlying failure's stack stays reachable.
            failure.initCause(ex.getCause() == null ? ex : ex.getCause());
            return failure;
        }

        /**
         * Uses an unchecked generic cast to throw any Throwable without declaring it. The
         * RuntimeException return type only lets callers write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }
    }
}
