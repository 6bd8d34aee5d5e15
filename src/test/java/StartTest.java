/*
 * Starts the MIDlet headless, checks that it opens on SplashCanvas and reaches MainCanvas, and
 * then that the menu's tick rises within 300 ms, showing that the run loop keeps repainting.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashTitleAndAKeyReachTheMainMenu() {
        HellKing game = GameDriver.start();
        assertTrue(game.currentScreen instanceof SplashCanvas);
        HellKing menu = GameDriver.toMainMenu(game);
        assertTrue(menu.currentScreen instanceof MainCanvas);
        int tick = ((MainCanvas) menu.currentScreen).tick;
        GameDriver.sleep(300);
        assertTrue("the run loop repaints the menu", ((MainCanvas) menu.currentScreen).tick > tick);
    }
}
