/*
 * Bootstraps the random-teleport plugin: onEnable builds the config and message managers, then the
 * WorldGuard and combat-tag hooks, and hands all four to RTPManager, which becomes the rtp command
 * executor, tab completer and event listener. The Vault economy is resolved afterwards and exposed
 * through getters, so callers should check isEconomyEnabled before using getEconomy. reloadPlugin
 * repeats the refresh in the same order, and onDisable asks RTPManager to shut down.
 */
package com.cynetor.clipsezrtp;

import com.cynetor.clipsezrtp.config.ConfigManager;
import com.cynetor.clipsezrtp.hooks.CombatTagHook;
import com.cynetor.clipsezrtp.hooks.WorldGuardHook;
import com.cynetor.clipsezrtp.rtp.RTPManager;
import com.cynetor.clipsezrtp.util.MessagesManager;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class ClipsEZRTP extends JavaPlugin {

    /**
     * Static handle assigned at the start of onEnable; getInstance returns null until the plugin
     * has been enabled.
     */
    private static ClipsEZRTP instance;

    private ConfigManager configManager;
    private MessagesManager messagesManager;
    private RTPManager rtpManager;
    private WorldGuardHook worldGuardHook;
    private CombatTagHook combatTagHook;

    private Economy economy;
    private boolean economyEnabled;

    public static ClipsEZRTP getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;

        // Ensure config exists
        saveDefaultConfig();

        // Both managers are built before the hooks because each hook's setup reads its settings
        // from configManager.
        this.configManager = new ConfigManager(this);
        this.messagesManager = new MessagesManager(this);

        // Hooks (safe)
        this.worldGuardHook = new WorldGuardHook(this, configManager);
        this.worldGuardHook.setup();

        this.combatTagHook = new CombatTagHook(this, configManager);
        this.combatTagHook.setup();

        // Managers
        this.rtpManager = new RTPManager(this, configManager, messagesManager, worldGuardHook, combatTagHook);

        // Vault economy (optional)
        setupEconomy();

        // Commands
        registerCommands();

        // Listener
        Bukkit.getPluginManager().registerEvents(rtpManager, this);

        getLogger().info("Enabled v" + getDescription().getVersion());
    }

    @Override
    public void onDisable() {
        // Guarded because rtpManager is still null if onEnable stopped before constructing it.
        if (rtpManager != null) rtpManager.shutdown();
        getLogger().info("Disabled.");
    }

    private void registerCommands() {
        // getCommand returns null when the command is not declared in plugin.yml, so each
        // registration is guarded and only logs a warning instead of failing the enable.
        PluginCommand rtp = getCommand("rtp");
        if (rtp != null) {
            rtp.setExecutor(rtpManager);
            rtp.setTabCompleter(rtpManager);
        } else {
            getLogger().warning("Command 'rtp' is missing from plugin.yml");
        }

        PluginCommand admin = getCommand("ezrtp");
        if (admin != null) {
            EZRTPCommand cmd = new EZRTPCommand(this);
            admin.setExecutor(cmd);
            admin.setTabCompleter(cmd);
        } else {
            getLogger().warning("Command 'ezrtp' is missing from plugin.yml");
        }
    }

    /**
     * Config is reloaded first, then messages and RTP state, then both hook setups run again so a
     * changed enabled flag takes effect; setup must come after the config reload because it reads
     * the fresh values.
     */
    public void reloadPlugin() {
        reloadConfig();
        configManager.reload();
        messagesManager.load();

        if (rtpManager != null) rtpManager.reload();

        // Refresh hooks
        if (worldGuardHook != null) worldGuardHook.setup();
        if (combatTagHook != null) combatTagHook.setup();

        setupEconomy();
    }

    // -------------------- Vault Economy --------------------

    private void setupEconomy() {
        // Reset first so that a reload which turns use-economy off, lacks Vault or finds no
        // provider leaves economy null and economyEnabled false instead of keeping the previous
        // hook.
        this.economy = null;
        this.economyEnabled = false;

        if (!configManager.isUseEconomy()) return;

        if (getServer().getPluginManager().getPlugin("Vault") == null) return;

        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) return;

        this.economy = rsp.getProvider();
        this.economyEnabled = (economy != null);

        if (economyEnabled) {
            getLogger().info("Vault economy hook enabled (" + economy.getName() + ").");
        } else {
            getLogger().warning("Vault found, but no Economy provider detected.");
        }
    }

    // -------------------- Accessors --------------------

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessagesManager getMessagesManager() {
        return messagesManager;
    }

    public RTPManager getRtpManager() {
        return rtpManager;
    }

    public Economy getEconomy() {
        return economy;
    }

    public boolean isEconomyEnabled() {
        return economyEnabled;
    }
}
