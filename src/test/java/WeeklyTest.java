import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Screen 45: the weekly settlement (GameRenderer) and the stage result (ResultRenderer). */
public class WeeklyTest {

    @Test
    public void theWeekIsSettledOnceAsDaySixBegins() {
        HellKing game = newGame();
        GameData d = game.gameData;
        int gold = d.gold;
        int level = d.energy;
        GameDriver.atomically(() -> {
            d.selectedCol = 5;
            d.victories = 1;
            d.phase = 2; // as a roll on screen 42 leaves it
            toEndOfDay(d, 5);
        });
        GameDriver.waitFor("the settlement", () -> game.gameState.current == 45);
        assertEquals("the week, not the stage result", 0, d.phase);
        draw(game);
        key(-5, () -> d.phase == 1);
        draw(game);
        key(-5, () -> game.gameState.current == 40);
        assertEquals(gold + (5 * 30 - 1 * 30) / 2, d.gold);
        assertEquals(level + (5 - 1) / 2, d.energy);
        assertEquals(1, d.rowIndex);
        assertEquals(0, d.selectedCol + d.victories);
        key(-7, () -> d.dialog == 0); // the shop prompt the new day opened
        int steps = d.steps;
        GameDriver.waitFor("two steps of the clock", () -> d.steps >= steps + 2 || game.gameState.current != 40);
        assertEquals("once a week", 40, game.gameState.current);
    }

    @Test
    public void gainsArePricedByStageAndCanBeLosses() {
        HellKing game = newGame();
        GameData d = game.gameData;
        int gold = d.gold;
        int level = d.energy;
        GameDriver.atomically(() -> {
            d.difficulty = 2;
            d.selectedCol = 1;
            d.victories = 4;
            toEndOfDay(d, 12);
        });
        GameDriver.waitFor("the settlement", () -> game.gameState.current == 45);
        draw(game);
        key(-5, () -> d.phase == 1);
        key(-5, () -> game.gameState.current == 40);
        assertEquals(gold + (1 * 100 - 4 * 100) / 2, d.gold);
        assertEquals(level + (1 - 4) / 2, d.energy);
    }

    @Test
    public void threeWeeksAdvanceTheStageButNotPastTheLast() {
        HellKing game = newGame();
        GameData d = game.gameData;
        GameDriver.atomically(() -> {
            d.rowIndex = 3;
            toEndOfDay(d, 1);
        });
        GameDriver.waitFor("the stage result", () -> game.gameState.current == 45);
        assertEquals(2, d.phase);
        draw(game);
        key(-5, () -> game.gameState.current == 40);
        assertEquals(1, d.difficulty);
        assertEquals("the shop's new-items notice", 12, d.mode);
        assertEquals(0, d.rowIndex);
        assertNotNull("screen 42 keeps its background", d.judgementBackground);
        key(-7, () -> d.dialog == 0);
        GameDriver.atomically(() -> {
            d.difficulty = 3;
            d.rowIndex = 3;
            toEndOfDay(d, 3);
        });
        GameDriver.waitFor("the next day", () -> d.battleCount == 4);
        frames(game, 3);
        assertEquals("no stage after the last", 40, game.gameState.current);
    }

    /** The clock's next step ends the given day (battleCount) and starts the next. */
    private static void toEndOfDay(GameData d, int day) {
        d.battleCount = day;
        d.steps = 19;
        d.stepTicks = 9;
    }

    /**
     * A new game on screen 40 with the hints already seen. The keys wait until the game thread
     * has handled them: GameDriver.key returns before the key is delivered.
     */
    private static HellKing newGame() {
        if (HellKing.instance != null) {
            HellKing.instance.gameThread = null; // an earlier test's loop would take the keys
        }
        HellKing game = GameDriver.toMainMenu();
        key(-5, () -> game.frameCounter == 10);
        key(-2, () -> game.frameCounter == 11);
        key(-5, () -> game.currentScreen instanceof DialogCanvas && ((DialogCanvas) game.currentScreen).skipRequested > 2);
        GameDriver.key(35);
        GameDriver.waitFor("screen 40", () -> game.currentScreen instanceof GameScreen && game.gameState.current == 40, 20000);
        GameDriver.atomically(() -> {
            Arrays.fill(game.gameData.flags, true);
            game.gameData.dialog = 0;
        });
        return game;
    }

    private static void key(int code, GameDriver.Condition then) {
        GameDriver.key(code);
        GameDriver.waitFor("the state after key " + code, then);
        GameDriver.waitFor("the key to be cleared", () -> HellKing.pendingValue == -500);
    }

    /** Lets the game loop paint n more frames. */
    private static void frames(HellKing game, int n) {
        int tick = game.gameData.tick;
        GameDriver.waitFor(n + " frames", () -> game.gameData.tick >= tick + n);
    }

    /** Paints the in-game screen on the test thread, so that a failure fails the test. */
    private static Image draw(HellKing game) {
        Image img = Image.createImage(176, 208);
        synchronized (HellKing.instance) {
            GameScreen.drawScene(img.getGraphics(), game);
        }
        return img;
    }
}
