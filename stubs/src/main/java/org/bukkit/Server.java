// Stand-in for Bukkit's Server.
package org.bukkit;

import org.bukkit.command.*;
import org.bukkit.plugin.*;
import org.bukkit.scheduler.*;

public interface Server {
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
    BukkitScheduler getScheduler();
    World getWorld(String name);
    PluginCommand getPluginCommand(String name);
}
