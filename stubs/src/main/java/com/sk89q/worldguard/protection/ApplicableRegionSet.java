// Stand-in for WorldGuard's set of the regions at one spot.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.*;
import com.sk89q.worldguard.protection.flags.*;
import com.sk89q.worldguard.protection.regions.*;

import java.util.*;

public record ApplicableRegionSet(List<ProtectedRegion> regions) {
    // DENY, declared after ALLOW, wins over it; null where no region sets the flag.
    public StateFlag.State queryState(LocalPlayer subject, StateFlag flag) {
        return regions.stream().map(r -> r.flags().get(flag.getName())).filter(Objects::nonNull).max(Comparator.naturalOrder()).orElse(null);
    }
}
