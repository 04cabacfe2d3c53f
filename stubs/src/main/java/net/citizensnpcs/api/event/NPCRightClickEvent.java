// Stand-in for Citizens (net.citizensnpcs.api): written for the plugin SeasonsLite from its own calls; not the real Citizens.
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** A player right-clicked an NPC. */
public class NPCRightClickEvent extends Event implements Cancellable {
    private final NPC npc;
    private final Player clicker;
    private boolean cancelled;

    public NPCRightClickEvent(NPC npc, Player clicker) {
        this.npc = npc;
        this.clicker = clicker;
    }

    public NPC getNPC() {
        return npc;
    }

    public Player getClicker() {
        return clicker;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
