/*
 * Checks the plugin's start and stop against the real database: the config copy and table
 * creation, the upgrade of a table made before the login columns, self-disabling when the database
 * cannot be reached, and logging everyone out with the connection closed on disable.
 */
package org.fensatia.gamblePlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

class EnableDisableTest extends PluginTest {

    @Test
    void enableSavesConfigAndCreatesTable() throws Exception {
        // Dropping the table that start() just emptied makes the restart create it from nothing.
        sql("DROP TABLE vault");
        restart();
        assertPrinted(run(), "Połączono z bazą danych MySQL!", "GamblePlugin został włączony!");
        assertTrue(Files.exists(root.resolve("plugins/GamblePlugin/config.yml")));
        // Every column must hold its default: no diamonds, no password and all flags false. The
        // check counts the rows that break this, which must be zero.
        assertEquals("0", sql("SELECT COUNT(*) FROM vault WHERE diamonds > 0 OR password IS NOT NULL OR is_premium " +
                "OR logged_in OR needs_password_reset"));
    }

    @Test
    void enableGivesOlderTableTheLoginColumns() throws Exception {
        sql("DROP TABLE vault");
        // The table as it was before the login columns existed.
        sql("CREATE TABLE vault (uuid VARCHAR(36) PRIMARY KEY, player_name VARCHAR(16) NOT NULL, diamonds INT NOT NULL DEFAULT 0)");
        // Ala's balance must later read 7, so this UUID has to be the one Ala receives on join.
        sql("INSERT INTO vault (uuid, player_name, diamonds) VALUES (?, ?, ?)", "a57bb9a5-baa9-3b22-ade4-223405fa5aaa", "Ala", 7);
        restart();
        assertPrinted(run("join Ala", "Ala /register sekret1", "Ala /gamble stan"), "Konto utworzone!", "Twój stan sejfu: 7 ");
    }

    @Test
    void unreachableDatabaseDisablesPlugin() throws Exception {
        Path config = root.resolve("plugins/GamblePlugin/config.yml");
        // Port 3306 becomes 1. The empty run discards earlier output before the restart.
        Files.writeString(config, Files.readString(config).replace("3306", "1"));
        run();
        restart();
        String text = run("join Ala", "Ala /register sekret1", "move Ala");
        assertPrinted(text, "SEVERE: Nie można połączyć się z bazą danych!", "GamblePlugin został wyłączony!",
                "Unknown command: /register", "move Ala: allowed");
        // "wyłączony" does not contain "włączony", so this rejects only the enable message.
        assertFalse(text.contains("włączony"), text);
    }

    @Test
    void disableLogsEveryoneOutAndCloses() throws Exception {
        run("join Ala", "Ala /register sekret1");
        // The connection is captured before restart, because afterwards getInstance returns the
        // new plugin.
        Connection connection = GamblePlugin.getInstance().getDatabaseManager().getConnection();
        restart();
        assertPrinted(run(), "GamblePlugin został wyłączony!");
        assertTrue(connection.isClosed());
        // Ala was logged in when the server stopped and must be stored as logged out.
        assertEquals("0", sql("SELECT logged_in FROM vault WHERE player_name = ?", "Ala"));
    }
}
