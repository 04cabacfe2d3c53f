// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit.v1_15_R1;

import org.bukkit.craftbukkit.StandInServer;

/** A server of version v1_15_R1, a version the plugin does not support: all of it is in StandInServer. */
public class CraftServer extends StandInServer {
}
