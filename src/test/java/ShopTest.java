import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

/** Screen 43: the offer, the menu, browsing and buying, the spin and the two notices. */
public class ShopTest {

    private HellKing game;
    private GameData d;

    /** A new game on screen 40 with the gold hint already seen, so no map dialog is open. */
    private void newGame() {
        // GameDriver.newGame's keys can arrive while the game is still clearing the last one,
        // which drops them; press waits for each key to be handled.
        game = GameDriver.toMainMenu();
        d = game.gameData;
        press(-5);
        press(-2);
        press(-5);
        GameDriver.waitFor("the intro", () -> game.currentScreen instanceof DialogCanvas
                && ((DialogCanvas) game.currentScreen).skipRequested > 2);
        press(35);
        GameDriver.waitFor("screen 40", () -> game.currentScreen instanceof GameScreen
                && game.gameState.current == 40, 20000);
        GameDriver.atomically(() -> {
            d.flags[3] = true;
            d.dialog = 0;
        });
    }

    /** Raises the day-end offer as GameScreen does (with the given change) and answers '1'. */
    private void enterShop(Runnable dayEnd) {
        newGame();
        GameDriver.atomically(() -> {
            dayEnd.run();
            d.dialog = 1;
        });
        press(49);
        assertEquals(43, game.gameState.current);
        GameDriver.paint();
    }

    /** A key as the phone delivers it, returning once the game has handled it. */
    private void press(int code) {
        GameDriver.key(code);
        boolean[] queued = {false};
        game.display.callSerially(() -> queued[0] = true);
        GameDriver.waitFor("the key event", () -> queued[0]);
        GameDriver.waitFor("the key to be handled", () -> HellKing.pendingValue == -500);
    }

    /** Ends this MIDlet's game loop: its thread would take the keys of the next test's MIDlet. */
    @After
    public void stopGame() {
        Thread loop = HellKing.instance.gameThread;
        HellKing.instance.gameThread = null;
        GameDriver.waitFor("the game loop to end", () -> !loop.isAlive());
    }

    private int count(int kind, int level) {
        for (Item item : d.items) {
            if (item.kind == kind && item.level == level) {
                return item.flags;
            }
        }
        return 0;
    }

    @Test
    public void theDayEndOfferOpensTheShopAndItsMenuBranches() {
        newGame();
        GameDriver.atomically(() -> {
            d.stepTicks = 9;
            d.steps = 19;
        });
        GameDriver.waitFor("the day-end offer", () -> d.dialog == 1);
        press(49);
        assertEquals(43, game.gameState.current);
        while (d.mode == 10) {
            press(-5); // a sale rolled at the day end: its notice comes first
        }
        GameDriver.paint();
        press(49);
        assertEquals(1, d.mode);
        press(-7);
        press(52);
        assertEquals(6, d.mode);
        for (int i = 0; i < 4; i++) {
            press(-5);
        }
        press(50);
        assertEquals(0, d.mode);
        press(50);
        assertEquals(48, game.gameState.current);
        assertEquals(1, d.sellStep);
        assertNull(d.backgroundImage);
        GameDriver.paint();
        press(-7);
        assertEquals(43, game.gameState.current);
        GameDriver.paint();
        assertNotNull("the shop reloads its images", d.backgroundImage);
        press(51);
        assertEquals(40, game.gameState.current);
        assertNull(d.cursorImage);
        GameDriver.paint();
        press(49); // the offer is still open on 40
        GameDriver.paint();
        press(-7);
        assertEquals(40, game.gameState.current);
    }

    @Test
    public void browsingMovesByStageAndBuysOnlyWithEnoughGold() {
        enterShop(() -> { });
        press(49);
        press(-2);
        assertEquals(2, d.cursorRow);
        press(-1);
        press(-4);
        assertEquals(1, d.cursorRow);
        press(-3);
        press(35);
        assertEquals("stage 0 opens one column", 0, d.cursorCol);
        GameDriver.atomically(() -> d.difficulty = 1);
        press(35);
        press(35);
        press(35);
        assertEquals("stage 1 opens three columns", 2, d.cursorCol);
        press(42);
        assertEquals(1, d.cursorCol);
        GameDriver.paint();
        // column 1, row 0: item 6 at level 0
        int price = d.prices[5][0];
        press(-5);
        assertEquals(3, d.mode);
        GameDriver.paint();
        press(49);
        assertEquals(5, d.mode);
        assertEquals(1000 - price, d.gold);
        assertEquals(1, count(6, 0));
        GameDriver.paint();
        press(-5);
        GameDriver.atomically(() -> d.gold = price - 1);
        press(-5);
        press(49);
        assertEquals("不！没钱了", 4, d.mode);
        assertEquals(price - 1, d.gold);
        assertEquals(1, count(6, 0));
        GameDriver.paint();
        press(-5);
        assertEquals(1, d.mode);
    }

    @Test
    public void theSaleNoticeRunsAndHalvesThePrices() {
        enterShop(() -> {
            d.discount = 1;
            d.mode = 10;
        });
        for (int i = 0; i < 3; i++) {
            press(-5);
            GameDriver.paint();
        }
        assertEquals(10, d.mode);
        press(-5);
        assertEquals(0, d.mode);
        press(49);
        press(-5);
        press(49);
        assertEquals(1000 - d.prices[6][0] / 2, d.gold);
        assertEquals(2, count(7, 0));
    }

    @Test
    public void theNewItemsNoticeShowsTwoLines() {
        enterShop(() -> {
            d.difficulty++;
            d.mode = 12;
            d.subCounter = 0;
        });
        press(-5);
        assertEquals(12, d.mode);
        GameDriver.paint();
        press(-5);
        assertEquals(0, d.mode);
    }

    /** '1' with 200 gold starts the slots; a key winds them down; the prize is paid. */
    private void spin(int result) {
        press(49);
        assertEquals(8, d.mode);
        GameDriver.paint();
        press(-5);
        GameDriver.waitFor("the slots to slow down", () -> d.mode == 8 && d.rank > 2);
        GameDriver.waitFor("the slots to stop", () -> d.mode == 9);
        GameDriver.atomically(() -> d.rollResults[d.animFrame] = (byte) result);
        GameDriver.paint();
    }

    @Test
    public void theSpinPaysGoldOrAToolAndRefusesWithoutGold() {
        enterShop(() -> { });
        press(52);
        for (int i = 0; i < 4; i++) {
            GameDriver.paint();
            press(-5);
        }
        assertEquals(7, d.mode);
        spin(2);
        assertEquals(800, d.gold);
        press(-5);
        assertEquals(7, d.mode);
        assertEquals(1200, d.gold);
        spin(7);
        int kind = d.rank + 1;
        int before = count(kind, 1);
        press(-5);
        assertEquals(1000, d.gold);
        assertEquals(before + 1, count(kind, 1));
        GameDriver.atomically(() -> d.gold = 199);
        press(49);
        assertEquals(11, d.mode);
        assertEquals(199, d.gold);
        GameDriver.paint();
        press(-5);
        assertEquals(0, d.mode);
        assertEquals(43, game.gameState.current);
    }
}
