package evtator.SeasonsLite.NMS;

import org.bukkit.Bukkit;

/**
 * Tells which server version the plugin runs on, from the CraftBukkit package name.
 */
public class NMSManager {

    /**
     * The last part of the server class's package, for example "v1_14_R1" from
     * "org.bukkit.craftbukkit.v1_14_R1".
     */
    public static String whatNMSVersion() {
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    /**
     * The Minecraft version SeasonsLite's factories compare, or "unSupported".
     */
    public static String whatMCVersion() {
        String nmsVersion = whatNMSVersion();
        switch (nmsVersion) {
            case "v1_8_R3":
                return "1.8.8";
            case "v1_9_R1":
                return "1.9.2";
            case "v1_9_R2":
                return "1.9.4";
            case "v1_10_R1":
                return "1.10";
            case "v1_11_R1":
                return "1.11";
            case "v1_12_R1":
                return "1.12";
            case "v1_13_R1":
                return "1.13";
            case "v1_13_R2":
                return "1.13.1";
            case "v1_14_R1":
                return "1.14";
            default:
                return "unSupported";
        }
    }
}
