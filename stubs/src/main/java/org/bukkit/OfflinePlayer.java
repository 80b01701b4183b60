// Stand-in for Bukkit's OfflinePlayer.
package org.bukkit;

import java.util.*;

public interface OfflinePlayer {
    UUID getUniqueId();
}
