// Stand-in for a WorldGuard region: a named box of x and z in one world, with flag states by flag name.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.*;
import com.sk89q.worldguard.protection.flags.StateFlag.State;

import java.util.*;

public record ProtectedRegion(String id, String world, int minX, int minZ, int maxX, int maxZ, Map<String, State> flags) {
    boolean contains(Location location) {
        return world.equals(location.world()) && location.x() >= minX && location.x() < maxX + 1
                && location.z() >= minZ && location.z() < maxZ + 1;
    }
}
