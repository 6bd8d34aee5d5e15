/*
 * Drives shop screen 43 through GameDriver, from the day-end offer on screen 40. d.mode holds the
 * shop's state, as the assertions use it: 0 the menu, 1 browsing, 3 and 5 the buy prompt and the
 * bought notice, 4 too little gold, 6 and 7 the spin's intro and ready, 8 and 9 spinning and
 * stopped, 10 the sale notice, 11 the spin's gold refusal, 12 the new-items notice. enterShop()
 * raises the offer with dialog 1 and answers '1', and paint() between keys checks that each state
 * draws.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Screen 43: the offer, the menu, browsing and buying, the spin and the two notices. */
public class ShopTest {

    private HellKing game;
    private GameData d;

    /** A new game on screen 40 with the gold hint already seen, so no map dialog is open. */
    private void newGame() {
        game = GameDriver.hintsSeen(GameDriver.newGame(), 3);
        d = game.gameData;
    }

    /** Raises the day-end offer as GameScreen does (with the given change) and answers '1'. */
    private void enterShop(Runnable dayEnd) {
        newGame();
        GameDriver.atomically(() -> {
            dayEnd.run();
            // The Runnable sets sale or stage fields in the same atomic step as the offer, so the
            // shop opens with them in place.
            d.dialog = 1;
        });
        GameDriver.key(49);
        assertEquals(43, game.gameState.current);
        GameDriver.paint();
    }

    @Test
    public void theDayEndOfferOpensTheShopAndItsMenuBranches() {
        newGame();
        GameDriver.atomically(() -> {
            // steps 19 and stepTicks 9 bring a real day end, which may roll a sale, so the loop
            // below fires through its notice first.
            d.stepTicks = 9;
            d.steps = 19;
        });
        GameDriver.waitFor("the day-end offer", () -> d.dialog == 1);
        GameDriver.key(49);
        assertEquals(43, game.gameState.current);
        while (d.mode == 10) {
            GameDriver.key(-5); // a sale rolled at the day end: its notice comes first
        }
        GameDriver.paint();
        // '1' browses and the right soft key returns to the menu; '4' opens the spin intro, four
        // fires reach its ready state and '2' goes back to the menu.
        GameDriver.key(49);
        assertEquals(1, d.mode);
        GameDriver.key(-7);
        GameDriver.key(52);
        assertEquals(6, d.mode);
        for (int i = 0; i < 4; i++) {
            GameDriver.key(-5);
        }
        GameDriver.key(50);
        assertEquals(0, d.mode);
        // '2' from the menu opens tool screen 48 to sell (sellStep 1) and frees the shop's
        // background; coming back repaints and reloads it.
        GameDriver.key(50);
        assertEquals(48, game.gameState.current);
        assertEquals(1, d.sellStep);
        assertNull(d.backgroundImage);
        GameDriver.paint();
        GameDriver.key(-7);
        assertEquals(43, game.gameState.current);
        GameDriver.paint();
        assertNotNull("the shop reloads its images", d.backgroundImage);
        // '3' leaves for 40 and frees the cursor image. '1' then reopens the shop from the offer
        // still open there, and the right soft key leaves again.
        GameDriver.key(51);
        assertEquals(40, game.gameState.current);
        assertNull(d.cursorImage);
        GameDriver.paint();
        GameDriver.key(49); // the offer is still open on 40
        GameDriver.paint();
        GameDriver.key(-7);
        assertEquals(40, game.gameState.current);
    }

    @Test
    public void browsingMovesByStageAndBuysOnlyWithEnoughGold() {
        enterShop(() -> { });
        GameDriver.key(49);
        GameDriver.key(-2);
        assertEquals(2, d.cursorRow);
        GameDriver.key(-1);
        GameDriver.key(-4);
        assertEquals(1, d.cursorRow);
        GameDriver.key(-3);
        // '#' moves a column right but stops at column 0 while difficulty 0 opens one column. At
        // difficulty 1, three presses stop at column 2 and '*' moves back to column 1.
        GameDriver.key(35);
        assertEquals("stage 0 opens one column", 0, d.cursorCol);
        GameDriver.atomically(() -> d.difficulty = 1);
        GameDriver.key(35);
        GameDriver.key(35);
        GameDriver.key(35);
        assertEquals("stage 1 opens three columns", 2, d.cursorCol);
        GameDriver.key(42);
        assertEquals(1, d.cursorCol);
        GameDriver.paint();
        // column 1, row 0: item 6 at level 0
        int price = d.prices[5][0];
        GameDriver.key(-5);
        assertEquals(3, d.mode);
        GameDriver.paint();
        GameDriver.key(49);
        assertEquals(5, d.mode);
        assertEquals(1000 - price, d.gold);
        assertEquals(1, GameDriver.units(game, 6, 0));
        GameDriver.paint();
        GameDriver.key(-5);
        // One gold short of the price: '1' gives mode 4, takes no gold and adds no unit, and fire
        // returns to browsing.
        GameDriver.atomically(() -> d.gold = price - 1);
        GameDriver.key(-5);
        GameDriver.key(49);
        assertEquals("不！没钱了", 4, d.mode);
        assertEquals(price - 1, d.gold);
        assertEquals(1, GameDriver.units(game, 6, 0));
        GameDriver.paint();
        GameDriver.key(-5);
        assertEquals(1, d.mode);
    }

    @Test
    public void theSaleNoticeRunsAndHalvesThePrices() {
        enterShop(() -> {
            d.discount = 1;
            d.mode = 10;
        });
        // Three fires leave the sale notice on mode 10 and the fourth closes it. The buy after
        // that costs half of prices[6][0] in integer division.
        for (int i = 0; i < 3; i++) {
            GameDriver.key(-5);
            GameDriver.paint();
        }
        assertEquals(10, d.mode);
        GameDriver.key(-5);
        assertEquals(0, d.mode);
        GameDriver.key(49);
        GameDriver.key(-5);
        GameDriver.key(49);
        assertEquals(1000 - d.prices[6][0] / 2, d.gold);
        assertEquals(2, GameDriver.units(game, 7, 0));
    }

    @Test
    public void theNewItemsNoticeShowsTwoLines() {
        enterShop(() -> {
            d.difficulty++;
            d.mode = 12;
            d.subCounter = 0;
        });
        // The new-items notice takes two fires, one per line, before it returns to the menu.
        GameDriver.key(-5);
        assertEquals(12, d.mode);
        GameDriver.paint();
        GameDriver.key(-5);
        assertEquals(0, d.mode);
    }

    /** '1' with 200 gold starts the slots; a key winds them down; the prize is paid. */
    private void spin(int result) {
        GameDriver.key(49);
        assertEquals(8, d.mode);
        GameDriver.paint();
        GameDriver.key(-5);
        // rank above 2 while still in mode 8 shows the reels slowing; the wait goes on until mode
        // 9, stopped.
        GameDriver.waitFor("the slots to slow down", () -> d.mode == 8 && d.rank > 2);
        GameDriver.waitFor("the slots to stop", () -> d.mode == 9);
        // Writing the stopped reel's result fixes the prize. 2 pays 400 (800 after the 200 stake,
        // then 1200), and 7 gives a grade-1 tool of kind rank + 1.
        GameDriver.atomically(() -> d.rollResults[d.animFrame] = (byte) result);
        GameDriver.paint();
    }

    @Test
    public void theSpinPaysGoldOrAToolAndRefusesWithoutGold() {
        enterShop(() -> { });
        GameDriver.key(52);
        for (int i = 0; i < 4; i++) {
            GameDriver.paint();
            GameDriver.key(-5);
        }
        assertEquals(7, d.mode);
        spin(2);
        assertEquals(800, d.gold);
        GameDriver.key(-5);
        assertEquals(7, d.mode);
        assertEquals(1200, d.gold);
        spin(7);
        int kind = d.rank + 1;
        int before = GameDriver.units(game, kind, 1);
        GameDriver.key(-5);
        assertEquals(1000, d.gold);
        assertEquals(before + 1, GameDriver.units(game, kind, 1));
        // 199 is one below the 200 stake: '1' gives mode 11 with gold untouched, and fire returns
        // to the menu.
        GameDriver.atomically(() -> d.gold = 199);
        GameDriver.key(49);
        assertEquals(11, d.mode);
        assertEquals(199, d.gold);
        GameDriver.paint();
        GameDriver.key(-5);
        assertEquals(0, d.mode);
        assertEquals(43, game.gameState.current);
    }
}
