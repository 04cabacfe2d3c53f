// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

/** The console: its messages are printed as they are (section-sign colour codes kept). */
final class StandInConsoleSender implements ConsoleCommandSender {
    private final StandInServer server;

    StandInConsoleSender(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.println(message);
    }

    @Override
    public void sendMessage(String[] messages) {
        for (String m : messages) {
            sendMessage(m);
        }
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
