/*
 * Drives a running game through the end-of-game screen 46 with GameDriver and checks each path by
 * its screen number and step counter. Game over follows energy 0. When day 29 ends, energy 820
 * leads to the failure dialogue (steps 10 to 19) and 821 to the success ending (steps 20 to 29),
 * which hands over to endless mode on screen 40.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Screen 46 (StoryScene): game over and the two endings after two months. */
public class EndingTest {

    @Test
    public void demonLevelZeroShowsThePanelThenTheRoomThenTheMenu() {
        HellKing game = GameDriver.newGameHintsSeen();
        // Energy 0 on its own starts game over, and the panel on screen 40 comes before screen 46.
        GameDriver.atomically(() -> game.gameData.energy = 0);
        GameDriver.waitFor("the panel", () -> game.gameData.stepCounter > 0 && game.gameState.current == 40);
        // The emulator prints what a paint throws, so the room's first paints are watched there.
        String err = GameDriver.printedDuring(() -> {
            GameDriver.waitFor("the game-over room", () -> game.gameState.current == 46 && game.gameData.roomImage != null);
            GameDriver.frames(game, 3);
        });
        // err is the assertion message, so a failure shows what the emulator printed.
        assertFalse(err, err.contains("Error") || err.contains("Exception"));
        GameDriver.draw(game);
        GameDriver.key(-5, () -> game.currentScreen instanceof MainCanvas && game.gameState.mode == 2);
    }

    @Test
    public void twoMonthsAt820EndInFailureThenGameOver() {
        HellKing game = GameDriver.newGameHintsSeen();
        GameData d = game.gameData;
        GameDriver.atomically(() -> {
            // 820 and 821 bracket the threshold: exactly 820 fails, and one more succeeds.
            d.energy = 820;
            d.floor = 1;
            GameDriver.toEndOfDay(d, 29);
        });
        GameDriver.waitFor("the failure dialogue", () -> game.gameState.current == 46 && d.stepCounter == 10);
        // At each step from 10 to 18 the screen is painted onto an all-red image and pixel 3,150
        // is read. Masking with 0xffffff drops alpha, and any colour other than red there means
        // the screen drew its backdrop again.
        for (int line = 11; line < 20; line++) {
            Image img = Image.createImage(176, 208);
            Graphics g = img.getGraphics();
            g.setColor(0xff0000);
            g.fillRect(0, 0, 176, 208);
            GameDriver.draw(game, img);
            int[] px = new int[1];
            img.getRGB(px, 0, 1, 3, 150, 1, 1);
            assertNotEquals("each line on a fresh backdrop", 0xff0000, px[0] & 0xffffff);
            int next = line;
            GameDriver.key(-5, () -> d.stepCounter == next);
        }
        GameDriver.key(-5, () -> d.stepCounter == 0);
        GameDriver.waitFor("the game-over room", () -> d.roomImage != null);
        GameDriver.key(-5, () -> game.currentScreen instanceof MainCanvas);
    }

    @Test
    public void twoMonthsAbove820EndInSuccessThenEndlessMode() {
        HellKing game = GameDriver.newGameHintsSeen();
        GameData d = game.gameData;
        GameDriver.atomically(() -> {
            d.energy = 821;
            d.floor = 1;
            GameDriver.toEndOfDay(d, 29);
        });
        GameDriver.waitFor("the success ending", () -> game.gameState.current == 46 && d.stepCounter == 20);
        for (int line = 21; line <= 28; line++) {
            GameDriver.draw(game);
            int next = line;
            // The >= lets the wait pass when the counter has already moved on by itself, as the
            // closing steps do.
            GameDriver.key(-5, () -> d.stepCounter >= next);
        }
        GameDriver.waitFor("the closing lines alternate", () -> d.stepCounter == 29);
        GameDriver.waitFor("the closing lines alternate", () -> d.stepCounter == 28);
        GameDriver.key(-5, () -> game.gameState.current == 40);
        // dialog 7 is what the assertion calls endless mode; five frames later the game must still
        // be on screen 40.
        assertEquals("endless mode", 7, d.dialog);
        GameDriver.frames(game, 5);
        assertEquals("the ending does not restart", 40, game.gameState.current);
        GameDriver.draw(game);
        GameDriver.atomically(() -> d.energy = 0);
        GameDriver.waitFor("game over after the ending", () -> game.gameState.current == 46 && d.stepCounter == 0);
    }
}
