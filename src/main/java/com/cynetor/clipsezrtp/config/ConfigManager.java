/*
 * Wraps the plugin's FileConfiguration with typed getters that supply defaults and clamp negative
 * cooldown, delay and radius values to zero. Per-world radius getters read under
 * world-settings.<world name> and fall back to the global value when no integer is set there.
 * Enabled world names are cached in lowercase for case-insensitive checks; the cache is built by
 * the constructor and rebuilt by reload, which must run after the file changes for isWorldEnabled
 * to see them.
 */
package com.cynetor.clipsezrtp.config;

import com.cynetor.clipsezrtp.ClipsEZRTP;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;

public final class ConfigManager {

    private final ClipsEZRTP plugin;
    private FileConfiguration config;

    // Lowercased enabled world names for case-insensitive lookup, rebuilt on reload
    private Set<String> enabledWorldsLower = new HashSet<>();

    public ConfigManager(ClipsEZRTP plugin) {
        this.plugin = plugin;
        // Kept as a reference, so reload fetches it again: after reloadConfig the plugin holds a
        // new configuration object and this one would be stale.
        this.config = plugin.getConfig();
        rebuildCaches();
    }

    public void reload() {
        plugin.reloadConfig();
        this.config = plugin.getConfig();
        rebuildCaches();
    }

    private void rebuildCaches() {
        // Cleared before refilling so names removed from the file stop matching; null or blank
        // entries are skipped.
        this.enabledWorldsLower.clear();
        for (String w : config.getStringList("enabled-worlds")) {
            if (w == null || w.isBlank()) continue;
            enabledWorldsLower.add(w.toLowerCase(Locale.ROOT));
        }
    }

    public FileConfiguration getConfig() {
        return config;
    }

    // -------------------- Economy --------------------

    public boolean isUseEconomy() {
        return config.getBoolean("use-economy", true);
    }

    public double getCost() {
        return config.getDouble("cost", 0.0D);
    }

    // -------------------- Cooldown / Delay --------------------

    public int getCooldownSeconds() {
        // Negative values become 0, e.g. cooldown-seconds: -5 yields 0, and a missing key yields
        // 60.
        return Math.max(0, config.getInt("cooldown-seconds", 60));
    }

    public int getTeleportDelaySeconds() {
        return Math.max(0, config.getInt("teleport-delay-seconds", 3));
    }

    public boolean isMovementCancelEnabled() {
        return config.getBoolean("movement-cancel", true);
    }

    // -------------------- Radius --------------------

    public int getMinRadius() {
        return Math.max(0, config.getInt("min-radius", 0));
    }

    public int getMaxRadius() {
        return Math.max(0, config.getInt("max-radius", 0));
    }

    public int getMinRadius(World world) {
        if (world == null) return getMinRadius();
        String path = "world-settings." + world.getName() + ".min-radius";
        // isInt guards the lookup, so a missing or non-integer per-world value falls back to the
        // global radius; e.g. world-settings.world_nether.max-radius: 2000 overrides max-radius
        // only for that world.
        return config.isInt(path) ? Math.max(0, config.getInt(path)) : getMinRadius();
    }

    public int getMaxRadius(World world) {
        if (world == null) return getMaxRadius();
        String path = "world-settings." + world.getName() + ".max-radius";
        return config.isInt(path) ? Math.max(0, config.getInt(path)) : getMaxRadius();
    }

    /**
     * Caves are allowed only in the Nether.
     */
    public boolean isAllowCaves(World world) {
        // Decided only by environment: a null world or any non-Nether world gives false, and no
        // config key is read.
        if (world == null) return false;
        return world.getEnvironment() == World.Environment.NETHER;
    }

    // -------------------- Enabled Worlds --------------------

    public Set<String> getEnabledWorlds() {
        // Unlike isWorldEnabled, this returns the names in their original case, read fresh from
        // the config rather than from the cache.
        return new HashSet<>(config.getStringList("enabled-worlds"));
    }

    public boolean isWorldEnabled(String worldName) {
        if (worldName == null) return false;
        return enabledWorldsLower.contains(worldName.toLowerCase(Locale.ROOT));
    }

    public World getDefaultWorld() {
        // Returns null when no loaded world has the configured name (default "world").
        return Bukkit.getWorld(config.getString("world", "world"));
    }

    // -------------------- WorldGuard --------------------

    public boolean isWorldGuardEnabled() {
        return config.getBoolean("worldguard.enabled", false);
    }

    public String getWorldGuardFlagName() {
        return config.getString("worldguard.flag-name", "clipsezrtp");
    }

    public boolean isWorldGuardRequireAllow() {
        return config.getBoolean("worldguard.require-allow", false);
    }

    // -------------------- Combat Tag --------------------

    public boolean isCombatBlockEnabled() {
        return config.getBoolean("combat-tag.enabled", false);
    }

    public List<String> getCombatSupportedPlugins() {
        return config.getStringList("combat-tag.supported-plugins");
    }

    public List<String> getCombatMetadataKeys() {
        return config.getStringList("combat-tag.metadata-keys");
    }

    public List<String> getCombatScoreboardTags() {
        return config.getStringList("combat-tag.scoreboard-tags");
    }
}
