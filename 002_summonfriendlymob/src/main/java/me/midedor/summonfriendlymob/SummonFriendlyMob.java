/*
 * Lets players summon mobs, by command or with tagged spawn eggs, that will not target the player
 * who summoned them, and with UniversallyFriendly on, any player. Ownership is kept in two
 * in-memory maps keyed by entity UUID: summonerMap for every summoned mob and wardenMap for
 * wardens only. Commands fill these maps. Event handlers read them to cancel targeting and some
 * damage, and copy ownership across transformations, slime splits and evoker vexes. A repeating
 * task uses wardenMap to clear wardens' anger. onEnable runs setupConfig before reading the flags,
 * and those flags decide what starts next; onDisable and /sfmreload write the maps back to files
 * in a SummonFriendlyMobs folder beside the plugin's data folder.
 */
package me.midedor.summonfriendlymob;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Callable;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Drowned;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Evoker;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.MagmaCube;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Pig;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Piglin;
import org.bukkit.entity.PiglinBrute;
import org.bukkit.entity.Player;
import org.bukkit.entity.PufferFish;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Stray;
import org.bukkit.entity.Vex;
import org.bukkit.entity.Warden;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Plugin entry point and event listener in one object. The command classes below are inner
 * (non-static) classes, so they read and write this object's flags and maps directly. A reload
 * that changes a flag is therefore seen by every command on its next use.
 */
public class SummonFriendlyMob extends JavaPlugin implements Listener {

    /**
     * The check in onEnable is a substring match, and "1.19" is itself in this list. Any server
     * version string containing "1.19" therefore passes, whatever follows it.
     */
    private static final List<String> SUPPORTED_VERSIONS = Arrays.asList(
            "1.19", "1.19.1", "1.19.2", "1.19.3",  "1.19.4");
    /**
     * Maps a summoned entity's UUID to its summoner's player UUID. Wardens are put here as well as
     * in wardenMap. The same map object is handed to AttackCommand, so entries added here are
     * visible there at once.
     */
    private final Map<UUID, UUID> summonerMap = new HashMap<>();
    /**
     * Set to this in onEnable and used as the owner for metadata and delayed tasks; it is null
     * until onEnable runs.
     */
    private Plugin plugin;
    private FileConfiguration config;
    /**
     * These flags mirror keys of the same names in config.yml. onEnable sets them, and
     * ReloadCommand overwrites them, so handlers that test them at call time pick up reloaded
     * values.
     */
    private boolean FriendlyWarden;
    private boolean UniversallyFriendly;
    private boolean SaveFriendliness;
    private boolean SaveWardenFriendliness;
    private boolean UpdateNotifier;
    private boolean AllowAttack;
    private boolean AllowCustomMobSettings;
    /**
     * Period of the warden anger task in server ticks, passed straight to runTaskTimer; the
     * default of 1 makes it run every tick.
     */
    private long WardenCheckInterval;
    /**
     * Maps a warden's UUID to its summoner's UUID. It is read by the anger-clearing task and
     * /attack, and persisted to warden_data.yml when SaveWardenFriendliness is on.
     */
    private final Map<UUID, UUID> wardenMap = new HashMap<>();
    private File wardenDataFile;
    /**
     * Created lazily by loadWardenData or saveWardenData and then reused, so a save writes into
     * the same YAML object a load read from.
     */
    private FileConfiguration wardenDataConfig;
    /**
     * Reassigned on each getMobSettings call, which reads mobs.yml from disk again every time.
     */
    private FileConfiguration mobConfig;
    private File mobConfigFile;
    /**
     * Handle of the repeating anger-clearing task; kept so ReloadCommand can cancel it before it
     * may start a new one.
     */
    private BukkitTask wardenTask;
    /**
     * Computed once at construction and again in onEnable; both resolve to a SummonFriendlyMobs
     * folder next to this plugin's own data folder.
     */
    File pluginsFolder = getDataFolder().getParentFile();
    File sfmfolder = new File(pluginsFolder, "SummonFriendlyMobs");

    @Override
    public void onEnable() {
        // Recomputed here, so the paths are settled before setupConfig and the load methods use
        // sfmfolder.
        pluginsFolder = getDataFolder().getParentFile();
        sfmfolder = new File(pluginsFolder, "SummonFriendlyMobs");

        plugin = this;
        int pluginId = 23162;
        // The Metrics object is created before the compatibility check, and the custom charts are
        // added to it further down once the flags are known.
        Metrics metrics = new Metrics(this, pluginId);

        String version = Bukkit.getVersion();
        // Example: a version string containing "(MC: 1.19.4)" matches through the "1.19" entry,
        // while one containing only "1.20.1" matches none and disables the plugin.
        boolean compatible = SUPPORTED_VERSIONS.stream()
                .anyMatch(version::contains);

        if (!compatible) {
            getLogger().severe("This version of the plugin is only compatible with Minecraft version 1.19.x");
            // Returning right after disabling keeps commands, listeners and tasks from being
            // registered for an unsupported server.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // One instance of each class serves as both executor and tab completer for its command.
        SummonFriendlyMobCommand commandExecutor = new SummonFriendlyMobCommand();
        GiveSpecialSpawnEggCommand giveSpawnEggCommand = new GiveSpecialSpawnEggCommand();

        getCommand("summonfriendlymob").setExecutor(commandExecutor);
        getCommand("summonfriendlymob").setTabCompleter(commandExecutor);
        getCommand("givespecialspawnegg").setExecutor(giveSpawnEggCommand);
        getCommand("givespecialspawnegg").setTabCompleter(giveSpawnEggCommand);
        // AttackCommand keeps its own reference to summonerMap; it is the same map object, not a
        // copy.
        getCommand("attack").setExecutor(new AttackCommand(summonerMap));
        getCommand("mobs").setExecutor(new MobsCommand());
        getCommand("sfmreload").setExecutor(new ReloadCommand(this));

        // Registered with a default of TRUE, so every player holds it unless a permissions setup
        // removes it.
        getServer().getPluginManager().addPermission(new Permission("summonfriendlymob.check", PermissionDefault.TRUE));

        Bukkit.getPluginManager().registerEvents(this, this);

        // setupConfig must run first. It creates config.yml and writes any missing keys, so the
        // reads below find values, or fall back to the same defaults.
        setupConfig();

        // The defaults here match the ones setupConfig writes, so a key that failed to save still
        // reads as the same value.
        FriendlyWarden = config.getBoolean("FriendlyWarden", false);
        WardenCheckInterval = config.getLong("WardenCheckInterval", 1);
        UniversallyFriendly = config.getBoolean("UniversallyFriendly", false);
        SaveFriendliness = config.getBoolean("SaveFriendliness", false);
        SaveWardenFriendliness = config.getBoolean("SaveWardenFriendliness", false);
        UpdateNotifier = config.getBoolean("UpdateNotifier", true);
        AllowAttack = config.getBoolean("AllowAttack", true);
        AllowCustomMobSettings = config.getBoolean("AllowCustomMobSettings", false);

        // The lambdas read the fields when a chart is sampled, not now, so values changed by
        // /sfmreload are the ones reported.
        Callable<String> fws = () -> Boolean.toString(FriendlyWarden);
        Callable<String> wcis = () -> Long.toString(WardenCheckInterval);
        Callable<String> ufs = () -> Boolean.toString(UniversallyFriendly);
        Callable<String> sfs = () -> Boolean.toString(SaveFriendliness);
        Callable<String> swfs = () -> Boolean.toString(SaveWardenFriendliness);
        Callable<String> uns = () -> Boolean.toString(UpdateNotifier);

        metrics.addCustomChart(new Metrics.SimplePie("friendlywarden", fws));
        metrics.addCustomChart(new Metrics.SimplePie("wardencheckinterval", wcis));
        metrics.addCustomChart(new Metrics.SimplePie("universallyfriendly", ufs));
        metrics.addCustomChart(new Metrics.SimplePie("savefriendliness", sfs));
        metrics.addCustomChart(new Metrics.SimplePie("savewardenfriendliness", swfs));
        metrics.addCustomChart(new Metrics.SimplePie("updatenotifier", uns));

        // Each feature starts only when its flag is on. ReloadCommand repeats this same sequence
        // after rereading the config.
        if (FriendlyWarden) {clearWardenAngerPeriodically();}

        if (SaveFriendliness) {loadSummonerMap();}

        if (SaveWardenFriendliness) {loadWardenData();}

        if (UpdateNotifier) {checkForUpdates();}

        if (AllowCustomMobSettings) {createMobConfig();}
    }

    /**
     * Runs the HTTP lookup on an asynchronous scheduler task, so a slow or failing network never
     * stalls the server thread.
     */
    public void checkForUpdates() {
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            try {
                String currentVersion = getDescription().getVersion();
                String mcVersion = getMinecraftVersion();  // Get the full Minecraft version (e.g., 1.13.1)
                String latestVersion = getLatestVersionForMinecraft(mcVersion);

                // Plain string equality, so any difference from the published version triggers the
                // warning, whichever of the two is newer. A null result means no lookup happened
                // or no entry was found, and stays silent.
                if (latestVersion != null && !currentVersion.equals(latestVersion)) {
                    getLogger().warning("Your plugin is outdated! Current version: " + currentVersion + ", Latest version for MC " + mcVersion + ": " + latestVersion);
                    getLogger().warning("Get the latest version from: https://downloads.example/plugin/summonfriendlymobs");
                }
            } catch (Exception e) {
                getLogger().severe("Failed to check for plugin updates: " + e.getMessage());
            }
        });
    }

    /**
     * Extracts the Minecraft version embedded in the server's version string. It returns null when
     * the string has no "MC: " marker, and callers then pass that null on.
     */
    private String getMinecraftVersion() {
        // Retrieve the full Minecraft version from the server (e.g., 1.13.1)
        Server server = Bukkit.getServer();
        String versionString = server.getVersion();

        // Extract the version string (like "1.13.1")
        if (versionString.contains("MC: ")) {
            // Trace: for a string ending "(MC: 1.19.4)", splitting on "MC: " leaves "1.19.4)", and
            // splitting that on ")" leaves "1.19.4".
            return versionString.split("MC: ")[1].split("\\)")[0];
        }
        return null;
    }

    /**
     * Downloads a JSON object whose keys are Minecraft versions and whose values are plugin
     * versions, and returns the value for mcVersion. It returns null on a missing key or on any
     * error.
     */
    private String getLatestVersionForMinecraft(String mcVersion) {
        try {
            // Fetch the version mapping (raw JSON file URL)
            URL url = new URL("https://updates.example/summonfriendlymobsversionchecker/main/version.json");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // The connect and read timeouts are each 5000 ms, so a dead host ends the check with
            // an exception instead of hanging the async task.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder content = new StringBuilder();
            String inputLine;

            // Lines are joined without separators, which is harmless for JSON because line breaks
            // carry no meaning there.
            while ((inputLine = in.readLine()) != null) {
                content.append(inputLine);
            }
            in.close();
            connection.disconnect();

            // Parse the JSON content
            JSONObject json = new JSONObject(content.toString());
            // The key must match the full version exactly, so "1.19.4" does not fall back to a
            // "1.19" entry.
            if (json.has(mcVersion)) {
                return json.getString(mcVersion);  // Return the version for the specific MC version
            } else {
                getLogger().warning("No specific plugin version found for Minecraft version: " + mcVersion);
                return null;
            }
        } catch (Exception e) {
            getLogger().severe("Error checking for updates: " + e.getMessage());
            return null;
        }
    }

    /**
     * Saves happen only when the matching flag is on, so with a flag off its map is lost at
     * shutdown.
     */
    @Override
    public void onDisable() {
        if (SaveFriendliness) {saveSummonerMap();}
        if (SaveWardenFriendliness) {saveWardenData();}
    }

    /**
     * Writes the whole summonerMap with Java object serialization to summonerMap.dat, replacing
     * the file's previous contents. loadSummonerMap reads it back with the same mechanism.
     */
    private void saveSummonerMap() {
        getLogger().info("Saving Friendliness...");
        try {
            if (!sfmfolder.exists()) {
                getLogger().info("Config folder not found, creating folder...");
                sfmfolder.mkdirs();
            }

            File summonmap = new File(sfmfolder, "summonerMap.dat");
            if (!summonmap.exists()) {
                try {
                    summonmap.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Try-with-resources closes both streams, so the file is flushed even if writeObject
            // throws.
            try (FileOutputStream out = new FileOutputStream(summonmap); ObjectOutputStream oos = new ObjectOutputStream(out)) {
                oos.writeObject(summonerMap);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Catches IO Exception
            getLogger().severe("Error while saving file. Please report this to PluginDev https://chat.example/invite");
        }
    }

    @SuppressWarnings("unchecked")
    private void loadSummonerMap() {
        getLogger().info("Loading Friendliness...");
        if (!sfmfolder.exists()) {
            getLogger().info("Config folder not found, creating folder...");
            sfmfolder.mkdirs();
        }

        File summonmap = new File(sfmfolder, "summonerMap.dat");

        if (summonmap.exists()) {
            try (FileInputStream in = new FileInputStream(summonmap); ObjectInputStream ois = new ObjectInputStream(in)) {
                // The cast is unchecked. The file must hold what saveSummonerMap wrote, a
                // serialized map of UUID to UUID, or later lookups will fail on the wrong types.
                Map<UUID, UUID> loadedMap = (Map<UUID, UUID>) ois.readObject();
                // Entries made since the last save are newer than the file and win over it.
                loadedMap.putAll(summonerMap);
                summonerMap.clear();
                // Clearing and refilling, rather than assigning loadedMap, keeps the same map
                // object that AttackCommand already holds.
                summonerMap.putAll(loadedMap);
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
                // Catches IO and ClassNotFound Exception
            }
        }
    }

    /**
     * Creates the folder and config.yml if needed, loads the file into config, and adds each
     * missing key with its default and an inline comment. Keys already present keep their values.
     */
    private void setupConfig() {

        if (!sfmfolder.exists()) {
            getLogger().info("Config folder not found, creating folder...");
            sfmfolder.mkdirs();
        }

        File configFile = new File(sfmfolder, "config.yml");

        if (!configFile.exists()) {
            try {
                configFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // loadConfiguration reads the file as it is now; on the first run it is the empty file
        // created just above.
        config = YamlConfiguration.loadConfiguration(configFile);

        // The same pattern repeats for each key below: set the default, attach an inline comment,
        // and save the whole file at once, so each added key is written before the next one is
        // checked.
        if (!config.contains("FriendlyWarden")) {
            config.set("FriendlyWarden", false);
            config.setInlineComments("FriendlyWarden", Collections.singletonList("Toggle whether wardens summoned by the plugin are friendly to the summoner."));

            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
                // Catches IO exception
            }
        }
        if (!config.contains("WardenCheckInterval")) {
            // Written as 1 tick, the fastest period runTaskTimer accepts, so the default anger
            // check runs every tick.
            config.set("WardenCheckInterval", 1);
            config.setInlineComments("WardenCheckInterval", Collections.singletonList("Number of ticks between each check to clear Warden's anger to its summoner"));


            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
                // Catches IO exception
            }
        }
        if (!config.contains("UniversallyFriendly")) {
            config.set("UniversallyFriendly", false);
            config.setInlineComments("UniversallyFriendly", Collections.singletonList("Toggle whether mobs summoned by this plugin are Friendly to only the summoner or to all player"));


            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
                // Catches IO exception
            }
        }
        if (!config.contains("SaveFriendliness")) {
            config.set("SaveFriendliness", false);
            config.setInlineComments("SaveFriendliness", Collections.singletonList("Toggle whether to keep friendliness of the mobs even after the server restarts"));


            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
                // Catches IO exception
            }
        }
        if (!config.contains("SaveWardenFriendliness")) {
            config.set("SaveWardenFriendliness", false);
            config.setInlineComments("SaveWardenFriendliness", Collections.singletonList("Toggle whether to keep friendliness of the wardens even after the server restarts"));


            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
                // Catches IO exception
            }
        }
        if (!config.contains("UpdateNotifier")) {
            config.set("UpdateNotifier", true);
            config.setInlineComments("UpdateNotifier", Collections.singletonList("Toggle whether to notify for newer versions of the plugin"));


            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
                // Catches IO exception
            }
        }
        if (!config.contains("AllowAttack")) {
            // AllowAttack defaults to true, unlike the other feature flags written here, so
            // /attack works on a fresh install.
            config.set("AllowAttack", true);
            config.setInlineComments("AllowAttack", Collections.singletonList("Toggle whether to allow players to use /attack command or not"));


            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
                // Catches IO exception
            }
        }
        if (!config.contains("AllowCustomMobSettings")) {
            config.set("AllowCustomMobSettings", false);
            config.setInlineComments("AllowCustomMobSettings", Collections.singletonList("Toggle whether to use settings for mobs from mobs.yml or not"));


            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
                // Catches IO exception
            }
        }
    }

    /**
     * Fetches a default mobs.yml for this server's Minecraft version, only when the file does not
     * exist yet. It then loads whatever file is there into mobConfig. An existing file is never
     * overwritten.
     */
    private void createMobConfig() {
        mobConfigFile = new File(sfmfolder, "mobs.yml");

        if (!mobConfigFile.exists()) {
            getLogger().info("mobs.yml not found. Downloading default settings...");
            try {
                String version = getMinecraftVersion();
                // Keep only the major version (e.g. "1.19" from "1.19.4")
                int minorDot = version.indexOf(".", 2);
                if (minorDot != -1) {
                    version = version.substring(0, minorDot);
                }

                // Define the URL of the file to download
                URL url = new URL("https://updates.example/summonfriendlymobsversionchecker/refs/heads/main/" + version + "/mobs.yml");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                // Save the downloaded file to the plugin folder
                try (InputStream inputStream = connection.getInputStream();
                     FileOutputStream outputStream = new FileOutputStream(mobConfigFile)) {
                    // Copies the response body in 1024-byte chunks, writing only bytesRead bytes
                    // each time, so the last partial chunk is not padded.
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }

                getLogger().info("mobs.yml downloaded successfully.");
            } catch (IOException e) {
                getLogger().severe("Failed to download mobs.yml: " + e.getMessage());
            }
        }

        // Runs whether or not a download happened, so mobConfig reflects the file present on disk
        // afterwards.
        mobConfig = YamlConfiguration.loadConfiguration(mobConfigFile);
    }

    /**
     * Rereads mobs.yml on every call, so edits to the file take effect on the next summon without
     * /sfmreload. It returns null when the file has no section for this type.
     */
    public MobSettings getMobSettings(EntityType type) {
        mobConfigFile = new File(sfmfolder, "mobs.yml");
        mobConfig = YamlConfiguration.loadConfiguration(mobConfigFile);
        // Section names are lower-case enum names, so EntityType.ZOMBIE is looked up under
        // "zombie", with keys such as "zombie.health".
        String path = type.name().toLowerCase();
        if (!mobConfig.contains(path)) return null;  // No settings found for this mob type

        // Missing fields fall back to 20.0 health and 0.2 movement speed, even though the section
        // for the type exists.
        double health = mobConfig.getDouble(path + ".health", 20.0);
        double movementSpeed = mobConfig.getDouble(path + ".movementSpeed", 0.2);

        // Retrieve displayName with a default value of type name and translate color codes
        String displayName = ChatColor.translateAlternateColorCodes('&',
                mobConfig.getString(path + ".displayName", type.name()));

        return new MobSettings(health, movementSpeed, displayName);
    }

    /**
     * Applies a MobSettings to a freshly spawned entity: custom name, then max health and current
     * health, then movement speed. A null settings object, meaning no section in mobs.yml, leaves
     * the entity unchanged.
     */
    public void applyMobSettings(LivingEntity entity, MobSettings settings) {
        if (settings == null) {
            return;
        }

        // The name is set and shown only when it differs from the entity's current name. A
        // configured name equal to the default name, for example, adds no visible name tag.
        if (settings.getDisplayName() != null && !entity.getName().equals(settings.getDisplayName())) {
            entity.setCustomName(settings.getDisplayName());
            entity.setCustomNameVisible(true);  // Show the custom name
        }
        // Set the max health attribute, assuming health is the base value
        double maxHealth = settings.getHealth();

        // Some entities lack an attribute, which getAttribute reports as null. The base value is
        // set only when the attribute exists.
        AttributeInstance healthAttribute = entity.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (healthAttribute != null) {
            healthAttribute.setBaseValue(maxHealth);
        }

        // Health is capped at the attribute's effective value, which includes any modifiers.
        // Trace: health 40 with no modifiers sets max 40 and health 40; if a modifier brought the
        // effective max to 30, health becomes 30. This keeps setHealth within the maximum Bukkit
        // allows.
        entity.setHealth(Math.min(maxHealth, entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()));

        // A speed of zero or less is treated as "not set", and the entity keeps its own movement
        // speed.
        if (settings.getMovementSpeed() > 0) {
            AttributeInstance speedAttribute = entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED);
            if (speedAttribute != null) {
                speedAttribute.setBaseValue(settings.getMovementSpeed());
            }
        }
    }

    /**
     * Handles /summonfriendlymob <type> [x y z]. It spawns the mob at the player or at the given
     * coordinates, records the player as owner, and applies mobs.yml settings when enabled.
     */
    public class SummonFriendlyMobCommand implements CommandExecutor, TabCompleter {

        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // Only players can run it, since the owner UUID, the default location and the world
            // all come from the sender.
            if (sender instanceof Player player) {
                // Check for correct argument length
                if (args.length != 1 && args.length != 4) {
                    player.sendMessage(ChatColor.RED + "Usage: /summonfriendlymob <mob_type> [<x> <y> <z>]");
                    return true;
                }

                try {
                    // Retrieve the mob type from the first argument
                    EntityType entityType = EntityType.valueOf(args[0].toUpperCase());

                    // Determine the spawn location
                    Location spawnLocation = player.getLocation();

                    if (args.length == 4) {
                        // If coordinates are provided, parse them
                        double x = parseCoordinate(args[1], spawnLocation.getX());
                        double y = parseCoordinate(args[2], spawnLocation.getY());
                        double z = parseCoordinate(args[3], spawnLocation.getZ());
                        // The location always uses the player's current world, so coordinates
                        // cannot point into another world.
                        spawnLocation = new Location(player.getWorld(), x, y, z);
                    }

                    // Tab completion only offers living, non-player types; other typed types are
                    // refused here, as the cast below needs a living one.
                    if (!entityType.isAlive()) {
                        throw new IllegalArgumentException("Not a mob: " + entityType);
                    }
                    // The entity is spawned before ownership is recorded. Between spawning and the
                    // map update it is an ordinary mob.
                    LivingEntity entity = (LivingEntity) player.getWorld().spawnEntity(spawnLocation, entityType);
                    // Wardens go into wardenMap as well as into summonerMap on the next line, so
                    // they are handled by both the anger task and the targeting handler.
                    if (entity instanceof Warden warden) {
                        addWardenToMap(warden, player.getUniqueId());
                        // This metadata holds the summoner's UUID as a string. Metadata lives only
                        // in memory, so it does not survive a restart.
                        warden.setMetadata("summonerUUID", new FixedMetadataValue(plugin, player.getUniqueId().toString()));
                    }
                    summonerMap.put(entity.getUniqueId(), player.getUniqueId());
                    player.sendMessage("Summoned a " + entityType.name() + " at coordinates (" + spawnLocation.getBlockX() + ", " + spawnLocation.getBlockY() + ", " + spawnLocation.getBlockZ() + ")!");

                    // If custom settings are allowed, retrieve mob-specific settings
                    if (AllowCustomMobSettings) {
                        MobSettings settings = getMobSettings(entityType);  // Retrieve settings from mobs.yml
                        applyMobSettings(entity, settings);  // Apply the retrieved settings
                    }


                } catch (IllegalArgumentException e) {
                    player.sendMessage(ChatColor.RED + "Invalid mob type or coordinates! Please enter a valid mob type and numbers." + e);
                }
            } else {
                sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            }
            return true;
        }

        /**
         * Turns one coordinate argument into an absolute value. A leading "~" means relative to
         * current, and anything else is absolute. Traces with current 100: "~" gives 100, "~5"
         * gives 105, "~-2" gives 98, and "64" gives 64. Other text throws NumberFormatException.
         */
        private double parseCoordinate(String input, double current) {
            if (input.startsWith("~")) {
                // Handle relative coordinates
                if (input.length() == 1) {
                    return current; // Just "~" means current position
                }
                return current + Double.parseDouble(input.substring(1)); // Parse the relative offset
            }
            return Double.parseDouble(input); // Parse absolute coordinates
        }

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            // Suggests every entity type whose class is a LivingEntity except PLAYER, in lower
            // case to match what onCommand accepts.
            if (args.length == 1) {
                // Suggest mob types
                List<String> mobs = new ArrayList<>();
                for (EntityType entityType : EntityType.values()) {
                    if (entityType.getEntityClass() != null && LivingEntity.class.isAssignableFrom(entityType.getEntityClass())) {
                        if (!(entityType == EntityType.PLAYER)){
                            mobs.add(entityType.name().toLowerCase());
                        }
                    }
                }
                return mobs;
            } else if (args.length == 2) {
                // Suggest player coordinates
                return Collections.singletonList("~ ~ ~");
            }

            return Collections.emptyList();
        }
    }

    /**
     * Handles /givespecialspawnegg <player> <mob> [amount]. It builds a spawn egg tagged with the
     * mob type and gives a copy to each selected player; onPlayerInteract turns right-clicks with
     * such an egg into owned spawns.
     */
    public class GiveSpecialSpawnEggCommand implements CommandExecutor, TabCompleter {

        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // Fewer than two arguments prints the usage; a fourth or later argument is ignored.
            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /givespecialspawnegg <player> <mob> [amount]");
                return true;
            }

            // selectEntities accepts both selectors such as "@a" and plain player names.
            // Non-player entities picked by a selector are dropped here.
            List<Player> targetPlayers = Bukkit.selectEntities(sender, args[0]).stream()
                    .filter(entity -> entity instanceof Player)
                    .map(entity -> (Player) entity)
                    .toList();

            if (targetPlayers.isEmpty()) {
                sender.sendMessage(ChatColor.RED + "No valid players found!");
                return true;
            }

            try {
                EntityType entityType = EntityType.valueOf(args[1].toUpperCase());
                // The egg material comes from getSpawnEggMaterial. A type without a mapping throws
                // IllegalArgumentException, which reaches the catch below.
                Material spawnEggMaterial = getSpawnEggMaterial(entityType);

                int amount = 1;
                // The amount is parsed only when exactly three arguments are given. A non-numeric
                // amount throws NumberFormatException, which also reaches the "Invalid mob type!"
                // catch.
                if (args.length == 3) {
                    amount = Integer.parseInt(args[2]);
                }

                ItemStack spawnEgg = new ItemStack(spawnEggMaterial, amount);
                ItemMeta meta = spawnEgg.getItemMeta();
                meta.displayName(Component.text("Special " + entityType.name() + " Spawn Egg"));
                // The tag stores the enum name under the key "specialSpawnEgg". onPlayerInteract
                // looks up the same key and passes the value back to EntityType.valueOf, so the
                // two must stay in step.
                meta.getPersistentDataContainer().set(new NamespacedKey(SummonFriendlyMob.this, "specialSpawnEgg"), PersistentDataType.STRING, entityType.name());
                spawnEgg.setItemMeta(meta);

                for (Player targetPlayer : targetPlayers) {
                    // addItem returns whatever did not fit, and that remainder is not handed on
                    // here. Each player gets a copy, since addItem may lower the amount of the
                    // stack it is given.
                    targetPlayer.getInventory().addItem(spawnEgg.clone());
                    sender.sendMessage(ChatColor.GREEN + "Given " + amount + " special spawn egg(s) for " + entityType.name() + " to " + targetPlayer.getName());
                }

            } catch (IllegalArgumentException e) {
                sender.sendMessage(ChatColor.RED + "Invalid mob type!");
            }

            return true;
        }

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            // Offers the four standard selectors plus the names of players online at that moment.
            if (args.length == 1) {
                // Wildcards and player names
                List<String> suggestions = new ArrayList<>(List.of("@a", "@s", "@p", "@r"));
                for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                    suggestions.add(onlinePlayer.getName());
                }
                return suggestions;
            } else if (args.length == 2) {
                // Mob types
                List<String> mobs = new ArrayList<>();
                for (EntityType entityType : EntityType.values()) {
                    if (entityType.getEntityClass() != null && LivingEntity.class.isAssignableFrom(entityType.getEntityClass())) {
                        if (!(entityType == EntityType.PLAYER)){
                            mobs.add(entityType.name().toLowerCase());
                        }
                    }
                }
                return mobs;
            } else if (args.length == 3) {
                // Amount
                return Collections.singletonList("1");
            }

            return Collections.emptyList();
        }
    }

    /**
     * Maps a mob type to the vanilla spawn egg item used as the special egg's material. Only the
     * types listed have an egg here; any other type, including living ones such as PLAYER, throws
     * IllegalArgumentException.
     */
    private Material getSpawnEggMaterial(EntityType entityType) {

        return switch (entityType) {
            case CREEPER -> Material.CREEPER_SPAWN_EGG;
            case SKELETON -> Material.SKELETON_SPAWN_EGG;
            case SPIDER -> Material.SPIDER_SPAWN_EGG;
            case ZOMBIE -> Material.ZOMBIE_SPAWN_EGG;
            case SLIME -> Material.SLIME_SPAWN_EGG;
            case GHAST -> Material.GHAST_SPAWN_EGG;
            case ZOMBIFIED_PIGLIN -> Material.ZOMBIFIED_PIGLIN_SPAWN_EGG;
            case ENDERMAN -> Material.ENDERMAN_SPAWN_EGG;
            case CAVE_SPIDER -> Material.CAVE_SPIDER_SPAWN_EGG;
            case SILVERFISH -> Material.SILVERFISH_SPAWN_EGG;
            case BLAZE -> Material.BLAZE_SPAWN_EGG;
            case MAGMA_CUBE -> Material.MAGMA_CUBE_SPAWN_EGG;
            case BAT -> Material.BAT_SPAWN_EGG;
            case WITCH -> Material.WITCH_SPAWN_EGG;
            case ENDERMITE -> Material.ENDERMITE_SPAWN_EGG;
            case GUARDIAN -> Material.GUARDIAN_SPAWN_EGG;
            case SHULKER -> Material.SHULKER_SPAWN_EGG;
            case PIG -> Material.PIG_SPAWN_EGG;
            case SHEEP -> Material.SHEEP_SPAWN_EGG;
            case COW -> Material.COW_SPAWN_EGG;
            case CHICKEN -> Material.CHICKEN_SPAWN_EGG;
            case SQUID -> Material.SQUID_SPAWN_EGG;
            case WOLF -> Material.WOLF_SPAWN_EGG;
            // The entity enum calls this mob MUSHROOM_COW while the item is named
            // MOOSHROOM_SPAWN_EGG, so the two names differ here.
            case MUSHROOM_COW -> Material.MOOSHROOM_SPAWN_EGG;
            case OCELOT -> Material.OCELOT_SPAWN_EGG;
            case HORSE -> Material.HORSE_SPAWN_EGG;
            case RABBIT -> Material.RABBIT_SPAWN_EGG;
            case POLAR_BEAR -> Material.POLAR_BEAR_SPAWN_EGG;
            case LLAMA -> Material.LLAMA_SPAWN_EGG;
            case PARROT -> Material.PARROT_SPAWN_EGG;
            case VILLAGER -> Material.VILLAGER_SPAWN_EGG;
            case TURTLE -> Material.TURTLE_SPAWN_EGG;
            case PHANTOM -> Material.PHANTOM_SPAWN_EGG;
            case DROWNED -> Material.DROWNED_SPAWN_EGG;
            case DOLPHIN -> Material.DOLPHIN_SPAWN_EGG;
            case PANDA -> Material.PANDA_SPAWN_EGG;
            case PILLAGER -> Material.PILLAGER_SPAWN_EGG;
            case RAVAGER -> Material.RAVAGER_SPAWN_EGG;
            case TRADER_LLAMA -> Material.TRADER_LLAMA_SPAWN_EGG;
            case STRIDER -> Material.STRIDER_SPAWN_EGG;
            case HOGLIN -> Material.HOGLIN_SPAWN_EGG;
            case PIGLIN -> Material.PIGLIN_SPAWN_EGG;
            case PIGLIN_BRUTE -> Material.PIGLIN_BRUTE_SPAWN_EGG;
            case AXOLOTL -> Material.AXOLOTL_SPAWN_EGG;
            case GLOW_SQUID -> Material.GLOW_SQUID_SPAWN_EGG;
            case GOAT -> Material.GOAT_SPAWN_EGG;
            case FROG -> Material.FROG_SPAWN_EGG;
            case ALLAY -> Material.ALLAY_SPAWN_EGG;
            case WARDEN -> Material.WARDEN_SPAWN_EGG;
            case ELDER_GUARDIAN -> Material.ELDER_GUARDIAN_SPAWN_EGG;
            case EVOKER -> Material.EVOKER_SPAWN_EGG;
            case STRAY -> Material.STRAY_SPAWN_EGG;
            case VEX -> Material.VEX_SPAWN_EGG;
            case VINDICATOR -> Material.VINDICATOR_SPAWN_EGG;
            case ZOMBIE_VILLAGER -> Material.ZOMBIE_VILLAGER_SPAWN_EGG;
            case BEE -> Material.BEE_SPAWN_EGG;
            case FOX -> Material.FOX_SPAWN_EGG;
            case WITHER_SKELETON -> Material.WITHER_SKELETON_SPAWN_EGG;
            // This exception is caught by GiveSpecialSpawnEggCommand, so an unsupported type
            // reaches the sender as "Invalid mob type!".
            default -> throw new IllegalArgumentException("Unsupported entity type: " + entityType);
        };
    }

    /**
     * Handles /attack <player|UUID>. It points every loaded mob the sender owns at the target;
     * owned wardens are also made angry at it.
     */
    public class AttackCommand implements CommandExecutor, TabCompleter {

        /**
         * The same map object as the outer summonerMap, passed in at registration; the warden loop
         * below uses the outer wardenMap directly.
         */
        private final Map<UUID, UUID> summonerMap;

        public AttackCommand(Map<UUID, UUID> summonerMap) {
            this.summonerMap = summonerMap;
        }

        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // AllowAttack is read on every call, so a reload that turns it off disables the
            // command at once.
            if(AllowAttack){
                if (args.length != 1) {
                    sender.sendMessage(ChatColor.RED + "Usage: /attack <targetPlayer|targetMobUUID>");
                    // Returning false makes Bukkit also show the command's usage text from the
                    // plugin description, on top of the red message.
                    return false;
                }

                Entity targetEntity = getTargetEntity(args[0]);
                if (targetEntity == null) {
                    sender.sendMessage(ChatColor.RED + "Target '" + args[0] + "' not found.");
                    return false;
                }

                if (sender instanceof Player summoner) {
                    UUID summonerUUID = summoner.getUniqueId();

                    boolean mobFound = false;

                    // Handle hostile mobs
                    for (Map.Entry<UUID, UUID> entry : summonerMap.entrySet()) {
                        UUID mobUUID = entry.getKey();
                        UUID ownerUUID = entry.getValue();

                        if (ownerUUID.equals(summonerUUID)) {
                            Entity entity = Bukkit.getEntity(mobUUID);
                            if (entity instanceof Mob hostileMob) {
                                if (!entity.isDead()) {
                                    // The cast holds because getTargetEntity only returns a Player
                                    // or another LivingEntity.
                                    hostileMob.setTarget((LivingEntity) targetEntity);
                                    mobFound = true;
                                }
                            }
                        }
                    }

                    // Handle wardens
                    for (Map.Entry<UUID, UUID> entry : wardenMap.entrySet()) {
                        UUID mobUUID = entry.getKey();
                        UUID ownerUUID = entry.getValue();

                        if (ownerUUID.equals(summonerUUID)) {
                            Warden warden = (Warden) Bukkit.getEntity(mobUUID);
                            // The warden may not be loaded right now
                            if (warden != null) {
                                // Raises the warden's anger toward the target to 120.
                                warden.setAnger(targetEntity, 120);
                                mobFound = true;
                            }
                        }
                    }

                    // mobFound is set only when at least one owned entity was loaded and updated,
                    // so owning only unloaded mobs yields the "no mobs" message.
                    if (mobFound) {
                        summoner.sendMessage(ChatColor.GREEN + "Your mobs are now attacking " + targetEntity.getName() + "!");
                    } else {
                        summoner.sendMessage(ChatColor.RED + "You don't have any mobs to attack.");
                    }

                    return true;
                } else {
                    sender.sendMessage(ChatColor.RED + "Only players can use this command.");
                    return false;
                }
            }
            else{
                sender.sendMessage(ChatColor.RED + "This command is disabled in config.yml");
                return true;
            }
        }

        /**
         * Resolves the argument first as an online player's name, then as an entity UUID. It
         * returns null for an unknown name, a malformed UUID, or a UUID whose entity is not a
         * loaded living entity.
         */
        private Entity getTargetEntity(String input) {
            // Check if the input is a player name
            Player player = Bukkit.getPlayer(input);
            if (player != null) {
                return player; // Return the Player if found
            }

            // If not a player, assume it is a UUID for a mob
            try {
                UUID mobUUID = UUID.fromString(input);
                // Only a living entity can be a mob's target; any other is not found
                return Bukkit.getEntity(mobUUID) instanceof LivingEntity living ? living : null;
            } catch (IllegalArgumentException e) {
                return null; // Return null if it's not a valid UUID
            }
        }

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            // Suggestions are built only for players on the first argument: online player names
            // plus the UUID of the non-player entity the sender is looking at.
            if (args.length == 1 && sender instanceof Player player) {
                List<String> suggestions = new ArrayList<>();

                // Add online player names
                Bukkit.getOnlinePlayers().forEach(p -> suggestions.add(p.getName()));

                // Add UUID of the entity the player is looking at
                Entity target = getEntityPlayerIsLookingAt(player);
                if (target != null && !(target instanceof Player)) {
                    suggestions.add(target.getUniqueId().toString()); // Add the UUID
                }

                return suggestions;
            }
            return Collections.emptyList();
        }

        /**
         * Returns the first entity within 10 blocks along the player's line of sight, or null when
         * the ray hits a block first or hits nothing.
         */
        private Entity getEntityPlayerIsLookingAt(Player player) {
            // Ray trace from the player's eyes to find the entity they are looking at
            Location eyeLocation = player.getEyeLocation();
            @NotNull Vector direction = eyeLocation.getDirection();
            double range = 10; // Ray trace range
            // FluidCollisionMode.NEVER lets the ray pass through water and lava, and the raySize
            // of 0.5 widens the hit box. The filter excludes the player so the ray does not stop
            // at their own body.
            RayTraceResult result = player.getWorld().rayTrace(eyeLocation, direction, range, FluidCollisionMode.NEVER, true, 0.5, entity -> entity != player);

            if (result != null && result.getHitEntity() != null) {
                return result.getHitEntity(); // Return the entity hit by the ray trace
            }
            return null; // Return null if no entity is found
        }
    }

    /**
     * Handles /mobs. It lists the type and UUID of each entity in summonerMap owned by the sender
     * that can currently be found.
     */
    public class MobsCommand implements CommandExecutor, TabCompleter {

        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (sender instanceof Player player) {
                UUID playerUUID = player.getUniqueId();

                // Retrieve the list of mobs owned by the player
                List<String> mobList = new ArrayList<>();
                for (Map.Entry<UUID, UUID> entry : summonerMap.entrySet()) {
                    if (entry.getValue().equals(playerUUID)) {
                        // getEntity returns null for entities in unloaded chunks, so those are
                        // left out even though their entries remain in the map.
                        Entity mob = Bukkit.getEntity(entry.getKey());
                        if (mob != null) {
                            mobList.add(mob.getType() + " (UUID: " + mob.getUniqueId() + ")");
                        }
                    }
                }

                // Send the list of mobs to the player
                if (mobList.isEmpty()) {
                    player.sendMessage(ChatColor.RED + "You have no friendly mobs alive.");
                } else {
                    player.sendMessage(ChatColor.GREEN + "Your friendly mobs:");
                    for (String mobInfo : mobList) {
                        player.sendMessage(ChatColor.YELLOW + mobInfo);
                    }
                }

            } else {
                sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            }
            return true;
        }

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            return Collections.emptyList(); // No tab completion needed
        }
    }

    /**
     * Saving comes before loading so entries added since the last save reach disk before
     * loadSummonerMap reads the file back.
     */
    public class ReloadCommand implements CommandExecutor, TabCompleter {

        /**
         * Kept for reloadConfig and the logger; all other state touched here belongs to the
         * enclosing plugin object.
         */
        private final JavaPlugin plugin;

        public ReloadCommand(JavaPlugin plugin) {
            this.plugin = plugin;
        }

        /**
         * Saves the maps under the old flags, rereads config.yml, and then repeats onEnable's
         * start-up sequence under the new flags. A failure at any step sends an error to the
         * sender and logs it, and the steps already done stay done.
         */
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            try {
                if (SaveFriendliness) saveSummonerMap();

                if (SaveWardenFriendliness) saveWardenData();

                // reloadConfig refreshes JavaPlugin's own config. The values used here come from
                // the config.yml in sfmfolder, which is loaded into config on the next lines.
                plugin.reloadConfig();
                File configFile = new File(sfmfolder, "config.yml");
                config = YamlConfiguration.loadConfiguration(configFile);

                FriendlyWarden = config.getBoolean("FriendlyWarden", false);
                WardenCheckInterval = config.getLong("WardenCheckInterval", 1);
                UniversallyFriendly = config.getBoolean("UniversallyFriendly", false);
                SaveFriendliness = config.getBoolean("SaveFriendliness", false);
                SaveWardenFriendliness = config.getBoolean("SaveWardenFriendliness", false);
                UpdateNotifier = config.getBoolean("UpdateNotifier", true);
                AllowAttack = config.getBoolean("AllowAttack", true);
                AllowCustomMobSettings = config.getBoolean("AllowCustomMobSettings", false);

                // The anger-clearing task is started anew with the current flag and interval.
                if (wardenTask != null) wardenTask.cancel();

                if (FriendlyWarden) clearWardenAngerPeriodically();

                // Loading merges the file into the maps, so running a reload twice keeps the same
                // owners.
                if (SaveFriendliness) loadSummonerMap();

                if (SaveWardenFriendliness) loadWardenData();

                // Each reload with UpdateNotifier on starts another async version check.
                if (UpdateNotifier) checkForUpdates();

                // createMobConfig downloads only when mobs.yml is missing, so a reload keeps an
                // edited file.
                if (AllowCustomMobSettings) createMobConfig();


                sender.sendMessage(ChatColor.GREEN + "SummonFriendlyMob plugin reloaded successfully!");
            } catch (Exception e) {
                sender.sendMessage(ChatColor.RED + "An error occurred while reloading the plugin. Report this to PluginDev in https://chat.example/invite.");
                plugin.getLogger().severe("Error reloading SummonFriendlyMob plugin. Report this to PluginDev in https://chat.example/invite" + e.getMessage());
                e.printStackTrace();
            }

            return true;
        }

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            return Collections.emptyList(); // No tab completion needed
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only the main hand counts, and the item type's name must end in "_SPAWN_EGG". An
        // off-hand click or any other item is ignored even if it carries the tag.
        if (event.getHand() == EquipmentSlot.HAND && event.getAction().isRightClick() && event.getItem() != null && event.getItem().getType().toString().endsWith("_SPAWN_EGG")) {
            ItemStack item = event.getItem();
            // Eggs without the "specialSpawnEgg" tag are left to vanilla behaviour.
            if (item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(this, "specialSpawnEgg"), PersistentDataType.STRING)) {

                Player player = event.getPlayer();
                // The tag value is the enum name written by GiveSpecialSpawnEggCommand, so valueOf
                // turns it back into the same type.
                EntityType entityType = EntityType.valueOf(item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(this, "specialSpawnEgg"), PersistentDataType.STRING));
                // Looks up to 5 blocks along the player's view. When no block is hit, nothing is
                // spawned and the event is not cancelled.
                Block targetBlock = player.getTargetBlockExact(5);

                if (targetBlock != null) {
                    // A block's location is its minimum corner, so for a target block at (10, 64,
                    // -3) the mob appears at (10, 65, -3), on the block's corner one level up.
                    Location spawnLocation = targetBlock.getLocation().add(0, 1, 0);
                    LivingEntity entity = (LivingEntity) player.getWorld().spawnEntity(spawnLocation, entityType);

                    if (entity instanceof Warden warden) {
                        addWardenToMap(warden, player.getUniqueId());
                        warden.setMetadata("summonerUUID", new FixedMetadataValue(plugin, player.getUniqueId().toString()));
                    }

                    summonerMap.put(entity.getUniqueId(), player.getUniqueId());

                    if (AllowCustomMobSettings) {
                        MobSettings settings = getMobSettings(entityType);
                        applyMobSettings(entity, settings);
                    }

                    // The position is printed as a vector, so the message shows raw x, y and z
                    // values.
                    player.sendMessage(ChatColor.GREEN + "Spawned a friendly " + entityType.name() + " at " + spawnLocation.toVector());

                    // Compares the game mode's name as a string. Any mode other than CREATIVE,
                    // including adventure and spectator, uses up one egg.
                    if (!Objects.equals(String.valueOf(player.getGameMode()), "CREATIVE")) {
                        item.setAmount(item.getAmount() - 1);
                    }

                    // Cancelled only after a spawn; this stops the vanilla egg from spawning its
                    // own unowned mob as well.
                    event.setCancelled(true);
                }
            }
        }
    }



    /**
     * Starts a repeating task that, for each entry in wardenMap, resets the warden's anger toward
     * its summoner to 0 once it rises above 1. This only happens while both are present. The
     * handle goes into wardenTask so a reload can cancel it.
     */
    public void clearWardenAngerPeriodically() {
        getLogger().info("Enabling Warden Friendliness...");
        // runTaskTimer starts with no delay and repeats every WardenCheckInterval ticks on the
        // main thread, where entity calls such as getAnger are allowed.
        wardenTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Map.Entry<UUID, UUID> entry : wardenMap.entrySet()) {
                    UUID wardenUUID = entry.getKey();
                    UUID summonerUUID = entry.getValue();
                    // Each lookup scans every entity of every loaded world. The work per run grows
                    // with the number of wardens times the number of entities.
                    Warden warden = getWardenByUUID(wardenUUID);

                    if (warden != null) {
                        Player summoner = Bukkit.getPlayer(summonerUUID);
                        // Only the summoner is calmed. Anger at other players, or every player
                        // under UniversallyFriendly, is left as it is, and an offline summoner
                        // makes the entry skip.
                        if (summoner != null && warden.getAnger(summoner) > 1) {
                            warden.setAnger(summoner, 0);
                        }
                    }
                }
            }
        }.runTaskTimer(this, 0L, WardenCheckInterval);
    }

    /**
     * Finds a loaded warden by UUID by walking each world's entity list. It returns null when no
     * loaded warden has that UUID, for example one in an unloaded chunk.
     */
    private Warden getWardenByUUID(UUID wardenUUID) {
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof Warden warden) {
                    if (warden.getUniqueId().equals(wardenUUID)) {
                        return warden;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Records the warden's owner. A second call for the same warden replaces the owner.
     */
    public void addWardenToMap(Warden warden, UUID summonerUUID) {
        wardenMap.put(warden.getUniqueId(), summonerUUID);
    }

    public void removeWardenFromMap(UUID wardenUUID) {
        wardenMap.remove(wardenUUID);
    }

    /**
     * Writes wardenMap to warden_data.yml as "wardens.<wardenUUID>.summonerUUID: <summonerUUID>",
     * the layout loadWardenData reads.
     */
    public void saveWardenData() {
        getLogger().info("Saving Warden Friendliness...");
        wardenDataFile = new File(sfmfolder, "warden_data.yml");
        if (!wardenDataFile.exists()) {
            try {
                wardenDataFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reuses the YAML object from an earlier load or save when there is one, so other
        // top-level keys in it are kept when saving.
        if (wardenDataConfig == null) {
            wardenDataConfig = YamlConfiguration.loadConfiguration(wardenDataFile);
        }

        // Wardens no longer in wardenMap, such as dead ones, are dropped from the file.
        wardenDataConfig.set("wardens", null);
        for (Map.Entry<UUID, UUID> entry : wardenMap.entrySet()) {
            // Trace: a map entry A→B becomes the key "wardens.A.summonerUUID" with value "B".
            wardenDataConfig.set("wardens." + entry.getKey().toString() + ".summonerUUID", entry.getValue().toString());
        }

        try {
            wardenDataConfig.save(wardenDataFile);
        } catch (IOException e) {
            getLogger().severe("Could not save warden data to file!");
            e.printStackTrace();
        }
    }

    /**
     * Reads warden_data.yml into wardenMap. If the file is missing it is created empty and nothing
     * is loaded; otherwise each entry is put into the map.
     */
    public void loadWardenData() {
        getLogger().info("Loading Warden Friendliness...");
        wardenDataFile = new File(sfmfolder, "warden_data.yml");
        if (!wardenDataFile.exists()) {
            try {
                wardenDataFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            wardenDataConfig = YamlConfiguration.loadConfiguration(wardenDataFile);
            if (wardenDataConfig.contains("wardens")) {
                // getKeys(false) returns only the direct children of "wardens", which are the
                // warden UUIDs, not the nested summonerUUID keys.
                for (String wardenUUIDString : wardenDataConfig.getConfigurationSection("wardens").getKeys(false)) {
                    UUID wardenUUID = UUID.fromString(wardenUUIDString);
                    UUID summonerUUID = UUID.fromString(wardenDataConfig.getString("wardens." + wardenUUIDString + ".summonerUUID"));
                    // Unlike loadSummonerMap, entries from the file overwrite any in-memory owner
                    // for the same warden.
                    wardenMap.put(wardenUUID, summonerUUID);
                }
            }
        }
    }

    @EventHandler
    public void onEntityTarget(EntityTargetEvent event) {
        if (event.getEntity() instanceof LivingEntity entity) {
            UUID summonerUUID = summonerMap.get(entity.getUniqueId());
            if (summonerUUID != null) {
                if (event.getTarget() instanceof Player targetPlayer) {
                    if (targetPlayer.getUniqueId().equals(summonerUUID) || UniversallyFriendly) {
                        event.setCancelled(true);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onPufferfishPoison(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof PufferFish pufferfish) {
            UUID summonerUUID = summonerMap.get(pufferfish.getUniqueId());

            if (summonerUUID != null) {
                if (event.getEntity() instanceof Player targetPlayer) {
                    if (targetPlayer.getUniqueId().equals(summonerUUID)) {
                        event.setCancelled(true);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onMobConvert(EntityTransformEvent event) {
        if (event.getEntity() instanceof Zombie && event.getTransformedEntity() instanceof Drowned drowned) {
            UUID zombieUUID = event.getEntity().getUniqueId();
            UUID summonerUUID = summonerMap.get(zombieUUID);

            if (summonerUUID != null) {
                summonerMap.put(drowned.getUniqueId(), summonerUUID);
            }
        } else  if (event.getEntity() instanceof Skeleton && event.getTransformedEntity() instanceof Stray stray) {
            // The skeleton-to-stray case follows the same pattern: look up the old UUID and copy
            // its owner to the new entity.
            UUID skeleUUID = event.getEntity().getUniqueId();
            UUID summonerUUID = summonerMap.get(skeleUUID);

            if (summonerUUID != null) {
                summonerMap.put(stray.getUniqueId(), summonerUUID);
            }
        } else  if ((event.getEntity() instanceof Pig || event.getEntity() instanceof Piglin || event.getEntity() instanceof PiglinBrute) && event.getTransformedEntity() instanceof PigZombie pz) {
            // Any of the three source types counts, as long as the result is a zombified piglin.
            UUID pUUID = event.getEntity().getUniqueId();
            UUID summonerUUID = summonerMap.get(pUUID);

            if (summonerUUID != null) {
                summonerMap.put(pz.getUniqueId(), summonerUUID);
            }
        }
    }

    @EventHandler
    public void onSlimeOrMagmaCubeSplit(EntityDeathEvent event) {
        if (event.getEntity() instanceof Slime || event.getEntity() instanceof MagmaCube) {
            UUID originalEntityUUID = event.getEntity().getUniqueId();
            UUID summonerUUID = summonerMap.get(originalEntityUUID);

            if (summonerUUID != null) {

                // Split children appear only when the 20-tick death animation ends, so ownership
                // is copied 21 ticks later. Any slime or magma cube within one block on each axis
                // of the dead one gets the same summoner, whether or not it came from the split.
                new BukkitRunnable() {
                    @Override
                    public void run() {

                        // The box reaches 1 block on each side of the dead entity, so a split
                        // child that has already moved farther away within those 21 ticks is not
                        // claimed.
                        for (Entity entity : event.getEntity().getNearbyEntities(1, 1, 1)) {
                            if (entity instanceof Slime || entity instanceof MagmaCube) {
                                summonerMap.put(entity.getUniqueId(), summonerUUID);
                            }
                        }
                    }
                }.runTaskLater(plugin, 21);
            }
        }
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Guardian guardian) {
            if (event.getEntity() instanceof Player player) {
                UUID guardianUUID = guardian.getUniqueId();
                UUID summonerUUID = summonerMap.get(guardianUUID);

                if (summonerUUID != null && player.getUniqueId().equals(summonerUUID)) {
                    if (event.getCause() == EntityDamageEvent.DamageCause.THORNS) {
                        event.setCancelled(true);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // A dead warden is removed only from wardenMap here; its summonerMap entry is not touched
        // by this branch.
        if (entity instanceof Warden warden) {
            removeWardenFromMap(warden.getUniqueId());
        } else {
            UUID summonerUUID = summonerMap.get(entity.getUniqueId());
            if (summonerUUID != null) {summonerMap.remove(entity.getUniqueId());}
        }
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        // Handles vex spawns. When the spawn reason passes the EVOKER_SUMMON check, the reason is
        // logged at info level and an owner is looked up.
        if (event.getEntity() instanceof Vex vex) {
            if (event.getSpawnReason().toString() == "EVOKER_SUMMON"){
                getLogger().info(event.getSpawnReason().toString());

                // A null result, from no mapped evoker or an offline summoner, leaves the vex
                // unowned.
                LivingEntity summoner = findFriendlyEvokerSummoner(event.getEntity());
                if (summoner instanceof Player summonerPlayer) {
                    // The vex gets the owner of the evoker found by findFriendlyEvokerSummoner, so
                    // it will then also avoid targeting that player.
                    summonerMap.put(vex.getUniqueId(), summonerPlayer.getUniqueId());
                }
            }
        }
    }

    /**
     * Returns the online summoner of the first evoker in the vex's world that has an entry in
     * summonerMap. It checks neither distance nor which evoker cast the spell, so with several
     * owned evokers the first one listed decides. It returns null when no such evoker exists or
     * its summoner is offline.
     */
    private LivingEntity findFriendlyEvokerSummoner(Entity vex) {
        for (Entity entity : vex.getWorld().getEntities()) {
            if (entity instanceof Evoker && summonerMap.containsKey(entity.getUniqueId())) {
                return (Bukkit.getPlayer(summonerMap.get(entity.getUniqueId())));
            }
        }
        return null;
    }
}
