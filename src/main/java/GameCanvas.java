/*
 * A full-screen canvas that paints one of several info pages, chosen by game.selectedSlot, and
 * changes which page or frame is shown on key presses. While loadingState is 0, a paint shows only
 * a loading message and sets it to 1. Later paints load the frame images through loadImages if
 * bgImage is null, then draw the frame, the page for the slot, and the coin overlays. Key presses
 * are stored in HellKing.pendingValue and are acted on only through dispatchKey and handleKey,
 * which respond only when gameState.mode or gameState.current is 20. releaseImages clears the
 * images, so the next paint loads them again.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas {

    /**
     * Owner of all shared state; the static helpers receive it as a parameter instead of reading
     * this field.
     */
    public HellKing game;

    /**
     * Static, so every instance and drawScreen share it: 0 makes the next paint draw only the
     * loading text and set it to 1, so the images load on a later paint, after that text has been
     * shown.
     */
    public static int loadingState;

    public GameCanvas(HellKing game) {
        this.game = game;
    }

    /**
     * All drawing state comes from game, so the static drawScreen can do the whole paint.
     */
    public void paint(Graphics g) {
        GameCanvas.drawScreen(this.game, g);
    }

    /**
     * Music is started each time this canvas becomes visible.
     */
    public void showNotify() {
        game.playMusic();
    }

    public void hideNotify() {
        // The game's own change of canvas has already started the menu's music.
        if (game.currentScreen == this)
            game.stopMusic();
    }

    public static void drawScreen(HellKing game, Graphics g) {
        g.setFont(Font.getFont(0, 0, 8));
        Image imageData = null;
        Image image1 = null;
        Image image2 = null;
        // Indexed by gameData.level on the slot 3 page, so only levels 0 to 3 have a name.
        String[] levelNames = new String[] { "空", "冰", "火", "炼" };
        g.setColor(0);
        // Clears the full 176x208 screen before every page, so nothing from the previous page
        // remains.
        g.fillRect(0, 0, 176, 208);
        if (loadingState == 0) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            g.setColor(255, 255, 255);
            g.setFont(Font.getFont(0, 0, 8));
            // Anchor 65 is HCENTER|BASELINE, so the text is centred on (88,104), the middle of the
            // screen.
            g.drawString("载入...", 88, 104, 65);
            loadingState = 1;
            return;
        }
        // loadImages sets all four frame images together, so a null bgImage stands for the set
        // being unloaded, as after releaseImages.
        if (game.bgImage == null) {
            loadImages(game);
        }
        // Anchor 20 is TOP|LEFT; the same anchor is used for every image and for the stats text
        // below.
        g.drawImage(game.bgImage, 135, 0, 20);
        g.drawImage(game.lifeImage, 0, 0, 20);
        // Only slots 1 to 6 add a page; any other value gets just the frame and the coin overlays.
        switch (game.selectedSlot) {
            case 1: {
                try {
                    // These two images are loaded from pak on every paint of this slot and are not
                    // kept between paints.
                    image2 = game.pak.loadImage(138);
                    image1 = game.pak.loadImage(139);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int fade = 2;
                g.drawImage(image2, 35, 110, 20);
                // handleKey keeps counter at 0 or 1 for this slot: 0 gives 0 % 10 == 0 and draws
                // frame 1, while 1 takes the else branch, draws frame 0 and calls stopMusic.
                if (game.gameData.counter % 10 == 0) {
                    game.drawHorizontalFrame(g, image1, 1, fade, 75, 80);
                } else {
                    game.drawHorizontalFrame(g, image1, 0, fade, 75, 80);
                    game.stopMusic();
                }
                // x = 88 - width / 2 centres the heart image; for a width of 40 it starts at x 68.
                // The third argument differs per page: 2, 10, 8, 9, 4 and 3.
                game.drawVerticalFrame(g, game.heartImage, 2, game.scrollOffset, 88 - game.heartImage.getWidth() / 2, 11);
                break;
            }
            case 6:
                g.setColor(255, 255, 255);
                // Anchor 17 is HCENTER|TOP, so each line is centred on x 88, with rows 15 pixels
                // apart.
                g.drawString("Acme制作", 88, 74, 17);
                g.drawString(" ", 88, 89, 17);
                g.drawString(" ", 88, 104, 17);
                game.drawVerticalFrame(g, game.heartImage, 10, game.scrollOffset, 88 - game.heartImage.getWidth() / 2, 11);
                break;
            case 4:
                try {
                    imageData = game.pak.loadImage(5);
                    // fadeLevel becomes 4 only if the load succeeds; otherwise the earlier value
                    // is used below.
                    game.fadeLevel = 4;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // (88 - w / 4) / 2 centres a quarter-width frame in the left half of the screen.
                // For w = 64: (88 - 16) / 2 = 36, so the 16-pixel frame spans 36 to 52. The second
                // call adds 88 to place it in the right half.
                game.drawHorizontalFrame(g, imageData, 3, game.fadeLevel, (88 - imageData.getWidth() / 4) / 2, 183);
                game.drawHorizontalFrame(g, imageData, 1, game.fadeLevel, 88 + (88 - imageData.getWidth() / 4) / 2, 183);
                game.drawVerticalFrame(g, game.heartImage, 8, game.scrollOffset, 88 - game.heartImage.getWidth() / 2, 11);
                // handleKey cycles spriteCount through 0..6 for this page. A value with no case
                // draws no text.
                switch (game.spriteCount) {
                    case 0:
                        g.setColor(255, 255, 255);
                        g.drawString("这是一个在地狱实行", 88, 74, 17);
                        g.drawString("各种惩罚，让犯人变", 88, 89, 17);
                        g.drawString("成不同动物的游戏。", 88, 104, 17);
                        break;
                    case 1:
                        g.setColor(255, 255, 255);
                        g.drawString("你能用你的收入来", 88, 74, 17);
                        g.drawString("扩大你管理的地狱", 88, 89, 17);
                        g.drawString("因而可以惩罚更多恶棍", 88, 104, 17);
                        break;
                    case 2:
                        g.setColor(255, 255, 255);
                        g.drawString("-刑具说明-", 88, 74, 17);
                        g.drawString("刑具会损坏并消失", 88, 89, 17);
                        g.drawString("不同刑具有不同的", 88, 104, 17);
                        break;
                    case 3:
                        g.setColor(255, 255, 255);
                        g.drawString("-商店-", 88, 74, 17);
                        g.drawString("能买卖刑具和挑战", 88, 89, 17);
                        break;
                    case 4:
                        g.setColor(255, 255, 255);
                        g.drawString("在连续审判成功后", 88, 74, 17);
                        g.drawString("能得到房间钥匙", 88, 89, 17);
                        break;
                    case 5:
                        g.setColor(255, 255, 255);
                        g.drawString("-添加地狱洞-", 88, 74, 17);
                        g.drawString("用一定资产来扩建地狱", 88, 89, 17);
                        break;
                    case 6:
                        g.setColor(255, 255, 255);
                        g.drawString("-大厅-", 88, 74, 17);
                        g.drawString("大厅能增加游戏时间", 88, 89, 17);
                        break;
                }
                break;
            // The three text pages below match the 0..2 range that handleKey wraps spriteCount
            // through for slot 5.
            case 5:
                if (loadingState == 0) {
                    g.setColor(0);
                    g.fillRect(0, 0, 176, 208);
                    g.setColor(255, 255, 255);
                    g.setFont(Font.getFont(0, 0, 8));
                    g.drawString("载入...", 88, 104, 65);
                    loadingState = 1;
                    return;
                }
                try {
                    imageData = game.pak.loadImage(5);
                    game.fadeLevel = 4;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                game.drawHorizontalFrame(g, imageData, 3, game.fadeLevel, (88 - imageData.getWidth() / 4) / 2, 183);
                game.drawHorizontalFrame(g, imageData, 1, game.fadeLevel, 88 + (88 - imageData.getWidth() / 4) / 2, 183);
                game.drawVerticalFrame(g, game.heartImage, 9, game.scrollOffset, 88 - game.heartImage.getWidth() / 2, 11);
                switch (game.spriteCount) {
                    case 0:
                        g.setColor(255, 255, 255);
                        g.drawString("-操作-", 88, 34, 17);
                        g.drawString("中键 = 确定", 88, 49, 17);
                        g.drawString("右键 = 添加菜单", 88, 64, 17);
                        g.drawString("左键 = 菜单", 88, 79, 17);
                        g.drawString("1~9 = 选择洞穴", 88, 94, 17);
                        g.drawString("* = 信息", 88, 109, 17);
                        g.drawString("# = 指南", 88, 124, 17);
                        g.drawString("0 = 刑具栏", 88, 139, 17);
                        break;
                    case 1:
                        g.setColor(255, 255, 255);
                        g.drawString("-房间内-", 88, 34, 17);
                        g.drawString("方向键移动位置", 88, 49, 17);
                        g.drawString("移动到门口退出房间", 88, 64, 17);
                        g.drawString("左键 = 选择刑具", 88, 79, 17);
                        g.drawString("右键 = 取消", 88, 94, 17);
                        g.drawString("0 = 清扫房间", 88, 109, 17);
                        break;
                    case 2:
                        g.setColor(255, 255, 255);
                        g.drawString("-审判-", 88, 34, 17);
                        g.drawString("1~9 = 选择房间并", 88, 49, 17);
                        g.drawString("把犯人投入相应房间", 88, 64, 17);
                        g.drawString("时间槽满后，按房间键", 88, 79, 17);
                        g.drawString("0=拿取钥匙", 88, 94, 17);
                        break;
                }
                break;
            // Each row puts a label at x 0 and its value at x 130, with rows 20 pixels apart from
            // y 40 to 140.
            case 3:
                game.drawVerticalFrame(g, game.heartImage, 4, game.scrollOffset, 88 - game.heartImage.getWidth() / 2, 11);
                g.setColor(255, 255, 255);
                g.drawString("等级", 0, 40, 20);
                g.drawString("" + levelNames[game.gameData.level], 130, 40, 20);
                g.drawString("日期", 0, 60, 20);
                // battleCount is shown 1-based, so a count of 0 displays as day 1.
                g.drawString("" + (game.gameData.battleCount + 1) + "日", 130, 60, 20);
                g.drawString("成功", 0, 80, 20);
                g.drawString("" + game.gameData.successes + "次", 130, 80, 20);
                g.drawString("失败", 0, 100, 20);
                g.drawString("" + game.gameData.failures + "次", 130, 100, 20);
                g.drawString("连续", 0, 120, 20);
                g.drawString("" + game.gameData.streak + "次", 130, 120, 20);
                g.drawString("房间钥匙", 0, 140, 20);
                g.drawString("" + game.gameData.keys + "把", 130, 140, 20);
                break;
            // Contact and credit text; the heart frame uses index 3 here.
            case 2:
                g.setColor(255, 255, 255);
                g.drawString("死亡屋之恶夜惊魂", 88, 34, 17);
                g.drawString("ACME制作", 88, 49, 17);
                g.drawString("示例科技公司代理", 88, 64, 17);
                g.drawString("客服:000-00000000", 88, 79, 17);
                g.drawString("     00000000000", 88, 94, 17);
                g.drawString("support@company.example", 88, 109, 17);
                g.drawString("wap.company.example", 88, 124, 17);
                g.drawString("", 88, 139, 17);
                game.drawVerticalFrame(g, game.heartImage, 3, game.scrollOffset,
                        88 - game.heartImage.getHeight() / 2 + 32, 11);
                break;
        }
        // Drawn after every page, so these two regions of coinImage sit above the page contents.
        game.drawClippedImage(g, 105, 7, 29, 19, game.coinImage, 0, 0);
        game.drawClippedImage(g, 48, 7, 15, 19, game.coinImage, 29, 0);
    }

    /**
     * Only records the code; the key takes effect when dispatchKey passes it to handleKey.
     */
    public void keyPressed(int keyCode) {
        HellKing.pendingValue = keyCode;
    }

    public void dispatchKey(int keyCode) {
        handleKey(game, keyCode);
    }

    /**
     * Key codes used: -7 is the right softkey, -4 and -3 are right and left, and 52 and 54 are the
     * keys '4' and '6'. Keys not listed are ignored.
     */
    public static void handleKey(HellKing ticons, int n) {
        // The branches are exclusive: mode 20 is checked first, and current 20 applies only when
        // mode is not 20.
        if (ticons.gameState.mode == 20) {
            if (n == -7) { // -7 softkey2
                ticons.playMusic();
                MainCanvas.loaded = 0;
                ticons.gameState.mode = 2;
                // currentScreen is reassigned before setCurrent, so when hideNotify runs on this
                // canvas it sees another screen and leaves the music just started by playMusic
                // playing.
                ticons.currentScreen = ticons.gameScreen;
                ticons.frameCounter = 20;
                ticons.display.setCurrent(ticons.currentScreen);
                return;
            }
            // In slot 1, any of the four left or right keys flips counter, which chooses the frame
            // drawn for that page.
            switch (ticons.selectedSlot) {
                case 1:
                    switch (n) {
                        case -4:
                        case -3:
                        case 52:
                        case 54:
                            // Any non-zero value counts as set and is reset to 0.
                            if (ticons.gameData.counter == 0) {
                                ticons.gameData.counter = 1;
                            } else {
                                ticons.gameData.counter = 0;
                            }
                            break;
                    }
                    break;
                case 4:
                    switch (n) {
                        case -4: // right
                        case 54: // key 6
                            // Wraps forward and backward through seven pages, 0..6, matching the
                            // text cases painted for slot 4.
                            if (ticons.spriteCount < 6) {
                                ++ticons.spriteCount;
                            } else {
                                ticons.spriteCount = 0;
                            }
                            return;
                        case -3: // left
                        case 52: // key 4
                            if (ticons.spriteCount > 0) {
                                --ticons.spriteCount;
                            } else {
                                ticons.spriteCount = 6;
                            }
                            return;
                    }
                    return;
                case 5:
                    switch (n) {
                        case -4: // right
                        case 54: // key 6
                            // Three pages wrap in both directions: 2 plus right gives 0, and 0
                            // plus left gives 2.
                            if (ticons.spriteCount < 2) {
                                ++ticons.spriteCount;
                            } else {
                                ticons.spriteCount = 0;
                            }
                            return;
                        case -3: // left
                        case 52: // key 4
                            if (ticons.spriteCount > 0) {
                                --ticons.spriteCount;
                            } else {
                                ticons.spriteCount = 2;
                            }
                            return;
                    }
                    return;
            }
            return;
        } else if (ticons.gameState.current == 20) {
            if (n == -7) { // softkey2
                // Pending paints finish while the images still exist. Without this, a queued paint
                // would find bgImage null and load all four images again just after they are
                // released.
                ticons.currentScreen.serviceRepaints();
                releaseImages(ticons);
                // Restoring previous means this branch stops matching unless previous is itself
                // 20.
                ticons.gameState.current = ticons.gameState.previous;
                ticons.gameState.mode = 6;
                // As in the mode-20 branch, currentScreen changes before setCurrent, so hideNotify
                // on this canvas does not stop the music.
                ticons.currentScreen = new GameMenuCanvas(ticons);
                ticons.display.setCurrent(ticons.currentScreen);
                return;
            }
            // The key handling here is the same as in the mode-20 branch.
            switch (ticons.selectedSlot) {
                case 1:
                    switch (n) {
                        case -4: // right
                        case -3: // left
                        case 52:
                        case 54:
                            if (ticons.gameData.counter == 0) {
                                ticons.gameData.counter = 1;
                            } else {
                                ticons.gameData.counter = 0;
                            }
                            break;
                    }
                    break;
                case 4:
                    switch (n) {
                        case -4: // right, key 6
                        case 54:
                            // Same 0..6 wrap as in the mode-20 branch.
                            if (ticons.spriteCount < 6) {
                                ++ticons.spriteCount;
                            } else {
                                ticons.spriteCount = 0;
                            }
                            return;
                        case -3: // left, key 4
                        case 52:
                            if (ticons.spriteCount > 0) {
                                --ticons.spriteCount;
                            } else {
                                ticons.spriteCount = 6;
                            }
                            return;
                    }
                    return;
                case 5:
                    switch (n) {
                        case -4: // right, key 6
                        case 54:
                            if (ticons.spriteCount < 2) {
                                ++ticons.spriteCount;
                            } else {
                                ticons.spriteCount = 0;
                            }
                            return;
                        case -3: // left, key 4
                        case 52:
                            if (ticons.spriteCount > 0) {
                                --ticons.spriteCount;
                            } else {
                                ticons.spriteCount = 2;
                            }
                            return;
                    }
                    return;
            }
            return;
        }
    }

    public static void loadImages(HellKing ticons) {
        // Asks for a collection before four images are loaded, to make room for them.
        System.gc();
        try {
            ticons.bgImage = ticons.pak.loadImage(91);
            ticons.lifeImage = ticons.pak.loadImage(92);
            ticons.coinImage = ticons.pak.loadImage(87);
            ticons.heartImage = ticons.pak.loadImage(115);
            // scrollOffset is set only if all four loads succeed. An exception stops the remaining
            // loads and is only printed; images assigned before it are kept, and a null bgImage
            // makes the next paint try again.
            ticons.scrollOffset = 11;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the four references so the collector can reclaim them; the next drawScreen sees
     * bgImage null and reloads them.
     */
    public static void releaseImages(HellKing ticons) {
        ticons.bgImage = null;
        ticons.lifeImage = null;
        ticons.coinImage = null;
        ticons.heartImage = null;
        System.gc();
    }
}
