/*
 * Exercises screen 48 reached three ways: key '0' (48) from the map, the shop's sell entry, and a
 * room slot from screen 41. ShopUi.addItem and removeItem are also called directly. Stacks are
 * checked through GameData.items, with the count in flags and per-unit values in payload, and
 * through visibleSlots, the four entries a painted page shows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Screen 48: the tool stacks, viewed from the map, sold from the shop, placed from a room. */
public class InventoryTest {

    private HellKing game;
    private GameData d;

    /** A new game on screen 40 (tools 7, 8, 2, 3 at level 0) with no map dialog open. */
    private void newGame() {
        game = GameDriver.hintsSeen(GameDriver.newGame(), 3);
        d = game.gameData;
    }

    @Test
    public void fromTheMapTheListPagesAndOnlyShows() {
        newGame();
        GameDriver.atomically(() -> {
            // Kinds 1 and 4 join the four starting tools, giving six stacks, or two pages of four.
            ShopUi.addItem(game, (byte) 1, (byte) 1, (byte) 100);
            ShopUi.addItem(game, (byte) 4, (byte) 2, (byte) 100);
        });
        GameDriver.key(48);
        assertEquals(48, game.gameState.current);
        GameDriver.paint();
        assertArrayEquals(new int[] {1, 2, 3, 4}, d.visibleSlots);
        // -1 from row 0 wraps to row 3; two downs then go 3, 0, 1.
        GameDriver.key(-1);
        assertEquals(3, d.cursorRow);
        GameDriver.key(-2);
        GameDriver.key(-2);
        assertEquals(1, d.cursorRow);
        GameDriver.key(-4);
        GameDriver.key(-4);
        assertEquals(1, d.currentPage);
        GameDriver.paint();
        assertArrayEquals(new int[] {5, 6, 0, 0}, d.visibleSlots);
        GameDriver.key(-3);
        assertEquals(0, d.currentPage);
        GameDriver.paint();
        // Select from the map opens no panel and removes nothing: tool 8 still has one unit.
        GameDriver.key(-5);
        assertEquals(48, game.gameState.current);
        assertEquals(0, d.panelOpen);
        assertEquals(1, GameDriver.units(game, 8, 0));
        GameDriver.key(35);
        assertEquals(49, game.gameState.current);
        GameDriver.paint();
        GameDriver.key(35);
        assertEquals(48, game.gameState.current);
        GameDriver.paint();
        GameDriver.key(42);
        assertEquals(44, game.gameState.current);
        GameDriver.paint();
        GameDriver.key(-7);
        assertEquals(48, game.gameState.current);
        GameDriver.paint();
        GameDriver.key(-7);
        assertEquals(40, game.gameState.current);
    }

    @Test
    public void fromTheShopAUnitSellsForHalfOrAFifthByWear() {
        newGame();
        GameDriver.atomically(() -> d.dialog = 1);
        // '1' then '2' from shop dialog 1 lead into the sell list on screen 48.
        GameDriver.key(49);
        GameDriver.key(50);
        assertEquals(48, game.gameState.current);
        GameDriver.paint();
        GameDriver.key(-5);
        assertEquals(1, d.panelOpen);
        GameDriver.paint();
        // '2' closes the panel without a sale, so gold stays at the starting 1000.
        GameDriver.key(50);
        assertEquals(0, d.panelOpen);
        assertEquals(1000, d.gold);
        GameDriver.key(-5);
        GameDriver.key(49);
        assertEquals(0, d.panelOpen);
        // Price arrays are indexed by kind minus 1, so a kind 7 unit at full value sells for
        // sellPrice[6][0] / 2.
        assertEquals(1000 + d.sellPrice[6][0] / 2, d.gold);
        assertEquals(0, GameDriver.units(game, 7, 0));
        GameDriver.paint();
        int gold = d.gold;
        // worn down to half the base price: a fifth
        GameDriver.atomically(() -> d.items[1].payload[0] = (byte) (d.basePrice[7][0] / 2));
        GameDriver.key(-5);
        GameDriver.key(49);
        assertEquals(gold + d.sellPrice[7][0] / 5, d.gold);
        assertEquals(0, GameDriver.units(game, 8, 0));
        GameDriver.key(-7);
        // -7 goes back to the shop screen 43 with sellStep reset.
        assertEquals(43, game.gameState.current);
        assertEquals(0, d.sellStep);
        GameDriver.paint();
    }

    @Test
    public void fromARoomTheToolGoesIntoTheSlotAndTheOldOneBack() {
        newGame();
        GameDriver.atomically(() -> {
            // Opens cave 0 with its hint seen and puts a kind 5, level 1 tool with payload 50 in
            // the room's first slot.
            d.caves[0].state = 1;
            d.flags[1] = true;
            d.rooms[0].slots[0].kind = 5;
            d.rooms[0].slots[0].level = 1;
            d.rooms[0].slots[0].payload = 50;
        });
        GameDriver.key(49);
        assertEquals(41, game.gameState.current);
        GameDriver.key(-5);
        assertEquals(48, game.gameState.current);
        assertEquals(0, d.sellStep);
        GameDriver.paint();
        GameDriver.key(-5);
        assertEquals(41, game.gameState.current);
        ItemSlot slot = d.rooms[0].slots[0];
        // The placed kind 7 unit takes the slot with payload 100. The old tool joins the inventory
        // as a new entry 4 holding payload 50.
        assertArrayEquals(new int[] {7, 0, 100}, new int[] {slot.kind, slot.level, slot.payload});
        assertEquals(0, GameDriver.units(game, 7, 0));
        assertEquals(1, GameDriver.units(game, 5, 1));
        assertEquals(50, d.items[4].payload[0]);
        assertEquals("the cursor moves to the free slot", 1, d.cursor);
    }

    @Test
    public void addItemStacksByKindAndLevelAndRemoveItemFreesTheEntry() {
        newGame();
        GameDriver.atomically(() -> {
            // A second kind 7, level 0 unit joins entry 0 with its value 60 in payload[1]. Level 1
            // differs, so that unit takes entry 4.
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
            // Kind 6 is not held, and the asserts that follow check only entry 0.
            ShopUi.removeItem(game, (byte) 6, (byte) 0);
        });
        assertEquals("the first unit goes", 60, d.items[0].payload[1]);
        assertEquals(0, d.items[0].payload[0]);
        assertEquals(1, d.items[0].flags);
        GameDriver.atomically(() -> {
            ShopUi.removeItem(game, (byte) 7, (byte) 0);
            // 101 adds of kind 1, level 2: the first 100 fill the freed entry 0, and the last one
            // opens entry 5.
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
