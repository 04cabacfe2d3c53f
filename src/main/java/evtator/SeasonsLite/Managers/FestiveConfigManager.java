package evtator.SeasonsLite.Managers;

import evtator.SeasonsLite.SeasonsLite;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Reads the santa NPC settings from the Santa section of config.yml.
 */
public class FestiveConfigManager {

    public boolean santaEnabled;
    public String santaName;
    public String santaSkinName;
    public Location santaLoc;

    public FestiveConfigManager runSanta() {
        FileConfiguration config = SeasonsLite.getInstance().getConfig();
        santaEnabled = config.getBoolean("Santa.enabled");
        santaName = config.getString("Santa.name");
        santaSkinName = config.getString("Santa.skin");
        santaLoc = new Location(Bukkit.getWorld(config.getString("Santa.location.world")),
                config.getDouble("Santa.location.x"),
                config.getDouble("Santa.location.y"),
                config.getDouble("Santa.location.z"));
        return this;
    }
}
