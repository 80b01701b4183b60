/*
 * Tests ClipsEZRTP end to end by loading it into a StubServer where the player Steve starts with
 * 1000, typing commands, and checking the last message each sender got by its key. start builds a
 * fresh server for each test in a temporary folder, and can rewrite config.yml by text replacement
 * and then reload. server.tick moves the scheduler forward so delayed teleports run. The tests
 * cover landing and charging, each refusal, combat detection, delay cancelling, tab completion,
 * reload and WorldGuard regions.
 */
package com.cynetor.clipsezrtp;

import static org.junit.jupiter.api.Assertions.*;

import com.cynetor.stubserver.StubPlayer;
import com.cynetor.stubserver.StubServer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag.State;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs the plug-in on the stand-in server, loaded from plugin.yml and enabled as the start does.
public final class ClipsEZRTPTest {

    /**
     * JUnit gives each test a new empty folder, and the config.yml that editConfig rewrites lives
     * in its ClipsEZRTP folder.
     */
    @TempDir
    Path dir;

    private StubServer server;
    private ClipsEZRTP plugin;
    private StubPlayer player;

    // ---- Helpers ----

    // Starts the server; each pair of edits then replaces its text in config.yml, read again.
    private void start(String... edits) throws Exception {
        server = new StubServer(dir.toFile());
        player = server.addPlayer("Steve");
        server.economy.depositPlayer(player, 1000);
        plugin = (ClipsEZRTP) server.loadPlugin();
        // With no edits the config written on enable is used as is. Edits need reloadPlugin,
        // because loadPlugin already enabled the plug-in with the old file.
        if (edits.length == 0) return;
        editConfig(edits);
        plugin.reloadPlugin();
    }

    private void editConfig(String... edits) throws Exception {
        Path file = dir.resolve("ClipsEZRTP/config.yml");
        String config = Files.readString(file);
        // This is plain text replacement, so each search text must match the file exactly, spaces
        // and newlines included; a text that is not found changes nothing. For example, "  -
        // world_nether\n" to "" deletes that line.
        for (int i = 0; i < edits.length; i += 2) config = config.replace(edits[i], edits[i + 1]);
        Files.writeString(file, config);
    }

    // The sender runs the command line and is last sent the message of that key.
    private void run(CommandSender sender, String line, String key) {
        server.dispatchCommand(sender, line);
        // Console runs are checked against consoleMessages, and anything else against Steve's
        // messages.
        assertLast(sender == player ? player.messages : server.consoleMessages, key);
    }

    private void assertLast(List<String> got, String key) {
        // Only the text before the first % is compared, since placeholder values change the rest.
        // The key is the failure label.
        String head = plugin.getMessagesManager().getMessage(key).split("%")[0];
        assertTrue(got.get(got.size() - 1).startsWith(head), key);
    }

    private void rtp(String key, String... args) {
        // With no arguments this sends "rtp ", and dispatchCommand trims the trailing space.
        run(player, "rtp " + String.join(" ", args), key);
    }

    // On a solid block with air at feet and head, within the radius of 0,0.
    private void assertSafeWithin(String world, int radius) {
        Location at = player.getLocation();
        assertEquals(world, at.getWorld().getName());
        // The +1 allows for the spot being centred at +0.5 on the block.
        assertTrue(Math.hypot(at.getX(), at.getZ()) <= radius + 1);
        int x = at.getBlockX(), y = at.getBlockY(), z = at.getBlockZ();
        // The player stands one above the floor, so the floor is y − 1 and feet and head are y and
        // y + 1, as isSafe checks.
        assertTrue(at.getWorld().getType(x, y - 1, z).isSolid() && at.getWorld().getType(x, y, z).isAir() && at.getWorld().getType(x, y + 1, z).isAir());
    }

    private List<String> tab(CommandSender sender, String command, String... args) {
        return server.getPluginCommand(command).tabComplete(sender, command, args);
    }

    // A combat plug-in as CombatTagHook finds it: getCombatManager().isInCombat(Player).
    public record CombatLogX(boolean inCombat) implements Plugin {
        @Override
        public String getName() {
            return "CombatLogX";
        }

        /**
         * Returns itself, so one object serves as both the plug-in and its combat manager.
         */
        public CombatLogX getCombatManager() {
            return this;
        }

        public boolean isInCombat(Player player) {
            // Fixed for each instance; adding another under the same name replaces the old answer.
            return inCombat;
        }
    }

    // ---- /rtp ----

    @Test
    void rtpLandsSafelyChargesAndStartsCooldown() throws Exception {
        // The default config gives a 3 s delay (60 ticks), a cost of 100 out of 1000, and a 5000
        // radius in the overworld.
        start();
        rtp("teleport-delay");
        server.tick(60);
        assertSafeWithin("world", 5000);
        assertEquals(900, server.economy.getBalance(player));
        // A second /rtp right away runs into the cooldown.
        rtp("cooldown");

        // The Nether's own radius, and its floor under the roof.
        player.setOp(true);
        // Once Steve is an op, the five Nether runs are expected to get past the cooldown.
        for (int i = 0; i < 5; i++) {
            rtp("teleport-delay", "world_nether");
            server.tick(60);
            assertSafeWithin("world_nether", 1000);
            // The roof begins at 120, so a lower spot lies under it.
            assertTrue(player.getLocation().getY() < 120);
        }
    }

    @Test
    void refusals() throws Exception {
        // Removing world_nether from the enabled list makes /rtp world_nether refused.
        start("  - world_nether\n", "");
        run(server.console, "rtp", "players-only");
        rtp("world-disabled", "world_nether");
        player.setPermission(Permissions.RTP_USE, false);
        rtp("no-permission");
        player.setPermission(Permissions.RTP_USE, true);
        // This leaves 50, under the cost of 100.
        server.economy.withdrawPlayer(player, 950);
        rtp("not-enough-money");
        player.setPermission(Permissions.BYPASS_COST, true);
        // With the cost bypassed, the same balance now reaches the delay step.
        rtp("teleport-delay");
    }

    @Test
    void combatBlocksByPluginMetadataOrTag() throws Exception {
        // Turns the combat-tag section on; the test expects both a scoreboard tag and metadata
        // named combat-tagged to count as in combat.
        start("combat-tag:\n  enabled: false", "combat-tag:\n  enabled: true");
        player.getScoreboardTags().add("combat-tagged");
        rtp("in-combat");
        player.getScoreboardTags().clear();
        player.setMetadata("combat-tagged", new FixedMetadataValue(plugin, true));
        rtp("in-combat");

        // A known combat plug-in's answer stands before metadata and tags, either way.
        player.setMetadata("combat-tagged", new FixedMetadataValue(plugin, false));
        server.addPlugin(new CombatLogX(true));
        rtp("in-combat");
        server.addPlugin(new CombatLogX(false));
        player.getScoreboardTags().add("combat-tagged");
        // With the plug-in answering false, the tag set just before no longer blocks /rtp.
        rtp("teleport-delay");
    }

    @Test
    void delayRunsUnlessPlayerLeavesTheBlockOrPluginStops() throws Exception {
        start();
        // Bypassing the cooldown lets the later /rtp calls run after the first teleport.
        player.setPermission(Permissions.BYPASS_COOLDOWN, true);
        rtp("teleport-delay");
        // The first delay is still waiting, so this request is refused.
        rtp("already-teleporting");
        Location at = player.getLocation();
        // A move of 0.3 east, from x 0.5 to 0.8, stays in the same block, so the teleport still
        // happens and 100 is charged.
        player.move(new Location(at.getWorld(), at.getX() + 0.3, at.getY(), at.getZ()));
        server.tick(60);
        assertEquals(900, server.economy.getBalance(player));

        rtp("teleport-delay");
        // One block east to y 100, z 0 is a block change, so the waiting teleport is cancelled.
        at = new Location(at.getWorld(), player.getLocation().getX() + 1, 100, 0);
        player.move(at);
        assertLast(player.messages, "teleport-cancelled");
        rtp("teleport-delay");
        // onDisable is expected to cancel the waiting task, so after 60 ticks the player is still
        // at the very Location object moved to.
        plugin.onDisable();
        server.tick(60);
        assertSame(at, player.getLocation());
    }

    @Test
    void tabCompletion() throws Exception {
        start();
        // Names match case-insensitively and come sorted, and a second argument gets nothing.
        // /ezrtp completion needs the reload permission, which Steve lacks and the console holds.
        assertEquals(List.of("world", "world_nether"), tab(player, "rtp", "W"));
        assertEquals(List.of("world_nether"), tab(player, "rtp", "world_N"));
        assertEquals(List.of(), tab(player, "rtp", "world", ""));
        assertEquals(List.of(), tab(player, "ezrtp", "re"));
        assertEquals(List.of("reload"), tab(server.console, "ezrtp", "re"));
    }

    // ---- /ezrtp reload ----

    @Test
    void reloadAppliesTheChangedConfig() throws Exception {
        start();
        // These edits apply only at the console reload below: the cost becomes 5, and the
        // overworld leaves the enabled list.
        editConfig("cost: 100.0", "cost: 5.0", "  - world\n", "");
        run(player, "ezrtp reload", "no-permission");
        // This /rtp waits under the old config, so the reload cancels it.
        rtp("teleport-delay", "world");
        run(server.console, "ezrtp", "usage");
        run(server.console, "ezrtp reload", "reloaded");
        assertLast(player.messages, "teleport-cancelled");
        rtp("world-disabled", "world");
        rtp("teleport-delay", "world_nether");
        server.tick(60);
        // 1000 − 5 = 995: the Nether teleport paid the new cost, and the cancelled one paid
        // nothing.
        assertEquals(995, server.economy.getBalance(player));
    }

    // ---- WorldGuard regions ----

    @Test
    void worldGuardRegionsDecideWhereRtpLands() throws Exception {
        // Turns the WorldGuard check on and removes the delay, so /rtp answers teleported at once.
        start("enabled: false\n  flag-name", "enabled: true\n  flag-name", "teleport-delay-seconds: 3", "teleport-delay-seconds: 0");
        player.setPermission(Permissions.BYPASS_COOLDOWN, true);
        player.setPermission(Permissions.BYPASS_COST, true);
        // The region list is shared through the WorldGuard singleton, so it is cleared before use.
        List<ProtectedRegion> regions = WorldGuard.getInstance().getPlatform().regions;
        regions.clear();
        // This region denies z from −6000 to 1000 across the whole radius, so each landing must
        // have z above 1000.
        regions.add(new ProtectedRegion("south", "world", -6000, -6000, 6000, 1000, Map.of("clipsezrtp", State.DENY)));
        for (int i = 0; i < 5; i++) {
            rtp("teleported");
            assertTrue(player.getLocation().getBlockZ() > 1000);
        }
        // Together the two regions deny the whole 5000 radius, so every try fails and /rtp gives
        // no-safe-location.
        regions.add(new ProtectedRegion("north", "world", -6000, 1000, 6000, 6000, Map.of("clipsezrtp", State.DENY)));
        rtp("no-safe-location");
        // The bypass skips the region check altogether.
        player.setPermission(Permissions.BYPASS_WORLDGUARD, true);
        rtp("teleported");

        // With require-allow, only a spot that a region allows is taken.
        player.setPermission(Permissions.BYPASS_WORLDGUARD, false);
        regions.clear();
        // With require-allow on and no regions, every spot is refused.
        editConfig("require-allow: false", "require-allow: true");
        run(server.console, "ezrtp reload", "reloaded");
        rtp("no-safe-location");
        // Allowing only x from 0 up leaves just the eastern half of the circle to land on.
        regions.add(new ProtectedRegion("east", "world", 0, -6000, 6000, 6000, Map.of("clipsezrtp", State.ALLOW)));
        for (int i = 0; i < 5; i++) {
            rtp("teleported");
            assertTrue(player.getLocation().getBlockX() >= 0);
        }
    }
}
