/*
 * Runs a repeating server task that, every 200 ticks, walks the online players and, for each who
 * lacks a given permission, stands in a listed world, has a per-player flag that is not enabled
 * and whose name is in a shared list, lowers a stored per-player number by 0.5 and starts at most
 * one repeating title task for that player. The title task keeps showing a configured title while
 * the name stays in the list and the player is online, then removes the name from titled and
 * cancels itself. Most helpers are static methods that link their target once through a numbered
 * LinkageCell slot. The first call runs the bootstrap through bootstrapHandle and caches the call
 * site or the error, and later calls reuse that cached entry.
 */
package evtator.SeasonsLite.Systems.Bathing;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import evtator.SeasonsLite.Configuration;
import evtator.SeasonsLite.Managers.ConfigManager;
import evtator.SeasonsLite.Managers.PlayerDataManager;
import evtator.SeasonsLite.NMS.Title.Title;
import evtator.SeasonsLite.SeasonsLite;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public class OutsideSwimmingChecker {
    /**
     * Obtained through the slot-0 call site while the instance is built, so a linkage failure
     * there makes the constructor throw.
     */
    private final PlayerDataManager pdm = playerDataManager();
    /**
     * Built from the plugin returned by the slot-2 call site; the two title strings are later read
     * from this configuration.
     */
    private final Configuration configuration = new Configuration(getPlugin());
    // Players whose title task runs, so each player has one at a time
    private static final Set<String> titled = new HashSet<>();

    /**
     * Each call schedules another outer task with delay 0 and period 200 ticks, so calling run
     * twice doubles how often the checks and decrements happen.
     */
    public void run(){
        getMainScheduler().scheduleSyncRepeatingTask(getPluginForTask(), () -> {
            // Skips the walk when nobody is online; the count check and the iterated collection
            // come from two separately linked slots, 4 and 20.
            if(!getOnlinePlayers().isEmpty()){
                ((Collection<Player>) getOnlinePlayerList()).forEach(player -> {
                    // The player name is the key used for the titled set, the shared list and the
                    // per-player data lookups.
                    String name = player.getName();
                    char[] cs = "".toCharArray();
                    cs[17] ^= 0x4933;
                    // Players holding this permission are skipped entirely, so their value is
                    // never lowered and no title task starts for them.
                    if(!player.hasPermission(OutsideSwimmingChecker$BathingSystem.decrypt(cs, 5610 << 16 | 0x6bcf))){
                        getConfigManager();
                        // Only players whose current world name is found in the statically held
                        // list go on to the remaining checks.
                        if(containsWorld((ArrayList) Resolver.getStatic(-62600546),player.getWorld().getName())){
                            // The Boolean flag read from the player data manager is passed to
                            // isEnabled, and the player continues only when that returns false.
                            if(!isEnabled(getPlayerFlag((PlayerDataManager) Resolver.getField(this,261081775),name))){
                                // The same static list is checked again inside the title task, so
                                // removing a name from it both stops further decrements and ends
                                // that player's title task.
                                if(((List)Resolver.getStatic(-1196963178)).contains(name)) {
                                    // Reads the stored Double, unboxes it, subtracts 0.5, reboxes
                                    // and writes it back; for example 10.0 becomes 9.5, and after
                                    // four passes of 200 ticks it reaches 8.0. Nothing here bounds
                                    // the result from below.
                                    setPlayerValue((PlayerDataManager) Resolver.getField(this,261081775),name, boxDouble(unboxDouble(getPlayerValue((PlayerDataManager) Resolver.getField(this,261081775),name)) - 0.5));
                                    // Set.add returns false when the name is already present, so
                                    // each player has at most one title task; the set is static
                                    // and shared by every instance.
                                    if(titled.add(name)) {
                                        // A one-element array lets the lambda read the id assigned
                                        // after scheduling; the sync task runs on a later
                                        // main-thread tick, after the assignment has completed.
                                        int[] taskId = new int[1];
                                        taskId[0] = getScheduler().scheduleSyncRepeatingTask(getPluginForRepeat(), () -> {
                                            // Re-checked every 200 ticks, so the title task stops
                                            // on the first pass after the name leaves the list or
                                            // the player disconnects.
                                            if(((List)Resolver.getStatic(-1196963178)).contains(name) && player.isOnline()) {
                                                // Fade in 10, stay 70 and fade out 20 ticks add up
                                                // to 100 ticks, so with a 200-tick period the title
                                                // is visible for about half of each cycle.
                                                sendTitle(createTitle(),player,(String) Resolver.getField((Configuration) Resolver.getField(this,467192484),-153433435), (String) Resolver.getField((Configuration) Resolver.getField(this,467192484),150653606),fadeInTicks(10),stayTicks(70),fadeOutTicks(20));
                                            } else {
                                                // Removing the name before cancelling lets a later
                                                // outer pass start a fresh title task if the player
                                                // meets the conditions again.
                                                titled.remove(name);
                                                getScheduler().cancelTask(taskId[0]);
                                            }
                                        }, 0, 200);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        },0,200);
    }

    // Binds the method with the given base-32 id as a constant call site of the requested type.
    private static Object bootstrap(Object lookup, Object methodId, Object type) {
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // The id string is parsed in base 32, for example "10" becomes 32, and Resolver maps
            // that number to a Method; unreflect makes a handle, and asType adapts it to the
            // requested call-site type or throws WrongMethodTypeException.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect (Resolver.findMethod(Integer.valueOf((String)methodId,32))).asType((MethodType)type ));
        } catch ( ClassNotFoundException | IllegalAccessException e) {
            throw new BootstrapMethodError(e);
        }
    }
    private static PlayerDataManager playerDataManager() {
        // A null slot means this site has not been linked yet; a non-null slot holds either the
        // linked call site or the stored error.
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                // keep stores its new cell only if the slot is still empty, so when two threads
                // link at once both end up using the first cell stored.
                cell = LinkageCell.keep(
                    0,
                    LinkageCell.site(
                        OutsideSwimmingChecker.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        OutsideSwimmingChecker.playerDataManagerType()),
                    null);
            } catch (LinkageError error) {
                // Storing the error makes every later call rethrow the same LinkageError without
                // attempting to link again.
                cell = LinkageCell.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the call-site type to match exactly, here no arguments returning
            // PlayerDataManager; the cast is part of that match, and site has already checked the
            // target type.
            return (PlayerDataManager) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the original throwable without wrapping; the throw keyword only
            // satisfies the compiler, because pass never returns.
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Unlike the other slots, slot 1 caches the bootstrap MethodHandle itself rather than a call
     * site, and every other slot's linking goes through it.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(
                    1,
                    MethodHandles.lookup()
                                 .findStatic(
                                     OutsideSwimmingChecker.class, "", OutsideSwimmingChecker.bootstrapType()),
                    null);
            } catch (ReflectiveOperationException error) {
                // A reflective lookup failure is converted into a LinkageError by failure so it
                // can be cached in the same way as other linkage errors.
                cell = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        // Three Object parameters and an Object result match the declared signature of bootstrap,
        // which findStatic requires.
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }
    private static MethodType playerDataManagerType() {
    	Class<?>[] parameters = {};
        return MethodType.methodType(PlayerDataManager.class, parameters);
    }
    private static SeasonsLite getPlugin() {
        // Slots 2, 3 and 13 share seasonsLiteType but are separate slots, so each is linked and
        // cached on its own first use.
        LinkageCell cell = LinkageCell.cells.get(2);
    	if (cell == null)
    	try {
    	    cell = LinkageCell.keep(
                    2,
                    LinkageCell.site(
                        OutsideSwimmingChecker.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        OutsideSwimmingChecker.seasonsLiteType()), 
                null);
        }
         catch (LinkageError error) {
            cell = LinkageCell.keep(2, null, error);
        }
    	 try {
             return (SeasonsLite)((CallSite)cell.get()).getTarget().invokeExact();
          } 	catch (Throwable thrown) {
          	throw LinkageCell.pass(thrown);
          }
	}
    private static MethodType seasonsLiteType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(SeasonsLite.class, parameters);
    }
    private static SeasonsLite getPluginForTask() {
        LinkageCell cell = LinkageCell.cells.get(3);
		if (cell == null) 
		try {
		    cell = LinkageCell.keep(
                3,
			LinkageCell.site(
			OutsideSwimmingChecker.bootstrapHandle(),
			MethodHandles.lookup(),
			"", 
			OutsideSwimmingChecker.seasonsLiteType()),
		null); 
		}
    	catch (LinkageError error)  {
    	  cell = LinkageCell.keep(3, null, error);
        }
		try {
	        return (SeasonsLite)((CallSite)cell.get()).getTarget().invokeExact();
	    } catch (Throwable thrown) {
		    throw LinkageCell.pass(thrown);
	    }
	}
    	private static java.util.Collection getOnlinePlayers() {
        // Shares collectionType with slot 20 but links and caches independently; the caller only
        // uses it to test for emptiness.
        LinkageCell cell = LinkageCell.cells.get(4);
            if (cell == null)
            try {
                cell = LinkageCell.keep(
                        4,
                        LinkageCell.site(
                                OutsideSwimmingChecker.bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                OutsideSwimmingChecker.collectionType()),
                        null);
            }
            catch (LinkageError error)  {
                cell = LinkageCell.keep(4, null, error);
            }
            try {
                return (java.util.Collection)((CallSite)cell.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw LinkageCell.pass(thrown);
            }
        }
    private static MethodType collectionType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(java.util.Collection.class, parameters);
    }

    private static ConfigManager getConfigManager() {
        // The returned manager is discarded by the caller, so a call here only runs the linked
        // target.
        LinkageCell cell = LinkageCell.cells.get(5);
		if (cell == null) 
		try {
			cell = LinkageCell.keep(
            5,
            LinkageCell.site(
			OutsideSwimmingChecker.bootstrapHandle(),
			MethodHandles.lookup(),
            "",
			OutsideSwimmingChecker.configManagerType()),
            null);
		}
      catch (LinkageError error)  {
        cell = LinkageCell.keep(5, null, error);
      }
		try {
	        return (ConfigManager)((CallSite)cell.get()).getTarget().invokeExact();
	    } catch (Throwable thrown) {
	 	     throw LinkageCell.pass(thrown);
	    }
	    }
    private static MethodType configManagerType() {
    	Class<?>[] parameters = {};
    	return MethodType.methodType(ConfigManager.class, parameters);
    }
    private static boolean containsWorld(Object world, Object name) {
        // Parameters are typed Object so the invokeExact call matches containsWorldType,
        // (Object,Object)boolean, whatever static types the caller holds.
        LinkageCell cell = LinkageCell.cells.get(6);
    	if (cell == null)
    	try {
    		cell = LinkageCell.keep(
            6,
            LinkageCell.site(
            OutsideSwimmingChecker.bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            OutsideSwimmingChecker.containsWorldType()),
            null);
    	}
      catch (LinkageError error)  {
          cell = LinkageCell.keep(6, null, error);
      }
    	try {
         return (boolean)((CallSite)cell.get()).getTarget().invokeExact(world, name);
         } catch (Throwable thrown) {
    	 throw LinkageCell.pass(thrown);
         }
    	 }
    private static MethodType containsWorldType() {
    	Class<?>[] parameters = {Object.class, Object.class};
    	return MethodType.methodType(boolean.class, parameters);
    }
    private static boolean isEnabled(Object flag) {
        // The flag reaches this method as Object, and the linked target decides what a true or
        // false result means.
        LinkageCell cell = LinkageCell.cells.get(7);
	       if (cell == null) 
                try {
		cell = LinkageCell.keep(
        7,
        LinkageCell.site(
        OutsideSwimmingChecker.bootstrapHandle(),
        MethodHandles.lookup(),
        "",
        OutsideSwimmingChecker.isEnabledType()), 
        null);
            } 
         catch (LinkageError error)  {
          cell = LinkageCell.keep(7, null, error);
        }
	       try {
	        return (boolean)((CallSite)cell.get()).getTarget().invokeExact(flag);
	        } catch (Throwable thrown) {
	            throw LinkageCell.pass(thrown);
	        }
	    }
    private static MethodType isEnabledType() {
    	Class<?>[] parameters = {Object.class};
    	return MethodType.methodType(boolean.class, parameters);
    }
    private static Boolean getPlayerFlag(Object manager, Object name) {
        // Returns the boxed Boolean unchanged; the caller passes it straight to isEnabled without
        // unboxing.
        LinkageCell cell = LinkageCell.cells.get(8);
	       if (cell == null) 
                try {
		cell = LinkageCell.keep(
        8,
        LinkageCell.site(
        OutsideSwimmingChecker.bootstrapHandle(),
        MethodHandles.lookup(),
        "",
        OutsideSwimmingChecker.getPlayerFlagType()
        ), 
        null);
            }
         catch (LinkageError error)  {
          cell = LinkageCell.keep(8, null, error);
        }
	       try {
	        return (Boolean)((CallSite)cell.get()).getTarget().invokeExact(manager, name);
	        } catch (Throwable thrown) {
	            throw LinkageCell.pass(thrown);
	        }
	    }
    private static MethodType getPlayerFlagType() {
    	Class<?>[] parameters = {Object.class, Object.class};
    	return MethodType.methodType(Boolean.class, parameters);
    }
	private static void setPlayerValue(Object manager, Object name, Object value) {
        // A void call site, so invokeExact is used as a statement with no result cast, matching
        // setPlayerValueType.
        LinkageCell cell = LinkageCell.cells.get(9);
	       if (cell == null) 
                try {
		cell = LinkageCell.keep(
        9,
        LinkageCell.site(
        OutsideSwimmingChecker.bootstrapHandle(),
        MethodHandles.lookup(),
        "",
        OutsideSwimmingChecker.setPlayerValueType()
        ), 
        null);
            }
         catch (LinkageError error)  {
          cell = LinkageCell.keep(9, null, error);
        }
	       try {
	        ((CallSite)cell.get()).getTarget().invokeExact(manager, name, value);
	        } catch (Throwable thrown) {
	        	throw LinkageCell.pass(thrown);
	        }
	    }
    private static MethodType setPlayerValueType() {
    	Class<?>[] parameters = {Object.class, Object.class, Object.class};
    	return MethodType.methodType(void.class, parameters);
    }
    private static Double boxDouble(double x) {
        // The parameter stays a primitive double so the call matches boxDoubleType exactly;
        // passing a Double here would fail the exact match.
        LinkageCell cell = LinkageCell.cells.get(10);
    	   if (cell == null)
            try {
                cell = LinkageCell.keep(
            10,
            LinkageCell.site(
            OutsideSwimmingChecker.bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            OutsideSwimmingChecker.boxDoubleType()),
            null);
            } 
         catch (LinkageError error)  {
          cell = LinkageCell.keep(10, null, error);
        }
        try {
         return (Double)((CallSite)cell.get()).getTarget().invokeExact(x);
         } catch (Throwable thrown)  {
        	 throw LinkageCell.pass(thrown);
         }
    }
    private static MethodType boxDoubleType() {
    	Class<?>[] parameters = {double.class};
    	return MethodType.methodType(Double.class, parameters);
    }
    private static double unboxDouble(Object d) {
		// Accepts any object and returns a primitive double, which the caller subtracts 0.5 from
		// before reboxing.
		LinkageCell cell = LinkageCell.cells.get(11);
    	     if (cell == null) 
    		try {
			cell = LinkageCell.keep(
            11,
            LinkageCell.site(
            OutsideSwimmingChecker.bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            OutsideSwimmingChecker.unboxDoubleType()), 
            null);
            }
         catch (LinkageError error)  {
             cell = LinkageCell.keep(11, null, error);
           }
        try {
        return (double) ((CallSite)cell.get()).getTarget().invokeExact(d);
        } catch  (Throwable thrown) {
         throw LinkageCell.pass(thrown);
        }	
    }
    private static MethodType unboxDoubleType() {
    	Class<?>[] parameters = {Object.class};
    	return MethodType.methodType(double.class, parameters);
    }
    private static Double getPlayerValue(Object manager, Object name) {
        // Returns the stored per-player value as a Double; the caller passes it to unboxDouble as
        // an Object.
        LinkageCell cell = LinkageCell.cells.get(12);
	       if (cell == null)
 		try {
			cell = LinkageCell.keep(
        12,
        LinkageCell.site(
        OutsideSwimmingChecker.bootstrapHandle(),
        MethodHandles.lookup(),
        "",
        OutsideSwimmingChecker.getPlayerValueType()), 
        null);
            }
         catch (LinkageError error)  {
          cell = LinkageCell.keep(12, null, error);
        }
	       try {
	        return (Double)((CallSite)cell.get()).getTarget().invokeExact(manager, name);
	    } catch (Throwable thrown) {
	        throw LinkageCell.pass(thrown);
	    }
	    	   }
    private static MethodType getPlayerValueType() {
    	Class<?>[] parameters = {Object.class, Object.class};
    	return MethodType.methodType(Double.class, parameters);
    }
    private static SeasonsLite getPluginForRepeat() {
        LinkageCell cell = LinkageCell.cells.get(13);
	  	if (cell == null) 
		try {
			cell = LinkageCell.keep(
            13,
            LinkageCell.site(
            OutsideSwimmingChecker.bootstrapHandle(),
            MethodHandles.lookup(),
            "",     
            OutsideSwimmingChecker.seasonsLiteType()
            ), 
            null);
        }
      catch (LinkageError error)  {
       cell = LinkageCell.keep(13, null, error);
     }
       try {
	   return (SeasonsLite)((CallSite)cell.get()).getTarget().invokeExact();
       } catch (Throwable thrown) {
	    throw LinkageCell.pass(thrown);
       }
	   }
    private static void sendTitle(Object title, Object player, Object titleText, Object subtitle, Object fadeIn, Object stay, Object fadeOut) {
	   // All seven arguments are typed Object to match sendTitleType; the three timing values
	   // arrive as Integer objects from the slot 16 to 18 helpers.
	   LinkageCell cell = LinkageCell.cells.get(14);
	       if (cell == null)
		try {
		cell = LinkageCell.keep(
        14,
        LinkageCell.site(
        OutsideSwimmingChecker.bootstrapHandle(),
        MethodHandles.lookup(),
        "", OutsideSwimmingChecker.sendTitleType()
        ), 
        null);
    }
 	 catch (LinkageError error)  {
  	cell = LinkageCell.keep(14, null, error);
      }
	 	try {
	  	((CallSite)cell.get()).getTarget().invokeExact(title, player, titleText, subtitle, fadeIn, stay, fadeOut);
	    	 } catch (Throwable thrown) {
		 throw LinkageCell.pass(thrown);
	     	 }
	    }
    private static MethodType sendTitleType() {
 	   Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class};
 	   return MethodType.methodType(void.class, parameters);
    }
    private static Title createTitle() {
        // Linked once like the others, yet the caller requests a new Title object on every title
        // pass.
        LinkageCell cell = LinkageCell.cells.get(15);
	      if (cell == null) 
		try {
			cell = LinkageCell.keep(
            15,
            LinkageCell.site(
            OutsideSwimmingChecker.bootstrapHandle(),
            MethodHandles.lookup(),
            "",    
            OutsideSwimmingChecker.createTitleType()
            ), 
            null);
        }
         catch (LinkageError error)  {
            cell = LinkageCell.keep(15, null, error);
      }
		    try {
	        return (Title)((CallSite)cell.get()).getTarget().invokeExact();
	        } catch (Throwable thrown) {
	            throw LinkageCell.pass(thrown);
	        }
	    }
    private static MethodType createTitleType() {
   	Class<?>[] parameters = {};
   	return MethodType.methodType(Title.class, parameters);
}
    private static Integer fadeInTicks(int ticks) {
       // fadeInTicks, stayTicks and fadeOutTicks share intToIntegerType but use slots 16, 17 and
       // 18, so each converts its tick count through its own linked target.
       LinkageCell cell = LinkageCell.cells.get(16);
	if (cell == null)
	    try {
		cell = LinkageCell.keep(
        16,
        LinkageCell.site(
        OutsideSwimmingChecker.bootstrapHandle(),
        MethodHandles.lookup(),
        "",
        OutsideSwimmingChecker.intToIntegerType()
        ), 
        null);
            }
        catch (LinkageError error)  {
         cell = LinkageCell.keep(16, null, error);
       }
	   try {
        return (Integer)((CallSite)cell.get()).getTarget().invokeExact(ticks);
	    } catch (Throwable thrown) {
	    	throw LinkageCell.pass(thrown);
	    }
	    }
    private static Integer stayTicks(int ticks) {
        LinkageCell cell = LinkageCell.cells.get(17);
    	  if (cell == null)
    	try {
    		cell = LinkageCell.keep(
            17,
            LinkageCell.site(
            OutsideSwimmingChecker.bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            OutsideSwimmingChecker.intToIntegerType()
            ), 
            null);
    	}
        catch (LinkageError error)  {
            cell = LinkageCell.keep(17, null, error);
          }
    	  try {
         return (Integer)((CallSite)cell.get()).getTarget().invokeExact(ticks);
            } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
         }

 	   }
    private static Integer fadeOutTicks(int ticks) {
        LinkageCell cell = LinkageCell.cells.get(18);
	       if (cell == null)
    	   try {
        cell = LinkageCell.keep(
            18,
            LinkageCell.site(
            OutsideSwimmingChecker.bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            OutsideSwimmingChecker.intToIntegerType()
            ), 
            null);
            }
         catch (LinkageError error)  {
          cell = LinkageCell.keep(18, null, error);
        }
	        try {
	     return (Integer)((CallSite)cell.get()).getTarget().invokeExact(ticks);
	        } catch (Throwable thrown) {
	         throw LinkageCell.pass(thrown);
	      }
	  }
    private static MethodType intToIntegerType() {
        // One int parameter and an Integer result, the exact type that all three tick helpers
        // invoke with.
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }
    private static BukkitScheduler getScheduler() {
        // Used by the title task both to schedule it and to cancel it, while the outer task is
        // scheduled through slot 21.
        LinkageCell cell = LinkageCell.cells.get(19);
	        if (cell == null) 	       
                try {
            cell = LinkageCell.keep(
            19,
            LinkageCell.site(
            OutsideSwimmingChecker.bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            OutsideSwimmingChecker.schedulerType()
            ), 
            null);
            }
         catch (LinkageError error)  {
          cell = LinkageCell.keep(19, null, error);
        }
	        try {
	        return (BukkitScheduler)((CallSite)cell.get()).getTarget().invokeExact();
	        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
	        }
	        }
    private static MethodType schedulerType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(BukkitScheduler.class, parameters);
    }

    private static java.util.Collection getOnlinePlayerList() {
        // Supplies the collection that the outer task casts to Collection<Player> and iterates.
        LinkageCell cell = LinkageCell.cells.get(20);
          if (cell == null)
        try {
            cell = LinkageCell.keep(
                20,
                LinkageCell.site(
                        OutsideSwimmingChecker.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        OutsideSwimmingChecker.collectionType()),
                null);
        }
        catch (LinkageError error)  {
            cell = LinkageCell.keep(20, null, error);
        }
        try {
            return (java.util.Collection)((CallSite)cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static BukkitScheduler getMainScheduler() {
        // Same type as slot 19 but cached separately; only run uses it, to schedule the outer
        // task.
        LinkageCell cell = LinkageCell.cells.get(21);
            if (cell == null)
        try {
            cell = LinkageCell.keep(
                21,
                LinkageCell.site(
                        OutsideSwimmingChecker.bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        OutsideSwimmingChecker.schedulerType()),
                null);
        }
        catch (LinkageError error)  {
            cell = LinkageCell.keep(21, null, error);
        }
        try {
            return (BukkitScheduler)((CallSite)cell.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    // Lazily linked call sites, one slot per site; the first stored result or error wins.
    private static final class LinkageCell {
        /**
         * Twenty-two slots, indexes 0 to 21, each used by exactly one method in this class; a new
         * call site needs a larger array and an index of its own.
         */
        static final AtomicReferenceArray<LinkageCell> cells =
                new AtomicReferenceArray<>(22);

        /**
         * Callers of keep pass either a value with a null error or a null value with an error.
         */
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only into an empty slot, and reading the slot back returns
            // whichever cell won, so a losing caller still gets the winner's result.
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error on every call, so a failed slot fails the same way each time it
         * is used.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments are the lookup, a name and the MethodType, so arguments[2] is the type the
         * call site must have.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // Anything the bootstrap returns that is not a CallSite is rejected, and the
                // ClassCastException is then wrapped in a BootstrapMethodError.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target type must equal the requested type exactly; for containsWorld that
                // means (Object,Object)boolean, so a boxed Boolean return would be refused here.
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
         * Rejects a bootstrap whose first parameter is not a Lookup or that takes fewer than two
         * parameters, then converts the bootstrap's result to the class in arguments[2] through an
         * identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the exception type picks the error, so
         * a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the fallback for reflective exceptions other than
            // access, missing-method and missing-field ones.
            LinkageError generic = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                generic = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                generic = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                generic = new NoSuchFieldError(thrown.getMessage());
            }
            generic.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return generic;
        }

        // Rethrows any throwable unchecked.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The unchecked cast to the type variable lets a checked throwable escape without
            // being declared; callers write throw pass(...) so the compiler sees the branch end.
            throw (T) thrown;
        }
    }

}
