// Stand-in for WorldGuard's entry point.
package com.sk89q.worldguard;

import com.sk89q.worldguard.protection.flags.registry.*;
import com.sk89q.worldguard.protection.regions.*;

public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();
    private final FlagRegistry flagRegistry = new FlagRegistry();
    private final RegionContainer platform = new RegionContainer();

    public static WorldGuard getInstance() { return INSTANCE; }
    public FlagRegistry getFlagRegistry() { return flagRegistry; }
    /**
     * Returns the container itself; WorldGuard returns a separate platform.
     */
    public RegionContainer getPlatform() { return platform; }
}
