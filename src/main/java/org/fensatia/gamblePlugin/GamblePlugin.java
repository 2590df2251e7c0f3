/*
 * Bootstraps the plugin: writes the default config, opens the MySQL connection and prepares the
 * vault table, then builds one AuthManager on that connection. It then wires the four command
 * executors and the auth listener to that AuthManager. The static instance and the getters expose
 * these shared managers to other code. On shutdown every stored login flag in the table is cleared
 * before the connection closes, so no player stays marked logged in across a restart.
 */
package org.fensatia.gamblePlugin;

import java.sql.SQLException;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;
import org.fensatia.gamblePlugin.auth.AuthManager;
import org.fensatia.gamblePlugin.commands.GambleCommand;
import org.fensatia.gamblePlugin.commands.LoginCommand;
import org.fensatia.gamblePlugin.commands.RegisterCommand;
import org.fensatia.gamblePlugin.commands.ResetPasswordCommand;
import org.fensatia.gamblePlugin.config.ConfigManager;
import org.fensatia.gamblePlugin.database.DatabaseManager;
import org.fensatia.gamblePlugin.listeners.AuthListener;

public final class GamblePlugin extends JavaPlugin {

    /**
     * Assigned first in onEnable, so getInstance returns this object from then on and null before
     * it.
     */
    private static GamblePlugin instance;
    private DatabaseManager databaseManager;
    private ConfigManager configManager;
    private AuthManager authManager;

    @Override
    public void onEnable() {
        instance = this;

        // Konfiguracja
        saveDefaultConfig();
        configManager = new ConfigManager(this);

        // Baza danych
        databaseManager = new DatabaseManager(this);
        // Order matters: the table must exist before updateTableStructure alters it, and
        // AuthManager receives the already opened connection, so it can only be built after
        // connect succeeds.
        try {
            databaseManager.connect();
            databaseManager.createTable();
            databaseManager.updateTableStructure(); // Aktualizuj strukturę tabeli
            authManager = new AuthManager(this, databaseManager.getConnection());
            getLogger().info("Połączono z bazą danych MySQL!");
        } catch (SQLException e) {
            // On an SQLException the plugin disables itself and returns early, so no commands or
            // listeners are registered and authManager stays null.
            getLogger().log(Level.SEVERE, "Nie można połączyć się z bazą danych!", e);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Rejestracja komend
        getCommand("register").setExecutor(new RegisterCommand(this, authManager));
        getCommand("login").setExecutor(new LoginCommand(this, authManager));
        getCommand("gamble").setExecutor(new GambleCommand(this, databaseManager, authManager));
        getCommand("resetpassword").setExecutor(new ResetPasswordCommand(this));

        // Rejestracja listenerów
        getServer().getPluginManager().registerEvents(new AuthListener(this, authManager), this);

        getLogger().info("GamblePlugin został włączony!");
    }

    @Override
    public void onDisable() {
        // Wyloguj wszystkich graczy przy wyłączeniu
        if (authManager != null) {
            // The null guard covers an onEnable that failed before authManager was assigned;
            // logoutAll must run before disconnect because it needs the open connection.
            try {
                authManager.logoutAll();
            } catch (SQLException e) {
                getLogger().warning("Błąd podczas wylogowywania: " + e.getMessage());
            }
        }

        // Zamknij połączenie z bazą
        if (databaseManager != null) {
            databaseManager.disconnect();
        }
        getLogger().info("GamblePlugin został wyłączony!");
    }

    public static GamblePlugin getInstance() {
        return instance;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public AuthManager getAuthManager() {
        return authManager;
    }
}
