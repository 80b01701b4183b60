// Stand-in for Bukkit's FileConfiguration.
package org.bukkit.configuration.file;

import java.util.*;

import org.bukkit.configuration.*;

/**
 * Built from map data, unlike Bukkit's FileConfiguration.
 */
public abstract class FileConfiguration extends MemorySection {
    protected FileConfiguration(Map<?, ?> map) { super(map); }
}
