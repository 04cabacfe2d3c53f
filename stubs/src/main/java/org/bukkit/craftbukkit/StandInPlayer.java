// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffectType;

/**
 * The one player implementation; each version's org.bukkit.craftbukkit.vX.entity.CraftPlayer extends it
 * and adds getHandle(). Ops have every permission, other players none.
 */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final Location location;
    private boolean online;
    private double health = 20.0;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory();

    public StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        World world = server.getWorlds().get(0);
        this.location = new Location(world, 0.5, 64.0, 0.5);
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isSprinting() {
        return false;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > 20.0) {
            throw new IllegalArgumentException("Health must be between 0 and 20.0, but was " + health);
        }
        this.health = health;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The block at the eye location (the stand-in world has nothing to look at). */
    @Override
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        return getWorld().getBlockAt(getEyeLocation());
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public void sendMessage(String message) {
        server.println("[to " + name + "] " + message);
    }

    @Override
    public void sendMessage(String[] messages) {
        for (String m : messages) {
            sendMessage(m);
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.isOp(name);
    }

    @Override
    public void chat(String message) {
        server.playerChat(this, message);
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public Location getEyeLocation() {
        return location.clone().add(0, 1.62, 0);
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return false;
    }

    /** Prints which inventory opened, by its title. */
    @Override
    public void openInventory(Inventory inventory) {
        server.println("[inventory] " + name + " opened \"" + inventory.getTitle() + "\" (" + inventory.getSize()
                + " slots)");
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /** Prints one line naming the particle that reached this player. */
    @Override
    public <T> void spawnParticle(Particle particle, Location loc, int count, double offsetX, double offsetY,
            double offsetZ, double extra, T data) {
        server.println("[particle] " + name + " <- " + particle + " x" + count + " at " + loc.getX() + ","
                + loc.getY() + "," + loc.getZ() + (data == null ? "" : " " + data));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + "}";
    }
}
