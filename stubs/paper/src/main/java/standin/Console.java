// Stand-in of the Paper server (see README): plays the game's part for the plugins it loads.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.nbt.TagStringIO;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Warden;
import org.bukkit.entity.Wolf;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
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
import org.yaml.snakeyaml.Yaml;

/**
 * The server's console: each line is a command ("/cmd", or "name /cmd" as that player) or one of the game's actions.
 * "edit file key value" sets a key of a YAML file in the server folder, as an admin edits it by hand.
 * Entities are named by player name, by UUID prefix, or by type (the newest of it); "{ref}" in a line becomes its UUID.
 */
public class Console {
    private static final Pattern REF = Pattern.compile("\\{(\\w+)}");

    private final Server server;
    private final World world;
    private final ConsoleSender sender = new ConsoleSender();
    private boolean running = true;

    public Console(Server server) {
        this.server = server;
        this.world = server.getWorld();
    }

    /** Starts in the working folder with the plugin jars of plugins/; the Minecraft version is -Dminecraft.version. */
    public static void main(String[] args) throws Exception {
        File plugins = new File("plugins").getAbsoluteFile();
        Server server = new Server(System.getProperty("minecraft.version", "1.21.4"), plugins);
        File[] jars = plugins.listFiles((dir, name) -> name.endsWith(".jar"));
        List<URL> urls = new ArrayList<>();
        for (File jar : jars == null ? new File[0] : jars) {
            urls.add(jar.toURI().toURL());
        }
        // One loader for all plugin jars, so a plugin sees the classes of another, as the server's loaders allow.
        URLClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), Console.class.getClassLoader());
        for (URL pluginYml : Collections.list(loader.findResources("plugin.yml"))) {
            server.loadPlugin(pluginYml, loader);
        }
        server.enablePlugins();
        server.getScheduler().awaitAsync();
        Console console = new Console(server);
        System.out.println("Server ready on Minecraft " + server.getVersion() + "; type lines, 'stop' to end.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (console.running && (line = in.readLine()) != null) {
            console.execute(line);
        }
        server.stop();
        System.exit(0);
    }

    public ConsoleSender getSender() {
        return sender;
    }

    /** Runs one line; a faulty line is reported and skipped. */
    public void execute(String input) {
        String line = substitute(input.replaceFirst("^\\s+", ""));
        if (line.isBlank() || line.startsWith("#")) {
            return;
        }
        System.out.println("> " + line);
        try {
            run(line, line.split(" "));
        } catch (Exception e) {
            System.out.println("error: " + e);
        }
        server.getScheduler().awaitAsync();
    }

    private void run(String line, String[] a) throws Exception {
        switch (a[0]) {
            case "join" -> server.join(a[1], new Location(world, number(a, 2, 0), number(a, 3, World.GROUND), number(a, 4, 0),
                    (float) number(a, 5, 0), (float) number(a, 6, 0)));
            case "quit" -> server.quit(player(a[1]));
            case "gamemode" -> player(a[1]).setGameMode(GameMode.valueOf(a[2].toUpperCase()));
            case "face" -> {
                Location at = player(a[1]).getLocation();
                player(a[1]).teleport(new Location(world, at.getX(), at.getY(), at.getZ(), Float.parseFloat(a[2]), Float.parseFloat(a[3])));
            }
            case "tp" -> {
                Entity entity = entity(a[1]);
                Location at = entity.getLocation();
                entity.teleport(new Location(world, number(a, 2, 0), number(a, 3, 0), number(a, 4, 0), at.getYaw(), at.getPitch()));
            }
            case "give" -> player(a[1]).getInventory().addItem(new ItemStack(Material.valueOf(a[2].toUpperCase()), (int) number(a, 3, 1)));
            case "hold" -> player(a[1]).getInventory().setHeldItemSlot(Integer.parseInt(a[2]));
            case "inv" -> {
                ItemStack[] contents = player(a[1]).getInventory().getContents();
                for (int slot = 0; slot < contents.length; slot++) {
                    if (contents[slot] != null && contents[slot].getAmount() > 0) {
                        System.out.println("slot " + slot + ": " + contents[slot]);
                    }
                }
            }
            case "use" -> {
                Player player = player(a[1]);
                ItemStack hand = player.getInventory().getItemInMainHand();
                Block block = player.getTargetBlockExact(5);
                report(server.callEvent(new PlayerInteractEvent(player, block != null ? Action.RIGHT_CLICK_BLOCK : Action.RIGHT_CLICK_AIR,
                        hand.getType() == Material.AIR ? null : hand, EquipmentSlot.HAND)));
            }
            case "interact" -> report(server.callEvent(new PlayerInteractEntityEvent(player(a[1]), entity(a[2]))));
            case "spawn" -> spawn(EntityType.valueOf(a[1].toUpperCase()), new Location(world, number(a, 2, 0), number(a, 3, World.GROUND),
                    number(a, 4, 0)), CreatureSpawnEvent.SpawnReason.valueOf(a.length > 5 ? a[5].toUpperCase() : "CUSTOM"));
            case "target" -> {
                Entity entity = entity(a[1]);
                Entity target = a[2].equals("none") ? null : entity(a[2]);
                // The mob gets the target named on the line, whereas the game applies the event's
                // target, which a listener may have changed.
                if (!report(server.callEvent(new EntityTargetEvent(entity, target))) && entity instanceof Mob mob) {
                    mob.setTarget((LivingEntity) target);
                }
            }
            // Only the event is fired here: no health is taken whatever the event ends as, unlike
            // the game, which applies the damage when the event is not cancelled.
            case "damage" -> report(server.callEvent(new EntityDamageByEntityEvent(entity(a[1]), entity(a[2]),
                    EntityDamageEvent.DamageCause.valueOf(a[3].toUpperCase()))));
            case "transform" -> {
                Entity entity = entity(a[1]);
                // The new entity is in the world before the event fires, and afterwards either it
                // or the old entity is removed. The game adds the new entity only when the event
                // is not cancelled.
                Entity into = world.spawn(entity.getLocation(), EntityType.valueOf(a[2].toUpperCase()), null);
                (report(server.callEvent(new EntityTransformEvent(entity, into))) ? into : entity).remove();
                System.out.println("now " + into.getUniqueId() + " " + into.getType());
            }
            case "kill" -> {
                LivingEntity entity = (LivingEntity) entity(a[1]);
                report(server.callEvent(new EntityDeathEvent(entity)));
                entity.remove();
                if (entity instanceof Slime) {
                    // The game splits a slime when its 20-tick death animation ends.
                    server.getScheduler().later(20, () -> {
                        // This always makes two slimes of the same type at the dead one's
                        // location, where the game spawns two to four smaller ones.
                        for (int i = 0; i < 2; i++) {
                            spawn(entity.getType(), entity.getLocation(), CreatureSpawnEvent.SpawnReason.SLIME_SPLIT);
                        }
                    });
                }
            }
            case "tame" -> ((Wolf) entity(a[1])).setTamed(true);
            case "anger" -> ((Warden) entity(a[1])).setAnger(entity(a[2]), Integer.parseInt(a[3]));
            case "edit" -> {
                File file = new File(server.getWorldContainer(), a[1]);
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
                yaml.set(a[2], new Yaml().load(line.split(" ", 4)[3]));
                yaml.save(file);
            }
            case "tick" -> server.getScheduler().tick((int) number(a, 1, 1));
            case "entities" -> world.getEntities().forEach(entity -> System.out.println(describe(entity)));
            case "tab" -> {
                CommandSender as = a[1].startsWith("/") ? sender : player(a[1]);
                System.out.println("completions: " + server.tabComplete(as, line.substring(line.indexOf('/'))));
            }
            case "reload" -> server.reload();
            case "stop" -> running = false;
            default -> {
                if (a[0].startsWith("/")) {
                    server.dispatchCommand(sender, line);
                } else if (a.length > 1 && a[1].startsWith("/")) {
                    server.dispatchCommand(player(a[0]), line.substring(line.indexOf('/')));
                } else {
                    System.out.println("unknown action: " + a[0]);
                }
            }
        }
    }

    private void spawn(EntityType type, Location at, CreatureSpawnEvent.SpawnReason reason) {
        Entity entity = world.spawn(at, type, null);
        System.out.println("spawned " + entity.getUniqueId() + " " + type);
        // The entity is already in the world and announced while listeners see the event, and it
        // is removed only afterwards if they cancel it. The game fires the event before adding the
        // entity.
        if (entity instanceof LivingEntity living && report(server.callEvent(new CreatureSpawnEvent(living, reason)))) {
            entity.remove();
        }
    }

    private boolean report(Event event) {
        System.out.println(event.getClass().getSimpleName() + (event.isCancelled() ? ": cancelled" : ": not cancelled"));
        return event.isCancelled();
    }

    private static double number(String[] args, int index, double otherwise) {
        return args.length > index ? Double.parseDouble(args[index]) : otherwise;
    }

    private Player player(String name) {
        return server.getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no player " + name));
    }

    /** A player by name, else the newest entity of a type, else the one entity whose UUID starts with ref. */
    public Entity entity(String ref) {
        List<Entity> all = world.getEntities();
        List<Entity> found = all.stream().filter(e -> e instanceof Player p ? p.getName().equalsIgnoreCase(ref) : e.getType().name().equalsIgnoreCase(ref)).toList();
        if (found.isEmpty()) {
            found = all.stream().filter(e -> e.getUniqueId().toString().startsWith(ref)).toList();
            if (found.size() != 1) {
                throw new IllegalArgumentException("no single entity " + ref);
            }
        }
        return found.get(found.size() - 1);
    }

    private String substitute(String line) {
        Matcher matcher = REF.matcher(line);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String uuid;
            try {
                uuid = entity(matcher.group(1)).getUniqueId().toString();
            } catch (IllegalArgumentException e) {
                uuid = matcher.group();
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(uuid));
        }
        return matcher.appendTail(out).toString();
    }

    private String describe(Entity entity) {
        StringBuilder out = new StringBuilder(entity.getUniqueId() + " " + entity.getType() + " at " + entity.getLocation());
        if (entity instanceof LivingEntity living) {
            out.append(" health ").append(living.getHealth()).append('/').append(living.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue())
                    .append(" speed ").append(living.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue());
        }
        if (entity.getCustomName() != null) {
            out.append(" name \"").append(entity.getCustomName()).append(entity.isCustomNameVisible() ? "\" (shown)" : "\"");
        }
        if (entity instanceof Mob mob && mob.getTarget() != null) {
            out.append(" target ").append(mob.getTarget().getName());
        }
        if (entity instanceof Warden warden) {
            warden.anger().forEach((id, anger) -> out.append(" anger ").append(server.getEntity(id) == null ? id : server.getEntity(id).getName())
                    .append('=').append(anger));
        }
        if (entity instanceof Wolf wolf && wolf.isTamed()) {
            out.append(" tamed");
        }
        if (entity.getNbt().size() > 0) {
            try {
                out.append(" nbt ").append(TagStringIO.get().asString(entity.getNbt()));
            } catch (IOException e) {
                out.append(" nbt ?");
            }
        }
        if (!entity.metadata().isEmpty()) {
            out.append(" metadata ").append(entity.metadata());
        }
        return out.toString();
    }
}
