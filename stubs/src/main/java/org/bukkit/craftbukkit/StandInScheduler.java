// Stand-in for the Minecraft server (CraftBukkit): written for the plugin SeasonsLite; not the real CraftBukkit.
package org.bukkit.craftbukkit;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Records scheduled tasks and hands out ids; the stand-in has no ticks, so nothing ever runs. */
final class StandInScheduler implements BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger(1);
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<Integer, Task>();

    private static final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;

        Task(int id, Plugin owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    private Task add(Plugin plugin, Runnable task) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (task == null) {
            throw new IllegalArgumentException("Task cannot be null");
        }
        Task t = new Task(ids.getAndIncrement(), plugin);
        tasks.put(t.id, t);
        return t;
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task).id;
    }

    @Override
    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    /** Forgets the plugin's tasks (when it is disabled). */
    void cancelTasks(Plugin plugin) {
        for (Iterator<Task> it = tasks.values().iterator(); it.hasNext();) {
            if (it.next().owner == plugin) {
                it.remove();
            }
        }
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task);
    }
}
