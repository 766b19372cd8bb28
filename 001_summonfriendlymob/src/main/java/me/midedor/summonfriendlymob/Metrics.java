package me.midedor.summonfriendlymob;

import java.util.concurrent.Callable;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's bStats glue: hands the plugin and its charts on to the bStats library, which the build shades
 * into the plugin's own package.
 */
public class Metrics {
    private final org.bstats.bukkit.Metrics metrics;

    public Metrics(JavaPlugin plugin, int serviceId) {
        metrics = new org.bstats.bukkit.Metrics(plugin, serviceId);
    }

    public void addCustomChart(SimplePie chart) {
        metrics.addCustomChart(chart);
    }

    public static class SimplePie extends org.bstats.charts.SimplePie {
        public SimplePie(String chartId, Callable<String> callable) {
            super(chartId, callable);
        }
    }
}
