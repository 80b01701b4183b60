// Stand-in for WorldEdit's adapter from Bukkit types.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.*;

public final class BukkitAdapter {
    private BukkitAdapter() {}

    public static Location adapt(org.bukkit.Location location) {
        return new Location(location.getWorld().getName(), location.getX(), location.getZ());
    }
}
