/*
 * Keeps a player's name in SeasonsLite.winterStupids in step with what the player is standing in
 * and looking at. For each move in a listed world, when the player's data flag is false and a
 * configuration flag is true, the name is first removed. The material at the player's location is
 * then read and, if it qualifies, the block targeted within 10 blocks decides whether the name is
 * added back. Which materials qualify depends on two key comparisons. Most lookups go through
 * private helpers that each link a ConstantCallSite once and keep it, or its LinkageError, in a
 * fixed slot of CallSiteCache.cells.
 */
package evtator.SeasonsLite.Systems.Bathing;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReferenceArray;

import evtator.SeasonsLite.Configuration;
import evtator.SeasonsLite.Managers.ConfigManager;
import evtator.SeasonsLite.Managers.PlayerDataManager;
import evtator.SeasonsLite.SeasonsLite;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class SeasonsSwimmingSystem implements Listener {
    /**
     * Field initialisers run in textual order, so seasonsLite is set before configuration passes
     * it to the Configuration constructor; moving configuration above this line would hand it
     * null.
     */
    private final SeasonsLite seasonsLite = getSeasonsLite();
    private final PlayerDataManager playerDataManager = getPlayerDataManager();
    private final Configuration configuration = new Configuration(this.seasonsLite);


    /**
     * These static fields are shared by every instance of the listener and are overwritten on each
     * qualifying move, so they only hold the values from the latest event.
     */
    public static Location waterLocation;
    public static Block waterBlock;
    public static Block waterBlockCheck;
    public static Material waterBlockMaterial;
    public static Material waterBlockMaterialCheck;
    public static boolean swimmingAtWinter;

    /**
     * Bukkit calls this for each PlayerMoveEvent once the listener is registered, so it runs very
     * often and returns early at each failed check.
     */
    @EventHandler
    public void onMove(PlayerMoveEvent event){
        // The player is fetched through the call site in slot 3; getEventPlayer below uses slot 6
        // with the same (Object)Player type.
        Player player = getPlayer(event);
        String name = player.getName();

        ConfigManager configManager = getConfigManager();
        ArrayList<String> configWorldList = configManager.worldlist;
        // Only worlds whose name is in the configured list go further; the check runs through slot
        // 5 with both arguments passed as Object.
        if (containsWorld(configWorldList, getEventPlayer(event).getWorld().getName())) {
            // The per-player Boolean comes from slot 8 and is unboxed through slot 7; a true flag
            // ends handling for this player.
            boolean playerFlag = unboxPlayerFlag(getPlayerDataFlag(this.playerDataManager, name));
            if (!playerFlag) {
                // The configuration Boolean comes from slot 10 and is unboxed through slot 9;
                // false leaves winterStupids untouched.
                boolean configFlag = unboxConfigFlag(getConfigBoolean(this.configuration));
                if (configFlag) {

                    // Clearing the name first means any path that adds nothing leaves the player
                    // out of the list, including the early return below.
                    if (SeasonsLite.winterStupids.contains(name)) {
                        SeasonsLite.winterStupids.remove(name);
                    }

                    // Reads the type of the block at the player's own location, not the block the
                    // player is looking at.
                    waterBlockMaterialCheck = getBlockAt(player.getLocation()).getType();

                    String firstKey = getFirstKey();
                    char[] firstKeyChars = "".toCharArray();
                    firstKeyChars[2] ^= 0x5a14;
                    // Only when both key comparisons fail does the material from materialFromName
                    // qualify alongside SeasonsReflection.water; the other two paths accept water
                    // or secondaryWater instead.
                    if (!firstKeyMatches(firstKey, SeasonsSwimmingSystem$OutsideSwimmingChecker.decrypt(firstKeyChars, 27019 << 16 | 12549))) {
                        String secondKey = getSecondKey();
                        char[] secondKeyChars = "".toCharArray();
                        secondKeyChars[3] ^= 0x6b6f;
                        // A match here selects the branch at the else below, which accepts water
                        // or secondaryWater.
                        if (!secondKeyMatches(secondKey, SeasonsSwimmingSystem$OutsideSwimmingChecker.decrypt(secondKeyChars, 20777 << 16 | 19861))) {
                            // SeasonsReflection.water passes at once; any other material must
                            // equal the named one.
                            if (waterBlockMaterialCheck != SeasonsReflection.water) {
                                char[] materialChars = "".toCharArray();
                                materialChars[15] ^= 0x46b7;
                                // materialFromName converts the name to a Material through slot
                                // 16; a player standing in neither material leaves here with the
                                // name already removed above.
                                if (waterBlockMaterialCheck != materialFromName(SeasonsSwimmingSystem$OutsideSwimmingChecker.decrypt(materialChars, 20502 << 16 | 25012))) {
                                    return;
                                }
                            }

                            // The target block is found by scanning up to 10 blocks along the
                            // player's line of sight.
                            waterBlockCheck = player.getTargetBlock(null, 10);
                            waterBlockMaterial = waterBlockCheck.getType();

                            // The contains check keeps the name from being added twice when the
                            // player keeps looking at the same kind of block.
                            if (waterBlockMaterial == SeasonsReflection.targetWater) {
                                if (!SeasonsLite.winterStupids.contains(name)) {
                                    SeasonsLite.winterStupids.add(name);
                                }
                            } else {
                                // By this point the name was already removed above, so this
                                // removal only matters if another thread re-added it in between.
                                if (SeasonsLite.winterStupids.contains(name)) {
                                    SeasonsLite.winterStupids.remove(name);
                                }
                            }
                        } else {

                            // Unlike the branch above there is no early return; a non-water
                            // material simply skips the target check and the name stays removed.
                            if ((waterBlockMaterialCheck == SeasonsReflection.water) || (waterBlockMaterialCheck == SeasonsReflection.secondaryWater)) {

                                waterBlockCheck = player.getTargetBlock(null, 10);
                                waterBlockMaterial = waterBlockCheck.getType();

                                // Same add rule as above: the target block's type must equal
                                // SeasonsReflection.targetWater exactly.
                                if (waterBlockMaterial == SeasonsReflection.targetWater) {
                                    if (!SeasonsLite.winterStupids.contains(name)) {
                                        SeasonsLite.winterStupids.add(name);
                                    }
                                }

                                else {
                                    if (SeasonsLite.winterStupids.contains(name)) {
                                        SeasonsLite.winterStupids.remove(name);
                                    }
                                }
                            }

                        }

                    }

                    else {

                        // Reached when the first key matched; the qualifying rule is the same as
                        // the second-key branch, water or secondaryWater.
                        if ((waterBlockMaterialCheck == SeasonsReflection.water) || (waterBlockMaterialCheck == SeasonsReflection.secondaryWater)) {

                            waterBlockCheck = player.getTargetBlock(null, 10);
                            waterBlockMaterial = waterBlockCheck.getType();

                            if (waterBlockMaterial == SeasonsReflection.targetWater) {
                                if (!SeasonsLite.winterStupids.contains(name)) {
                                    SeasonsLite.winterStupids.add(name);
                                }
                            }

                            else {
                                if (SeasonsLite.winterStupids.contains(name)) {
                                    SeasonsLite.winterStupids.remove(name);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Binds the member whose base-32 id is passed as the call site name
    private static Object bootstrap(Object lookup, Object memberId, Object type) {
        try {
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // The call site name is parsed as a base-32 integer, so "1v" gives 1*32+31 = 63. The
            // reflected method is then adapted to the requested type and fixed in a
            // ConstantCallSite.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(Resolver.findMethod(Integer.valueOf((String) memberId, 32)))
                    .asType((MethodType) type));
        } catch (ClassNotFoundException | IllegalAccessException e) {
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * On first use slot 0 is empty, so a call site is linked through bootstrapHandle and kept. A
     * LinkageError is kept instead, so later calls rethrow it from get() rather than relinking. If
     * two threads race, keep returns whichever entry won, and both use that one. invokeExact needs
     * the exact type () -> SeasonsLite from seasonsLiteType, so the cast must not change.
     */
    private static SeasonsLite getSeasonsLite() {
        CallSite callSite;
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                CallSiteCache keep = CallSiteCache.keep(0, CallSiteCache.site(SeasonsSwimmingSystem.bootstrapHandle(), MethodHandles.lookup(), "", SeasonsSwimmingSystem.seasonsLiteType()), null);
                callSite = (CallSite) keep.get();
                cached = keep;
            } catch (LinkageError linkageError) {
                callSite = (CallSite) CallSiteCache.keep(0, null, linkageError).get();
            }
        } else {
            callSite = (CallSite) cached.get();
        }
        try {
            return (SeasonsLite) callSite.getTarget().invokeExact();
        } catch (Throwable e) {
            // pass rethrows the original throwable unchanged, checked or not, instead of wrapping
            // it.
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Resolves the static bootstrap handle of type (Object,Object,Object)Object once and keeps it
     * in slot 1, which every linking helper shares. Reflective failures are turned into a
     * LinkageError by failure and kept, so each later call throws that same error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(SeasonsSwimmingSystem.class, "", SeasonsSwimmingSystem.bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    /**
     * Matches the three-Object signature of bootstrap; any change there must be mirrored here or
     * findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[3];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        parameters[2] = Object.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Must equal the type used by invokeExact in getSeasonsLite, because CallSiteCache.site
     * rejects a target whose type differs.
     */
    private static MethodType seasonsLiteType() {
        Class<?>[] parameters = new Class[0];
        return MethodType.methodType(SeasonsLite.class, parameters);
    }

    /**
     * Same link-once scheme as getSeasonsLite, using slot 2 and the () -> PlayerDataManager type.
     */
    private static PlayerDataManager getPlayerDataManager() {
        CallSite callSite;
        CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                CallSiteCache keep = CallSiteCache.keep(2, CallSiteCache.site(SeasonsSwimmingSystem.bootstrapHandle(), MethodHandles.lookup(), "", SeasonsSwimmingSystem.playerDataManagerType()), null);
                callSite = (CallSite) keep.get();
                cached = keep;
            } catch (LinkageError linkageError) {
                callSite = (CallSite) CallSiteCache.keep(2, null, linkageError).get();
            }
        } else {
            callSite = (CallSite) cached.get();
        }
        try {
            return (PlayerDataManager) callSite.getTarget().invokeExact();
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    private static MethodType playerDataManagerType() {
        Class<?>[] parameters = new Class[0];
        return MethodType.methodType(PlayerDataManager.class, parameters);
    }

    /**
     * Slot 3; the event is passed as Object because the linked type is (Object)Player.
     */
    private static Player getPlayer(Object playerMoveEvent) {
        CallSite callSite;
        CallSiteCache cached = CallSiteCache.cells.get(3);
        if (cached == null) {
            try {
                CallSiteCache keep = CallSiteCache.keep(3, CallSiteCache.site(SeasonsSwimmingSystem.bootstrapHandle(), MethodHandles.lookup(), "", SeasonsSwimmingSystem.playerType()), null);
                callSite = (CallSite) keep.get();
                cached = keep;
            } catch (LinkageError linkageError) {
                callSite = (CallSite) CallSiteCache.keep(3, null, linkageError).get();
            }
        } else {
            callSite = (CallSite) cached.get();
        }
        try {
            return (Player) callSite.getTarget().invokeExact(playerMoveEvent);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Used for both slot 3 and slot 6; they stay separate call sites even though their types are
     * equal.
     */
    private static MethodType playerType() {
        Class<?>[] parameters = new Class[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Slot 4, taking no arguments and returning ConfigManager.
     */
    private static ConfigManager getConfigManager() {
        CallSite callSite;
        CallSiteCache cached = CallSiteCache.cells.get(4);
        if (cached == null) {
            try {
                CallSiteCache keep = CallSiteCache.keep(4, CallSiteCache.site(SeasonsSwimmingSystem.bootstrapHandle(), MethodHandles.lookup(), "", SeasonsSwimmingSystem.configManagerType()), null);
                callSite = (CallSite) keep.get();
                cached = keep;
            } catch (LinkageError linkageError) {
                callSite = (CallSite) CallSiteCache.keep(4, null, linkageError).get();
            }
        } else {
            callSite = (CallSite) cached.get();
        }
        try {
            return (ConfigManager) callSite.getTarget().invokeExact();
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    private static MethodType configManagerType() {
        Class<?>[] parameters = new Class[0];
        return MethodType.methodType(ConfigManager.class, parameters);
    }

    /**
     * Slot 5; the world list and name go in as Object, matching booleanObjectsType exactly.
     */
    private static boolean containsWorld(Object worldList, Object worldName) {
        CallSite callSite;
        CallSiteCache cached = CallSiteCache.cells.get(5);
        if (cached == null) {
            try {
                CallSiteCache keep = CallSiteCache.keep(5, CallSiteCache.site(SeasonsSwimmingSystem.bootstrapHandle(), MethodHandles.lookup(), "", SeasonsSwimmingSystem.booleanObjectsType()), null);
                callSite = (CallSite) keep.get();
                cached = keep;
            } catch (LinkageError linkageError) {
                callSite = (CallSite) CallSiteCache.keep(5, null, linkageError).get();
            }
        } else {
            callSite = (CallSite) cached.get();
        }
        try {
            return (boolean) callSite.getTarget().invokeExact(worldList, worldName);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Boolean.TYPE is the primitive boolean, which is why the callers cast invokeExact's result to
     * boolean rather than Boolean. It is shared by slots 5, 13 and 15.
     */
    private static MethodType booleanObjectsType() {
        Class<?>[] parameters = new Class[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Slot 6, linked separately from getPlayer although its type is the same.
     */
    private static Player getEventPlayer(Object playerMoveEvent) {
        CallSite callSite;
        CallSiteCache cached = CallSiteCache.cells.get(6);
        if (cached == null) {
            try {
                CallSiteCache keep = CallSiteCache.keep(6, CallSiteCache.site(SeasonsSwimmingSystem.bootstrapHandle(), MethodHandles.lookup(), "", SeasonsSwimmingSystem.playerType()), null);
                callSite = (CallSite) keep.get();
                cached = keep;
            } catch (LinkageError linkageError) {
                callSite = (CallSite) CallSiteCache.keep(6, null, linkageError).get();
            }
        } else {
            callSite = (CallSite) cached.get();
        }
        try {
            return (Player) callSite.getTarget().invokeExact(playerMoveEvent);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Slot 7; it turns the Boolean wrapper from getPlayerDataFlag into a primitive.
     */
    private static boolean unboxPlayerFlag(Object object) {
        CallSite callSite;
        CallSiteCache cached = CallSiteCache.cells.get(7);
        if (cached == null) {
            try {
                CallSiteCache keep = CallSiteCache.keep(7, CallSiteCache.site(SeasonsSwimmingSystem.bootstrapHandle(), MethodHandles.lookup(), "", SeasonsSwimmingSystem.booleanObjectType()), null);
                callSite = (CallSite) keep.get();
                cached = keep;
            } catch (LinkageError linkageError) {
                callSite = (CallSite) CallSiteCache.keep(7, null, linkageError).get();
            }
        } else {
            callSite = (CallSite) cached.get();
        }
        try {
            return (boolean) callSite.getTarget().invokeExact(object);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Used by slots 7 and 9; it returns primitive boolean from a single Object.
     */
    private static MethodType booleanObjectType() {
        Class<?>[] parameters = new Class[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Slot 8; it returns the Boolean wrapper, which the caller passes straight to unboxPlayerFlag.
     */
    private static Boolean getPlayerDataFlag(Object manager, Object playerName) {
        CallSite callSite;
        CallSiteCache cached = CallSiteCache.cells.get(8);
        if (cached == null) {
            try {
                CallSiteCache keep = CallSiteCache.keep(8, CallSiteCache.site(SeasonsSwimmingSystem.bootstrapHandle(), MethodHandles.lookup(), "", SeasonsSwimmingSystem.playerFlagType()), null);
                callSite = (CallSite) keep.get();
                cached = keep;
            } catch (LinkageError linkageError) {
                callSite = (CallSite) CallSiteCache.keep(8, null, linkageError).get();
            }
        } else {
            callSite = (CallSite) cached.get();
        }
        try {
            return (Boolean) callSite.getTarget().invokeExact(manager, playerName);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Differs from booleanObjectsType only in returning the Boolean wrapper class rather than the
     * primitive.
     */
    private static MethodType playerFlagType() {
        Class<?>[] parameters = new Class[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * Slot 9, with the same type as slot 7 but its own call site.
     */
    private static boolean unboxConfigFlag(Object object) {
        CallSite callSite;
        CallSiteCache cached = CallSiteCache.cells.get(9);
        if (cached == null) {
            try {
                CallSiteCache keep = CallSiteCache.keep(9, CallSiteCache.site(SeasonsSwimmingSystem.bootstrapHandle(), MethodHandles.lookup(), "", SeasonsSwimmingSystem.booleanObjectType()), null);
                callSite = (CallSite) keep.get();
                cached = keep;
            } catch (LinkageError linkageError) {
                callSite = (CallSite) CallSiteCache.keep(9, null, linkageError).get();
            }
        } else {
            callSite = (CallSite) cached.get();
        }
        try {
            return (boolean) callSite.getTarget().invokeExact(object);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Slot 10, taking the Configuration as Object and returning a Boolean wrapper.
     */
    private static Boolean getConfigBoolean(Object configuration) {
        CallSite callSite;
        CallSiteCache cached = CallSiteCache.cells.get(10);
        if (cached == null) {
            try {
                CallSiteCache keep = CallSiteCache.keep(10, CallSiteCache.site(SeasonsSwimmingSystem.bootstrapHandle(), MethodHandles.lookup(), "", SeasonsSwimmingSystem.booleanWrapperType()), null);
                callSite = (CallSite) keep.get();
                cached = keep;
            } catch (LinkageError linkageError) {
                callSite = (CallSite) CallSiteCache.keep(10, null, linkageError).get();
            }
        } else {
            callSite = (CallSite) cached.get();
        }
        try {
            return (Boolean) callSite.getTarget().invokeExact(configuration);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    private static MethodType booleanWrapperType() {
        Class<?>[] parameters = new Class[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * Slot 11; maps the player's Location to the Block there.
     */
    private static Block getBlockAt(Object location) {
        CallSite callSite;
        CallSiteCache cached = CallSiteCache.cells.get(11);
        if (cached == null) {
            try {
                CallSiteCache keep = CallSiteCache.keep(11, CallSiteCache.site(SeasonsSwimmingSystem.bootstrapHandle(), MethodHandles.lookup(), "", SeasonsSwimmingSystem.blockType()), null);
                callSite = (CallSite) keep.get();
                cached = keep;
            } catch (LinkageError linkageError) {
                callSite = (CallSite) CallSiteCache.keep(11, null, linkageError).get();
            }
        } else {
            callSite = (CallSite) cached.get();
        }
        try {
            return (Block) callSite.getTarget().invokeExact(location);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    private static MethodType blockType() {
        Class<?>[] parameters = new Class[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Block.class, parameters);
    }

    /**
     * Slot 12; it shares stringType with getSecondKey in slot 14.
     */
    private static String getFirstKey() {
        CallSite callSite;
        CallSiteCache cached = CallSiteCache.cells.get(12);
        if (cached == null) {
            try {
                CallSiteCache keep = CallSiteCache.keep(12, CallSiteCache.site(SeasonsSwimmingSystem.bootstrapHandle(), MethodHandles.lookup(), "", SeasonsSwimmingSystem.stringType()), null);
                callSite = (CallSite) keep.get();
                cached = keep;
            } catch (LinkageError linkageError) {
                callSite = (CallSite) CallSiteCache.keep(12, null, linkageError).get();
            }
        } else {
            callSite = (CallSite) cached.get();
        }
        try {
            return (String) callSite.getTarget().invokeExact();
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    private static MethodType stringType() {
        Class<?>[] parameters = new Class[0];
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 13; the result decides which branch of onMove runs.
     */
    private static boolean firstKeyMatches(Object obj, Object obj2) {
        CallSite callSite;
        CallSiteCache cached = CallSiteCache.cells.get(13);
        if (cached == null) {
            try {
                CallSiteCache keep = CallSiteCache.keep(13, CallSiteCache.site(SeasonsSwimmingSystem.bootstrapHandle(), MethodHandles.lookup(), "", SeasonsSwimmingSystem.booleanObjectsType()), null);
                callSite = (CallSite) keep.get();
                cached = keep;
            } catch (LinkageError linkageError) {
                callSite = (CallSite) CallSiteCache.keep(13, null, linkageError).get();
            }
        } else {
            callSite = (CallSite) cached.get();
        }
        try {
            return (boolean) callSite.getTarget().invokeExact(obj, obj2);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Slot 14, linked independently of getFirstKey.
     */
    private static String getSecondKey() {
        CallSite callSite;
        CallSiteCache cached = CallSiteCache.cells.get(14);
        if (cached == null) {
            try {
                CallSiteCache keep = CallSiteCache.keep(14, CallSiteCache.site(SeasonsSwimmingSystem.bootstrapHandle(), MethodHandles.lookup(), "", SeasonsSwimmingSystem.stringType()), null);
                callSite = (CallSite) keep.get();
                cached = keep;
            } catch (LinkageError linkageError) {
                callSite = (CallSite) CallSiteCache.keep(14, null, linkageError).get();
            }
        } else {
            callSite = (CallSite) cached.get();
        }
        try {
            return (String) callSite.getTarget().invokeExact();
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Slot 15; a true result selects the water-or-secondaryWater branch.
     */
    private static boolean secondKeyMatches(Object obj, Object obj2) {
        CallSite callSite;
        CallSiteCache cached = CallSiteCache.cells.get(15);
        if (cached == null) {
            try {
                CallSiteCache keep = CallSiteCache.keep(15, CallSiteCache.site(SeasonsSwimmingSystem.bootstrapHandle(), MethodHandles.lookup(), "", SeasonsSwimmingSystem.booleanObjectsType()), null);
                callSite = (CallSite) keep.get();
                cached = keep;
            } catch (LinkageError linkageError) {
                callSite = (CallSite) CallSiteCache.keep(15, null, linkageError).get();
            }
        } else {
            callSite = (CallSite) cached.get();
        }
        try {
            return (boolean) callSite.getTarget().invokeExact(obj, obj2);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Slot 16 is the highest index; a new helper needs the cells array below enlarged.
     */
    private static Material materialFromName(Object obj) {
        CallSite callSite;
        CallSiteCache cached = CallSiteCache.cells.get(16);
        if (cached == null) {
            try {
                CallSiteCache keep = CallSiteCache.keep(16, CallSiteCache.site(SeasonsSwimmingSystem.bootstrapHandle(), MethodHandles.lookup(), "", SeasonsSwimmingSystem.materialType()), null);
                callSite = (CallSite) keep.get();
                cached = keep;
            } catch (LinkageError linkageError) {
                callSite = (CallSite) CallSiteCache.keep(16, null, linkageError).get();
            }
        } else {
            callSite = (CallSite) cached.get();
        }
        try {
            return (Material) callSite.getTarget().invokeExact(obj);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    private static MethodType materialType() {
        Class<?>[] parameters = new Class[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Material.class, parameters);
    }

    /**
     * Holds either a linked value or the LinkageError that linking raised, never relinking once a
     * slot is filled.
     */
    private static final class CallSiteCache {
        /**
         * Seventeen cells cover slots 0 to 16, and each slot is used by exactly one helper above.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(17);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object obj, LinkageError linkageError) {
            this.value = obj;
            this.error = linkageError;
        }

        /**
         * compareAndSet installs the entry only into an empty slot, so the first writer wins and a
         * later error cannot replace a stored success. Reading the slot back gives racing callers
         * the same entry.
         */
        static CallSiteCache keep(int i, Object obj, LinkageError linkageError) {
            cells.compareAndSet(i, null, new CallSiteCache(obj, linkageError));
            return cells.get(i);
        }

        /**
         * A stored error is thrown again on each call, so a failed link keeps failing the same
         * way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and requires a CallSite whose
         * target type equals arguments[2]. In getPlayer that type is (Object)Player. Errors pass
         * through as they are, while other throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object... arguments) {
            try {
                Object made = methodHandle.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        /**
         * Requires a handle taking at least two parameters with a Lookup first. Its result is then
         * passed through an identity handle for the Class in arguments[2], which casts it to that
         * class.
         */
        static Object constant(MethodHandle methodHandle, Object... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        /**
         * Uses the cause directly when it is already a LinkageError. Otherwise it maps
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their Error
         * counterparts, with IncompatibleClassChangeError for anything else. The new error's cause
         * is the original cause, or the exception itself when that cause is null.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            error.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it
        static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
            // Because T is erased the cast is never checked, so any throwable escapes. The
            // RuntimeException return type lets callers write throw pass(e), though the method
            // never returns normally.
            throw (T) th;
        }
    }

}
