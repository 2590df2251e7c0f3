package org.fensatia.gamblePlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.mindrot.jbcrypt.BCrypt;

class AuthTest extends PluginTest {

    @Test
    void newPlayerIsFrozenUntilRegistered() throws Exception {
        // Looking around is the one action left allowed for a player who has no account yet.
        assertPrinted(run("join Ala", "move Ala", "look Ala", "interact Ala", "drop Ala", "pickup Ala", "damage Ala"),
                "Użyj /register <hasło> aby utworzyć konto.", "[Ala] (action bar) ❌ Zaloguj się!", "move Ala: cancelled",
                "look Ala: allowed", "interact Ala: cancelled", "drop Ala: cancelled", "pickup Ala: cancelled", "damage Ala: cancelled");
        assertPrinted(run("Ala /register sekret1", "move Ala", "interact Ala", "drop Ala", "pickup Ala", "damage Ala"),
                "Konto utworzone!", "move Ala: allowed", "interact Ala: allowed", "drop Ala: allowed", "pickup Ala: allowed",
                "damage Ala: allowed");
        // The stored value is a bcrypt hash, so it is checked with BCrypt.checkpw instead of a
        // text comparison.
        assertTrue(BCrypt.checkpw("sekret1", sql("SELECT password FROM vault WHERE player_name = ?", "Ala")));
    }

    @Test
    void registerRefusesShortMissingAndRepeated() throws Exception {
        // "abc" is three characters, one below the minimum of four. The second register after a
        // success is refused.
        assertPrinted(run("join Ala", "Ala /register abc", "Ala /register", "Ala /register sekret1", "Ala /register inne12"),
                "Hasło musi mieć co najmniej 4 znaki!", "Poprawne użycie: /register <hasło>", "Konto utworzone!",
                "Masz już konto! Użyj /login");
        // The first hash is kept despite the refused second register.
        assertTrue(BCrypt.checkpw("sekret1", sql("SELECT password FROM vault WHERE player_name = ?", "Ala")));
    }

    @Test
    void returningPlayerMustLogIn() throws Exception {
        run("join Ala", "Ala /register sekret1", "quit Ala");
        // Quitting clears logged_in, which the sql helper returns as the string "0".
        assertEquals("0", sql("SELECT logged_in FROM vault WHERE player_name = ?", "Ala"));
        // A wrong password and a missing one must both leave Ala frozen.
        String refused = run("join Ala", "move Ala", "Ala /login zle1", "move Ala", "Ala /login");
        assertPrinted(refused, "Użyj /login <hasło> aby się zalogować.", "move Ala: cancelled", "Nieprawidłowe hasło!",
                "Poprawne użycie: /login <hasło>");
        // Not a single "allowed" may appear anywhere in this output.
        assertFalse(refused.contains("allowed"), refused);
        assertPrinted(run("Ala /login sekret1", "move Ala", "Ala /gamble stan"), "Zalogowano pomyślnie!", "move Ala: allowed",
                "Twój stan sejfu: 0 ");
        // Bob never registered, so the same password gets the no-account message, not the
        // wrong-password one.
        assertPrinted(run("join Bob", "Bob /login sekret1"), "[Bob] Nie masz konta! Użyj /register");
    }

    @Test
    void databaseErrorOnJoinLeavesPlayerFrozen() throws Exception {
        run("join Ala", "Ala /register sekret1", "quit Ala");
        // Renaming logged_in makes the auth query on join fail. The finally block puts the column
        // back for the rest of the test and for later tests.
        sql("ALTER TABLE vault RENAME COLUMN logged_in TO li");
        try {
            assertPrinted(run("join Ala", "move Ala", "damage Ala"), "SEVERE: Błąd auth", "move Ala: cancelled", "damage Ala: cancelled");
        } finally {
            sql("ALTER TABLE vault RENAME COLUMN li TO logged_in");
        }
        // Even with the whole table missing, a newly joined player stays frozen.
        sql("RENAME TABLE vault TO vault_off");
        try {
            assertPrinted(run("join Bob", "move Bob"), "move Bob: cancelled");
        } finally {
            sql("RENAME TABLE vault_off TO vault");
        }
    }

    @Test
    void premiumPlayersAreLoggedInOnJoin() throws Exception {
        // .Bob has the premium permission and a leading dot. Cez has no permission at all.
        run("join Ala gamble.premium", "Ala /register sekret1", "quit Ala", "join .Bob gamble.premium", ".Bob /register sekret1",
                "quit .Bob", "join Cez", "Cez /register sekret1", "quit Cez");
        assertPrinted(run("join Ala gamble.premium", "move Ala"), "Automatycznie zalogowano jako gracz premium!", "move Ala: allowed");
        // Neither .Bob nor Cez is logged in automatically while the property is unset.
        assertPrinted(run("join .Bob gamble.premium", "move .Bob", "join Cez"), "[.Bob] Użyj /login", "move .Bob: cancelled",
                "[Cez] Użyj /login");
        // The property is set before restart so that the server started next sees it. With it, Cez
        // is logged in on join even without the permission.
        System.setProperty("online-mode", "true");
        try {
            restart();
            assertPrinted(run("join Cez"), "[Cez] ✅ Automatycznie zalogowano");
        } finally {
            // Cleared so the property does not carry into later tests in the same JVM.
            System.clearProperty("online-mode");
        }
    }

    @Test
    void adminResetsPassword() throws Exception {
        // Al registers and quits, so the first reset targets an offline player. Ala stays online,
        // and only Cez holds gamble.admin.
        run("join Al", "Al /register sekret2", "quit Al", "join Ala", "Ala /register sekret1", "join Bob", "join Cez gamble.admin");
        String offline = run("/resetpassword Al");
        assertPrinted(offline, "[console] ✅ Zresetowano hasło gracza Al!");
        // Ala's name starts with "Al", yet resetting Al must not reach her.
        assertFalse(offline.contains("[Ala]"), offline);
        // Bob lacks the permission. Cez has it but names a player with no row.
        assertPrinted(run("Bob /resetpassword Ala", "Cez /resetpassword Nikt"), "[Bob] ❌ Nie masz uprawnień",
                "[Cez] ❌ Nie znaleziono gracza o nicku Nikt!");
        // An online player is warned and kicked when reset.
        assertPrinted(run("/resetpassword Ala"), "[console] ✅ Zresetowano hasło gracza Ala!",
                "[Ala] ⚠️ TWOJE HASŁO ZOSTAŁO ZRESETOWANE!", "[Ala] (kicked) Twoje hasło zostało zresetowane.");
        // After the reset the old password gets the no-account reply, and /register is accepted
        // again.
        assertPrinted(run("join Ala", "move Ala", "Ala /login sekret1", "Ala /register nowe123"),
                "Twoje hasło zostało zresetowane przez administratora!", "move Ala: cancelled", "Nie masz konta! Użyj /register",
                "Konto utworzone!");
    }
}
