import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** The in-game menu (GameCanvas2), opened with the left soft key on screen 40. */
public class MenuTest {

    private HellKing game;

    @After
    public void stopTheLoop() {
        if (game != null) {
            GameDriver.atomically(() -> game.gameThread = null);
        }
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

    /** A new game with its first hints already read; the menu opened on screen 40 at the row. */
    private HellKing menuRow(int row) {
        game = newGame(toMainMenu(GameDriver.start()));
        GameDriver.atomically(() -> {
            game.gameData.flags[0] = game.gameData.flags[2] = game.gameData.flags[3] = game.gameData.flags[4] = true;
            game.gameData.dialog = 0;
        });
        press(-6, "the menu", () -> game.currentScreen instanceof GameCanvas2 && game.gameState.mode == 6
                && game.gameData.menuItems != null);
        for (int i = 1; i <= row; i++) {
            int r = i;
            press(-2, "row " + r, () -> game.gameData.selectedRow == r);
        }
        return game;
    }

    private static boolean inGame(HellKing game) {
        return game.currentScreen instanceof GameScreen && game.gameState.mode == 4 && game.gameState.current == 40;
    }

    @Test
    public void continueAndBackReturnToTheRunningGame() {
        HellKing game = menuRow(0);
        int tick = game.gameData.tick;
        GameDriver.sleep(300);
        assertEquals("the clock stands while the menu is open", tick, game.gameData.tick);
        press(-5, "continue", () -> inGame(game));
        GameDriver.waitFor("the clock to run again", () -> game.gameData.tick > tick + 2);
        press(-6, "the menu again", () -> game.currentScreen instanceof GameCanvas2 && game.gameData.menuItems != null);
        press(-1, "up wraps to the last row", () -> game.gameData.selectedRow == 4);
        press(-7, "back", () -> inGame(game));
    }

    @Test
    public void controlsHelpOpensInTheGameAndBackReturnsToTheMenu() {
        HellKing game = menuRow(1);
        press(-6, "the controls page", () -> game.currentScreen instanceof GameScreen && game.gameState.current == 20);
        assertEquals(5, game.selectedSlot);
        press(-4, "the next controls page", () -> game.spriteCount == 1);
        press(-7, "the menu", () -> game.currentScreen instanceof GameCanvas2);
        assertEquals(6, game.gameState.mode);
        assertEquals(40, game.gameState.current);
    }

    @Test
    public void quitAsksThenTwoStaysAndOneGoesToTheMainMenu() {
        HellKing game = menuRow(2);
        press(-5, "退出游戏?", () -> game.gameData.menuState == 3);
        press(50, "'2' cancels", () -> game.gameData.menuState == 0);
        assertTrue(game.currentScreen instanceof GameCanvas2);
        press(-5, "退出游戏? again", () -> game.gameData.menuState == 3);
        press(49, "the main menu", () -> game.currentScreen instanceof MainCanvas);
        assertEquals(2, game.gameState.mode);
        assertEquals(1, game.frameCounter);
    }

    @Test
    public void soundRowTogglesTheSoundSetting() {
        HellKing game = menuRow(3);
        byte sound = game.gameData.counter;
        press(-5, "the sound page", () -> game.currentScreen instanceof GameScreen && game.gameState.current == 20);
        assertEquals(1, game.selectedSlot);
        press(-3, "the toggle", () -> game.gameData.counter != sound);
        press(-7, "the menu", () -> game.currentScreen instanceof GameCanvas2);
        assertEquals(40, game.gameState.current);
    }

    @Test
    public void firstSaveOfANewInstallIsWrittenBeforeItIsReported() throws Exception {
        HellKing game = menuRow(4);
        press(-5, "纪录会消失 继续吗?", () -> game.gameData.menuState == 1);
        press(50, "'2' cancels", () -> game.gameData.menuState == 0);
        press(-5, "纪录会消失 继续吗? again", () -> game.gameData.menuState == 1);
        press(49, "纪录完毕.", () -> game.gameData.menuState == 2);
        RecordStore db = RecordStore.openRecordStore("hellking", false);
        assertEquals("17 values, 24 tools, 9 rooms, 4 prisoners, shop mode, hints", 56, db.getNumRecords());
        db.closeRecordStore();
        press(-5, "the notice to close", () -> game.gameData.menuState == 0);
        assertTrue(game.currentScreen instanceof GameCanvas2);
    }
}
