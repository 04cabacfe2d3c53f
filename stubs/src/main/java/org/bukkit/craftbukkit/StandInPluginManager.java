// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginLoading;

/** Loads plugin jars by their plugin.yml, enables and disables them, and delivers events to listeners. */
final class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final Logger log;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<Plugin>();
    private final Map<String, Plugin> lookupNames = new LinkedHashMap<String, Plugin>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<Registration>();

    private static final class Registration {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final Class<?> eventType;

        Registration(Plugin plugin, Listener listener, Method method, Class<?> eventType) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.eventType = eventType;
        }
    }

    StandInPluginManager(StandInServer server) {
        this.server = server;
        this.log = server.getLogger();
    }

    /** Adds a plugin built inside the stand-in (Citizens). */
    void addPlugin(Plugin plugin) {
        plugins.add(plugin);
        lookupNames.put(plugin.getName(), plugin);
    }

    /** Loads every *.jar of the folder, sorted by file name, then names each one loaded. */
    List<Plugin> loadPlugins(File directory) {
        List<Plugin> loaded = new ArrayList<Plugin>();
        File[] files = directory.listFiles();
        if (files == null) {
            return loaded;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (!file.isFile() || !file.getName().endsWith(".jar")) {
                continue;
            }
            try {
                Plugin plugin = loadPlugin(file);
                loaded.add(plugin);
            } catch (Throwable ex) {
                log.log(Level.SEVERE, "Could not load '" + directory.getName() + File.separator + file.getName()
                        + "' in folder '" + directory.getName() + "'", ex);
            }
        }
        for (Plugin plugin : loaded) {
            log.info("[" + plugin.getName() + "] Loading " + plugin.getDescription().getFullName());
        }
        return loaded;
    }

    private Plugin loadPlugin(File file) throws Exception {
        PluginDescriptionFile description;
        JarFile jar = new JarFile(file);
        try {
            JarEntry entry = jar.getJarEntry("plugin.yml");
            if (entry == null) {
                throw new java.io.FileNotFoundException("Jar does not contain plugin.yml");
            }
            InputStream in = jar.getInputStream(entry);
            try {
                description = new PluginDescriptionFile(in);
            } finally {
                in.close();
            }
        } finally {
            jar.close();
        }
        if (lookupNames.containsKey(description.getName())) {
            throw new IllegalStateException("Ambiguous plugin name `" + description.getName() + "'");
        }
        File dataFolder = new File(file.getParentFile(), description.getName());
        StandInPluginClassLoader loader = new StandInPluginClassLoader(file.toURI().toURL(),
                StandInServer.class.getClassLoader());
        Class<?> main = Class.forName(description.getMain(), true, loader);
        Class<? extends JavaPlugin> pluginClass = main.asSubclass(JavaPlugin.class);
        JavaPlugin plugin = PluginLoading.construct(pluginClass, description, dataFolder, file, server, loader);
        addPlugin(plugin);
        return plugin;
    }

    void enablePlugins() {
        for (Plugin plugin : plugins) {
            if (!plugin.isEnabled()) {
                enablePlugin(plugin);
            }
        }
    }

    /** Disables every plugin, last loaded first. */
    void disablePlugins() {
        List<Plugin> reversed = new ArrayList<Plugin>(plugins);
        java.util.Collections.reverse(reversed);
        for (Plugin plugin : reversed) {
            disablePlugin(plugin);
        }
    }

    /** Forgets every plugin and listener (their class loaders are left to the garbage collector). */
    void clearPlugins() {
        disablePlugins();
        plugins.clear();
        lookupNames.clear();
        registrations.clear();
    }

    /** The command of that name or alias among the enabled plugins' plugin.yml, or null. */
    PluginCommand findCommand(String label) {
        String lower = label.toLowerCase();
        for (Plugin plugin : plugins) {
            if (plugin instanceof JavaPlugin) {
                for (PluginCommand cmd : ((JavaPlugin) plugin).standInCommands()) {
                    if (cmd.getName().equalsIgnoreCase(lower)) {
                        return cmd;
                    }
                }
            }
        }
        for (Plugin plugin : plugins) {
            if (plugin instanceof JavaPlugin) {
                for (PluginCommand cmd : ((JavaPlugin) plugin).standInCommands()) {
                    for (String alias : cmd.getAliases()) {
                        if (alias.equalsIgnoreCase(lower)) {
                            return cmd;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public Plugin getPlugin(String name) {
        return lookupNames.get(name.replace(' ', '_'));
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return isPluginEnabled(plugin);
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.contains(plugin) && plugin.isEnabled();
    }

    void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        log.info("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
        try {
            if (plugin instanceof JavaPlugin) {
                PluginLoading.setEnabled((JavaPlugin) plugin, true);
            } else {
                plugin.onEnable();
            }
        } catch (Throwable ex) {
            log.log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", ex);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        log.info("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
        try {
            if (plugin instanceof JavaPlugin) {
                PluginLoading.setEnabled((JavaPlugin) plugin, false);
            } else {
                plugin.onDisable();
            }
        } catch (Throwable ex) {
            log.log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", ex);
        }
        ((StandInScheduler) server.getScheduler()).cancelTasks(plugin);
        for (Registration r : registrations) {
            if (r.plugin == plugin) {
                registrations.remove(r);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (plugin == null || listener == null) {
            throw new IllegalArgumentException("Listener and plugin cannot be null");
        }
        java.util.Set<Method> methods = new java.util.LinkedHashSet<Method>(Arrays.asList(listener.getClass().getMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                log.severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            registrations.add(new Registration(plugin, listener, method, params[0]));
        }
    }

    void callEvent(Event event) {
        for (Registration r : registrations) {
            if (!r.eventType.isAssignableFrom(event.getClass())) {
                continue;
            }
            if (!r.plugin.isEnabled()) {
                continue;
            }
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException ex) {
                log.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + r.plugin.getDescription().getFullName(), ex.getCause());
            } catch (Throwable ex) {
                log.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + r.plugin.getDescription().getFullName(), ex);
            }
        }
    }
}
