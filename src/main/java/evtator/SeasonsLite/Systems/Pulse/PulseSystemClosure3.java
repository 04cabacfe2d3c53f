/*
 * Each run walks the players returned by players() and, for each one, passes a BreathParticle from
 * breathParticle() together with that player to applyParticle(). None of these three calls is
 * direct. On first use, each one links a call site by invoking the bootstrap Ta with a base-32 id
 * and a fixed MethodType. It then keeps either the linked site or the linkage error in a shared
 * four-slot atomic array. Slot 1 holds the handle to Ta itself, and bootstrapHandle() fills it on
 * demand before any other slot can link. A failure is stored just like a success, so later calls
 * rethrow the same error instead of linking again.
 */
package evtator.SeasonsLite.Systems.Pulse;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReferenceArray;

import evtator.SeasonsLite.NMS.Particles.BreathParticle.BreathParticle;
import evtator.SeasonsLite.Systems.Temperature.MemberInvoker;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class PulseSystemClosure3 extends BukkitRunnable {
   @Override
   public void run() {
      for (Player player : players()) {
         // breathParticle() is invoked once per player rather than once per run; after the first
         // link it only reads cell 3 and calls the cached target.
         applyParticle(breathParticle(), player);
      }
   }

   // Bootstrap: resolves the target method from a base-32 id and binds it to the requested call type.
   private static Object Ta(Object lookup, Object id, Object type) {
      try {
         if (false) {
            throw (ClassNotFoundException) null;
         }
         // Radix 32 accepts the digits 0-9 and the letters a-v, so "v" parses to 31 and a leading
         // minus gives a negative id; a bad digit throws NumberFormatException, which escapes this
         // method and is wrapped into BootstrapMethodError by site().
         return new ConstantCallSite(((MethodHandles.Lookup)lookup).unreflect(MemberInvoker.findMethod(Integer.valueOf((String)id, 32)))
               .asType((MethodType)type));
      }
      catch (ClassNotFoundException | IllegalAccessException exception) {
         // BootstrapMethodError is a LinkageError, so the callers' catch blocks store it in their
         // cell.
         throw new BootstrapMethodError(exception);
      }
   }

   @SuppressWarnings("unchecked")
   private static Collection<Player> players() {
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if (linked == null) {
         try {
            // The argument order lookup, id, type must stay as it is, because Ta reads its
            // arguments by position and site() compares the third one with the linked target's
            // type.
            linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "1eok2u9", playersType()), null);
         }
         catch (LinkageError error) {
            linked = CallSiteCache.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the call's symbolic type to equal the target type exactly; the cast
         // to Collection makes it ()Collection, matching playersType(), and any other cast would
         // throw WrongMethodTypeException.
         return (Collection<Player>)((CallSite)linked.get()).getTarget().invokeExact();
      }
      catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallSiteCache linked = CallSiteCache.cells.get(1);
      if (linked == null) {
         try {
            // findStatic needs Ta to be static with exactly the type (Object, Object,
            // Object)Object; renaming it or changing its parameters gives NoSuchMethodException,
            // which failure() turns into NoSuchMethodError.
            linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(PulseSystemClosure3.class, "Ta", bootstrapType()), null);
         }
         catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         }
         catch (LinkageError error) {
            linked = CallSiteCache.keep(1, null, error);
         }
      }
      // get() throws the stored error when the lookup failed, so each caller that is linking
      // receives it as a LinkageError and caches it in its own cell.
      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      return MethodType.methodType(Object.class, new Class[]{Object.class, Object.class, Object.class});
   }

   private static MethodType playersType() {
      return MethodType.methodType(Collection.class, new Class[0]);
   }

   private static void applyParticle(Object particle, Object player) {
      CallSiteCache linked = CallSiteCache.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "-1mj9t15", applyType()), null);
         }
         catch (LinkageError error) {
            linked = CallSiteCache.keep(2, null, error);
         }
      }
      // The parameters are declared Object so that the symbolic type (Object, Object)void matches
      // applyType() exactly; passing statically typed BreathParticle and Player values here would
      // break invokeExact.
      try {
         ((CallSite)linked.get()).getTarget().invokeExact(particle, player);
      }
      catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static MethodType applyType() {
      return MethodType.methodType(Void.TYPE, new Class[]{Object.class, Object.class});
   }

   private static BreathParticle breathParticle() {
      CallSiteCache linked = CallSiteCache.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "-1qvt1o", particleType()), null);
         }
         catch (LinkageError error) {
            linked = CallSiteCache.keep(3, null, error);
         }
      }
      try {
         return (BreathParticle)((CallSite)linked.get()).getTarget().invokeExact();
      }
      catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static MethodType particleType() {
      return MethodType.methodType(BreathParticle.class, new Class[0]);
   }

   private static final class CallSiteCache {
      /**
       * Cell indexes: 0 is the players site, 1 is the bootstrap handle, 2 is the particle
       * application site and 3 is the particle source site.
       */
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCache keep(int cell, Object value, LinkageError error) {
         // compareAndSet installs only into an empty cell, so when two threads link at once the
         // first entry wins and both get that entry back from the next line.
         cells.compareAndSet(cell, null, new CallSiteCache(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      static Object site(MethodHandle methodHandle, Object ... objectArray) {
         try {
            Object object = methodHandle.invokeWithArguments(objectArray);
            if (!(object instanceof CallSite)) {
               throw new ClassCastException();
            }
            // For example, with playersType() the target must be exactly ()Collection, so a site
            // whose target is typed ()Object is rejected here.
            if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
               throw new WrongMethodTypeException();
            }
            return object;
         }
         catch (Error error) {
            throw error;
         }
         catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle methodHandle, Object ... objectArray) {
         try {
            if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
            return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
         }
         catch (Error error) {
            throw error;
         }
         catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
         if (reflectiveOperationException.getCause() instanceof LinkageError) {
            return (LinkageError)reflectiveOperationException.getCause();
         }
         LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
         // These exception types are separate subclasses, so at most one of the three checks
         // replaces the IncompatibleClassChangeError default.
         if (reflectiveOperationException instanceof IllegalAccessException) {
            linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
         }
         if (reflectiveOperationException instanceof NoSuchMethodException) {
            linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
         }
         if (reflectiveOperationException instanceof NoSuchFieldException) {
            linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
         }
         linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
         return linkageError;
      }

      /**
       * The cast to T is erased, so any Throwable is thrown unchanged, while callers, where T is
       * inferred as RuntimeException, need no throws clause; the return type only lets them write
       * throw pass(...).
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
         throw (T)throwable;
      }
   }
}
