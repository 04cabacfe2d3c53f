// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/** A world with a name, a time and weather; every block is air in plains. */
final class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private long fullTime;
    private boolean storm;
    private boolean thundering;
    private final java.util.Map<Long, Biome> biomes = new java.util.concurrent.ConcurrentHashMap<Long, Biome>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getTime() {
        long time = fullTime % 24000;
        return time < 0 ? time + 24000 : time;
    }

    @Override
    public void setTime(long time) {
        long margin = (time - getFullTime()) % 24000;
        if (margin < 0) {
            margin += 24000;
        }
        setFullTime(getFullTime() + margin);
    }

    @Override
    public long getFullTime() {
        return fullTime;
    }

    @Override
    public void setFullTime(long time) {
        this.fullTime = time;
    }

    @Override
    public boolean hasStorm() {
        return storm;
    }

    @Override
    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    @Override
    public boolean isThundering() {
        return thundering;
    }

    @Override
    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<Player>();
        for (Player p : server.getOnlinePlayers()) {
            if (p.getWorld() == this) {
                list.add(p);
            }
        }
        return list;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    Biome biomeAt(int x, int z) {
        Biome b = biomes.get(((long) x << 32) ^ (z & 0xffffffffL));
        return b == null ? Biome.PLAINS : b;
    }

    void setBiomeAt(int x, int z, Biome biome) {
        biomes.put(((long) x << 32) ^ (z & 0xffffffffL), biome);
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public Chunk getChunkAt(final int x, final int z) {
        final World world = this;
        return new Chunk() {
            @Override
            public int getX() {
                return x;
            }

            @Override
            public int getZ() {
                return z;
            }

            @Override
            public World getWorld() {
                return world;
            }

            @Override
            public Block getBlock(int bx, int by, int bz) {
                return getBlockAt((x << 4) | bx, by, (z << 4) | bz);
            }
        };
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra, T data) {
        // no one sees it
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }

    static final class StandInBlock implements Block {
        private final StandInWorld world;
        private final int x;
        private final int y;
        private final int z;

        StandInBlock(StandInWorld world, int x, int y, int z) {
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public Material getType() {
            return Material.AIR;
        }

        @Override
        public Biome getBiome() {
            return world.biomeAt(x, z);
        }

        @Override
        public void setBiome(Biome biome) {
            world.setBiomeAt(x, z, biome);
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public Chunk getChunk() {
            return world.getChunkAt(x >> 4, z >> 4);
        }

        @Override
        public Location getLocation() {
            return new Location(world, x, y, z);
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getZ() {
            return z;
        }
    }
}
