// Stand-in for a player on the stand-in server: prints what it is sent and where it is teleported.
package com.cynetor.stubserver;

import java.util.*;

import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.metadata.*;

public final class StubPlayer implements Player {
    private final StubServer server;
    private final String name;
    private final UUID id = UUID.randomUUID();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private final Set<String> scoreboardTags = new HashSet<>();
    public final List<String> messages = new ArrayList<>();
    private Location location;
    private boolean op;

    StubPlayer(StubServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    public UUID getUniqueId() { return id; }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    // A node set on the player wins; else its plugin.yml default, where an unknown node is for ops.
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        if (set != null) return set;
        String def = server.permissionDefault(node);
        return def.equals("true") || def.equals("op") && op;
    }

    public void setPermission(String node, boolean value) { permissions.put(node, value); }
    public void setOp(boolean op) { this.op = op; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location to) {
        location = to;
        System.out.printf("%s teleported to %s %.1f %.1f %.1f%n", name, to.getWorld().getName(), to.getX(), to.getY(), to.getZ());
        return true;
    }

    // Listeners hear of a walk before the player is there.
    public void move(Location to) {
        server.callEvent(new PlayerMoveEvent(this, location, to));
        location = to;
    }

    public boolean hasMetadata(String key) { return metadata.containsKey(key); }
    public List<MetadataValue> getMetadata(String key) { return metadata.getOrDefault(key, List.of()); }
    public void setMetadata(String key, MetadataValue value) { metadata.put(key, List.of(value)); }
    public Set<String> getScoreboardTags() { return scoreboardTags; }
}
