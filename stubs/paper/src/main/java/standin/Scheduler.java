// Stand-in of the Paper server (see README): plays the game's part for the plugins it loads.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Runs tasks on the main thread by tick, and async tasks on threads of their own that the console can wait for. */
public class Scheduler implements BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final List<Future<?>> asyncTasks = new ArrayList<>();
    private final Map<Runnable, Long> gameActions = new LinkedHashMap<>();
    private final ExecutorService async = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "async task");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    private BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        asyncTasks.add(async.submit(task));
        return new BukkitTask(plugin, task, currentTick, 0);
    }

    /** Waits until every async task started so far has finished. */
    public void awaitAsync() {
        List<Future<?>> started;
        synchronized (this) {
            started = new ArrayList<>(asyncTasks);
            asyncTasks.clear();
        }
        for (Future<?> task : started) {
            try {
                task.get();
            } catch (InterruptedException | ExecutionException e) {
                Bukkit.getServer().log("SEVERE: async task failed: " + e.getCause());
            }
        }
    }

    /** An action of the game's own, run delay ticks ahead after the plugins' tasks of that tick, as the world ticks after them. */
    public void later(long delay, Runnable action) {
        gameActions.put(action, currentTick + delay);
    }

    /** Advances the main thread by ticks, running the tasks that fall due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (BukkitTask task : new ArrayList<>(tasks)) {
                try {
                    if (!task.runIfDue(currentTick)) {
                        tasks.remove(task);
                    }
                } catch (RuntimeException e) {
                    Bukkit.getServer().log("SEVERE: task of " + task.getOwner().getName() + " failed: " + e);
                }
            }
            for (Map.Entry<Runnable, Long> action : new ArrayList<>(gameActions.entrySet())) {
                if (action.getValue() <= currentTick) {
                    gameActions.remove(action.getKey());
                    action.getKey().run();
                }
            }
        }
    }

    public void shutdown() {
        awaitAsync();
        async.shutdown();
    }
}
