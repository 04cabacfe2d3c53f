/*
 * Sends a text to a player as a chat packet: the message is wrapped between two decrypted strings,
 * turned into a chat component and written to the player's connection. The string building,
 * component creation, handle lookup and packet send each go through a call site linked once by the
 * bootstrap method and cached in LinkageCell.cells. Slots 0 and 2 to 6 hold call sites and slot 1
 * holds the bootstrap handle. An error raised while linking is cached too and thrown again on
 * every later call through that slot.
 */
package evtator.SeasonsLite.NMS.ActionBar.Worker;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import evtator.SeasonsLite.NMS.ActionBar.ActionBar;
import evtator.SeasonsLite.Listeners.CipherWorker;

import net.minecraft.server.v1_14_R1.ChatMessageType;
import net.minecraft.server.v1_14_R1.EntityPlayer;
import net.minecraft.server.v1_14_R1.IChatBaseComponent;
import net.minecraft.server.v1_14_R1.PacketPlayOutChat;
import net.minecraft.server.v1_14_R1.PlayerConnection;

import org.bukkit.craftbukkit.v1_14_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class ActionBar_1_14_R1 extends ActionBar
{
    /**
     * The text is built in order: decrypted prefix, message, decrypted suffix. The packet's
     * ChatMessageType and the player's connection are both read through ReflectiveAccessor, keyed
     * by integer codes.
     */
    @Override
    public void sendActionBar(final Player player, final String message) {
        char[] prefix = "".toCharArray();
        prefix[1] ^= 0x3342;
        // appendFirst starts the builder with the decrypted prefix and then appends the message.
        StringBuilder builder = appendFirst(new StringBuilder(CipherWorker.decryptString(prefix, 17406 << 16 | 0x2d59)), message);
        char[] suffix = "".toCharArray();
        suffix[1] ^= 0x6685;
        // The steps run inside out: appendSecond adds the suffix, toText turns the builder into a
        // String, and toComponent turns that into an IChatBaseComponent for the packet.
        PacketPlayOutChat packetplayoutchat = new PacketPlayOutChat(toComponent(toText(appendSecond(builder, CipherWorker.decryptString(suffix, 18451 << 16 | 0x5df0)))), (ChatMessageType)ReflectiveAccessor.getStaticField(-1700761149));
        // The connection is a field of the server-side EntityPlayer, not of the Bukkit Player, so
        // the CraftPlayer handle is fetched first.
        PlayerConnection connection = (PlayerConnection)ReflectiveAccessor.getField(getHandle((CraftPlayer)player), -2064289343);
        sendPacket(connection, packetplayoutchat);
    }
    
    // Bootstrap for the call sites below: resolves the target method by its encoded index.
    private static Object bootstrap(final Object lookup, final Object name, final Object type) {
        try {
            // This branch never runs, but without a throw of ClassNotFoundException inside the try
            // the compiler would reject that exception in the catch.
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // The call-site name is parsed as a base-32 integer ("10" gives 32), and findMethod
            // maps it to a Method. unreflect makes a handle, asType adapts it to the requested
            // type, and ConstantCallSite fixes that target for good.
            return new ConstantCallSite(((MethodHandles.Lookup)lookup).unreflect(ReflectiveAccessor.findMethod(Integer.valueOf((String)name, 32))).asType((MethodType)type));
        }
        catch (ClassNotFoundException | IllegalAccessException e) {
            // Checked failures are wrapped in BootstrapMethodError, the error type used for a
            // failed bootstrap method.
            throw new BootstrapMethodError(e);
        }
    }
    
    /**
     * Links slot 0 on first use; afterwards every call reuses the cached call site.
     */
    private static StringBuilder appendFirst(final Object builder, final Object text) {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                // keep stores with compareAndSet, so when threads race the first stored cell wins
                // and all callers then use that one.
                cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError e) {
                // The linkage error is cached, so later calls throw it again without trying to
                // relink.
                cell = LinkageCell.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (Object,Object)StringBuilder.
            // That is why the arguments are declared Object and the result is cast.
            return (StringBuilder)((CallSite)cell.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable t) {
            // pass rethrows any Throwable, checked or not, unchanged.
            throw LinkageCell.pass(t);
        }
    }
    
    /**
     * Slot 1 caches the handle of the static bootstrap method shared by every call site in this
     * class.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(ActionBar_1_14_R1.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException e) {
                // A reflective exception is turned into a matching LinkageError so that it can be
                // cached like the others.
                cell = LinkageCell.keep(1, null, LinkageCell.failure(e));
            }
            catch (LinkageError e) {
                cell = LinkageCell.keep(1, null, e);
            }
        }
        return (MethodHandle)cell.get();
    }
    
    /**
     * Three Object parameters and an Object result, matching bootstrap's declared signature.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = new Class[3];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        parameters[2] = Object.class;
        return MethodType.methodType(Object.class, parameters);
    }
    
    /**
     * Used by both appendFirst and appendSecond. Each still gets its own call site, in slots 0 and
     * 4.
     */
    private static MethodType appendType() {
        final Class<?>[] parameterTypes = new Class[2];
        parameterTypes[0] = Object.class;
        parameterTypes[1] = Object.class;
        return MethodType.methodType(StringBuilder.class, parameterTypes);
    }
    
    /**
     * Slot 2. It converts an Object, at runtime the String from toText, into an
     * IChatBaseComponent.
     */
    private static IChatBaseComponent toComponent(final Object json) {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", toComponentType()), null);
            }
            catch (LinkageError e) {
                cell = LinkageCell.keep(2, null, e);
            }
        }
        try {
            return (IChatBaseComponent)((CallSite)cell.get()).getTarget().invokeExact(json);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }
    
    private static MethodType toComponentType() {
        final Class<?>[] parameterTypes = new Class[1];
        parameterTypes[0] = Object.class;
        return MethodType.methodType(IChatBaseComponent.class, parameterTypes);
    }
    
    /**
     * Slot 3. It turns the builder into its String form.
     */
    private static String toText(final Object builder) {
        LinkageCell cell = LinkageCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", toTextType()), null);
            }
            catch (LinkageError e) {
                cell = LinkageCell.keep(3, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.get()).getTarget().invokeExact(builder);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }
    
    private static MethodType toTextType() {
        final Class<?>[] parameterTypes = new Class[1];
        parameterTypes[0] = Object.class;
        return MethodType.methodType(String.class, parameterTypes);
    }
    
    /**
     * Slot 4. It appends the suffix to the builder returned by appendFirst.
     */
    private static StringBuilder appendSecond(final Object builder, final Object text) {
        LinkageCell cell = LinkageCell.cells.get(4);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError e) {
                cell = LinkageCell.keep(4, null, e);
            }
        }
        try {
            return (StringBuilder)((CallSite)cell.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }
    
    /**
     * Slot 5. It writes the packet to the connection and returns nothing.
     */
    private static void sendPacket(final Object connection, final Object packet) {
        LinkageCell cell = LinkageCell.cells.get(5);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", sendPacketType()), null);
            }
            catch (LinkageError e) {
                cell = LinkageCell.keep(5, null, e);
            }
        }
        try {
            ((CallSite)cell.get()).getTarget().invokeExact(connection, packet);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }
    
    private static MethodType sendPacketType() {
        final Class<?>[] parameterTypes = new Class[2];
        parameterTypes[0] = Object.class;
        parameterTypes[1] = Object.class;
        // Void.TYPE is the primitive void class, so the site's type has no return value.
        return MethodType.methodType(Void.TYPE, parameterTypes);
    }
    
    /**
     * Slot 6. It gets the EntityPlayer behind a CraftPlayer.
     */
    private static EntityPlayer getHandle(final Object player) {
        LinkageCell cell = LinkageCell.cells.get(6);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            }
            catch (LinkageError e) {
                cell = LinkageCell.keep(6, null, e);
            }
        }
        try {
            return (EntityPlayer)((CallSite)cell.get()).getTarget().invokeExact(player);
        }
        catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }
    
    private static MethodType getHandleType() {
        final Class<?>[] parameterTypes = new Class[1];
        parameterTypes[0] = Object.class;
        return MethodType.methodType(EntityPlayer.class, parameterTypes);
    }
    
    // Caches each linked call site (or the error raised while linking it) once per index.
    private static final class LinkageCell
    {
        /**
         * Seven slots, one fixed index per cached item. A null slot means that item has not been
         * linked yet.
         */
        static final AtomicReferenceArray<LinkageCell> cells;
        final Object value;
        final LinkageError error;
        
        LinkageCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * Returns whatever the slot holds after the attempt, which is not always the cell just
         * created.
         */
        static LinkageCell keep(final int index, final Object value, final LinkageError error) {
            LinkageCell.cells.compareAndSet(index, null, new LinkageCell(value, error));
            return LinkageCell.cells.get(index);
        }
        
        /**
         * A cached failure always wins, so a slot that failed once keeps failing the same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * args are lookup, name and MethodType. The result must be a CallSite whose target type
         * equals args[2], or linking fails.
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (((CallSite)result).getTarget().type().equals(args[2])) {
                    return result;
                }
                throw new WrongMethodTypeException();
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
         * parameters. Its result is passed through identity of args[2], which casts it to that
         * class.
         */
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * The cause is reused when it is already a LinkageError. Otherwise the error type follows
         * the exception: a NoSuchMethodException with no cause becomes a NoSuchMethodError caused
         * by that exception.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }
        
        /**
         * The cast to T is erased, so checked throwables leave without being declared. The
         * RuntimeException return type lets callers write "throw pass(t)".
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            cells = new AtomicReferenceArray<LinkageCell>(7);
        }
    }
}
