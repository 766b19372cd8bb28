/*
 * Part 001's suite: it runs the shared PartTest tests on a 1.21.4 server with the NBT API loaded,
 * then adds tests for behaviour found in this part. That behaviour covers NBT on summons,
 * coordinate tab completion, the follow command, taming with golden apples, mobs that change form
 * or spawn from others, settings applied from mobs.yml, and the bStats charts. Each test starts
 * its own server, so no state carries over between them.
 */
package me.midedor.summonfriendlymob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityTargetEvent;
import org.junit.jupiter.api.Test;

class SummonFriendlyMobTest extends PartTest {
    @Override
    StandIn server(String... config) throws Exception {
        // Loads the NBT API alongside the plugin and then joins both players.
        return new StandIn("1.21.4", true, config).run(PLAYERS);
    }

    @Override
    String[] updateVersions() {
        // 1.21.4 is up to date, 1.21.5 is outdated and 1.21.6 has no entry. The plugin is at 3.0,
        // and 3.1 is the newer version.
        return new String[] {"1.21.4", "1.21.5", "1.21.6", "3.0", "3.1"};
    }

    @Test
    void enableWritesMissingConfigKeysAndRegistersEverything() throws Exception {
        // One key is given and the rest are added on enable: 11 lines, of which 10 are "key: value
        // # comment" lines. The given value Taming: true is kept.
        StandIn s = server("Taming true");
        List<String> config = s.file("config.yml").lines().toList();
        assertEquals(11, config.size());
        assertEquals(10, config.stream().filter(line -> line.contains(": ") && line.contains(" # ")).count());
        assertTrue(config.contains("Taming: true"));
        assertNotNull(s.server.getPluginManager().getPermission("summonfriendlymob.check"));
        // /mobs needs a player. /mobsfollow with no tamed mobs still answers the player.
        s.run("/mobs", "Steve /mobsfollow");
        assertTrue(s.last("console").contains("only be used by players"));
        assertEquals("You have no living tamed mobs.", s.last("Steve"));
    }

    @Test
    void unsupportedVersionDisablesThePlugin() throws Exception {
        // On 1.18.2 the plugin disables itself before writing config.yml, and its commands then
        // only say it is disabled.
        StandIn s = new StandIn("1.18.2", true).run(PLAYERS);
        assertFalse(s.server.getPluginManager().isPluginEnabled("SummonFriendlyMob"));
        assertTrue(s.server.log().stream().anyMatch(line -> line.contains("SEVERE: This version of the plugin is only compatible")));
        assertFalse(s.server.getWorldContainer().toPath().resolve("plugins/SummonFriendlyMobs/config.yml").toFile().exists());
        s.run("Steve /summonfriendlymob zombie");
        assertTrue(s.last("Steve").contains("is disabled"));
    }

    @Test
    void summonSpawnsAnOwnedMobWithNbt() throws Exception {
        // ~ ~ ~3 is relative to Steve at 0,64,0, giving z 3. The NBT must read back unchanged. A
        // summoned warden carries a summonerUUID metadata value holding its owner's UUID.
        StandIn s = server().run("Steve /summonfriendlymob zombie ~ ~ ~3 {NoAI:1b,Tags:[\"a\"]}", "Steve /summonfriendlymob warden");
        assertTrue(s.player("Steve").messages().contains("Summoned a ZOMBIE at coordinates (0, 64, 3)!"));
        assertEquals(3.0, s.entity("zombie").getLocation().getZ());
        assertEquals("{NoAI:1b,Tags:[\"a\"]}", net.kyori.adventure.nbt.TagStringIO.get().asString(s.entity("zombie").getNbt()));
        assertTrue(owned(s, "zombie"));
        assertEquals(s.player("Steve").getUniqueId().toString(), s.entity("warden").metadata().get("summonerUUID").value());
    }

    @Test
    void summonRulesAndErrors() throws Exception {
        // Relative and absolute parts mix: from 100,64,100, "~5 70 ~-3" gives 105, 70, 97.
        StandIn s = new StandIn("1.21.4", false).run("join Steve 100 64 100", "Steve /summonfriendlymob pig ~5 70 ~-3");
        assertEquals("Summoned a PIG at coordinates (105, 70, 97)!", s.last("Steve"));
        // This server has no NBT API, so an NBT argument is refused with a message about it.
        s.run("Steve /summonfriendlymob pig ~ ~ ~ {NoAI:1b}");
        assertTrue(s.last("Steve").endsWith("NBTAPI was not found"));
        // Giving only some of the three coordinates brings up the usage text.
        s.run("Steve /summonfriendlymob pig ~");
        assertTrue(s.last("Steve").contains("Usage: /summonfriendlymob <mob_type>"));
        s.run("Steve /summonfriendlymob dragon");
        assertTrue(s.last("Steve").contains("Invalid mob type or coordinates!"));
        // "~x" has no number after the tilde, so it counts as a bad coordinate.
        s.run("Steve /summonfriendlymob pig ~x ~ ~");
        assertTrue(s.last("Steve").contains("Invalid mob type or coordinates!"));
        s.run("/summonfriendlymob pig");
        assertTrue(s.last("console").contains("can only be used by players"));
    }

    @Test
    void tabCompletion() throws Exception {
        StandIn s = server().run("Steve /summonfriendlymob zombie ~ ~ ~3", "face Steve 0 0");
        // Summon suggestions list mob types only, leaving out entity types such as player or
        // arrow.
        List<String> mobs = s.server.tabComplete(s.player("Steve"), "/summonfriendlymob ");
        assertTrue(mobs.contains("zombie") && mobs.contains("warden"));
        assertFalse(mobs.contains("player") || mobs.contains("arrow"));
        // The tilde hint shrinks by one for each coordinate already typed.
        assertEquals(List.of("~ ~ ~"), s.server.tabComplete(s.player("Steve"), "/summonfriendlymob zombie "));
        assertEquals(List.of("~ ~"), s.server.tabComplete(s.player("Steve"), "/summonfriendlymob zombie 1 "));
        assertEquals(List.of("~"), s.server.tabComplete(s.player("Steve"), "/summonfriendlymob zombie 1 2 "));
        // Targets suggest the four selectors first and then the online players in join order.
        assertEquals(List.of("@a", "@s", "@p", "@r", "Steve", "Alex"), s.server.tabComplete(s.player("Steve"), "/givespecialspawnegg "));
        assertEquals(mobs, s.server.tabComplete(s.player("Steve"), "/givespecialspawnegg Steve "));
        assertEquals(List.of("1"), s.server.tabComplete(s.player("Steve"), "/givespecialspawnegg Steve zombie "));
        // /attack suggests online players and then the UUIDs of the sender's owned mobs.
        assertEquals(List.of("Steve", "Alex", s.entity("zombie").getUniqueId().toString()), s.server.tabComplete(s.player("Steve"), "/attack "));
    }

    @Test
    void giveSpecialSpawnEggErrors() throws Exception {
        // A count that is not a number gets the same "Invalid mob type!" message. No case here
        // gives an item, so the hand stays empty.
        StandIn s = server().run("/givespecialspawnegg Steve");
        assertTrue(s.last("console").contains("Usage: /givespecialspawnegg"));
        s.run("/givespecialspawnegg Nobody zombie");
        assertTrue(s.last("console").contains("No valid players found!"));
        s.run("/givespecialspawnegg Steve dragon");
        assertTrue(s.last("console").contains("Invalid mob type!"));
        s.run("/givespecialspawnegg Steve zombie many");
        assertTrue(s.last("console").contains("Invalid mob type!"));
        assertEquals(Material.AIR, s.player("Steve").getInventory().getItemInMainHand().getType());
    }

    @Test
    void mobsListsOwnedMobs() throws Exception {
        // /mobs lists only the sender's mobs, one line each: Alex's pig is left out.
        StandIn s = server().run("Steve /mobs");
        assertTrue(s.last("Steve").contains("You have no friendly mobs alive."));
        s.run("Steve /summonfriendlymob zombie", "Alex /summonfriendlymob pig", "Steve /mobs");
        assertEquals("ZOMBIE (UUID: " + s.entity("zombie").getUniqueId() + ")", s.last("Steve"));
    }

    @Test
    void mobsFollowTheirOwner() throws Exception {
        // The zombie starts 10 blocks away. The first tick pulls it to Steve at z 0. messages(0)
        // is the summon reply, so index 1 is the follow reply.
        StandIn s = server("MobsFollowDuration 2").run("Steve /summonfriendlymob zombie ~ ~ ~10", "Steve /mobsfollow", "tick");
        assertEquals("Your mobs will follow you for 2 seconds.", s.player("Steve").messages().get(1));
        assertEquals(0.0, s.entity("zombie").getLocation().getZ());
        // The next pull comes 20 ticks after the first: 19 ticks leave the moved zombie alone and
        // the 20th pulls it back. With a 2-second duration that second pull is also the last, and
        // the stop message comes with it.
        s.run("tp zombie 0 64 10", "tick 19");
        assertEquals(10.0, s.entity("zombie").getLocation().getZ());
        s.run("tick");
        assertEquals(0.0, s.entity("zombie").getLocation().getZ());
        assertEquals("Your mobs have stopped following you.", s.last("Steve"));
    }

    @Test
    void followStopsWhenTheOwnerLeaves() throws Exception {
        // Once the owner quits the zombie is no longer pulled, and rejoining does not resume the
        // follow.
        StandIn s = server().run("Steve /summonfriendlymob zombie ~ ~ ~10", "Steve /mobsfollow", "quit Steve", "tick 40");
        assertEquals(10.0, s.entity("zombie").getLocation().getZ());
        s.run("join Steve", "tick 40");
        assertEquals(10.0, s.entity("zombie").getLocation().getZ());
    }

    @Test
    void tamingWithGoldenApples() throws Exception {
        // Taming succeeds by chance on some click, so the loop counts clicks. Each click takes one
        // apple, and at most 10 clicks are allowed.
        StandIn s = server("Taming true").run("spawn cow 0 64 2", "give Steve golden_apple 10");
        int clicks = 0;
        while (!s.last("Steve").contains("You have tamed COW!")) {
            s.run("interact Steve cow");
            clicks++;
        }
        assertTrue(clicks <= 10);
        assertEquals(10 - clicks, s.player("Steve").getInventory().getItemInMainHand().getAmount());
        assertTrue(owned(s, "cow"));
        assertTrue(s.server.log().contains("particles: 7 HEART at 0.0 65.0 2.0"));
    }

    @Test
    void tamingSkipsTamedWolvesAndOwnedMobs() throws Exception {
        // Neither a tamed wolf nor a mob owned by another player can be taken: no apple is used
        // and the pig still targets Steve.
        StandIn s = server("Taming true").run("spawn wolf 0 64 2", "tame wolf", "Alex /summonfriendlymob pig", "give Steve golden_apple 3", "interact Steve wolf", "interact Steve pig");
        assertEquals(3, s.player("Steve").getInventory().getItemInMainHand().getAmount());
        assertFalse(s.cancelled(new EntityTargetEvent(s.entity("pig"), s.player("Steve"))));
        // With Taming off, clicking a cow with an apple does nothing.
        s = server().run("spawn cow 0 64 2", "give Steve golden_apple 3", "interact Steve cow");
        assertEquals(3, s.player("Steve").getInventory().getItemInMainHand().getAmount());
    }

    @Test
    void ownershipFollowsTheMob() throws Exception {
        // Each pair is a mob and the form it becomes. Ownership must carry over to the new form,
        // husk to zombie included in this part.
        String[][] pairs = {{"zombie", "drowned"}, {"skeleton", "stray"}, {"pig", "zombified_piglin"}, {"piglin", "zombified_piglin"},
            {"piglin_brute", "zombified_piglin"}, {"husk", "zombie"}};
        for (String[] pair : pairs) {
            StandIn s = server().run("Steve /summonfriendlymob " + pair[0], "transform " + pair[0] + " " + pair[1]);
            assertTrue(owned(s, pair[1]), pair[0]);
        }
        // Killing an owned slime splits it. The newest slime is not yet owned after 20 ticks, but
        // is after the 21st.
        StandIn s = server().run("Steve /summonfriendlymob slime", "kill slime", "tick 20");
        assertFalse(owned(s, "slime"));
        s.run("tick");
        assertTrue(owned(s, "slime"));
        // A vex spawned with the evoker_summon reason belongs to the evoker's owner. One spawned
        // naturally does not.
        s.run("Steve /summonfriendlymob evoker", "spawn vex 1 64 1 evoker_summon");
        assertTrue(owned(s, "vex"));
        s.run("spawn vex 1 64 1 natural");
        assertFalse(owned(s, "vex"));
    }

    @Test
    void customMobSettings() throws Exception {
        // mobs.yml comes from the update host. Its entries rename the summoned zombie and the wolf
        // from the special egg and set their health and speed, while the pig has no entry and
        // keeps no custom name.
        StandIn s = server("AllowCustomMobSettings true").run("Steve /summonfriendlymob zombie", "/givespecialspawnegg Steve wolf", "use Steve");
        assertTrue(s.file("mobs.yml").contains("Guard Zombie"));
        for (String[] mob : new String[][] {{"zombie", "Guard Zombie", "40.0", "0.3"}, {"wolf", "Loyal Wolf", "30.0", "0.35"}}) {
            LivingEntity entity = (LivingEntity) s.entity(mob[0]);
            assertEquals(mob[1], entity.getCustomName());
            assertEquals(Double.parseDouble(mob[2]), entity.getHealth());
            assertEquals(Double.parseDouble(mob[3]), entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue());
        }
        s.run("Steve /summonfriendlymob pig");
        assertNull(s.entity("pig").getCustomName());
    }

    @Test
    void bStatsChartsReportTheCurrentFlags() throws Exception {
        // bStats is on and MobsFollowDuration is 12. Taming is changed only by a reload, so the
        // charts must read the current config. Charts given without a value are only checked for
        // presence.
        StandIn s = server("bStats true", "MobsFollowDuration 12");
        s.run("edit plugins/SummonFriendlyMobs/config.yml Taming true", "/sfmreload");
        String data = s.bStatsData();
        for (String chart : new String[] {"friendlywarden\",\"data\":{\"value\":\"false", "wardencheckinterval\",\"data\":{\"value\":\"1",
            "universallyfriendly", "savefriendliness", "savewardenfriendliness", "updatenotifier\",\"data\":{\"value\":\"true",
            "taming\",\"data\":{\"value\":\"true", "mobsfollowduration\",\"data\":{\"value\":\"12"}) {
            assertTrue(data.contains("{\"chartId\":\"" + chart), chart);
        }
    }
}
