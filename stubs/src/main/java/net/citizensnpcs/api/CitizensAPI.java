// Stand-in for Citizens (net.citizensnpcs.api): written for the plugin SeasonsLite from its own calls; not the real Citizens.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;

/** Entry to the NPC registry of the running Citizens plugin. */
public final class CitizensAPI {
    private static volatile NPCRegistry registry;

    private CitizensAPI() {
    }

    /** The registry; IllegalStateException when the server runs without Citizens. */
    public static NPCRegistry getNPCRegistry() {
        NPCRegistry r = registry;
        if (r == null) {
            throw new IllegalStateException("no implementation set");
        }
        return r;
    }

    /** Stand-in only: the server sets a fresh registry (or none) each time it starts. */
    public static void standInSetRegistry(NPCRegistry newRegistry) {
        registry = newRegistry;
    }
}
