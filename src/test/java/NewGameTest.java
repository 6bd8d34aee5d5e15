/*
 * Checks a new game started from the main menu: the intro dialog, the state a new game resets, the
 * loading screen and its tables, and that a later new game starts as the first one did. start
 * takes a snapshot of fifteen GameData fields on the first hint of screen 40. played overwrites
 * them as a long game would. startsAgain leaves for the main menu one of three ways, starts again
 * and compares the new snapshot with the first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Main menu item 1, sub-item 11: the intro, the new-game state and the loading screen. */
public class NewGameTest {

    @Test
    public void introRunsByTheClockAndByKeysThenStartsAFreshGame() {
        HellKing game = GameDriver.toMainMenu();
        GameData d = game.gameData;
        // Leftovers of an earlier game, which a new game must clear.
        GameDriver.atomically(() -> {
            d.gold = 7;
            d.energy = 0;
            d.hasBonus = true;
            d.flags[3] = true;
            d.saves[0].state = 2;
            d.guests[1].firstValue = 120;
        });
        DialogCanvas intro = GameDriver.toIntro(game);
        // The first line change comes from the clock alone, before any key is pressed.
        GameDriver.waitFor("the clock to show the second line", () -> intro.dialogIndex == 1);
        // printedDuring returns what is printed while the block runs; the assertion below searches
        // it for a StackOverflowError.
        String printed = GameDriver.printedDuring(() -> {
            while (intro.dialogIndex < 20) {
                int line = intro.dialogIndex;
                GameDriver.key(53, "a key to show the next line", () -> intro.dialogIndex > line);
            }
            GameDriver.waitFor("the intro to end after its last line",
                    () -> game.currentScreen instanceof GameScreen && game.gameState.mode == 4);
            // Checked inside atomically so the game thread cannot change fields in the middle of
            // the check.
            GameDriver.atomically(() -> checkNewGame(d));
            GameDriver.waitFor("screen 40", () -> game.gameState.current == 40);
        });
        assertFalse("the intro's end, reached in paint, painted again until the stack overflowed",
                printed.contains("StackOverflowError"));
    }

    private static void checkNewGame(GameData d) {
        assertEquals(1000, d.gold);
        assertEquals(100, d.energy);
        assertFalse(d.hasBonus);
        assertArrayEquals(new boolean[6], d.flags);
        // Four starting tools, of kinds 7, 8, 2 and 3, each at 100, and an empty fifth slot.
        byte[] tools = {7, 8, 2, 3, 0};
        for (int i = 0; i < 5; i++) {
            assertEquals(tools[i], d.items[i].kind);
            assertEquals(tools[i] == 0 ? 0 : 100, d.items[i].payload[0]);
        }
        for (int i = 0; i < 9; i++) {
            // Caves 0..5 start in state 0 and 6..8 in state 1; i % 4 checks each of the four
            // prisoner slots at least twice.
            assertEquals("cave " + i, i >= 6 ? 1 : 0, d.caves[i].state);
            assertEquals(0, d.prisoners[i % 4].firstValue);
        }
    }

    @Test
    public void theLeftSoftKeySkipsToLoadingWhichLoadsAllScreen40NeedsAndEntersIt() {
        HellKing game = GameDriver.toMainMenu();
        GameData d = game.gameData;
        GameDriver.toIntro(game);
        // The left soft key on the intro skips to loading, screen 50.
        GameDriver.key(-6, "the loading screen", () -> game.gameState.current == 50 && game.currentScreen instanceof GameScreen);
        GameDriver.waitFor("loading to be half way", () -> d.loadStep == 4);
        GameDriver.waitFor("screen 40", () -> game.gameState.current == 40);
        // loadStep passes 4 while loading and is back at 0 once screen 40 runs.
        assertEquals(0, d.loadStep);
        // /level.txt: cave and hall prices by level, the tool tables by kind and grade.
        assertArrayEquals(new int[] {200, 400, 800, 1600}, d.cavePrices);
        assertArrayEquals(new int[] {1000, 2000, 4000, 8000}, d.hallPrices);
        assertEquals(1800, d.prices[7][2]);

        // Every cave stage, every prisoner timer, every dialog and the flash, drawn frame by frame:
        // a null image or a zero frame count would throw here.
        GameDriver.atomically(() -> {
            d.tick = 1000;
            // Six caves at 0, 14, 27, 32, 33 and 36 ticks from tick 1000, so each is drawn at a
            // different stage; prisoners 110, 160 and 210 arrived 0, 40 and 80 ticks ago.
            int[] elapsed = {0, 14, 27, 32, 33, 36};
            for (int i = 0; i < 6; i++) {
                d.caves[i].state = 2;
                d.caves[i].startTime = 1000 - elapsed[i];
                d.caves[i].dirtLevel = 6;
            }
            for (int i = 0; i < 3; i++) {
                d.prisoners[i].firstValue = 110 + 50 * i;
                d.prisoners[i].arrivalTime = 1000 - 40 * i;
            }
        });
        for (int dialog = 0; dialog <= 12; dialog++) {
            int open = dialog;
            // flashTimer open % 9 cycles the flash through 0..8 across dialogs 0..12.
            GameDriver.atomically(() -> { d.dialog = open; d.flashState = 2; d.flashTimer = open % 9; });
            GameDriver.draw(game);
        }
    }

    /** What the first new game of a run starts with, on screen 40 with its first hint open. */
    private static int[] start(HellKing game) {
        GameDriver.waitFor("the first hint", () -> game.gameData.dialog == 10);
        GameData d = game.gameData;
        return new int[] {d.level, d.difficulty, d.cursorCol, d.steps, d.stepTicks, d.gaugeFrame, d.dialog, d.battleCount,
                d.streak, d.keys, d.phase, d.discount, d.mode, d.gold, d.energy};
    }

    /** Values a played game leaves behind, on top of what its end leaves itself. */
    private static void played(GameData d) {
        d.difficulty = 1;
        d.level = 1;
        d.cursorCol = 2;
        d.steps = 6;
        d.stepTicks = 64;
        d.gaugeFrame = 1;
        d.streak = 4;
        d.keys = 2;
        d.phase = 2;
        d.discount = 1;
        d.mode = 10;
        // tick 100000 lets startsAgain check that the clock restarts, because a new game's tick
        // must be lower.
        d.tick = 100000;
    }

    /** After this end of a played game, the main menu's new game starts as the first one did. */
    private static void startsAgain(HellKing game, int[] first, String end, Runnable toMainMenu) {
        // Marking all six hints seen means start only finds dialog 10 if the new game resets the
        // hint flags.
        GameDriver.hintsSeen(game, 0, 1, 2, 3, 4, 5);
        GameDriver.atomically(() -> played(game.gameData));
        toMainMenu.run();
        // tick > 24 waits for the menu to finish animating in, before which fire is ignored.
        GameDriver.waitFor("the main menu", () -> game.gameState.mode == 2 && ((MainCanvas) game.currentScreen).tick > 24);
        GameDriver.newGame(game);
        assertArrayEquals("after " + end, first, start(game));
        assertTrue("the cave clock starts again after " + end, game.gameData.tick < 100000);
    }

    @Test
    public void aNewGameAfterQuittingAGameOverOrAnEndingStartsLikeTheFirstOfTheRun() {
        HellKing game = GameDriver.newGame();
        GameData d = game.gameData;
        int[] first = start(game);
        startsAgain(game, first, "quitting", () -> {
            GameDriver.key(-6, "the menu", () -> game.currentScreen instanceof GameMenuCanvas && d.menuItems != null);
            GameDriver.key(-2, "row 1", () -> d.selectedRow == 1);
            GameDriver.key(-2, "row 2", () -> d.selectedRow == 2);
            GameDriver.key(-5, "退出游戏?", () -> d.menuState == 3);
            GameDriver.key(49, "the main menu", () -> game.currentScreen instanceof MainCanvas);
        });
        startsAgain(game, first, "a game over", () -> {
            GameDriver.atomically(() -> d.energy = 0);
            GameDriver.waitFor("the game-over room", () -> game.gameState.current == 46 && d.roomImage != null);
            // Fire on the game-over room returns to the main menu.
            GameDriver.key(-5, () -> game.currentScreen instanceof MainCanvas);
        });
        startsAgain(game, first, "the ending", () -> {
            GameDriver.atomically(() -> {
                // Energy 820 on floor 1 at the end of day 29 leads to the failure dialogue at
                // stepCounter 10, which fire counts down to 0 before the game-over room.
                d.energy = 820;
                d.floor = 1;
                GameDriver.toEndOfDay(d, 29);
            });
            GameDriver.waitFor("the failure dialogue", () -> game.gameState.current == 46 && d.stepCounter == 10);
            while (d.stepCounter != 0) {
                GameDriver.key(-5);
            }
            GameDriver.waitFor("the game-over room", () -> d.roomImage != null);
            GameDriver.key(-5, () -> game.currentScreen instanceof MainCanvas);
        });
    }
}
