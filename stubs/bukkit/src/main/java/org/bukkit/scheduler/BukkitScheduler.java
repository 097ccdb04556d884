// Stand-in for the Bukkit API's BukkitScheduler (no registry serves the Bukkit API): runs plugins'
// repeating tasks on the server's tick loop, counted in ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<Task> tasks = new ArrayList<Task>();
    private long currentTick;

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, currentTick + delay, period));
        return tasks.size();
    }

    /** One tick: runs each task that is due and whose plugin is enabled. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<Task>(tasks)) {
            if (task.nextRun <= currentTick) {
                task.nextRun = currentTick + Math.max(1, task.period);
                if (task.plugin.isEnabled()) {
                    task.runnable.run();
                }
            }
        }
    }

    private static class Task {

        final Plugin plugin;
        final Runnable runnable;
        long nextRun;
        final long period;

        Task(Plugin plugin, Runnable runnable, long nextRun, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }
    }
}
