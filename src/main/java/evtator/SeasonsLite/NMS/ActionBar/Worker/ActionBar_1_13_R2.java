/*
 * Sends a message to a player's action bar on the 1_13_R2 server classes. The message is placed
 * between a decoded prefix and suffix, turned into a chat component, wrapped in a chat packet and
 * written to the player's connection. Each helper step (appending, converting, getting the player
 * handle, sending) calls through a call site that is linked on first use and stored in one slot of
 * a shared seven-slot array. A linkage failure is stored in that slot in the same way, so every
 * later call rethrows it instead of retrying.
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

import net.minecraft.server.v1_13_R2.ChatMessageType;
import net.minecraft.server.v1_13_R2.EntityPlayer;
import net.minecraft.server.v1_13_R2.IChatBaseComponent;
import net.minecraft.server.v1_13_R2.PacketPlayOutChat;
import net.minecraft.server.v1_13_R2.PlayerConnection;

import org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Only sendActionBar is overridden; everything below it is private linking support for the helpers
 * that sendActionBar calls.
 */
public class ActionBar_1_13_R2 extends ActionBar {
	
	@Override
	public void sendActionBar(Player player, String message) {
		char[] prefix = "".toCharArray();
		prefix[9] ^= 0x5cd6;
		// The builder starts with the decoded prefix, then the caller's message, and the result is
		// passed on as the builder for the suffix.
		StringBuilder builder = appendText(new StringBuilder(ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(prefix, 13915 << 16 | 0x1ba1)), message);
		char[] suffix = "".toCharArray();
		suffix[1] ^= 0x1358;
		IChatBaseComponent chatComponent = toComponent(toText(appendSuffix(builder, ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(suffix, 25717 << 16 | 0x6185))));
		// The message type comes from a static field, and the packet pairs it with the component
		// built above.
		PacketPlayOutChat actionbarPacket = new PacketPlayOutChat(chatComponent, (ChatMessageType) ReflectiveAccessor.getStaticField(59077030));
		// Casting to CraftPlayer throws ClassCastException for any other Player implementation;
		// the connection is read as a field of the server-side player handle.
		sendPacket((PlayerConnection) ReflectiveAccessor.getField(getHandle((CraftPlayer) player), -11636268), actionbarPacket);
	}
	
	// Bootstrap: resolves the target method from a base-32 key and binds it to a constant call site.
	private static Object makeCallSite(Object lookup, Object name, Object descriptor) {
		try {
			if (false) {
				throw (ClassNotFoundException) null;
			}
			// The name is parsed in base 32, so "10" gives 32. asType adapts the handle to the
			// exact call-site type so that the callers' invokeExact matches.
			return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(ReflectiveAccessor.findMethod(Integer.valueOf((String) name, 32)))
					.asType((MethodType) descriptor));
		} catch (ClassNotFoundException | IllegalAccessException e) {
			// BootstrapMethodError is a LinkageError, so the helpers catch this failure and store
			// it in their slot.
			throw new BootstrapMethodError(e);
		}
	}
	
	
	/**
	 * Slot 0: links a call site of type (Object, Object)StringBuilder through bootstrap() on first
	 * use. Argument and return types here must match appendType exactly, or invokeExact fails.
	 */
	private static StringBuilder appendText(Object builder, Object text) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		if (linked == null) {
			try {
				// When two threads link at once, keep returns whichever result was stored first,
				// so both threads end up using the same one.
				linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(0, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			// pass rethrows the target's throwable unchanged, including checked exceptions.
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	
	/**
	 * Slot 1 holds the handle to this class's static bootstrap method. Reflective failures are
	 * converted to the matching LinkageError so they can be stored like the other slots.
	 */
	private static MethodHandle bootstrap() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ActionBar_1_13_R2.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}
	
	
	/**
	 * Matches makeCallSite's signature: three Object parameters and an Object result.
	 */
	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class, new Class[]{Object.class, Object.class, Object.class});
	}
	
	
	/**
	 * Shared by appendText and appendSuffix, but each of them links its own slot.
	 */
	private static MethodType appendType() {
		return MethodType.methodType(StringBuilder.class, new Class[]{Object.class, Object.class});
	}
	
	
	/**
	 * Slot 2; same lazy pattern, returning the target's result as an IChatBaseComponent.
	 */
	private static IChatBaseComponent toComponent(Object text) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", componentType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(2, null, error);
			}
		}
		try {
			return (IChatBaseComponent) ((CallSite) linked.get()).getTarget().invokeExact(text);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	
	private static MethodType componentType() {
		return MethodType.methodType(IChatBaseComponent.class, new Class[]{Object.class});
	}
	
	
	/**
	 * Slot 3; same pattern, returning a String.
	 */
	private static String toText(Object builder) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", textType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	
	private static MethodType textType() {
		return MethodType.methodType(String.class, new Class[]{Object.class});
	}
	
	
	/**
	 * Slot 4; identical in type to appendText but with its own call site.
	 */
	private static StringBuilder appendSuffix(Object builder, Object text) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(4, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	
	/**
	 * Slot 5; the target returns nothing, matching sendType's void result.
	 */
	private static void sendPacket(Object connection, Object packet) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", sendType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(5, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(connection, packet);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	
	private static MethodType sendType() {
		return MethodType.methodType(void.class, new Class[]{Object.class, Object.class});
	}
	
	
	/**
	 * Slot 6, the last of the seven cells.
	 */
	private static EntityPlayer getHandle(Object player) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", handleType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(6, null, error);
			}
		}
		try {
			return (EntityPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	
	private static MethodType handleType() {
		return MethodType.methodType(EntityPlayer.class, new Class[]{Object.class});
	}
	
	// Caches one linked value or linkage error per call-site slot.
	private static final class CallSiteLinkage {
		/**
		 * Indexes 0 to 6, one per helper above; a null entry means that slot has not been linked
		 * yet.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(7);
		
		final Object value;
		final LinkageError error;
		
		
		/**
		 * Callers pass either a value with a null error or a null value with the error.
		 */
		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		
		
		/**
		 * Stores only into an empty slot and returns what the slot holds afterwards, which may be
		 * another thread's earlier result.
		 */
		static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
			return cells.get(cell);
		}
		
		
		/**
		 * A stored error is thrown again on every call, so a failed slot never yields a value.
		 */
		Object get() {
			if (error != null) throw error;
			return value;
		}
		
		
		/**
		 * Invokes the bootstrap with (lookup, name, type) and requires a CallSite whose target
		 * type equals arguments[2]. Errors pass through unchanged, and any other throwable is
		 * wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) throw new ClassCastException();
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}
		
		
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				// Requires at least two parameters with a Lookup first. The bootstrap's result is
				// then cast to the class in arguments[2] through an identity handle.
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}
		
		
		/**
		 * An existing LinkageError cause is returned as is. Otherwise the exception type chooses
		 * the error: NoSuchMethodException becomes NoSuchMethodError, and unlisted types get
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
			if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
			if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
			// Chains the exception's cause, or the exception itself when it has none.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}
		
		// Rethrows any throwable without declaring it.
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			// The cast to T is erased, so the throwable leaves unchanged. The RuntimeException
			// return type lets callers write throw pass(...).
			throw (T) thrown;
		}
		
	}
}
