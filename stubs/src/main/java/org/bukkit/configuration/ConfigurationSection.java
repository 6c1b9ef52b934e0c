// Stand-in de org.bukkit.configuration.ConfigurationSection: un mapa YAML con rutas a.b.c.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    private final String name;
    protected final Map<String, Object> map;

    protected ConfigurationSection(String name, Map<String, Object> map) {
        this.name = name;
        this.map = map;
    }

    /** Copia un mapa de YAML con todas sus claves como texto (7: se lee como número). */
    protected static Map<String, Object> withStringKeys(Map<?, ?> in) {
        Map<String, Object> out = new LinkedHashMap<>();
        in.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> m ? withStringKeys(m) : v));
        return out;
    }

    public String getName() { return name; }

    /**
     * deep is ignored: only the top-level keys come back, whereas Bukkit with deep true also lists
     * nested paths.
     */
    public Set<String> getKeys(boolean deep) { return map.keySet(); }

    public Object get(String path) {
        Object v = map;
        for (String k : path.split("\\.")) v = v instanceof Map<?, ?> m ? m.get(k) : null;
        return v;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> m = map;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(m.get(keys[i]) instanceof Map)) m.put(keys[i], new LinkedHashMap<String, Object>());
            m = (Map<String, Object>) m.get(keys[i]);
        }
        // Bukkit removes the key when value is null; here null is stored as a value.
        m.put(keys[keys.length - 1], value);
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m
                ? new ConfigurationSection(path.substring(path.lastIndexOf('.') + 1), (Map<String, Object>) m)
                : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null ? def : String.valueOf(v);
    }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }

    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) out.add(String.valueOf(o));
        return out;
    }
}
