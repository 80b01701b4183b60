/*
 * Decides whether a player is combat-tagged from three sources in order: configured combat plugins
 * queried by reflection, player metadata keys, then scoreboard tags. A definite answer from a
 * plugin wins outright, even false, while metadata and tags can only report true. setup must run
 * first, and again after a reload, because available mirrors combat-tag.enabled; while it is false
 * every check returns false. Reflection failures are swallowed and logged once per hook instance.
 */
package com.cynetor.clipsezrtp.hooks;

import com.cynetor.clipsezrtp.ClipsEZRTP;
import com.cynetor.clipsezrtp.config.ConfigManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public final class CombatTagHook {

    private final ClipsEZRTP plugin;
    private final ConfigManager config;

    private boolean available;
    /**
     * Keeps the reflection warning to one log line for the lifetime of this hook, since setup
     * never resets it.
     */
    private boolean loggedReflectionFailure;

    public CombatTagHook(ClipsEZRTP plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
    }

    public void setup() {
        this.available = config.isCombatBlockEnabled();
        if (available) {
            plugin.getLogger().info("Combat-tag blocking enabled.");
        }
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isInCombat(Player player) {
        if (!available || player == null) return false;

        // Best-effort known checks (reflection only)
        for (String pluginName : config.getCombatSupportedPlugins()) {
            if (pluginName == null || pluginName.isBlank()) continue;
            // Listed plugins that are not installed are skipped; a null from tryKnownPlugin means
            // no answer, so the loop moves on to the next name.
            if (Bukkit.getPluginManager().getPlugin(pluginName) == null) continue;

            Boolean r = tryKnownPlugin(pluginName.trim(), player);
            // A Boolean result ends the search at once, so a plugin reporting false also skips the
            // metadata and tag checks.
            if (r != null) return r;
        }

        // Generic metadata keys
        for (String key : config.getCombatMetadataKeys()) {
            if (key == null || key.isBlank()) continue;
            if (!player.hasMetadata(key)) continue;

            try {
                for (MetadataValue v : player.getMetadata(key)) {
                    if (v == null) continue;

                    // Try asBoolean first, then asString
                    try {
                        // Only if asBoolean throws is the value read as a string: any non-blank
                        // text other than "false" (any case) or "0" counts as tagged, so "true" or
                        // "12" return true; a value whose asBoolean returns false is not re-read.
                        if (v.asBoolean()) return true;
                    } catch (Throwable ignored) {
                        String s = v.asString();
                        if (s != null && !s.isBlank() && !"false".equalsIgnoreCase(s) && !"0".equals(s)) {
                            return true;
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        // Scoreboard tags
        try {
            for (String tag : config.getCombatScoreboardTags()) {
                if (tag == null || tag.isBlank()) continue;
                // Tags are matched exactly and case-sensitively against the player's scoreboard
                // tags.
                if (player.getScoreboardTags().contains(tag)) return true;
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * Returns Boolean so that null can mean no answer: unknown plugin names, missing methods and
     * non-Boolean results all give null.
     */
    private Boolean tryKnownPlugin(String pluginName, Player player) {
        try {
            // CombatLogX (optional, reflection)
            if (pluginName.equalsIgnoreCase("CombatLogX")) {
                Plugin pl = Bukkit.getPluginManager().getPlugin("CombatLogX");
                if (pl == null) return null;

                Object combatManager = null;
                try {
                    // The first known plugin is tried through
                    // getCombatManager().isInCombat(Player), then isInCombat(UUID) if the Player
                    // overload is missing, then getAPI().isInCombat(Player); each missing method
                    // only moves on to the next route.
                    combatManager = pl.getClass().getMethod("getCombatManager").invoke(pl);
                } catch (NoSuchMethodException ignored) {
                }

                if (combatManager != null) {
                    // Try method isInCombat(Player), then isInCombat(UUID) if that method is missing
                    try {
                        Object r = combatManager.getClass().getMethod("isInCombat", Player.class).invoke(combatManager, player);
                        if (r instanceof Boolean b) return b;
                    } catch (NoSuchMethodException ignored) {
                        try {
                            Object r = combatManager.getClass().getMethod("isInCombat", UUID.class).invoke(combatManager, player.getUniqueId());
                            if (r instanceof Boolean b) return b;
                        } catch (NoSuchMethodException ignoredUuid) {
                        }
                    }
                }

                // Fall back to pl.getAPI()
                try {
                    Object api = pl.getClass().getMethod("getAPI").invoke(pl);
                    if (api != null) {
                        try {
                            Object r = api.getClass().getMethod("isInCombat", Player.class).invoke(api, player);
                            if (r instanceof Boolean b) return b;
                        } catch (NoSuchMethodException ignored) {
                        }
                    }
                } catch (NoSuchMethodException ignored) {
                }

                return null;
            }

            // PvPManager (optional, reflection)
            if (pluginName.equalsIgnoreCase("PvPManager")) {
                Plugin pl = Bukkit.getPluginManager().getPlugin("PvPManager");
                if (pl == null) return null;

                // getPlayerHandler() -> isInCombat(Player)
                Object handler = null;
                try {
                    // The second known plugin has a single route through getPlayerHandler; a
                    // missing or null handler ends with null.
                    handler = pl.getClass().getMethod("getPlayerHandler").invoke(pl);
                } catch (NoSuchMethodException ignored) {
                }
                if (handler == null) return null;

                try {
                    Object r = handler.getClass().getMethod("isInCombat", Player.class).invoke(handler, player);
                    if (r instanceof Boolean b) return b;
                } catch (NoSuchMethodException ignored) {
                }
                return null;
            }

            return null;
        } catch (Throwable t) {
            if (!loggedReflectionFailure) {
                loggedReflectionFailure = true;
                plugin.getLogger().warning("Combat-tag hook reflection check failed; falling back to metadata/tags.");
            }
            return null;
        }
    }
}
