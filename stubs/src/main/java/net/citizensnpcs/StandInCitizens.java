// Stand-in for Citizens (net.citizensnpcs.api): written for the plugin SeasonsLite from its own calls; not the real Citizens.
package net.citizensnpcs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.citizensnpcs.api.npc.MetadataStore;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginLoading;

/** The Citizens plugin inside the stand-in server (no jar), and its in-memory NPC registry. */
public final class StandInCitizens extends JavaPlugin {
    public static final String VERSION = "2.0.25-standin";

    public StandInCitizens() {
    }

    /** Builds the plugin named "Citizens", as the loader builds a plugin from a jar. */
    public static StandInCitizens create(Server server, File dataFolder) {
        try {
            return PluginLoading.construct(StandInCitizens.class,
                    new PluginDescriptionFile("Citizens", VERSION, StandInCitizens.class.getName()), dataFolder, null,
                    server, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static NPCRegistry newRegistry() {
        return new Registry();
    }

    private static final class Registry implements NPCRegistry {
        private final Map<Integer, NPC> npcs = new LinkedHashMap<Integer, NPC>();
        private int nextId;

        @Override
        public synchronized NPC createNPC(EntityType type, String name) {
            if (type == null || name == null) {
                throw new IllegalArgumentException("type and name cannot be null");
            }
            StandInNPC npc = new StandInNPC(this, nextId++, name);
            npcs.put(npc.id, npc);
            return npc;
        }

        @Override
        public synchronized void deregister(NPC npc) {
            npcs.values().remove(npc);
            npc.despawn();
        }

        @Override
        public synchronized Iterator<NPC> iterator() {
            List<NPC> copy = new ArrayList<NPC>(npcs.values());
            return copy.iterator();
        }
    }

    private static final class StandInNPC implements NPC {
        private final Registry registry;
        private final int id;
        private final Store store = new Store();
        private final String name;
        private boolean spawned;

        StandInNPC(Registry registry, int id, String name) {
            this.registry = registry;
            this.id = id;
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public MetadataStore data() {
            return store;
        }

        @Override
        public boolean spawn(Location location) {
            if (location == null) {
                throw new IllegalArgumentException("location cannot be null");
            }
            if (spawned) {
                return false;
            }
            spawned = true;
            return true;
        }

        @Override
        public boolean isSpawned() {
            return spawned;
        }

        @Override
        public boolean despawn() {
            if (!spawned) {
                return false;
            }
            spawned = false;
            return true;
        }

        @Override
        public void destroy() {
            despawn();
            registry.npcs.remove(id);
        }

        @Override
        public String toString() {
            return "NPC{id=" + id + ", name=" + name + ", spawned=" + spawned + "}";
        }
    }

    private static final class Store implements MetadataStore {
        private final Map<String, Object> values = new HashMap<String, Object>();

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(String key) {
            return (T) values.get(key);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(String key, T def) {
            Object v = values.get(key);
            return v == null ? def : (T) v;
        }

        @Override
        public boolean has(String key) {
            return values.containsKey(key);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }

        @Override
        public void set(String key, Object data) {
            values.put(key, data);
        }

        @Override
        public void setPersistent(String key, Object data) {
            values.put(key, data);
        }
    }
}
