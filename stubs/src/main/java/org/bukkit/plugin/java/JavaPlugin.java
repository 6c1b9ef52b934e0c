// Stand-in de org.bukkit.plugin.java.JavaPlugin: nombre, carpeta plugins/<name>/, config.yml y logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {

    private String name;
    private File dataFolder;
    private YamlConfiguration config;

    /** Lo hace el servidor al cargar el plugin, antes de habilitarlo. */
    public void setup(String name, File dataFolder) {
        this.name = name;
        this.dataFolder = dataFolder;
    }

    public String getName() { return name; }

    public File getDataFolder() { return dataFolder; }

    public Logger getLogger() { return Logger.getLogger(name); }

    /** Copia el config.yml del plugin a su carpeta si allí no hay uno. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public YamlConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    public void onEnable() { }

    public void onDisable() { }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
}
