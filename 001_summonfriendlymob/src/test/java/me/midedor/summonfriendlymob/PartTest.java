/*
 * Shared JUnit tests that each part's subclass runs against its own plugin, supplying the server
 * through server() and the version table through updateVersions(). Each test builds a StandIn with
 * optional config lines and drives it with console lines: a leading player name sends that
 * player's command, a leading "/" is a console command, and other words run server actions. It
 * then checks inventories, chat messages, entity state, event cancellation and the files the
 * plugin writes under plugins/SummonFriendlyMobs. Ownership is never read directly; owned() infers
 * it from whether the plugin cancels a target event.
 */
package me.midedor.summonfriendlymob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Warden;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The tests of the jobs that both parts do alike; each part's test class runs them on its own plugin. */
abstract class PartTest {
    /**
     * Join lines run right after every server() start. Steve's line carries two more numbers, the
     * same pair the "face" line takes, so with them he looks at the block ahead and an egg use
     * lands at 0,64,1.
     */
    static final String[] PLAYERS = {"join Steve 0 64 0 0 45", "join Alex 5 64 5"};

    /** The part's plugin on a supported version, Steve and Alex online. */
    abstract StandIn server(String... config) throws Exception;

    /** Minecraft versions up to date, outdated and missing in version.json; the plugin's version and the newer one. */
    abstract String[] updateVersions();

    /**
     * A mob is counted as owned by Steve when the plugin cancels that mob targeting him. Every
     * test summons as Steve, so this helper checks only Steve's ownership.
     */
    static boolean owned(StandIn s, String mob) {
        return s.cancelled(new EntityTargetEvent(s.entity(mob), s.player("Steve")));
    }

    @Test
    void giveSpecialSpawnEgg() throws Exception {
        // "@a" reaches both online players, and each one should see the count of 2 and a console
        // confirmation naming them.
        StandIn s = server().run("/givespecialspawnegg @a zombie 2");
        for (String name : new String[] {"Steve", "Alex"}) {
            ItemStack egg = s.player(name).getInventory().getItemInMainHand();
            assertEquals(Material.ZOMBIE_SPAWN_EGG, egg.getType());
            assertEquals(2, egg.getAmount());
            assertEquals(Component.text("Special ZOMBIE Spawn Egg"), egg.getItemMeta().displayName());
            assertTrue(s.console.getSender().messages().contains("\u00a7aGiven 2 special spawn egg(s) for ZOMBIE to " + name));
        }
        // The command accepts mushroom_cow and gives a MOOSHROOM egg. Steve's main hand, slot 0,
        // already holds the zombie eggs, so the new egg goes into slot 1.
        s.run("Steve /givespecialspawnegg @s mushroom_cow");
        assertEquals(Material.MOOSHROOM_SPAWN_EGG, s.player("Steve").getInventory().getContents()[1].getType());
    }

    @Test
    void specialEggSpawnsAnOwnedMob() throws Exception {
        // Using the egg spawns the mob on the block Steve faces, marks Steve as its owner and
        // takes one of the two eggs.
        StandIn s = server().run("/givespecialspawnegg Steve zombie 2", "use Steve");
        assertTrue(s.last("Steve").contains("Spawned a friendly ZOMBIE at 0.0,64.0,1.0"));
        assertTrue(owned(s, "zombie"));
        assertEquals(1, s.player("Steve").getInventory().getItemInMainHand().getAmount());
    }

    @Test
    void eggRules() throws Exception {
        // In creative mode the special egg spawns its pig but keeps its stack at 2.
        StandIn s = server().run("/givespecialspawnegg Steve pig 2", "gamemode Steve creative", "use Steve");
        assertEquals(2, s.player("Steve").getInventory().getItemInMainHand().getAmount());
        // Only one pig exists afterwards, the creative one. The use while looking level and the
        // use of a plain pig egg in slot 1 spawn nothing, and neither takes an egg.
        s.run("gamemode Steve survival", "face Steve 0 0", "use Steve", "hold Steve 1", "give Steve pig_spawn_egg", "face Steve 0 45", "use Steve");
        assertEquals(1, s.server.getWorld().getEntities().stream().filter(e -> e.getType().name().equals("PIG")).count());
        assertEquals(2, s.player("Steve").getInventory().getContents()[0].getAmount());
        assertEquals(1, s.player("Steve").getInventory().getItemInMainHand().getAmount());
    }

    @Test
    void attackSetsTargetsAndAnger() throws Exception {
        // /attack makes each owned mob target the player. A warden instead gets its anger toward
        // that player set to 120.
        StandIn s = server().run("Steve /summonfriendlymob zombie", "Steve /summonfriendlymob warden", "Steve /attack Alex");
        assertEquals(s.player("Alex"), ((Mob) s.entity("zombie")).getTarget());
        assertEquals(120, ((Warden) s.entity("warden")).getAnger(s.player("Alex")));
        assertEquals("\u00a7aYour mobs are now attacking Alex!", s.last("Steve"));
        // A mob works as a target too: the zombie switches from Alex to the warden.
        s.run("Steve /attack {warden}");
        assertEquals(s.entity("warden"), ((Mob) s.entity("zombie")).getTarget());
    }

    @Test
    void attackErrors() throws Exception {
        StandIn s = server().run("Steve /attack Alex");
        assertTrue(s.last("Steve").contains("You don't have any mobs to attack."));
        // A UUID that matches no entity gives a not-found error followed by the usage line, which
        // ends up as the last message.
        s.run("Steve /attack 123e4567-e89b-12d3-a456-426614174000");
        assertTrue(s.player("Steve").messages().contains("\u00a7cTarget '123e4567-e89b-12d3-a456-426614174000' not found."));
        assertEquals("/attack <targetPlayer|targetMobUUID>", s.last("Steve"));
        s.run("Steve /attack");
        assertTrue(s.player("Steve").messages().contains("\u00a7cUsage: /attack <targetPlayer|targetMobUUID>"));
        s.run("/attack Alex");
        assertTrue(s.console.getSender().messages().contains("\u00a7cOnly players can use this command."));
        // A fresh server with AllowAttack off rejects the command outright.
        s = server("AllowAttack false").run("Steve /attack Alex");
        assertTrue(s.last("Steve").contains("This command is disabled in config.yml"));
    }

    @Test
    void reloadRereadsTheConfig() throws Exception {
        // After the reload, UniversallyFriendly stops the owned zombie from targeting any player,
        // not only its owner.
        StandIn s = server().run("Steve /summonfriendlymob zombie", "edit plugins/SummonFriendlyMobs/config.yml UniversallyFriendly true", "/sfmreload");
        assertTrue(s.last("console").contains("SummonFriendlyMob plugin reloaded successfully!"));
        assertTrue(s.cancelled(new EntityTargetEvent(s.entity("zombie"), s.player("Alex"))));
        // The zombie is owned while saving is on and the pig is summoned while it is off. Both are
        // still owned after the two reloads, so toggling SaveFriendliness across reloads keeps
        // owners already in memory.
        s = server("SaveFriendliness true").run("Steve /summonfriendlymob zombie", "edit plugins/SummonFriendlyMobs/config.yml SaveFriendliness false", "/sfmreload",
                "Steve /summonfriendlymob pig", "edit plugins/SummonFriendlyMobs/config.yml SaveFriendliness true", "/sfmreload");
        assertTrue(owned(s, "zombie"));
        assertTrue(owned(s, "pig"));
    }

    @Test
    void friendliness() throws Exception {
        // A second, unowned zombie is spawned. A type name resolves to the newest mob of that
        // type, so this check is on the stray zombie, which may target Steve.
        StandIn s = server().run("Steve /summonfriendlymob zombie", "spawn zombie 3 64 3");
        assertFalse(s.cancelled(new EntityTargetEvent(s.entity("zombie"), s.player("Steve"))));
        // Killing the newest zombie leaves the owned one as the "zombie" reference. By default an
        // owned mob still targets other players.
        s.run("kill zombie");
        assertTrue(owned(s, "zombie"));
        assertFalse(s.cancelled(new EntityTargetEvent(s.entity("zombie"), s.player("Alex"))));
        s = server("UniversallyFriendly true").run("Steve /summonfriendlymob zombie");
        assertTrue(s.cancelled(new EntityTargetEvent(s.entity("zombie"), s.player("Alex"))));
    }

    @Test
    void noHarmFromOwnPufferfishOrGuardianThorns() throws Exception {
        StandIn s = server().run("Steve /summonfriendlymob pufferfish", "Steve /summonfriendlymob guardian");
        Entity steve = s.player("Steve");
        // A pufferfish's poison and a guardian's thorns are cancelled only when they hit that
        // mob's owner. A guardian's ordinary attack on its owner still goes through.
        assertTrue(s.cancelled(new EntityDamageByEntityEvent(s.entity("pufferfish"), steve, DamageCause.POISON)));
        assertFalse(s.cancelled(new EntityDamageByEntityEvent(s.entity("pufferfish"), s.player("Alex"), DamageCause.POISON)));
        assertTrue(s.cancelled(new EntityDamageByEntityEvent(s.entity("guardian"), steve, DamageCause.THORNS)));
        assertFalse(s.cancelled(new EntityDamageByEntityEvent(s.entity("guardian"), steve, DamageCause.ENTITY_ATTACK)));
        assertFalse(s.cancelled(new EntityDamageByEntityEvent(s.entity("guardian"), s.player("Alex"), DamageCause.THORNS)));
    }

    @Test
    void deathCleanup() throws Exception {
        // With both kinds of saving on, kills followed by a reload should drop the dead zombie
        // from summonerMap.dat and the dead warden from warden_data.yml, while the living pig
        // stays.
        StandIn s = server("SaveFriendliness true", "SaveWardenFriendliness true")
                .run("Steve /summonfriendlymob zombie", "Steve /summonfriendlymob pig", "Steve /summonfriendlymob warden");
        UUID zombie = s.entity("zombie").getUniqueId();
        UUID pig = s.entity("pig").getUniqueId();
        UUID warden = s.entity("warden").getUniqueId();
        s.run("kill zombie", "kill warden", "/sfmreload");
        assertFalse(savedOwners(s).containsKey(zombie));
        assertTrue(savedOwners(s).containsKey(pig));
        assertFalse(s.file("warden_data.yml").contains(warden.toString()));
    }

    @Test
    void friendlyWardenCalmsDown() throws Exception {
        // After one tick a friendly warden's anger toward its owner drops from 80 to 0, while its
        // anger toward Alex stays at 80.
        StandIn s = server("FriendlyWarden true").run("Steve /summonfriendlymob warden", "anger warden Steve 80", "anger warden Alex 80", "tick");
        assertEquals(0, ((Warden) s.entity("warden")).getAnger(s.player("Steve")));
        assertEquals(80, ((Warden) s.entity("warden")).getAnger(s.player("Alex")));
        // FriendlyWarden turned on by a reload applies to a warden summoned earlier, and turning
        // it off again leaves the owner's anger untouched.
        s = server().run("Steve /summonfriendlymob warden", "edit plugins/SummonFriendlyMobs/config.yml FriendlyWarden true", "/sfmreload", "anger warden Steve 80", "tick");
        assertEquals(0, ((Warden) s.entity("warden")).getAnger(s.player("Steve")));
        s.run("edit plugins/SummonFriendlyMobs/config.yml FriendlyWarden false", "/sfmreload", "anger warden Steve 80", "tick");
        assertEquals(80, ((Warden) s.entity("warden")).getAnger(s.player("Steve")));
    }

    @Test
    void ownersSurviveARestart() throws Exception {
        // server.reload() restarts the plugins. The restored owner data must still mark the zombie
        // as owned and let /attack reach the warden.
        StandIn s = server("SaveFriendliness true", "SaveWardenFriendliness true").run("Steve /summonfriendlymob zombie", "Steve /summonfriendlymob warden");
        s.server.reload();
        s.run("Steve /attack Alex");
        assertTrue(owned(s, "zombie"));
        assertEquals(120, ((Warden) s.entity("warden")).getAnger(s.player("Alex")));
    }

    @Test
    void updateNotifierWarnsWhenOutdated() throws Exception {
        // The indices are 0 for up to date, 1 for outdated, 2 for a version missing from
        // version.json, 3 for the plugin's own version and 4 for the newer plugin version.
        String[] v = updateVersions();
        StandIn s = new StandIn(v[1], false);
        assertTrue(s.server.log().contains("[SummonFriendlyMob] WARNING: Your plugin is outdated! Current version: " + v[3]
                + ", Latest version for MC " + v[1] + ": " + v[4]));
        assertTrue(s.server.log().stream().anyMatch(line -> line.contains("WARNING: Get the latest version from")));
        // An up-to-date server logs no warnings at all.
        assertFalse(new StandIn(v[0], false).server.log().stream().anyMatch(line -> line.contains("WARNING")));
    }

    @Test
    void updateNotifierWithoutAnEntryOrHost() throws Exception {
        String[] v = updateVersions();
        StandIn s = new StandIn(v[2], false);
        assertTrue(s.server.log().contains("[SummonFriendlyMob] WARNING: No specific plugin version found for Minecraft version: " + v[2]));
        // Stopping the shared update host makes the next server's update check fail, and its
        // mobs.yml download too, since AllowCustomMobSettings asks for it. Nulling the field in
        // finally makes the next StandIn start a fresh host.
        StandIn.updateHost.stop(0);
        try {
            s = new StandIn(v[0], false, "AllowCustomMobSettings true");
            assertTrue(s.server.log().stream().anyMatch(line -> line.contains("SEVERE: Error checking for updates")));
            assertTrue(s.server.log().stream().anyMatch(line -> line.contains("SEVERE: Failed to download mobs.yml")));
        } finally {
            StandIn.updateHost = null;
        }
    }

    /**
     * summonerMap.dat is a Java-serialized Map keyed by mob UUID, as the containsKey checks with
     * UUIDs show.
     */
    private static Map<?, ?> savedOwners(StandIn s) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(s.server.getWorldContainer() + "/plugins/SummonFriendlyMobs/summonerMap.dat"))) {
            return (Map<?, ?>) in.readObject();
        }
    }
}
