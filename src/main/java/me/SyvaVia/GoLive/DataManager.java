package me.SyvaVia.GoLive;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * data.yml in the plugin's data folder. It holds the stream links under livelinks.<uuid>.
 */
public class DataManager {
    private final Main plugin;
    private final File configFile;
    private FileConfiguration dataConfig;

    public DataManager(Main plugin) {
        this.plugin = plugin;
        this.configFile = new File(plugin.getDataFolder(), "data.yml");
    }

    public void reloadConfig() {
        // A missing or unreadable file gives an empty configuration rather than an exception.
        dataConfig = YamlConfiguration.loadConfiguration(configFile);
    }

    public FileConfiguration getConfig() {
        // Loaded on first use; the same object is returned until reloadConfig replaces it.
        if (dataConfig == null) {
            reloadConfig();
        }
        return dataConfig;
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            // A failed save is only logged; the values stay in memory.
            plugin.getLogger().warning("Could not save data.yml: " + e.getMessage());
        }
    }

    // The jar's default data.yml is written only when none exists.
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            plugin.saveResource("data.yml", false);
        }
    }
}
