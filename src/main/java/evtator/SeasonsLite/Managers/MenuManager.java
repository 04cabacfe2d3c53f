package evtator.SeasonsLite.Managers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import evtator.SeasonsLite.SeasonsLite;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Holds the gifted-players file and opens the menu named at construction.
 */
public class MenuManager {

    private final String name;

    public File fileGifted;
    public YamlConfiguration configGifted;

    public MenuManager(String name) {
        this.name = name;
    }

    /**
     * Creates gifted.yml with an empty GiftedPlayers list if it is absent, otherwise loads it.
     */
    public void run() {
        fileGifted = new File(SeasonsLite.getInstance().getDataFolder(), "gifted.yml");
        if (!fileGifted.exists()) {
            configGifted = new YamlConfiguration();
            configGifted.set("GiftedPlayers", new ArrayList<String>());
            try {
                configGifted.save(fileGifted);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            configGifted = YamlConfiguration.loadConfiguration(fileGifted);
        }
    }

    public void openInventory(Player player) {
        Inventory inventory = Bukkit.createInventory(null, 27, name);
        player.openInventory(inventory);
    }
}
