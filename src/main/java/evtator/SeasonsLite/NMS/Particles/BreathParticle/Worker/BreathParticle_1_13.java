/*
 * Spawns one dust particle in front of a player's eyes, moved along its second axis by an amount
 * taken from the player's location. sendParticle calls three private helpers. Each helper links a
 * call site on its first use through the shared bootstrap method ud, which turns a base-32 id into
 * a method via MemberInvoker. The result, or the linking error, is cached in a four-cell atomic
 * array. Cells 0, 2 and 3 hold call sites, and cell 1 holds the bootstrap handle that every helper
 * needs before it can link.
 */
package evtator.SeasonsLite.NMS.Particles.BreathParticle.Worker;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import evtator.SeasonsLite.NMS.Particles.BreathParticle.BreathParticle;
import evtator.SeasonsLite.Systems.Temperature.MemberInvoker;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

public class BreathParticle_1_13 extends BreathParticle
{
	/**
	 * The first call on any thread links all three helpers, and every later call reuses the cached
	 * call sites.
	 */
	@Override
	public void sendParticle(Player p)
	{

		Location eyeLoc = BreathParticle_1_13.offsetEyeLocation(p, p.getEyeLocation(), -0.5D, 3.25D);

		// The float from yaw is negated, then divided by 90 before being widened to double; for
		// example, 45 becomes -0.5 and 180 becomes -2.0.
		double yaw = -BreathParticle_1_13.yaw(p.getLocation()) / 90.0F;

		// The first and third offsets are zero, so only the second one depends on the player.
		Location loc = BreathParticle_1_13.shiftLocation(eyeLoc, 0.0D, yaw, 0.0D);

		// The dust colour comes from a static field that MemberInvoker looks up by an int id, and
		// the size is 1.0.
		Particle.DustOptions particle = new Particle.DustOptions((Color) MemberInvoker.readStaticField(-1621360936), 1.0F);

		// Player.spawnParticle shows the particle only to this player: a count of 1, zero spread
		// and an extra value of 1.0.
		p.spawnParticle((Particle) MemberInvoker.readStaticField(-1966735597), loc, 1, 0.0D, 0.0D, 0.0D, 1.0D, particle);
	}

	// Bootstrap method: resolves the encoded method id into a constant call site of the requested type.
	private static Object ud(Object lookup, Object encodedId, Object type) {
		try {
			if (false) {
				throw (ClassNotFoundException) null;
			}
			// The id string is parsed in base 32. asType adapts the unreflected handle to the
			// requested type, so the helpers' invokeExact calls match it.
			return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(MemberInvoker.findMethod(Integer.valueOf((String) encodedId, 32))).asType((MethodType) type));
		} catch (ClassNotFoundException | IllegalAccessException e) {
			// BootstrapMethodError is a LinkageError, so the calling helper's catch stores it in
			// that helper's cell.
			throw new BootstrapMethodError(e);
		}
	}
		private static Location shiftLocation(Object location, double x, double y, double z) {
			BreathParticle_1_13.CallSiteLinkage linked = BreathParticle_1_13.CallSiteLinkage.cells.get(0);
			if (linked == null) {
				try {
					linked = BreathParticle_1_13.CallSiteLinkage
							.keep(0, BreathParticle_1_13.CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "dbpvn8",
									breathLocationType()), null);
				} catch (LinkageError error) {
					// The stored error is thrown again by get() on every later call, and linking
					// is never retried.
					linked = BreathParticle_1_13.CallSiteLinkage.keep(0, null, error);
				}
			}

			try {
				// invokeExact needs these static argument types and the Location cast to match
				// breathLocationType exactly, or it throws WrongMethodTypeException.
				return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location, x, y, z);
			} catch (Throwable thrown) {
				// rethrow never returns normally; the throw keyword only lets this statement end
				// the method.
				throw BreathParticle_1_13.CallSiteLinkage.rethrow(thrown);
			}
		}

		private static MethodHandle bootstrapHandle() {
			BreathParticle_1_13.CallSiteLinkage linked = BreathParticle_1_13.CallSiteLinkage.cells.get(1);
			if (linked == null) {
				try {
					// bootstrapType must match ud's declared signature of three Objects returning
					// Object, or findStatic fails.
					linked = BreathParticle_1_13.CallSiteLinkage.keep(1,
							MethodHandles.lookup().findStatic(BreathParticle_1_13.class, "ud", bootstrapType()),
							null);
				} catch (ReflectiveOperationException error) {
					// A reflective failure is turned into a LinkageError so that it can be cached
					// like the other linking errors.
					linked = BreathParticle_1_13.CallSiteLinkage.keep(1, null, BreathParticle_1_13.CallSiteLinkage.toLinkageError(error));
				} catch (LinkageError error) {
					linked = BreathParticle_1_13.CallSiteLinkage.keep(1, null, error);
				}
			}

			// get() throws the cached error if there is one, so a failed lookup fails every helper
			// that needs it.
			return (MethodHandle) linked.get();
		}

		private static MethodType bootstrapType() {
			Class<?>[] parameters = new Class<?>[3];
			parameters[0] = Object.class;
			parameters[1] = Object.class;
			parameters[2] = Object.class;
			return MethodType.methodType(Object.class, parameters);
		}

		/**
		 * The helper that uses this type passes Object and three doubles and casts the result to
		 * Location, which must agree with this type.
		 */
		private static MethodType breathLocationType() {
			Class<?>[] parameters = new Class<?>[4];
			parameters[0] = Object.class;
			parameters[1] = double.class;
			parameters[2] = double.class;
			parameters[3] = double.class;
			return MethodType.methodType(Location.class, parameters);
		}

		private static Location offsetEyeLocation(Object player, Object eyeLocation, double first, double second) {
			BreathParticle_1_13.CallSiteLinkage linked = BreathParticle_1_13.CallSiteLinkage.cells.get(2);
			if (linked == null) {
				try {
					linked = BreathParticle_1_13.CallSiteLinkage
							.keep(2, BreathParticle_1_13.CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "-fvm08m",
									offsetEyeType()), null);
				} catch (LinkageError error) {
					linked = BreathParticle_1_13.CallSiteLinkage.keep(2, null, error);
				}
			}

			try {
				// The arguments are (Object, Object, double, double) with a Location result,
				// matching offsetEyeType.
				return (Location) ((CallSite) linked.get()).getTarget().invokeExact(player, eyeLocation, first, second);
			} catch (Throwable thrown) {
				throw BreathParticle_1_13.CallSiteLinkage.rethrow(thrown);
			}
		}

		private static MethodType offsetEyeType() {
			Class<?>[] parameters = new Class<?>[4];
			parameters[0] = Object.class;
			parameters[1] = Object.class;
			parameters[2] = double.class;
			parameters[3] = double.class;
			return MethodType.methodType(Location.class, parameters);
		}

		private static float yaw(Object location) {
			BreathParticle_1_13.CallSiteLinkage linked = BreathParticle_1_13.CallSiteLinkage.cells.get(3);
			if (linked == null) {
				try {
					linked = BreathParticle_1_13.CallSiteLinkage
							.keep(3, BreathParticle_1_13.CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "-bvu07r",
									yawType()), null);
				} catch (LinkageError error) {
					linked = BreathParticle_1_13.CallSiteLinkage.keep(3, null, error);
				}
			}

			try {
				// The cast to primitive float matches the Float.TYPE return type set in yawType.
				return (float) ((CallSite) linked.get()).getTarget().invokeExact(location);
			} catch (Throwable thrown) {
				throw BreathParticle_1_13.CallSiteLinkage.rethrow(thrown);
			}
		}

		private static MethodType yawType() {
			Class<?>[] parameters = new Class<?>[1];
			parameters[0] = Object.class;
			return MethodType.methodType(Float.TYPE, parameters);
		}

		// Holds a lazily linked call site (or bootstrap handle) per cell, or the error raised while linking it.
		private static final class CallSiteLinkage {
			/**
			 * Cells 0 to 3 are each filled at most once; the atomic array allows a per-cell
			 * compare-and-set.
			 */
			static final AtomicReferenceArray<BreathParticle_1_13.CallSiteLinkage> cells =
					new AtomicReferenceArray<>(4);
			final Object value;
			final LinkageError error;

			CallSiteLinkage(Object value, LinkageError error) {
				this.value = value;
				this.error = error;
			}

			/**
			 * If two threads link the same cell at once, only the first store wins. Both threads
			 * get back the stored entry, so every caller shares one call site or one error.
			 */
			static BreathParticle_1_13.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
				cells.compareAndSet(cell, null, new BreathParticle_1_13.CallSiteLinkage(value, error));
				return cells.get(cell);
			}

			Object get() {
				if (this.error != null) {
					throw this.error;
				} else {
					return this.value;
				}
			}

			/**
			 * The arguments are (lookup, name, type). The result must be a CallSite whose target
			 * type equals arguments[2]. Errors pass through unchanged, and other throwables are
			 * wrapped.
			 */
			static Object createCallSite(MethodHandle bootstrap, Object... arguments) {
				try {
					Object made = bootstrap.invokeWithArguments(arguments);
					if (!(made instanceof CallSite)) {
						throw new ClassCastException();
					} else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
						throw new WrongMethodTypeException();
					} else {
						return made;
					}
				} catch (Error error) {
					throw error;
				} catch (Throwable thrown) {
					throw new BootstrapMethodError(thrown);
				}
			}

			static Object createConstant(MethodHandle bootstrap, Object... arguments) {
				try {
					// Only bootstrap handles with at least two parameters whose first is Lookup
					// are accepted. identity adapts the result to the class given in arguments[2].
					if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
						return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
					} else {
						throw new BootstrapMethodError();
					}
				} catch (Error error) {
					throw error;
				} catch (Throwable thrown) {
					throw new BootstrapMethodError(thrown);
				}
			}

			static LinkageError toLinkageError(ReflectiveOperationException thrown) {
				// An existing LinkageError cause is returned as it is. Otherwise the default
				// IncompatibleClassChangeError is replaced by a more specific subclass where one
				// applies.
				if (thrown.getCause() instanceof LinkageError) {
					return (LinkageError) thrown.getCause();
				} else {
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

					// For example, a NoSuchMethodException with no cause becomes a
					// NoSuchMethodError whose cause is that exception.
					error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
					return error;
				}
			}

			@SuppressWarnings("unchecked")
			static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
				throw (T) thrown;
			}
		}


}
