/*
 * Checks that a game saved from the in-game menu comes back whole through continue on a MIDlet
 * started again, and that continue with no save stays on the main menu. The static block points
 * user.home at a temporary folder before any MIDlet starts. newInstall() wipes the store folder
 * under it before each test, and start() passes "--rms file" so that a second start reads what the
 * first one wrote. snapshot() and counters() read the same fields from both games so that they
 * compare as arrays.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/**
 * Save from the in-game menu, then continue from the main menu of a MIDlet started again. The
 * headless host keeps RMS in memory and each start makes a new, empty memory store, so these
 * starts keep RMS in files under a temporary user.home, as the phone keeps it between runs.
 */
public class SaveTest {

    /**
     * Shared by every test in the class; only its contents are removed between tests.
     */
    private static final File HOME;

    static {
        try {
            HOME = Files.createTempDirectory("hellking-rms").toFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Set in the static initializer so it is in place before any test starts a MIDlet.
        System.setProperty("user.home", HOME.getPath());
    }

    @Before
    public void newInstall() {
        // Wiping the stores before each test means continueWithoutASave finds no save, whatever
        // order the tests run in.
        delete(new File(HOME, ".microemulator"));
    }

    private static void delete(File f) {
        // listFiles() returns null for a plain file or a missing path, which ends the recursion.
        // Children go first because File.delete() does not remove a non-empty directory, and a
        // failed delete is ignored.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** A fresh MIDlet, with the record stores kept in files, on its main menu. */
    private static HellKing start() {
        return GameDriver.toMainMenu(GameDriver.start("--rms", "file"));
    }

    /** On the save row of the in-game menu: fire, '1', and "纪录完毕." closed. */
    private static void save(HellKing game) {
        // menuState goes 1 (the confirm prompt), 2 (the done notice), 0 (closed); each key waits
        // for the next state before going on.
        GameDriver.key(-5, "纪录会消失 继续吗?", () -> game.gameData.menuState == 1);
        GameDriver.key(49, "纪录完毕.", () -> game.gameData.menuState == 2);
        GameDriver.key(-7, "the notice to close", () -> game.gameData.menuState == 0);
    }

    /** Main menu item 1, sub-item 10; either way it queues the loading screen 50. */
    private static void chooseContinue(HellKing game) {
        GameDriver.key(-5, "the start sub-menu", () -> game.frameCounter == 10);
        GameDriver.key(-5, "continue to be taken", () -> game.gameState.current == 50);
    }

    private static byte[][] snapshot(HellKing game) {
        GameData d = game.gameData;
        // Row layout: items 0 to 23, saves 0 to 8 at rows 24 to 32, guests 0 to 3 at rows 33 to
        // 36. Each row is its toBytes() form, so assertArrayEquals compares content.
        byte[][] s = new byte[37][];
        for (int i = 0; i < 24; i++) {
            s[i] = d.items[i].toBytes();
        }
        for (int i = 0; i < 9; i++) {
            s[24 + i] = d.saves[i].toBytes();
        }
        for (int i = 0; i < 4; i++) {
            s[33 + i] = d.guests[i].toBytes();
        }
        return s;
    }

    private static int[] counters(HellKing game) {
        GameData d = game.gameData;
        // Booleans become 1 or 0 so that all these counters and flags compare as one int array.
        return new int[] {d.counter, d.gold, d.score, d.level, d.battleCount, d.floor, d.rowIndex, d.successes,
                d.failures, d.hasBonus ? 1 : 0, d.streak, d.keys, d.energy, d.difficulty, d.mode, d.flags[1] ? 1 : 0,
                d.flags[5] ? 1 : 0};
    }

    @Test
    public void aSavedGameComesBackWholeThroughContinueAfterARestart() {
        HellKing first = GameDriver.hintsSeen(GameDriver.newGame(start()), 0, 2, 3, 4, 5);
        GameDriver.atomically(() -> first.gameData.gold = 1500);
        GameDriver.key(-6, "the menu", () -> first.currentScreen instanceof GameMenuCanvas && first.gameData.menuItems != null);
        // Up from the top of the menu wraps to row 4, the save row.
        GameDriver.key(-1, "the save row", () -> first.gameData.selectedRow == 4);
        save(first);
        // Every saved field gets a non-default value after the first save, together with a new
        // tool, an occupied cave saves[4] with a placed tool and a guest, and four prisoners. The
        // second save must then replace the first, and a field left out of saving or loading shows
        // as a mismatch.
        GameDriver.atomically(() -> {
            GameData d = first.gameData;
            d.counter = 0;
            d.gold = 2345;
            d.score = 67;
            d.level = 2;
            d.battleCount = 3;
            d.floor = 1;
            d.rowIndex = 2;
            d.successes = 5;
            d.failures = 1;
            d.hasBonus = true;
            d.streak = 4;
            d.keys = 2;
            d.energy = 456;
            d.difficulty = 1;
            d.mode = 10;
            ShopUi.addItem(first, (byte) 5, (byte) 2, (byte) 80);
            d.saves[4].state = 2;
            d.saves[4].startTime = d.tick;
            d.saves[4].dirtLevel = 3;
            d.saves[4].rooms[1].kind = 4;
            d.saves[4].rooms[1].level = 1;
            d.saves[4].rooms[1].payload = 60;
            d.saves[4].guest.firstValue = 130;
            for (int i = 0; i < 4; i++) {
                d.guests[i].firstValue = 100 + 10 * i;
                d.guests[i].firstFlag = (byte) (i + 1);
                d.guests[i].arrivalTime = d.tick;
            }
        });
        save(first);
        // Both captures follow the second save directly, so they hold exactly what was written.
        byte[][] saved = snapshot(first);
        int[] savedCounters = counters(first);

        // A second MIDlet in the same JVM; only the record files under HOME connect it to the
        // first.
        HellKing second = start();
        chooseContinue(second);
        assertTrue("the loading screen", second.currentScreen instanceof GameScreen);
        // Compared inside atomically while the loading screen is up, so the game thread cannot
        // change the data during the comparison.
        GameDriver.atomically(() -> {
            assertArrayEquals("tools, rooms, prisoners", saved, snapshot(second));
            assertArrayEquals("sound, gold, day, week, hall, streak, keys, shop mode, hints", savedCounters, counters(second));
        });
        // Loading can be slow, hence the 20000 timeout; mode 4 is the in-game mode that GameScreen
        // also reports in SceneTest.
        GameDriver.waitFor("the saved screen", () -> second.gameState.current == 40, 20000);
        assertEquals(4, second.gameState.mode);
    }

    @Test
    public void continueWithoutASaveStaysOnTheMainMenu() {
        HellKing game = start();
        chooseContinue(game);
        // With no save, the game stays on MainCanvas in mode 2, and down moves the menu on to
        // frameCounter 11.
        assertTrue(game.currentScreen instanceof MainCanvas);
        assertEquals(2, game.gameState.mode);
        GameDriver.key(-2, "the menu to go on", () -> game.frameCounter == 11);
    }
}
