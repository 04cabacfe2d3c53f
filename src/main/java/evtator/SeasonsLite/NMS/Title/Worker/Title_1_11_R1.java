/*
 * Sends a timing packet, then an optional subtitle packet, then an optional title packet to one
 * Bukkit player, all over a PlayerConnection read reflectively from the player's EntityPlayer.
 * Most work in sendTitle goes through private static helpers. Each helper lazily links its own
 * CallSite into a fixed slot of CallSiteLinkage.cells and then calls the site's target with
 * invokeExact. Linking runs the handle from bootstrapHandle (slot 1) through CallSiteLinkage.site,
 * and the first result stored in a slot is reused by every later call, whether it is a CallSite or
 * a LinkageError. Each helper's parameter types, return cast and MethodType factory must stay in
 * exact agreement, or the call fails with WrongMethodTypeException.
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

import net.minecraft.server.v1_11_R1.EntityPlayer;
import net.minecraft.server.v1_11_R1.IChatBaseComponent;
import net.minecraft.server.v1_11_R1.PacketPlayOutTitle;
import net.minecraft.server.v1_11_R1.PlayerConnection;

import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class Title_1_11_R1 extends Title {

    /**
     * Sends up to three packets on one connection in a fixed order: the timing packet always, then
     * the subtitle only when it is non-null, then the title only when it is non-null. Both text
     * branches run the same chain of helpers, using different cells: cells 6 to 12 for the
     * subtitle and cells 13 to 19 for the title.
     */
    @Override
    public void sendTitle(Player player, String title, String subtitle, Integer fadeIn, Integer stay, Integer fadeOut) {
        // The cast throws ClassCastException for a Player that is not a CraftPlayer. The value
        // then enters getEntityPlayer as an Object, which keeps the invokeExact call there
        // matching entityPlayerType.
        EntityPlayer entityPlayer = getEntityPlayer((CraftPlayer) player);
        // The connection is read from the entity player by a numeric key and cast to
        // PlayerConnection. Every packet below is sent on this single instance.
        PlayerConnection connection = (PlayerConnection) ReflectiveAccess.getField(entityPlayer, -1432661540);
        // The timing packet carries null text and the three Integer durations turned into ints by
        // helpers in cells 3, 4 and 5. It is sent before either text packet.
        sendTimesPacket(connection,
                new PacketPlayOutTitle((PacketPlayOutTitle.EnumTitleAction) ReflectiveAccess.getStaticField(1660965339), null,
                        unboxFadeIn(fadeIn), unboxStay(stay), unboxFadeOut(fadeOut)));

        // A null subtitle skips this whole block, so no subtitle packet is built or sent.
        if (subtitle != null) {
            char[] searchChars = "".toCharArray();
            searchChars[1] ^= 0x46b5;
            // Evaluation runs inside out. formatSubtitle receives the raw subtitle, a decrypted
            // string and the player's name, and its String result goes to colorSubtitle with '&'
            // as the char argument.
            String finalsubTitle = colorSubtitle('&', formatSubtitle(subtitle, StringDecryptor.decrypt(searchChars, 30568 << 16 | 0x731f), player.getName()));
            char[] prefixChars = "".toCharArray();
            prefixChars[1] ^= 0x702f;
            char[] suffixChars = "".toCharArray();
            suffixChars[1] ^= 0x78a5;
            // The builder starts from a decrypted prefix and is passed through appendSubtitle with
            // the colored text, then through appendSubtitleText with a decrypted suffix. The
            // result is turned into a String, then into an IChatBaseComponent, and paired with an
            // action read from a static field.
            sendSubtitlePacket(
                    connection,
                    new PacketPlayOutTitle(
                            (PacketPlayOutTitle.EnumTitleAction) ReflectiveAccess.getStaticField(-1126805023),
                            subtitleComponent(subtitleToString(
                                    appendSubtitleText(
                                            appendSubtitle(new StringBuilder(StringDecryptor.decrypt(prefixChars, 26850 << 16 | 0x6cc8)), finalsubTitle),
                                            StringDecryptor.decrypt(suffixChars, 18555 << 16 | 0x4020))))));
        }

        // The title is handled after the subtitle, through the same chain of helpers. Its action
        // comes from a different static field key.
        if (title != null) {
            char[] searchChars = "".toCharArray();
            searchChars[4] ^= 0x1d7;
            String finalTitle = colorTitle('&', formatTitle(title, StringDecryptor.decrypt(searchChars, 3449 << 16 | 0x2480), player.getName()));
            char[] prefixChars = "".toCharArray();
            prefixChars[2] ^= 0x4ed0;
            char[] suffixChars = "".toCharArray();
            suffixChars[0] ^= 0x4941;
            sendTitlePacket(
                    connection,
                    new PacketPlayOutTitle(
                            (PacketPlayOutTitle.EnumTitleAction) ReflectiveAccess.getStaticField(1110135599),
                            titleComponent(titleToString(
                                    appendTitleText(
                                            appendTitle(new StringBuilder(StringDecryptor.decrypt(prefixChars, 8031 << 16 | 0x7452)), finalTitle),
                                            StringDecryptor.decrypt(suffixChars, 13675 << 16 | 0x1c3a))))));
        }
    }

    /**
     * Builds a call site from a lookup, a name and a MethodType, in the argument order that
     * CallSiteLinkage.site passes them. Its signature matches bootstrapType, three Objects in and
     * an Object out.
     */
    private static Object bootstrapCallSite(Object lookup, Object name, Object type) {
        try {
            // Keeps the ClassNotFoundException clause below valid.
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // The name is parsed as a base-32 integer key for ReflectiveAccess.findMethod. The
            // method found is unreflected through the caller's lookup and adapted with asType to
            // the requested type. Wrapping it in a ConstantCallSite means the linked target never
            // changes after the first link.
            return new ConstantCallSite(
                    ((MethodHandles.Lookup) lookup).unreflect(ReflectiveAccess.findMethod(Integer.valueOf((String) name, 32)))
                            .asType((MethodType) type));
        } catch (ClassNotFoundException | IllegalAccessException e) {
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * Resolves and caches cell 0, whose target has type (Object)EntityPlayer.
     */
    private static EntityPlayer getEntityPlayer(Object player) {
        // A null cell means no linkage has been stored yet. Two threads may both reach the linking
        // step, but keep lets only the first stored result survive.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        0,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                entityPlayerType()),
                        null);
            } catch (LinkageError e) {
                // The failure itself is cached. Every later call rethrows this same error from
                // get() and never tries to link again.
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the call's symbolic type to equal the target type exactly. The
            // Object argument and the EntityPlayer cast together form (Object)EntityPlayer.
            return (EntityPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            // pass rethrows the throwable unchanged, checked ones included. Writing it as a throw
            // tells the compiler that this branch ends here.
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 1 holds a MethodHandle, not a CallSite. It is a static method of this class looked up
     * with bootstrapType, and all other cells use it to link.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Title_1_11_R1.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // A reflective failure is first turned into a LinkageError by failure, so that
                // only LinkageErrors are ever stored in a cell.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(1, null, e);
            }
        }
        // If the lookup failed, every call rethrows the cached error, and so does every helper
        // that tries to link through this handle.
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] { Object.class, Object.class, Object.class });
    }

    /**
     * CallSiteLinkage.site compares this type with the linked target's type. It must also match
     * the invokeExact call in getEntityPlayer.
     */
    private static MethodType entityPlayerType() {
        return MethodType.methodType(EntityPlayer.class, new Class<?>[] { Object.class });
    }

    /**
     * Cell 2, used only for the timing packet. The connection and the packet are typed Object to
     * match voidTwoArgType.
     */
    private static void sendTimesPacket(Object connection, Object packet) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        2,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                voidTwoArgType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(connection, packet);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cells 2, 9 and 16 share this shape, but each cell links and caches its own call site.
     */
    private static MethodType voidTwoArgType() {
        return MethodType.methodType(void.class, new Class<?>[] { Object.class, Object.class });
    }

    /**
     * Cell 3. The Integer arrives as an Object and the (int) cast fixes the return type. What
     * happens for a null Integer depends on the linked target.
     */
    private static int unboxFadeIn(Object value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        3,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                intArgType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cells 3, 4 and 5 share this shape.
     */
    private static MethodType intArgType() {
        return MethodType.methodType(int.class, new Class<?>[] { Object.class });
    }

    /**
     * Cell 4, which unboxes the stay duration.
     */
    private static int unboxStay(Object value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        4,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                intArgType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 5, which unboxes the fade-out duration.
     */
    private static int unboxFadeOut(Object value) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        5,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                intArgType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(5, null, e);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 6. The prefix stays a primitive char because charArgStringType starts with char.class,
     * so a boxed Character would break the exact match.
     */
    private static String colorSubtitle(char prefix, Object subtitle) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        6,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                charArgStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(prefix, subtitle);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cells 6 and 13 share this shape.
     */
    private static MethodType charArgStringType() {
        return MethodType.methodType(String.class, new Class<?>[] { char.class, Object.class });
    }

    /**
     * Cell 7, whose three Object arguments are passed in the same order that sendTitle supplies
     * them.
     */
    private static String formatSubtitle(Object subtitle, Object placeholder, Object playerName) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        7,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                threeArgStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(subtitle, placeholder, playerName);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cells 7 and 14 share this shape.
     */
    private static MethodType threeArgStringType() {
        return MethodType.methodType(String.class, new Class<?>[] { Object.class, Object.class, Object.class });
    }

    /**
     * Cell 8, the first of the two builder steps on the subtitle path.
     */
    private static StringBuilder appendSubtitle(Object builder, Object subtitle) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        8,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringBuilderType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(8, null, e);
            }
        }
        try {
            // The StringBuilder cast forms the return part of stringBuilderType.
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, subtitle);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cells 8, 12, 15 and 19 share this shape.
     */
    private static MethodType stringBuilderType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] { Object.class, Object.class });
    }

    /**
     * Cell 9, which sends the subtitle packet on the connection from sendTitle.
     */
    private static void sendSubtitlePacket(Object connection, Object packet) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        9,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                voidTwoArgType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(9, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(connection, packet);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 10. It takes the String built on the subtitle path and returns the component placed in
     * the subtitle packet.
     */
    private static IChatBaseComponent subtitleComponent(Object subtitle) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        10,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                chatComponentType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(10, null, e);
            }
        }
        try {
            return (IChatBaseComponent) ((CallSite) linkage.get()).getTarget().invokeExact(subtitle);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cells 10 and 17 share this shape.
     */
    private static MethodType chatComponentType() {
        return MethodType.methodType(IChatBaseComponent.class, new Class<?>[] { Object.class });
    }

    /**
     * Cell 11, which turns the finished subtitle builder into a String.
     */
    private static String subtitleToString(Object subtitle) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        11,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringArgType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(subtitle);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cells 11 and 18 share this shape.
     */
    private static MethodType stringArgType() {
        return MethodType.methodType(String.class, new Class<?>[] { Object.class });
    }

    /**
     * Cell 12, the second builder step on the subtitle path, which receives the suffix string.
     */
    private static StringBuilder appendSubtitleText(Object builder, Object subtitle) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        12,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringBuilderType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(12, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, subtitle);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 13. The parameter is named subtitle but holds the title text here.
     */
    private static String colorTitle(char prefix, Object subtitle) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        13,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                charArgStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(13, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(prefix, subtitle);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 14, the title-path counterpart of cell 7.
     */
    private static String formatTitle(Object subtitle, Object placeholder, Object playerName) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        14,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                threeArgStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(14, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(subtitle, placeholder, playerName);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 15, the first builder step on the title path.
     */
    private static StringBuilder appendTitle(Object builder, Object subtitle) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        15,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringBuilderType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(15, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, subtitle);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 16, which sends the title packet. It is the last packet sendTitle sends.
     */
    private static void sendTitlePacket(Object connection, Object packet) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        16,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                voidTwoArgType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(16, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(connection, packet);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 17, which builds the title component from the finished String.
     */
    private static IChatBaseComponent titleComponent(Object subtitle) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        17,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                chatComponentType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(17, null, e);
            }
        }
        try {
            return (IChatBaseComponent) ((CallSite) linkage.get()).getTarget().invokeExact(subtitle);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 18, which turns the title builder into a String.
     */
    private static String titleToString(Object subtitle) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        18,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringArgType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(18, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(subtitle);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 19, the last slot in cells.
     */
    private static StringBuilder appendTitleText(Object builder, Object subtitle) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(
                        19,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stringBuilderType()),
                        null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(19, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, subtitle);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Holds one linking result, either a value or a LinkageError, and the shared table that stores
     * one such result per helper.
     */
    private static final class CallSiteLinkage {
        /**
         * Holds twenty slots, indexed 0 to 19, each owned by exactly one helper. A new helper
         * needs an unused index and a larger array, since index 20 throws
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(20);

        /**
         * Holds a CallSite for every cell except cell 1, which holds a MethodHandle. It is null
         * whenever error is set.
         */
        final Object value;

        /**
         * A stored failure. When it is non-null, get() throws it instead of returning value.
         */
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores the new entry only if the slot is still empty, so the first result
         * wins a race. Reading the slot back hands every caller that winning entry, not
         * necessarily the one just built.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the same LinkageError instance on every call, so a failed link fails each later
         * use in the same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap handle with the lookup, name and type, and checks that it returned a
         * CallSite.
         */
        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object result = bsm.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the MethodType that the helper requested. The equality check makes a
                // target with any other type fail here, during linking, not later in invokeExact.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error x) {
                throw x;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a Lookup. Otherwise it
         * throws BootstrapMethodError before invoking anything.
         */
        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // invoke, not invokeExact, adapts the result to the class in args[2]. A result of
                // the wrong class raises ClassCastException, which is wrapped in
                // BootstrapMethodError.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error x) {
                throw x;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective exception into a LinkageError that can be cached. A cause that is
         * already a LinkageError is returned as is. Otherwise the subtype decides the error: for
         * example, NoSuchMethodException becomes NoSuchMethodError, and an unlisted subtype falls
         * back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
        	if (e.getCause() instanceof LinkageError) {
        		return (LinkageError) e.getCause();
        	} else {
        		LinkageError x = new IncompatibleClassChangeError(e.getMessage());
        		if (e instanceof IllegalAccessException) {
        			x = new IllegalAccessError(e.getMessage());
        		}
        		if (e instanceof NoSuchMethodException) {
        			x = new NoSuchMethodError(e.getMessage());
        		}
        		if (e instanceof NoSuchFieldException) {
        			x = new NoSuchFieldError(e.getMessage());
        		}
        		// The cause is the original exception's cause, or the exception itself when it has
        		// none. So a cause-less IllegalAccessException becomes an IllegalAccessError
        		// caused by that exception.
        		x.initCause((e.getCause() == null ? e : e.getCause()));
        		return x;
        	}
        }

        /**
         * The unchecked cast to T is erased, so any throwable leaves without a checked-exception
         * declaration. The method never returns, and its RuntimeException return type exists only
         * so callers can write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
