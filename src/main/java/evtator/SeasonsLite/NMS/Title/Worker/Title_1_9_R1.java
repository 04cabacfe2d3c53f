/*
 * Sends title timings, a subtitle and a title to a player through the v1_9_R1 server packet
 * classes, with nearly every step routed through a lazily linked method-handle call site.
 * sendTitle resolves the player's PlayerConnection, sends a times packet, then builds and sends a
 * subtitle packet and a title packet, each only when its text is non-null. Each private helper
 * owns one slot of CallSiteLinkage.cells. On first use it links a CallSite through bootstrapHandle
 * and bootstrapCallSite, which resolve the target with ReflectiveAccess.findMethod from the site
 * name. Later calls reuse the stored site or rethrow the stored linkage failure.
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
import evtator.SeasonsLite.Systems.Calculator.AesTableWorker;
import evtator.SeasonsLite.Systems.Clothes.ReflectiveAccess;

import net.minecraft.server.v1_9_R1.EntityPlayer;
import net.minecraft.server.v1_9_R1.IChatBaseComponent;
import net.minecraft.server.v1_9_R1.PacketPlayOutTitle;
import net.minecraft.server.v1_9_R1.PlayerConnection;

import org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Version-specific Title implementation whose only public entry point is sendTitle; all other
 * members are static helpers sharing the CallSiteLinkage cells.
 */
public class Title_1_9_R1 extends Title {
	
	/**
	 * Sends a title message to a player.
	 *
	 * @param player the player to send the title to.
	 * @param title the title text.
	 * @param subtitle the subtitle text.
	 * @param fadeIn the title fade in.
	 * @param stay the title stay.
	 * @param fadeOut the title fade out.
	 */
	@Override
	public void sendTitle(Player player, String title, String subtitle, Integer fadeIn, Integer stay, Integer fadeOut) {
		// The connection comes from ReflectiveAccess.getField, called with the EntityPlayer handle
		// and a numeric id, and is reused for all three packets below.
		PlayerConnection connection = (PlayerConnection) ReflectiveAccess.getField(toEntityPlayer((CraftPlayer) player), -758820033);
		/* Send timings */
		sendTimesPacket(connection,
			new PacketPlayOutTitle((PacketPlayOutTitle.EnumTitleAction) ReflectiveAccess.getStaticField(-1611574466),
				null,
				unboxFadeIn(fadeIn),
				unboxStay(stay),
				unboxFadeOut(fadeOut)));
		// A null subtitle sends no subtitle packet, and a null title further down sends no title
		// packet; the timing packet above is sent either way.
		if (subtitle != null) {
			char[] targetChars = "".toCharArray();
			targetChars[7] ^= 0x34a6;
			// The subtitle is first passed to replaceSubtitlePlaceholders with a decoded string
			// and the player's name, and that String is then passed to translateSubtitleColors
			// with '&' as the code character.
			String text = translateSubtitleColors('&',
				replaceSubtitlePlaceholders(subtitle, AesTableWorker.decodeString(targetChars, 10542 << 16 | 0x36b0), player.getName()));
			// The packet action comes from a static field looked up by id rather than from a
			// direct enum constant reference.
			PacketPlayOutTitle.EnumTitleAction titleActionType = (PacketPlayOutTitle.EnumTitleAction) ReflectiveAccess.getStaticField(1082938164);
			char[] prefixChars = "".toCharArray();
			prefixChars[4] ^= 0x1f98;
			// The StringBuilder is seeded with a decoded prefix before the translated text is
			// appended, so the prefix text, then the subtitle, then the suffix appended below make
			// up the String passed to toSubtitleComponent.
			StringBuilder builder = appendSubtitleText(new StringBuilder(AesTableWorker.decodeString(prefixChars, 16745 << 16 | 0x2993)), text);
			char[] suffixChars = "".toCharArray();
			suffixChars[1] ^= 0x23;
			// The builder is passed through appendSubtitleSuffix, turned into a String, wrapped as
			// an IChatBaseComponent and sent as a single packet on the same connection as the
			// times packet.
			sendSubtitlePacket(connection,
				new PacketPlayOutTitle(titleActionType,
					toSubtitleComponent(buildSubtitleJson(appendSubtitleSuffix(builder, AesTableWorker.decodeString(suffixChars, 13026 << 16 | 0x655e))))));
		}
		if (title != null) {
			char[] targetChars = "".toCharArray();
			targetChars[7] ^= 0x1b81;
			// Same pipeline as the subtitle branch, but every step uses its own helper and
			// therefore its own call-site cell (13 to 19), so the two branches never share a
			// linked site.
			String text = translateTitleColors('&',
				replaceTitlePlaceholders(title, AesTableWorker.decodeString(targetChars, 27890 << 16 | 0x5503), player.getName()));
			PacketPlayOutTitle.EnumTitleAction titleActionType = (PacketPlayOutTitle.EnumTitleAction) ReflectiveAccess.getStaticField(267932466);
			char[] prefixChars = "".toCharArray();
			prefixChars[8] ^= 0x2c6d;
			StringBuilder builder = appendTitleText(new StringBuilder(AesTableWorker.decodeString(prefixChars, 18525 << 16 | 0x3f6c)), text);
			char[] suffixChars = "".toCharArray();
			suffixChars[1] ^= 0x23c;
			sendTitlePacket(connection,
				new PacketPlayOutTitle(titleActionType,
					toTitleComponent(buildTitleJson(appendTitleSuffix(builder, AesTableWorker.decodeString(suffixChars, 5846 << 16 | 0x1b5f))))));
		}
	}
	
	/* Bootstrap for the linked call sites: resolves the target method from a base-32 id. */
	private static Object bootstrapCallSite(Object lookup, Object name, Object type) {
		try {
			if (false) {
				throw (ClassNotFoundException) null;
			}
			// The site name is read as a base-32 number, so a name of "1v" gives 1*32+31 = 63. The
			// found Method is unreflected with the caller's lookup and adapted with asType to the
			// exact type the caller requested, so a mismatch fails here during linking instead of
			// at invocation.
			return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(ReflectiveAccess.findMethod(Integer.valueOf((String) name, 32)))
				.asType((MethodType) type));
		} catch (ClassNotFoundException | IllegalAccessException e) {
			// Wrapping in BootstrapMethodError makes these failures LinkageErrors, which the
			// helpers catch and store in their cell.
			throw new BootstrapMethodError(e);
		}
	}
	
	/**
	 * Every helper below repeats this pattern: read its own cell, link and store it if the cell is
	 * empty, then call the target with invokeExact. The static argument and result types must
	 * match the MethodType exactly, so here player must stay declared as Object and the result
	 * must be cast to EntityPlayer. Changing either would give WrongMethodTypeException at call
	 * time.
	 */
	private static EntityPlayer toEntityPlayer(Object player) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		if (linked == null) {
			try {
				// MethodHandles.lookup() is this class's lookup, so bootstrapCallSite unreflects
				// targets with this class's access rights.
				linked = CallSiteLinkage.keep(0, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", entityPlayerType()), null);
			} catch (LinkageError error) {
				// A link failure is stored instead of thrown straight away, so this call and every
				// later call on this site throw the same error through get() without trying to
				// link again.
				linked = CallSiteLinkage.keep(0, null, error);
			}
		}
		try {
			// The cell holds a CallSite here; only cell 1 holds a bare MethodHandle.
			return (EntityPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
		} catch (Throwable thrown) {
			// pass rethrows checked throwables from invokeExact unchanged, so callers see the
			// target's own exception and not a wrapper.
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Caches the bootstrap MethodHandle in cell 1. Every other helper calls this while linking, so
	 * a failure here is stored once and then surfaces as a link failure in each helper's own cell.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Title_1_9_R1.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				// findStatic reports failures as checked ReflectiveOperationExceptions; failure
				// converts them to a LinkageError so they can be stored like the other link
				// errors.
				linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}
	
	/**
	 * Matches bootstrapCallSite's (Object, Object, Object) -> Object signature, which link invokes
	 * with a lookup, a name and a MethodType.
	 */
	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class, new Class[] {
			Object.class,
			Object.class,
			Object.class
		});
	}
	
	private static MethodType entityPlayerType() {
		return MethodType.methodType(EntityPlayer.class, new Class[] {
			Object.class
		});
	}
	
	/**
	 * Linked with sendPacketType, whose return type is void, so the target is invoked as a
	 * statement with no cast.
	 */
	private static void sendTimesPacket(Object connection, Object packet) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(2, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendPacketType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(2, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(connection, packet);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	private static MethodType sendPacketType() {
		return MethodType.methodType(void.class, new Class[] {
			Object.class,
			Object.class
		});
	}
	
	/**
	 * unboxFadeIn, unboxStay and unboxFadeOut share unboxIntType but each uses its own cell (3, 4
	 * and 5) and so links its own site.
	 */
	private static int unboxFadeIn(Object fadeIn) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(3, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(3, null, error);
			}
		}
		try {
			// The (int) cast is part of the exact call type (Object)int; casting to Integer
			// instead would not match.
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(fadeIn);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	private static MethodType unboxIntType() {
		return MethodType.methodType(int.class, new Class[] {
			Object.class
		});
	}
	
	private static int unboxStay(Object stay) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(4, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(4, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(stay);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	private static int unboxFadeOut(Object fadeOut) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(5, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(5, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(fadeOut);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * The char parameter stays primitive because translateType declares char.class; passing a
	 * boxed Character would break invokeExact.
	 */
	private static String translateSubtitleColors(char code, Object message) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(6, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", translateType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, message);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	private static MethodType translateType() {
		return MethodType.methodType(String.class, new Class[] {
			char.class,
			Object.class
		});
	}
	
	/**
	 * The three arguments are the message, a target string and its replacement; the callers pass
	 * the decoded string and the player's name.
	 */
	private static String replaceSubtitlePlaceholders(Object message, Object target, Object replacement) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(7, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", placeholderType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(message, target, replacement);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	private static MethodType placeholderType() {
		return MethodType.methodType(String.class, new Class[] {
			Object.class,
			Object.class,
			Object.class
		});
	}
	
	/**
	 * appendType declares (Object, Object) -> StringBuilder, so the builder is passed as Object
	 * and the result cast back to StringBuilder.
	 */
	private static StringBuilder appendSubtitleText(Object builder, Object text) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(8, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(8, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	private static MethodType appendType() {
		return MethodType.methodType(StringBuilder.class, new Class[] {
			Object.class,
			Object.class
		});
	}
	
	private static void sendSubtitlePacket(Object connection, Object packet) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(9, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendPacketType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(9, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(connection, packet);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Produces the IChatBaseComponent that is the second argument of the two-argument
	 * PacketPlayOutTitle constructor.
	 */
	private static IChatBaseComponent toSubtitleComponent(Object json) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(10, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", chatComponentType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(10, null, error);
			}
		}
		try {
			return (IChatBaseComponent) ((CallSite) linked.get()).getTarget().invokeExact(json);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	private static MethodType chatComponentType() {
		return MethodType.methodType(IChatBaseComponent.class, new Class[] {
			Object.class
		});
	}
	
	/**
	 * Shares stringType with buildTitleJson, but keeps a separate cell (11 versus 18).
	 */
	private static String buildSubtitleJson(Object builder) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(11, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(11, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	private static MethodType stringType() {
		return MethodType.methodType(String.class, new Class[] {
			Object.class
		});
	}
	
	/**
	 * Uses the same call type as appendSubtitleText but its own cell, so it links a site of its
	 * own.
	 */
	private static StringBuilder appendSubtitleSuffix(Object builder, Object text) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(12, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(12, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Unlike the subtitle helper, this one uses cell 13.
	 */
	private static String translateTitleColors(char code, Object message) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(13, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", translateType()),
					null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(13, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, message);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	private static String replaceTitlePlaceholders(Object message, Object target, Object replacement) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(14, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", placeholderType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(message, target, replacement);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	private static StringBuilder appendTitleText(Object builder, Object text) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(15, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(15, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same call type as sendTimesPacket and sendSubtitlePacket; only the cell index (16) differs.
	 */
	private static void sendTitlePacket(Object connection, Object packet) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(16, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendPacketType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(16, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(connection, packet);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	private static IChatBaseComponent toTitleComponent(Object json) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(17, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", chatComponentType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(17, null, error);
			}
		}
		try {
			return (IChatBaseComponent) ((CallSite) linked.get()).getTarget().invokeExact(json);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	private static String buildTitleJson(Object builder) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(18, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(18, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	private static StringBuilder appendTitleSuffix(Object builder, Object text) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(19, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(19, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/* Lazily linked call sites, one cell per site; a failed link is kept and rethrown on every use. */
	private static final class CallSiteLinkage {
		/**
		 * Twenty cells, one per site, indexed 0 to 19; each index is used by exactly one helper,
		 * and a new helper needs a new index and a larger array.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(20);
		
		/**
		 * Holds the linked CallSite, or the bootstrap MethodHandle in cell 1; it is null when
		 * error is set.
		 */
		final Object value;
		
		/**
		 * Non-null when linking failed; get() then throws it on every use.
		 */
		final LinkageError error;
		
		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		
		/**
		 * Only the first entry stored for a site is kept. A thread that loses the race gets back
		 * the entry already in the cell, so all threads use the same site or the same error.
		 */
		static CallSiteLinkage keep(int site, Object value, LinkageError error) {
			cells.compareAndSet(site, null, new CallSiteLinkage(value, error));
			return cells.get(site);
		}
		
		Object get() {
			// Rethrows the same stored error object instead of retrying the link.
			if (error != null) throw error;
			return value;
		}
		
		/**
		 * Calls the bootstrap with (lookup, name, type) and checks that it returned a CallSite
		 * whose target type equals the requested MethodType in arguments[2].
		 */
		static Object link(MethodHandle bootstrap, Object... arguments) {
			try {
				Object value = bootstrap.invokeWithArguments(arguments);
				// A non-CallSite result, like a type mismatch on the next line, is a Throwable
				// that is not an Error, so the catch below wraps it in BootstrapMethodError.
				if (!(value instanceof CallSite)) throw new ClassCastException();
				if (!((CallSite) value).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
				return value;
			} catch (Error error) {
				// Errors, including a BootstrapMethodError from bootstrapCallSite, pass through
				// unchanged rather than being wrapped twice.
				throw error;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		
		/**
		 * Checks that the bootstrap takes at least two parameters with a MethodHandles.Lookup
		 * first, runs it, and passes its result through an identity handle of the class in
		 * arguments[2], which converts the result to that type.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		
		/**
		 * Maps a reflective exception to the matching LinkageError: for example, a
		 * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
		 * exception. A cause that is already a LinkageError is returned as is.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
			// IncompatibleClassChangeError is the default for any ReflectiveOperationException not
			// matched by the checks below.
			LinkageError linkageError = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) {
				linkageError = new IllegalAccessError(e.getMessage());
			}
			if (e instanceof NoSuchMethodException) {
				linkageError = new NoSuchMethodError(e.getMessage());
			}
			if (e instanceof NoSuchFieldException) {
				linkageError = new NoSuchFieldError(e.getMessage());
			}
			// Links the new error to the underlying cause when there is one, otherwise to the
			// original exception, so the first failure stays in the stack trace.
			linkageError.initCause(e.getCause() == null ? e : e.getCause());
			return linkageError;
		}
		
		/**
		 * T is inferred as RuntimeException at each call site, so a checked Throwable is rethrown
		 * without being declared or wrapped. The RuntimeException return type only lets callers
		 * write throw pass(t); the method never returns normally.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}
}
