// Stand-in for Bukkit's static access to the running server.
package org.bukkit;

import org.bukkit.plugin.*;
import org.bukkit.scheduler.*;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    /**
     * Replaces any server; Bukkit refuses a second.
     */
    public static void setServer(Server server) { Bukkit.server = server; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static World getWorld(String name) { return server.getWorld(name); }
}
