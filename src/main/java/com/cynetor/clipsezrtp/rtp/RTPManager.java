/*
 * Serves /rtp for players. onCommand picks the target world, then checks in turn for a teleport
 * already waiting, the cooldown, combat and money; each check can refuse with its own message.
 * With no delay it teleports at once. Otherwise a scheduled task teleports later, and the pending
 * map holds that task until it runs, the player moves to another block, or reload or shutdown
 * cancels it. teleport looks through random columns via findSafeSpot, charges the cost only then,
 * and records the time the cooldown counts from; both maps are keyed by player UUID.
 */
package com.cynetor.clipsezrtp.rtp;

import com.cynetor.clipsezrtp.ClipsEZRTP;
import com.cynetor.clipsezrtp.Permissions;
import com.cynetor.clipsezrtp.config.ConfigManager;
import com.cynetor.clipsezrtp.hooks.CombatTagHook;
import com.cynetor.clipsezrtp.hooks.WorldGuardHook;
import com.cynetor.clipsezrtp.util.MessagesManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs /rtp: checks the config's rules, waits out the delay, then teleports to a random safe spot.
 */
public final class RTPManager implements CommandExecutor, TabCompleter, Listener {

    // Random spots tried for one teleport before giving up.
    private static final int MAX_TRIES = 50;

    private final ClipsEZRTP plugin;
    private final ConfigManager config;
    private final MessagesManager messages;
    private final WorldGuardHook worldGuardHook;
    private final CombatTagHook combatTagHook;

    // Time of each player's last teleport; kept across reloads.
    private final Map<UUID, Long> lastTeleport = new HashMap<>();
    /**
     * Teleports waiting out their delay. An entry lives from scheduling until its task runs or is
     * cancelled, and while it exists a second /rtp from that player is refused.
     */
    private final Map<UUID, Pending> pending = new HashMap<>();

    /**
     * Holds the player, so reload can tell them of the cancel, and the task, so it can be stopped.
     */
    private record Pending(Player player, BukkitTask task) {}

    public RTPManager(ClipsEZRTP plugin, ConfigManager config, MessagesManager messages,
                      WorldGuardHook worldGuardHook, CombatTagHook combatTagHook) {
        this.plugin = plugin;
        this.config = config;
        this.messages = messages;
        this.worldGuardHook = worldGuardHook;
        this.combatTagHook = combatTagHook;
    }

    // -------------------- /rtp --------------------

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Anything that is not a player, such as the console, gets players-only, since a player's
        // location and world are needed.
        if (!(sender instanceof Player player)) return send(sender, "players-only");
        if (!player.hasPermission(Permissions.RTP_USE)) return send(player, "no-permission");

        World own = player.getWorld();
        // A named world is looked up as typed, and an unknown name gives null. With no argument
        // the player's own world is used if it is enabled, else the config's default world, which
        // the next check still tests.
        World world = args.length > 0 ? Bukkit.getWorld(args[0])
                : config.isWorldEnabled(own.getName()) ? own : config.getDefaultWorld();
        if (world == null || !config.isWorldEnabled(world.getName())) {
            // The message names what was typed, else the chosen world, or the player's own world
            // when there is no default. For example, /rtp foo with no world foo reports foo.
            return send(player, "world-disabled", "world", args.length > 0 ? args[0] : (world == null ? own : world).getName());
        }

        UUID id = player.getUniqueId();
        // Without this a second task would be scheduled, and pending.put would replace the first
        // entry, leaving that task out of reach of cancelling.
        if (pending.containsKey(id)) return send(player, "already-teleporting");

        // Example: a 60 s cooldown with the last teleport 45.2 s ago gives left = 14800 ms, shown
        // as (14800 + 999) / 1000 = 15 seconds. Rounding up means 1 ms left still shows 1. A
        // player who never teleported counts from 0, so left is negative.
        long left = lastTeleport.getOrDefault(id, 0L) + config.getCooldownSeconds() * 1000L - System.currentTimeMillis();
        if (left > 0 && !player.hasPermission(Permissions.BYPASS_COOLDOWN)) return send(player, "cooldown", "seconds", String.valueOf((left + 999) / 1000));

        if (!player.hasPermission(Permissions.BYPASS_COMBAT) && combatTagHook.isInCombat(player)) return send(player, "in-combat");

        // costFor gives 0 when nothing is to be charged, so has() is asked only about a real
        // charge; this is only a check, and no money moves yet.
        double cost = costFor(player);
        if (cost > 0 && !plugin.getEconomy().has(player, cost)) return send(player, "not-enough-money", "amount", plugin.getEconomy().format(cost));

        int delay = config.getTeleportDelaySeconds();
        // A delay of 0 teleports at once and records nothing pending, so movement cannot cancel
        // it.
        if (delay == 0) return teleport(player, world);
        send(player, "teleport-delay", "seconds", String.valueOf(delay));
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The task drops its own entry before teleporting, so a later move or reload does not
            // try to cancel a task that already ran, and the player may /rtp again.
            pending.remove(id);
            teleport(player, world);
        }, delay * 20L);
        pending.put(id, new Pending(player, task));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 1) return List.of();
        String typed = args[0].toLowerCase(Locale.ROOT);
        // Only the first argument is completed: enabled world names starting with what was typed,
        // case ignored, sorted. For example, "W" gives world and world_nether.
        return config.getEnabledWorlds().stream()
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(typed))
                .sorted()
                .toList();
    }

    // -------------------- Teleport --------------------

    private boolean teleport(Player player, World world) {
        Location spot = findSafeSpot(player, world);
        // A failed search charges nothing and starts no cooldown.
        if (spot == null) return send(player, "no-safe-location");

        // Charged only now, as the balance may have changed during the delay.
        double cost = costFor(player);
        if (cost > 0 && !plugin.getEconomy().withdrawPlayer(player, cost).transactionSuccess()) {
            return send(player, "not-enough-money", "amount", plugin.getEconomy().format(cost));
        }

        player.teleport(spot);
        // The cooldown counts from the actual teleport, not from when /rtp was typed.
        lastTeleport.put(player.getUniqueId(), System.currentTimeMillis());
        send(player, "teleported", "world", world.getName(), "x", String.valueOf(spot.getBlockX()),
                "y", String.valueOf(spot.getBlockY()), "z", String.valueOf(spot.getBlockZ()));
        if (cost > 0) send(player, "charged", "amount", plugin.getEconomy().format(cost));
        return true;
    }

    private double costFor(Player player) {
        double cost = config.getCost();
        // Zero means free: economy off, a configured cost of zero or less, or the bypass
        // permission. Both the check in onCommand and the charge here use this.
        return plugin.isEconomyEnabled() && cost > 0 && !player.hasPermission(Permissions.BYPASS_COST) ? cost : 0;
    }

    // The spot above a safe floor at a random point within the world's radius, or null.
    private Location findSafeSpot(Player player, World world) {
        int min = config.getMinRadius(world);
        int max = config.getMaxRadius(world);
        boolean caves = config.isAllowCaves(world);
        boolean checkRegions = !player.hasPermission(Permissions.BYPASS_WORLDGUARD);
        ThreadLocalRandom random = ThreadLocalRandom.current();

        for (int i = 0; i < MAX_TRIES; i++) {
            double angle = random.nextDouble(2 * Math.PI);
            // Angle and radius are each drawn evenly, the radius between min and max. For example,
            // a radius of 2550 at angle π/2 gives x 0 and z 2550. Math.floor keeps negative
            // coordinates on the block that holds them, so −0.3 gives −1.
            double radius = min + random.nextDouble() * (max - min);
            int x = (int) Math.floor(Math.cos(angle) * radius);
            int z = (int) Math.floor(Math.sin(angle) * radius);

            // In caves the floor lies under the roof, searched downward; elsewhere it is the top block.
            int top = world.getHighestBlockYAt(x, z);
            int bottom = caves ? world.getMinHeight() : top;
            // Without caves only y = top is tested. With caves the scan starts one under the top
            // block, which is the roof, and goes down to the world's minimum height.
            for (int y = caves ? top - 1 : top; y >= bottom; y--) {
                if (!isSafe(world, x, y, z)) continue;
                Location spot = new Location(world, x + 0.5, y + 1, z + 0.5);
                if (!checkRegions || worldGuardHook.isAllowed(player, spot)) return spot;
                // Only the first safe floor in a column is tried. If regions refuse it, break
                // moves to a new random column instead of looking lower.
                break;
            }
        }
        // After MAX_TRIES columns without an allowed floor, null makes teleport send
        // no-safe-location.
        return null;
    }

    // A solid floor (water, lava and fire are not) with air in the two blocks above.
    private static boolean isSafe(World world, int x, int y, int z) {
        return world.getType(x, y, z).isSolid() && world.getType(x, y + 1, z).isAir() && world.getType(x, y + 2, z).isAir();
    }

    // -------------------- Waiting teleports --------------------

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        // With no destination, or with movement cancel turned off, waiting teleports are left
        // alone.
        if (to == null || !config.isMovementCancelEnabled()) return;
        // Turning the head or moving within one block keeps the teleport. For example, x 10.2 to
        // 10.5 stays, while 10.9 to 11.0 cancels.
        if (from.getBlockX() == to.getBlockX() && from.getBlockY() == to.getBlockY() && from.getBlockZ() == to.getBlockZ()) return;

        // Removing the entry lets the player /rtp again at once. Nothing was charged and no
        // cooldown was set yet.
        Pending waiting = pending.remove(event.getPlayer().getUniqueId());
        if (waiting != null) {
            waiting.task().cancel();
            send(event.getPlayer(), "teleport-cancelled");
        }
    }

    // Waiting teleports took their delay and cost from the old config; cooldowns stay.
    public void reload() {
        // The messages go out first, because shutdown empties the map.
        pending.values().forEach(waiting -> send(waiting.player(), "teleport-cancelled"));
        shutdown();
    }

    public void shutdown() {
        // Each cancelled task never runs, and clearing the map frees every player to /rtp again;
        // lastTeleport is left as it is.
        pending.values().forEach(waiting -> waiting.task().cancel());
        pending.clear();
    }

    // Placeholders come as name, value pairs; true, as a handled command returns.
    private boolean send(CommandSender to, String key, String... placeholders) {
        Map<String, String> values = new HashMap<>();
        // Placeholders must come in complete pairs; for example, "seconds", "15" maps seconds to
        // 15.
        for (int i = 0; i < placeholders.length; i += 2) values.put(placeholders[i], placeholders[i + 1]);
        to.sendMessage(messages.format(key, values));
        return true;
    }
}
