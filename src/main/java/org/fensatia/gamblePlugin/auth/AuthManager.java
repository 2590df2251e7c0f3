/*
 * Manages player accounts in the MySQL vault table, keyed by UUID string: bcrypt password hashes,
 * a premium flag, a logged_in flag and a reset flag. Login state lives in the database, while
 * freezing and invincibility live in two in-memory maps plus the player's own invulnerable flag. A
 * successful register, login or premium auto-login writes logged_in true and then lifts both
 * freeze and invincibility. setLoggedIn(false) imposes them instead. All queries share the single
 * connection passed in at construction.
 */
package org.fensatia.gamblePlugin.auth;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.fensatia.gamblePlugin.GamblePlugin;
import org.mindrot.jbcrypt.BCrypt;

public class AuthManager {

    private final GamblePlugin plugin;
    private final Connection connection;
    /**
     * Only true is ever stored, and absence means not frozen. Concurrent maps are used because
     * register also reaches these maps from an async task.
     */
    private final ConcurrentHashMap<UUID, Boolean> frozenPlayers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Boolean> invinciblePlayers = new ConcurrentHashMap<>();

    public AuthManager(GamblePlugin plugin, Connection connection) {
        this.plugin = plugin;
        this.connection = connection;
    }

    // Rejestracja nowego gracza
    public boolean register(Player player, String password) throws SQLException {
        // Cost factor 12 makes each hash take noticeable time; RegisterCommand calls this from an
        // async task.
        String hash = BCrypt.hashpw(password, BCrypt.gensalt(12));
        boolean isPremium = isPremiumPlayer(player);

        // MySQL upsert: a new UUID inserts a row that is already logged in. An existing row has
        // its hash, name and premium flag replaced and its reset flag cleared, which is how a
        // reset account gets a new password. The update branch leaves logged_in untouched, so
        // setLoggedIn below sets it.
        String sql = "INSERT INTO vault (uuid, player_name, password, is_premium, logged_in, needs_password_reset) VALUES (?, ?, ?, ?, ?, ?) " +
                "ON DUPLICATE KEY UPDATE password = ?, player_name = ?, is_premium = ?, needs_password_reset = ?";

        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, player.getUniqueId().toString());
            pstmt.setString(2, player.getName());
            pstmt.setString(3, hash);
            pstmt.setBoolean(4, isPremium);
            pstmt.setBoolean(5, true); // Automatycznie zalogowany przy rejestracji
            pstmt.setBoolean(6, false); // Nie potrzebuje resetowania

            // Dla UPDATE
            pstmt.setString(7, hash);
            pstmt.setString(8, player.getName());
            pstmt.setBoolean(9, isPremium);
            pstmt.setBoolean(10, false);

            // MySQL counts 1 for an inserted row and 2 for an updated one, so either counts as
            // success.
            boolean result = pstmt.executeUpdate() > 0;

            // Automatycznie odblokuj gracza po rejestracji
            if (result) {
                // setLoggedIn(true) does not unfreeze, so both in-memory flags are cleared
                // explicitly here.
                setLoggedIn(player, true);
                setFrozen(player, false);
                setInvincible(player, false);
            }

            return result;
        }
    }

    // Logowanie gracza
    public boolean login(Player player, String password) throws SQLException {
        String sql = "SELECT password, needs_password_reset FROM vault WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, player.getUniqueId().toString());
            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                // Sprawdź czy gracz potrzebuje resetowania hasła
                if (rs.getBoolean("needs_password_reset")) {
                    return false;
                }

                String hash = rs.getString("password");
                // checkpw re-hashes using the salt stored inside the hash; a null hash (no
                // password set) fails without calling it.
                if (hash != null && BCrypt.checkpw(password, hash)) {
                    setLoggedIn(player, true);
                    setFrozen(player, false);
                    setInvincible(player, false);
                    return true;
                }
            }
            return false;
        }
    }

    // Auto-login dla graczy premium
    public boolean autoLoginPremium(Player player) throws SQLException {
        String sql = "SELECT is_premium, password, needs_password_reset FROM vault WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, player.getUniqueId().toString());
            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                boolean isPremium = rs.getBoolean("is_premium");
                String password = rs.getString("password");
                boolean needsReset = rs.getBoolean("needs_password_reset");

                // All four must hold: premium when stored, premium now, a password exists and no
                // reset is pending. So auto-login never bypasses a missing registration or a
                // pending reset.
                if (isPremium && isPremiumPlayer(player) && password != null && !needsReset) {
                    setLoggedIn(player, true);
                    setFrozen(player, false);
                    setInvincible(player, false);
                    return true;
                }
            }
            return false;
        }
    }

    // Zresetuj hasło gracza
    public boolean resetPassword(String playerName) throws SQLException {
        // Matches by player_name, not UUID, so every row with that name is reset. Nulling the
        // password lets RegisterCommand's hasPassword check pass again, and login stays refused
        // until register clears the flag.
        String sql = "UPDATE vault SET password = NULL, needs_password_reset = TRUE, logged_in = FALSE WHERE player_name = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, playerName);
            int affectedRows = pstmt.executeUpdate();
            return affectedRows > 0;
        }
    }

    // Sprawdź czy gracz potrzebuje resetowania hasła
    public boolean needsPasswordReset(Player player) throws SQLException {
        String sql = "SELECT needs_password_reset FROM vault WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, player.getUniqueId().toString());
            ResultSet rs = pstmt.executeQuery();
            return rs.next() && rs.getBoolean("needs_password_reset");
        }
    }

    // Sprawdź czy gracz jest premium
    private boolean isPremiumPlayer(Player player) {
        // Nazwy zaczynające się od kropki nie są premium
        if (player.getName().startsWith(".")) {
            // The dot check runs first, so such a name is never premium, even with the permission
            // or in online mode: ".Steve" returns false on an online-mode server.
            return false;
        }

        // Metoda 1: Przez permission
        if (player.hasPermission("gamble.premium")) {
            return true;
        }

        // Metoda 2: Jeśli serwer jest w online-mode, wszyscy są premium
        if (plugin.getServer().getOnlineMode()) {
            // In online mode every other player counts as premium, so the permission only changes
            // the result on offline-mode servers.
            return true;
        }

        return false;
    }

    // Zaktualizuj status premium gracza
    public void updatePremiumStatus(Player player) throws SQLException {
        boolean isPremium = isPremiumPlayer(player);
        String sql = "UPDATE vault SET is_premium = ? WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setBoolean(1, isPremium);
            pstmt.setString(2, player.getUniqueId().toString());
            pstmt.executeUpdate();
        }
    }

    // Sprawdź czy gracz jest zalogowany
    public boolean isLoggedIn(Player player) throws SQLException {
        String sql = "SELECT logged_in FROM vault WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, player.getUniqueId().toString());
            ResultSet rs = pstmt.executeQuery();
            return rs.next() && rs.getBoolean("logged_in");
        }
    }

    // Ustaw status logowania
    public void setLoggedIn(Player player, boolean loggedIn) throws SQLException {
        String sql = "UPDATE vault SET logged_in = ? WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setBoolean(1, loggedIn);
            pstmt.setString(2, player.getUniqueId().toString());
            pstmt.executeUpdate();
        }

        // Jeśli wylogowano, zamroź gracza i uczyń go nieśmiertelnym
        if (!loggedIn) {
            // Only logging out changes these flags here; logging in leaves both as they are, so
            // callers clear them themselves.
            setFrozen(player, true);
            setInvincible(player, true);
        }
    }

    // Wyloguj wszystkich graczy (przy wyłączeniu)
    public void logoutAll() throws SQLException {
        // Clears the flag on every row in one statement; the in-memory maps and players'
        // invulnerability are left as they are.
        String sql = "UPDATE vault SET logged_in = FALSE";
        try (Statement stmt = connection.createStatement()) {
            stmt.executeUpdate(sql);
        }
    }

    // Sprawdź czy gracz ma hasło
    public boolean hasPassword(Player player) throws SQLException {
        String sql = "SELECT password FROM vault WHERE uuid = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            pstmt.setString(1, player.getUniqueId().toString());
            ResultSet rs = pstmt.executeQuery();
            // A row whose password is null (never set, or reset) counts as having no password, the
            // same as a missing row.
            return rs.next() && rs.getString("password") != null;
        }
    }

    // Zamrażanie graczy
    public void setFrozen(Player player, boolean frozen) {
        if (frozen) {
            frozenPlayers.put(player.getUniqueId(), true);
        } else {
            frozenPlayers.remove(player.getUniqueId());
        }
    }

    public boolean isFrozen(Player player) {
        return frozenPlayers.getOrDefault(player.getUniqueId(), false);
    }

    // Nieśmiertelność graczy
    public void setInvincible(Player player, boolean invincible) {
        if (invincible) {
            invinciblePlayers.put(player.getUniqueId(), true);
            // setInvulnerable applies the flag to the entity itself; isInvincible reads only the
            // map, so both are updated together.
            player.setInvulnerable(true);
        } else {
            invinciblePlayers.remove(player.getUniqueId());
            player.setInvulnerable(false);
        }
    }

    public boolean isInvincible(Player player) {
        return invinciblePlayers.getOrDefault(player.getUniqueId(), false);
    }

    // Sprawdź czy gracz może się poruszać (nie jest zamrożony)
    public boolean canMove(Player player) {
        // Both checks are just the inverse of the maps, so a player absent from them can move and
        // take damage.
        return !isFrozen(player);
    }

    // Sprawdź czy gracz może otrzymywać obrażenia
    public boolean canTakeDamage(Player player) {
        return !isInvincible(player);
    }
}
