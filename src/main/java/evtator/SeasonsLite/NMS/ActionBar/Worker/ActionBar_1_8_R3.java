/*
 * Sends a text message to a Bukkit player as a chat packet with position byte 2, built from the
 * message placed between two strings that `decrypt` produces. Each helper call goes through a
 * lazily linked `CallSite` that is cached in one slot of the shared `CallSiteLinkage.cells` array.
 * On first use a slot is linked through the bootstrap handle, which is itself cached in slot 1,
 * and the resulting call site or `LinkageError` is stored. Later calls reuse that entry, so a
 * failed link is rethrown rather than retried.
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

import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.PacketPlayOutChat;
import net.minecraft.server.v1_8_R3.PlayerConnection;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class ActionBar_1_8_R3 extends ActionBar {
	
	/**
	 * The text is assembled in a fixed order: prefix, message, suffix. It is then turned into a
	 * String and a component, wrapped in the packet, and sent. The player must be a `CraftPlayer`,
	 * or the cast throws `ClassCastException`.
	 */
	@Override
	public void sendActionBar(Player player, String message) {
		char[] prefix = "".toCharArray();
		prefix[1] ^= 0x4805;
		StringBuilder builder = appendText(new StringBuilder(ActionBar_1_14_R1$ActionBar_1_9_R2.decrypt(prefix, 2423 << 16 | 0xce5)), message);
		char[] suffix = "".toCharArray();
		suffix[1] ^= 0x6684;
		PacketPlayOutChat packet = new PacketPlayOutChat(
				toComponent(builderToString(appendText2(builder, ActionBar_1_14_R1$ActionBar_1_9_R2.decrypt(suffix, 19490 << 16 | 0x2e24)))),
				(byte) 2);
		CraftPlayer craftPlayer = (CraftPlayer) player;
		// The connection is read from the `EntityPlayer` by `ReflectiveAccessor` under the given
		// numeric key, and is then cast to `PlayerConnection`.
		sendPacket((PlayerConnection) ReflectiveAccessor.getField(getEntityPlayer(craftPlayer), 652505552), packet);
	}
	
	// Bootstrap for the call sites below: resolves the target method by its numeric id.
	private static Object linkCallSite(Object lookup, Object methodId, Object type) {
		try {
			if (false) {
				throw (ClassNotFoundException) null;
			}
			// The method id string is parsed in radix 32, and a `NumberFormatException` from that
			// parse is not caught here. `asType` adapts the handle to the requested type so that
			// the callers' `invokeExact` matches exactly.
			return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(ReflectiveAccessor.findMethod(Integer.valueOf((String) methodId, 32)))
					.asType((MethodType) type));
		} catch (ClassNotFoundException | IllegalAccessException e) {
			throw new BootstrapMethodError(e);
		}
	}
	
	/**
	 * Each wrapper of this form calls its `invokedynamic_` method and rethrows any `Throwable`
	 * unchanged through `pass`, so checked exceptions escape without being declared.
	 */
	private static StringBuilder appendText(Object builder, Object text) {
		try {
			return (StringBuilder) invokedynamic_appendText(builder, text);
		} catch (Throwable ex) {
			throw CallSiteLinkage.pass(ex);
		}
	}
	
	/**
	 * Uses slot 0. If linking throws a `LinkageError`, the error is stored, and every later call
	 * rethrows it from `get()`.
	 */
	private static Object invokedynamic_appendText(Object builder, Object text) throws Throwable {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(0, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(0, null, error);
			}
		}
		
		// The cast makes the symbolic type of `invokeExact` `(Object,Object)StringBuilder`, which
		// equals `appendType()`. Any mismatch would throw `WrongMethodTypeException`.
		return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
	}
	
	/**
	 * Slot 1 holds the bootstrap handle shared by all six call sites.
	 * `ReflectiveOperationException` is turned into a `LinkageError` by `failure` so it fits the
	 * cache entry.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ActionBar_1_8_R3.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(1, null, error);
			}
		}
		
		return (MethodHandle) linked.get();
	}
	
	/**
	 * This is `(Object,Object,Object)Object`, the signature of `linkCallSite`.
	 */
	private static MethodType bootstrapType() {
		Class[] parameters = new Class[] {Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, parameters);
	}
	
	/**
	 * Shared by slots 0 and 4, which are linked separately but have the same type.
	 */
	private static MethodType appendType() {
		Class[] parameters = new Class[] {Object.class, Object.class};
		return MethodType.methodType(StringBuilder.class, parameters);
	}
	
	private static IChatBaseComponent toComponent(Object json) {
		try {
			return (IChatBaseComponent) invokedynamic_toComponent(json);
		} catch (Throwable ex) {
			throw CallSiteLinkage.pass(ex);
		}
	}
	
	/**
	 * Uses slot 2. The cast to `IChatBaseComponent` keeps `invokeExact` in line with
	 * `toComponentType()`.
	 */
	private static Object invokedynamic_toComponent(Object json) throws Throwable {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(2, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toComponentType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(2, null, error);
			}
		}
		
		return (IChatBaseComponent) ((CallSite) linked.get()).getTarget().invokeExact(json);
	}
	
	private static MethodType toComponentType() {
		Class[] parameters = new Class[] {Object.class};
		return MethodType.methodType(IChatBaseComponent.class, parameters);
	}
	
	private static String builderToString(Object builder) {
		try {
			return (String) invokedynamic_builderToString(builder);
		} catch (Throwable ex) {
			throw CallSiteLinkage.pass(ex);
		}
	}
	
	/**
	 * Uses slot 3, with a `(Object)String` call type.
	 */
	private static Object invokedynamic_builderToString(Object builder) throws Throwable {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(3, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(3, null, error);
			}
		}
		
		return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
	}
	
	private static MethodType builderToStringType() {
		Class[] parameters = new Class[] {Object.class};
		return MethodType.methodType(String.class, parameters);
	}
	
	private static StringBuilder appendText2(Object builder, Object text) {
		try {
			return (StringBuilder) invokedynamic_appendText2(builder, text);
		} catch (Throwable ex) {
			throw CallSiteLinkage.pass(ex);
		}
	}
	
	/**
	 * Uses slot 4. This call site is distinct from slot 0 even though both use `appendType()`.
	 */
	private static Object invokedynamic_appendText2(Object builder, Object text) throws Throwable {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(4, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(4, null, error);
			}
		}
		
		return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
	}
	
	private static void sendPacket(Object connection, Object packet) {
		try {
			invokedynamic_sendPacket(connection, packet);
		} catch (Throwable ex) {
			throw CallSiteLinkage.pass(ex);
		}
	}
	
	/**
	 * Uses slot 5. There is no cast because the call type returns void, as `sendPacketType()`
	 * declares.
	 */
	private static void invokedynamic_sendPacket(Object connection, Object packet) throws Throwable {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(5, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendPacketType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(5, null, error);
			}
		}
		
		((CallSite) linked.get()).getTarget().invokeExact(connection, packet);
	}
	
	private static MethodType sendPacketType() {
		Class[] parameters = new Class[] {Object.class, Object.class};
		return MethodType.methodType(Void.TYPE, parameters);
	}
	
	private static EntityPlayer getEntityPlayer(Object player) {
		try {
			return (EntityPlayer) invokedynamic_getEntityPlayer(player);
		} catch (Throwable ex) {
			throw CallSiteLinkage.pass(ex);
		}
	}
	
	/**
	 * Uses slot 6, with a `(Object)EntityPlayer` call type.
	 */
	private static Object invokedynamic_getEntityPlayer(Object player) throws Throwable {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.keep(6, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getEntityPlayerType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.keep(6, null, error);
			}
		}
		
		return (EntityPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
	}
	
	private static MethodType getEntityPlayerType() {
		Class[] parameters = new Class[] {Object.class};
		return MethodType.methodType(EntityPlayer.class, parameters);
	}
	
	/**
	 * Each entry holds either a linked value or the `LinkageError` from the attempt, never both in
	 * normal use. The array has seven slots, indices 0–6, and each is owned by one method above.
	 */
	private static final class CallSiteLinkage {
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(7);
		final Object value;
		final LinkageError error;
		
		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		
		/**
		 * `compareAndSet` installs the entry only if the slot is still null. When two threads
		 * race, the first stored entry wins and both return it, and the loser's result is dropped.
		 */
		static CallSiteLinkage keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
			return cells.get(index);
		}
		
		/**
		 * A stored error is thrown on every access, so one failed link makes every later call
		 * through that slot fail the same way.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}
		
		/**
		 * The arguments are `(lookup, name, type)`, so `arguments[2]` is the requested
		 * `MethodType`. The result must be a `CallSite` whose target type equals that type. Errors
		 * pass through unchanged, and any other throwable is wrapped in `BootstrapMethodError`.
		 */
		static Object link(MethodHandle bootstrap, Object... arguments) {
			try {
				Object result;
				try {
					result = bootstrap.invokeWithArguments(arguments);
				} catch (Error error) {
					throw error;
				} catch (Throwable thrown) {
					throw new BootstrapMethodError(thrown);
				}
				
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				} else if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				} else {
					return result;
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}
		
		/**
		 * The bootstrap must take at least two parameters, with a `Lookup` first. Its result is
		 * converted to the class in `arguments[2]` by an identity handle's `invoke`, which casts
		 * references and unboxes when that class is primitive.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				Object value;
				try {
					if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
						throw new BootstrapMethodError();
					}
					
					value = bootstrap.invokeWithArguments(arguments);
				} catch (Error error) {
					throw error;
				} catch (Throwable thrown) {
					throw new BootstrapMethodError(thrown);
				}
				
				Class<?> to = (Class<?>) arguments[2];
				return MethodHandles.identity(to).invoke(value);
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}
		
		/**
		 * If the cause is already a `LinkageError`, that cause is returned as is. Otherwise the
		 * later checks override the default `IncompatibleClassChangeError`. For example, a
		 * `NoSuchMethodException` with no cause becomes a `NoSuchMethodError` with the same
		 * message and the exception itself as its cause.
		 */
		static LinkageError failure(ReflectiveOperationException reflectiveFailure) {
			LinkageError failure;
			if (reflectiveFailure.getCause() instanceof LinkageError) {
				failure = (LinkageError) reflectiveFailure.getCause();
			} else {
				failure = new IncompatibleClassChangeError(reflectiveFailure.getMessage());
				if (reflectiveFailure instanceof IllegalAccessException) {
					failure = new IllegalAccessError(reflectiveFailure.getMessage());
				}
				
				if (reflectiveFailure instanceof NoSuchMethodException) {
					failure = new NoSuchMethodError(reflectiveFailure.getMessage());
				}
				
				if (reflectiveFailure instanceof NoSuchFieldException) {
					failure = new NoSuchFieldError(reflectiveFailure.getMessage());
				}
				
				failure.initCause(reflectiveFailure.getCause() == null ? reflectiveFailure : reflectiveFailure.getCause());
			}
			
			return failure;
		}
		
		/**
		 * The cast to the erased type variable is unchecked, so the original throwable is thrown
		 * without wrapping. The `RuntimeException` return type lets callers write `throw
		 * pass(ex)`, but the method never returns normally.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
			throw (T) failure;
		}
	}
}
