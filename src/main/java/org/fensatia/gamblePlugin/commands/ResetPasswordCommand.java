/*
 * Handles an admin command that resets one player's password by nickname. Argument count and
 * permission are checked on the calling thread. The database existence check and
 * AuthManager.resetPassword then run in an async task, and each reply to the sender is scheduled
 * back with runTask. On success, an online player with that exact name is warned and kicked 100
 * ticks later. A SQLException is logged and reported to the sender.
 */
package org.fensatia.gamblePlugin.commands;

import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.fensatia.gamblePlugin.GamblePlugin;

public class ResetPasswordCommand implements CommandExecutor {

    private final GamblePlugin plugin;

    public ResetPasswordCommand(GamblePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only a single nickname argument is accepted; any other count prints usage and still
        // returns true, so Bukkit does not add its own usage message.
        if (args.length != 1) {
            sender.sendMessage("§c❌ Użycie: /resetpassword <nick>");
            return true;
        }

        // Sprawdź czy gracz ma uprawnienia administratora
        if (!sender.hasPermission("gamble.admin") && !sender.isOp()) {
            sender.sendMessage("§c❌ Nie masz uprawnień do użycia tej komendy!");
            return true;
        }

        // The nickname is used as typed for the database lookup, the reset and getPlayerExact.
        String targetName = args[0];

        sender.sendMessage("§7Próba resetowania hasła dla gracza: §e" + targetName);

        // The database calls run off the main thread so a slow query does not stall the server;
        // onCommand returns before any result is known.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // Sprawdź czy gracz istnieje w bazie
                boolean exists = plugin.getDatabaseManager().playerExistsByName(targetName);

                if (!exists) {
                    // Messages to the sender go through runTask so they are sent on the main
                    // thread.
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        sender.sendMessage("§c❌ Nie znaleziono gracza o nicku §e" + targetName + "§c!");
                        sender.sendMessage("§7Gracz musi najpierw wejść na serwer, aby mieć konto.");
                    });
                    // This return leaves only the async lambda and skips the reset for unknown
                    // names.
                    return;
                }

                // Resetuj hasło
                boolean success = plugin.getAuthManager().resetPassword(targetName);

                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (success) {
                        sender.sendMessage("§a✅ Zresetowano hasło gracza §e" + targetName + "§a!");
                        sender.sendMessage("§7Gracz będzie musiał ponownie użyć /register przy następnym wejściu.");

                        // Wyrzuć gracza jeśli jest online
                        Player target = Bukkit.getPlayerExact(targetName);
                        // getPlayerExact returns null when no online player has exactly this name;
                        // in that case the reset still stands but nobody is kicked.
                        if (target != null && target.isOnline()) {
                            target.sendMessage("§c§l⚠️ TWOJE HASŁO ZOSTAŁO ZRESETOWANE!");
                            target.sendMessage("§cAdministrator zresetował Twoje hasło.");
                            target.sendMessage("§aUżyj §e/register <nowe_hasło> §aaby ustawić nowe hasło.");
                            target.sendMessage("§7Zostaniesz wyrzucony z serwera za 5 sekund...");

                            // Wyrzuć gracza po 5 sekundach
                            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                                // The player may have left during the 100-tick wait, so online
                                // status is checked again before kicking.
                                if (target.isOnline()) {
                                    target.kickPlayer("§cTwoje hasło zostało zresetowane.\n\n§aUżyj /register <nowe_hasło> przy ponownym wejściu.");
                                }
                            }, 100L); // 5 sekund = 100 ticków
                        }
                    } else {
                        // This branch covers resetPassword returning false without throwing.
                        sender.sendMessage("§c❌ Nie udało się zresetować hasła dla gracza §e" + targetName + "§c!");
                        sender.sendMessage("§7Spróbuj ponownie później.");
                    }
                });

            } catch (SQLException e) {
                // Only SQLException is caught here; the sender gets a generic message and the
                // details go to the log.
                plugin.getLogger().severe("Błąd resetowania hasła: " + e.getMessage());
                e.printStackTrace();

                Bukkit.getScheduler().runTask(plugin, () -> {
                    sender.sendMessage("§c❌ Wystąpił błąd podczas resetowania hasła!");
                    sender.sendMessage("§7Sprawdź logi serwera.");
                });
            }
        });

        return true;
    }
}
