// Stand-in of the Bukkit API, written for ColorGradient: a task run later on the server's
// scheduler thread, 20 ticks a second.
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable
{

    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(task ->
    {
        Thread thread = new Thread(task, "Scheduler");
        thread.setDaemon(true);
        return thread;
    });

    private ScheduledFuture<?> task;

    /**
     * Ignores the plug-in, so disabling it cancels nothing, unlike Bukkit, and returns no
     * BukkitTask.
     */
    public synchronized void runTaskLaterAsynchronously(Plugin plugin, long delay)
    {
        task = scheduler.schedule(this, delay * 50, TimeUnit.MILLISECONDS);
    }

    public synchronized void cancel()
    {
        if (task != null)
        {
            task.cancel(false);
        }
    }
}
