import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Screen 48: the tool stacks, viewed from the map, sold from the shop, placed from a room. */
public class InventoryTest {

    private HellKing game;
    private GameData d;

    /** A new game on screen 40 (tools 7, 8, 2, 3 at level 0) with no map dialog open. */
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
    public void fromTheMapTheListPagesAndOnlyShows() {
        newGame();
        GameDriver.atomically(() -> {
            ShopUi.addItem(game, (byte) 1, (byte) 1, (byte) 100);
            ShopUi.addItem(game, (byte) 4, (byte) 2, (byte) 100);
        });
        press(48);
        assertEquals(48, game.gameState.current);
        GameDriver.paint();
        assertArrayEquals(new int[] {1, 2, 3, 4}, d.visibleSlots);
        press(-1);
        assertEquals(3, d.cursorRow);
        press(-2);
        press(-2);
        assertEquals(1, d.cursorRow);
        press(-4);
        press(-4);
        assertEquals(1, d.currentPage);
        GameDriver.paint();
        assertArrayEquals(new int[] {5, 6, 0, 0}, d.visibleSlots);
        press(-3);
        assertEquals(0, d.currentPage);
        GameDriver.paint();
        press(-5);
        assertEquals(48, game.gameState.current);
        assertEquals(0, d.panelOpen);
        assertEquals(1, count(8, 0));
        press(35);
        assertEquals(49, game.gameState.current);
        GameDriver.paint();
        press(35);
        assertEquals(48, game.gameState.current);
        GameDriver.paint();
        press(42);
        assertEquals(44, game.gameState.current);
        GameDriver.paint();
        press(-7);
        assertEquals(48, game.gameState.current);
        GameDriver.paint();
        press(-7);
        assertEquals(40, game.gameState.current);
    }

    @Test
    public void fromTheShopAUnitSellsForHalfOrAFifthByWear() {
        newGame();
        GameDriver.atomically(() -> d.dialog = 1);
        press(49);
        press(50);
        assertEquals(48, game.gameState.current);
        GameDriver.paint();
        press(-5);
        assertEquals(1, d.panelOpen);
        GameDriver.paint();
        press(50);
        assertEquals(0, d.panelOpen);
        assertEquals(1000, d.gold);
        press(-5);
        press(49);
        assertEquals(0, d.panelOpen);
        assertEquals(1000 + d.sellPrice[6][0] / 2, d.gold);
        assertEquals(0, count(7, 0));
        GameDriver.paint();
        int gold = d.gold;
        // worn down to half the base price: a fifth
        GameDriver.atomically(() -> d.items[1].payload[0] = (byte) (d.basePrice[7][0] / 2));
        press(-5);
        press(49);
        assertEquals(gold + d.sellPrice[7][0] / 5, d.gold);
        assertEquals(0, count(8, 0));
        press(-7);
        assertEquals(43, game.gameState.current);
        assertEquals(0, d.sellStep);
        GameDriver.paint();
    }

    @Test
    public void fromARoomTheToolGoesIntoTheSlotAndTheOldOneBack() {
        newGame();
        GameDriver.atomically(() -> {
            d.caves[0].state = 1;
            d.flags[1] = true;
            d.rooms[0].slots[0].row = 5;
            d.rooms[0].slots[0].count = 1;
            d.rooms[0].slots[0].column = 50;
        });
        press(49);
        assertEquals(41, game.gameState.current);
        press(-5);
        assertEquals(48, game.gameState.current);
        assertEquals(0, d.sellStep);
        GameDriver.paint();
        press(-5);
        assertEquals(41, game.gameState.current);
        ItemSlot slot = d.rooms[0].slots[0];
        assertArrayEquals(new int[] {7, 0, 100}, new int[] {slot.row, slot.count, slot.column});
        assertEquals(0, count(7, 0));
        assertEquals(1, count(5, 1));
        assertEquals(50, d.items[4].payload[0]);
        assertEquals("the cursor moves to the free slot", 1, d.cursor);
    }

    @Test
    public void addItemStacksByKindAndLevelAndRemoveItemFreesTheEntry() {
        newGame();
        GameDriver.atomically(() -> {
            ShopUi.addItem(game, (byte) 7, (byte) 0, (byte) 60);
            ShopUi.addItem(game, (byte) 7, (byte) 1, (byte) 100);
        });
        assertEquals(2, d.items[0].flags);
        assertEquals(60, d.items[0].payload[1]);
        assertEquals(7, d.items[4].kind);
        assertEquals(1, d.items[4].level);
        assertEquals(1, ShopUi.pageCount(d.items));
        GameDriver.atomically(() -> {
            ShopUi.removeItem(game, (byte) 7, (byte) 0);
            ShopUi.removeItem(game, (byte) 6, (byte) 0);
        });
        assertEquals("the first unit goes", 60, d.items[0].payload[1]);
        assertEquals(0, d.items[0].payload[0]);
        assertEquals(1, d.items[0].flags);
        GameDriver.atomically(() -> {
            ShopUi.removeItem(game, (byte) 7, (byte) 0);
            for (int i = 0; i < 101; i++) {
                ShopUi.addItem(game, (byte) 1, (byte) 2, (byte) 100);
            }
        });
        assertEquals("a full stack of 100 takes the freed entry", 100, d.items[0].flags);
        assertEquals(1, d.items[0].kind);
        assertEquals("the 101st unit starts a new stack", 1, d.items[5].flags);
        assertEquals(1, ShopUi.pageCount(d.items));
    }
}
