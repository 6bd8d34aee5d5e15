/*
 * Checks the weekly settlement and the stage result on screen 45, each from a new game with hints
 * seen. The week's successes, failures, stage and week index are set in one atomic step, together
 * with GameDriver.toEndOfDay. The gold gain is half of (successes - failures) times the stage's
 * price per success, and the demon-level gain is half of (successes - failures), both in
 * truncating integer division.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;



import org.junit.Test;

/** Screen 45: the weekly settlement (GameRenderer) and the stage result (ResultRenderer). */
public class WeeklyTest {

    @Test
    public void theWeekIsSettledOnceAsDaySixBegins() {
        HellKing game = GameDriver.newGameHintsSeen();
        GameData d = game.gameData;
        int gold = d.gold;
        int level = d.energy;
        GameDriver.atomically(() -> {
            d.successes = 5;
            d.failures = 1;
            GameDriver.toEndOfDay(d, 5);
        });
        GameDriver.waitFor("the settlement", () -> game.gameState.current == 45);
        assertEquals("the week, not the stage result", 0, d.phase);
        GameDriver.draw(game);
        GameDriver.key(-5, () -> d.phase == 1);
        GameDriver.draw(game);
        GameDriver.key(-5, () -> game.gameState.current == 40);
        // Stage 0 prices each success at 30: 1000 + (150 - 30) / 2 = 1060 gold, and energy rises
        // by (5 - 1) / 2 = 2. rowIndex advances to 1 and both tallies reset.
        assertEquals(gold + (5 * 30 - 1 * 30) / 2, d.gold);
        assertEquals(level + (5 - 1) / 2, d.energy);
        assertEquals(1, d.rowIndex);
        assertEquals(0, d.successes + d.failures);
        GameDriver.key(-7, () -> d.dialog == 0); // the shop prompt the new day opened
        int steps = d.steps;
        // The wait also ends if the screen changes, so a second settlement would show up in the
        // assertion below.
        GameDriver.waitFor("two steps of the clock", () -> d.steps >= steps + 2 || game.gameState.current != 40);
        assertEquals("once a week", 40, game.gameState.current);
    }

    @Test
    public void gainsArePricedByStageAndCanBeLosses() {
        HellKing game = GameDriver.newGameHintsSeen();
        GameData d = game.gameData;
        int gold = d.gold;
        int level = d.energy;
        GameDriver.atomically(() -> {
            d.difficulty = 2;
            d.successes = 1;
            d.failures = 4;
            GameDriver.toEndOfDay(d, 12);
        });
        GameDriver.waitFor("the settlement", () -> game.gameState.current == 45);
        GameDriver.draw(game);
        GameDriver.key(-5, () -> d.phase == 1);
        GameDriver.key(-5, () -> game.gameState.current == 40);
        // Stage 2 prices each success at 100: (100 - 400) / 2 = -150 gold, and (1 - 4) / 2
        // truncates to -1 level.
        assertEquals(gold + (1 * 100 - 4 * 100) / 2, d.gold);
        assertEquals(level + (1 - 4) / 2, d.energy);
    }

    @Test
    public void threeWeeksAdvanceTheStageButNotPastTheLast() {
        HellKing game = GameDriver.newGameHintsSeen();
        GameData d = game.gameData;
        GameDriver.atomically(() -> {
            // rowIndex 3 is the week that completes a stage. The result shows as phase 2,
            // difficulty goes from 0 to 1, rowIndex resets to 0 and the shop's mode becomes 12.
            d.rowIndex = 3;
            GameDriver.toEndOfDay(d, 1);
        });
        GameDriver.waitFor("the stage result", () -> game.gameState.current == 45);
        assertEquals(2, d.phase);
        GameDriver.draw(game);
        GameDriver.key(-5, () -> game.gameState.current == 40);
        assertEquals(1, d.difficulty);
        assertEquals("the shop's new-items notice", 12, d.mode);
        assertEquals(0, d.rowIndex);
        assertNotNull("screen 42 keeps its background", d.judgementBackground);
        GameDriver.key(-7, () -> d.dialog == 0);
        GameDriver.atomically(() -> {
            // At difficulty 3 the same setup brings no stage result: the day count moves on, and
            // three more frames still leave the game on 40.
            d.difficulty = 3;
            d.rowIndex = 3;
            GameDriver.toEndOfDay(d, 3);
        });
        GameDriver.waitFor("the next day", () -> d.battleCount == 4);
        GameDriver.frames(game, 3);
        assertEquals("no stage after the last", 40, game.gameState.current);
    }
}
