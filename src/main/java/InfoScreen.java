/*
 * Draws a full-screen statistics page over a tiled background, and returns to the previous game
 * state on one key. drawInfoBox loads the background image when it is missing. onKey drops that
 * image again and then restores gameData.savedState, so the image stays in gameData only while the
 * page is in use.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class InfoScreen {

    public static void drawInfoBox(HellKing hellKing, Graphics graphics) {
        byte b = 0;
        int n = 0;
        final String[] array = {"\u7a7a", "\u51b0", "\u706b", "\u70bc"};
        graphics.getFont().getHeight();
        if (hellKing.gameData.backgroundImage == null) {
            loadImage(hellKing);
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        // The loop tiles enough copies to span the 176-pixel width: a 50-pixel tile gives 176/50+1
        // = 4 copies covering 200 pixels. The lower row starts half a tile above the bottom edge,
        // so only its top half shows.
        for (int i = 0; i < 176 / hellKing.gameData.backgroundImage.getWidth() + 1; ++i) {
            graphics.drawImage(hellKing.gameData.backgroundImage, i * hellKing.gameData.backgroundImage.getWidth(), 0, 20);
            graphics.drawImage(hellKing.gameData.backgroundImage, i * hellKing.gameData.backgroundImage.getWidth(), 208 - hellKing.gameData.backgroundImage.getHeight() / 2, 20);
        }
        // The colour is still black from the clear above, so this draws a black 60x20 box centred
        // on x=88 (58+30).
        graphics.fillRect(58, (hellKing.gameData.backgroundImage.getHeight() - 20) / 2, 60, 20);
        graphics.setColor(16777215);
        final Font font = Font.getFont(0, 0, 8);
        graphics.setColor(255, 255, 255);
        graphics.setFont(font);
        graphics.drawString("\u4fe1\u606f\u7bb1", 60, 4, 20);
        graphics.drawString("\u7b49\u7ea7", 0, 40, 20);
        // level indexes the four-entry name table directly, so it must be 0 to 3.
        graphics.drawString("" + array[hellKing.gameData.level], 130, 40, 20);
        graphics.drawString("\u65e5\u671f", 0, 60, 20);
        // battleCount is zero-based, so the page shows it plus one.
        graphics.drawString("" + (hellKing.gameData.battleCount + 1) + "\u65e5", 130, 60, 20);
        graphics.drawString("\u6210\u529f", 0, 80, 20);
        graphics.drawString("" + hellKing.gameData.successes + "\u6b21", 130, 80, 20);
        graphics.drawString("\u5931\u8d25", 0, 100, 20);
        graphics.drawString("" + hellKing.gameData.failures + "\u6b21", 130, 100, 20);
        graphics.drawString("\u8fde\u7eed", 0, 120, 20);
        graphics.drawString("" + hellKing.gameData.streak + "\u6b21", 130, 120, 20);
        graphics.drawString("\u623f\u95f4\u94a5\u5319", 0, 140, 20);
        graphics.drawString("" + hellKing.gameData.keys + "\u628a", 130, 140, 20);
        graphics.setColor(0);
    }

    public static void onKey(HellKing hellKing, int n) {
        switch (n) {
            case -7: {
                // Pending paints are flushed before the image is dropped and the state restored,
                // so a queued paint of this page cannot run afterwards and reload it.
                hellKing.currentScreen.serviceRepaints();
                unloadImage(hellKing);
                hellKing.gameState.current = hellKing.gameData.savedState;
                hellKing.currentScreen.repaint();
                break;
            }
        }
    }

    public static void loadImage(HellKing hellKing) {
        // A collection runs first to free memory; a failed load is only printed and leaves
        // backgroundImage unchanged.
        System.gc();
        try {
            hellKing.gameData.backgroundImage = hellKing.pak.loadImage(15);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void unloadImage(HellKing hellKing) {
        hellKing.gameData.backgroundImage = null;
        System.gc();
    }
}
