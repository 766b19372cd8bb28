/*
 * Each instance is one fresh server in its own temporary folder, with config.yml lines and a
 * bStats config written before any plugin loads. It then loads every plugin.yml on the test class
 * path, optionally leaving out the NBT API, enables them and waits for their async tasks. The
 * other methods are thin wrappers over console lines, entity lookup, chat history, event dispatch
 * and the plugin's data files. bStatsData reaches into the bStats executor by reflection to force
 * a submission at once. The HTTPS update host is one static server shared by all instances.
 */
package me.midedor.summonfriendlymob;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import com.sun.net.httpserver.HttpsServer;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import standin.Console;
import standin.updates.UpdateHost;

/** The tests' server: the part's plugin loaded from its plugin.yml by the stand-in server, driven by console lines. */
public class StandIn {
    /**
     * Started lazily by the first constructor call and kept for later servers. A test that stops
     * it must set it back to null so the next instance starts a new one.
     */
    static HttpsServer updateHost;

    final Server server;
    final Console console;

    /** Config lines ("key value") are written into config.yml before the plugin is enabled. */
    StandIn(String minecraftVersion, boolean withNbtApi, String... config) throws Exception {
        if (updateHost == null) {
            updateHost = UpdateHost.start();
        }
        File folder = Files.createTempDirectory("server").toFile();
        server = new Server(minecraftVersion, new File(folder, "plugins"));
        console = new Console(server);
        // logSentData makes bStats write its payload to the server log, and bStatsData reads the
        // charts from that log line.
        Files.createDirectories(folder.toPath().resolve("plugins/bStats"));
        Files.writeString(folder.toPath().resolve("plugins/bStats/config.yml"), "enabled: true\nserverUuid: test\nlogSentData: true\n");
        // These lines go in before loadPlugin, so the plugin reads them on its first enable and
        // adds any keys that are missing.
        for (String line : config) {
            console.execute("edit plugins/SummonFriendlyMobs/config.yml " + line);
        }
        ClassLoader loader = getClass().getClassLoader();
        // Every plugin.yml resource is a candidate, both the part's plugin and its dependencies. A
        // URL containing "nbtapi" in any case is skipped unless withNbtApi is set.
        for (URL pluginYml : Collections.list(loader.getResources("plugin.yml"))) {
            if (withNbtApi || !pluginYml.toString().toLowerCase().contains("nbtapi")) {
                server.loadPlugin(pluginYml, loader);
            }
        }
        server.enablePlugins();
        // Waiting here lets the async update check and downloads log their results before a test
        // reads the log.
        server.getScheduler().awaitAsync();
    }

    StandIn run(String... lines) {
        for (String line : lines) {
            console.execute(line);
        }
        return this;
    }

    Entity entity(String ref) {
        return console.entity(ref);
    }

    Player player(String name) {
        return (Player) console.entity(name);
    }

    String last(String player) {
        // "console" names the console sender. An empty history yields "", so a contains check
        // fails instead of throwing.
        List<String> messages = player.equals("console") ? console.getSender().messages() : player(player).messages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    boolean cancelled(Event event) {
        return server.callEvent(event).isCancelled();
    }

    String file(String name) throws IOException {
        return Files.readString(server.getWorldContainer().toPath().resolve("plugins/SummonFriendlyMobs/" + name));
    }

    /** Has the newest bStats scheduler submit now, and returns the data it sends with the charts. */
    String bStatsData() throws Exception {
        // Every StandIn in the JVM starts its own bStats thread. The one with the highest id
        // belongs to the newest server.
        Thread thread = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("bStats-Metrics"))
                .max((a, b) -> Long.compare(a.getId(), b.getId())).orElseThrow();
        // The thread's target is the executor's worker, and this$0 is its enclosing
        // ScheduledThreadPoolExecutor. Running the head of its queue performs the scheduled submit
        // now instead of after its delay.
        Object worker = field(Thread.class, "target").get(thread);
        ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) field(worker.getClass(), "this$0").get(worker);
        executor.getQueue().peek().run();
        // One server tick lets any work the submit hands to the server scheduler run.
        server.getScheduler().tick(1);
        // This polls up to 100 times, 20 ms apart, about two seconds in all. Copying the log first
        // avoids reading it while the sending thread appends to it.
        for (int wait = 0; wait < 100; wait++) {
            String sent = List.copyOf(server.log()).stream().filter(line -> line.contains("Sent bStats metrics data")).findFirst().orElse(null);
            if (sent != null) {
                return sent;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("bStats sent nothing");
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
