/*
 * Handles /register. The sender and a minimum password length are checked on the calling thread,
 * then the account lookup and bcrypt-hashed registration run in an async scheduler task through
 * AuthManager, which also logs the player in.
 */
package org.fensatia.gamblePlugin.commands;

import java.sql.SQLException;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.fensatia.gamblePlugin.GamblePlugin;
import org.fensatia.gamblePlugin.auth.AuthManager;

public class RegisterCommand implements CommandExecutor {

    private final GamblePlugin plugin;
    private final AuthManager authManager;

    public RegisterCommand(GamblePlugin plugin, AuthManager authManager) {
        this.plugin = plugin;
        this.authManager = authManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cTylko gracz może użyć tej komendy!");
            return true;
        }

        if (args.length != 1) {
            player.sendMessage("§cPoprawne użycie: /register <hasło>");
            return true;
        }

        String password = args[0];

        // Length is counted in chars; a 3-character password such as "abc" is refused before any
        // database work.
        if (password.length() < 4) {
            player.sendMessage("§cHasło musi mieć co najmniej 4 znaki!");
            return true;
        }

        // Runs asynchronously because hasPassword and register both query the database and
        // register hashes with bcrypt.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // Only a non-null password blocks registration, so an account whose password was
                // reset can register again and gets a new hash through the upsert.
                if (authManager.hasPassword(player)) {
                    player.sendMessage("§cMasz już konto! Użyj /login");
                    return;
                }

                if (authManager.register(player, password)) {
                    player.sendMessage("§a✅ Konto utworzone! Zostałeś automatycznie zalogowany.");
                    player.sendMessage("§7Możesz teraz logować się na stronie WWW.");
                } else {
                    player.sendMessage("§c❌ Błąd podczas tworzenia konta!");
                }
            } catch (SQLException e) {
                player.sendMessage("§c❌ Błąd bazy danych!");
                plugin.getLogger().severe("Błąd register: " + e.getMessage());
            }
        });

        return true;
    }
}
