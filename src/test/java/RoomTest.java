import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Screen 41: a cave's room, its tool slots and its cleaning. */
public class RoomTest {

    /** A new game at screen 40, the screen-40 hints seen and the day clock rewound. */
    private static HellKing game(boolean roomHintSeen) {
        HellKing g;
        try {
            g = GameDriver.newGame();
        } catch (AssertionError lostKey) { // a key landing while the last one is cleared is lost
            g = GameDriver.newGame();
        }
        GameData d = g.gameData;
        GameDriver.atomically(() -> {
            d.flags[0] = d.flags[2] = d.flags[3] = d.flags[4] = true;
            d.flags[1] = roomHintSeen;
            d.dialog = 0;
            d.steps = 1;
        });
        return g;
    }

    /** A key, then a wait until the game has answered it and cleared it. */
    private static void press(int code, String what, GameDriver.Condition answered) {
        GameDriver.key(code);
        GameDriver.waitFor(what, () -> answered.holds() && HellKing.pendingValue == -500);
    }

    private static void press(HellKing g, int code, int screen) {
        press(code, "screen " + screen, () -> g.gameState.current == screen);
    }

    /** Paints the game screen once; an exception in its paint fails the test. */
    private static void paint(HellKing g) {
        Image img = Image.createImage(176, 208);
        GameDriver.atomically(() -> GameScreen.drawScene(img.getGraphics(), g));
    }

    /** Cave 7 (an owned, empty one) holding a grade-1 tool of kind 2, worn to 60, in slot 0. */
    private static SaveData toolInCave7(HellKing g) {
        SaveData r = g.gameData.rooms[6];
        GameDriver.atomically(() -> {
            r.slots[0].row = 2;
            r.slots[0].count = 1;
            r.slots[0].column = 60;
        });
        return r;
    }

    @Test
    public void aDigitOnAnEmptyCaveOpensItsRoomWithAOneTimeHint() {
        HellKing g = game(false);
        GameData d = g.gameData;
        SaveData r = toolInCave7(g);
        GameDriver.atomically(() -> r.dirtLevel = 3);
        press(g, 55, 41);
        GameDriver.waitFor("the hint", () -> d.dialogState == 3);
        assertEquals(6, d.selectedRoom);
        paint(g);
        press(-5, "the hint closed", () -> d.dialogState == 0 && d.flags[1]);
        press(-1, "slot 1", () -> d.cursor == 1);
        press(-1, "the exit spot", () -> d.cursor == 5);
        paint(g);
        press(g, -5, 40);
        assertEquals(0, d.cursor);
        press(g, 55, 41);
        GameDriver.waitFor("the room", () -> d.roomImage != null && d.roomTimer > 1);
        assertEquals("no hint the second time", 0, d.dialogState);
        press(-1, "the empty slot 1", () -> d.cursor == 1);
        press(g, -7, 40);
    }

    @Test
    public void fireOrTheLeftSoftKeyOnASlotOpensTheInventoryToPlaceATool() {
        HellKing g = game(true);
        GameData d = g.gameData;
        press(g, 55, 41);
        press(g, -5, 48);
        assertEquals("place mode", 0, d.sellStep);
        press(g, -7, 41);
        paint(g);
        press(g, -6, 48);
        press(g, -7, 41);
    }

    @Test
    public void theRightSoftKeyTakesAToolBackIntoTheInventory() {
        HellKing g = game(true);
        GameData d = g.gameData;
        SaveData r = toolInCave7(g);
        press(g, 55, 41);
        paint(g);
        press(-7, "the slot emptied", () -> r.slots[0].row == 0);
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
        press(g, 55, 41);
        press(48, "the cleaning offer", () -> d.dialogState == 1);
        paint(g);
        press(49, "paid", () -> d.dialogState == 0);
        assertEquals(1000 - d.cleaningPrices[0], d.gold);
        assertEquals(0, r.dirtLevel);
        GameDriver.atomically(() -> {
            d.gold = 10;
            r.dirtLevel = 2;
        });
        press(48, "the cleaning offer", () -> d.dialogState == 1);
        press(-5, "not enough money", () -> d.dialogState == 2);
        paint(g);
        press(-5, "closed", () -> d.dialogState == 0);
        assertEquals(10, d.gold);
        assertEquals(2, r.dirtLevel);
    }

    @Test
    public void digitsSwitchToAnotherEmptyCaveAndTheSameDigitLeaves() {
        HellKing g = game(true);
        GameData d = g.gameData;
        press(g, 55, 41);
        press(56, "cave 8", () -> d.selectedRoom == 7);
        paint(g);
        press(g, 56, 40);
    }

    @Test
    public void starAndHashOpenInfoAndGuideAndComeBack() {
        HellKing g = game(true);
        toolInCave7(g);
        press(g, 55, 41);
        press(g, 42, 44);
        press(g, -7, 41);
        paint(g);
        press(g, 35, 49);
        press(g, -5, 41);
        paint(g);
    }
}
