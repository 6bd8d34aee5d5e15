import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Screens 44 (info box, '*') and 49 (hell-level guide, '#'). */
public class InfoGuideTest {

    @Test
    public void starOpensTheInfoBoxWhichOnlyTheRightSoftKeyLeaves() {
        HellKing game = newGame();
        key(42, () -> game.gameState.current == 44);
        draw(game);
        GameDriver.key(-5);
        frames(game, 3);
        assertEquals(44, game.gameState.current);
        key(-7, () -> game.gameState.current == 40);
        assertNull(game.gameData.backgroundImage);
    }

    @Test
    public void poundOpensTheGuidePagedWithinTheLevelsReached() {
        HellKing game = newGame();
        GameDriver.atomically(() -> game.gameData.difficulty = 2);
        key(35, () -> game.gameState.current == 49);
        draw(game);
        key(-4, () -> game.gameData.level == 1);
        key(-4, () -> game.gameData.level == 2);
        draw(game);
        GameDriver.key(-4);
        frames(game, 3);
        assertEquals("no page past the last level reached", 2, game.gameData.level);
        key(-3, () -> game.gameData.level == 1);
        key(35, () -> game.gameState.current == 40);
        assertNull(game.gameData.bgImage);
    }

    @Test
    public void fromTheInventoryBothReturnToItAndLeaveItsImages() {
        HellKing game = newGame();
        key(48, () -> game.gameState.current == 48);
        key(35, () -> game.gameState.current == 49);
        draw(game);
        key(-6, () -> game.gameState.current == 48);
        key(42, () -> game.gameState.current == 44);
        key(-7, () -> game.gameState.current == 48);
        key(35, () -> game.gameState.current == 49);
        key(-5, () -> game.gameState.current == 48);
        assertNotNull("the guide must not drop the inventory's icons", game.gameData.sprites);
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
