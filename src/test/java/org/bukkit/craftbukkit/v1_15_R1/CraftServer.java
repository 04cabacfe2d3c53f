package org.bukkit.craftbukkit.v1_15_R1;

import org.bukkit.craftbukkit.StandInServer;

/**
 * Test stand-in: a server of a version the plugin does not support.
 */
public class CraftServer extends StandInServer {
}
