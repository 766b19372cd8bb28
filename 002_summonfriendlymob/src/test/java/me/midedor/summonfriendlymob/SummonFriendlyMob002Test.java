/*
 * Part 002's suite: it runs the shared PartTest tests on a 1.19.3 server without the NBT API, then
 * adds tests for where this part differs. In this part the config has fewer keys, an NBT argument
 * is just an extra argument, and tab completion gives no hint after the first coordinate. The husk
 * has no special egg, ownership is lost from husk to zombie, /mobs and mobs.yml names use colour
 * codes, and a saved warden that no longer exists must not stop /attack.
 */
package me.midedor.summonfriendlymob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.junit.jupiter.api.Test;

class SummonFriendlyMob002Test extends PartTest {
    @Override
    StandIn server(String... config) throws Exception {
        // No NBT API is loaded for this part.
        return new StandIn("1.19.3", false, config).run(PLAYERS);
    }

    @Override
    String[] updateVersions() {
        // 1.19.3 is up to date, 1.19.4 is outdated and 1.19.1 has no entry. The plugin is at 2.0,
        // and 2.1 is the newer version.
        return new String[] {"1.19.3", "1.19.4", "1.19.1", "2.0", "2.1"};
    }

    @Test
    void enableWritesMissingConfigKeysAndRegistersEverything() throws Exception {
        // This part writes 8 lines, of which 7 are "key: value # comment" lines, and keeps the
        // given AllowAttack value.
        StandIn s = server("AllowAttack false");
        List<String> config = s.file("config.yml").lines().toList();
        assertEquals(8, config.size());
        assertEquals(7, config.stream().filter(line -> line.contains(": ") && line.contains(" # ")).count());
        assertTrue(config.contains("AllowAttack: false"));
        assertNotNull(s.server.getPluginManager().getPermission("summonfriendlymob.check"));
        s.run("/mobs");
        assertTrue(s.last("console").contains("only be used by players"));
    }

    @Test
    void unsupportedVersionDisablesThePlugin() throws Exception {
        // 1.20.4 falls outside 1.19.x, so the plugin disables itself and writes no config.
        StandIn s = new StandIn("1.20.4", false).run(PLAYERS);
        assertFalse(s.server.getPluginManager().isPluginEnabled("SummonFriendlyMob"));
        assertTrue(s.server.log().stream().anyMatch(line -> line.contains("SEVERE: This version of the plugin is only compatible with Minecraft version 1.19.x")));
        assertFalse(s.server.getWorldContainer().toPath().resolve("plugins/SummonFriendlyMobs/config.yml").toFile().exists());
    }

    @Test
    void summonSpawnsAnOwnedMob() throws Exception {
        // From 0,64,0, "~ ~ ~3" lands at z 3. The warden's summonerUUID metadata holds its owner's
        // UUID.
        StandIn s = server().run("Steve /summonfriendlymob zombie ~ ~ ~3", "Steve /summonfriendlymob warden");
        assertTrue(s.player("Steve").messages().contains("Summoned a ZOMBIE at coordinates (0, 64, 3)!"));
        assertEquals(3.0, s.entity("zombie").getLocation().getZ());
        assertTrue(owned(s, "zombie"));
        assertEquals(s.player("Steve").getUniqueId().toString(), s.entity("warden").metadata().get("summonerUUID").value());
    }

    @Test
    void summonRulesAndErrors() throws Exception {
        // From 100,64,100, "~5 70 ~-3" gives 105, 70, 97, the same rule as part 001.
        StandIn s = server().run("tp Steve 100 64 100", "Steve /summonfriendlymob pig ~5 70 ~-3");
        assertEquals("Summoned a PIG at coordinates (105, 70, 97)!", s.last("Steve"));
        // The NBT text counts as a fifth argument, so the command shows its usage.
        s.run("Steve /summonfriendlymob pig ~ ~ ~ {NoAI:1b}");
        assertTrue(s.last("Steve").contains("Usage: /summonfriendlymob <mob_type>"));
        s.run("Steve /summonfriendlymob dragon");
        assertTrue(s.last("Steve").contains("Invalid mob type or coordinates!"));
        s.run("Steve /summonfriendlymob pig ~x ~ ~");
        assertTrue(s.last("Steve").contains("Invalid mob type or coordinates!"));
        s.run("/summonfriendlymob pig");
        assertTrue(s.last("console").contains("can only be used by players"));
    }

    @Test
    void tabCompletion() throws Exception {
        StandIn s = server().run("Steve /summonfriendlymob zombie ~ ~ ~3", "face Steve 0 0");
        List<String> mobs = s.server.tabComplete(s.player("Steve"), "/summonfriendlymob ");
        assertTrue(mobs.contains("zombie") && mobs.contains("warden"));
        assertFalse(mobs.contains("player") || mobs.contains("arrow"));
        assertEquals(List.of("~ ~ ~"), s.server.tabComplete(s.player("Steve"), "/summonfriendlymob zombie "));
        // After the first coordinate no hints follow.
        assertEquals(List.of(), s.server.tabComplete(s.player("Steve"), "/summonfriendlymob zombie 1 "));
        assertEquals(List.of("@a", "@s", "@p", "@r", "Steve", "Alex"), s.server.tabComplete(s.player("Steve"), "/givespecialspawnegg "));
        assertEquals(mobs, s.server.tabComplete(s.player("Steve"), "/givespecialspawnegg Steve "));
        assertEquals(List.of("1"), s.server.tabComplete(s.player("Steve"), "/givespecialspawnegg Steve zombie "));
        assertEquals(List.of("Steve", "Alex", s.entity("zombie").getUniqueId().toString()), s.server.tabComplete(s.player("Steve"), "/attack "));
    }

    @Test
    void giveSpecialSpawnEggErrors() throws Exception {
        StandIn s = server().run("/givespecialspawnegg Steve");
        assertTrue(s.last("console").contains("Usage: /givespecialspawnegg"));
        s.run("/givespecialspawnegg Nobody zombie");
        assertTrue(s.last("console").contains("No valid players found!"));
        // husk is not accepted as a special egg type in this part.
        s.run("/givespecialspawnegg Steve husk");
        assertTrue(s.last("console").contains("Invalid mob type!"));
        s.run("/givespecialspawnegg Steve zombie many");
        assertTrue(s.last("console").contains("Invalid mob type!"));
        assertEquals(Material.AIR, s.player("Steve").getInventory().getItemInMainHand().getType());
    }

    @Test
    void attackSkipsAWardenThatIsNotLoaded() throws Exception {
        // Saving is switched off and back on across reloads, with the warden killed in between.
        // This aims to leave a recorded warden whose entity is gone when /attack runs, and the
        // command must still succeed and send the zombie at Alex.
        StandIn s = server("SaveWardenFriendliness true").run("Steve /summonfriendlymob warden", "edit plugins/SummonFriendlyMobs/config.yml SaveWardenFriendliness false",
                "/sfmreload", "kill warden", "edit plugins/SummonFriendlyMobs/config.yml SaveWardenFriendliness true", "/sfmreload", "Steve /summonfriendlymob zombie", "Steve /attack Alex");
        assertEquals("\u00a7aYour mobs are now attacking Alex!", s.last("Steve"));
        assertEquals(s.player("Alex"), ((Mob) s.entity("zombie")).getTarget());
    }

    @Test
    void mobsListsOwnedMobs() throws Exception {
        StandIn s = server().run("Steve /mobs");
        assertTrue(s.last("Steve").contains("You have no friendly mobs alive."));
        s.run("Steve /summonfriendlymob zombie", "Alex /summonfriendlymob pig", "Steve /mobs");
        // Each /mobs line here starts with the yellow colour code.
        assertEquals("\u00a7eZOMBIE (UUID: " + s.entity("zombie").getUniqueId() + ")", s.last("Steve"));
    }

    @Test
    void ownershipFollowsTheMob() throws Exception {
        String[][] pairs = {{"zombie", "drowned"}, {"skeleton", "stray"}, {"pig", "zombified_piglin"}, {"piglin", "zombified_piglin"},
            {"piglin_brute", "zombified_piglin"}};
        for (String[] pair : pairs) {
            StandIn s = server().run("Steve /summonfriendlymob " + pair[0], "transform " + pair[0] + " " + pair[1]);
            assertTrue(owned(s, pair[1]), pair[0]);
        }
        // Here a husk turning into a zombie does not keep its owner.
        StandIn s = server().run("Steve /summonfriendlymob husk", "transform husk zombie");
        assertFalse(owned(s, "zombie"));
        // A magma cube split acts like the slime in part 001: the newest cube is owned only after
        // the 21st tick.
        s.run("Steve /summonfriendlymob magma_cube", "kill magma_cube", "tick 20");
        assertFalse(owned(s, "magma_cube"));
        s.run("tick");
        assertTrue(owned(s, "magma_cube"));
        s.run("Steve /summonfriendlymob evoker", "spawn vex 1 64 1 evoker_summon");
        assertTrue(owned(s, "vex"));
        s.run("spawn vex 1 64 1 natural");
        assertFalse(owned(s, "vex"));
    }

    @Test
    void customMobSettings() throws Exception {
        StandIn s = server("AllowCustomMobSettings true").run("Steve /summonfriendlymob zombie", "/givespecialspawnegg Steve wolf", "use Steve");
        // mobs.yml stores the name with an "&" colour code, and the spawned zombie shows it as the
        // section-sign code.
        assertTrue(s.file("mobs.yml").contains("&aGuard Zombie"));
        for (String[] mob : new String[][] {{"zombie", "\u00a7aGuard Zombie", "40.0", "0.3"}, {"wolf", "Loyal Wolf", "30.0", "0.35"}}) {
            LivingEntity entity = (LivingEntity) s.entity(mob[0]);
            assertEquals(mob[1], entity.getCustomName());
            assertEquals(Double.parseDouble(mob[2]), entity.getHealth());
            assertEquals(Double.parseDouble(mob[3]), entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue());
        }
    }

    @Test
    void bStatsChartsReportTheCurrentFlags() throws Exception {
        // WardenCheckInterval is given at start, while FriendlyWarden is changed only by a reload,
        // so both charts must report the current values.
        StandIn s = server("WardenCheckInterval 5");
        s.run("edit plugins/SummonFriendlyMobs/config.yml FriendlyWarden true", "/sfmreload");
        String data = s.bStatsData();
        for (String chart : new String[] {"friendlywarden\",\"data\":{\"value\":\"true", "wardencheckinterval\",\"data\":{\"value\":\"5",
            "universallyfriendly\",\"data\":{\"value\":\"false", "savefriendliness", "savewardenfriendliness", "updatenotifier"}) {
            assertTrue(data.contains("{\"chartId\":\"" + chart), chart);
        }
    }
}
