/*
 * Plays a short story sequence in which stepCounter / 10 picks the scene: 0 is a room view, 1 an
 * intro dialog on steps 10 to 19, and 2 an ending dialog on steps 20 to 29. paintScene draws the
 * current step, and updateScene, on each key, either moves stepCounter on or leaves the scene.
 * Each painter loads its images on first use through loadImages, and releaseImages drops them.
 * Both of those choose what to touch from stepCounter, so they must run while it still names the
 * scene being loaded or left. Images and frame rows live on the shared game and gameData objects.
 */
import javax.microedition.lcdui.Graphics;

public class StoryScene {
    /**
     * Draws nothing when stepCounter / 10 is outside 0 to 2.
     */
    public static void paintScene(HellKing game, Graphics g) {
        switch (game.gameData.stepCounter / 10) {
            case 0:
                paintRoom(g, game);
                return;
            case 1:
                paintIntroDialog(g, game);
                return;
            case 2:
                paintEndingDialog(g, game);
                return;
            default:
                return;
        }
    }

    /**
     * Runs on a key press; every branch ends by repainting whatever currentScreen is by then.
     */
    public static void updateScene(HellKing game, int keyCode) {
        switch (game.gameData.stepCounter / 10) {
            case 0:
                // Lets a queued paint finish before the room images are released.
                game.currentScreen.serviceRepaints();
                game.currentScreen = null;
                releaseImages(game);
                // Leaves the story: the room scene hands over to a new MainCanvas in mode 2, so
                // the final repaint goes to that canvas.
                game.gameState.mode = 2;
                game.currentScreen = new MainCanvas(game);
                game.display.setCurrent(game.currentScreen);
                game.hasSave = false;
                game.frameCounter = 1;
                break;
            case 1:
                // Step 19 is the last intro line, and a key there ends the intro; on steps 10 to
                // 18 the key only moves to the next line.
                if (game.gameData.stepCounter % 10 >= 9) {
                    game.currentScreen.serviceRepaints();
                    // Called while stepCounter is still 19, so the intro images are freed; after
                    // the reset it would free the room images instead. Setting 0 makes the next
                    // paint show the room, which loads its own images.
                    releaseImages(game);
                    game.gameData.stepCounter = 0;
                    break;
                } else {
                    game.gameData.stepCounter++;
                    break;
                }
            case 2:
                // The ending toggles between 28 and 29 while painting, so either value means the
                // last line is on screen and this key closes the ending.
                if (game.gameData.stepCounter % 20 >= 8) {
                    game.currentScreen.serviceRepaints();
                    releaseImages(game);
                    game.gameData.battleCount++;
                    game.gameData.dialog = 7;
                    game.gameState.current = 40;
                    // Game over waits for this count to reach 7 from below, so the ending's 28
                    // must not be left in it.
                    game.gameData.stepCounter = 0;
                    break;
                } else {
                    game.gameData.stepCounter++;
                    break;
                }
        }
        game.currentScreen.repaint();
    }

    public static void paintEndingDialog(Graphics g, HellKing game) {
        String text = null;
        if (game.gameData.backgroundImage == null) {
            loadImages(game);
        }
        paintBackdrop(g, game);
        if (game.gameData.stepCounter % 20 < 8) {
            g.drawImage(game.buttonImage, 61, 0, 20);
        }
        switch (game.gameData.stepCounter % 20) {
            case 0:
                game.drawHorizontalFrame(g, game.iconImage, 1, game.turnCount, 0, 109);
                text = "两个月过后.";
                break;
            case 1:
                game.drawHorizontalFrame(g, game.iconImage, 1, game.turnCount, 0, 109);
                text = "怎么还不来?哦,在这里.";
                break;
            case 2:
                game.drawHorizontalFrame(g, game.dialogImage, 0, game.boxImage, 67, 56);
                text = "时间到了.";
                break;
            case 3:
                game.drawHorizontalFrame(g, game.dialogImage, 0, game.boxImage, 67, 56);
                text = "你兄弟不在这里?";
                break;
            case 4:
                game.drawHorizontalFrame(g, game.dialogImage, 0, game.boxImage, 67, 56);
                game.drawHorizontalFrame(g, game.iconImage, 1, game.turnCount, 0, 109);
                text = "是,我来的时候他就不在.";
                break;
            case 5:
                game.drawHorizontalFrame(g, game.dialogImage, 0, game.boxImage, 67, 56);
                text = "犯了这么多错误";
                break;
            case 6:
                game.drawHorizontalFrame(g, game.dialogImage, 0, game.boxImage, 67, 56);
                text = "我让他滚了，他不在了";
                break;
            case 7:
                game.drawHorizontalFrame(g, game.dialogImage, 0, game.boxImage, 67, 56);
                text = "我让你继承我的位子";
                break;
            case 8:
                g.drawImage(game.gameData.backgroundImage, 0, 0, 20);
                game.drawHorizontalFrame(g, game.gameData.endingImage, 0, game.gameData.endingRow, 60, 10);
                text = "你继续管理地狱吧";
                // Each paint moves 28 to 29 and 29 back to 28. Repaints therefore alternate frames
                // 0 and 1 of the ending sprite and the two texts with no key needed, and
                // updateScene accepts both steps.
                game.gameData.stepCounter++;
                break;
            case 9:
                g.drawImage(game.gameData.backgroundImage, 0, 0, 20);
                game.drawHorizontalFrame(g, game.gameData.endingImage, 1, game.gameData.endingRow, 60, 10);
                text = "地狱又有力量了，哈哈.";
                game.gameData.stepCounter--;
                break;
        }
        // Text is drawn at (10, 170) with anchor 20, which is TOP | LEFT.
        g.drawString(text, 10, 170, 20);
    }

    public static void paintIntroDialog(Graphics g, HellKing game) {
        String text = null;
        if (game.gameData.backgroundImage == null) {
            loadImages(game);
        }
        paintBackdrop(g, game);
        if (game.gameData.stepCounter % 10 < 8) {
            g.drawImage(game.buttonImage, 61, 0, 20);
        }
        switch (game.gameData.stepCounter % 10) {
            case 0:
                game.drawHorizontalFrame(g, game.iconImage, 1, game.turnCount, 0, 69);
                text = "两月过后";
                break;
            case 1:
                // Lines choose frame 0 or 1 of iconImage in row turnCount, which loadImages sets
                // to 3.
                game.drawHorizontalFrame(g, game.iconImage, 0, game.turnCount, 0, 69);
                text = "做的好，没有问题";
                break;
            case 2:
                // Dialog lines draw frame 0 of dialogImage, from row boxImage, which loadImages
                // sets to 2, at (67, 56).
                game.drawHorizontalFrame(g, game.dialogImage, 0, game.boxImage, 67, 56);
                text = "是时候了";
                break;
            case 3:
                game.drawHorizontalFrame(g, game.dialogImage, 0, game.boxImage, 67, 56);
                text = "好，让我来看看这些";
                break;
            case 4:
                game.drawHorizontalFrame(g, game.dialogImage, 0, game.boxImage, 67, 56);
                text = "你都在干嘛？";
                break;
            case 5:
                game.drawHorizontalFrame(g, game.dialogImage, 0, game.boxImage, 67, 56);
                text = "白痴，这样能继承我吗？";
                break;
            case 6:
                game.drawHorizontalFrame(g, game.dialogImage, 0, game.boxImage, 67, 56);
                text = "去人类世界学习下吧";
                break;
            case 7:
                game.drawHorizontalFrame(g, game.dialogImage, 0, game.boxImage, 67, 56);
                text = "然后再回来 ";
                break;
            case 8:
                game.drawHorizontalFrame(g, game.iconImage, 0, game.turnCount, 0, 69);
                text = "你现在还不行呢";
                break;
            case 9:
                game.drawHorizontalFrame(g, game.iconImage, 1, game.turnCount, 0, 69);
                text = "妈的，等着瞧";
                break;
        }
        g.drawString(text, 10, 170, 20);
    }

    /**
     * Clears the screen under each line; without it each line is written over the one before.
     * Leaves the colour black for the text.
     */
    public static void paintBackdrop(Graphics g, HellKing game) {
        g.setColor(255, 255, 255);
        // Fills 176 by 208, the full area the other painters draw into.
        g.fillRect(0, 0, 176, 208);
        g.setColor(0, 0, 0);
    }

    /**
     * Only roomImage is checked, so the other room images must load along with it. footerImage is
     * read here, but loadImages does not set it, so it must already be loaded.
     */
    public static void paintRoom(Graphics g, HellKing game) {
        if (game.gameData.roomImage == null) {
            loadImages(game);
        }
        int i = 0;
        // Tiles are 40 pixels square, and 5 columns give 200 pixels across the 176-wide screen.
        // Rows are the height above the footer divided by 40, plus 2; a 28-pixel footer gives 180
        // / 40 = 4, plus 2 = 6 rows, reaching 240 pixels.
        while (i < 5) {
            int j = 0;
            while (j < ((208 - game.gameData.footerImage.getHeight()) / 40) + 2) {
                g.drawImage(game.gameData.tileImage, i * 40, j * 40, 20);
                j++;
            }
            i++;
        }
        g.drawImage(game.gameData.roomImage, 0, 0, 20);
        // Only levels 0 and 1 load and draw furniture; level 1 centres it on x 104 with its bottom
        // on the top of the footer.
        switch (game.gameData.level) {
            case 0:
                g.drawImage(game.gameData.furnitureImage, 30, 40, 20);
                break;
            case 1:
                g.drawImage(game.gameData.furnitureImage, 104 - game.gameData.furnitureImage.getWidth() / 2, (208 - game.gameData.footerImage.getHeight()) - game.gameData.furnitureImage.getHeight(), 20);
                break;
        }
        CleanRoomScene.paintProgressIcons(game, g, 5);
        // animFrame runs from 0 to 5, so the guest shows frame animFrame / 3 (0 or 1) and the
        // enemy shows animFrame / 2 (0 to 2), changing at different speeds.
        game.drawHorizontalFrame(g, game.gameData.guestImage, game.gameData.animFrame / 3, game.gameData.guestRow, 50, 25);
        game.drawHorizontalFrame(g, game.gameData.enemyImage, game.gameData.animFrame / 2, game.gameData.enemyRow, 10, 90);
        // Advances once per paint and wraps from 5 back to 0.
        if (game.gameData.animFrame < 5) {
            game.gameData.animFrame++;
        } else {
            game.gameData.animFrame = 0;
        }
    }

    /**
     * Chooses the image set by stepCounter / 10, so it must be called while stepCounter holds the
     * scene to load; scenes outside 0 to 2 load nothing.
     */
    public static void loadImages(HellKing game) {
        // Collects garbage first, so memory freed by earlier releases can be reclaimed before the
        // new images are allocated.
        System.gc();
        try {
            switch (game.gameData.stepCounter / 10) {
                case 0:
                    // No serviceRepaints here: this runs inside paint, where it paints again.
                    SceneRenderer.clearImages(game);
                    switch (game.gameData.level) {
                        case 0:
                            game.gameData.roomImage = game.pak.loadImage(63);
                            game.gameData.tileImage = game.pak.loadImage(61);
                            game.gameData.furnitureImage = game.pak.loadImage(62);
                            break;
                        case 1:
                            game.gameData.roomImage = game.pak.loadImage(66);
                            game.gameData.tileImage = game.pak.loadImage(64);
                            game.gameData.furnitureImage = game.pak.loadImage(65);
                            break;
                        case 2:
                            game.gameData.roomImage = game.pak.loadImage(68);
                            game.gameData.tileImage = game.pak.loadImage(67);
                            break;
                        case 3:
                            game.gameData.roomImage = game.pak.loadImage(70);
                            game.gameData.tileImage = game.pak.loadImage(69);
                            break;
                    }
                    // Every level uses the same guest and enemy sheets, drawn from rows 2 and 3.
                    game.gameData.guestImage = game.pak.loadImage(151);
                    game.gameData.guestRow = 2;
                    game.gameData.enemyImage = game.pak.loadImage(47);
                    game.gameData.enemyRow = 3;
                    return;
                case 1:
                    try {
                        game.mapImage = game.pak.loadImage(13);
                        game.iconImage = game.pak.loadImage(14);
                        game.titleImage = game.pak.loadImage(157);
                        game.buttonImage = game.pak.loadImage(86);
                        game.cursorImage = game.pak.loadImage(15);
                        game.panelImage = game.pak.loadImage(16);
                        game.dialogImage = game.pak.loadImage(89);
                        game.arrowImage = game.pak.loadImage(52);
                        game.battleImage = game.pak.loadImage(135);
                        game.gameData.backgroundImage = game.pak.loadImage(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // These are set outside the inner try, so the dialog rows are fixed and music
                    // starts even if an image fails to load. Later paints see backgroundImage set
                    // and do not reload.
                    game.turnCount = 3;
                    game.boxImage = 2;
                    game.playMusic();
                    return;
                case 2:
                    try {
                        game.mapImage = game.pak.loadImage(13);
                        game.iconImage = game.pak.loadImage(14);
                        game.titleImage = game.pak.loadImage(157);
                        game.buttonImage = game.pak.loadImage(86);
                        game.cursorImage = game.pak.loadImage(15);
                        game.panelImage = game.pak.loadImage(16);
                        game.dialogImage = game.pak.loadImage(89);
                        game.arrowImage = game.pak.loadImage(52);
                        game.battleImage = game.pak.loadImage(135);
                        game.gameData.backgroundImage = game.pak.loadImage(50);
                        game.gameData.endingImage = game.pak.loadImage(98);
                        game.gameData.endingRow = 2;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    game.turnCount = 3;
                    game.boxImage = 2;
                    game.playMusic();
                    return;
                default:
                    return;
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Frees the images of the scene that stepCounter / 10 names, so call it before stepCounter
     * changes. The dialog cases clear the fields loadImages set, then call clearHooks and collect
     * garbage.
     */
    public static void releaseImages(HellKing game) {
        switch (game.gameData.stepCounter / 10) {
            case 0:
                // Resets animFrame so the room animation starts from frame 0 the next time the
                // room is shown.
                game.gameData.animFrame = 0;
                game.gameData.roomImage = null;
                game.gameData.tileImage = null;
                game.gameData.furnitureImage = null;
                game.gameData.guestImage = null;
                game.gameData.enemyImage = null;
                return;
            case 1:
                game.buttonImage = null;
                game.panelImage = null;
                game.mapImage = null;
                game.iconImage = null;
                game.titleImage = null;
                game.cursorImage = null;
                game.dialogImage = null;
                game.arrowImage = null;
                game.battleImage = null;
                game.gameData.backgroundImage = null;
                game.clearHooks();
                System.gc();
                return;
            case 2:
                game.buttonImage = null;
                game.panelImage = null;
                game.mapImage = null;
                game.iconImage = null;
                game.titleImage = null;
                game.cursorImage = null;
                game.dialogImage = null;
                game.arrowImage = null;
                game.battleImage = null;
                game.gameData.backgroundImage = null;
                game.gameData.endingImage = null;
                game.clearHooks();
                System.gc();
                return;
            default:
                return;
        }
    }
}
