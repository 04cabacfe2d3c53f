/*
 * Runs a repeating once-per-second check over online players and, for each player in an enabled
 * world who lacks the checked permission, schedules a one-off delayed task whose delay and closure
 * depend on whether a per-player number from the player data manager exceeds 120. Every outside
 * call goes through a private static helper that links a call site on first use through
 * LinkageCell and the oC bootstrap, then caches it in its own slot of a 21-entry array. Shared
 * objects are read from MemberInvoker's static field store by numeric key, and the static
 * initializer stores two of them when the class loads.
 */
package evtator.SeasonsLite.Systems.Pulse;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReferenceArray;

import evtator.SeasonsLite.Configuration;
import evtator.SeasonsLite.Managers.ConfigManager;
import evtator.SeasonsLite.Managers.PlayerDataManager;
import evtator.SeasonsLite.SeasonsLite;
import evtator.SeasonsLite.Systems.Movement.MoveSystem$MoveSystem;
import evtator.SeasonsLite.Systems.Temperature.MemberInvoker;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class PulseSystem {
	private static Configuration configuration;
	private static PlayerDataManager playerDataManager;

	// Shared values are kept in the field store under numeric keys.
	static {
		// The configuration is built once from the plugin and stored under this key; the run loop
		// reads it back under the same key, so both keys must stay in step.
		MemberInvoker.writeStaticField(1569917917, new Configuration(getPlugin()));
		// The run loop reads this manager back twice per player, once in each branch, so a changed
		// key must be changed in all three places.
		MemberInvoker.writeStaticField(-915534881, getPlayerDataManager());
	}

	/**
	 * Each call schedules a separate repeating task with no first delay and a 20-tick period,
	 * about once per second at the normal tick rate. Calling run twice doubles the work.
	 */
	public static void run() {
		getServerForRun().getScheduler().scheduleSyncRepeatingTask(getPluginForRun(), () -> {
			// The empty check uses the slot 4 server helper, while scheduling above used the slot
			// 20 one. Both link to a server getter on their own first use.
			if (getServer().getOnlinePlayers().isEmpty()) {
				return;
			} else {
				for (Player player : getOnlinePlayers()) {
					// The name is captured here because the pulse-disabled branch below looks the
					// player up by this local rather than calling getName again.
					String name = player.getName();
					// Permission node is decoded at runtime.
					char[] chars = ""
							.toCharArray();
					chars[14] ^= 0x1141;
					// Players holding the decoded permission are skipped entirely, and nothing is
					// scheduled for them this tick.
					if (player.hasPermission(MoveSystem$MoveSystem.decryptString(chars, 7035 << 16 | 0x4bd4)))
						continue;
					getConfigManager();
					// The list of enabled worlds comes from the field store as a raw ArrayList and
					// is tested against the player's current world name. Players in other worlds
					// get no task.
					if (isWorldEnabled((ArrayList) MemberInvoker.readStaticField(487525328), player.getWorld().getName())) {
						// The configuration setting comes back as a Boolean and is passed as an
						// Object to isPulseEnabled, which yields the primitive flag.
						if (isPulseEnabled(readPulseSetting((Configuration) MemberInvoker.readStaticField(1569917917)))) {
							// The threshold is strict. A value of 121.5 takes the 15-tick branch
							// with PulseSystemClosure, while exactly 120.0 falls to the 25-tick
							// branch with PulseSystemClosure2.
							if ((getDoubleValue(getPlayerValue((PlayerDataManager) MemberInvoker.readStaticField(-915534881), player.getName())))
									> 120.0D) {
								// When the two stored Material values are the same reference, this
								// return leaves the whole lambda, so every remaining player in
								// this tick is skipped, not only the current one.
								if ((Material) MemberInvoker.readStaticField(-1519645754) == (Material) MemberInvoker.readStaticField(-1190479111))
									return;
								// The returned BukkitTask is discarded, so nothing here can cancel
								// the scheduled closure later.
								scheduleFirstDelayedTask(new PulseSystemClosure(), getPluginForPlayers(), 15L);
							} else {
								if ((Material) MemberInvoker.readStaticField(-1519645754) == (Material) MemberInvoker.readStaticField(-1190479111))
									return;
								scheduleShortDelayedTask(new PulseSystemClosure2(), getPluginForDelay(), 25L);
							}
							// Jumping to the next player stops control from reaching the
							// pulse-disabled handling below.
							continue;
						}
						// With the pulse setting off, the same Material check ends the tick early.
						// After it, only players above 120 get the 20-tick PulseSystemClosure3,
						// and everyone else gets nothing.
						if ((Material) MemberInvoker.readStaticField(-1519645754) == (Material) MemberInvoker.readStaticField(-1190479111))
							return;
						if ((toDoubleValue(getPlayerValueByName((PlayerDataManager) MemberInvoker.readStaticField(-915534881), name))) > 120.0D)
							scheduleLongDelayedTask(new PulseSystemClosure3(), getPluginForLateDelay(), 20L);
					}
				}
			}
		} ,
				0L, 20L);
	}

	// Bootstrap for the dynamic call sites below: resolves the target method from its encoded id.
	private static Object oC(Object lookup, Object name, Object type) {
		try {
			if (false) {
				throw (ClassNotFoundException) null;
			}
			// The call-site name is parsed as a base-32 integer, so "10" gives 32. The resulting
			// id picks a method through MemberInvoker.findMethod, which is unreflected with the
			// caller's lookup and adapted to the requested type. ConstantCallSite means the target
			// never changes after linking.
			return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(MemberInvoker.findMethod(Integer.valueOf((String) name, 32)))
					.asType((MethodType) type));
		} catch (ClassNotFoundException | IllegalAccessException e) {
			// Both checked failures are wrapped as BootstrapMethodError, so callers see a
			// LinkageError, which the helpers catch and cache.
			throw new BootstrapMethodError(e);
		}
	}

	/**
	 * Holds the result of linking one helper's target: either a value or the LinkageError raised
	 * while linking. Once stored, either outcome is kept for the life of the class.
	 */
	private static final class LinkageCell {
		/**
		 * The length of 21 matches the slot indices 0 to 20 used by the helpers. A new helper
		 * needs a new index and a larger array.
		 */
		static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<LinkageCell>(21);

		final Object value;

		final LinkageError error;

		LinkageCell(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static LinkageCell keep(int id, Object value, LinkageError error) {
			// Only the first writer for a slot wins. Reading the slot back means threads racing on
			// first use all get the same stored cell, even when a losing thread built its own.
			cells.compareAndSet(id, null, new LinkageCell(value, error));
			return cells.get(id);
		}

		/**
		 * A stored error is thrown again on every call, so a failed link is never retried.
		 */
		Object get() {
			if (this.error != null)
				throw this.error;
			return this.value;
		}

		/**
		 * Arguments are passed as (lookup, name, type), and the result must be a CallSite whose
		 * target type equals the requested type at index 2. Errors pass through unchanged, and any
		 * other throwable is wrapped as BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object callSite = bootstrap.invokeWithArguments(arguments);
				if (!(callSite instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite) callSite).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				return callSite;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 ||
						bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Starts from IncompatibleClassChangeError, and the later checks overwrite it. A
		 * NoSuchMethodException therefore becomes NoSuchMethodError, and an exception whose cause
		 * is already a LinkageError returns that cause directly.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError)
				return (LinkageError) e.getCause();
			LinkageError error = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException)
				error = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException)
				error = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException)
				error = new NoSuchFieldError(e.getMessage());
			// The new error's cause is the exception's own cause when there is one, otherwise the
			// exception itself, so the underlying failure is kept.
			error.initCause((e.getCause() == null) ? e : e.getCause());
			return error;
		}

		/**
		 * The cast to the type parameter lets any throwable, checked or not, escape without a
		 * throws clause. The RuntimeException return type only lets callers write throw pass(t);
		 * the method always throws.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}

	/**
	 * Every helper below follows this pattern: read its slot, link and store a cell on first use,
	 * then call the target through the cached call site.
	 */
	private static SeasonsLite getPlugin() {
		LinkageCell cell = LinkageCell.cells.get(0);
		if (cell == null)
			try {
				cell = LinkageCell.keep(0, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", pluginType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(0, null, e);
			}
		try {
			// invokeExact needs the call's static type to match pluginType exactly, so changing
			// this cast or adding arguments would throw WrongMethodTypeException.
			return (SeasonsLite) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * Slot 1 caches the bootstrap handle itself rather than a call site, and every other helper
	 * passes it to LinkageCell.site.
	 */
	private static MethodHandle createCallSiteHandle() {
		LinkageCell cell = LinkageCell.cells.get(1);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(1, MethodHandles.<PulseSystem>lookup().findStatic(PulseSystem.class, "", createCallSiteType()), null);
			} catch (ReflectiveOperationException e) {
				// Reflective lookup failures are turned into LinkageErrors here so they can be
				// cached like other linking failures.
				cell = LinkageCell.keep(1, null, LinkageCell.failure(e));
			} catch (LinkageError e) {
				cell = LinkageCell.keep(1, null, e);
			}
		}
		return (MethodHandle) cell.get();
	}

	private static MethodType createCallSiteType() {
		// The three Object parameters line up with oC's lookup, name and type arguments.
		Class<?>[] parameters = {Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType pluginType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(SeasonsLite.class, parameters);
	}

	private static PlayerDataManager getPlayerDataManager() {
		LinkageCell cell = LinkageCell.cells.get(2);
		if (cell == null)
			try {
				cell = LinkageCell.keep(2, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", playerDataManagerType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(2, null, e);
			}
		try {
			return (PlayerDataManager) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static MethodType playerDataManagerType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(PlayerDataManager.class, parameters);
	}

	/**
	 * Slots 0, 3, 13, 15 and 19 all link to a plugin getter with the same type, and each one links
	 * on its own first use.
	 */
	private static SeasonsLite getPluginForRun() {
		LinkageCell cell = LinkageCell.cells.get(3);
		if (cell == null)
			try {
				cell = LinkageCell.keep(3, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", pluginType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(3, null, e);
			}
		try {
			return (SeasonsLite) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static Server getServer() {
		LinkageCell cell = LinkageCell.cells.get(4);
		if (cell == null)
			try {
				cell = LinkageCell.keep(4, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", serverType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(4, null, e);
			}
		try {
			return (Server) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static MethodType serverType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(Server.class, parameters);
	}

	/**
	 * The raw Collection type in collectionType must match the cast used in invokeExact here, and
	 * the narrowing to Player elements is unchecked.
	 */
	private static Collection<? extends Player> getOnlinePlayers() {
		LinkageCell cell = LinkageCell.cells.get(5);
		if (cell == null)
			try {
				cell = LinkageCell.keep(5, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", collectionType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(5, null, e);
			}
		try {
			return (Collection<? extends Player>) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static MethodType collectionType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(Collection.class, parameters);
	}

	private static ConfigManager getConfigManager() {
		LinkageCell cell = LinkageCell.cells.get(6);
		if (cell == null)
			try {
				cell = LinkageCell.keep(6, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", configManagerType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(6, null, e);
			}
		try {
			return (ConfigManager) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static MethodType configManagerType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(ConfigManager.class, parameters);
	}

	/**
	 * Both parameters are declared Object so that the exact call type matches worldEnabledType.
	 * Narrowing them to concrete types would break invokeExact.
	 */
	private static boolean isWorldEnabled(Object worlds, Object worldName) {
		LinkageCell cell = LinkageCell.cells.get(7);
		if (cell == null)
			try {
				cell = LinkageCell.keep(7, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", worldEnabledType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(7, null, e);
			}
		try {
			return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(worlds, worldName);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static MethodType worldEnabledType() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(boolean.class, parameters);
	}

	/**
	 * The argument is the Boolean from readPulseSetting, passed as an Object, and the linked
	 * target returns the primitive flag used by run.
	 */
	private static boolean isPulseEnabled(Object enabled) {
		LinkageCell cell = LinkageCell.cells.get(8);
		if (cell == null)
			try {
				cell = LinkageCell.keep(8, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", booleanObjectType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(8, null, e);
			}
		try {
			return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(enabled);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static MethodType booleanObjectType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(boolean.class, parameters);
	}

	private static Boolean readPulseSetting(Object configuration) {
		LinkageCell cell = LinkageCell.cells.get(9);
		if (cell == null)
			try {
				cell = LinkageCell.keep(9, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", booleanWrapperType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(9, null, e);
			}
		try {
			return (Boolean) ((CallSite) cell.get()).getTarget().invokeExact(configuration);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static MethodType booleanWrapperType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(Boolean.class, parameters);
	}

	private static double getDoubleValue(Object value) {
		LinkageCell cell = LinkageCell.cells.get(10);
		if (cell == null)
			try {
				cell = LinkageCell.keep(10, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", doubleType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(10, null, e);
			}
		try {
			return (double) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static MethodType doubleType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(double.class, parameters);
	}

	/**
	 * The manager and player name are both passed as Objects, and a Double comes back that
	 * getDoubleValue then turns into a primitive for the 120 comparison.
	 */
	private static Double getPlayerValue(Object manager, Object playerName) {
		LinkageCell cell = LinkageCell.cells.get(11);
		if (cell == null)
			try {
				cell = LinkageCell.keep(11, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", doubleWrapperType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(11, null, e);
			}
		try {
			return (Double) ((CallSite) cell.get()).getTarget().invokeExact(manager, playerName);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static MethodType doubleWrapperType() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(Double.class, parameters);
	}

	/**
	 * Delays are in ticks: run passes 15 here, 25 to the short helper and 20 to the long one. All
	 * three share bukkitTaskType, with a primitive long delay.
	 */
	private static BukkitTask scheduleFirstDelayedTask(Object task, Object plugin, long delay) {
		LinkageCell cell = LinkageCell.cells.get(12);
		if (cell == null)
			try {
				cell = LinkageCell.keep(12, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", bukkitTaskType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(12, null, e);
			}
		try {
			return (BukkitTask) ((CallSite) cell.get()).getTarget().invokeExact(task, plugin, delay);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static MethodType bukkitTaskType() {
		// The delay must stay a primitive long, because a boxed Long would no longer match the
		// exact invocation type.
		Class<?>[] parameters = {Object.class, Object.class, long.class};
		return MethodType.methodType(BukkitTask.class, parameters);
	}

	private static SeasonsLite getPluginForPlayers() {
		LinkageCell cell = LinkageCell.cells.get(13);
		if (cell == null) {
			try {
				cell = LinkageCell.keep(13, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", pluginType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(13, null, e);
			}
		}
		try {
			return (SeasonsLite) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static BukkitTask scheduleShortDelayedTask(Object task, Object plugin, long delay) {
		LinkageCell cell = LinkageCell.cells.get(14);
		if (cell == null)
			try {
				cell = LinkageCell.keep(14, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", bukkitTaskType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(14, null, e);
			}
		try {
			return (BukkitTask) ((CallSite) cell.get()).getTarget().invokeExact(task, plugin, delay);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static SeasonsLite getPluginForDelay() {
		LinkageCell cell = LinkageCell.cells.get(15);
		if (cell == null)
			try {
				cell = LinkageCell.keep(15, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", pluginType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(15, null, e);
			}
		try {
			return (SeasonsLite) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static double toDoubleValue(Object value) {
		LinkageCell cell = LinkageCell.cells.get(16);
		if (cell == null)
			try {
				cell = LinkageCell.keep(16, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", doubleType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(16, null, e);
			}

		try {
			return (double) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * This is the pulse-disabled branch's copy of getPlayerValue, with its own slot and the same
	 * two-Object signature.
	 */
	private static Double getPlayerValueByName(Object manager, Object name) {
		LinkageCell cell = LinkageCell.cells.get(17);
		if (cell == null)
			try {
				cell = LinkageCell.keep(17, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", doubleWrapperType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(17, null, e);
			}
		try {
			return (Double) ((CallSite) cell.get()).getTarget().invokeExact(manager, name);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static BukkitTask scheduleLongDelayedTask(Object task, Object plugin, long delay) {
		LinkageCell cell = LinkageCell.cells.get(18);
		if (cell == null)
			try {
				cell = LinkageCell.keep(18, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", bukkitTaskType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(18, null, e);
			}

		try {
			return (BukkitTask) ((CallSite) cell.get()).getTarget().invokeExact(task, plugin, delay);
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	private static SeasonsLite getPluginForLateDelay() {
		LinkageCell cell = LinkageCell.cells.get(19);
		if (cell == null)
			try {
				cell = LinkageCell.keep(19, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", pluginType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(19, null, e);
			}

		try {
			return (SeasonsLite) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}

	/**
	 * This is the server used to schedule the repeating task in run, linked in the last slot,
	 * index 20.
	 */
	private static Server getServerForRun() {
		LinkageCell cell = LinkageCell.cells.get(20);
		if (cell == null)
			try {
				cell = LinkageCell.keep(20, LinkageCell.site(createCallSiteHandle(), MethodHandles.lookup(), "", serverType()), null);
			} catch (LinkageError e) {
				cell = LinkageCell.keep(20, null, e);
			}

		try {
			return (Server) ((CallSite) cell.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw LinkageCell.pass(t);
		}
	}
}
