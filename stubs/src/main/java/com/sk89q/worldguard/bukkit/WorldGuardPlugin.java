// Stand-in for WorldGuard's Bukkit plug-in.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.*;

import org.bukkit.entity.*;
import org.bukkit.plugin.*;

public final class WorldGuardPlugin implements Plugin {
    private static final WorldGuardPlugin INSTANCE = new WorldGuardPlugin();

    public static WorldGuardPlugin inst() { return INSTANCE; }
    public String getName() { return "WorldGuard"; }
    /**
     * Ignores the player; WorldGuard wraps it instead.
     */
    public LocalPlayer wrapPlayer(Player player) { return new LocalPlayer() {}; }
}
