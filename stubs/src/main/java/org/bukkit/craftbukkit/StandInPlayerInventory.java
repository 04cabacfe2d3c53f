// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player's 36 slots and four armour slots. */
final class StandInPlayerInventory implements PlayerInventory {
    private final HumanEntity holder;
    private final ItemStack[] items = new ItemStack[36];
    private final ItemStack[] armor = new ItemStack[4];

    StandInPlayerInventory(HumanEntity holder) {
        this.holder = holder;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public String getTitle() {
        return "container.inventory";
    }

    @Override
    public HumanEntity getHolder() {
        return holder;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    @Override
    public void clear() {
        java.util.Arrays.fill(items, null);
        java.util.Arrays.fill(armor, null);
    }

    @Override
    public ItemStack getHelmet() {
        return armor[3];
    }

    @Override
    public ItemStack getChestplate() {
        return armor[2];
    }

    @Override
    public ItemStack getLeggings() {
        return armor[1];
    }

    @Override
    public ItemStack getBoots() {
        return armor[0];
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        armor[3] = helmet;
    }

    @Override
    public void setChestplate(ItemStack chestplate) {
        armor[2] = chestplate;
    }

    @Override
    public void setLeggings(ItemStack leggings) {
        armor[1] = leggings;
    }

    @Override
    public void setBoots(ItemStack boots) {
        armor[0] = boots;
    }
}
