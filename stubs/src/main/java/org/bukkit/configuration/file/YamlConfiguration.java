// Stand-in de org.bukkit.configuration.file.YamlConfiguration: lee y guarda un archivo YAML con snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {

    public YamlConfiguration() { super("", new LinkedHashMap<>()); }

    /** Un archivo que no existe se lee vacío. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) return new YamlConfiguration();
        try (Reader r = new FileReader(file, StandardCharsets.UTF_8)) {
            return loadConfiguration(r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        // Malformed YAML makes snakeyaml throw here, whereas Bukkit's loadConfiguration logs the
        // error and returns an empty configuration.
        if (new Yaml().load(reader) instanceof Map<?, ?> m) c.map.putAll(withStringKeys(m));
        return c;
    }

    public void save(File file) throws IOException {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer w = new FileWriter(file, StandardCharsets.UTF_8)) {
            new Yaml(o).dump(map, w);
        }
    }
}
