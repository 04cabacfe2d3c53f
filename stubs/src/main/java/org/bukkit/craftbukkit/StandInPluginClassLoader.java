// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * One plugin jar's class loader, the server's loader as parent. Classes and resources the jar holds
 * come from the jar first (so a plugin also found on a test classpath is still loaded afresh from its
 * jar, as on a real server where the plugin is never on the server's classpath); the host API
 * (org.bukkit, net.minecraft.server, net.citizensnpcs, SnakeYAML, the JDK) always comes from the server.
 */
final class StandInPluginClassLoader extends URLClassLoader {
    static {
        ClassLoader.registerAsParallelCapable();
    }

    StandInPluginClassLoader(URL jar, ClassLoader parent) {
        super(new URL[] {jar}, parent);
    }

    private static boolean isHost(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("sun.")
                || name.startsWith("jdk.") || name.startsWith("org.bukkit.") || name.startsWith("net.minecraft.")
                || name.startsWith("net.citizensnpcs.") || name.startsWith("org.yaml.snakeyaml.");
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null && !isHost(name)) {
                try {
                    c = findClass(name);
                } catch (ClassNotFoundException ignored) {
                    // not in the jar: ask the server
                }
            }
            if (c == null) {
                return super.loadClass(name, resolve);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : super.getResource(name);
    }
}
