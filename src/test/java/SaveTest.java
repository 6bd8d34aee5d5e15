import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Save from the in-game menu, then continue from the main menu of a MIDlet started again. The
 * headless host keeps RMS in memory and each start makes a new, empty memory store, so these
 * starts keep RMS in files under a temporary user.home, as the phone keeps it between runs.
 */
public class SaveTest {

    private static final File HOME;

    static {
        try {
            HOME = Files.createTempDirectory("hellking-rms").toFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.setProperty("user.home", HOME.getPath());
    }

    @Before
    public void newInstall() {
        delete(new File(HOME, ".microemulator"));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** GameDriver.start() with the record stores kept in files; the previous MIDlet is stopped. */
    private static HellKing start() {
        if (HellKing.instance != null) {
            GameDriver.atomically(() -> HellKing.instance.gameThread = null);
        }
        HellKing.instance = null;
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--resizableDevice", "176", "208",
                "--logCallLocation", "false", "HellKing"});
        GameDriver.waitFor("the MIDlet to start", () -> HellKing.instance != null && HellKing.instance.gameThread != null);
        return toMainMenu(HellKing.instance);
    }

    /** A key as the phone delivers it, once the game has taken the previous one; then its effect. */
    private static void press(int key, String what, GameDriver.Condition done) {
        GameDriver.waitFor("the previous key to be taken", () -> HellKing.pendingValue == -500);
        GameDriver.key(key);
        GameDriver.waitFor(what, done);
    }

    /** Splash, title (a key, again until the title takes it), main menu. */
    private static HellKing toMainMenu(HellKing game) {
        GameDriver.waitFor("the title", () -> game.currentScreen instanceof TitleCanvas);
        GameDriver.waitFor("the main menu", () -> {
            if (game.gameState.mode == 1 && HellKing.pendingValue == -500) {
                GameDriver.key(-5);
                GameDriver.sleep(300);
            }
            return game.gameState.mode == 2 && ((MainCanvas) game.currentScreen).tick > 24;
        });
        return game;
    }

    /** Main menu item 1, sub-item 11, the intro skipped with '#': screen 40. */
    private static HellKing newGame(HellKing game) {
        press(-5, "the start sub-menu", () -> game.frameCounter == 10);
        press(-2, "sub-item 11", () -> game.frameCounter == 11);
        press(-5, "the intro", () -> game.currentScreen instanceof DialogCanvas);
        press(35, "the loading screen", () -> game.currentScreen instanceof GameScreen);
        GameDriver.waitFor("screen 40", () -> game.gameState.current == 40, 20000);
        return game;
    }

    /** On the save row of the in-game menu: fire, '1', and "纪录完毕." closed. */
    private static void save(HellKing game) {
        press(-5, "纪录会消失 继续吗?", () -> game.gameData.menuState == 1);
        press(49, "纪录完毕.", () -> game.gameData.menuState == 2);
        press(-7, "the notice to close", () -> game.gameData.menuState == 0);
    }

    /** Main menu item 1, sub-item 10; either way it queues the loading screen 50. */
    private static void chooseContinue(HellKing game) {
        press(-5, "the start sub-menu", () -> game.frameCounter == 10);
        press(-5, "continue to be taken", () -> game.gameState.current == 50);
    }

    private static byte[][] snapshot(HellKing game) {
        GameData d = game.gameData;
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
        return new int[] {d.counter, d.gold, d.score, d.level, d.maxHp, d.kills, d.xp, d.world, d.area, d.lives,
                d.distance, d.energy, d.difficulty, d.mode, d.flags[1] ? 1 : 0, d.flags[5] ? 1 : 0};
    }

    @Test
    public void aSavedGameComesBackWholeThroughContinueAfterARestart() {
        HellKing first = newGame(start());
        GameDriver.atomically(() -> {
            GameData d = first.gameData;
            d.flags[0] = d.flags[2] = d.flags[3] = d.flags[4] = d.flags[5] = true;
            d.dialog = 0;
            d.gold = 1500;
        });
        press(-6, "the menu", () -> first.currentScreen instanceof GameCanvas2 && first.gameData.menuItems != null);
        press(-1, "the save row", () -> first.gameData.selectedRow == 4);
        save(first);
        GameDriver.atomically(() -> {
            GameData d = first.gameData;
            d.counter = 0;
            d.gold = 2345;
            d.score = 67;
            d.level = 2;
            d.maxHp = 3;
            d.kills = 4;
            d.xp = 5;
            d.world = 6;
            d.area = 7;
            d.lives = 8;
            d.distance = 9;
            d.energy = 456;
            d.difficulty = 1;
            d.mode = 10;
            ShopUi.addItem(first, (byte) 5, (byte) 2, (byte) 80);
            d.saves[4].state = 2;
            d.saves[4].startTime = d.tick;
            d.saves[4].dirtLevel = 3;
            d.saves[4].rooms[1].row = 4;
            d.saves[4].rooms[1].count = 1;
            d.saves[4].rooms[1].column = 60;
            d.saves[4].guest.firstValue = 130;
            for (int i = 0; i < 4; i++) {
                d.guests[i].firstValue = 100 + 10 * i;
                d.guests[i].firstFlag = (byte) (i + 1);
                d.guests[i].arrivalTime = d.tick;
            }
        });
        save(first);
        byte[][] saved = snapshot(first);
        int[] savedCounters = counters(first);

        HellKing second = start();
        chooseContinue(second);
        assertTrue("the loading screen", second.currentScreen instanceof GameScreen);
        GameDriver.atomically(() -> {
            assertArrayEquals("tools, rooms, prisoners", saved, snapshot(second));
            assertArrayEquals("sound, gold, counters, shop mode, hints", savedCounters, counters(second));
        });
        GameDriver.waitFor("the saved screen", () -> second.gameState.current == 40, 20000);
        assertEquals(4, second.gameState.mode);
    }

    @Test
    public void continueWithoutASaveStaysOnTheMainMenu() {
        HellKing game = start();
        chooseContinue(game);
        assertTrue(game.currentScreen instanceof MainCanvas);
        assertEquals(2, game.gameState.mode);
        press(-2, "the menu to go on", () -> game.frameCounter == 11);
    }
}
