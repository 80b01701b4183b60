// Stand-in for Vault's Economy.
package net.milkbowl.vault.economy;

import org.bukkit.*;

/**
 * Keeps six of Vault's many Economy methods.
 */
public interface Economy {
    String getName();
    String format(double amount);
    boolean has(OfflinePlayer player, double amount);
    double getBalance(OfflinePlayer player);
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
