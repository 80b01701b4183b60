/*
 * Handles /ezrtp. No argument, or a first word other than reload (case ignored), gets the usage
 * message. A sender without the reload permission gets no-permission. Anyone else makes the
 * plug-in reload, then gets the reloaded message.
 */
package com.cynetor.clipsezrtp;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * The /ezrtp admin command; its one subcommand, reload, reads the config again.
 */
public final class EZRTPCommand implements CommandExecutor, TabCompleter {

    private final ClipsEZRTP plugin;

    public EZRTPCommand(ClipsEZRTP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage(plugin.getMessagesManager().getMessage("usage"));
        } else if (!sender.hasPermission(Permissions.ADMIN_RELOAD)) {
            sender.sendMessage(plugin.getMessagesManager().getMessage("no-permission"));
        } else {
            plugin.reloadPlugin();
            sender.sendMessage(plugin.getMessagesManager().getMessage("reloaded"));
        }
        // Always true, so Bukkit never adds the plugin.yml usage line; the usage message sent
        // above takes its place.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Offers reload only as the first word, only to senders who may run it, and only while the
        // typed prefix, case ignored, still fits. For example, "RE" gives [reload], and "x" gives
        // an empty list.
        if (args.length == 1 && sender.hasPermission(Permissions.ADMIN_RELOAD)
                && "reload".startsWith(args[0].toLowerCase(Locale.ROOT))) {
            return List.of("reload");
        }
        return List.of();
    }
}
