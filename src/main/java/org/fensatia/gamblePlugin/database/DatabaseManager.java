/*
 * Opens a single MySQL connection from the ConfigManager settings and keeps it until disconnect.
 * Every query here and in callers of getConnection shares it. connect must run before createTable
 * or updateTableStructure. createTable builds the full table, and updateTableStructure adds login
 * columns that an older table lacks. Diamond changes all go through one upsert, and removal is the
 * same upsert with the amount negated.
 */
package org.fensatia.gamblePlugin.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;

import org.fensatia.gamblePlugin.GamblePlugin;
import org.fensatia.gamblePlugin.config.ConfigManager;

/**
 * Owns the JDBC connection and the vault table: one row per player, keyed by the UUID string,
 * holding the diamond count and the login columns that AuthManager reads and writes.
 */
public class DatabaseManager {

    /**
     * The login columns, each led by its name. A table made before them gets the ones it lacks.
     */
    private static final List<String> AUTH_COLUMNS = List.of(
            "password VARCHAR(60) NULL",
            "is_premium BOOLEAN NOT NULL DEFAULT FALSE",
            "logged_in BOOLEAN NOT NULL DEFAULT FALSE",
            "needs_password_reset BOOLEAN NOT NULL DEFAULT FALSE");

    private final GamblePlugin plugin;
    /**
     * Null until connect succeeds. disconnect copes with that.
     */
    private Connection connection;

    public DatabaseManager(GamblePlugin plugin) {
        this.plugin = plugin;
    }

    public void connect() throws SQLException {
        ConfigManager config = plugin.getConfigManager();
        String url = "jdbc:mysql://" + config.getHost() + ":" + config.getPort() + "/" + config.getDatabase();
        connection = DriverManager.getConnection(url, config.getUser(), config.getPassword());
    }

    public void createTable() throws SQLException {
        // The login columns come from AUTH_COLUMNS joined with commas. A new table and an upgraded
        // one therefore get identical definitions.
        String sql = "CREATE TABLE IF NOT EXISTS vault (uuid VARCHAR(36) PRIMARY KEY, player_name VARCHAR(16) NOT NULL, " +
                "diamonds INT NOT NULL DEFAULT 0, " + String.join(", ", AUTH_COLUMNS) + ")";
        try (Statement stmt = connection.createStatement()) {
            stmt.executeUpdate(sql);
        }
    }

    // Dodaj brakujące kolumny do tabeli sprzed logowania
    public void updateTableStructure() throws SQLException {
        // Each entry is checked on its own and only missing ones are added. On a complete table
        // the loop changes nothing.
        for (String column : AUTH_COLUMNS) {
            // The column name is the text before the first space, so "is_premium BOOLEAN ..."
            // gives is_premium.
            String name = column.substring(0, column.indexOf(' '));
            // This asks the metadata for column name in table vault of the current catalog. Any
            // returned row means the column exists.
            try (ResultSet rs = connection.getMetaData().getColumns(connection.getCatalog(), null, "vault", name)) {
                if (rs.next()) {
                    continue;
                }
            }
            try (Statement stmt = connection.createStatement()) {
                // The whole entry, type and default included, is the column definition. Existing
                // rows take the default, so the NOT NULL flags start as FALSE.
                stmt.executeUpdate("ALTER TABLE vault ADD COLUMN " + column);
            }
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public void disconnect() {
        try {
            // Only an open connection is closed. A failure is logged as a warning instead of
            // thrown, so shutdown goes on.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Błąd podczas zamykania połączenia: " + e.getMessage());
        }
    }

    // Upsert: a player with no row gets one holding the amount.
    public void addDiamonds(UUID uuid, String playerName, int amount) throws SQLException {
        // On an existing uuid the amount is added and the stored name is overwritten, so the row
        // follows a renamed player. For example, 40 stored plus an amount of 10 gives 50.
        String sql = "INSERT INTO vault (uuid, player_name, diamonds) VALUES (?, ?, ?) " +
                "ON DUPLICATE KEY UPDATE diamonds = diamonds + ?, player_name = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, uuid.toString());
            pstmt.setString(2, playerName);
            pstmt.setInt(3, amount);
            pstmt.setInt(4, amount);
            pstmt.setString(5, playerName);
            pstmt.executeUpdate();
        }
    }

    // GambleCommand checks the balance first, so the count never goes below zero.
    public void removeDiamonds(UUID uuid, String playerName, int amount) throws SQLException {
        // With the amount negated, 40 stored minus 30 gives 10.
        addDiamonds(uuid, playerName, -amount);
    }

    public int getPlayerDiamonds(UUID uuid) throws SQLException {
        String sql = "SELECT diamonds FROM vault WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, uuid.toString());
            ResultSet rs = pstmt.executeQuery();
            // A player with no row reads as 0, the same as an empty vault.
            return rs.next() ? rs.getInt("diamonds") : 0;
        }
    }

    public boolean playerExistsByName(String playerName) throws SQLException {
        // Only existence is checked; nothing is read from the row. The result is true when at
        // least one row carries this name.
        String sql = "SELECT 1 FROM vault WHERE player_name = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, playerName);
            return pstmt.executeQuery().next();
        }
    }
}
