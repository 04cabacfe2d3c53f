package evtator.SeasonsLite.Systems.Bathing;

import org.bukkit.Material;

/**
 * The water materials SeasonsSwimmingSystem compares blocks against. Which materials they are is
 * hidden in the obfuscated code, so nothing here sets them.
 */
public class SeasonsReflection {

    public static Material water;
    public static Material secondaryWater;
    public static Material targetWater;
}
