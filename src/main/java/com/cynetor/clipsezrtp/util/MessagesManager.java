/*
 * Reads chat message templates from the plugin config's "messages" section into a map, translating
 * '&' color codes once at load time, and returns them with a shared prefix in front. The
 * constructor calls load(), and load() can run again to reload because it first clears the
 * previous entries. format() builds on getMessage(), so placeholders are replaced in the prefix
 * and the body together.
 */
package com.cynetor.clipsezrtp.util;

import com.cynetor.clipsezrtp.ClipsEZRTP;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Messages manager.
 *
 * Config keys:
 *   messages.prefix
 *   messages.<key>
 *
 * Supports color codes using '&' and placeholders like %amount%.
 */
public final class MessagesManager {
    private final ClipsEZRTP plugin;
    private String prefix = "";
    private final Map<String, String> messages = new HashMap<>();

    public MessagesManager(ClipsEZRTP plugin) {
        this.plugin = plugin;
        load();
    }

    public void load() {
        messages.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("messages");
        if (section == null) {
            // Reset the prefix so an old one does not survive a reload after the section is
            // removed.
            prefix = "";
            return;
        }
        prefix = color(section.getString("prefix", ""));

        for (String key : section.getKeys(false)) {
            // Skipped without regard to case, so a "Prefix" key is never stored as a message.
            if ("prefix".equalsIgnoreCase(key)) continue;
            String raw = section.getString(key, "");
            messages.put(key, color(raw));
        }
    }

    /** Get parsed message with prefix. */
    public String getMessage(String key) {
        // An unknown key gives only the prefix, so a prefix of "[RTP] " returns "[RTP] ".
        String msg = messages.getOrDefault(key, "");
        return prefix + msg;
    }

    /** Format message with placeholders. */
    public String format(String key, Map<String, String> placeholders) {
        String msg = getMessage(key);
        if (placeholders == null || placeholders.isEmpty()) return msg;
        for (Map.Entry<String, String> e : placeholders.entrySet()) {
            if (e.getKey() == null || e.getKey().isBlank()) continue;
            String repl = (e.getValue() == null) ? "" : e.getValue();
            // Replaces every occurrence, so the entry amount=5 turns "Cost %amount% or %amount%"
            // into "Cost 5 or 5".
            msg = msg.replace("%" + e.getKey() + "%", repl);
        }
        return msg;
    }

    private String color(String msg) {
        if (msg == null) return "";
        return ChatColor.translateAlternateColorCodes('&', msg);
    }
}
