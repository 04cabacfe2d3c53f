// Stand-in for the Minecraft server (Bukkit API): written for the plugin SeasonsLite from its own calls; not the real Bukkit.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in only (no such class in Bukkit): how the stand-in server builds a plugin. It holds the
 * "plugin being loaded" while the main class's no-arg constructor runs, so that JavaPlugin's
 * constructor already knows its description, data folder, server and class loader.
 */
public final class PluginLoading {
    static final ThreadLocal<PluginLoading> CURRENT = new ThreadLocal<PluginLoading>();

    final PluginDescriptionFile description;
    final File dataFolder;
    final File file;
    final Server server;
    final ClassLoader classLoader;

    private PluginLoading(PluginDescriptionFile description, File dataFolder, File file, Server server,
            ClassLoader classLoader) {
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        this.server = server;
        this.classLoader = classLoader;
    }

    /** Instantiates {@code mainClass} (a JavaPlugin) through its no-arg constructor. */
    public static <T extends JavaPlugin> T construct(Class<T> mainClass, PluginDescriptionFile description,
            File dataFolder, File file, Server server, ClassLoader classLoader) throws ReflectiveOperationException {
        PluginLoading previous = CURRENT.get();
        CURRENT.set(new PluginLoading(description, dataFolder, file, server, classLoader));
        try {
            java.lang.reflect.Constructor<T> ctor = mainClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } finally {
            if (previous == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(previous);
            }
        }
    }

    /** Marks a plugin enabled or disabled and runs its onEnable / onDisable (exceptions pass through). */
    public static void setEnabled(JavaPlugin plugin, boolean enabled) {
        plugin.setEnabled(enabled);
    }
}
