// Stand-in for the Minecraft server (Bukkit API): written for the plugin SeasonsLite from its own calls; not the real Bukkit.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();

    String getVersion();

    ConsoleCommandSender getConsoleSender();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Collection<? extends Player> getOnlinePlayers();

    List<World> getWorlds();

    World getWorld(String name);

    Player getPlayer(String name);

    Player getPlayerExact(String name);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    void shutdown();
}
