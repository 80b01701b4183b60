// Stand-in for Bukkit's FixedMetadataValue: one value that a plugin sets on an entity.
package org.bukkit.metadata;

import org.bukkit.plugin.*;

public class FixedMetadataValue implements MetadataValue {
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) { this.value = value; }
    public boolean asBoolean() { return value instanceof Boolean b ? b : Boolean.parseBoolean(asString()); }
    public String asString() { return String.valueOf(value); }
}
