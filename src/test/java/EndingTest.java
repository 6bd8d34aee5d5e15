import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Screen 46 (StoryScene): game over and the two endings after two months. */
public class EndingTest {

    @Test
    public void demonLevelZeroShowsThePanelThenTheRoomThenTheMenu() {
        HellKing game = newGame();
        GameDriver.atomically(() -> game.gameData.energy = 0);
        GameDriver.waitFor("the panel", () -> game.gameData.stepCounter > 0 && game.gameState.current == 40);
        // The emulator prints what a paint throws, so the room's first paints are watched there.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            GameDriver.waitFor("the game-over room", () -> game.gameState.current == 46 && game.gameData.roomImage != null);
            frames(game, 3);
        } finally {
            System.setErr(stderr);
        }
        assertFalse(err.toString(), err.toString().contains("Error") || err.toString().contains("Exception"));
        draw(game);
        key(-5, () -> game.currentScreen instanceof MainCanvas && game.gameState.mode == 2);
    }

    @Test
    public void twoMonthsAt820EndInFailureThenGameOver() {
        HellKing game = newGame();
        GameData d = game.gameData;
        GameDriver.atomically(() -> {
            d.energy = 820;
            d.floor = 1;
            toEndOfDay(d, 29);
        });
        GameDriver.waitFor("the failure dialogue", () -> game.gameState.current == 46 && d.stepCounter == 10);
        for (int line = 11; line < 20; line++) {
            Image img = Image.createImage(176, 208);
            Graphics g = img.getGraphics();
            g.setColor(0xff0000);
            g.fillRect(0, 0, 176, 208);
            synchronized (HellKing.instance) {
                GameScreen.drawScene(g, game);
            }
            int[] px = new int[1];
            img.getRGB(px, 0, 1, 3, 150, 1, 1);
            assertNotEquals("each line on a fresh backdrop", 0xff0000, px[0] & 0xffffff);
            int next = line;
            key(-5, () -> d.stepCounter == next);
        }
        key(-5, () -> d.stepCounter == 0);
        GameDriver.waitFor("the game-over room", () -> d.roomImage != null);
        key(-5, () -> game.currentScreen instanceof MainCanvas);
    }

    @Test
    public void twoMonthsAbove820EndInSuccessThenEndlessMode() {
        HellKing game = newGame();
        GameData d = game.gameData;
        GameDriver.atomically(() -> {
            d.energy = 821;
            d.floor = 1;
            toEndOfDay(d, 29);
        });
        GameDriver.waitFor("the success ending", () -> game.gameState.current == 46 && d.stepCounter == 20);
        for (int line = 21; line <= 28; line++) {
            draw(game);
            int next = line;
            key(-5, () -> d.stepCounter >= next);
        }
        GameDriver.waitFor("the closing lines alternate", () -> d.stepCounter == 29);
        GameDriver.waitFor("the closing lines alternate", () -> d.stepCounter == 28);
        key(-5, () -> game.gameState.current == 40);
        assertEquals("endless mode", 7, d.dialog);
        frames(game, 5);
        assertEquals("the ending does not restart", 40, game.gameState.current);
        draw(game);
        GameDriver.atomically(() -> d.energy = 0);
        GameDriver.waitFor("game over after the ending", () -> game.gameState.current == 46 && d.stepCounter == 0);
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
