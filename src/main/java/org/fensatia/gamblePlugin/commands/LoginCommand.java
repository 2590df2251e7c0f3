/*
 * Handles /login <password> for players. The sender and argument checks run on the calling thread.
 * The rest runs as one scheduler task, which looks up the account, checks the password and sends
 * the result straight to the player. Database failures give the player a generic message, and the
 * detail goes to the log as severe.
 */
package org.fensatia.gamblePlugin.commands;

import java.sql.SQLException;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.fensatia.gamblePlugin.GamblePlugin;
import org.fensatia.gamblePlugin.auth.AuthManager;

/**
 * /login <password>. The bcrypt check and the queries run off the main thread, as in /register.
 */
public class LoginCommand implements CommandExecutor {

    private final GamblePlugin plugin;
    private final AuthManager authManager;

    public LoginCommand(GamblePlugin plugin, AuthManager authManager) {
        this.plugin = plugin;
        this.authManager = authManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders are refused. Returning true keeps Bukkit from also
        // printing the usage text from plugin.yml.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cTylko gracz może użyć tej komendy!");
            return true;
        }

        // Exactly one argument is accepted. A missing password is refused here, and so is one with
        // a space, since it arrives split into several arguments.
        if (args.length != 1) {
            player.sendMessage("§cPoprawne użycie: /login <hasło>");
            return true;
        }

        String password = args[0];

        // The command returns at once. The reply comes later from the task, so nothing on this
        // thread waits for the database.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // Never registered, or reset by an admin: the password is NULL.
                if (!authManager.hasPassword(player)) {
                    player.sendMessage("§cNie masz konta! Użyj /register <hasło>");
                    return;
                }

                // login() also unfreezes the player.
                if (authManager.login(player, password)) {
                    player.sendMessage("§a✅ Zalogowano pomyślnie!");
                } else {
                    player.sendMessage("§c❌ Nieprawidłowe hasło!");
                }
            } catch (SQLException e) {
                player.sendMessage("§c❌ Błąd bazy danych!");
                plugin.getLogger().severe("Błąd login: " + e.getMessage());
            }
        });

        return true;
    }
}
