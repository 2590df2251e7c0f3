/*
 * Implements /gamble, which moves diamonds between a player's inventory and a per-UUID vault
 * balance kept by DatabaseManager. Each call first checks the logged_in flag through AuthManager,
 * then dispatches to deposit, withdraw or balance. Deposit and withdraw share parseAmount for
 * numeric, all and half amounts. Deposit removes items before crediting the database, while
 * withdraw debits the database before handing out items.
 */
package org.fensatia.gamblePlugin.commands;

import java.sql.SQLException;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.fensatia.gamblePlugin.GamblePlugin;
import org.fensatia.gamblePlugin.auth.AuthManager;
import org.fensatia.gamblePlugin.database.DatabaseManager;

public class GambleCommand implements CommandExecutor {

    private final GamblePlugin plugin;
    private final DatabaseManager databaseManager;
    private final AuthManager authManager;

    public GambleCommand(GamblePlugin plugin, DatabaseManager databaseManager, AuthManager authManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
        this.authManager = authManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders are rejected; the pattern binds player for the rest
        // of the method.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cTa komenda może być użyta tylko przez gracza!");
            return true;
        }

        // Sprawdź czy gracz jest zalogowany
        try {
            // Reads logged_in from the database on every use; a database error is treated the same
            // as not being logged in.
            if (!authManager.isLoggedIn(player)) {
                player.sendMessage("§cMusisz się najpierw zalogować! Użyj /login");
                return true;
            }
        } catch (SQLException e) {
            player.sendMessage("§cBłąd autoryzacji!");
            return true;
        }

        // With no arguments only the help list is shown.
        if (args.length == 0) {
            player.sendMessage("§6=== Komendy gamble ===");
            player.sendMessage("§e/gamble wpłać <liczba|all|half> §7- wpłaca diamenty do sejfu");
            player.sendMessage("§e/gamble wypłać <liczba|all|half> §7- wypłaca diamenty z sejfu");
            player.sendMessage("§e/gamble stan §7- pokazuje stan sejfu");
            return true;
        }

        // The Polish spelling with diacritics and the plain ASCII one are both accepted;
        // lower-casing makes "STAN" match as well.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "wpłać":
            case "wplac":
                if (args.length != 2) {
                    player.sendMessage("§cUżycie: /gamble wpłać <liczba|all|half>");
                    return true;
                }
                handleDeposit(player, args[1]);
                break;

            case "wypłać":
            case "wyplac":
                if (args.length != 2) {
                    player.sendMessage("§cUżycie: /gamble wypłać <liczba|all|half>");
                    return true;
                }
                handleWithdraw(player, args[1]);
                break;

            // Any extra arguments after stan are ignored.
            case "stan":
                handleBalance(player);
                break;

            default:
                player.sendMessage("§cNieznana komenda! Dostępne: wpłać, wypłać, stan");
                break;
        }

        // Always true, so Bukkit never prints the usage text for this command.
        return true;
    }

    /**
     * Returns the amount capped at maxAmount, or -1 for text that is not all, half or a positive
     * int; an overflowing number makes parseInt throw and also gives -1. half rounds up: a balance
     * of 7 gives ceil(3.5) = 4, and 1 gives 1. A number above the cap is clamped: 100 with
     * maxAmount 30 gives 30. Both callers pass the same value for maxAmount and currentBalance.
     */
    private int parseAmount(String amountStr, int maxAmount, int currentBalance) {
        if (amountStr.equalsIgnoreCase("all")) {
            return Math.min(maxAmount, currentBalance);
        } else if (amountStr.equalsIgnoreCase("half")) {
            return Math.min(maxAmount, (int) Math.ceil(currentBalance / 2.0));
        } else {
            try {
                int amount = Integer.parseInt(amountStr);
                if (amount <= 0) throw new NumberFormatException();
                return Math.min(amount, maxAmount);
            } catch (NumberFormatException e) {
                return -1; // Specjalna wartość błędu
            }
        }
    }

    private void handleDeposit(Player player, String amountStr) {
        PlayerInventory inventory = player.getInventory();
        // inventory.all returns every slot holding diamonds, so the loop below sums across all
        // stacks.
        int diamondsInInventory = 0;

        // Policz diamenty w ekwipunku
        for (ItemStack item : inventory.all(Material.DIAMOND).values()) {
            diamondsInInventory += item.getAmount();
        }

        if (diamondsInInventory == 0) {
            player.sendMessage("§cNie masz żadnych diamentów w ekwipunku!");
            return;
        }

        // The inventory count is both the cap and the base for half: with 9 diamonds, half
        // deposits 5.
        int amount = parseAmount(amountStr, diamondsInInventory, diamondsInInventory);

        if (amount == -1) {
            player.sendMessage("§cPodaj poprawną liczbę! Dostępne: liczba, all, half");
            return;
        }

        if (amount <= 0) {
            player.sendMessage("§cMusisz wpłacić przynajmniej 1 diament!");
            return;
        }

        if (diamondsInInventory < amount) {
            player.sendMessage("§cNie masz wystarczająco diamentów! (Masz: " + diamondsInInventory + ")");
            return;
        }

        if (amountStr.equalsIgnoreCase("all")) {
            player.sendMessage("§eWpłacasz wszystkie diamenty z ekwipunku (" + amount + " szt.)");
        } else if (amountStr.equalsIgnoreCase("half")) {
            player.sendMessage("§eWpłacasz połowę diamentów z ekwipunku (" + amount + " szt.)");
        }

        // Items are removed before the database is credited. Slots are emptied in the map's order
        // until the last one is partly reduced: with slots of 64 and 10 and an amount of 70, the
        // first is cleared (6 left to remove) and the second drops to 4.
        int toRemove = amount;
        for (Map.Entry<Integer, ? extends ItemStack> entry : inventory.all(Material.DIAMOND).entrySet()) {
            int slotAmount = entry.getValue().getAmount();
            if (slotAmount > toRemove) {
                entry.getValue().setAmount(slotAmount - toRemove);
                toRemove = 0;
                break;
            } else {
                inventory.setItem(entry.getKey(), null);
                toRemove -= slotAmount;
            }
        }

        // credited tells a failed insert apart from a failed balance read afterwards. Only the
        // first case gives the removed diamonds back, because after addDiamonds succeeds they are
        // already in the vault.
        boolean credited = false;
        try {
            databaseManager.addDiamonds(player.getUniqueId(), player.getName(), amount);
            credited = true;
            int total = databaseManager.getPlayerDiamonds(player.getUniqueId());

            player.sendMessage("§aWpłaciłeś §e" + amount + " §adiamentów do sejfu!");
            player.sendMessage("§aTwój stan sejfu: §e" + total + " §adiamentów");

        } catch (SQLException e) {
            // Niezapisane diamenty wracają do ekwipunku
            if (!credited) {
                inventory.addItem(new ItemStack(Material.DIAMOND, amount));
            }
            player.sendMessage("§cWystąpił błąd podczas zapisywania do bazy danych!");
            e.printStackTrace();
        }
    }

    private void handleWithdraw(Player player, String amountStr) {
        try {
            int balance = databaseManager.getPlayerDiamonds(player.getUniqueId());

            // A zero balance stops here before parsing, so half is never computed from 0.
            if (balance == 0) {
                player.sendMessage("§cNie masz żadnych diamentów w sejfie!");
                return;
            }

            int amount = parseAmount(amountStr, balance, balance);

            if (amount == -1) {
                player.sendMessage("§cPodaj poprawną liczbę! Dostępne: liczba, all, half");
                return;
            }

            if (amount <= 0) {
                player.sendMessage("§cMusisz wypłacić przynajmniej 1 diament!");
                return;
            }

            if (balance < amount) {
                player.sendMessage("§cNie masz tyle diamentów w sejfie! (Masz: " + balance + ")");
                return;
            }

            if (amountStr.equalsIgnoreCase("all")) {
                player.sendMessage("§eWypłacasz wszystkie diamenty z sejfu (" + amount + " szt.)");
            } else if (amountStr.equalsIgnoreCase("half")) {
                player.sendMessage("§eWypłacasz połowę diamentów z sejfu (" + amount + " szt.)");
            }

            // Policz wolne miejsca w ekwipunku
            int emptySlots = 0;
            // Only completely empty storage slots count; partly filled diamond stacks are not
            // counted as room, and armour and offhand slots are outside getStorageContents.
            for (ItemStack item : player.getInventory().getStorageContents()) {
                if (item == null || item.getType() == Material.AIR) {
                    emptySlots++;
                }
            }

            // Sprawdź czy jest wystarczająco miejsca
            int neededSlots = (int) Math.ceil((double) amount / 64);
            if (emptySlots < neededSlots) {
                player.sendMessage("§cNie masz wystarczająco miejsca w ekwipunku!");
                player.sendMessage("§7Potrzebujesz §e" + neededSlots + " §7wolnych slotów, masz §e" + emptySlots);
                return;
            }

            // Wypłać diamenty
            databaseManager.removeDiamonds(player.getUniqueId(), player.getName(), amount);

            // Dodaj diamenty do ekwipunku
            int remaining = amount;
            // The balance has already been debited. Items are then added in stacks of at most 64,
            // so 130 becomes 64, 64 and 2.
            while (remaining > 0) {
                int stackSize = Math.min(remaining, 64);
                player.getInventory().addItem(new ItemStack(Material.DIAMOND, stackSize));
                remaining -= stackSize;
            }

            // The balance is read again rather than computed locally, so the message shows what
            // the database now holds.
            int newBalance = databaseManager.getPlayerDiamonds(player.getUniqueId());
            player.sendMessage("§aWypłaciłeś §e" + amount + " §adiamentów z sejfu!");
            player.sendMessage("§aPozostało w sejfie: §e" + newBalance + " §adiamentów");

        } catch (SQLException e) {
            player.sendMessage("§cWystąpił błąd podczas łączenia z bazą!");
            e.printStackTrace();
        }
    }

    private void handleBalance(Player player) {
        try {
            int balance = databaseManager.getPlayerDiamonds(player.getUniqueId());
            player.sendMessage("§aTwój stan sejfu: §e" + balance + " §adiamentów");

            // The vault balance is always shown, and the inventory count only when it is above
            // zero.
            int diamondsInInventory = 0;
            for (ItemStack item : player.getInventory().all(Material.DIAMOND).values()) {
                diamondsInInventory += item.getAmount();
            }

            if (diamondsInInventory > 0) {
                player.sendMessage("§7W ekwipunku: §e" + diamondsInInventory + " §7diamentów");
            }
        } catch (SQLException e) {
            player.sendMessage("§cBłąd odczytu bazy!");
        }
    }
}
