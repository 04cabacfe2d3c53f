// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit.v1_14_R1;

import org.bukkit.craftbukkit.StandInServer;

/** The server of version v1_14_R1: all of it is in StandInServer; the package names the version. */
public class CraftServer extends StandInServer {
    public CraftServer() {
    }
}
