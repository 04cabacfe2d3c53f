/*
 * Sends a player the timing, subtitle and title packets for an on-screen title on a server built
 * against the v1_9_R2 classes. sendTitle fetches the player's connection once and sends the times
 * packet. It then builds and sends the subtitle packet and the title packet, each only when that
 * text is non-null. Each helper it calls is a static wrapper that links a call site on first use
 * through bootstrapHandle and the bootstrap method, keeps that site in its own slot of the shared
 * CallSiteLinkage.cells array, and then invokes the site's target exactly. A failed link is stored
 * in the slot too, so each later call to that helper throws the same error.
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
import evtator.SeasonsLite.Systems.Clothes.ReflectiveAccess;

import net.minecraft.server.v1_9_R2.EntityPlayer;
import net.minecraft.server.v1_9_R2.IChatBaseComponent;
import net.minecraft.server.v1_9_R2.PacketPlayOutTitle;
import net.minecraft.server.v1_9_R2.PlayerConnection;

import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Version-specific Title implementation whose packet work goes through the call-site helpers
 * below, each indexed by a fixed cell number from 0 to 19.
 */
public class Title_1_9_R2 extends Title {


    /**
     * Packets go out in a fixed order on one connection: times first, then the subtitle, then the
     * title. A null subtitle or title skips only its own packet; the times packet is sent in every
     * case.
     */
    @Override
    public void sendTitle(Player p, String title, String subtitle, Integer fadeInTime, Integer showTime, Integer fadeOutTime) {
        // The CraftPlayer cast requires p to be a CraftPlayer at runtime. Its handle and a numeric
        // key go to ReflectiveAccess.getField, and the result is cast to PlayerConnection and
        // reused for all three sends.
        PlayerConnection connection = (PlayerConnection) ReflectiveAccess.getField(Title_1_9_R2.getHandle((CraftPlayer) p), 1321161175);

        // The times packet carries a null text component and three int tick values. Each int comes
        // from a helper that receives the boxed Integer as an Object.
        Title_1_9_R2.sendTimesPacket(connection, new PacketPlayOutTitle((PacketPlayOutTitle.EnumTitleAction) ReflectiveAccess.getStaticField(543904214), null, Title_1_9_R2.fadeInTicks(fadeInTime), Title_1_9_R2.stayTicks(showTime), Title_1_9_R2.fadeOutTicks(fadeOutTime)));

        // From here until the packet is sent, the subtitle value passes through formatSubtitle
        // with a StringDecryptor string and the player's name, then through
        // translateSubtitleColors with '&'.
        if (subtitle != null) {
            char[] chars = "".toCharArray();
            chars[1] ^= 0x1dc7;
            // The formatted text, not the raw argument, is what later gets appended to the
            // builder.
            final String formattedSubtitle = Title_1_9_R2.translateSubtitleColors('&', Title_1_9_R2.formatSubtitle(subtitle, StringDecryptor.decrypt(chars, 5550 << 16 | 0x23ef), p.getName()));
            // The action constant for this packet is read by its numeric key and cast to
            // EnumTitleAction. The title branch reads a different key.
            PacketPlayOutTitle.EnumTitleAction action = (PacketPlayOutTitle.EnumTitleAction) ReflectiveAccess.getStaticField(-2089922095);
            char[] prefixChars = "".toCharArray();
            prefixChars[2] ^= 0x1c58;
            // The builder starts with one StringDecryptor string, appends the formatted subtitle,
            // and later appends a second StringDecryptor string as the suffix.
            StringBuilder builder = Title_1_9_R2.appendSubtitleText(new StringBuilder(StringDecryptor.decrypt(prefixChars, 17139 << 16 | 0x739a)), formattedSubtitle);
            char[] suffixChars = "".toCharArray();
            suffixChars[1] ^= 0x3b0f;
            // The chain runs from the inside out: append the suffix, build the String, turn it
            // into an IChatBaseComponent, wrap it in a packet with the action, and send it on the
            // shared connection.
            Title_1_9_R2.sendSubtitlePacket(connection, new PacketPlayOutTitle(action, Title_1_9_R2.subtitleComponent(Title_1_9_R2.buildSubtitleString(Title_1_9_R2.appendSubtitleSuffix(builder, StringDecryptor.decrypt(suffixChars, 11593 << 16 | 0x1861))))));
        }
        // The title branch repeats the subtitle steps using cells 13 to 19 instead of 6 to 12.
        // Because it runs second, the title packet is sent after the subtitle packet.
        if (title != null) {
            char[] chars = "".toCharArray();
            chars[5] ^= 0x1bf6;
            // Formatting is applied before color translation, which matches the subtitle branch.
            final String formattedTitle = Title_1_9_R2.translateTitleColors('&', Title_1_9_R2.formatTitle(title, StringDecryptor.decrypt(chars, 6897 << 16 | 0x7364), p.getName()));
            PacketPlayOutTitle.EnumTitleAction action = (PacketPlayOutTitle.EnumTitleAction) ReflectiveAccess.getStaticField(-1724624427);
            char[] prefixChars = "".toCharArray();
            prefixChars[6] ^= 0x335c;
            StringBuilder builder = Title_1_9_R2.appendTitleText(new StringBuilder(StringDecryptor.decrypt(prefixChars, 11761 << 16 | 0x1e85)), formattedTitle);
            char[] suffixChars = "".toCharArray();
            suffixChars[1] ^= 0x3294;
            // The built title component is wrapped with the title-branch action read at the start
            // of this block, and the packet is sent on the same connection.
            Title_1_9_R2.sendTitlePacket(connection, new PacketPlayOutTitle(action, Title_1_9_R2.titleComponent(Title_1_9_R2.buildTitleString(Title_1_9_R2.appendTitleSuffix(builder, StringDecryptor.decrypt(suffixChars, 21930 << 16 | 0x63f0))))));
        }

    }

    /**
     * Bootstrap target located by bootstrapHandle. Its three Object parameters receive a
     * MethodHandles.Lookup, a name string and a MethodType, in the order that CallSiteLinkage.site
     * passes them.
     */
    private static Object bootstrap(Object lookup, Object name, Object type) {
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // The name is parsed as a base-32 integer, so "1v" would give 1*32+31 = 63. The Method
            // that ReflectiveAccess.findMethod returns for that number is unreflected and adapted
            // with asType to the requested type. The ConstantCallSite holding it keeps that target
            // for good.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(ReflectiveAccess.findMethod(Integer.valueOf((String) name, 32))).asType((MethodType) type));

        } catch (ClassNotFoundException | IllegalAccessException e) {
            // Checked lookup failures are wrapped, so the caller sees only an Error type.
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * Returns the EntityPlayer handle of the object it is given, via cell 0. The Object parameter
     * and the EntityPlayer cast give invokeExact the descriptor (Object)EntityPlayer, which must
     * equal handleType() or the call throws.
     */
    private static EntityPlayer getHandle(Object object) {
        // Fast path: after the first successful link the cell is non-null, and no bootstrap work
        // runs again.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        // Two threads may both see null and both link. keep stores only the first result, and each
        // thread goes on with whatever the cell holds.
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                // The error is stored rather than thrown at once. get() below then throws it, now
                // and on every later call.
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // Throws the cached LinkageError if linking failed; otherwise it casts the stored
            // value to CallSite and invokes its target.
            return (EntityPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            // pass rethrows the throwable unchanged, checked or not. The throw keyword only
            // satisfies the compiler, because pass never returns normally.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Provides the MethodHandle for the bootstrap method, cached in cell 1 and shared by every
     * other wrapper. A lookup failure is cached too, so every wrapper then fails with the same
     * error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                // findStatic needs a static method in this class with the type
                // (Object,Object,Object)Object given by bootstrapType.
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Title_1_9_R2.class, "", Title_1_9_R2.bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // A ReflectiveOperationException is turned into a matching LinkageError by
                // failure(), so the cell always holds either a handle or an Error.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError err) {
                linkage = CallSiteLinkage.keep(1, null, err);
            }
        }
        // Either returns the handle or throws the stored error.
        return (MethodHandle) linkage.get();
    }

    /**
     * The erased bootstrap signature, three Object parameters returning Object, matching the
     * bootstrap method declared above.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[]{Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The call-site type for getHandle. CallSiteLinkage.site checks each linked target against the
     * type passed in this position.
     */
    private static MethodType handleType() {
        Class<?>[] parameters = new Class[]{Object.class};
        return MethodType.methodType(EntityPlayer.class, parameters);
    }

    /**
     * Cell 2. Sends the times packet. Both parameters are typed Object so the exact descriptor is
     * (Object,Object)void, which is voidType().
     */
    private static void sendTimesPacket(Object connection, Object packet) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.voidType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }

        try {
           ((CallSite) linkage.get()).getTarget().invokeExact(connection, packet);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by the three send wrappers (cells 2, 9 and 16) for two arguments and no result.
     */
    private static MethodType voidType() {
        Class<?>[] parameters = new Class[]{Object.class, Object.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 3. The Integer passed in arrives as an Object, and the int result comes from the linked
     * target, because the exact descriptor here is (Object)int.
     */
    private static int fadeInTicks(Object value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.intType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Used by the three tick wrappers, so one (Object)int type serves cells 3, 4 and 5.
     */
    private static MethodType intType() {
        Class<?>[] parameters = new Class[]{Object.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Cell 4. Same shape as fadeInTicks but with its own cell, so each of the three tick values
     * may link to a different target.
     */
    private static int stayTicks(Object value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.intType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 5, the last of the three values passed to the times packet.
     */
    private static int fadeOutTicks(Object value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.intType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 6. colorChar stays a primitive char in the descriptor (char,Object)String. Passing a
     * boxed Character here would not match the exact type.
     */
    private static String translateSubtitleColors(char colorChar, Object text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.charStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(colorChar, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Primitive char first, then Object, returning String. This is shared with cell 13.
     */
    private static MethodType charStringType() {
        Class<?>[] parameters = new Class[]{Character.TYPE, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 7. Takes three Object arguments; sendTitle passes the raw text, a StringDecryptor
     * string and the player's name, in that order.
     */
    private static String formatSubtitle(Object text, Object placeholder, Object replacement) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.formatType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(text, placeholder, replacement);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The (Object,Object,Object)String type for the two format wrappers, cells 7 and 14.
     */
    private static MethodType formatType() {
        Class<?>[] parameters = new Class[]{Object.class, Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 8. Returns the StringBuilder the target gives back, which sendTitle then hands to the
     * next append.
     */
    private static StringBuilder appendSubtitleText(Object builder, Object text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(8, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The type shared by all four append wrappers: cells 8, 12, 15 and 19.
     */
    private static MethodType appendType() {
        Class<?>[] parameters = new Class[]{Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 9. Sends the subtitle packet. Only the cell number separates it from the other two send
     * wrappers.
     */
    private static void sendSubtitlePacket(Object connection, Object packet) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.voidType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(9, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(connection, packet);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 10. Turns the finished subtitle String into the IChatBaseComponent the packet
     * constructor takes.
     */
    private static IChatBaseComponent subtitleComponent(Object text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.chatType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(10, null, linkageError);
            }
        }
        try {
            return (IChatBaseComponent) ((CallSite) linkage.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The (Object)IChatBaseComponent type for cells 10 and 17.
     */
    private static MethodType chatType() {
        Class<?>[] parameters = new Class[]{Object.class};
        return MethodType.methodType(IChatBaseComponent.class, parameters);
    }

    /**
     * Cell 11. Turns the builder into the String passed to subtitleComponent.
     */
    private static String buildSubtitleString(Object builder) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.stringType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(11, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The (Object)String type for the two build wrappers, cells 11 and 18.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = new Class[]{Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 12. Appends the suffix after the formatted subtitle text and before the String is
     * built.
     */
    private static StringBuilder appendSubtitleSuffix(Object builder, Object text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(12, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 13. The title-branch counterpart of cell 6, with the same (char,Object)String type.
     */
    private static String translateTitleColors(char colorChar, Object text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.charStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(13, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(colorChar, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 14. The title-branch counterpart of cell 7.
     */
    private static String formatTitle(Object text, Object placeholder, Object replacement) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.formatType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(14, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(text, placeholder, replacement);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 15. Appends the formatted title to the builder that holds the prefix string.
     */
    private static StringBuilder appendTitleText(Object builder, Object text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(15, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 16. Sends the title packet on the same connection as the other two.
     */
    private static void sendTitlePacket(Object connection, Object packet) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.voidType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(16, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(connection, packet);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 17. Builds the component for the title packet.
     */
    private static IChatBaseComponent titleComponent(Object text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.chatType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(17, null, linkageError);
            }
        }
        try {
            return (IChatBaseComponent) ((CallSite) linkage.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 18. Turns the title builder into a String.
     */
    private static String buildTitleString(Object builder) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.stringType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(18, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 19, the highest index, so cells needs a length of at least 20.
     */
    private static StringBuilder appendTitleSuffix(Object builder, Object text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(
                        bootstrapHandle(), MethodHandles.lookup(), "", Title_1_9_R2.appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = CallSiteLinkage.keep(19, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Lazily linked call sites, one cell per site; a failed link is kept and rethrown on every use.
    private static final class CallSiteLinkage {
        /**
         * The linked object, a CallSite or a MethodHandle depending on the cell. It is null when
         * error is set.
         */
        final Object value;
        /**
         * When non-null, get() throws this instead of returning value.
         */
        final LinkageError error;
        /**
         * Twenty slots, indices 0 to 19. Each holds one linkage, and once set it is never
         * replaced, because keep only swaps from null.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(20);


        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * First write wins: compareAndSet succeeds only while the slot is null. Re-reading the
         * slot returns the stored winner, even when this call lost the race.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throwing the stored error here is what makes a failed link repeat on each call instead
         * of being retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * arguments must be lookup, name and MethodType, in that order, because index 2 is
         * compared with the target's type.
         */
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                // invokeWithArguments spreads the array across the bootstrap handle's parameters,
                // boxing or casting them as needed.
                Object made = bootstrap.invokeWithArguments(arguments);
                // Rejects any result that is not a CallSite before it can reach the (CallSite)
                // cast in a wrapper.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // An exact type match is needed here because each wrapper later calls invokeExact
                // with that very descriptor.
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
         * Variant that returns the bootstrap result itself instead of a CallSite, passed through
         * an identity handle for the class in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                // The bootstrap handle must take at least two parameters with a Lookup first.
                // Otherwise it fails at once with no cause.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity(...).invoke casts the result to the class in arguments[2], so a value
                // of the wrong type fails with ClassCastException.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective lookup exception to the LinkageError subclass the JVM uses for the
         * same failure.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError already present as the cause is returned directly and not wrapped
            // again.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the fallback; the checks below narrow it for access,
            // method and field failures.
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause becomes the underlying cause if there is one, or else the reflective
            // exception itself, so the original stack trace is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at each call site, so checked throwables pass without
         * a throws clause; the return type lets callers write "throw pass(x)".
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so the original throwable is thrown exactly
            // as it is.
            throw (T) thrown;
        }
    }

}
