// Stand-in for Bukkit's MemorySection: values in nested maps, reached by dotted paths.
package org.bukkit.configuration;

import java.util.*;
import java.util.stream.*;

public class MemorySection implements ConfigurationSection {
    private final Map<?, ?> map;

    protected MemorySection(Map<?, ?> map) { this.map = map; }

    public Object get(String path, Object def) {
        Object value = map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> m) || !m.containsKey(key)) return def;
            value = m.get(key);
        }
        return value;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path, null) instanceof Map<?, ?> m ? new MemorySection(m) : null;
    }

    // Only the top level is listed: deep keys are asked for nowhere.
    public Set<String> getKeys(boolean deep) {
        return map.keySet().stream().map(String::valueOf).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }
    public boolean isInt(String path) { return get(path, null) instanceof Integer; }
    public int getInt(String path) { return getInt(path, 0); }
    public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    public List<String> getStringList(String path) {
        // Every non-null item becomes its string form, in an unmodifiable list; Bukkit keeps only
        // strings and primitive wrappers, in a modifiable list.
        return get(path, null) instanceof List<?> list ? list.stream().filter(Objects::nonNull).map(String::valueOf).toList() : List.of();
    }
}
