// Stand-in for WorldGuard's flag registry.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.*;

import java.util.*;

public final class FlagRegistry {
    private final Map<String, Flag<?>> flags = new HashMap<>();

    public Flag<?> get(String name) { return flags.get(name); }
    /**
     * Same name overwrites; WorldGuard throws FlagConflictException.
     */
    public void register(Flag<?> flag) { flags.put(flag.getName(), flag); }
}
