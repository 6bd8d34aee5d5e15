/*
 * Opens the '*' info box (key 42) and the '#' guide (key 35), both from the map on screen 40 and
 * from the inventory on screen 48. Checks which keys close each screen and which images are freed
 * or kept on the way back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Screens 44 (info box, '*') and 49 (hell-level guide, '#'). */
public class InfoGuideTest {

    @Test
    public void starOpensTheInfoBoxWhichOnlyTheRightSoftKeyLeaves() {
        HellKing game = GameDriver.newGameHintsSeen();
        GameDriver.key(42, () -> game.gameState.current == 44);
        GameDriver.draw(game);
        // Select is ignored here: after three frames the box is still open.
        GameDriver.key(-5);
        GameDriver.frames(game, 3);
        assertEquals(44, game.gameState.current);
        GameDriver.key(-7, () -> game.gameState.current == 40);
        assertNull(game.gameData.backgroundImage);
    }

    @Test
    public void poundOpensTheGuidePagedWithinTheLevelsReached() {
        HellKing game = GameDriver.newGameHintsSeen();
        // Difficulty 2 is what lets the guide page to level 2 and no further.
        GameDriver.atomically(() -> game.gameData.difficulty = 2);
        GameDriver.key(35, () -> game.gameState.current == 49);
        GameDriver.draw(game);
        // -4 pages forward and -3 pages back.
        GameDriver.key(-4, () -> game.gameData.level == 1);
        GameDriver.key(-4, () -> game.gameData.level == 2);
        GameDriver.draw(game);
        GameDriver.key(-4);
        GameDriver.frames(game, 3);
        assertEquals("no page past the last level reached", 2, game.gameData.level);
        GameDriver.key(-3, () -> game.gameData.level == 1);
        GameDriver.key(35, () -> game.gameState.current == 40);
        assertNull(game.gameData.bgImage);
    }

    @Test
    public void fromTheInventoryBothReturnToItAndLeaveItsImages() {
        HellKing game = GameDriver.newGameHintsSeen();
        GameDriver.key(48, () -> game.gameState.current == 48);
        GameDriver.key(35, () -> game.gameState.current == 49);
        GameDriver.draw(game);
        // From the inventory, -6 and -5 leave the guide and -7 leaves the info box, each back to
        // screen 48.
        GameDriver.key(-6, () -> game.gameState.current == 48);
        GameDriver.key(42, () -> game.gameState.current == 44);
        GameDriver.key(-7, () -> game.gameState.current == 48);
        GameDriver.key(35, () -> game.gameState.current == 49);
        GameDriver.key(-5, () -> game.gameState.current == 48);
        assertNotNull("the guide must not drop the inventory's icons", game.gameData.sprites);
    }
}
