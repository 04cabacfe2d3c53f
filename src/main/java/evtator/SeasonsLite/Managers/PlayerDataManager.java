package evtator.SeasonsLite.Managers;

import java.io.File;
import java.io.IOException;

import evtator.SeasonsLite.SeasonsLite;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps each player's values in players/NAME.yml in the data folder. Nothing is held in memory,
 * so every instance reads and writes the same files.
 */
public class PlayerDataManager {

    public File getPlayerFile(String playerName) {
        File folder = new File(SeasonsLite.getInstance().getDataFolder(), "players");
        return new File(folder, playerName + ".yml");
    }

    private YamlConfiguration load(String playerName) {
        return YamlConfiguration.loadConfiguration(getPlayerFile(playerName));
    }

    private void set(String playerName, String key, Object value) {
        File file = getPlayerFile(playerName);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(key, value);
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Double getTemperature(String playerName) {
        return load(playerName).getDouble("temperature");
    }

    public void setTemperature(String playerName, Double temperature) {
        set(playerName, "temperature", temperature);
    }

    public Double getPulse(String playerName) {
        return load(playerName).getDouble("pulse");
    }

    public void setPulse(String playerName, Double pulse) {
        set(playerName, "pulse", pulse);
    }

    public Boolean isAfk(String playerName) {
        return load(playerName).getBoolean("afk");
    }

    public void setAfk(String playerName, Boolean afk) {
        set(playerName, "afk", afk);
    }

    // Whether the player wears a helmet, chestplate, leggings and boots.
    public Boolean getHelmz(String playerName) {
        return load(playerName).getBoolean("helmet");
    }

    public void setHelmz(String playerName, Boolean helmet) {
        set(playerName, "helmet", helmet);
    }

    public Boolean getKyrz(String playerName) {
        return load(playerName).getBoolean("chestplate");
    }

    public void setKyrz(String playerName, Boolean chestplate) {
        set(playerName, "chestplate", chestplate);
    }

    public Boolean getNohz(String playerName) {
        return load(playerName).getBoolean("leggings");
    }

    public void setNohz(String playerName, Boolean leggings) {
        set(playerName, "leggings", leggings);
    }

    public Boolean getBotz(String playerName) {
        return load(playerName).getBoolean("boots");
    }

    public void setBotz(String playerName, Boolean boots) {
        set(playerName, "boots", boots);
    }

    public void setGift(String playerName, boolean gift) {
        set(playerName, "gift", gift);
    }
}
