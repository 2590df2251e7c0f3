package org.fensatia.gamblePlugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plug-in in the stand-in server as its users do (plugin.yml, onEnable, console lines),
 * against the database of config.yml. Each test starts with an empty vault table.
 */
abstract class PluginTest {

    @TempDir
    Path root;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        launch();
        sql("DELETE FROM vault");
    }

    @AfterEach
    void stop() throws Exception {
        server.line("stop");
    }

    void restart() throws Exception {
        server.line("stop");
        launch();
    }

    private void launch() throws Exception {
        server = new StandInServer(root.toFile(), new PrintStream(printed, true, StandardCharsets.UTF_8));
        server.start();
    }

    /** Feeds the console lines; returns all that was printed since the last call. */
    String run(String... lines) throws Exception {
        for (String line : lines) {
            server.line(line);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        printed.reset();
        return text;
    }

    static void assertPrinted(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), "\"" + part + "\" missing in:\n" + text);
        }
    }

    /** Runs SQL on the plug-in's own connection; returns the first column of the first row, if any. */
    static String sql(String sql, Object... values) throws SQLException {
        try (PreparedStatement stmt = GamblePlugin.getInstance().getDatabaseManager().getConnection().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                stmt.setObject(i + 1, values[i]);
            }
            if (!stmt.execute()) {
                return null;
            }
            ResultSet rs = stmt.getResultSet();
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
