// Stand-in for WorldGuard's platform, region container and query in one; the server's side adds regions.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.*;
import com.sk89q.worldguard.protection.*;

import java.util.*;

public final class RegionContainer {
    public final List<ProtectedRegion> regions = new ArrayList<>();

    public RegionContainer getRegionContainer() { return this; }
    public RegionContainer createQuery() { return this; }

    public ApplicableRegionSet getApplicableRegions(Location location) {
        return new ApplicableRegionSet(regions.stream().filter(r -> r.contains(location)).toList());
    }
}
