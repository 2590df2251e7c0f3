package org.fensatia.gamblePlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GambleCommandTest extends PluginTest {

    @BeforeEach
    void registerAla() throws Exception {
        run("join Ala", "Ala /register sekret1");
    }

    @Test
    void depositKeepsDiamondsInVault() throws Exception {
        // From 70 given, depositing 10 leaves 60. Half of 60 is 30, so the vault holds 40 and the
        // inventory 30.
        assertPrinted(run("give Ala 70", "Ala /gamble wpłać 10", "Ala /gamble wplac half", "Ala /gamble stan"),
                "Wpłaciłeś 10 diamentów", "Wpłacasz połowę diamentów z ekwipunku (30 szt.)", "Twój stan sejfu: 40 ",
                "W ekwipunku: 30 ");
        // After the restart Ala must join and log in again before the vault can be read.
        restart();
        assertPrinted(run("join Ala", "Ala /login sekret1", "Ala /gamble stan"), "Twój stan sejfu: 40 ");
    }

    @Test
    void failedDepositLeavesDiamondsInInventory() throws Exception {
        run("give Ala 70");
        // With diamonds renamed, the deposit's query fails. The check after shows all 70 stay in
        // the inventory and the vault reads 0.
        sql("ALTER TABLE vault RENAME COLUMN diamonds TO d");
        try {
            assertPrinted(run("Ala /gamble wpłać all"), "Wystąpił błąd podczas zapisywania do bazy danych!");
        } finally {
            sql("ALTER TABLE vault RENAME COLUMN d TO diamonds");
        }
        assertPrinted(run("Ala /gamble stan"), "Twój stan sejfu: 0 ", "W ekwipunku: 70 ");
    }

    @Test
    void amountForms() throws Exception {
        // Half of 7 deposits 4. Then 0 and abc are both invalid, 100 deposits only the 3 left, and
        // all finds nothing.
        assertPrinted(run("give Ala 7", "Ala /gamble wpłać half", "Ala /gamble wpłać 0", "Ala /gamble wpłać abc",
                        "Ala /gamble wpłać 100", "Ala /gamble wpłać all"),
                "(4 szt.)", "Podaj poprawną liczbę!", "Wpłaciłeś 3 diamentów", "Nie masz żadnych diamentów w ekwipunku!");
        // The vault holds the 7 deposited above, and all returns every one.
        assertPrinted(run("Ala /gamble wypłać all", "Ala /gamble stan"), "Wypłacasz wszystkie diamenty z sejfu (7 szt.)",
                "Twój stan sejfu: 0 ", "W ekwipunku: 7 ");
    }

    @Test
    void withdrawNeedsFreeSlots() throws Exception {
        // 2304 is 36 stacks of 64, filling every storage slot. Depositing 128 frees two, and 64
        // more fills one again, leaving one slot free.
        run("give Ala 2304", "Ala /gamble wpłać 128", "give Ala 64");
        // Withdrawing all 128 needs two slots and is refused. 64 fits the single free slot.
        assertPrinted(run("Ala /gamble wypłać all", "Ala /gamble wyplac 64"), "Potrzebujesz 2 wolnych slotów, masz 1",
                "Wypłaciłeś 64 diamentów z sejfu!", "Pozostało w sejfie: 64 ");
        assertEquals("64", sql("SELECT diamonds FROM vault WHERE player_name = ?", "Ala"));
        // The inventory is back to its full 2304.
        assertPrinted(run("Ala /gamble stan"), "W ekwipunku: 2304 ");
    }

    @Test
    void balanceHelpAndRefusals() throws Exception {
        // A fresh vault reads 0. Bare /gamble prints help, and a withdraw from an empty vault is
        // refused.
        assertPrinted(run("Ala /gamble stan", "Ala /gamble", "Ala /gamble graj", "Ala /gamble wypłać 5", "Ala /gamble wpłać"),
                "Twój stan sejfu: 0 ", "=== Komendy gamble ===", "Nieznana komenda!", "Nie masz żadnych diamentów w sejfie!",
                "Użycie: /gamble wpłać");
        // Bob joined but never logged in, and the console is not a player.
        assertPrinted(run("join Bob", "Bob /gamble stan", "/gamble stan"), "[Bob] Musisz się najpierw zalogować!",
                "[console] Ta komenda może być użyta tylko przez gracza!");
    }
}
