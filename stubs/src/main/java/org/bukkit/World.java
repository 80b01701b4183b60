// Stand-in for Bukkit's World.
package org.bukkit;

public interface World {
    String getName();
    Environment getEnvironment();
    Material getType(int x, int y, int z);
    int getHighestBlockYAt(int x, int z);
    int getMinHeight();

    /**
     * Bukkit also has THE_END.
     */
    enum Environment { NORMAL, NETHER }
}
