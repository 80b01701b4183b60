// Stand-in for an economy plug-in behind Vault: one balance per player, in memory.
package com.cynetor.stubserver;

import java.util.*;

import net.milkbowl.vault.economy.*;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.*;

public final class StubEconomy implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    public String getName() { return "StubEconomy"; }
    public String format(double amount) { return String.format(Locale.ROOT, "$%.2f", amount); }
    public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }
    public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }

    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (!has(player, amount)) return new EconomyResponse(0, getBalance(player), ResponseType.FAILURE, "Insufficient funds");
        return depositPlayer(player, -amount);
    }

    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = balances.merge(player.getUniqueId(), amount, Double::sum);
        return new EconomyResponse(amount, balance, ResponseType.SUCCESS, null);
    }
}
