/*
 * Manages a Citizens NPC that appears only when the plugin config date is 24/12, and opens a menu
 * when it is right-clicked. run stores the singleton and then either spawns or removes the NPC.
 * Spawning reuses the cached NPC, or one found in the Citizens registry by name, before creating a
 * new one. Clicks are matched by NPC name, not by the cached reference, and removal only acts on
 * the cached NPC.
 */
package evtator.SeasonsLite.Systems.Festive;

import evtator.SeasonsLite.Managers.FestiveConfigManager;
import evtator.SeasonsLite.Managers.MenuManager;
import evtator.SeasonsLite.SeasonsLite;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class FestiveSystem implements Listener {

    /**
     * Assigned only inside run, so getInstance returns null until run has been called.
     */
    private static FestiveSystem instance;
    /**
     * Santa settings are loaded once, when this listener is constructed.
     */
    private final FestiveConfigManager festiveConfigManager = new FestiveConfigManager().runSanta();
    private final SeasonsLite seasonsLite = SeasonsLite.getInstance();

    /**
     * The NPC this instance has found or created, or null when none is known.
     */
    private NPC santa = null;

    public static FestiveSystem getInstance() {
        return instance;
    }

    public void run() {
        instance = this;
        // Reads "Date.days" and "Date.months" from the plugin config; only day 24 of month 12
        // spawns, and any other date removes.
        if (SeasonsLite.getInstance().getConfig().getInt("Date.days") == 24 && SeasonsLite.getInstance().getConfig().getInt("Date.months") == 12) {
            spawnSanta();
        } else {
            despawnSanta();
        }
    }

    /**
     * Needs both Citizens and the santa option enabled. Reuses the existing santa NPC if one is
     * known or registered under the santa name, otherwise creates a new one.
     */
    private void spawnSanta() {
        if (seasonsLite.citizensEnabled) {
            System.out.println("citizens en");
            if (festiveConfigManager.santaEnabled) {
                System.out.println("santa en");
                if (santa == null) {
                    // A registry lookup by name lets an NPC from an earlier load be reused instead
                    // of creating a duplicate.
                    santa = findSanta();
                }
                if (santa == null) {
                    santa = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, festiveConfigManager.santaName);
                }
                // The skin name is written on every spawn call, including for a reused NPC, so a
                // config change takes effect on the next run.
                santa.data().setPersistent("player-skin-name", festiveConfigManager.santaSkinName);
                if (!santa.isSpawned()) {
                    santa.spawn(festiveConfigManager.santaLoc);
                }
            }
        }
    }

    /**
     * Compares names case-insensitively and returns the first match in registry order, or null if
     * none matches.
     */
    private NPC findSanta() {
        for (NPC npc : CitizensAPI.getNPCRegistry()) {
            if (npc.getName().equalsIgnoreCase(festiveConfigManager.santaName)) {
                return npc;
            }
        }
        return null;
    }

    @EventHandler
    public void onNPCClick(NPCRightClickEvent e) {
        Player clicker = e.getClicker();
        NPC npc = e.getNPC();
        // Any NPC with the santa name, case-insensitively, opens the menu, whether or not it is
        // the cached one.
        if (npc.getName().equalsIgnoreCase(festiveConfigManager.santaName)) {
            MenuManager manager = SeasonsLite.getInstance().menuManager;
            // The menu manager's run is called before each opening.
            manager.run();
            manager.openInventory(clicker);
            e.setCancelled(true);
        }
    }

    /**
     * Despawns the NPC if spawned, then destroys and deregisters it.
     */
    public void despawnSanta() {
        // When nothing is cached, for example on a fresh instance, nothing is removed, and an NPC
        // that exists only in the registry stays in place.
        if (santa != null) {
            if (santa.isSpawned()) {
                santa.despawn();
            }
            santa.destroy();
            CitizensAPI.getNPCRegistry().deregister(santa);
            santa = null;
        }
    }
}
