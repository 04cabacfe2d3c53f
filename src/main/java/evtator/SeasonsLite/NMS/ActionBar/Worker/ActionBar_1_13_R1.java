/*
 * Builds and sends a chat packet to a player against the 1.13 server classes. The given title is
 * placed between a prefix and a suffix in a StringBuilder, turned into a String, then into an
 * IChatBaseComponent, and paired with a ChatMessageType in a PacketPlayOutChat. The packet is then
 * written to the connection of the player's EntityPlayer. Each of those steps, apart from the
 * ReflectiveAccessor reads, goes through a CallSite that is bootstrapped lazily and kept in cells.
 * A link failure is kept too and rethrown on every later call.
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

import net.minecraft.server.v1_13_R1.ChatMessageType;
import net.minecraft.server.v1_13_R1.EntityPlayer;
import net.minecraft.server.v1_13_R1.IChatBaseComponent;
import net.minecraft.server.v1_13_R1.PacketPlayOutChat;
import net.minecraft.server.v1_13_R1.PlayerConnection;

import org.bukkit.craftbukkit.v1_13_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class ActionBar_1_13_R1 extends ActionBar{

	/**
	 * Each step feeds the next, so the order cannot change. The CraftPlayer cast runs only after
	 * the packet exists, so a player of another type fails with ClassCastException at that point.
	 */
	@Override
	public void sendActionBar(final Player player, final String title) {
		char[] prefix = "".toCharArray();
		prefix[9] ^= 0x63af;
		StringBuilder builder = append(new StringBuilder(ActionBar_1_14_R1$ActionBar_1_9_R2.decrypt(prefix, 26795 << 16 | 8649)),title);
		char[] suffix = "".toCharArray();
		suffix[1] ^= 0x283a;
		builder = appendSuffix(builder, ActionBar_1_14_R1$ActionBar_1_9_R2.decrypt(suffix, 30688 << 16 | 32141));
        IChatBaseComponent abas = toComponent(builderToString(builder));
        PacketPlayOutChat ppoc = new PacketPlayOutChat(abas, (ChatMessageType) ReflectiveAccessor.getStaticField(-972721720));
        sendPacket((PlayerConnection) ReflectiveAccessor.getField(getHandle((CraftPlayer)player), -609127994), ppoc);
	}
	/**
	 * Takes lookup, name and type as Objects to fit bootstrapType. The name is parsed in base 32
	 * (for example "1v" gives 63) and handed to ReflectiveAccessor.findMethod. The resulting
	 * Method is unreflected, cast to the requested type with asType, and bound in a
	 * ConstantCallSite whose target never changes.
	 */
	private static Object bootstrapCallSite(Object lookup, Object name,
			Object type) {
		try {
			if(false) throw new ClassNotFoundException();
			return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(ReflectiveAccessor.findMethod(Integer.valueOf((String)name, 32))).asType((MethodType) type));			
		} catch (ClassNotFoundException | IllegalAccessException e) {
			throw new BootstrapMethodError(e);
		}
	}

	/**
	 * Cell 0, linked as (Object, Object)StringBuilder. Because invokeExact checks the static call
	 * type exactly, the Object parameters and the StringBuilder cast must stay as they are.
	 */
	private static StringBuilder append(Object target,Object text) {
		CallSiteLinker linker = cells.get(0);
		if(linker == null) {
		try { 
			linker = CallSiteLinker.keep(0, (CallSite) CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
		} catch(LinkageError error) { 
			// The link failure is cached instead of a site, so every later call rethrows it from
			// get and never bootstraps again.
			linker = CallSiteLinker.keep(0, null, error);
		}}
		try { 
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(target, text);
		} catch (Throwable exception) {
			throw CallSiteLinker.pass(exception);
		}
	}

	/**
	 * Index map: 0 append, 1 bootstrap handle, 2 toComponent, 3 builderToString, 4 appendSuffix, 5
	 * sendPacket, 6 getHandle. Adding a site means a new index and a larger length.
	 */
	private static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(7);

	// Each call site is bootstrapped once and cached per cell, together with any linkage error.
	private static final class CallSiteLinker { 
		final Object value;
		final LinkageError error;
		CallSiteLinker(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * Only an empty cell is written, so under a race the first linker stored is the one all
		 * callers get back.
		 */
		static CallSiteLinker keep(int linkerIndex, Object value,LinkageError error) {
			cells.compareAndSet(linkerIndex, null, new CallSiteLinker(value, error));
			return cells.get(linkerIndex);
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Invokes the bootstrap with the lookup, name and requested type. The result is rejected
		 * unless it is a CallSite whose target type equals args[2].
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		@SuppressWarnings("unused")
		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * Returns a LinkageError cause unchanged. Otherwise it chooses IllegalAccessError,
		 * NoSuchMethodError, NoSuchFieldError or, by default, IncompatibleClassChangeError. For
		 * instance, a NoSuchFieldException without a cause becomes a NoSuchFieldError whose cause
		 * is that exception.
		 */
		static LinkageError failure(ReflectiveOperationException t) {
			if (t.getCause() instanceof LinkageError) {
				return (LinkageError) t.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(t.getMessage());
			if (t instanceof IllegalAccessException) {
				error = new IllegalAccessError(t.getMessage());
			}
			if (t instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(t.getMessage());
			}
			if (t instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(t.getMessage());
			}
			error.initCause(t.getCause() == null ? t : t.getCause());
			return error;
		}

		/**
		 * T is inferred as RuntimeException and the cast is erased, so any throwable escapes
		 * unchecked and unchanged. The return type only lets callers write throw.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}

	/**
	 * Cell 1 resolves, once, a static method of this class with the bootstrapType signature. A
	 * ReflectiveOperationException is mapped by failure so it can be cached.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinker linker = cells.get(1);
		if (linker == null) {
			try { 
				linker = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ActionBar_1_13_R1.class, "" , bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
			} catch (LinkageError error) {
				linker = CallSiteLinker.keep(1, null, error);
			}
		}
		return (MethodHandle) linker.get();
	}

	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class, new Class<?>[] { Object.class, Object.class, Object.class });
	}

	private static MethodType appendType() {
		return MethodType.methodType(StringBuilder.class, new Class<?>[] { Object.class, Object.class });
	}

	private static IChatBaseComponent toComponent(Object json) {
		CallSiteLinker linker = cells.get(2);
		if(linker == null) {
		try { 
			linker = CallSiteLinker.keep(2, (CallSite) CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", toComponentType()), null);
		} catch(LinkageError error) { 
			linker = CallSiteLinker.keep(2, null, error);
		}}
		try { 
			return (IChatBaseComponent) ((CallSite) linker.get()).getTarget().invokeExact(json);
		} catch (Throwable exception) {
			throw CallSiteLinker.pass(exception);
		}
	}

	private static MethodType toComponentType() {
		return MethodType.methodType(IChatBaseComponent.class, new Class<?>[] { Object.class });
	}

	private static String builderToString(Object builder) {
		CallSiteLinker linker = cells.get(3);
		if(linker == null) {
		try { 
			linker = CallSiteLinker.keep(3, (CallSite) CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
		} catch(LinkageError error) { 
			linker = CallSiteLinker.keep(3, null, error);
		}}
		try { 
			return (String) ((CallSite) linker.get()).getTarget().invokeExact(builder);
		} catch (Throwable exception) {
			throw CallSiteLinker.pass(exception);
		}
	}

	private static MethodType builderToStringType() {
		return MethodType.methodType(String.class, new Class<?>[] { Object.class });
	}

	/**
	 * Shares appendType with append but sits in cell 4, so its call site is bootstrapped and
	 * stored independently.
	 */
	private static StringBuilder appendSuffix(Object target, Object text) {
		CallSiteLinker linker = cells.get(4);
		if(linker == null) {
		try { 
			linker = CallSiteLinker.keep(4, (CallSite) CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
		} catch(LinkageError error) { 
			linker = CallSiteLinker.keep(4, null, error);
		}}
		try { 
			return (StringBuilder) ((CallSite) linker.get()).getTarget().invokeExact(target, text);
		} catch (Throwable exception) {
			throw CallSiteLinker.pass(exception);
		}
	}

	/**
	 * Cell 5, (Object, Object)void. The void return allows invokeExact to be used as a bare
	 * statement below.
	 */
	private static void sendPacket(Object connection,Object packet) {
		CallSiteLinker linker = cells.get(5);
		if(linker == null) {
		try { 
			linker = CallSiteLinker.keep(5, (CallSite) CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", sendPacketType()), null);
		} catch(LinkageError error) { 
			linker = CallSiteLinker.keep(5, null, error);
		}}
		try { 
			  ((CallSite) linker.get()).getTarget().invokeExact(connection, packet);
		} catch (Throwable exception) {
			throw CallSiteLinker.pass(exception);
		}
	}

	private static MethodType sendPacketType() {
		return MethodType.methodType(void.class, new Class<?>[] { Object.class, Object.class });
	}

	/**
	 * Cell 6, (Object)EntityPlayer. It yields the object from which sendActionBar reads the
	 * connection.
	 */
	private static EntityPlayer getHandle(Object player) {
		CallSiteLinker linker = cells.get(6);
		if(linker == null) {
		try { 
			linker = CallSiteLinker.keep(6, (CallSite) CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
		} catch(LinkageError error) { 
			linker = CallSiteLinker.keep(6, null, error);
		}}
		try { 
			return (EntityPlayer) ((CallSite) linker.get()).getTarget().invokeExact(player);
		} catch (Throwable exception) {
			throw CallSiteLinker.pass(exception);
		}
	}

	private static MethodType getHandleType() {
		return MethodType.methodType(EntityPlayer.class, new Class<?>[] { Object.class });
	}

}
