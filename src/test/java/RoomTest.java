/*
 * Drives screen 41, the room of a cave, through GameDriver. It covers opening the room with and
 * without its one-time hint, placing a tool and taking it back, paying for cleaning, switching
 * caves, and the info and guide screens. Each test builds its own game with game(), and
 * toolInCave7() seeds rooms[6] inside GameDriver.atomically so the game thread sees the change
 * whole. In MIDP, key codes 48 to 57 are the digits '0' to '9', and 42 and 35 are '*' and '#'. The
 * negative codes are the direction, fire and soft keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Screen 41: a cave's room, its tool slots and its cleaning. */
public class RoomTest {

    /** A new game at screen 40, the screen-40 hints seen and the day clock rewound. */
    private static HellKing game(boolean roomHintSeen) {
        // Hint 1 is the room's own hint: leaving it out of the list makes the first visit to
        // screen 41 show it, with flags[1] set once it is closed.
        int[] hints = roomHintSeen ? new int[] {0, 1, 2, 3, 4} : new int[] {0, 2, 3, 4};
        HellKing g = GameDriver.hintsSeen(GameDriver.newGame(), hints);
        GameDriver.atomically(() -> g.gameData.steps = 1);
        return g;
    }

    /** Cave 7 (an owned, empty one) holding a grade-1 tool of kind 2, worn to 60, in slot 0. */
    private static SaveData toolInCave7(HellKing g) {
        // rooms[6] is the cave that key '7' selects, one index below the digit.
        SaveData r = g.gameData.rooms[6];
        GameDriver.atomically(() -> {
            r.slots[0].kind = 2;
            r.slots[0].level = 1;
            r.slots[0].payload = 60;
        });
        return r;
    }

    @Test
    public void aDigitOnAnEmptyCaveOpensItsRoomWithAOneTimeHint() {
        HellKing g = game(false);
        GameData d = g.gameData;
        SaveData r = toolInCave7(g);
        // A dirty room still opens, and the hint (dialogState 3) comes before it.
        GameDriver.atomically(() -> r.dirtLevel = 3);
        GameDriver.key(g, 55, 41);
        GameDriver.waitFor("the hint", () -> d.dialogState == 3);
        assertEquals(6, d.selectedRoom);
        GameDriver.draw(g);
        GameDriver.key(-5, "the hint closed", () -> d.dialogState == 0 && d.flags[1]);
        // Up from slot 0 reaches slot 1 and then the exit spot, cursor 5; fire there returns to 40
        // with the cursor reset to 0.
        GameDriver.key(-1, "slot 1", () -> d.cursor == 1);
        GameDriver.key(-1, "the exit spot", () -> d.cursor == 5);
        GameDriver.draw(g);
        GameDriver.key(g, -5, 40);
        assertEquals(0, d.cursor);
        // flags[1] is now set, so the second entry loads the room at once with no hint.
        GameDriver.key(g, 55, 41);
        GameDriver.waitFor("the room", () -> d.roomImage != null && d.roomTimer > 1);
        assertEquals("no hint the second time", 0, d.dialogState);
        GameDriver.key(-1, "the empty slot 1", () -> d.cursor == 1);
        // The right soft key on an empty slot has nothing to take back, so it leaves for 40.
        GameDriver.key(g, -7, 40);
    }

    @Test
    public void fireOrTheLeftSoftKeyOnASlotOpensTheInventoryToPlaceATool() {
        HellKing g = game(true);
        GameData d = g.gameData;
        GameDriver.key(g, 55, 41);
        // Fire on slot 0 opens the inventory on screen 48 with sellStep 0, place mode; the left
        // soft key (-6) below does the same.
        GameDriver.key(g, -5, 48);
        assertEquals("place mode", 0, d.sellStep);
        GameDriver.key(g, -7, 41);
        GameDriver.draw(g);
        GameDriver.key(g, -6, 48);
        GameDriver.key(g, -7, 41);
        // With dirtLevel 3, fire stays on 41 instead of opening the inventory.
        GameDriver.atomically(() -> d.rooms[6].dirtLevel = 3);
        GameDriver.draw(g);
        GameDriver.key(-5);
        assertEquals("a dirty room takes no tool", 41, g.gameState.current);
    }

    @Test
    public void theRightSoftKeyTakesAToolBackIntoTheInventory() {
        HellKing g = game(true);
        GameData d = g.gameData;
        SaveData r = toolInCave7(g);
        GameDriver.key(g, 55, 41);
        GameDriver.draw(g);
        // The right soft key on a filled slot empties it and keeps screen 41; the loop then looks
        // for the same kind, level and wear of 60 among the items.
        GameDriver.key(-7, "the slot emptied", () -> r.slots[0].kind == 0);
        boolean back = false;
        for (Item i : d.items) {
            back |= i.kind == 2 && i.level == 1 && i.payload[0] == 60;
        }
        assertTrue("the tool with its wear", back);
        assertEquals(41, g.gameState.current);
    }

    @Test
    public void zeroCleansTheRoomForTheLevelsPrice() {
        HellKing g = game(true);
        GameData d = g.gameData;
        SaveData r = d.rooms[6];
        GameDriver.atomically(() -> r.dirtLevel = 4);
        GameDriver.key(g, 55, 41);
        // '0' raises the cleaning offer (dialogState 1) and '1' pays cleaningPrices[0] out of the
        // new game's 1000 gold, clearing the dirt.
        GameDriver.key(48, "the cleaning offer", () -> d.dialogState == 1);
        GameDriver.draw(g);
        GameDriver.key(49, "paid", () -> d.dialogState == 0);
        assertEquals(1000 - d.cleaningPrices[0], d.gold);
        assertEquals(0, r.dirtLevel);
        GameDriver.atomically(() -> {
            d.gold = 10;
            r.dirtLevel = 2;
        });
        GameDriver.key(48, "the cleaning offer", () -> d.dialogState == 1);
        // With only 10 gold, fire on the offer gives the not-enough-money notice (dialogState 2),
        // and closing it leaves gold and dirt unchanged.
        GameDriver.key(-5, "not enough money", () -> d.dialogState == 2);
        GameDriver.draw(g);
        GameDriver.key(-5, "closed", () -> d.dialogState == 0);
        assertEquals(10, d.gold);
        assertEquals(2, r.dirtLevel);
    }

    @Test
    public void digitsSwitchToAnotherEmptyCaveAndTheSameDigitLeaves() {
        HellKing g = game(true);
        GameData d = g.gameData;
        GameDriver.key(g, 55, 41);
        // '8' switches to cave 8 (index 7) while staying on 41; pressing '8' again leaves for 40.
        GameDriver.key(56, "cave 8", () -> d.selectedRoom == 7);
        GameDriver.draw(g);
        GameDriver.key(g, 56, 40);
    }

    @Test
    public void starAndHashOpenInfoAndGuideAndComeBack() {
        HellKing g = game(true);
        toolInCave7(g);
        GameDriver.key(g, 55, 41);
        // '*' opens info screen 44 and the right soft key returns; '#' opens guide screen 49 and
        // fire returns.
        GameDriver.key(g, 42, 44);
        GameDriver.key(g, -7, 41);
        GameDriver.draw(g);
        GameDriver.key(g, 35, 49);
        GameDriver.key(g, -5, 41);
        GameDriver.draw(g);
    }
}
