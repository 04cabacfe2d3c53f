/*
 * Controls weather and biomes for a Bukkit plugin. A repeating synchronous task rolls random
 * numbers against time-of-day thresholds to start storms in each world and clears storms during
 * the day. A chunk-load listener rewrites the biome of each newly loaded chunk at y 0. Each on/off
 * decision reads a Configuration through ReflectionHelper.getField and turns it into a boolean
 * through an asBoolean/isTrue helper pair. Calls to the server, plugin, world lists, random
 * numbers, chunk and biome lookups go through private static helpers. Each helper links a CallSite
 * once, caches it in its own slot of LinkageCell.cells, then invokes its target with invokeExact;
 * a cached linkage error is rethrown on every later call instead of relinking.
 */
package evtator.SeasonsLite.Weather;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import evtator.SeasonsLite.Configuration;
import evtator.SeasonsLite.SeasonsLite;
import evtator.SeasonsLite.NMS.ReflectionHelper;
import evtator.SeasonsLite.NMS.TableWorker;

import org.bukkit.Chunk;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

public class WeatherSystem implements Listener {

    /**
     * Built when the instance is created, using the plugin from getPlugin(), so constructing
     * WeatherSystem links cell 0 and throws its cached error if that linking failed.
     */
    private final Configuration configuration = new Configuration(getPlugin());


    /**
     * Each call schedules another independent task and discards the returned task id, so calling
     * it twice doubles the rolls per tick and the task cannot be cancelled from here.
     */
    public void run() {
        // A sync repeating task runs on the main server thread, which is what lets the body call
        // World.setStorm directly.
        getServer().getScheduler().scheduleSyncRepeatingTask (getSchedulerPlugin(), new Runnable () {


								// Each run has two phases gated by separate flags: rolls at exact
								// clock checkpoints, then a window roll plus a daytime clear. When
								// both flags are on, both phases run in the same pass.
								public void run()
								{
									// A roll starts rain when it is below its checkpoint
									// threshold. At 18000 a roll of 0.85 starts a storm (0.85 <
									// 0.9), but the same roll at 12000 does not (0.85 >= 0.7).
									double numberOfRainsNeeded1 = 0.8;	
									double numberOfRainsNeeded2 = 0.9;
									double numberOfRainsNeeded3 = 0.7;
									double numberOfRainsNeeded4 = 0.7;
									// Each phase fills this from its own world-list helper,
									// getWorlds or getWorlds2, and each helper uses its own
									// call-site cell.
									List <World> worlds;
									
									// First-phase flag: the Configuration read with this key is
									// boxed by asBoolean and tested by isTrue. Every later flag
									// reads the same key again through its own pair of helper
									// slots.
									if (isTrue(asBoolean((Configuration) ReflectionHelper.getField(WeatherSystem.this, -810643287))))
									{
										worlds = getWorlds();
											
			for (World world : worlds)
			{	
			// Storm state is read once per world here. The checkpoints below compare against
			// exact, distinct times, so at most one of them can fire for a world in a pass.
			if  (!world.hasStorm()) {
		
		
		// Exact equality: the roll happens only on a task run that sees world time 23999; any
		// other value skips this checkpoint.
		if (world.getTime() == 23999)
	    {
	    	// Each checkpoint draws from its own helper (cells 6 to 9), so each links its own call
	    	// site; the number is only compared, never stored.
	    	double randomRainNumber = randomDouble();
	    	
	    	if (randomRainNumber < numberOfRainsNeeded1)
	    	world.setStorm(true);	
	    }	
		
		// Threshold 0.9 makes this the likeliest checkpoint: a roll of 0.89 still starts a storm.
		if (world.getTime() == 18000)
	    {	
	    	double randomRainNumber2 = randomDouble2();
	    	
	    	if (randomRainNumber2 < numberOfRainsNeeded2)
	    	world.setStorm(true);	
    	
	    }
		

		// Threshold 0.7 here and at 6000: a roll of 0.69 starts a storm and 0.7 does not.
		if (world.getTime() == 12000)
	    {	
	    	double randomRainNumber = randomDouble3();
	    	
	    	if (randomRainNumber < numberOfRainsNeeded3)
	    	world.setStorm(true);	
	    }
		
		if (world.getTime() == 6000)
	    {	

	    	double randomRainNumber = randomDouble4();
	    	
	    	if (randomRainNumber < numberOfRainsNeeded4)
	    	world.setStorm(true);
	    }
			}
			}
										}
			
			
									// Second phase, independent of the first. Storm state is read
									// fresh for each world, so a storm the first phase just
									// started is already visible here.
									if (isTrue2(asBoolean2((Configuration) ReflectionHelper.getField(WeatherSystem.this, -810643287))))  {
							worlds = getWorlds2();

								for (World world : worlds)	
								{
									// Per-run chance inside the evening window: a roll of 0.25
									// starts a storm, and 0.3 or above does not.
									double dailyRandomRain = 0.3;

									// Both bounds are exclusive, so times 12000 and 18000 fall
									// outside the window. The roll repeats on every task run while
									// the time is inside and no storm is active. For example, two
									// failed runs have chance 0.7 * 0.7 = 0.49, so a storm has
									// started with chance 0.51 after two runs.
									if (world.getTime() > 12000 && (world.getTime() <  18000 ))
										if  (!world.hasStorm()) {
									    	double randomRainNumber = randomDouble5();
									    
									    	if (randomRainNumber < dailyRandomRain) {
									    	 world.setStorm(true); 
									      }
									    
									}

									// Both bounds are exclusive here too: time 0 and time 12000
									// leave storms untouched, while any time from 1 to 11999 stops
									// an active storm.
									if (world.getTime() < 12000 && (world.getTime() >  0)){
										
							   // ends a storm during the day, so the night rain above lasts the night
							   if (world.getTime() < 18000) {
								   if (world.hasStorm())
									 world.setStorm(false);
							   }
							  }


								
								// Third flag. It is checked inside the per-world loop, so it only
								// runs while the second phase is enabled. It ignores the time of
								// day and comes after the daytime clear, so a storm stopped above
								// can be started again in the same pass.
								if (isTrue3(asBoolean3((Configuration) ReflectionHelper.getField(WeatherSystem.this, -810643287)))) {
							
									if  (!world.hasStorm()) {
									}

									// With 0.8, a roll of 0.5 sets a storm. setStorm(true) is
									// called whether or not the world already has one.
									double dailyRandomRain2 = 0.8;
									double randomRainNumber = randomDouble6();
								    
								    	if (randomRainNumber < dailyRandomRain2) {
								    	  world.setStorm(true);
										}
								}

								}
							
									}
									
								}
        
				
			
		}, 0L, 0L);
    }



    /**
     * Up to four flag-gated branches each write a biome over the same 256 columns. When several
     * flags are on, the last enabled branch decides the chunk's final biome.
     */
    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {

    	// Read like the other flags. This branch chooses between two biome sources based on
    	// comparing a String held in a static field.
    	if (isTrue4(asBoolean4((Configuration) ReflectionHelper.getField(WeatherSystem.this, -810643287))))     {
    		String stored = (String) ReflectionHelper.getStaticField(1961529512);
    		char[] encryptedFirst = "".toCharArray();
    		encryptedFirst[3] ^= 0x228b;
    		boolean matches = stringsEqual(stored, TableWorker.decryptString(encryptedFirst, 16564 << 16 | 0xd1b));
    		// The second comparison runs only when the first failed, and it reads the same static
    		// field again. A match with either candidate takes the else branch.
    		if (!matches) {
    			String storedAgain = (String) ReflectionHelper.getStaticField(1961529512);
    			char[] encryptedSecond = "".toCharArray();
    			encryptedSecond[1] ^= 0x31d9;
    			matches = stringsEqual2(storedAgain, TableWorker.decryptString(encryptedSecond, 24036 << 16 | 0x4db2));
    		}
    		// With no match, the biome is resolved through biomeFromName; with a match, a Biome
    		// held in a static field is used instead.
    		if (!matches) {
    		   Chunk chunk = chunkFromEvent(event);
    		   char[] encryptedBiome = "".toCharArray();
    		   encryptedBiome[1] ^= 0x7e50;
     		   setBiome(chunk, (biomeFromName(TableWorker.decryptString(encryptedBiome, 14668 << 16 | 0x5635))));
    		} else {
      		   // Uses chunkFromEvent2 rather than chunkFromEvent, so each branch links its own
      		   // cell; both receive the same event.
      		   setBiome(chunkFromEvent2(event), (Biome)ReflectionHelper.getStaticField(-723021637));    			
    		}
		}
   	
        // Runs after the branch above, so when both flags are on, this biome replaces the one just
        // written.
        if (isTrue5(asBoolean5((Configuration) ReflectionHelper.getField(WeatherSystem.this, -810643287))))      {
            setBiome(chunkFromEvent3(event), (Biome)ReflectionHelper.getStaticField(-1746497342));
        }
      

        // Overwrites any earlier branch's biome when its flag is also on.
        if (isTrue6(asBoolean6((Configuration) ReflectionHelper.getField(WeatherSystem.this, -810643287)))) {
            setBiome(chunkFromEvent4(event), (Biome)ReflectionHelper.getStaticField(611619008));
        }

        // Checked last, so when this flag is on its biome always ends up on the chunk.
        if (isTrue7(asBoolean7((Configuration) ReflectionHelper.getField(WeatherSystem.this, -810643287))))     {
            setBiome(chunkFromEvent5(event), (Biome)ReflectionHelper.getStaticField(-2111074122));
        }
    }

    /**
     * Walks chunk-relative x and z from 0 to 15, writing the given biome to 256 blocks in all.
     * Chunk.getBlock takes local coordinates, and only blocks at y 0 are addressed.
     */
    public void setBiome(Chunk chunk,  Biome biome) {
        for(int x = 0; x < 16; ++x) {
            for(int z = 0; z < 16; ++z) {
                chunk.getBlock(x, 0, z).setBiome(biome);
            }
        }
    }

    /**
     * Has the shape bootstrapMethodType describes: three Object parameters and an Object result.
     * The first argument must be a MethodHandles.Lookup. The second is a string parsed as a
     * base-32 integer to pick a method through ReflectionHelper.findMethod, for example "1v" gives
     * 1*32 + 31 = 63. The third is the MethodType the handle is adapted to.
     */
    private static Object createConstantCallSite(Object method, Object lookupClass, Object constantType) {
        try {
            // A ConstantCallSite never changes its target, so a site built here always invokes
            // this one adapted handle. A bad number string (NumberFormatException) or an
            // impossible adaptation (WrongMethodTypeException) escapes uncaught, since both are
            // runtime exceptions.
            return new ConstantCallSite(((MethodHandles.Lookup) method).unreflect(ReflectionHelper.findMethod(Integer.valueOf(((String) lookupClass), 32))).asType((MethodType) constantType));
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // Checked reflective failures become BootstrapMethodError, a LinkageError, so a caller
            // catching LinkageError receives them.
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * Same pattern as every accessor below: read the slot, link and keep a cell on first use, then
     * invoke the target. Cell 0 holds a site of type pluginType, no arguments returning
     * SeasonsLite.
     */
    private static SeasonsLite getPlugin() {
        // A null slot means linking was never attempted; a cell holding an error means it was
        // attempted and failed.
        LinkageCell existingResult = LinkageCell.cells.get(0);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                // site() receives the bootstrap handle followed by lookup, name and type. If two
                // threads race here, keep() stores only the first cell and both continue with it.
                cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginType()), null);
            } catch (LinkageError e) {
                // The failure is cached, so every later call rethrows it through get() without
                // relinking.
                cell = LinkageCell.keep(0, null, e);
            }
            existingResult = cell;
        }
        try {
            // invokeExact requires the call's symbolic type, () returning SeasonsLite given the
            // cast, to equal the target type exactly; site() has already checked the target
            // against pluginType().
            return (SeasonsLite) ((CallSite) existingResult.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            // pass() throws th unchanged, so checked exceptions from the target leave this method
            // undeclared. The throw keyword only satisfies the compiler.
            throw LinkageCell.pass(th);
        }
    }

    /**
     * Resolved once into cell 1 and shared by every site() call. Each helper calls this first, so
     * if it failed, every helper caches that same error.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell existingResult = LinkageCell.cells.get(1);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                // findStatic looks up a static method of WeatherSystem with the three-Object
                // bootstrap shape, using this class's own lookup so private methods are reachable.
                cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(WeatherSystem.class, "", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective failures such as NoSuchMethodException are turned into the matching
                // LinkageError by failure(), so they follow the same cached-error path.
                cell = LinkageCell.keep(1, null, LinkageCell.failure(e));
            } catch (LinkageError e2) {
                cell = LinkageCell.keep(1, null, e2);
            }
            existingResult = cell;
        }
        // Throws the cached error on every call if resolution failed.
        return (MethodHandle) existingResult.get();
    }

    /**
     * (Object, Object, Object) -> Object, which the static bootstrap target must match exactly for
     * findStatic to succeed.
     */
    private static MethodType bootstrapMethodType() {
        Class<?>[] clsArr = new Class[3];
        clsArr[0] = Object.class;
        clsArr[1] = Object.class;
        clsArr[2] = Object.class;
        return MethodType.methodType(Object.class, clsArr);
    }

    private static MethodType pluginType() {
        return MethodType.methodType(SeasonsLite.class, new Class[0]);
    }

    /**
     * Same as getPlugin but in slot 2, so the plugin handed to the scheduler links separately from
     * the one used for the field.
     */
    private static SeasonsLite getSchedulerPlugin() {
        LinkageCell existingResult = LinkageCell.cells.get(2);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(2, null, e);
            }
            existingResult = cell;
        }
        try {
            return (SeasonsLite) ((CallSite) existingResult.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    /**
     * Cell 3, type (Object) -> boolean. The primitive boolean return must match
     * objectToBooleanType, or site() rejects the target and the rejection is cached as
     * BootstrapMethodError.
     */
    private static boolean isTrue(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(3);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(3, null, e);
            }
            existingResult = cell;
        }
        try {
            return (boolean) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static MethodType objectToBooleanType() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = Object.class;
        return MethodType.methodType(Boolean.TYPE, clsArr);
    }

    /**
     * Cell 4 returns a boxed Boolean, which isTrue accepts through its Object parameter without
     * any conversion at its invokeExact call.
     */
    private static Boolean asBoolean(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(4);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoxedBooleanType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(4, null, e);
            }
            existingResult = cell;
        }
        try {
            return (Boolean) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static MethodType objectToBoxedBooleanType() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = Object.class;
        return MethodType.methodType(Boolean.class, clsArr);
    }

    /**
     * Cell 5 holds the first phase's world-list site, type () -> raw List.
     */
    private static List getWorlds() {
        LinkageCell existingResult = LinkageCell.cells.get(5);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(5, null, e);
            }
            existingResult = cell;
        }
        try {
            return (List) ((CallSite) existingResult.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static MethodType listType() {
        return MethodType.methodType(List.class, new Class[0]);
    }

    /**
     * The four checkpoint rolls and two window rolls each own a slot (6 to 9, 13 and 16), although
     * all share noArgsDoubleType.
     */
    private static double randomDouble() {
        LinkageCell existingResult = LinkageCell.cells.get(6);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsDoubleType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(6, null, e);
            }
            existingResult = cell;
        }
        try {
            return (double) ((CallSite) existingResult.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static MethodType noArgsDoubleType() {
        return MethodType.methodType(Double.TYPE, new Class[0]);
    }

    private static double randomDouble2() {
        LinkageCell existingResult = LinkageCell.cells.get(7);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsDoubleType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(7, null, e);
            }
            existingResult = cell;
        }
        try {
            return (double) ((CallSite) existingResult.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static double randomDouble3() {
        LinkageCell existingResult = LinkageCell.cells.get(8);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsDoubleType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(8, null, e);
            }
            existingResult = cell;
        }
        try {
            return (double) ((CallSite) existingResult.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static double randomDouble4() {
        LinkageCell existingResult = LinkageCell.cells.get(9);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsDoubleType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(9, null, e);
            }
            existingResult = cell;
        }
        try {
            return (double) ((CallSite) existingResult.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    /**
     * Cells 10 and 11 serve the second-phase flag, which is read once per task run.
     */
    private static boolean isTrue2(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(10);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(10, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(10, null, e);
            }
            existingResult = cell;
        }
        try {
            return (boolean) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static Boolean asBoolean2(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(11);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(11, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoxedBooleanType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(11, null, e);
            }
            existingResult = cell;
        }
        try {
            return (Boolean) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    /**
     * Cell 12 holds the second phase's world list, linked separately from cell 5.
     */
    private static List getWorlds2() {
        LinkageCell existingResult = LinkageCell.cells.get(12);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(12, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(12, null, e);
            }
            existingResult = cell;
        }
        try {
            return (List) ((CallSite) existingResult.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static double randomDouble5() {
        LinkageCell existingResult = LinkageCell.cells.get(13);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(13, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsDoubleType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(13, null, e);
            }
            existingResult = cell;
        }
        try {
            return (double) ((CallSite) existingResult.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    /**
     * Cells 14 and 15 serve the nested third flag, which is read once per world on every pass.
     */
    private static boolean isTrue3(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(14);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(14, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(14, null, e);
            }
            existingResult = cell;
        }
        try {
            return (boolean) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static Boolean asBoolean3(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(15);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(15, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoxedBooleanType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(15, null, e);
            }
            existingResult = cell;
        }
        try {
            return (Boolean) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static double randomDouble6() {
        LinkageCell existingResult = LinkageCell.cells.get(16);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(16, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsDoubleType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(16, null, e);
            }
            existingResult = cell;
        }
        try {
            return (double) ((CallSite) existingResult.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    /**
     * Cell 17 is only linked when run() is called, so a failing server lookup surfaces there and
     * not at construction.
     */
    private static Server getServer() {
        LinkageCell existingResult = LinkageCell.cells.get(17);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(17, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(17, null, e);
            }
            existingResult = cell;
        }
        try {
            return (Server) ((CallSite) existingResult.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static MethodType serverType() {
        return MethodType.methodType(Server.class, new Class[0]);
    }

    /**
     * Cells 18 and 19 serve the first chunk-load flag; the later chunk flags use pairs 25/26,
     * 28/29 and 31/32.
     */
    private static boolean isTrue4(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(18);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(18, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(18, null, e);
            }
            existingResult = cell;
        }
        try {
            return (boolean) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static Boolean asBoolean4(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(19);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(19, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoxedBooleanType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(19, null, e);
            }
            existingResult = cell;
        }
        try {
            return (Boolean) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    /**
     * Cell 20, type (Object, Object) -> boolean. It receives the String from the static field and
     * the String returned by TableWorker.decryptString.
     */
    private static boolean stringsEqual(Object left, Object right) {
        LinkageCell existingResult = LinkageCell.cells.get(20);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(20, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(20, null, e);
            }
            existingResult = cell;
        }
        try {
            return (boolean) ((CallSite) existingResult.get()).getTarget().invokeExact(left, right);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static MethodType twoObjectsToBooleanType() {
        Class<?>[] clsArr = new Class[2];
        clsArr[0] = Object.class;
        clsArr[1] = Object.class;
        return MethodType.methodType(Boolean.TYPE, clsArr);
    }

    /**
     * Cell 21 is used only when the first comparison fails.
     */
    private static boolean stringsEqual2(Object left, Object right) {
        LinkageCell existingResult = LinkageCell.cells.get(21);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(21, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(21, null, e);
            }
            existingResult = cell;
        }
        try {
            return (boolean) ((CallSite) existingResult.get()).getTarget().invokeExact(left, right);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    /**
     * Each chunk helper (cells 22, 24, 27, 30 and 33) has type (Object) -> Chunk and is given the
     * ChunkLoadEvent itself.
     */
    private static Chunk chunkFromEvent(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(22);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(22, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToChunkType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(22, null, e);
            }
            existingResult = cell;
        }
        try {
            return (Chunk) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static MethodType objectToChunkType() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = Object.class;
        return MethodType.methodType(Chunk.class, clsArr);
    }

    /**
     * Cell 23, type (Object) -> Biome, given the String returned by TableWorker.decryptString.
     */
    private static Biome biomeFromName(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(23);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(23, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBiomeType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(23, null, e);
            }
            existingResult = cell;
        }
        try {
            return (Biome) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static MethodType objectToBiomeType() {
        Class<?>[] clsArr = new Class[1];
        clsArr[0] = Object.class;
        return MethodType.methodType(Biome.class, clsArr);
    }

    private static Chunk chunkFromEvent2(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(24);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(24, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToChunkType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(24, null, e);
            }
            existingResult = cell;
        }
        try {
            return (Chunk) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static boolean isTrue5(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(25);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(25, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(25, null, e);
            }
            existingResult = cell;
        }
        try {
            return (boolean) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static Boolean asBoolean5(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(26);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(26, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoxedBooleanType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(26, null, e);
            }
            existingResult = cell;
        }
        try {
            return (Boolean) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static Chunk chunkFromEvent3(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(27);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(27, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToChunkType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(27, null, e);
            }
            existingResult = cell;
        }
        try {
            return (Chunk) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static boolean isTrue6(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(28);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(28, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(28, null, e);
            }
            existingResult = cell;
        }
        try {
            return (boolean) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static Boolean asBoolean6(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(29);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(29, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoxedBooleanType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(29, null, e);
            }
            existingResult = cell;
        }
        try {
            return (Boolean) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static Chunk chunkFromEvent4(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(30);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(30, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToChunkType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(30, null, e);
            }
            existingResult = cell;
        }
        try {
            return (Chunk) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static boolean isTrue7(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(31);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(31, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(31, null, e);
            }
            existingResult = cell;
        }
        try {
            return (boolean) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static Boolean asBoolean7(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(32);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(32, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoxedBooleanType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(32, null, e);
            }
            existingResult = cell;
        }
        try {
            return (Boolean) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    private static Chunk chunkFromEvent5(Object value) {
        LinkageCell existingResult = LinkageCell.cells.get(33);
        if (existingResult == null) {
            LinkageCell cell;
            try {
                cell = LinkageCell.keep(33, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToChunkType()), null);
            } catch (LinkageError e) {
                cell = LinkageCell.keep(33, null, e);
            }
            existingResult = cell;
        }
        try {
            return (Chunk) ((CallSite) existingResult.get()).getTarget().invokeExact(value);
        } catch (Throwable th) {
            throw LinkageCell.pass(th);
        }
    }

    /**
     * Per-slot cache of linking results. A cell holds either a linked value (a CallSite or a
     * MethodHandle) or the LinkageError from trying to link it; once a slot is filled it is never
     * replaced.
     */
    private static final class LinkageCell {
        /**
         * 34 slots, indices 0 to 33, one per helper. A new helper needs an unused index, and past
         * 33 a larger array, since get and compareAndSet throw IndexOutOfBoundsException out of
         * range.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray(34);
        final LinkageError error;
        /**
         * Meaningful only when error is null.
         */
        final Object value;

        LinkageCell(Object obj, LinkageError linkageError) {
            this.value = obj;
            this.error = linkageError;
        }

        /**
         * compareAndSet from null means the first stored cell wins. Reading the slot back gives a
         * thread that lost the race the winner's cell, and its own new cell is dropped.
         */
        static LinkageCell keep(int sequence, Object obj, LinkageError linkageError) {
            cells.compareAndSet(sequence, null, new LinkageCell(obj, linkageError));
            return cells.get(sequence);
        }

        /**
         * Throws the same stored error object on every call, so its stack trace is that of the
         * first failure.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type). The result must be a CallSite
         * whose target type equals the MethodType at oArr[2]; otherwise ClassCastException or
         * WrongMethodTypeException is thrown inside the try.
         */
        static Object site(MethodHandle method, Object... oArr) {
            try {
                Object invokeWithArguments = method.invokeWithArguments(oArr);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (((CallSite) invokeWithArguments).getTarget().type().equals(oArr[2])) {
                    return invokeWithArguments;
                } else {
                    throw new WrongMethodTypeException();
                }
            } catch (Error e) {
                // Errors, including a BootstrapMethodError raised by the bootstrap itself, pass
                // through unchanged.
                throw e;
            } catch (Throwable e2) {
                // Everything else, including the two exceptions thrown above, becomes
                // BootstrapMethodError, so callers only need to catch LinkageError to cache the
                // failure.
                throw new BootstrapMethodError(e2);
            }
        }

        /**
         * Calls a bootstrap-style handle and passes its result through the identity handle for the
         * Class at oArr[2]. That casts the result to the class, so a result of another type fails
         * with ClassCastException, wrapped as BootstrapMethodError.
         */
        static Object constant(MethodHandle method, Object... oArr) {
            try {
                // Requires at least two parameters with MethodHandles.Lookup first; anything else
                // fails before the handle is invoked.
                if (method.type().parameterCount() < 2 || method.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) oArr[2]).invoke(method.invokeWithArguments(oArr));
            } catch (Error e) {
                throw e;
            } catch (Throwable e2) {
                throw new BootstrapMethodError(e2);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError so it can be cached and rethrown like a
         * real linkage failure.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as it is, without wrapping.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // Default for kinds not matched below; for example, ClassNotFoundException becomes
            // IncompatibleClassChangeError.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            // These exception types are disjoint, so at most one replacement applies, and the
            // original message carries over.
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the original exception's cause when present, otherwise the exception
            // itself. initCause succeeds because the new error was built without a cause.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        // rethrows any throwable without declaring it
        static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
            // T is erased, so this cast does no runtime check and th is thrown as it is. The
            // RuntimeException return type is never produced; it only lets callers write throw
            // pass(th).
            throw (T) th;
        }
    }
}
