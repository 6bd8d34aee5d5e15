/*
 * Drives the title screen and main menu of a running HellKing with GameDriver key presses. It
 * checks the cursor held in frameCounter, the pages the menu opens on a GameCanvas, the looped
 * MIDI player the sound setting controls, and the exit box. openPage presses down until the cursor
 * reaches an item, selects it and waits for the page to load. assertShows checks drawn text by
 * rendering it again in the game's font and comparing pixels.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {

    @Test
    public void upDownAndBackMoveThroughItemsAndSubItems() {
        HellKing game = GameDriver.start();
        GameDriver.waitFor("the title", () -> game.currentScreen instanceof TitleCanvas);
        // The title runs for 800 ms before fire moves on to the menu.
        GameDriver.sleep(800);
        GameDriver.key(-5);
        GameDriver.waitFor("the menu", () -> game.currentScreen instanceof MainCanvas && game.frameCounter == 1);
        // A fire press while the menu is still animating in is ignored, so frameCounter stays at
        // item 1.
        GameDriver.key(-5);
        assertEquals("no selection before the menu has animated in", 1, game.frameCounter);
        GameDriver.waitFor("the menu to animate in", () -> ((MainCanvas) game.currentScreen).tick > 24);
        // Each pair is a key and the item or sub-item frameCounter must show after it: 8 moves
        // down and 2 up like the arrows, up from 1 wraps to 6, 5 or the left soft key opens
        // sub-items (1 to 10, 2 to 20), and the right soft key returns to the parent item.
        int[][] steps = {{-2, 2}, {56, 3}, {-1, 2}, {50, 1}, {-1, 6}, {-2, 1},
            {53, 10}, {-2, 11}, {-2, 10}, {-1, 11}, {-7, 1}, {-2, 2}, {-6, 20}, {50, 21}, {56, 20}, {-7, 2}};
        for (int[] s : steps) {
            GameDriver.key(s[0]);
            assertEquals("after key " + s[0], s[1], game.frameCounter);
        }
        // Only the cursor moved: the current screen is still gameScreen.
        assertSame(game.gameScreen, game.currentScreen);
    }

    @Test
    public void soundPageTurnsTheLoopedMusicOnAndOffForTheMenuAndThePages() {
        HellKing game = GameDriver.toMainMenu();
        assertNull("music starts off", game.midiPlayer);
        openPage(game, 3, 1);
        // On the sound page (item 3, slot 1), right (-4) sets counter 0, which turns the music on.
        GameDriver.key(-4);
        assertEquals(0, game.gameData.counter);
        GameDriver.key(-7);
        GameDriver.waitFor("the menu and its music", () -> game.currentScreen == game.gameScreen && playing(game));
        // Mode 2 is the main menu.
        assertEquals(2, game.gameState.mode);
        // With the sound on, the pages play it too, and the menu again after them.
        openPage(game, 4, 2);
        GameDriver.waitFor("the music on the records page", () -> playing(game));
        GameDriver.key(-7);
        GameDriver.waitFor("the menu and its music", () -> game.currentScreen == game.gameScreen && playing(game));
        openPage(game, 3, 1);
        GameDriver.waitFor("the music on the sound page", () -> playing(game));
        // 54, the digit 6, sets counter 1, and the player stops while the page is still open.
        GameDriver.key(54);
        assertEquals(1, game.gameData.counter);
        GameDriver.waitFor("the music to stop", () -> game.midiPlayer == null);
        GameDriver.key(-7);
        // With the sound off, going back to the menu leaves musicRequest at 0 and creates no
        // player.
        GameDriver.waitFor("the menu", () -> game.frameCounter == 1 && HellKing.musicRequest == 0);
        assertNull("off stays off", game.midiPlayer);
    }

    @Test
    public void hideShowAndPauseStartStopAndRestartTheMusic() throws Exception {
        HellKing game = GameDriver.toMainMenu();
        GameDriver.atomically(() -> {
            game.gameData.counter = 0;
            HellKing.musicRequest = 0;
            // Showing another Displayable hides the game canvas; its hideNotify sets musicRequest
            // 1 and releases the player.
            game.display.setCurrent(new Form("call"));
        });
        GameDriver.waitFor("hideNotify", () -> HellKing.musicRequest == 1);
        assertNull(game.midiPlayer);
        // Bringing the canvas back runs showNotify, which clears musicRequest so the loop can
        // start the music again.
        GameDriver.atomically(() -> game.display.setCurrent(game.currentScreen));
        GameDriver.waitFor("showNotify and the loop to replay", () -> HellKing.musicRequest == 0 && playing(game));
        // pauseApp releases the player and clears gameThread; startApp plays the music again at
        // once and restarts the loop, which shows as tick advancing.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertNull(game.midiPlayer);
        assertNull(game.gameThread);
        MIDletBridge.getMIDletAccess().startApp();
        assertTrue(playing(game));
        int tick = ((MainCanvas) game.currentScreen).tick;
        GameDriver.waitFor("the loop to run again", () -> ((MainCanvas) game.currentScreen).tick > tick);
    }

    @Test
    public void aboutAndRecordsPagesShowAndReturn() {
        HellKing game = GameDriver.toMainMenu();
        openPage(game, 4, 2);
        GameDriver.key(-7);
        GameDriver.waitFor("the menu", () -> game.currentScreen == game.gameScreen && game.gameState.mode == 2);
        // Waiting for the title banner makes sure the menu has reloaded its images before the
        // records page opens.
        GameDriver.waitFor("the menu images", () -> game.frameCounter == 1 && game.gameScreen.titleBanner != null);
        GameDriver.atomically(() -> game.gameData.battleCount = 4);
        openPage(game, 5, 3);
        // The day is drawn as battleCount + 1, so 4 shows as 5, anchored TOP|LEFT (20) at (130,
        // 60); only columns from 120 are compared.
        assertShows("5\u65e5", 130, 60, 20, 120);
    }

    @Test
    public void infoBoxShowsTheDay() {
        HellKing game = GameDriver.newGame();
        GameDriver.atomically(() -> game.gameData.battleCount = 4);
        GameDriver.waitFor("the first hint", () -> game.gameData.dialog == 10);
        // Fire closes the first hint; 42, '*', then opens the info box, screen 44.
        GameDriver.key(-5);
        GameDriver.key(42);
        GameDriver.waitFor("the info box", () -> game.gameState.current == 44);
        assertShows("5\u65e5", 130, 60, 20, 120);
    }

    @Test
    public void helpPagesPageWithLeftAndRight() {
        HellKing game = GameDriver.toMainMenu();
        // Down then fire opens item 2's sub-items, where openPage finds help sub-item 20.
        GameDriver.key(-2);
        GameDriver.key(-5);
        openPage(game, 20, 4);
        // spriteCount is the page: right (-4) and 6 (54) go forward, left (-3) and 4 (52) go back,
        // wrapping over the intro's seven pages, 0..6.
        int[][] intro = {{-4, 1}, {54, 2}, {54, 3}, {54, 4}, {54, 5}, {54, 6}, {-4, 0}, {-3, 6}, {52, 5}};
        for (int[] s : intro) {
            GameDriver.key(s[0]);
            assertEquals("intro after key " + s[0], s[1], game.spriteCount);
        }
        GameDriver.key(-7);
        GameDriver.waitFor("the help sub-menu", () -> game.currentScreen == game.gameScreen && game.frameCounter == 20);
        GameDriver.key(-2);
        openPage(game, 21, 5);
        // The controls help has three pages, 0..2, with the same keys and the same wrap.
        int[][] controls = {{54, 1}, {-4, 2}, {54, 0}, {52, 2}, {-3, 1}, {-3, 0}, {-3, 2}};
        for (int[] s : controls) {
            GameDriver.key(s[0]);
            assertEquals("controls after key " + s[0], s[1], game.spriteCount);
        }
        // Anchor 17 is HCENTER|TOP: the line is centred at x 88 and compared across the full
        // width.
        assertShows("0=\u62ff\u53d6\u94a5\u5319", 88, 94, 17, 0);
    }

    @Test
    public void exitBoxClosesWithTwoOrBack() {
        HellKing game = GameDriver.toMainMenu();
        // Up from item 1 wraps to item 6, the exit item.
        GameDriver.key(-1);
        // Both 50, the digit 2, and the right soft key close the box and leave the cursor on 6.
        for (int close : new int[] {50, -7}) {
            GameDriver.key(-5);
            assertEquals(7, game.frameCounter);
            assertEquals(1, game.gameScreen.exitDialogOpen);
            GameDriver.key(close);
            assertEquals(6, game.frameCounter);
            assertEquals(0, game.gameScreen.exitDialogOpen);
        }
        // Down wraps from 6 back to 1, showing the closed box no longer takes the keys.
        GameDriver.key(-2);
        assertEquals("the menu moves again", 1, game.frameCounter);
    }

    @Test
    public void exitBoxQuitsTheMidletWithOneFiveOrASoftKey() {
        // Each key gets a fresh game, because each one ends the MIDlet.
        for (int quit : new int[] {49, 53, -5, -6}) {
            HellKing game = GameDriver.toMainMenu();
            GameDriver.key(-1);
            // 53, the digit 5, opens the exit box as fire does.
            GameDriver.key(53);
            assertEquals(7, game.frameCounter);
            GameDriver.key(quit);
            // gameThread null tells the loop to end, a null MIDlet context shows it was destroyed,
            // and screen and mode stay on the main menu.
            assertNull("the loop is told to end, key " + quit, game.gameThread);
            assertNull("destroyed, key " + quit, MIDletBridge.getMIDletContext(game));
            assertSame("no page opens after quitting, key " + quit, game.gameScreen, game.currentScreen);
            assertEquals(2, game.gameState.mode);
        }
    }

    /** Moves the cursor from the menu to item (or sub-item) and selects it: a page opens. */
    private static void openPage(HellKing game, int item, int slot) {
        // At most six presses, enough to cycle through the six main items.
        for (int i = 0; i < 6 && game.frameCounter != item; i++) {
            GameDriver.key(-2);
        }
        assertEquals(item, game.frameCounter);
        GameDriver.key(-5);
        GameDriver.waitFor("page " + slot, () -> game.currentScreen instanceof GameCanvas && game.gameState.mode == 20);
        assertEquals(slot, game.selectedSlot);
        // loadingState 1 and a background image mean the page has loaded and can be drawn and
        // compared.
        GameDriver.waitFor("the page to load", () -> GameCanvas.loadingState == 1 && game.bgImage != null);
    }

    private static boolean playing(HellKing game) {
        Player p = game.midiPlayer;
        return p != null && p.getState() == Player.STARTED;
    }

    /** The screen shows text at (x, y) as the game's font draws it: the band from x `left` matches. */
    private static void assertShows(String text, int x, int y, int anchor, int left) {
        // The reference holds only the text, white on black, in the small plain system font
        // (Font.getFont(0, 0, 8)).
        Image ref = Image.createImage(176, 208);
        Graphics g = ref.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(0, 0, 8));
        g.drawString(text, x, y, anchor);
        // The band is the font's height from y and runs from column left to the right edge; for
        // left 120 it is 56 pixels wide.
        int w = 176 - left;
        int h = g.getFont().getHeight();
        int[] want = new int[w * h];
        int[] got = new int[w * h];
        ref.getRGB(want, 0, w, left, y, w, h);
        GameDriver.paint().getRGB(got, 0, w, left, y, w, h);
        assertArrayEquals(text, want, got);
    }
}
