// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** A chest inventory: its size and title (it holds no items in the stand-in). */
final class StandInInventory implements Inventory {
    private final int size;
    private final String title;

    StandInInventory(InventoryHolder holder, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        }
        this.size = size;
        this.title = title == null ? "Chest" : title;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
