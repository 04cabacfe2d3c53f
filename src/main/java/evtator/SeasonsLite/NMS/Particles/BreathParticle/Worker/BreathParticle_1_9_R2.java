/*
 * Spawns one particle for a player at a point derived from their eye location and rotated by their
 * yaw. sendParticle builds the point, packs it into a particle packet, looks up the player's
 * connection through MemberInvoker and sends the packet. Each private helper runs its target
 * through a call site that is linked once by the bootstrap method iF. The resulting call site, or
 * the linkage error, is cached in that helper's own slot of CallSiteLinkage.cells, and later calls
 * reuse it. Every helper slot needs slot 1, the bootstrap handle, to link first.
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

import net.minecraft.server.v1_9_R2.EntityPlayer;
import net.minecraft.server.v1_9_R2.EnumParticle;
import net.minecraft.server.v1_9_R2.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_9_R2.PlayerConnection;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class BreathParticle_1_9_R2 extends BreathParticle 
{
	@Override
	public void sendParticle(Player player)
	{
		// relativeLocation hands the player, the eye location and the two numbers to the target
		// linked in slot 2, so their meaning rests on that target.
		Location breathLoc = relativeLocation(player, player.getEyeLocation(), -0.5, 3.25);
		// The negated yaw is divided by 90 and passed as the second angle; for example, a yaw of
		// 180 gives -2.0.
		breathLoc = this.rotateLocation(breathLoc, 0, -getYaw(player.getLocation()) / 90, 0);
	    // The particle type comes from a static field read through MemberInvoker. The coordinates
	    // are narrowed from double to float because the packet constructor takes floats.
	    PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles(((EnumParticle)MemberInvoker.readStaticField(-1002111264)), true, (float)getX(breathLoc), (float)getY(breathLoc), (float)getZ(breathLoc), 1.0F, 0.0F, 0.0F, 0.0F, 0, new int[] { 1 });
	    // Slot 8 yields the player's server-side handle, MemberInvoker reads the connection field
	    // from it, and slot 7 sends the packet over that connection.
	    sendPacket((PlayerConnection)MemberInvoker.readField(getHandle((CraftPlayer)player), 524484318), packet);
	}
	// Bootstrap method, looked up by name: resolves an encoded member id to a constant call site.
	private static Object iF(Object lookup, Object name, Object type)
	{
	    // The unreachable throw makes the ClassNotFoundException catch clause legal whether or not
	    // the calls below declare that exception.
	    try 
	    {
	      if (false) {
	        throw (ClassNotFoundException) null;
	      }
	      // The call-site name is parsed as a base-32 integer and given to
	      // MemberInvoker.findMethod. asType then adapts the handle to the exact type the caller
	      // requests, which CallSiteLinkage.site checks.
	      return new ConstantCallSite(((MethodHandles.Lookup)lookup).unreflect(MemberInvoker.findMethod(Integer.valueOf((String)name, 32))).asType((MethodType)type));
	    }
	    catch (ClassNotFoundException|IllegalAccessException e) 
	    {
	      // Because this is an Error, CallSiteLinkage.site rethrows it unchanged instead of
	      // wrapping it again.
	      throw new BootstrapMethodError(e);
	    }
	}
	private static Location rotateLocation(Object location, double angleX, double angleY, double angleZ)
	  {
	    // A null slot means nothing has been linked yet. Once a call site or an error is stored,
	    // this branch is skipped for good.
	    CallSiteLinkage invoker = CallSiteLinkage.cells.get(0);
	    if (invoker == null) {
	      try
	      {
	        // If two threads link at once, keep stores only the first result, and both threads go
	        // on with that stored one.
	        invoker = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "dbpvn8", rotateType()), null);
	      }
	      catch (LinkageError e)
	      {
	        // Caching the error makes every later call rethrow it from get() instead of retrying
	        // linkage.
	        invoker = CallSiteLinkage.keep(0, null, e);
	      }
	    }
	    try
	    {
	      // invokeExact needs the static call shape (Object, three doubles, cast to Location) to
	      // equal rotateType exactly. A different cast or argument type would throw
	      // WrongMethodTypeException.
	      return (Location)((CallSite)invoker.get()).getTarget().invokeExact(location, angleX, angleY, angleZ);
	    }
	    catch (Throwable thrown)
	    {
	      // pass rethrows the throwable as it is, so checked exceptions from the target leave this
	      // method without being wrapped.
	      throw CallSiteLinkage.pass(thrown);
	    }
	  }
	 
	  /**
	   * Reflective lookup failures are turned into LinkageErrors by failure(), so this slot, like
	   * the others, caches either a handle or an error.
	   */
	  private static MethodHandle bootstrapHandle()
	  {
	    CallSiteLinkage invoker = CallSiteLinkage.cells.get(1);
	    if (invoker == null) {
	      try
	      {
	        invoker = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(BreathParticle_1_9_R2.class, "iF", bootstrapType()), null);
	      }
	      catch (ReflectiveOperationException e)
	      {
	        invoker = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
	      }
	      catch (LinkageError e)
	      {
	        invoker = CallSiteLinkage.keep(1, null, e);
	      }
	    }
	    return (MethodHandle)invoker.get();
	  }
	 
	  /**
	   * The bootstrap receives the lookup, the name and the MethodType as three Objects, in the
	   * order that site passes them.
	   */
	  private static MethodType bootstrapType()
	  {
	    Class<?>[] parameters = { Object.class, Object.class, Object.class };
	    return MethodType.methodType(Object.class, parameters);
	  }
	 
	  private static MethodType rotateType()
	  {
	    Class<?>[] parameters = { Object.class, Double.TYPE, Double.TYPE, Double.TYPE };
	    return MethodType.methodType(Location.class, parameters);
	  }
	  private static Location relativeLocation(Object player, Object origin, double offset, double distance)
	  {
		    CallSiteLinkage invoker = CallSiteLinkage.cells.get(2);
		    if (invoker == null) {
		      try
		      {
		        invoker = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-fvm08m", relativeType()), null);
		      }
		      catch (LinkageError e)
		      {
		        invoker = CallSiteLinkage.keep(2, null, e);
		      }
		    }
		    try
		    {
		      return (Location)((CallSite)invoker.get()).getTarget().invokeExact(player, origin, offset, distance);
		    }
		    catch (Throwable thrown)
		    {
		      throw CallSiteLinkage.pass(thrown);
		    }
		  }
		 
		  private static MethodType relativeType()
		  {
		    Class<?>[] parameters = { Object.class, Object.class, Double.TYPE, Double.TYPE };
		    return MethodType.methodType(Location.class, parameters);
		  }
		  private static float getYaw(Object location)
		  {
		    CallSiteLinkage invoker = CallSiteLinkage.cells.get(3);
		    if (invoker == null) {
		      try
		      {
		        invoker = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-bvu07r", yawType()), null);
		      }
		      catch (LinkageError e)
		      {
		        invoker = CallSiteLinkage.keep(3, null, e);
		      }
		    }
		    try
		    {
		      // The (float) cast is part of the invokeExact signature and must match yawType's
		      // float return.
		      return (float)((CallSite)invoker.get()).getTarget().invokeExact(location);
		    }
		    catch (Throwable thrown)
		    {
		      throw CallSiteLinkage.pass(thrown);
		    }
		  }
		 
		  private static MethodType yawType()
		  {
		    Class<?>[] parameters = { Object.class };
		    return MethodType.methodType(Float.TYPE, parameters);
		  }
		  private static double getX(Object location)
		  {
		    CallSiteLinkage invoker = CallSiteLinkage.cells.get(4);
		    if (invoker == null) {
		      try
		      {
		        invoker = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-pik08q", coordinateType()), null);
		      }
		      catch (LinkageError e)
		      {
		        invoker = CallSiteLinkage.keep(4, null, e);
		      }
		    }
		    try
		    {
		      return (double)((CallSite)invoker.get()).getTarget().invokeExact(location);
		    }
		    catch (Throwable thrown)
		    {
		      throw CallSiteLinkage.pass(thrown);
		    }
		  }
		 
		  /**
		   * getX, getY and getZ share this type but link under different names into slots 4, 5 and
		   * 6.
		   */
		  private static MethodType coordinateType()
		  {
		    Class<?>[] parameters = { Object.class };
		    return MethodType.methodType(Double.TYPE, parameters);
		  }
		  private static double getY(Object location)
		  {
		    CallSiteLinkage invoker = CallSiteLinkage.cells.get(5);
		    if (invoker == null) {
		      try
		      {
		        invoker = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "d2jvn1", coordinateType()), null);
		      }
		      catch (LinkageError e)
		      {
		        invoker = CallSiteLinkage.keep(5, null, e);
		      }
		    }
		    try
		    {
		      return (double)((CallSite)invoker.get()).getTarget().invokeExact(location);
		    }
		    catch (Throwable thrown)
		    {
		      throw CallSiteLinkage.pass(thrown);
		    }
		  }
		  private static double getZ(Object location)
		  {
		    CallSiteLinkage invoker = CallSiteLinkage.cells.get(6);
		    if (invoker == null) {
		      try
		      {
		        invoker = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-1m9c08s", coordinateType()), null);
		      }
		      catch (LinkageError e)
		      {
		        invoker = CallSiteLinkage.keep(6, null, e);
		      }
		    }
		    try
		    {
		      return (double)((CallSite)invoker.get()).getTarget().invokeExact(location);
		    }
		    catch (Throwable thrown)
		    {
		      throw CallSiteLinkage.pass(thrown);
		    }
		  }
		  private static void sendPacket(Object connection, Object packet)
		  {
		    CallSiteLinkage invoker = CallSiteLinkage.cells.get(7);
		    if (invoker == null) {
		      try
		      {
		        invoker = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "-1m26097", sendType()), null);
		      }
		      catch (LinkageError e)
		      {
		        invoker = CallSiteLinkage.keep(7, null, e);
		      }
		    }
		    // With no cast, invokeExact is typed as returning void, which matches sendType.
		    try
		    {
		      ((CallSite)invoker.get()).getTarget().invokeExact(connection, packet);
		    }
		    catch (Throwable thrown)
		    {
		      throw CallSiteLinkage.pass(thrown);
		    }
		  }
		 
		  private static MethodType sendType()
		  {
		    Class<?>[] parameters = { Object.class, Object.class };
		    return MethodType.methodType(Void.TYPE, parameters);
		  }
		  private static EntityPlayer getHandle(Object player)
		  {
		    CallSiteLinkage invoker = CallSiteLinkage.cells.get(8);
		    if (invoker == null) {
		      try
		      {
		        invoker = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "1qj7vmr", handleType()), null);
		      }
		      catch (LinkageError e)
		      {
		        invoker = CallSiteLinkage.keep(8, null, e);
		      }
		    }
		    try
		    {
		      return (EntityPlayer)((CallSite)invoker.get()).getTarget().invokeExact(player);
		    }
		    catch (Throwable thrown)
		    {
		      throw CallSiteLinkage.pass(thrown);
		    }
		  }
		 
		  private static MethodType handleType()
		  {
		    Class<?>[] parameters = { Object.class };
		    return MethodType.methodType(EntityPlayer.class, parameters);
		  }
		 
		  // Lazily linked call sites (or their linkage errors), one cell per site.
		  private static final class CallSiteLinkage
		  {
		    /**
		     * One slot per linked site: 0 rotate, 1 bootstrap handle, 2 relative location, 3 yaw,
		     * 4 to 6 coordinates, 7 send, 8 handle. Slots are never cleared, so the first stored
		     * result lasts for the life of the class.
		     */
		    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(9);
		    final Object value;
		    final LinkageError error;
		 
		    CallSiteLinkage(Object value, LinkageError error)
		    {
		      this.value = value;
		      this.error = error;
		    }
		 
		    static CallSiteLinkage keep(int cell, Object value, LinkageError error)
		    {
		      // compareAndSet writes only into an empty slot. Reading the slot back, rather than
		      // returning the new object, makes a caller that lost a race use the winner's result.
		      cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
		      return cells.get(cell);
		    }
		 
		    Object get()
		    {
		      // A cached linkage failure is thrown again on each use of the slot.
		      if (error != null) {
		        throw error;
		      }
		      return value;
		    }
		 
		    static Object site(MethodHandle bootstrap, Object... arguments)
		    {
		      try
		      {
		        // invokeWithArguments spreads the lookup, name and type into the bootstrap's three
		        // parameters.
		        Object made = bootstrap.invokeWithArguments(arguments);
		        if (!(made instanceof CallSite)) {
		          throw new ClassCastException();
		        }
		        // arguments[2] is the expected MethodType. A target of any other type is rejected
		        // here, before invokeExact could fail on it.
		        if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
		          throw new WrongMethodTypeException();
		        }
		        return made;
		      }
		      catch (Error error)
		      {
		        // Errors, including BootstrapMethodError from iF, pass through as they are. Any
		        // other throwable is wrapped.
		        throw error;
		      }
		      catch (Throwable thrown)
		      {
		        throw new BootstrapMethodError(thrown);
		      }
		    }
		 
		    static Object constant(MethodHandle bootstrap, Object... arguments)
		    {
		      try
		      {
		        if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
		          throw new BootstrapMethodError();
		        }
		        return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
		      }
		      catch (Error error)
		      {
		        throw error;
		      }
		      catch (Throwable thrown)
		      {
		        throw new BootstrapMethodError(thrown);
		      }
		    }
		 
		    static LinkageError failure(ReflectiveOperationException thrown)
		    {
		      // A LinkageError cause is returned as it is. Otherwise the exception is mapped by
		      // its kind: IllegalAccessException to IllegalAccessError, NoSuchMethodException to
		      // NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
		      // IncompatibleClassChangeError.
		      if ((thrown.getCause() instanceof LinkageError)) {
		        return (LinkageError)thrown.getCause();
		      }
		      Object error = new IncompatibleClassChangeError(thrown.getMessage());
		      if ((thrown instanceof IllegalAccessException)) {
		        error = new IllegalAccessError(thrown.getMessage());
		      }
		      if ((thrown instanceof NoSuchMethodException)) {
		        error = new NoSuchMethodError(thrown.getMessage());
		      }
		      if ((thrown instanceof NoSuchFieldException)) {
		        error = new NoSuchFieldError(thrown.getMessage());
		      }
		      ((LinkageError)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
		      return (LinkageError)error;
		    }
		 
		    /**
		     * T is inferred as RuntimeException at each call, so the compiler demands no throws
		     * clause, and the erased cast throws the original object. The RuntimeException return
		     * type lets callers write "throw pass(...)" to end the method, but pass itself never
		     * returns.
		     */
		    static <T extends Throwable> RuntimeException pass(Throwable thrown)
		      throws T
		    {
		      throw (T)thrown;
		    }
		  }
		}
