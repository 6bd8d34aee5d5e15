/*
 * Draws and drives an in-game menu of five rows over the game scene. The first paint shows only a
 * loading text. Later paints load the menu images whenever menuItems is null, tile a background,
 * draw the rows and a framed label for gameData.selectedRow, and then draw any prompt chosen by
 * gameData.menuState. keyPressed only stores a key. handleKey moves the row, opens the
 * overwrite-save or quit prompt, or leaves for a GameScreen or MainCanvas. Every exit keeps one
 * order: finish pending paints, release the images, then show the new screen.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameMenuCanvas extends FullCanvas {
    /**
     * All menu state lives in this game's gameData, which the static paint and key methods reach
     * through their game argument.
     */
    public HellKing game;
    public static int menuFrameCount;
    public static int menuCount;
    /**
     * It is 0 until a paint has shown the loading text, then 1; paintMenu reads it to choose
     * between that text and the full menu.
     */
    public static int loadingState;

    public GameMenuCanvas(HellKing game){
        this.game = game;
    }

    /**
     * Only a stop made by hideNotify is turned into request 2; other values are left alone.
     */
    public void showNotify(){
        if(HellKing.musicRequest == 1)
            HellKing.musicRequest = 2;
    }

    /**
     * Runs when the canvas leaves the display. Setting the request before stopping the music lets
     * showNotify tell this stop from any other.
     */
    public void hideNotify(){
        HellKing.musicRequest = 1;
        game.stopMusic();//停止声音
    }

    public void paint(Graphics g){
        paintMenu(game,g);
    }

    /**
     * The in-game scene is drawn first, so both the loading branch's black fill and the menu tiles
     * cover it.
     */
    public static void paintMenu(HellKing game,Graphics g){
        int j = 0;
        GameScreen.drawScene(g, game);
        // The first paint only shows the loading text and sets loadingState. Images load on a
        // later paint, so the text is already on screen during the load.
        if (loadingState != 0) {
            // releaseMenuImages nulls menuItems, which makes this reload the set.
            if (game.gameData.menuItems == null) {
                loadMenuImages(game);
            }
            // Tiles the 176x208 screen, with +1 covering a partial last tile. Example: a 32px tile
            // gives 6 columns (192px) and 7 rows (224px).
            int maxJ = (208 / game.gameData.menuTileImage.getHeight()) + 1;
            int j2 = 0;
            while (j2 < (176 / game.gameData.menuTileImage.getWidth()) + 1) {
                for (j = 0; j < maxJ; j++) {
                    g.drawImage(game.gameData.menuTileImage, game.gameData.menuTileImage.getWidth() * j2, j * game.gameData.menuTileImage.getHeight(), 20);
                }
                j2++;
            }
            // Five menu rows, 25px apart from y 41; handleKey wraps selectedRow over the same 0..4
            // range.
            for (int i2 = 0; i2 < 5; i2++) {
                game.drawHorizontalFrame(g, game.gameData.menuItems, i2, menuFrameCount, 59, (25 * i2) + 41);
            }

            // A magenta 42x25 box with a 40x23 black inside leaves a 1px border around the
            // selected row.
            g.setColor(248, 14, 245);
            // Row 3, for example, puts the box at y 116 and its black inside at 93,117.
            g.fillRect(92, game.gameData.selectedRow * 25 + 41, 42, 25);
            g.setColor(0, 0, 0);

            g.fillRect(93, (game.gameData.selectedRow * 25 + 41) + 1, 40, 23);
            // the selector strip holds one label per row; shift it so the selected label shows in the clip
            switch (game.gameData.selectedRow) {
                case 0:
                    g.setClip(93, (game.gameData.selectedRow * 25 + 41) + 6, 26, 12);
                    g.drawImage(game.gameData.selectorImage, 93, (game.gameData.selectedRow * 25 + 41) + 6, 20);
                    break;
                case 1:
                    g.setClip(93, (game.gameData.selectedRow * 25 + 41) + 6, 26, 12);
                    g.drawImage(game.gameData.selectorImage, 93 - 25, (game.gameData.selectedRow * 25 + 41) + 6, 20);
                    break;
                case 2:
                    // Row 2 draws the strip at x 41, so strip columns 52 to 80 fall inside the
                    // 29px clip starting at x 93; the other rows use a 26px clip.
                    g.setClip(93, (game.gameData.selectedRow * 25 + 41) + 6, 29, 12);
                    g.drawImage(game.gameData.selectorImage, 93 - 52, (game.gameData.selectedRow * 25 + 41) + 6, 20);
                    break;
                case 3:
                    g.setClip(93, (game.gameData.selectedRow * 25 + 41) + 6, 26, 12);
                    g.drawImage(game.gameData.selectorImage, 93 - 80, (game.gameData.selectedRow * 25 + 41) + 6, 20);
                    break;
                case 4:
                    g.setClip(93, (game.gameData.selectedRow * 25 + 41) + 6, 26, 12);
                    g.drawImage(game.gameData.selectorImage, 93 - 110, (game.gameData.selectedRow * 25 + 41) + 6, 20);
                    break;
            }
            // Must come after the selector drawing, because it resets the narrowed clip before
            // drawing a prompt.
            paintPrompt(g, game);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            g.setColor(255, 255, 255);
            // Anchor 65 is HCENTER | BASELINE, centering the text on 88,104, the middle of the
            // 176x208 screen.
            g.drawString("载入...", 88, 104, 65);
            loadingState = 1;
        }

    }

    /**
     * menuState 1 asks to overwrite the record, 2 reports it written, 3 asks to quit, and 0 draws
     * nothing. Each case widens the clip back to the full screen first, since paintMenu leaves it
     * on the selector label. Anchor 17 is TOP | HCENTER.
     */
    public static void paintPrompt(Graphics g,HellKing game){
        switch (game.gameData.menuState){
            case 1:{
                g.setClip(0, 0, 176, 208);
                // The panel goes at game.dialogX(), y 28, with anchor 20 (TOP | LEFT), and the
                // text is centred on x 88 over it.
                g.drawImage(game.gameData.panelImage, game.dialogX(), 28, 20);
                g.drawString("纪录会消失", 88, 57, 17);
                g.drawString("继续吗?", 88, 72, 17);
                // The two choices match handleKey in menuState 1: '1' or select confirms, and '2'
                // or -7 cancels.
                g.drawString("1.是            2.否", 88, 110, 17);
                break;
            }
            case 2:
            {
                g.setClip(0, 0, 176, 208);
                g.drawImage(game.gameData.panelImage, game.dialogX(), 28, 20);
                // Any key in menuState 2 returns to the menu, so this single label carries no key
                // number.
                g.drawString("纪录完毕.", 88, 57, 17);
                g.drawString("确定", 88, 110, 17);
                break;
            }
            case 3:
            {
                g.setClip(0, 0, 176, 208);
                g.drawImage(game.gameData.panelImage, game.dialogX(), 28, 20);
                g.drawString("退出游戏?", 88, 50, 17);
                g.drawString("1.是           2.否", 88, 110, 17);
                break;
            }
        }
    }

    public void keyPressed(int key){
        // Only records the key in HellKing.pendingValue; the menu reacts in handleKey.
        HellKing.pendingValue = key;
    }

    /**
     * Lets a caller that holds the canvas reach the static handleKey with this canvas's game.
     */
    public void onKey(int key){
        handleKey(game,key);
    }

    /**
     * menuState is checked first. While a prompt shows, the row keys do nothing and only that
     * prompt's keys count; keys not listed are ignored in every state.
     */
    public static void handleKey(HellKing game,int key){
        switch (game.gameData.menuState){
            case 0:
            {
                // There are five rows, 0 to 4, matching what paintMenu draws.
                int maxRow = 4;
                // -5 and -6 confirm, -7 goes back, and -1 and -2 move. The 49 and 50 used in
                // prompts are the '1' and '2' number keys.
                switch (key){
                    // Acts the same as row 0: it releases the images and returns to a new
                    // GameScreen in mode 4.
                    case -7:{//返回.
                        game.currentScreen.serviceRepaints();
                        releaseMenuImages(game);
                        game.gameState.mode = 4;
                        game.currentScreen = new GameScreen(game);
                        game.display.setCurrent(game.currentScreen);
                        break;
                    }
                    case -6:
                    case -5: {//OK键
                        switch (game.gameData.selectedRow) {
                            case 0://继续
                            {
                                // Let any pending paint finish before the images are released, so
                                // none runs against nulled fields.
                                game.currentScreen.serviceRepaints();
                                releaseMenuImages(game);
                                game.gameState.mode = 4;
                                game.currentScreen = new GameScreen(game);
                                game.display.setCurrent(game.currentScreen);
                                break;
                            }
                            case 1:
                            {

                                // Rows 1 and 3 differ only in selectedSlot, 5 here and 1 there,
                                // and row 3 also clears GameCanvas.loadingState. Both keep the
                                // current screen in previous before switching to screen 20.
                                game.currentScreen.serviceRepaints();
                                releaseMenuImages(game);
                                game.selectedSlot = 5;
                                game.gameState.previous = game.gameState.current;
                                game.gameState.current = 20;
                                game.spriteCount = 0;
                                game.gameState.mode = 4;
                                game.currentScreen = new GameScreen(game);
                                game.display.setCurrent(game.currentScreen);
                                break;
                            }
                            case 2:
                            {
                                // Rows 2 and 4 keep the images loaded and only open a prompt,
                                // which paintPrompt draws over the menu: row 2 opens the quit
                                // question and row 4 the overwrite question.
                                GameCanvas.loadingState = 0;
                                game.gameData.menuState = 3;
                                break;
                            }
                            case 3:
                            {
                                game.currentScreen.serviceRepaints();
                                GameCanvas.loadingState = 0;
                                releaseMenuImages(game);
                                game.selectedSlot = 1;
                                game.gameState.previous = game.gameState.current;//保存延时
                                game.gameState.current = 20;
                                game.spriteCount = 0;
                                game.gameState.mode = 4;
                                game.currentScreen = new GameScreen(game);
                                game.display.setCurrent(game.currentScreen);
                                break;
                            }
                            case 4:
                            {
                                GameCanvas.loadingState = 0;
                                game.gameData.menuState = 1;
                                break;
                            }
                        }
                        break;
                    }
                    case -2:{//下
                        // Moving past the last row wraps to the first and back again.
                        if (game.gameData.selectedRow < maxRow) {
                            game.gameData.selectedRow++;
                        } else {
                            game.gameData.selectedRow = 0;
                        }
                        break;
                    }
                    case -1:{//上
                        if (game.gameData.selectedRow > 0) {
                            game.gameData.selectedRow--;
                        } else {
                            game.gameData.selectedRow = maxRow;
                        }
                        break;
                    }
                }
                break;
            }
            case 1:{
                switch (key){
                    // Select or '1' confirms; the -7 key or '2' cancels.
                    case -5:
                    case 49:{//1.
                        // The record is written before the state moves to 2, so the finished
                        // notice shows only after overwriteSave returns.
                        game.overwriteSave();
                        game.gameData.menuState = 2;
                        break;
                    }
                    case -7:
                    case 50:{//2.
                        game.gameData.menuState = 0;
                        break;
                    }
                }
                break;
            }
            // Any key dismisses the notice.
            case 2:{//确认.
                game.gameData.menuState = 0;
                break;
            }
            case 3:{
                switch (key){
                    case -5:
                    case 49:{//1.
                        // Leaving the game: the pending paint finishes, the images and prompt
                        // state are cleared, and hasSave becomes false. A new MainCanvas is then
                        // shown in mode 2 with frameCounter 1.
                        game.currentScreen.serviceRepaints();
                        MainCanvas.loaded = 0;
                        game.currentScreen = null;
                        releaseMenuImages(game);
                        game.hasSave = false;
                        game.frameCounter = 1;
                        game.gameState.mode = 2;
                        game.currentScreen = new MainCanvas(game);
                        game.display.setCurrent(game.currentScreen);
                        break;
                    }
                    case -7:
                    case 50: {//2.
                        game.gameData.menuState = 0;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Called from paintMenu whenever menuItems is null.
     */
    public static void loadMenuImages(HellKing game){
        // Collects first, so memory freed by earlier screens is back before the four images are
        // read.
        System.gc();
        try {
            game.gameData.menuItems = game.pak.loadImage(147);
            game.gameData.selectorImage = game.pak.loadImage(149);
            game.gameData.menuFrame = game.pak.loadImage(148);
            game.gameData.menuTileImage = game.pak.loadImage(8);
            // Reached only when all four loads succeed. If the first load throws, menuItems stays
            // null and the next paint calls this method again.
            game.gameData.selectedRow = 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Set whether or not the loads succeeded.
        menuFrameCount = 5;
        menuCount = 5;
    }

    /**
     * Also resets row and prompt state, so the menu reopens on row 0 with no prompt.
     */
    public static void releaseMenuImages(HellKing game){
        game.gameData.selectedRow = 0;
        game.gameData.menuState = 0;
        game.gameData.menuItems = null;
        game.gameData.selectorImage = null;
        game.gameData.menuFrame = null;
        game.gameData.menuTileImage = null;
        // Runs after the fields are nulled, so nothing here still holds the images when collection
        // is requested.
        System.gc();
    }
}
