// Stand-in for a server's world: blocks come from a formula of x and z; the Nether has a bedrock roof over caves.
package com.cynetor.stubserver;

import org.bukkit.*;

public final class StubWorld implements World {
    private final String name;
    private final Environment environment;

    StubWorld(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    public int getMinHeight() { return environment == Environment.NETHER ? 0 : -64; }

    public int getHighestBlockYAt(int x, int z) {
        int y = 319;
        while (y > getMinHeight() && getType(x, y, z).isAir()) y--;
        return y;
    }

    public Material getType(int x, int y, int z) {
        boolean nether = environment == Environment.NETHER;
        if (nether && y >= 120 && y < 128) return Material.BEDROCK;
        int floor = nether ? 32 + Math.floorMod(x - z, 8) : 64 + Math.floorMod(7 * x + 13 * z, 16);
        if (y > floor) return Material.AIR;
        // One column in ten has water on top and the next one lava, so some spots are unsafe.
        int column = Math.floorMod(x + 3 * z, 10);
        if (y == floor && column < 2) return column == 0 ? Material.WATER : Material.LAVA;
        return nether ? Material.NETHERRACK : Material.STONE;
    }
}
