// Stand-in of the Paper API (see README): only the members SummonFriendlyMob and bStats call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A task that runs at a tick, and again every period ticks when period is above 0. */
public class BukkitTask {
    private final Plugin owner;
    private final Runnable task;
    private final long period;
    private long nextRun;
    private boolean cancelled;

    public BukkitTask(Plugin owner, Runnable task, long nextRun, long period) {
        this.owner = owner;
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    public Plugin getOwner() {
        return owner;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Runs the task when it is due at this tick; answers whether it stays scheduled. */
    public boolean runIfDue(long tick) {
        if (cancelled || !owner.isEnabled()) {
            return false;
        }
        if (tick < nextRun) {
            return true;
        }
        nextRun = tick + period;
        task.run();
        return period > 0 && !cancelled;
    }
}
