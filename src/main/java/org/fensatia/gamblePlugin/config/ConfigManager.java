/*
 * Reads the five database.* keys that DatabaseManager.connect builds its JDBC URL and credentials
 * from. The configuration object is fetched once, in the constructor, so config.yml must already
 * be in place when this is built.
 */
package org.fensatia.gamblePlugin.config;

import org.bukkit.configuration.file.FileConfiguration;
import org.fensatia.gamblePlugin.GamblePlugin;

/**
 * The database settings from the data folder's config.yml, read through the plugin's config.
 */
public class ConfigManager {

    private final FileConfiguration config;

    public ConfigManager(GamblePlugin plugin) {
        this.config = plugin.getConfig();
    }

    public String getHost() {
        return config.getString("database.host");
    }

    /**
     * An absent or non-numeric port comes back as 0 rather than as an error.
     */
    public int getPort() {
        return config.getInt("database.port");
    }

    public String getDatabase() {
        return config.getString("database.name");
    }

    public String getUser() {
        return config.getString("database.user");
    }

    public String getPassword() {
        return config.getString("database.password");
    }
}
