/*
 * Keeps players frozen and immune to damage until they register or log in, using Bukkit events at
 * HIGHEST priority. On join, an async task reads premium, password and reset state from
 * AuthManager. It then either auto-logs a premium player or, on the main thread, sets the frozen
 * and invincible flags and tells the player to register or log in. Movement, interaction, dropping
 * and pickup are cancelled synchronously whenever canMove is false. Move and interact also start
 * an async recheck that freezes a player who has a password but is not logged in. Damage is
 * cancelled while invincible, and quitting marks the player logged out and clears both flags.
 */
package org.fensatia.gamblePlugin.listeners;

import java.sql.SQLException;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.fensatia.gamblePlugin.GamblePlugin;
import org.fensatia.gamblePlugin.auth.AuthManager;

public class AuthListener implements Listener {

    private final GamblePlugin plugin;
    private final AuthManager authManager;

    public AuthListener(GamblePlugin plugin, AuthManager authManager) {
        this.plugin = plugin;
        this.authManager = authManager;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // The database reads happen in this async task; each flag change and message is scheduled
        // back onto the main thread.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // Zawsze aktualizuj status premium
                authManager.updatePremiumStatus(player);

                // Sprawdź czy potrzebuje resetu hasła
                boolean needsReset = authManager.needsPasswordReset(player);

                // Sprawdź czy ma hasło
                if (!authManager.hasPassword(player) || needsReset) {
                    // Natychmiast zamroź, zabezpiecz i wymuś rejestrację
                    // TE OPERACJE MUSZĄ BYĆ NA MAIN THREAD
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        authManager.setFrozen(player, true);
                        authManager.setInvincible(player, true);
                        // Both a reset account and a brand-new player get frozen; needsReset only
                        // decides which instructions are shown.
                        if (needsReset) {
                            player.sendMessage(ChatColor.RED + "⚠️ Twoje hasło zostało zresetowane przez administratora!");
                            player.sendMessage(ChatColor.GREEN + "Użyj " + ChatColor.YELLOW + "/register <nowe_hasło> " +
                                    ChatColor.GREEN + "aby ustawić nowe hasło.");
                        } else {
                            player.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "=== Witaj na serwerze! ===");
                            player.sendMessage(ChatColor.GREEN + "Użyj " + ChatColor.YELLOW + "/register <hasło> " +
                                    ChatColor.GREEN + "aby utworzyć konto.");
                            player.sendMessage(ChatColor.GRAY + "Będzie ono potrzebne do logowania na stronie WWW.");
                        }
                    });
                } else {
                    // Auto-login dla graczy premium
                    boolean autoLogged = authManager.autoLoginPremium(player);

                    // Auto-login is only tried for players who have a password and no pending
                    // reset; a false result falls through to the ordinary login check below.
                    if (autoLogged) {
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            player.sendMessage(ChatColor.GREEN + "✅ Automatycznie zalogowano jako gracz premium!");
                        });
                    } else {
                        // Sprawdź czy już zalogowany
                        plugin.getServer().getScheduler().runTask(plugin, () -> {
                            // isLoggedIn can throw SQLException here too; the catch freezes the
                            // player, so a failed read never leaves them free to move.
                            try {
                                if (!authManager.isLoggedIn(player)) {
                                    // Natychmiast zamroź i zabezpiecz
                                    authManager.setFrozen(player, true);
                                    authManager.setInvincible(player, true);

                                    player.sendMessage(ChatColor.RED + "❌ Nie jesteś zalogowany!");
                                    player.sendMessage(ChatColor.YELLOW + "Użyj " + ChatColor.GOLD + "/login <hasło> " +
                                            ChatColor.YELLOW + "aby się zalogować.");
                                } else {
                                    // Jeśli zalogowany, upewnij się że nie jest zamrożony
                                    authManager.setFrozen(player, false);
                                    authManager.setInvincible(player, false);
                                }
                            } catch (SQLException e) {
                                plugin.getLogger().severe("Błąd auth: " + e.getMessage());
                                authManager.setFrozen(player, true);
                                authManager.setInvincible(player, true);
                            }
                        });
                    }
                }

            } catch (SQLException e) {
                // This catch covers failures in updatePremiumStatus, needsPasswordReset,
                // hasPassword and autoLoginPremium; the player is frozen on the main thread.
                plugin.getLogger().severe("Błąd auth: " + e.getMessage());
                // Bez odczytu z bazy gracz zostaje zamrożony do /login
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    authManager.setFrozen(player, true);
                    authManager.setInvincible(player, true);
                });
            }
        });
    }

    // Ruch
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        // Szybkie sprawdzenie - czy w ogóle może się ruszać?
        if (!authManager.canMove(player)) {
            // Pozwól na obrót, blokuj tylko bieganie
            if (event.getFrom().getX() != event.getTo().getX() || event.getFrom().getY() != event.getTo().getY() || event.getFrom().getZ() != event.getTo().getZ()) {
                // Only x, y and z are compared, so turning the head passes. For example, yaw going
                // from 0 to 90 at the same coordinates is not cancelled, but any change in
                // position is.
                event.setCancelled(true);
                player.sendActionBar(ChatColor.RED + "❌ Zaloguj się! Użyj /login <hasło>");
            }
            // Players already blocked by canMove skip the async recheck below.
            return;
        }

        // Drugie sprawdzenie (async) ze stanem logowania
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // The recheck only targets players who have a password, have no pending reset and
                // are not logged in. Players without a password or awaiting a reset are handled by
                // the freeze set on join.
                if (!authManager.isLoggedIn(player) && authManager.hasPassword(player) && !authManager.needsPasswordReset(player)) {
                    // TE OPERACJE MUSZĄ BYĆ NA MAIN THREAD
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        authManager.setFrozen(player, true);
                        authManager.setInvincible(player, true);
                        event.setCancelled(true);
                        player.sendActionBar(ChatColor.RED + "❌ Zaloguj się! Użyj /login <hasło>");
                    });
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Błąd auth: " + e.getMessage());
            }
        });
    }

    // Interakcja
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        // Szybkie sprawdzenie - czy w ogóle może interagować?
        if (!authManager.canMove(player)) {
            // Every interaction is cancelled, whatever block or item is involved.
            event.setCancelled(true);
            player.sendActionBar(ChatColor.RED + "❌ Zaloguj się! Użyj /login <hasło>");
            return;
        }

        // Drugie sprawdzenie (async) ze stanem logowania
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // Same condition as in onPlayerMove, so both handlers freeze the same set of
                // players.
                if (!authManager.isLoggedIn(player) && authManager.hasPassword(player) && !authManager.needsPasswordReset(player)) {
                    // TE OPERACJE MUSZĄ BYĆ NA MAIN THREAD
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        authManager.setFrozen(player, true);
                        authManager.setInvincible(player, true);
                        event.setCancelled(true);
                        player.sendActionBar(ChatColor.RED + "❌ Zaloguj się! Użyj /login <hasło>");
                    });
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Błąd auth: " + e.getMessage());
            }
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // setLoggedIn can throw SQLException, so it runs async. The flags are cleared only after
        // it returns normally; if it throws, only the error is logged.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // Wyloguj gracza przy wychodzeniu
                authManager.setLoggedIn(player, false);

                // Odmroź gracza przy wyjściu
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    authManager.setFrozen(player, false);
                    authManager.setInvincible(player, false);
                });
            } catch (SQLException e) {
                plugin.getLogger().severe("Błąd auth: " + e.getMessage());
            }
        });
    }

    // Obrażenia
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityDamage(EntityDamageEvent event) {
        // The pattern binds player; damage to any other entity is ignored.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        // Sprawdź czy jest nietykalny
        if (authManager.isInvincible(player)) {
            // The invincible flag is checked here rather than canMove, so damage from any cause is
            // cancelled while it is set.
            event.setCancelled(true);
        }
    }

    // Wyrzucanie przedmiotów
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();

        // Dropping is blocked under the same canMove rule as movement, with the same action-bar
        // hint.
        if (!authManager.canMove(player)) {
            event.setCancelled(true);
            player.sendActionBar(ChatColor.RED + "❌ Zaloguj się! Użyj /login <hasło>");
        }
    }

    // Podnoszenie przedmiotów
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerPickupItem(PlayerAttemptPickupItemEvent event) {
        Player player = event.getPlayer();

        // Pickup attempts are cancelled the same way, so a frozen player cannot collect items
        // lying near them.
        if (!authManager.canMove(player)) {
            event.setCancelled(true);
            player.sendActionBar(ChatColor.RED + "❌ Zaloguj się! Użyj /login <hasło>");
        }
    }
}
