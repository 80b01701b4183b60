// Stand-in for Bukkit's Player, with the called members of the types it extends.
package org.bukkit.entity;

import java.util.*;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.metadata.*;

public interface Player extends OfflinePlayer, CommandSender {
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    boolean hasMetadata(String metadataKey);
    List<MetadataValue> getMetadata(String metadataKey);
    Set<String> getScoreboardTags();
}
