// Stand-in for Citizens (net.citizensnpcs.api): written for the plugin SeasonsLite from its own calls; not the real Citizens.
package net.citizensnpcs.api.npc;

public interface MetadataStore {
    <T> T get(String key);

    <T> T get(String key, T def);

    boolean has(String key);

    void remove(String key);

    void set(String key, Object data);

    void setPersistent(String key, Object data);
}
