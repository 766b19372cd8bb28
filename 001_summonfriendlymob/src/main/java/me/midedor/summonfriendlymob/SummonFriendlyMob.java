/*
 * Lets players spawn or tame mobs that stay friendly to them, recording each mob's owner in a map
 * from mob UUID to owner UUID that every command and most event handlers read or update. Mobs
 * enter that map through /summonfriendlymob, special spawn eggs, golden-apple taming, evoker
 * vexes, and transformations or slime splits of owned mobs; non-warden mobs leave it when they
 * die. Wardens are also kept in a second map, and a repeating task clears their anger toward their
 * owner. Event handlers cancel targeting and some damage aimed at owners, while /attack, /mobs and
 * /mobsfollow steer or list a player's mobs. onEnable must run setupConfig before reading the
 * flags, and those flags decide whether the maps are loaded from files at startup and saved on
 * disable or reload.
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
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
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
import org.bukkit.entity.Husk;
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
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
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
import org.json.JSONObject;

public class SummonFriendlyMob extends JavaPlugin implements Listener {
    /**
     * Matched in onEnable as substrings of Bukkit.getVersion(), so a version string containing
     * "(MC: 1.20.4)" matches both "1.20" and "1.20.4". A server whose string contains none of
     * these disables the plugin.
     */
    private static final List<String> SUPPORTED_VERSIONS = Arrays.asList(
            "1.19", "1.19.1", "1.19.2", "1.19.3", "1.19.4",
            "1.20", "1.20.1", "1.20.2", "1.20.3", "1.20.4", "1.20.5", "1.20.6",
            "1.21", "1.21.1", "1.21.2", "1.21.3", "1.21.4", "1.21.5", "1.21.6"
    );
    /**
     * Central ownership table. The same instance is handed to AttackCommand and FollowMobsCommand,
     * so they see every later change. A warden is stored here and in wardenMap. When
     * SaveFriendliness is on, it is written to summonerMap.dat with Java serialization.
     */
    private final Map<UUID, UUID> summonerMap = new HashMap<>(); // Mob UUID -> Summoner UUID
    /**
     * Set to this in onEnable. It owns the summonerUUID metadata values and the slime-split task,
     * so it is null before onEnable runs.
     */
    private Plugin plugin;
    private FileConfiguration config;
    /**
     * Each flag mirrors the config.yml key of the same name and is set in onEnable and again by
     * ReloadCommand. Commands and handlers read the flags on every use, so a reload changes them
     * at once. WardenCheckInterval only takes effect when the warden task is started again.
     */
    private boolean FriendlyWarden;
    private boolean UniversallyFriendly;
    private boolean SaveFriendliness;
    private  boolean SaveWardenFriendliness;
    private boolean UpdateNotifier;
    private boolean AllowAttack;
    private boolean AllowCustomMobSettings;
    private boolean Taming;
    private boolean bStats;
    /**
     * Period, in ticks, of the warden anger task. MobsFollowDuration below counts the one-second
     * runs of a follow task.
     */
    private int WardenCheckInterval;
    private int MobsFollowDuration;
    /**
     * Warden UUID to summoner UUID. It is filled when a warden is summoned, scanned by the anger
     * task and by /attack, and cleared per warden in onEntityDeath. It is saved as warden_data.yml
     * when SaveWardenFriendliness is on.
     */
    private final Map<UUID, UUID> wardenMap = new HashMap<>();
    private File wardenDataFile;
    /**
     * Stays null until loadWardenData reads an existing file. saveWardenData creates an empty
     * configuration in that case.
     */
    private FileConfiguration wardenDataConfig;
    /**
     * Reassigned both by createMobConfig and by every getMobSettings call.
     */
    private FileConfiguration mobConfig;
    private File mobConfigFile;
    /**
     * getDataFolder is this plugin's folder inside the plugins directory, so its parent is that
     * directory and every file here lives in a sibling folder named SummonFriendlyMobs. onEnable
     * assigns both fields again with the same values.
     */
    File pluginsFolder = getDataFolder().getParentFile();
    File sfmfolder = new File(pluginsFolder,"SummonFriendlyMobs");
    /**
     * Created anew on each five-argument summon, and only when the NBTAPI plugin is enabled.
     */
    NBTHandler nbtHandler = null;
    /**
     * Golden apples fed so far, keyed by mob rather than by player, so apples from different
     * players add up. The entry and the mob's requirement below are removed once it is tamed; a
     * mob that is never finished keeps both.
     */
    private final Map<UUID, Integer> tamingProgress = new HashMap<>();
    private final Map<UUID, Integer> tamingRequirement = new HashMap<>();
    /**
     * Handle of the repeating anger task. ReloadCommand cancels it before starting a new one, so a
     * reload does not leave the old task running beside the new one.
     */
    private BukkitTask wardenTask;


    @Override
    public void onEnable() {
        pluginsFolder = getDataFolder().getParentFile();
        sfmfolder = new File(pluginsFolder, "SummonFriendlyMobs");
        // Initialize plugin and variables

        plugin = this;
        int pluginId = 23162;
        // Metrics is created on every enable. The bStats flag below only decides whether the
        // custom charts are added.
        Metrics metrics = new Metrics(this, pluginId);
        String version = Bukkit.getVersion();
        // Example: a server version string containing "1.21.4" matches, so enabling continues. If
        // nothing matches, the plugin disables itself and returns before any command or listener
        // is registered.
        boolean compatible = SUPPORTED_VERSIONS.stream().anyMatch(version::contains);
        if(!compatible) {
            getLogger().severe("This version of the plugin is only compatible with Minecraft version 1.19 to 1.21");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // Each of these instances serves both as the command's executor and as its tab completer.
        SummonFriendlyMobCommand commandExecutor = new SummonFriendlyMobCommand();
        GiveSpecialSpawnEggCommand giveSpawnEggCommand = new GiveSpecialSpawnEggCommand();
        getCommand("summonfriendlymob").setExecutor(commandExecutor);
        getCommand("summonfriendlymob").setTabCompleter(commandExecutor);
        getCommand("givespecialspawnegg").setExecutor(giveSpawnEggCommand);
        getCommand("givespecialspawnegg").setTabCompleter(giveSpawnEggCommand);
        // The live summonerMap is passed rather than a copy, so /attack always sees current
        // owners.
        getCommand("attack").setExecutor(new AttackCommand(summonerMap));
        getCommand("mobs").setExecutor(new MobsCommand());
        getCommand("sfmreload").setExecutor(new ReloadCommand(this));


        // Registered with default TRUE, so every sender holds this permission unless a permissions
        // setup denies it.
        getServer().getPluginManager().addPermission(new Permission("summonfriendlymob.check", PermissionDefault.TRUE));
        getCommand("mobsfollow").setExecutor(new FollowMobsCommand(this, summonerMap));

        Bukkit.getPluginManager().registerEvents(this, this); // Register event listeners

        // Load configuration settings
        setupConfig();
        // setupConfig, just above, has already written every missing key. The defaults here apply
        // only when a value is absent or of the wrong type.
        FriendlyWarden = config.getBoolean("FriendlyWarden", false);
        WardenCheckInterval = config.getInt("WardenCheckInterval", 1);
        UniversallyFriendly = config.getBoolean("UniversallyFriendly", false);
        SaveFriendliness = config.getBoolean("SaveFriendliness", false);
        SaveWardenFriendliness = config.getBoolean("SaveWardenFriendliness",false);
        UpdateNotifier = config.getBoolean("UpdateNotifier", true);
        AllowAttack = config.getBoolean("AllowAttack", true);
        AllowCustomMobSettings = config.getBoolean("AllowCustomMobSettings", false);
        Taming = config.getBoolean("Taming", false);
        // setupConfig writes bStats as false, but it is read with a true default, so the true only
        // matters when the stored value is not a boolean.
        bStats = config.getBoolean("bStats", true);
        MobsFollowDuration = config.getInt("MobsFollowDuration",30);

        // Each chart gets a Callable that reads the field when the chart is sampled, so after
        // /sfmreload the charts report the reloaded values.
        if(bStats){

            Callable<String> fws = () -> Boolean.toString(FriendlyWarden);
            Callable<String> wcis = () -> Integer.toString(WardenCheckInterval);
            Callable<String> ufs = () -> Boolean.toString(UniversallyFriendly);
            Callable<String> sfs = () -> Boolean.toString(SaveFriendliness);
            Callable<String>swfs = () -> Boolean.toString(SaveWardenFriendliness);
            Callable<String> uns = () -> Boolean.toString(UpdateNotifier);
            Callable<String> ts = () -> Boolean.toString(Taming);
            Callable<String> mfds = () -> Integer.toString(MobsFollowDuration);
            metrics.addCustomChart(new Metrics.SimplePie("friendlywarden", fws));
            metrics.addCustomChart(new Metrics.SimplePie("wardencheckinterval", wcis));
            metrics.addCustomChart(new Metrics.SimplePie("universallyfriendly", ufs));
            metrics.addCustomChart(new Metrics.SimplePie("savefriendliness", sfs));
            metrics.addCustomChart(new Metrics.SimplePie("savewardenfriendliness", swfs));
            metrics.addCustomChart(new Metrics.SimplePie("updatenotifier", uns));
            metrics.addCustomChart(new Metrics.SimplePie("taming", ts));
            metrics.addCustomChart(new Metrics.SimplePie("mobsfollowduration", mfds));

        }
        // Starts the repeating task that clears warden anger toward summoners; without it,
        // summoned wardens keep their anger toward their owner.
        if (FriendlyWarden) {
            clearWardenAngerPeriodically();
        }

        if(SaveFriendliness){
            // Merges the saved file into summonerMap; owners recorded since the last save win.
            loadSummonerMap();
        }

        if (SaveWardenFriendliness){
            loadWardenData();
        }

        if (UpdateNotifier) {
            // Runs on an asynchronous scheduler thread, so the network call does not hold up
            // enabling.
            checkForUpdates();
        }
        if (AllowCustomMobSettings) {
            // Downloads mobs.yml when it is absent and loads it. getMobSettings reads the file
            // again on every summon.
            createMobConfig();
        }
    }

    public void checkForUpdates(){
        // The HTTP request can wait up to 5 seconds for connect and 5 seconds for read, so it runs
        // off the main server thread. Any exception is logged as severe and the check ends.
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            try {
                String currentVersion = getDescription().getVersion();
                String mcVersion = getMinecraftVersion();
                String latestVersion = getLatestVersionForMinecraft(mcVersion);

                // Plain string equality, so any difference from the remote value logs the warning,
                // not only an older local version. A null from either lookup skips the warning.
                if (latestVersion != null && !currentVersion.equals(latestVersion)) {
                    getLogger().warning("Your plugin is outdated! Current version: " + currentVersion
                            + ", Latest version for MC " + mcVersion + ": " + latestVersion);
                    getLogger().warning("Get the latest version from: https://modrinth.com/plugin/summonfriendlymobs");

                }
            } catch (Exception e) {
                getLogger().severe("Failed to check for plugin updates: " + e.getMessage());
            }
        });
    }

    private String getMinecraftVersion() {
        Server server = Bukkit.getServer();
        String versionString = server.getVersion();
        if (versionString.contains("MC: ")) {
            // Example: "git-Paper-196 (MC: 1.20.4)" splits after "MC: " into "1.20.4)", and
            // cutting at the first ")" leaves "1.20.4". A string without "MC: " returns null.
            return versionString.split("MC: ")[1].split("\\)")[0];
        }
        return null;
    }

    /**
     * Reads a JSON object whose keys are Minecraft versions and whose values are plugin versions,
     * and returns the value for mcVersion. Any failure logs and returns null.
     */
    private String getLatestVersionForMinecraft(String mcVersion) {
        try {
            URL url = new URL("https://updates.example/summonfriendlymobsversionchecker/main/version.json");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            // Lines are joined without newlines; JSON parsing does not depend on them.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder content = new StringBuilder();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                content.append(inputLine);
            }
            in.close();
            connection.disconnect();

            JSONObject json = new JSONObject(content.toString());
            // A missing key logs a warning and returns null, so checkForUpdates prints no outdated
            // notice.
            if (json.has(mcVersion)) {
                return json.getString(mcVersion);
            } else {
                getLogger().warning("No specific plugin version found for Minecraft version: " + mcVersion);
                return null;
            }
        } catch (Exception e) {
            getLogger().severe("Error checking for updates: " + e.getMessage());
            return null;
        }
    }


    @Override
    public void onDisable() {
        // Saves only if the flags are on at shutdown, after any change made by /sfmreload. Entries
        // made while a flag was off are lost when it is off here.
        if(SaveFriendliness)
            saveSummonerMap();
        if(SaveWardenFriendliness)
            saveWardenData();
    }

    /**
     * Writes the whole map with Java serialization. UUID and HashMap are both serializable, so no
     * conversion is needed.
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


            // FileOutputStream truncates the file, so it holds exactly the current map afterwards.
            // try-with-resources closes both streams even if writeObject throws.
            try (FileOutputStream out = new FileOutputStream(summonmap); ObjectOutputStream oos = new ObjectOutputStream(out)) {
                oos.writeObject(summonerMap);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The outer catch also covers directory creation and opening the stream; any
            // IOException logs this message and leaves the old file contents, if still intact.
            getLogger().severe("Error while saving file. Please report this to MobDev https://support.example");
        }
    }
    private void loadSummonerMap() {
        getLogger().info("Loading Friendliness...");
        if (!sfmfolder.exists()) {
            getLogger().info("Config folder not found, creating folder...");
            sfmfolder.mkdirs();
        }

        File summonmap = new File(sfmfolder, "summonerMap.dat");

        if (summonmap.exists()) {
            try (FileInputStream in = new FileInputStream(summonmap); ObjectInputStream ois = new ObjectInputStream(in)) {
                // The unchecked cast relies on the file having been written by saveSummonerMap. A
                // missing file, or a read that fails, leaves summonerMap as it was.
                Map<UUID, UUID> loadedMap = (Map<UUID, UUID>) ois.readObject();
                // The file's entries are merged in, as loadWardenData merges. Entries made since the
                // last save, such as while SaveFriendliness was off, are newer and win over the file.
                loadedMap.putAll(summonerMap);
                summonerMap.clear();
                summonerMap.putAll(loadedMap);
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each missing key is written with its default and an inline comment, then saved at once. Keys
     * already present are left as the owner set them. Example: a file holding only FriendlyWarden:
     * true keeps that value and gains the other ten keys.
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

        // A newly created empty file loads as an empty configuration, so every check below finds
        // its key missing.
        config = YamlConfiguration.loadConfiguration(configFile);

        if (!config.contains("FriendlyWarden")) {
            config.set("FriendlyWarden", false);
            config.setInlineComments("FriendlyWarden", Collections.singletonList("Toggle whether wardens summoned by the plugin are friendly to the summoner."));
            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!config.contains("WardenCheckInterval")) {
            config.set("WardenCheckInterval", 1);
            config.setInlineComments("WardenCheckInterval", Collections.singletonList("Number of ticks between each check to clear Warden's anger to its summoner"));
            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!config.contains("UniversallyFriendly")) {
            config.set("UniversallyFriendly", false);
            config.setInlineComments("UniversallyFriendly", Collections.singletonList("Toggle whether mobs summoned by this plugin are Friendly to only the summoner or to all player"));
            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!config.contains("SaveFriendliness")) {
            config.set("SaveFriendliness", false);
            config.setInlineComments("SaveFriendliness", Collections.singletonList("Toggle whether to keep friendliness of the mobs even after the server restarts"));
            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!config.contains("SaveWardenFriendliness")) {
            config.set("SaveWardenFriendliness", false);
            config.setInlineComments("SaveWardenFriendliness", Collections.singletonList("Toggle whether to keep friendliness of the wardens even after the server restarts"));
            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!config.contains("UpdateNotifier")) {
            config.set("UpdateNotifier", true);
            config.setInlineComments("UpdateNotifier", Collections.singletonList("Toggle whether to notify for newer versions of the plugin"));
            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!config.contains("AllowAttack")) {
            config.set("AllowAttack", true);
            config.setInlineComments("AllowAttack", Collections.singletonList("Toggle whether to allow players to use /attack command or not"));
            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!config.contains("AllowCustomMobSettings")) {
            config.set("AllowCustomMobSettings", false);
            config.setInlineComments("AllowCustomMobSettings", Collections.singletonList("Toggle whether to use settings for mobs from mobs.yml or not"));
            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!config.contains("Taming")) {
            config.set("Taming", false);
            config.setInlineComments("Taming", Collections.singletonList("Toggle whether to allow Taming"));
            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!config.contains("bStats")) {
            // Written as false here, while onEnable reads bStats with a true default.
            config.set("bStats", false);
            config.setInlineComments("bStats", Collections.singletonList("Toggle whether to send bStats data"));
            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!config.contains("MobsFollowDuration")) {
            config.set("MobsFollowDuration", 30);
            config.setInlineComments("MobsFollowDuration", Collections.singletonList("The duration for which mobs will follow their owner with /mobsfollow (in seconds, assuming game at 20tps)"));
            try {
                config.save(configFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Downloads only when mobs.yml is absent, so an edited file is never replaced. The server's
     * version picks the remote folder.
     */
    private void createMobConfig() {
        mobConfigFile = new File(sfmfolder, "mobs.yml");

        if (!mobConfigFile.exists()) {
            getLogger().info("mobs.yml not found. Downloading default settings...");
            try {
                String version = getMinecraftVersion();
                // Cuts the version to major.minor. Example: "1.20.4" has its second dot at index
                // 4, giving "1.20"; "1.21" has no dot from index 2 on and stays as it is.
                if (version.indexOf(".", 2) > -1) {
                    version = version.substring(0, version.indexOf(".", 2));
                }

                URL url = new URL("https://updates.example/summonfriendlymobsversionchecker/refs/heads/main/" + version + "/mobs.yml");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                try (InputStream inputStream = connection.getInputStream();
                     FileOutputStream outputStream = new FileOutputStream(mobConfigFile)) {

                    // Copies the response body 1 KB at a time until read returns -1 at end of
                    // stream.
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }

                getLogger().info("mobs.yml downloaded successfully.");
            } catch (IOException e) {
                // A failed download is logged, and the load below still runs on whatever file is
                // present.
                getLogger().severe("Failed to download mobs.yml: " + e.getMessage());
            }
        }

        mobConfig = YamlConfiguration.loadConfiguration(mobConfigFile);
    }


    /**
     * Reads mobs.yml from disk on each call, so edits apply to the next summon without a reload.
     * The section is the enum name in lower case, such as ZOMBIE to "zombie". Missing fields
     * default to health 20.0, speed 0.2 and the enum name.
     */
    public MobSettings getMobSettings(EntityType type) {
        mobConfigFile = new File(sfmfolder, "mobs.yml");
        mobConfig = YamlConfiguration.loadConfiguration(mobConfigFile);
        String path = type.name().toLowerCase();
        if (!mobConfig.contains(path)) {
            // A null here tells applyMobSettings to leave the mob unchanged.
            return null;
        }

        double health = mobConfig.getDouble(path + ".health", 20.0);
        double movementSpeed = mobConfig.getDouble(path + ".movementSpeed", 0.2);
        String displayName = mobConfig.getString(path + ".displayName", type.name());

        return new MobSettings(health, movementSpeed, displayName);
    }

    public void applyMobSettings(LivingEntity entity, MobSettings settings) {
        // No entry for this mob in mobs.yml
        if (settings == null) {
            return;
        }

        // A name is set, and shown, only when it differs from the mob's current name, so the
        // enum-name default leaves most mobs unnamed.
        if (settings.getDisplayName() != null && !entity.getName().equals(settings.getDisplayName())) {
            entity.customName(Component.text(settings.getDisplayName()));
            entity.setCustomNameVisible(true);
        }


        double maxHealth = settings.getHealth();
        AttributeInstance healthAttribute = entity.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (healthAttribute != null) {
            // Example: health 40 sets the base maximum to 40. The next line then heals to the
            // smaller of 40 and the effective maximum, which still includes modifiers. Setting
            // health above that maximum would throw.
            healthAttribute.setBaseValue(maxHealth);
        }
        entity.setHealth(Math.min(maxHealth, entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()));


        // Zero or a negative speed keeps the mob's own movement speed.
        if (settings.getMovementSpeed() > 0) {
            AttributeInstance speedAttribute = entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED);
            if (speedAttribute != null) {
                speedAttribute.setBaseValue(settings.getMovementSpeed());
            }
        }
    }

    /**
     * Handles /summonfriendlymob: spawns a living entity at the player or at given coordinates,
     * records the player as owner, then optionally applies mobs.yml settings and NBT data.
     */
    public class SummonFriendlyMobCommand implements CommandExecutor, TabCompleter {

        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (sender instanceof Player player) {
                // Accepted forms are mob only (1), mob x y z (4), and mob x y z nbt (5). Two or
                // three arguments get the usage message.
                if (args.length == 1 || args.length == 4 || args.length == 5) {
                    try {
                        // valueOf throws IllegalArgumentException for an unknown name.
                        // NumberFormatException from parseCoordinate is a subclass of it, so bad
                        // coordinates reach the same catch.
                        EntityType entityType = EntityType.valueOf(args[0].toUpperCase());
                        Location spawnLocation = player.getLocation();

                        if (args.length == 4 || args.length == 5) {
                            double x = parseCoordinate(args[1], spawnLocation.getX());
                            double y = parseCoordinate(args[2], spawnLocation.getY());
                            double z = parseCoordinate(args[3], spawnLocation.getZ());
                            // The new location uses the player's world and has no yaw or pitch.
                            spawnLocation = new Location(player.getWorld(), x, y, z);
                        }

                        // Checked before spawning, so a non-living type never reaches the
                        // LivingEntity cast and goes to the error message instead.
                        if (!entityType.isAlive()) {
                            throw new IllegalArgumentException("Not a mob: " + entityType);
                        }
                        LivingEntity entity = (LivingEntity) player.getWorld().spawnEntity(spawnLocation, entityType);
                        // A warden is recorded in wardenMap for the anger task and gets its
                        // summoner's UUID as metadata, besides the summonerMap entry below.
                        if (entity instanceof Warden warden) {
                            addWardenToMap(warden, player.getUniqueId());
                            warden.setMetadata("summonerUUID", new FixedMetadataValue(plugin, player.getUniqueId().toString()));
                        }
                        // From here on onEntityTarget cancels this mob's targeting of its
                        // summoner, and of any player when UniversallyFriendly is on.
                        summonerMap.put(entity.getUniqueId(), player.getUniqueId());
                        player.sendMessage("Summoned a " + entityType.name() + " at coordinates (" +
                                spawnLocation.getBlockX() + ", " + spawnLocation.getBlockY() + ", " + spawnLocation.getBlockZ() + ")!");
                        if(AllowCustomMobSettings) {
                            MobSettings settings = getMobSettings(entityType);
                            applyMobSettings(entity, settings);
                        }
                        if (args.length == 5) {
                            // NBTAPI is checked on each call; without it the mob is still spawned,
                            // with no NBT, and the player is told.
                            if(getServer().getPluginManager().isPluginEnabled("NBTAPI")){
                                nbtHandler = new NBTHandler();
                                String nbtString = args[4];
                                nbtHandler.applyNBTData(entity,nbtString);
                            }
                            else{
                                player.sendMessage(ChatColor.RED + "NBTAPI was not found");
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        // The exception's text is appended, so the player sees which value failed.
                        player.sendMessage(ChatColor.RED + "Invalid mob type or coordinates! Please enter a valid mob type and numbers." + e);
                    }
                } else {
                    player.sendMessage(ChatColor.RED + "Usage: /summonfriendlymob <mob_type> [<x> <y> <z>]");
                }
            } else {
                sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            }
            return true;
        }

        private double parseCoordinate(String input, double current) {
            // Follows the vanilla relative notation. Example with current 10.0: "~" gives 10.0,
            // "~5" gives 15.0, "~-2.5" gives 7.5, and "3" gives 3.0.
            if (input.startsWith("~")) {
                if (input.length() == 1) {
                    return current;
                }
                return current + Double.parseDouble(input.substring(1));
            }
            return Double.parseDouble(input);
        }

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            // Offers every entity type whose class is a LivingEntity, except PLAYER, in lower case
            // to match the upper-casing in onCommand.
            if (args.length == 1) {
                List<String> mobs = new ArrayList<>();
                for (EntityType entityType : EntityType.values()) {
                    if (entityType.getEntityClass() != null && LivingEntity.class.isAssignableFrom(entityType.getEntityClass()) && entityType != EntityType.PLAYER) {
                        mobs.add(entityType.name().toLowerCase());
                    }
                }
                return mobs;
            }
            if (args.length == 2) {
                // The whole remaining coordinate pattern is offered as one suggestion, and it
                // shrinks as coordinates are filled in.
                return Collections.singletonList("~ ~ ~");
            }
            if (args.length == 3){
                return Collections.singletonList("~ ~");
            }
            if (args.length == 4){
                return Collections.singletonList("~");
            }
            return Collections.emptyList();
        }
    }
    /**
     * Handles /givespecialspawnegg: gives selected players spawn eggs tagged with a mob type,
     * which onPlayerInteract turns into owned mobs.
     */
    public class GiveSpecialSpawnEggCommand implements CommandExecutor, TabCompleter {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (args.length >= 2) {
                // selectEntities accepts target selectors such as @a as well as player names. Any
                // non-player it selects is dropped.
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
                    // Types without a spawn egg return null and are reported as an invalid mob
                    // type.
                    ItemStack spawnEggItem = Bukkit.getItemFactory().getSpawnEgg(entityType);
                    if (spawnEggItem == null) {
                        throw new IllegalArgumentException("No spawn egg for " + entityType);
                    }
                    Material spawnEggMaterial = spawnEggItem.getType();
                    int amount = 1;

                    if (args.length == 3) {
                        // The amount is read only when exactly three arguments are given. A
                        // non-number throws NumberFormatException, which the catch below reports
                        // as an invalid mob type.
                        amount = Integer.parseInt(args[2]);
                    }

                    ItemStack spawnEgg = new ItemStack(spawnEggMaterial, amount);
                    ItemMeta meta = spawnEgg.getItemMeta();
                    meta.displayName(Component.text("Special " + entityType.name() + " Spawn Egg"));
                    // The tag key is namespaced to this plugin and holds the enum name.
                    // onPlayerInteract tests for this key and passes the name to
                    // EntityType.valueOf.
                    meta.getPersistentDataContainer().set(new NamespacedKey(SummonFriendlyMob.this, "specialSpawnEgg"),
                            PersistentDataType.STRING, entityType.name());
                    spawnEgg.setItemMeta(meta);

                    // Each selected player gets a copy of the stack, since addItem may lower the
                    // amount of the stack it is given; each one gets the full amount.
                    for (Player targetPlayer : targetPlayers) {
                        targetPlayer.getInventory().addItem(spawnEgg.clone());
                        sender.sendMessage(ChatColor.GREEN + "Given " + amount + " special spawn egg(s) for " + entityType.name() + " to " + targetPlayer.getName());
                    }
                } catch (IllegalArgumentException e) {
                    sender.sendMessage(ChatColor.RED + "Invalid mob type!");
                }
            } else {
                sender.sendMessage(ChatColor.RED + "Usage: /givespecialspawnegg <player> <mob> [amount]");
            }
            return true;
        }

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            if (args.length == 1) {
                // Selector shortcuts come first, then the names of players online now.
                List<String> suggestions = new ArrayList<>(List.of("@a", "@s", "@p", "@r"));
                for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                    suggestions.add(onlinePlayer.getName());
                }
                return suggestions;
            }
            if (args.length == 2) {
                List<String> mobs = new ArrayList<>();
                for (EntityType entityType : EntityType.values()) {
                    if (entityType.getEntityClass() != null && LivingEntity.class.isAssignableFrom(entityType.getEntityClass()) && entityType != EntityType.PLAYER) {
                        mobs.add(entityType.name().toLowerCase());
                    }
                }
                return mobs;
            }
            if(args.length == 3){
                return Collections.singletonList("1");
            }
            return Collections.emptyList();
        }
    }
    /**
     * Handles /attack: points every loaded, alive mob the sender owns, and every loaded warden
     * they own, at one player or one living entity given by UUID.
     */
    public class AttackCommand implements CommandExecutor, TabCompleter {

        private final Map<UUID, UUID> summonerMap; // To track summoned mobs and their summoners

        public AttackCommand(Map<UUID, UUID> summonerMap) {
            this.summonerMap = summonerMap;
        }

        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // When AllowAttack is off, the command only reports that it is disabled.
            if(AllowAttack) {
                if (args.length != 1) {
                    sender.sendMessage(ChatColor.RED + "Usage: /attack <targetPlayer|targetMobUUID>");
                    // Returning false also makes the server show the command's usage text.
                    return false;
                }

                // The target is resolved before the sender is checked, so a console sender with a
                // bad target is told it was not found rather than that only players may use the
                // command.
                Entity targetEntity = getTargetEntity(args[0]);
                if (targetEntity == null) {
                    sender.sendMessage(ChatColor.RED + "Target '" + args[0] + "' not found.");
                    return false;
                }

                if (!(sender instanceof Player summoner)) {
                    sender.sendMessage(ChatColor.RED + "Only players can use this command.");
                    return false;
                }

                UUID summonerUUID = summoner.getUniqueId();
                boolean mobFound = false;


                for (Map.Entry<UUID, UUID> entry : summonerMap.entrySet()) {
                    UUID mobUUID = entry.getKey();
                    UUID ownerUUID = entry.getValue();

                    if (ownerUUID.equals(summonerUUID)) {
                        Entity entity = Bukkit.getEntity(mobUUID);
                        if (entity instanceof Mob hostileMob && !entity.isDead()) {
                            // The cast holds because getTargetEntity returns only a Player or a
                            // LivingEntity.
                            hostileMob.setTarget((LivingEntity) targetEntity); // Set the target for each summoned mob
                            mobFound = true;
                        }
                    }
                }
                // Wardens are also given anger toward the target. A warden also appears in
                // summonerMap, so the loop above may already have set its target.
                for (Map.Entry<UUID, UUID> entry : wardenMap.entrySet()) {
                    UUID mobUUID = entry.getKey();
                    UUID ownerUUID = entry.getValue();
                    if (ownerUUID.equals(summonerUUID)) {
                        // Only wardens are put into wardenMap, so the cast holds for any loaded
                        // entity found here. getEntity returns null for an unloaded one.
                        Warden warden = (Warden) Bukkit.getEntity(mobUUID);
                        // The warden may not be loaded right now
                        if (warden != null) {
                            warden.setAnger(targetEntity, 120);
                            mobFound = true;
                        }
                    }
                }

                if (mobFound) {
                    summoner.sendMessage(ChatColor.GREEN + "Your mobs are now attacking " + targetEntity.getName() + "!");
                } else {
                    summoner.sendMessage(ChatColor.RED + "You don't have any mobs to attack.");
                }
            }
            else{
                sender.sendMessage(ChatColor.RED + "This command is disabled in config.yml");
                return true;
            }

            return true;
        }

        private Entity getTargetEntity(String input) {
            // Try to get the player first
            Player player = Bukkit.getPlayer(input);
            if (player != null) {
                return player;
            }

            // If it's not a player, try to parse it as a UUID (mob UUID)
            try {
                UUID mobUUID = UUID.fromString(input);
                // Only a living entity can be a mob's target; any other is not found
                return Bukkit.getEntity(mobUUID) instanceof LivingEntity living ? living : null;
            } catch (IllegalArgumentException ignored) {
                // Ignore and return null if the UUID is not valid
            }

            return null; // No entity found
        }

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            // Suggests online player names, plus the UUID of a non-player entity under the
            // player's crosshair, so it can be picked without typing it.
            if (args.length == 1 && sender instanceof Player player) {
                List<String> suggestions = new ArrayList<>();
                // Add player names to suggestions
                Bukkit.getOnlinePlayers().forEach(p -> suggestions.add(p.getName()));
                // Get the mob UUID the player is looking at
                Entity target = getEntityPlayerIsLookingAt(player);
                if (target != null && !(target instanceof Player)) {
                    suggestions.add(target.getUniqueId().toString());
                }

                return suggestions;
            }
            return Collections.emptyList();
        }

        private Entity getEntityPlayerIsLookingAt(Player player) {
            Location eyeLocation = player.getEyeLocation();
            Vector direction = eyeLocation.getDirection(); // Get the direction vector
            double range = 10.0; // Set the range for the ray trace

            // Traces up to 10 blocks, ignoring fluids and passable blocks, with entity hitboxes
            // widened by 0.5. The filter keeps the ray from hitting the player who is looking.
            RayTraceResult result = player.getWorld().rayTrace(eyeLocation, direction, range,
                    FluidCollisionMode.NEVER, true, 0.5,
                    (Entity e) -> e != player);

            // Check if a hit was found
            if (result != null && result.getHitEntity() != null) {
                return result.getHitEntity(); // Return the hit entity
            }

            return null; // No entity found
        }
    }
    /**
     * Handles /mobs: lists the sender's owned mobs that are loaded, each with a click-to-copy UUID
     * for use with /attack.
     */
    public class MobsCommand implements CommandExecutor, TabCompleter {

        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (sender instanceof Player player) {
                UUID playerUUID = player.getUniqueId();
                List<Component> mobList = new ArrayList<>();

                for (Map.Entry<UUID, UUID> entry : summonerMap.entrySet()) {
                    if (entry.getValue().equals(playerUUID)) {
                        Entity mob = Bukkit.getEntity(entry.getKey());
                        // Mobs in unloaded chunks are skipped, so an owner may see the empty
                        // message while still owning mobs.
                        if (mob != null) {

                            mobList.add(
                                    Component.text(mob.getType() + " (UUID: ")
                                            .append(
                                                    Component.text(mob.getUniqueId().toString())
                                                            .color(NamedTextColor.YELLOW) // UUID color
                                                            .clickEvent(ClickEvent.copyToClipboard(mob.getUniqueId().toString())) // Click to copy
                                            )
                                            .hoverEvent(HoverEvent.showText(Component.text("Click to copy UUID"))) // Hover text
                                            .append(Component.text(")")) // Closing parenthesis
                            );
                        }
                    }
                }

                if (mobList.isEmpty()) {
                    player.sendMessage(ChatColor.RED + "You have no friendly mobs alive.");
                } else {
                    player.sendMessage(ChatColor.GREEN + "Your friendly mobs:");
                    for (Component mobInfo : mobList) {
                        player.sendMessage(mobInfo);
                    }
                }
            } else {
                sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            }
            return true;
        }

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            return Collections.emptyList();
        }
    }
    /**
     * Handles /sfmreload: saves the maps, rereads config.yml, sets every flag again, restarts the
     * warden task, and reloads or recreates data as the new flags ask.
     */
    public class ReloadCommand implements CommandExecutor, TabCompleter {

        private final JavaPlugin plugin;

        public ReloadCommand(JavaPlugin plugin) {
            this.plugin = plugin;
        }

        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // The maps are saved under the old flags first, so a reload that turns persistence off
            // still writes the current entries, and a reload that keeps it on merges them back
            // below.
            try {
                // Save current maps and warden data before reload
                if (SaveFriendliness) {
                    saveSummonerMap();
                }
                if (SaveWardenFriendliness) {
                    saveWardenData();
                }

                // Reload the config file
                plugin.reloadConfig();
                // The flags come from config.yml in the SummonFriendlyMobs folder, loaded afresh
                // here. setupConfig is not rerun, so keys deleted since enabling fall back to the
                // defaults in the calls below.
                File configFile = new File(sfmfolder, "config.yml");
                config = YamlConfiguration.loadConfiguration(configFile);

                // Reload plugin variables from the new config values
                FriendlyWarden = config.getBoolean("FriendlyWarden", false);
                WardenCheckInterval = config.getInt("WardenCheckInterval", 1);
                UniversallyFriendly = config.getBoolean("UniversallyFriendly", false);
                SaveFriendliness = config.getBoolean("SaveFriendliness", false);
                SaveWardenFriendliness = config.getBoolean("SaveWardenFriendliness", false);
                UpdateNotifier = config.getBoolean("UpdateNotifier", true);
                AllowAttack = config.getBoolean("AllowAttack", true);
                AllowCustomMobSettings = config.getBoolean("AllowCustomMobSettings", false);
                Taming = config.getBoolean("Taming", false);
                // bStats is reread, but charts are not added or removed on reload.
                bStats = config.getBoolean("bStats", true);
                MobsFollowDuration = config.getInt("MobsFollowDuration", 30);

                // The anger-clearing task is started anew with the current FriendlyWarden and
                // WardenCheckInterval
                if (wardenTask != null) {
                    // Cancelled whether or not FriendlyWarden stays on, so turning it off stops
                    // the task, and turning it on starts one with the new interval.
                    wardenTask.cancel();
                }
                if (FriendlyWarden) {
                    clearWardenAngerPeriodically();
                }

                // If SaveFriendliness is true, reload summonerMap from file
                if (SaveFriendliness) {
                    loadSummonerMap();
                }

                // If SaveWardenFriendliness is true, reload wardenMap from file
                if (SaveWardenFriendliness) {
                    loadWardenData();
                }

                // Check for updates and create mob config if needed
                if (UpdateNotifier) {
                    checkForUpdates();
                }
                if (AllowCustomMobSettings) {
                    createMobConfig();
                }

                // Send success message
                sender.sendMessage(ChatColor.GREEN + "SummonFriendlyMob plugin reloaded successfully!");
            } catch (Exception e) {
                // Send failure message and log error
                sender.sendMessage(ChatColor.RED + "An error occurred while reloading the plugin. Report this to MobDev in https://support.example.");
                // The exception message is appended to the log line, and the stack trace follows.
                plugin.getLogger().severe("Error reloading SummonFriendlyMob plugin. Report this to MobDev in https://support.example" + e.getMessage());
                e.printStackTrace();
            }
            return true;
        }


        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            return Collections.emptyList();
        }
    }
    /**
     * Handles /mobsfollow: once per second, for MobsFollowDuration runs, paths the sender's owned
     * mobs toward them.
     */
    public class FollowMobsCommand implements CommandExecutor {
        private final JavaPlugin plugin;
        private final Map<UUID, UUID> mobToOwner;

        public FollowMobsCommand(JavaPlugin plugin, Map<UUID, UUID> mobToOwner) {
            this.plugin = plugin;
            this.mobToOwner = mobToOwner;
        }

        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (sender instanceof Player player) {
                UUID playerId = player.getUniqueId();
                List<Mob> playerMobs = new ArrayList<>();

                // Filter valid mobs owned by the player
                for (UUID mobId : mobToOwner.keySet()) {
                    // The list is a snapshot; mobs gained after this command do not follow until
                    // the command is run again. Each run of the command starts an independent
                    // task.
                    if (mobToOwner.get(mobId).equals(playerId)) {
                        Entity entity = Bukkit.getEntity(mobId);
                        if (entity instanceof Mob mob && !mob.isDead()) {
                            playerMobs.add(mob);
                        }
                    }
                }

                if (playerMobs.isEmpty()) {
                    player.sendMessage("You have no living tamed mobs.");
                    return true;
                }

                player.sendMessage("Your mobs will follow you for " + MobsFollowDuration + " seconds.");

                // The task keeps only the owner's UUID and looks the player up each run, so it
                // stops on its own if the player leaves.
                new BukkitRunnable() {
                    final UUID taskOwner = playerId;
                    int time = 0;

                    @Override
                    public void run() {
                        Player targetPlayer = Bukkit.getPlayer(taskOwner);
                        if (targetPlayer == null || !targetPlayer.isOnline()) {
                            cancel();
                            return;
                        }

                        for (Mob mob : playerMobs) {
                            // distanceSquared above 4 means farther than 2 blocks, so mobs already
                            // close are not told to move. Dead or removed mobs in the snapshot are
                            // skipped.
                            if (mob.isValid() && !mob.isDead() && mob.getLocation().distanceSquared(targetPlayer.getLocation()) > 4) {
                                mob.getPathfinder().moveTo(targetPlayer.getLocation());
                            }
                        }

                        time++;
                        // The first run is at tick 0 and runs are 20 ticks apart. With 30, the
                        // task cancels during its 30th run, 580 ticks after starting. The duration
                        // is read on each run, so a reload can shorten a running task.
                        if (time >= MobsFollowDuration) {
                            cancel();
                            targetPlayer.sendMessage("Your mobs have stopped following you.");
                        }
                    }
                }.runTaskTimer(plugin, 0L, 20L); // Runs every second for configured duration

                return true;
            } else {
                sender.sendMessage("Only players can use this command.");
                return true;
            }
        }



    }



    /**
     * Turns a tagged spawn egg into an owned mob at the block above the one the player targets,
     * within 5 blocks.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // The event fires once per hand, so only the main hand is handled, to avoid spawning
        // twice.
        if (event.getHand() == EquipmentSlot.HAND && event.getAction().isRightClick() && event.getItem() != null) {
            if (event.getItem().getType().toString().endsWith("_SPAWN_EGG")) {
                ItemStack item = event.getItem();

                // Spawn eggs without this plugin's tag fail this test and keep their normal
                // behaviour.
                if (item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(this, "specialSpawnEgg"), PersistentDataType.STRING)) {
                    Player player = event.getPlayer();
                    EntityType entityType = EntityType.valueOf(item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(this, "specialSpawnEgg"), PersistentDataType.STRING));

                    Block targetBlock = player.getTargetBlockExact(5);
                    // With no block within 5 blocks, nothing is spawned and the event is left
                    // uncancelled.
                    if (targetBlock != null) {
                        // A block's location is its lower corner, so adding 1 to y puts the mob on
                        // top of the targeted block.
                        Location spawnLocation = targetBlock.getLocation().add(0, 1, 0);
                        LivingEntity entity = (LivingEntity) player.getWorld().spawnEntity(spawnLocation, entityType);
                        if (entity instanceof Warden warden) {
                            addWardenToMap(warden, player.getUniqueId());
                            warden.setMetadata("summonerUUID", new FixedMetadataValue(plugin, player.getUniqueId().toString()));
                        }
                        summonerMap.put(entity.getUniqueId(), player.getUniqueId());
                        if(AllowCustomMobSettings) {
                            MobSettings settings = getMobSettings(entityType);
                            applyMobSettings(entity, settings);
                        }
                        player.sendMessage(ChatColor.GREEN + "Spawned a friendly " + entityType.name() + " at " + spawnLocation.toVector());

                        // Outside creative mode, one egg is used up; in creative the stack is left
                        // as it is.
                        if (!Objects.equals(String.valueOf(player.getGameMode()), "CREATIVE")) {
                            item.setAmount(item.getAmount() - 1);
                        }
                        // Cancelled so the egg's normal use does not spawn a second mob besides
                        // this owned one.
                        event.setCancelled(true);
                    }
                }
            }
        }
    }

    // Task to clear Warden anger periodically
    public void clearWardenAngerPeriodically() {
        getLogger().info("Enabling Warden Friendliness...");
        // Runs now and then every WardenCheckInterval ticks; 1 checks every tick, 20 about once a
        // second. Wardens that are not loaded and summoners who are offline are skipped for that
        // run.
        wardenTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Map.Entry<UUID, UUID> entry : wardenMap.entrySet()) {
                    UUID wardenUUID = entry.getKey();
                    UUID summonerUUID = entry.getValue();

                    Warden warden = getWardenByUUID(wardenUUID);
                    if (warden != null) {
                        Player summoner = Bukkit.getPlayer(summonerUUID);
                        if (summoner != null) {
                            // Only anger above 1 is reset, so wardens already calm toward their
                            // summoner are left alone.
                            if (warden.getAnger(summoner) > 1) {
                                warden.setAnger(summoner, 0); // Clear anger towards summoner
                            }
                        }
                    }
                }
            }
        }.runTaskTimer(this, 0L, WardenCheckInterval);
    }

    // Method to get a Warden by UUID
    private Warden getWardenByUUID(UUID wardenUUID) {
        // Searches every entity of every loaded world and returns null when no loaded warden has
        // that UUID.
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof Warden warden && warden.getUniqueId().equals(wardenUUID)) {
                    return warden;
                }
            }
        }
        return null;
    }

    // Add a summoned Warden to the warden map
    public void addWardenToMap(Warden warden, UUID summonerUUID) {
        // A second put for the same warden replaces its owner.
        wardenMap.put(warden.getUniqueId(), summonerUUID);
    }

    // Remove a Warden from the warden map when it dies
    public void removeWardenFromMap(UUID wardenUUID) {
        // Only wardenMap is touched here; the warden's summonerMap entry is not removed.
        wardenMap.remove(wardenUUID);
    }

    // Save the Warden data to a YAML file
    public void saveWardenData() {
        getLogger().info("Saving Warden Friendliness...");
        // The file maps each warden UUID to its owner, as wardens.<wardenUUID>.summonerUUID:
        // <ownerUUID>.
        wardenDataFile = new File(sfmfolder, "warden_data.yml");

        if (!wardenDataFile.exists()) {
            try {
                wardenDataFile.createNewFile(); // Create the file if not exists
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Nothing was loaded yet when the file did not exist
        if (wardenDataConfig == null) {
            wardenDataConfig = new YamlConfiguration();
        }

        // Save wardens and their summoner UUIDs; wardens no longer in wardenMap, such as dead
        // ones, are dropped from the file
        wardenDataConfig.set("wardens", null);
        for (Map.Entry<UUID, UUID> entry : wardenMap.entrySet()) {
            wardenDataConfig.set("wardens." + entry.getKey().toString() + ".summonerUUID", entry.getValue().toString());
        }

        try {
            // A failed save logs an error and leaves the old file as it was.
            wardenDataConfig.save(wardenDataFile);
        } catch (IOException e) {
            getLogger().severe("Could not save warden data to file!");
            e.printStackTrace();
        }
    }

    // Load the Warden data from a YAML file
    public void loadWardenData() {
        getLogger().info("Loading Warden Friendliness...");
        wardenDataFile = new File(sfmfolder, "warden_data.yml");

        // When the file is absent, an empty one is created and wardenMap is left unchanged.
        if (!wardenDataFile.exists()) {
            try {
                wardenDataFile.createNewFile(); // Create the file if not exists
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            wardenDataConfig = YamlConfiguration.loadConfiguration(wardenDataFile);

            // Load wardens and their summoner UUIDs
            if (wardenDataConfig.contains("wardens")) {
                for (String wardenUUIDString : wardenDataConfig.getConfigurationSection("wardens").getKeys(false)) {
                    UUID wardenUUID = UUID.fromString(wardenUUIDString);
                    UUID summonerUUID = UUID.fromString(
                            wardenDataConfig.getString("wardens." + wardenUUIDString + ".summonerUUID"));
                    // The file's entries are put into the existing map, so a warden in both keeps
                    // the file's owner; wardens known only in memory stay.
                    wardenMap.put(wardenUUID, summonerUUID);
                }
            }
        }
    }

    // Prevent hostile summoned mobs from targeting their summoner
    @EventHandler
    public void onEntityTarget(EntityTargetEvent event) {
        if (event.getEntity() instanceof LivingEntity entity) {
            UUID summonerUUID = summonerMap.get(entity.getUniqueId());

            if (summonerUUID != null && event.getTarget() instanceof Player targetPlayer) {
                // Example: with UniversallyFriendly on, a mob owned by one player also ignores
                // every other player; with it off, only the owner is spared.
                if (targetPlayer.getUniqueId().equals(summonerUUID) || UniversallyFriendly) {
                    event.setCancelled(true);
                }
            }
        }
    }

    // Prevent PufferFish from poisoning the summoner
    @EventHandler
    public void onPufferfishPoison(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof PufferFish pufferfish) {
            UUID summonerUUID = summonerMap.get(pufferfish.getUniqueId());
            // Only damage dealt by an owned pufferfish to its own owner is cancelled; other
            // players still take it.
            if (summonerUUID != null && event.getEntity() instanceof Player targetPlayer) {
                if (targetPlayer.getUniqueId().equals(summonerUUID)) {
                    event.setCancelled(true);
                }
            }
        }
    }

    // Handle mob conversions and retain summoner relationship
    @EventHandler
    public void onMobConvert(EntityTransformEvent event) {
        // The transformed entity has its own UUID, so the owner is copied to it here; without
        // that, the converted mob would attack its former owner. Husk extends Zombie, which is why
        // this pair is tested first.
        if (event.getEntity() instanceof Husk && event.getTransformedEntity() instanceof Zombie) {
            UUID huskuuid = event.getEntity().getUniqueId();
            UUID summonerUUID = summonerMap.get(huskuuid);

            if (summonerUUID != null) {
                UUID zombieUUID = event.getTransformedEntity().getUniqueId();
                summonerMap.put(zombieUUID, summonerUUID);
            }
        }
        if (event.getEntity() instanceof Zombie && event.getTransformedEntity() instanceof Drowned) {
            UUID zombieUUID = event.getEntity().getUniqueId();
            UUID summonerUUID = summonerMap.get(zombieUUID);

            if (summonerUUID != null) {
                UUID drownedUUID = event.getTransformedEntity().getUniqueId();
                summonerMap.put(drownedUUID, summonerUUID);
            }
        }

        else if (event.getEntity() instanceof Skeleton && event.getTransformedEntity() instanceof Stray) {
            UUID skeleUUID = event.getEntity().getUniqueId();
            UUID summonerUUID = summonerMap.get(skeleUUID);

            if (summonerUUID != null) {
                UUID strayUUID = event.getTransformedEntity().getUniqueId();
                summonerMap.put(strayUUID, summonerUUID);
            }
        }
        else if ((event.getEntity() instanceof Pig || event.getEntity() instanceof Piglin || event.getEntity() instanceof PiglinBrute) &&
                event.getTransformedEntity() instanceof PigZombie) {

            UUID pUUID = event.getEntity().getUniqueId();
            UUID summonerUUID = summonerMap.get(pUUID);

            if (summonerUUID != null) {
                UUID zombifiedPiglinUUID = event.getTransformedEntity().getUniqueId();
                summonerMap.put(zombifiedPiglinUUID, summonerUUID);
            }
        }
    }



    // Handle Slime or MagmaCube splitting into smaller versions
    @EventHandler
    public void onSlimeOrMagmaCubeSplit(EntityDeathEvent event) {
        // Slimes and magma cubes that die may split, so the owner is passed on to the children
        // once they exist.
        if (event.getEntity() instanceof Slime || event.getEntity() instanceof MagmaCube) {
            UUID originalEntityUUID = event.getEntity().getUniqueId();
            UUID summonerUUID = summonerMap.get(originalEntityUUID);

            if (summonerUUID != null) {
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // The split children are spawned only when the 20-tick death animation
                        // ends, so the scan waits 21 ticks. Every slime or magma cube within 1 block
                        // of the parent is then given the same owner.
                        for (Entity entity : event.getEntity().getNearbyEntities(1, 1, 1)) {
                            if (entity instanceof Slime || entity instanceof MagmaCube) {
                                summonerMap.put(entity.getUniqueId(), summonerUUID);
                            }
                        }
                    }
                }.runTaskLater(plugin, 21L);
            }
        }
    }

    // Prevent Guardians from thorns damage to the summoner
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Only thorns damage from an owned guardian to its own owner is cancelled; other damage
        // from the same guardian still lands.
        if (event.getDamager() instanceof Guardian guardian && event.getEntity() instanceof Player player) {
            UUID guardianUUID = guardian.getUniqueId();
            UUID summonerUUID = summonerMap.get(guardianUUID);


            if (summonerUUID != null && player.getUniqueId().equals(summonerUUID) &&
                    event.getCause() == EntityDamageEvent.DamageCause.THORNS) {
                event.setCancelled(true);
            }
        }
    }

    // Handle entity death and remove from summoner map
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // Wardens take this branch, so only their wardenMap entry is removed; other mobs lose
        // their summonerMap entry.
        if (entity instanceof Warden warden) {
            removeWardenFromMap(warden.getUniqueId());
        } else {
            UUID summonerUUID = summonerMap.get(entity.getUniqueId());
            if (summonerUUID != null){
                summonerMap.remove(entity.getUniqueId());
            }
        }
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (event.getEntity() instanceof Vex vex) {
            // The spawn reason is compared by its name. Only vexes that an evoker summons are
            // given an owner here.
            if (Objects.equals(event.getSpawnReason().toString(), "EVOKER_SUMMON")){
                // Logs the spawn reason for every evoker-summoned vex.
                getLogger().info(event.getSpawnReason().toString());
                LivingEntity summoner = findFriendlyEvokerSummoner(event.getEntity());
                // The owner must be online to be found, so vexes summoned while the owner is
                // offline stay unowned.
                if (summoner instanceof Player summonerPlayer) {
                    summonerMap.put(vex.getUniqueId(), summonerPlayer.getUniqueId());
                }
            }
        }
    }


    private LivingEntity findFriendlyEvokerSummoner(Entity vex) {

        // Returns the owner of the first owned evoker found in the vex's world, which need not be
        // the evoker that cast the vex.
        for (Entity entity : vex.getWorld().getEntities()) {
            if (entity instanceof Evoker evoker) {
                if (summonerMap.containsKey(evoker.getUniqueId())) {
                    return Bukkit.getPlayer(summonerMap.get(evoker.getUniqueId()));
                }
            }
        }
        return null;
    }

    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        // When Taming is off, right-clicks on mobs are not handled at all.
        if (Taming) {
            Player player = event.getPlayer();
            Entity clickedEntity = event.getRightClicked();

            // Only living entities can be tamed. Non-living entities end the handler here and keep
            // their normal interaction.
            if (!(clickedEntity instanceof LivingEntity livingEntity)) return;
            // The event fires once per hand; only the main hand, which holds the apple, feeds.
            if (event.getHand() != EquipmentSlot.HAND) return;

            if (player.getInventory().getItemInMainHand().getType() != Material.GOLDEN_APPLE) return;
            // Mobs that already have an owner in summonerMap, and tamed wolves, are skipped, so a
            // golden apple cannot take another player's mob.
            if (summonerMap.containsKey(clickedEntity.getUniqueId()) || (clickedEntity instanceof Wolf wolf && wolf.isTamed())) {
                return;
            }

            UUID mobUUID = clickedEntity.getUniqueId();
            UUID playerUUID = player.getUniqueId();

            // The first apple fixes a random requirement from 1 to 10 for this mob. Example: with
            // 3, the third apple from anyone tames it for whoever fed that apple.
            tamingRequirement.putIfAbsent(mobUUID, ThreadLocalRandom.current().nextInt(1, 11));
            int required = tamingRequirement.get(mobUUID);
            int progress = tamingProgress.getOrDefault(mobUUID, 0);

            // One apple is used up; a single apple empties the hand.
            if (player.getInventory().getItemInMainHand().getAmount() > 1) {
                player.getInventory().getItemInMainHand().setAmount(player.getInventory().getItemInMainHand().getAmount() - 1);
            } else {
                player.getInventory().setItemInMainHand(null);
            }

            progress++;
            tamingProgress.put(mobUUID, progress);

            // Taming clears both counters for the mob, so a later attempt on the same mob, if it
            // is ever unowned, starts over with a new random requirement.
            if (progress >= required) {
                summonerMap.put(mobUUID, player.getUniqueId());
                tamingProgress.remove(mobUUID);
                tamingRequirement.remove(mobUUID);

                if (livingEntity instanceof Mob mob) {
                    // Clears any current target, so a hostile mob stops attacking the new owner at
                    // once; onEntityTarget blocks its next attempts.
                    mob.setTarget(null);
                }

                summonerMap.put(mobUUID, playerUUID);
                livingEntity.getWorld().spawnParticle(
                        Particle.HEART,
                        livingEntity.getLocation().add(0, 1, 0),
                        7, 0.5, 0.5, 0.5, 0.0
                );

                player.sendMessage(Component.text("You have tamed " + clickedEntity.getType().name() + "!", TextColor.color(0, 255, 0)));
            }
            // Cancelled for every apple fed, not only the last, so the click never also performs
            // the mob's normal interaction.
            event.setCancelled(true);
        }
    }


}
