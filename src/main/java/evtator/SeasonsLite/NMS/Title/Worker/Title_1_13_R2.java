/*
 * Sends a title and subtitle to a Bukkit player on a v1_13_R2 server by building
 * PacketPlayOutTitle packets and passing each, with the player's PlayerConnection, to a send
 * helper. sendTitle first hands over a timing packet, then a subtitle packet if a subtitle is
 * given, then a title packet if a title is given; each text is formatted, passed with '&' to a
 * translate helper, wrapped between a prefix and a suffix in a StringBuilder and turned into an
 * IChatBaseComponent. Every private static helper owns one slot in CallSiteLinkage.cells and links
 * that slot on first use through the bootstrap handle cached in slot 1 and bootstrapCallSite.
 * Later calls reuse the cached CallSite, and a failed link is cached too and rethrown on every
 * later call.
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
import evtator.SeasonsLite.Systems.Temperature.MemberInvoker;

import net.minecraft.server.v1_13_R2.EntityPlayer;
import net.minecraft.server.v1_13_R2.IChatBaseComponent;
import net.minecraft.server.v1_13_R2.PacketPlayOutTitle;
import net.minecraft.server.v1_13_R2.PlayerConnection;

import org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class Title_1_13_R2 extends Title {

    /**
     * The boxed Integer timings reach the int helpers as Object; the player must be a CraftPlayer,
     * since the cast in the first statement throws ClassCastException for any other Player
     * implementation.
     */
    @Override
    public void sendTitle(Player player, String title, String subtitle, Integer fadeIn, Integer stay, Integer fadeOut) {
        Object entityPlayerHandle = getEntityPlayer((CraftPlayer) player);
        // MemberInvoker.readField reads a field of the player handle by the numeric key, and the
        // result is cast to PlayerConnection; every packet below goes to this one connection.
        PlayerConnection connection = (PlayerConnection) MemberInvoker.readField(entityPlayerHandle, 1802785592);
        // The timing packet carries a null text component, an action read as a static field and
        // the three ints from the slot 3, 4 and 5 helpers; it is handed over before either text
        // packet.
        sendTimesPacket(connection, new PacketPlayOutTitle((PacketPlayOutTitle.EnumTitleAction) MemberInvoker.readStaticField(-455257337), null, toFadeIn(fadeIn), toStay(stay), toFadeOut(fadeOut)));
        // A null subtitle sends no subtitle packet; the title branch below does not depend on this
        // one, so either text can be sent alone.
        if (subtitle != null) {

            // A char array is altered in place and handed with a packed int key to decryptString;
            // each key puts the left number in the high 16 bits and the hex value in the low 16
            // bits.
            char[] placeholder = "".toCharArray();
            placeholder[1] ^= 0x40d7;
            // formatSubtitle receives the raw subtitle, the decryptString result and the player's
            // name; its String result then goes with '&' to translateSubtitle, and that result
            // replaces the subtitle variable.
            subtitle = translateSubtitle('&', formatSubtitle(subtitle, BreathParticle_1_13$BreathParticle_1_9_R2.decryptString(placeholder, 4935 << 16 | 0x71ee), player.getName()));
            // The text action is read from a static field by a different key than the one used for
            // the timing action.
            PacketPlayOutTitle.EnumTitleAction enumTitleAction = (PacketPlayOutTitle.EnumTitleAction) MemberInvoker.readStaticField(73028413);
            char[] prefix = "".toCharArray();
            prefix[9] ^= 0x5cf8;
            // The builder starts out holding a decryptString result; newSubtitleBuilder receives
            // it with the processed subtitle and returns the builder used next.
            StringBuilder builder = newSubtitleBuilder(new StringBuilder(BreathParticle_1_13$BreathParticle_1_9_R2.decryptString(prefix, 27001 << 16 | 0x21f9)), subtitle);
            char[] suffix = "".toCharArray();
            suffix[0] ^= 0x520;
            // Read from the inside out: appendSubtitleTail adds the suffix, toSubtitleText turns
            // the builder into a String, toSubtitleComponent turns that String into an
            // IChatBaseComponent, and the packet pairs it with the action.
            PacketPlayOutTitle packet = new PacketPlayOutTitle(enumTitleAction, toSubtitleComponent(toSubtitleText(appendSubtitleTail(builder, BreathParticle_1_13$BreathParticle_1_9_R2.decryptString(suffix, 30219 << 16 | 0x2b2b)))));
            sendSubtitlePacket(connection, packet);

        }
        // The title branch repeats the subtitle steps with its own helpers in slots 13 to 19, so
        // the two chains never share a cached call site.
        if (title != null) {

            char[] placeholder = "".toCharArray();
            placeholder[4] ^= 0x3c1e;
            title = translateTitle('&', Title_1_13_R2.formatTitle(title, BreathParticle_1_13$BreathParticle_1_9_R2.decryptString(placeholder, 19356 << 16 | 0x6b92), player.getName()));
            PacketPlayOutTitle.EnumTitleAction enumTitleAction = (PacketPlayOutTitle.EnumTitleAction) MemberInvoker.readStaticField(1853248315);
            char[] prefix = "".toCharArray();
            prefix[4] ^= 0xd19;
            StringBuilder builder = newTitleBuilder(new StringBuilder(BreathParticle_1_13$BreathParticle_1_9_R2.decryptString(prefix, 31473 << 16 | 0x16b)), title);
            char[] suffix = "".toCharArray();
            suffix[0] ^= 0x1890;
            PacketPlayOutTitle packet = new PacketPlayOutTitle(enumTitleAction, toTitleComponent(toTitleText(appendTitleTail(builder, BreathParticle_1_13$BreathParticle_1_9_R2.decryptString(suffix, 31261 << 16 | 0x77ef)))));
            // This packet is handed over last, after the timing packet and any subtitle packet.
            sendTitlePacket(connection, packet);
        }
    }

    /**
     * Link-time resolver for every helper: the call site name is parsed as a base-32 integer (for
     * example "1a" gives 1*32+10 = 42), MemberInvoker.findMethod maps that number to a Method, the
     * lookup unreflects it and asType adapts it to the requested type. Its signature must stay
     * (Object, Object, Object)Object to match bootstrapType.
     */
    private static Object bootstrapCallSite(Object lookup, Object name, Object type) {
        try {
            // keeps the ClassNotFoundException catch valid
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // A ConstantCallSite fixes the target for good, so each slot stays linked to one
            // method for the life of the class; if asType cannot adapt the method, the exception
            // reaches createCallSite.
            return new ConstantCallSite(((MethodHandles.Lookup)lookup).unreflect(MemberInvoker.findMethod(Integer.valueOf((String)name, 32))).asType((MethodType)type));
        }
        catch (ClassNotFoundException | IllegalAccessException ex) {
            // BootstrapMethodError is a LinkageError, so the callers' LinkageError handlers cache
            // this failure in their slot.
            throw new BootstrapMethodError(ex);
        }
    }

    /**
     * Gets the server player handle through slot 0. The parameter is declared Object and the
     * result is cast to EntityPlayer, so the call type of invokeExact is exactly
     * (Object)EntityPlayer, as in entityPlayerType; changing either declared type makes
     * invokeExact throw WrongMethodTypeException.
     */
    private static EntityPlayer getEntityPlayer(final Object player) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                // createCallSite gets the shared bootstrap handle plus the lookup, name and type
                // the bootstrap expects; keep stores the result only while the slot is still
                // empty.
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", entityPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                // The failed link is cached, so every later call rethrows this same error and
                // never tries to link again.
                linkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            return (EntityPlayer)((CallSite)linkage.get()).getTarget().invokeExact(player);
        }
        catch (Throwable t) {
            // pass rethrows the target's own throwable, checked or not, without wrapping it; the
            // throw keyword only tells the compiler the method ends here.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Caches in slot 1 a handle to a static method of this class of type bootstrapType, which
     * every other slot uses to link. failure turns a ReflectiveOperationException into a
     * LinkageError, so it is cached and rethrown through get like any other link error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Title_1_13_R2.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException exception) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(exception));
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        // get rethrows a cached error, so if this lookup failed, every helper fails to link with
        // that same error.
        return (MethodHandle)linked.get();
    }

    /**
     * Matches the parameters and return type of bootstrapCallSite; createCallSite passes exactly
     * three arguments, in the order lookup, name, type.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[] { Object.class, Object.class, Object.class });
    }

    /**
     * Must equal the type invokeExact sees in getEntityPlayer, because createCallSite rejects a
     * site whose target type differs from the one requested.
     */
    private static MethodType entityPlayerType() {
        return MethodType.methodType(EntityPlayer.class, new Class[] { Object.class });
    }

    /**
     * Slot 2. The call is a bare statement with no result, so the type of invokeExact is (Object,
     * Object)void, as in voidPairType.
     */
    private static void sendTimesPacket(final Object connection, final Object packet) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(connection, packet);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Shared by the three send helpers; each of them still has its own slot and so its own linked
     * target.
     */
    private static MethodType voidPairType() {
        return MethodType.methodType(Void.TYPE, new Class[] { Object.class, Object.class });
    }

    /**
     * Slot 3. The boxed Integer arrives as Object and the (int) cast gives a primitive result, so
     * the call type is (Object)int as in intType; a null argument is passed on to the target as it
     * is.
     */
    private static int toFadeIn(final Object fadeIn) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", intType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(fadeIn);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Shared by toFadeIn, toStay and toFadeOut, which sit in slots 3, 4 and 5.
     */
    private static MethodType intType() {
        return MethodType.methodType(Integer.TYPE, new Class[] { Object.class });
    }

    /**
     * Slot 4, built the same way as toFadeIn.
     */
    private static int toStay(final Object stay) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", intType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(stay);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 5, built the same way as toFadeIn.
     */
    private static int toFadeOut(final Object fadeOut) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", intType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(fadeOut);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 6. colorChar must stay a primitive char, so the call type is (char, Object)String, as
     * in charStringType.
     */
    private static String translateSubtitle(final char colorChar, final Object text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", charStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(colorChar, text);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Character.TYPE is the primitive char, not the Character wrapper class, and it must match the
     * char parameter of the translate helpers.
     */
    private static MethodType charStringType() {
        return MethodType.methodType(String.class, new Class[] { Character.TYPE, Object.class });
    }

    /**
     * Slot 7: three Object arguments and a String result, as in tripleStringType.
     */
    private static String formatSubtitle(final Object text, final Object placeholder, final Object playerName) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", tripleStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(text, placeholder, playerName);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType tripleStringType() {
        return MethodType.methodType(String.class, new Class[] { Object.class, Object.class, Object.class });
    }

    /**
     * Slot 8. Receives the prefilled StringBuilder and the processed subtitle as Objects and
     * returns a StringBuilder.
     */
    private static StringBuilder newSubtitleBuilder(final Object builder, final Object text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", builderType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(8, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType builderType() {
        return MethodType.methodType(StringBuilder.class, new Class[] { Object.class, Object.class });
    }

    /**
     * Slot 9, typed like sendTimesPacket.
     */
    private static void sendSubtitlePacket(final Object connection, final Object packet) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(9, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(connection, packet);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 10. Takes the String from toSubtitleText as Object and returns an IChatBaseComponent
     * for the packet.
     */
    private static IChatBaseComponent toSubtitleComponent(final Object json) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", componentType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(10, null, linkageError);
            }
        }
        try {
            return (IChatBaseComponent)((CallSite)linked.get()).getTarget().invokeExact(json);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType componentType() {
        return MethodType.methodType(IChatBaseComponent.class, new Class[] { Object.class });
    }

    /**
     * Slot 11. Takes the builder as Object and returns a String.
     */
    private static String toSubtitleText(final Object builder) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class[] { Object.class });
    }

    /**
     * Slot 12. Takes the builder and the suffix text and returns a StringBuilder.
     */
    private static StringBuilder appendSubtitleTail(final Object builder, final Object tail) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", builderType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(12, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, tail);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 13, the title counterpart of translateSubtitle, with the same (char, Object)String
     * type.
     */
    private static String translateTitle(final char colorChar, final Object text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", charStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(13, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(colorChar, text);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 14, the title counterpart of formatSubtitle.
     */
    private static String formatTitle(final Object text, final Object placeholder, final Object playerName) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", tripleStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(14, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(text, placeholder, playerName);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 15, the title counterpart of newSubtitleBuilder.
     */
    private static StringBuilder newTitleBuilder(final Object builder, final Object text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", builderType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(15, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 16, typed like the other two send helpers.
     */
    private static void sendTitlePacket(final Object connection, final Object packet) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(16, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(connection, packet);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 17, the title counterpart of toSubtitleComponent.
     */
    private static IChatBaseComponent toTitleComponent(final Object json) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", componentType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(17, null, linkageError);
            }
        }
        try {
            return (IChatBaseComponent)((CallSite)linked.get()).getTarget().invokeExact(json);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 18, the title counterpart of toSubtitleText.
     */
    private static String toTitleText(final Object builder) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(18, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Slot 19, the highest index in use, which fills the 20-slot array.
     */
    private static StringBuilder appendTitleTail(final Object builder, final Object tail) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", builderType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(19, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, tail);
        }
        catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    // Caches the linked call site (or the linkage failure) for each call index.
    private static final class CallSiteLinkage
    {
        /**
         * Holds one entry per helper index from 0 to 19; a new helper needs a new index and a
         * larger array.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        /**
         * Holds a CallSite, or in slot 1 the bootstrap MethodHandle; it is null whenever error is
         * set.
         */
        final Object value;
        final LinkageError error;
        static {
            cells = new AtomicReferenceArray<>(20);
        }

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty slot, so when threads race on first use, the first
         * stored entry wins and every caller gets that one back from the read that follows.
         */
        static CallSiteLinkage keep(final int cell, final Object value, final LinkageError error) {
            CallSiteLinkage.cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(cell);
        }

        /**
         * Throws the stored error on every call, so a slot that failed to link stays failed for
         * the life of the class.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with the lookup, the name and the MethodType, then accepts only a
         * CallSite whose target type equals the requested one.
         */
        static Object createCallSite(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object made = bootstrap.invokeWithArguments(args);
                if (made instanceof CallSite) {
                    // args[2] is the MethodType each caller passes third.
                    if (!((CallSite)made).getTarget().type().equals(args[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return made;
                }
                else {
                    throw new ClassCastException();
                }
            }
            catch (Error error) {
                // An Error, BootstrapMethodError included, passes through unchanged; any other
                // throwable, including the two thrown above, is wrapped in BootstrapMethodError,
                // so callers only need to catch LinkageError.
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object createConstant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable exception) {
                throw new BootstrapMethodError(exception);
            }
        }

        /**
         * Turns a failed reflective lookup into a LinkageError for caching. A LinkageError cause
         * is returned as it is; otherwise the exception class picks the subtype, with
         * IncompatibleClassChangeError as the default, and the error carries the exception's cause
         * or, lacking one, the exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so a checked exception leaves without being
            // declared; the RuntimeException return type only lets callers write throw pass(t) and
            // so satisfy the compiler's return rules.
            throw (T) thrown;
        }
    }
}
