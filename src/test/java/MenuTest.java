/*
 * Opens the in-game menu over screen 40 with the left soft key and checks each of its five rows:
 * continue, the controls help, quit, sound and save. menuRow starts a game, opens the menu and
 * moves down to the row. inGame recognises the running screen 40 in mode 4, and menuState tracks
 * the question and notice boxes that the quit and save rows open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The in-game menu (GameMenuCanvas), opened with the left soft key on screen 40. */
public class MenuTest {

    /** A new game with its first hints already read; the menu opened on screen 40 at the row. */
    private static HellKing menuRow(int row) {
        HellKing game = GameDriver.hintsSeen(GameDriver.newGame(), 0, 2, 3, 4);
        // The wait includes menuItems, so the down presses below reach a menu that has loaded.
        GameDriver.key(-6, "the menu", () -> game.currentScreen instanceof GameMenuCanvas && game.gameState.mode == 6
                && game.gameData.menuItems != null);
        for (int i = 1; i <= row; i++) {
            int r = i;
            GameDriver.key(-2, "row " + r, () -> game.gameData.selectedRow == r);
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
        // Fire on row 0 resumes the game, and the clock must then advance past its frozen value.
        GameDriver.key(-5, "continue", () -> inGame(game));
        GameDriver.waitFor("the clock to run again", () -> game.gameData.tick > tick + 2);
        GameDriver.key(-6, "the menu again", () -> game.currentScreen instanceof GameMenuCanvas && game.gameData.menuItems != null);
        GameDriver.key(-1, "up wraps to the last row", () -> game.gameData.selectedRow == 4);
        GameDriver.key(-7, "back", () -> inGame(game));
    }

    @Test
    public void controlsHelpOpensInTheGameAndBackReturnsToTheMenu() {
        HellKing game = menuRow(1);
        // The left soft key also selects; the controls page is screen 20 with slot 5, as on the
        // main menu.
        GameDriver.key(-6, "the controls page", () -> game.currentScreen instanceof GameScreen && game.gameState.current == 20);
        assertEquals(5, game.selectedSlot);
        GameDriver.key(-4, "the next controls page", () -> game.spriteCount == 1);
        // Back returns to the menu in mode 6 with screen 40 kept as the current game screen.
        GameDriver.key(-7, "the menu", () -> game.currentScreen instanceof GameMenuCanvas);
        assertEquals(6, game.gameState.mode);
        assertEquals(40, game.gameState.current);
    }

    @Test
    public void quitAsksThenTwoStaysAndOneGoesToTheMainMenu() {
        HellKing game = menuRow(2);
        // menuState 3 is the quit question; 50, the digit 2, cancels it and 49, the digit 1,
        // confirms.
        GameDriver.key(-5, "退出游戏?", () -> game.gameData.menuState == 3);
        GameDriver.key(50, "'2' cancels", () -> game.gameData.menuState == 0);
        assertTrue(game.currentScreen instanceof GameMenuCanvas);
        GameDriver.key(-5, "退出游戏? again", () -> game.gameData.menuState == 3);
        GameDriver.key(49, "the main menu", () -> game.currentScreen instanceof MainCanvas);
        assertEquals(2, game.gameState.mode);
        assertEquals(1, game.frameCounter);
    }

    @Test
    public void soundRowTogglesTheSoundSetting() {
        HellKing game = menuRow(3);
        byte sound = game.gameData.counter;
        GameDriver.key(-5, "the sound page", () -> game.currentScreen instanceof GameScreen && game.gameState.current == 20);
        assertEquals(1, game.selectedSlot);
        // Left (-3) on the sound page flips counter, the sound setting.
        GameDriver.key(-3, "the toggle", () -> game.gameData.counter != sound);
        GameDriver.key(-7, "the menu", () -> game.currentScreen instanceof GameMenuCanvas);
        assertEquals(40, game.gameState.current);
    }

    @Test
    public void firstSaveOfANewInstallIsWrittenBeforeItIsReported() throws Exception {
        HellKing game = menuRow(4);
        GameDriver.key(-5, "纪录会消失 继续吗?", () -> game.gameData.menuState == 1);
        GameDriver.key(50, "'2' cancels", () -> game.gameData.menuState == 0);
        GameDriver.key(-5, "纪录会消失 继续吗? again", () -> game.gameData.menuState == 1);
        // 49 confirms the overwrite; menuState 2 is the done notice.
        GameDriver.key(49, "纪录完毕.", () -> game.gameData.menuState == 2);
        // Opening with createIfNecessary false throws when the store is absent, so this also shows
        // the save was written before the notice appeared.
        RecordStore db = RecordStore.openRecordStore("hellking", false);
        // 56 records: 17 + 24 + 9 + 4 + 1 + 1.
        assertEquals("17 values, 24 tools, 9 rooms, 4 prisoners, shop mode, hints", 56, db.getNumRecords());
        db.closeRecordStore();
        GameDriver.key(-5, "the notice to close", () -> game.gameData.menuState == 0);
        assertTrue(game.currentScreen instanceof GameMenuCanvas);
    }
}
