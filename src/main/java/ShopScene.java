/*
 * Runs the shop scene. handleKey moves a mode number in king.state through a menu, an item grid
 * with buy confirmation, and a 200-gold spin game, and renderState draws whatever that mode calls
 * for. drawScene paints the background and the grid, portrait or NPC lines, drawDialog lays a text
 * panel on top, and drawSlots shows the spin digits. Cursor, gold, prices, item ids and roll
 * digits all live in king.state and are read by both the key path and the draw path, so both must
 * index them the same way. loadImages fills the images on the first draw, and reset releases them
 * before handleKey switches to another screen.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ShopScene {
    /**
     * Picks what to draw from state.mode. Most modes draw the scene, and some add a dialog whose
     * type number selects a case in drawDialog: for example mode 3 (buy confirmation) uses type 1
     * and mode 9 (spin result) uses type 5.
     */
    public static void renderState(HellKing king, Graphics graphics) {
        switch (king.state.mode) {
        case 0:
            drawScene(king, graphics);
            if (king.state.mode != 10) {
                drawDialog(king, graphics, 0);
            }
            break;

        case 1:
            drawScene(king, graphics);
            break;

        case 2:
            // Mode 2 is drawn entirely by ShopUi, without this scene's background.
            ShopUi.drawShop(king, graphics);
            break;

        case 3:
            drawScene(king, graphics);
            drawDialog(king, graphics, 1);
            break;

        case 4:
            drawScene(king, graphics);
            drawDialog(king, graphics, 2);
            break;

        case 5:
            drawScene(king, graphics);
            drawDialog(king, graphics, 3);
            break;

        case 6:
            drawScene(king, graphics);
            break;

        case 7:
            drawScene(king, graphics);
            drawDialog(king, graphics, 4);
            break;

        case 8:
            drawScene(king, graphics);
            break;

        case 9:
            drawScene(king, graphics);
            drawDialog(king, graphics, 5);
            break;

        case 10:
            drawScene(king, graphics);
            break;

        case 11:
            drawScene(king, graphics);
            drawDialog(king, graphics, 6);
            break;

        case 12:
            drawScene(king, graphics);
            break;
        }
    }

    /**
     * Advances the scene's state machine by one key press. The current mode decides which key
     * codes matter, and unlisted keys leave state unchanged. Digit keys use the MIDP codes 49 to
     * 52 for 1 to 4, 42 for star and 35 for pound.
     */
    public static void handleKey(HellKing king, int keyCode) {
        int unusedValue = 0;
        switch (king.state.mode) {
        case 0:
            switch (keyCode) {
            // Key 1 opens the item grid, mode 1.
            case 49:
                king.state.mode = 1;
                break;

            // Key 2 leaves for screen 48 with ShopUi's images loaded and sellStep set to 1.
            // serviceRepaints lets any pending paint finish before reset nulls the images that
            // drawScene uses.
            case 50:
                king.currentScreen.serviceRepaints();
                reset(king);
                king.screen.current = 48;
                ShopUi.loadImages(king);
                king.state.sellStep = 1;
                break;

            // Key 3 or code -7 leaves the shop for screen 40, after the same flush and reset.
            case 51:
            case -7:
                king.currentScreen.serviceRepaints();
                reset(king);
                king.screen.current = 40;
                break;

            // Key 4 starts the NPC lines of mode 6 from the first one.
            case 52:
                king.state.subCounter = 0;
                king.state.mode = 6;
                break;
            }
            break;

        // In the grid, cursorRow 0 to 3 picks one of four slots laid out two above two (see slotX
        // and slotY in drawScene). cursorCol packs a page and a level: cursorCol % 2 selects which
        // four of the eight itemIds are shown, and cursorCol / 2 is the level 0 to 2.
        case 1:
            switch (keyCode) {
            case -7:
                king.state.mode = 0;
                break;

            case -6:
            case -5:
                king.state.mode = 3;
                break;

            // Code -1 swaps between the upper and lower pair: 0 becomes 2, 1 becomes 3, and back.
            case -1:
                if (king.state.cursorRow == 0 || king.state.cursorRow == 1) {
                    king.state.cursorRow += 2;
                } else {
                    king.state.cursorRow -= 2;
                }
                break;

            case -2:
                if (king.state.cursorRow == 2 || king.state.cursorRow == 3) {
                    king.state.cursorRow -= 2;
                } else {
                    king.state.cursorRow += 2;
                }
                break;

            // Code -3 steps back through the slots. From slot 0 it wraps to slot 3 of the previous
            // cursorCol, but only when difficulty is non-zero; at cursorCol 0 it wraps to slot 3
            // of the same cursorCol.
            case -3:
                if (king.state.cursorRow > 0) {
                    king.state.cursorRow--;
                } else if (king.state.difficulty != 0) {
                    if (king.state.cursorCol > 0) {
                        king.state.cursorCol--;
                    }
                    king.state.cursorRow = 3;
                }
                break;

            // Code -4 steps forward. Past slot 3 it wraps to slot 0 and, when difficulty is
            // non-zero, moves to the next cursorCol up to the pound key's limit. Example:
            // difficulty 1 allows cursorCol 0 to 2, so from slot 3 of cursorCol 2 it wraps to slot
            // 0 of cursorCol 2.
            case -4:
                if (king.state.cursorRow < 3) {
                    king.state.cursorRow++;
                } else {
                    if (king.state.difficulty != 0) {
                        if (king.state.cursorCol < 1) {
                            king.state.cursorCol++;
                        } else if (king.state.cursorCol < king.state.difficulty * 2 && king.state.cursorCol < 5) {
                            king.state.cursorCol++;
                        }
                    }
                    king.state.cursorRow = 0;
                }
                break;

            // Star moves to the previous cursorCol without changing the slot.
            case 42:
                if (king.state.difficulty != 0 && king.state.cursorCol > 0) {
                    king.state.cursorCol--;
                }
                break;

            // Pound moves to the next cursorCol, capped like the -4 wrap.
            case 35:
                if (king.state.difficulty != 0) {
                    if (king.state.cursorCol < king.state.difficulty * 2 && king.state.cursorCol < 5) {
                        king.state.cursorCol++;
                    }
                }
                break;
            }
            break;

        // Confirming a purchase. The slot's item id is itemIds[cursorRow + 4 * (cursorCol % 2)],
        // and the price is prices[id - 1][cursorCol / 2] divided by discount + 1 with integer
        // division. For example, a listed 300 costs 150 when discount is 1 and 300 when it is 0.
        // drawDialog shows the same expression, so the two must change together.
        case 3:
            switch (keyCode) {
            case 49:
            case -6:
            case -5:
                if (king.state.gold >= king.state.prices[king.state.itemIds[king.state.cursorRow
                        + 4 * (king.state.cursorCol % 2)] - 1][king.state.cursorCol / 2] / (king.state.discount + 1)) {
                    // addItem receives the id, the level and 100. Gold is reduced only after that
                    // call, by the same discounted price used in the check.
                    ShopUi.addItem(king, king.state.itemIds[king.state.cursorRow + 4 * (king.state.cursorCol % 2)],
                            (byte) (king.state.cursorCol / 2), (byte) 100);
                    king.state.gold -= king.state.prices[king.state.itemIds[king.state.cursorRow
                            + 4 * (king.state.cursorCol % 2)] - 1][king.state.cursorCol / 2] / (king.state.discount + 1);
                    king.state.mode = 5;
                } else {
                    // Too little gold shows the refusal dialog. The return skips the repaint at
                    // the end of the method.
                    king.state.mode = 4;
                    return;
                }
                break;

            case 50:
            case -7:
                king.state.mode = 1;
                break;
            }
            break;

        // Both the refusal (mode 4) and the purchased notice (mode 5) go back to the grid on codes
        // -6 or -5.
        case 4:
            switch (keyCode) {
            case -6:
            case -5:
                king.state.mode = 1;
                break;
            }
            break;

        case 5:
            switch (keyCode) {
            case -6:
            case -5:
                king.state.mode = 1;
                break;
            }
            break;

        // Any key advances the NPC lines that drawScene shows for subCounter 0 to 3. A key on the
        // last line opens the spin prompt, mode 7.
        case 6:
            if (king.state.subCounter >= 3) {
                king.state.mode = 7;
            } else {
                king.state.subCounter++;
            }
            break;

        case 7:
            switch (keyCode) {
            case 49:
                // A spin costs 200 gold. The product of randomInt's result and 134 is split into
                // its eight lowest decimal digits, lowest first. Example: 12345 gives 1654230, so
                // rollResults becomes 0, 3, 2, 4, 5, 6, 1, 0.
                if (king.state.gold >= 200) {
                    king.state.gold -= 200;
                    int spinResult = king.randomInt(10000000) * 134;
                    king.state.rollResults[0] = (byte) (spinResult % 10);
                    king.state.rollResults[1] = (byte) (spinResult % 100 / 10);
                    king.state.rollResults[2] = (byte) (spinResult % 1000 / 100);
                    king.state.rollResults[3] = (byte) (spinResult % 10000 / 1000);
                    king.state.rollResults[4] = (byte) (spinResult % 100000 / 10000);
                    king.state.rollResults[5] = (byte) (spinResult % 1000000 / 100000);
                    king.state.rollResults[6] = (byte) (spinResult % 10000000 / 1000000);
                    king.state.rollResults[7] = (byte) (spinResult % 100000000 / 10000000);
                    ((GameScreen) king.currentScreen).startLoop();
                    // Mode 8 with rank 0 makes drawSlots cycle through the eight digits each time
                    // it draws.
                    king.state.mode = 8;
                    king.state.rank = 0;
                } else {
                    // Without 200 gold the spin is refused with dialog type 6.
                    king.state.mode = 11;
                }
                break;

            case 50:
            case -7:
                king.state.mode = 0;
                break;
            }
            break;

        case 8:
            // Any key in mode 8 raises rank from 0 to 1. drawSlots then stops cycling and shows
            // rollResults[animFrame] instead.
            if (king.state.rank == 0) {
                king.state.rank++;
            }
            break;

        // Applies the reward for the digit at animFrame, then returns to the spin prompt whatever
        // the digit. 1 adds 200 gold and 2 adds 400. 3, 6 and 9 give item id rank + 1 at level 0,
        // 7 gives it at level 1 and 8 at level 2. 0 adds 200 only when hasBonus is set, and 4 or 5
        // give nothing. drawDialog type 5 and drawSlots branch on the same digit and must stay in
        // step with this table.
        case 9:
            switch (king.state.rollResults[king.state.animFrame]) {
            case 1:
                king.state.gold += 200;
                break;

            case 2:
                king.state.gold += 400;
                break;

            case 3:
            case 6:
            case 9:
                // Item id rank + 1 is the one drawDialog names as items[rank], since ids index
                // items from 1.
                ShopUi.addItem(king, (byte) (king.state.rank + 1), (byte) 0, (byte) 100);
                break;

            case 7:
                ShopUi.addItem(king, (byte) (king.state.rank + 1), (byte) 1, (byte) 100);
                break;

            case 8:
                ShopUi.addItem(king, (byte) (king.state.rank + 1), (byte) 2, (byte) 100);
                break;

            case 0:
                if (king.state.hasBonus) {
                    king.state.gold += 200;
                }
                break;

            case 4:
            case 5:
                break;
            }
            king.state.mode = 7;
            break;

        // Mode 10 shows four lines like mode 6 but returns to the menu after the last one.
        case 10:
            if (king.state.subCounter >= 3) {
                king.state.mode = 0;
            } else {
                king.state.subCounter++;
            }
            break;

        case 11:
            switch (keyCode) {
            case -6:
            case -5:
                king.state.mode = 0;
                break;
            }
            break;

        // Mode 12 has only two lines, so it leaves once subCounter has reached 1.
        case 12:
            if (king.state.subCounter >= 1) {
                king.state.mode = 0;
            } else {
                king.state.subCounter++;
            }
            break;

        }
        // Every path except the unaffordable purchase ends here, so renderState sees the new mode.
        king.currentScreen.repaint();
    }

    /**
     * Draws the base picture for every mode of this scene: tiles, background and optional title,
     * then the grid (modes 0, 1, 3 and 4 pass the mode < 5 test), the portrait, the spin display
     * or a line of NPC text. Images load lazily when backgroundImage is null, the state reset
     * leaves. Coordinates assume a 176 by 208 area centred at 88, 104.
     */
    public static void drawScene(HellKing king, Graphics graphics) {
        int yOffset = 0;
        int xOffset = 0;
        // Top-left corners of the four slots indexed by cursorRow: slots 0 and 1 on the upper row,
        // 2 and 3 on the lower.
        int slotX[] = { 15, 86, 28, 104 };
        int slotY[] = { 34, 24, 118, 106 };
        int unusedCount = 0;
        String text = null;
        if (king.state.backgroundImage == null) {
            loadImages(king);
        }
        for (int col = 0; col < 7; col++) {
            // The number of 28-pixel tile rows depends on barImage's height. With a bar 40 high,
            // (208 - 40) / 28 + 1 gives 7 rows covering y 0 to 195, and 7 columns cover 196 pixels
            // of width.
            for (int row = 0; row < (120 + 88 - king.state.barImage.getHeight()) / 28 + 1; row++) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, used for most images here; anchor 17
                // in drawDialog is TOP | HCENTER.
                graphics.drawImage(king.state.tileImage, col * 28, row * 28, 20);
            }
        }

        graphics.drawImage(king.state.backgroundImage, 0, 0, 20);
        // The title is centred on x 88 only while discount is 1, the same value that halves
        // prices.
        if (king.state.discount == 1) {
            graphics.drawImage(king.state.titleImage, 88 - king.state.titleImage.getWidth() / 2, 0, 20);
        }
        if (king.state.mode < 5) {
            for (int slot = 0; slot < 4; slot++) {
                // Each slot shows the item at itemIds[slot + 4 * (cursorCol % 2)] with its own
                // image and frame size, using frame cursorCol / 2, the level.
                switch (king.state.itemIds[slot + 4 * (king.state.cursorCol % 2)]) {
                case 1:
                    king.drawHorizontalFrame(graphics, king.state.itemImage1, king.state.cursorCol / 2, king.state.itemFrame1,
                            slotX[slot], slotY[slot]);
                    break;

                case 2:
                    king.drawHorizontalFrame(graphics, king.state.itemImage2, king.state.cursorCol / 2, king.state.itemFrame2,
                            slotX[slot], slotY[slot]);
                    break;

                case 3:
                    king.drawHorizontalFrame(graphics, king.state.itemImage3, king.state.cursorCol / 2, king.state.itemFrame3,
                            slotX[slot], slotY[slot]);
                    break;

                case 4:
                    king.drawHorizontalFrame(graphics, king.state.itemImage4, king.state.cursorCol / 2, king.state.itemFrame4,
                            slotX[slot], slotY[slot]);
                    break;

                case 5:
                    king.drawHorizontalFrame(graphics, king.state.itemImage5, king.state.cursorCol / 2, king.state.itemFrame5,
                            slotX[slot], slotY[slot]);
                    break;

                case 6:
                    king.drawHorizontalFrame(graphics, king.state.itemImage6, king.state.cursorCol / 2, king.state.itemFrame6,
                            slotX[slot], slotY[slot]);
                    break;

                case 7:
                    king.drawHorizontalFrame(graphics, king.state.itemImage7, king.state.cursorCol / 2, king.state.itemFrame7,
                            slotX[slot], slotY[slot]);
                    break;

                case 8:
                    king.drawHorizontalFrame(graphics, king.state.itemImage8, king.state.cursorCol / 2, king.state.itemFrame8,
                            slotX[slot], slotY[slot]);
                    break;
                }
                // itemValues[id - 1][level] is drawn through ShopUi.drawNumber at an offset of 22,
                // 30 from the slot corner.
                ShopUi.drawNumber(king, graphics, king.state.digitImage, king.state.digitFrame,
                        king.state.itemValues[king.state.itemIds[slot + 4 * (king.state.cursorCol % 2)] - 1][king.state.cursorCol /
                                2],
                        2, slotX[slot] + 22, slotY[slot] + 30, false);
            }
            // The selected slot gets frame id - 1 of sprites, using the frameSize 8 set in
            // loadImages, drawn 10 pixels lower, plus the cursor image at offset 33, 25.
            king.drawHorizontalFrame(graphics, king.state.sprites, king.state.itemIds[king.state.cursorRow + 4 * (king.state.cursorCol % 2)] - 1,
                    king.state.frameSize, slotX[king.state.cursorRow], slotY[king.state.cursorRow] + 10);
            graphics.drawImage(king.state.cursorImage, slotX[king.state.cursorRow] + 33,
                    slotY[king.state.cursorRow] + 25, 20);
            // maxCol is the last reachable cursorCol, the same limit handleKey enforces: the lower
            // of difficulty * 2 and 5, written as a special case for difficulty 3.
            int maxCol;
            if (king.state.difficulty == 3) {
                maxCol = 5;
            } else {
                maxCol = king.state.difficulty * 2;
            }

            // A black strip above the bar holds two buttons, each centred in one half of the
            // 176-wide area. The sheet holds four frames, so getWidth() / 4 is one frame. Example:
            // a sheet 80 wide gives frames 20 wide at x 34 and 122.
            graphics.setColor(0x000000);
            graphics.fillRect(0, 208 - king.state.barImage.getHeight() - 9, 176, king.state.buttonSheet.getHeight() + 4);
            // The left button uses frame 2 at cursorCol 0 and frame 3 otherwise. The right one
            // uses frame 0 at maxCol and frame 1 otherwise, so each end of the range is marked.
            if (king.state.cursorCol == 0) {
                king.drawHorizontalFrame(graphics, king.state.buttonSheet, 2, king.state.buttonSize,
                        (88 - king.state.buttonSheet.getWidth() / 4) / 2, 208 - king.state.barImage.getHeight() - 6);
            } else {
                king.drawHorizontalFrame(graphics, king.state.buttonSheet, 3, king.state.buttonSize,
                        (88 - king.state.buttonSheet.getWidth() / 4) / 2, 208 - king.state.barImage.getHeight() - 6);
            }
            if (king.state.cursorCol == maxCol) {
                king.drawHorizontalFrame(graphics, king.state.buttonSheet, 0, king.state.buttonSize,
                        88 + (88 - king.state.buttonSheet.getWidth() / 4) / 2,
                        208 - king.state.barImage.getHeight() - 6);
            } else {
                king.drawHorizontalFrame(graphics, king.state.buttonSheet, 1, king.state.buttonSize,
                        88 + (88 - king.state.buttonSheet.getWidth() / 4) / 2,
                        208 - king.state.barImage.getHeight() - 6);
            }
        } else if (king.state.mode == 6) {
            // Mode 6 shows the portrait plus one NPC line per subCounter, which handleKey advances
            // from 0 to 3. The last line uses npcImage frame 1 and the others frame 2.
            graphics.drawImage(king.state.portraitImage, 88 - king.state.portraitImage.getWidth() / 2 + 2,
                    104 - king.state.portraitImage.getHeight() / 2 - 10, 20);
            switch (king.state.subCounter) {
            case 0:
                king.drawHorizontalFrame(graphics, king.state.npcImage, 2, king.state.npcFrame, 0, 109 - king.state.barImage.getHeight());
                text = "你赢过挑战者吗？";
                break;

            case 1:
                king.drawHorizontalFrame(graphics, king.state.npcImage, 2, king.state.npcFrame, 0, 109 - king.state.barImage.getHeight());
                text = "只要付给我一点";
                break;

            case 2:
                king.drawHorizontalFrame(graphics, king.state.npcImage, 2, king.state.npcFrame, 0, 109 - king.state.barImage.getHeight());
                text = "你能得到挑战的机会.";
                break;

            case 3:
                king.drawHorizontalFrame(graphics, king.state.npcImage, 1, king.state.npcFrame, 0, 109 - king.state.barImage.getHeight());
                text = "好,我要试试";
                break;
            }
            // Font.getFont(0, 0, 8) is the system face, plain style, small size.
            Font font = Font.getFont(0, 0, 8);
            graphics.setColor(0x000000);
            graphics.setFont(font);
            graphics.drawString(text, 7, 150, 20);
        } else if (king.state.mode == 7 || king.state.mode == 9) {
            // Modes 7 and 9 show only the portrait; their text comes from drawDialog.
            graphics.drawImage(king.state.portraitImage, 88 - king.state.portraitImage.getWidth() / 2 + 3,
                    104 - king.state.portraitImage.getHeight() / 2 - 10, 20);
        } else if (king.state.mode == 8) {
            // Mode 8 adds the spin display. drawSlots runs once per paint, and while rank is 0
            // each call moves to the next digit.
            graphics.drawImage(king.state.portraitImage, 88 - king.state.portraitImage.getWidth() / 2 + 3,
                    104 - king.state.portraitImage.getHeight() / 2 - 10, 20);
            drawSlots(king, graphics);

        } else if (king.state.mode == 10) {
            // Mode 10 shows four NPC lines with no portrait, and mode 12 below shows two.
            switch (king.state.subCounter) {
            case 0:
                king.drawHorizontalFrame(graphics, king.state.npcImage, 2, king.state.npcFrame, 0, 109 - king.state.barImage.getHeight());
                text = "最近, 我们地狱商店";
                break;

            case 1:
                king.drawHorizontalFrame(graphics, king.state.npcImage, 2, king.state.npcFrame, 0, 109 - king.state.barImage.getHeight());
                text = "在打折.";
                break;

            case 2:
                king.drawHorizontalFrame(graphics, king.state.npcImage, 2, king.state.npcFrame, 0, 109 - king.state.barImage.getHeight());
                text = "让他经常来";
                break;

            case 3:
                king.drawHorizontalFrame(graphics, king.state.npcImage, 2, king.state.npcFrame, 0, 109 - king.state.barImage.getHeight());
                text = "购物.";
                break;
            }
            Font font = Font.getFont(0, 0, 8);
            graphics.setColor(0x000000);
            graphics.setFont(font);
            graphics.drawString(text, 7, 150, 20);
        } else if (king.state.mode == 12) {
            switch (king.state.subCounter) {
            case 0:
                king.drawHorizontalFrame(graphics, king.state.npcImage, 2, king.state.npcFrame, 0, 109 - king.state.barImage.getHeight());
                text = "一些新道具到货了";
                break;

            case 1:
                king.drawHorizontalFrame(graphics, king.state.npcImage, 2, king.state.npcFrame, 0, 109 - king.state.barImage.getHeight());
                text = "用左/右键确定";
                break;
            }
            Font font = Font.getFont(0, 0, 8);
            graphics.setColor(0x000000);
            graphics.setFont(font);
            graphics.drawString(text, 7, 150, 20);
        }
    }

    /**
     * Draws a panel image with text for the dialog type chosen by renderState. Type 0 is the main
     * menu, 1 the buy confirmation, 2 and 6 the refusals for lack of gold, 3 the purchase notice,
     * 4 the spin prompt and 5 the spin result. items is indexed by item id - 1 and levels by
     * cursorCol / 2.
     */
    public static void drawDialog(HellKing king, Graphics graphics, int type) {
        Object obj = null;
        String items[] = { "\u706b\u94a9", "\u70d9\u677f", "\u716e\u9505", "\u86c6", "\u6ca5\u9752", "\u9489\u677f",
                "\u6273\u94b3", "\u51b0\u67dc", };
        String levels[] = { "\u4f4e", "\u4e2d", "\u9ad8", };
        switch (type) {
        case 0:
            graphics.drawImage(king.state.panelImage, king.dialogX(), 28, 20);
            graphics.drawString("\u9009\u62e9\u8d2d\u7269", king.dialogTextX() + 10, 47, 20);
            graphics.drawString("1.\u4e70  2.\u5356", king.dialogTextX() + 10, 117, 20);
            graphics.drawString("3.\u9000\u51fa      4.???", king.dialogTextX() + 10, 132, 20);
            break;

        case 1:
            graphics.drawImage(king.state.panelImage, king.dialogX(), 28, 20);
            String str1 = new StringBuffer().append("\u4f60\u8981\u4e70\u8fd9\u4e2a?").append(items[king.state.itemIds[king.state.cursorRow + 4 * (king.state.cursorCol % 2)] - 1]).append("\n\u7b49\u7ea7:")
                    .append(levels[king.state.cursorCol / 2]).append("\n\u4ef7\u683c:")
                    .append(Integer.toString(king.state.prices[king.state.itemIds[king.state.cursorRow + 4 * (king.state.cursorCol % 2)] - 1][king.state.cursorCol / 2] / (king.state.discount + 1))).toString();
            // Lines here are centred on x 88 with anchor 17, TOP | HCENTER.
            graphics.drawString("\u4f60\u786e\u5b9a", 88, 47, 17);
            graphics.drawString("\u8981\u4e70?", 88, 62, 17);
            graphics.drawString(new StringBuffer().append("\u7b49\u7ea7:").append(levels[king.state.cursorCol / 2])
                    .toString(), 88, 77, 17);
            // The shown price repeats handleKey's formula, prices[id - 1][level] / (discount + 1),
            // so what is shown matches what is charged.
            graphics.drawString(new StringBuffer().append("\u4ef7\u683c:").append(Integer.toString(
                    king.state.prices[king.state.itemIds[king.state.cursorRow + 4 * (king.state.cursorCol % 2)] - 1][king.state.cursorCol / 2] / (king.state.discount + 1)).toString()).toString(),
                    88, 92, 17);
            graphics.drawString("1.\u4e70  2.\u53d6\u6d88", 88, 130, 17);
            break;

        case 2:
            graphics.drawImage(king.state.panelImage, king.dialogX(), 23, 20);
            graphics.drawString("\u4e0d\uff01\u6ca1\u94b1\u4e86", king.dialogTextX() + 15, 52, 20);
            graphics.drawString("\u786e\u5b9a", 88, 102, 17);
            break;

        case 3:
            graphics.drawImage(king.state.panelImage, king.dialogX(), 23, 20);
            graphics.drawString("\u5df2\u7ecf\u8d2d\u4e70.", king.dialogTextX() + 15, 52, 20);
            graphics.drawString("\u786e\u5b9a", 88, 102, 17);
            break;

        case 4:
            graphics.drawImage(king.state.panelImage, king.dialogX(), 28, 20);
            graphics.drawString("\u6311\u6218?", king.dialogTextX() + 25, 52, 20);
            graphics.drawString("1.\u662f   2.\u5426", king.dialogTextX() + 15, 102, 20);
            break;

        case 5:
            graphics.drawImage(king.state.panelImage, king.dialogX(), 23, 20);
            // Chooses the text from the same digit that handleKey's mode 9 rewards, so both tables
            // must list the same cases.
            switch (king.state.rollResults[king.state.animFrame]) {
            case 0:
                if (king.state.hasBonus) {
                    graphics.drawString("200\u5143\u5f97\u5230", king.dialogTextX() + 27, 72, 20);
                    String str3 = "";
                    graphics.drawString("\u4fdd\u672c\u554a.", king.dialogTextX() + 27, 87, 20);
                } else {
                    graphics.drawString("\u53ef\u6076,\u5e73\u624b.", king.dialogTextX() + 27, 72, 20);
                }
                break;

            case 1:
                graphics.drawString("200\u5143\u7684\u6536\u5165", king.dialogTextX() + 27, 72, 20);
                String str4 = "";
                graphics.drawString("\u4e5f\u662f\u8d44\u4ea7.", king.dialogTextX() + 27, 87, 20);
                break;

            case 2:
                graphics.drawString("\u5f97\u5230400\u5143,", king.dialogTextX() + 27, 72, 20);
                String str5 = "";
                graphics.drawString("\u6ee5\u7528\u804c\u6743", king.dialogTextX() + 27, 87, 20);
                String str6 = "";
                graphics.drawString("\u5c31\u662f\u597d", king.dialogTextX() + 27, 102, 20);
                break;

            case 3:
            case 6:
            case 9:
                graphics.drawString("\u7b49\u7ea7\u964d\u4f4e ", king.dialogTextX() + 27, 72, 20);
                // items[rank] names item id rank + 1, the id that handleKey adds.
                graphics.drawString(items[king.state.rank].toString(), king.dialogTextX() + 27, 87, 20);
                break;

            case 7:
                graphics.drawString("\u4e2d\u7b49\u7ea7 ", king.dialogTextX() + 27, 72, 20);
                graphics.drawString(items[king.state.rank].toString(), king.dialogTextX() + 27, 87, 20);
                graphics.drawString("\u5f97\u5230.", king.dialogTextX() + 27, 102, 20);
                break;

            case 8:
                graphics.drawString("\u9ad8\u7b49\u7ea7 ", king.dialogTextX() + 27, 72, 20);
                graphics.drawString(items[king.state.rank].toString(), king.dialogTextX() + 27, 87, 20);
                graphics.drawString("\u5f97\u5230", king.dialogTextX() + 27, 102, 20);
                break;

            case 4:
            case 5:
                graphics.drawString("\u53ef\u6076,\u5e73\u624b.", king.dialogTextX() + 27, 72, 20);
                break;
            }
            break;

        case 6:
            graphics.drawImage(king.state.panelImage, king.dialogX(), 23, 20);
            graphics.drawString("\u50a8\u5907\u66f4\u591a\u7684\u94b1.", king.dialogTextX() + 15, 52, 20);
            graphics.drawString("\u786e\u5b9a", 88, 102, 17);
            break;
        }
    }

    /**
     * Draws the spin display for mode 8. While rank is 0, each call advances slotCursor through 0
     * to 7, wrapping to 0, and shows that digit, so successive paints cycle the roll. Once rank is
     * set, it shows rollResults[animFrame], the digit that the reward and the result dialog use.
     */
    public static void drawSlots(HellKing king, Graphics graphics) {
        int yOffset = 0;
        byte index = 0;
        if (king.state.rank == 0) {
            if (king.state.slotCursor < 7) {
                king.state.slotCursor++;
            } else {
                king.state.slotCursor = 0;
            }
            index = king.state.slotCursor;
        } else {
            index = king.state.animFrame;
        }
        // Digit 1 calls drawClippedImage once and digit 2 twice, 10 pixels apart. 4 and 5 draw
        // gemImages[3] three times. 3, 6 and 9 draw effectImage frame 2 three times, 7 frame 1 and
        // 8 frame 0.
        switch (king.state.rollResults[index]) {
        case 1:
            king.drawClippedImage(graphics, 80, 96, 15, 15, king.state.barImage, 68, 2);
            break;

        case 2:
            king.drawClippedImage(graphics, 85, 96, 15, 15, king.state.barImage, 68, 2);
            king.drawClippedImage(graphics, 75, 96, 15, 15, king.state.barImage, 68, 2);
            break;

        case 0:
            if (king.state.hasBonus) {
                king.drawClippedImage(graphics, 80, 96, 15, 15, king.state.barImage, 68, 2);
                break;
            }
            // without the bonus this falls through to the miss display

        case 4:
        case 5:
            // Three copies sit side by side: the middle one at 88 - w / 2, then 88 - w / 2 * 3 to
            // its left and 88 + w / 2 to its right. With w 20 they start at 78, 58 and 98.
            graphics.drawImage(king.state.gemImages[3], 88 - king.state.gemImages[3].getWidth() / 2,
                    104 - king.state.gemImages[3].getHeight() / 2, 20);
            graphics.drawImage(king.state.gemImages[3], 88 - king.state.gemImages[3].getWidth() / 2 * 3,
                    104 - king.state.gemImages[3].getHeight() / 2, 20);
            graphics.drawImage(king.state.gemImages[3], 88 + king.state.gemImages[3].getWidth() / 2,
                    104 - king.state.gemImages[3].getHeight() / 2, 20);
            break;

        case 3:
        case 6:
        case 9:
            // The clip is set to the full 176 by 208 area first. The offsets treat effectImage as
            // three frames, so getWidth() / 6 is half a frame and the copies line up like the
            // gems.
            graphics.setClip(0, 0, 176, 208);
            king.drawHorizontalFrame(graphics, king.state.effectImage, 2, king.state.effectFrame,
                    88 - king.state.effectImage.getWidth() / 6, 104 - king.state.effectImage.getHeight() / 2);
            king.drawHorizontalFrame(graphics, king.state.effectImage, 2, king.state.effectFrame,
                    88 - king.state.effectImage.getWidth() / 6 * 3, 104 - king.state.effectImage.getHeight() / 2);
            king.drawHorizontalFrame(graphics, king.state.effectImage, 2, king.state.effectFrame,
                    88 + king.state.effectImage.getWidth() / 6, 104 - king.state.effectImage.getHeight() / 2);
            break;

        case 7:
            graphics.setClip(0, 0, 176, 208);
            king.drawHorizontalFrame(graphics, king.state.effectImage, 1, king.state.effectFrame,
                    88 - king.state.effectImage.getWidth() / 6, 104 - king.state.effectImage.getHeight() / 2);
            king.drawHorizontalFrame(graphics, king.state.effectImage, 1, king.state.effectFrame,
                    88 - king.state.effectImage.getWidth() / 6 * 3, 104 - king.state.effectImage.getHeight() / 2);
            king.drawHorizontalFrame(graphics, king.state.effectImage, 1, king.state.effectFrame,
                    88 + king.state.effectImage.getWidth() / 6, 104 - king.state.effectImage.getHeight() / 2);
            break;

        case 8:
            graphics.setClip(0, 0, 176, 208);
            king.drawHorizontalFrame(graphics, king.state.effectImage, 0, king.state.effectFrame,
                    88 - king.state.effectImage.getWidth() / 6, 104 - king.state.effectImage.getHeight() / 2);
            king.drawHorizontalFrame(graphics, king.state.effectImage, 0, king.state.effectFrame,
                    88 - king.state.effectImage.getWidth() / 6 * 3, 104 - king.state.effectImage.getHeight() / 2);
            king.drawHorizontalFrame(graphics, king.state.effectImage, 0, king.state.effectFrame,
                    88 + king.state.effectImage.getWidth() / 6, 104 - king.state.effectImage.getHeight() / 2);
            break;
        }
    }

    /**
     * Sets itemIds to a fixed order of the eight item ids, which the grid shows as two pages of
     * four, then loads the six scene images by resource id. An exception is printed, and it skips
     * every load after it in the try block.
     */
    public static void loadImages(HellKing king) {
        System.gc();

        byte defaultItemIds[] = {
            7, 8, 2, 3, 6, 5, 4, 1
        };
        // Example: cursorCol 1 and cursorRow 2 select itemIds[6], which is id 4.
        king.state.itemIds = defaultItemIds;

        try {
            king.state.backgroundImage = king.resources.loadImage(145);
            king.state.tileImage = king.resources.loadImage(144);
            king.state.cursorImage = king.resources.loadImage(146);
            king.state.sprites = king.resources.loadImage(96);
            king.state.portraitImage = king.resources.loadImage(6);
            king.state.titleImage = king.resources.loadImage(133);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (king.state.discount == 1) {
        }
        // frameSize is the frame size drawScene passes with sprites, where frame id - 1 marks the
        // selected slot.
        king.state.frameSize = 8;
    }

    /**
     * Releases this scene's images and spin state and returns to mode 0, so the next drawScene
     * reloads them. Callers pair it with a change of screen.current.
     */
    public static void reset(HellKing king) {
        king.state.subCounter = 0;
        king.state.backgroundImage = null;
        king.state.tileImage = null;
        king.state.cursorImage = null;
        king.state.sprites = null;
        king.state.portraitImage = null;
        king.state.titleImage = null;
        ((GameScreen) king.currentScreen).stopLoop();
        // rollResults gets a new zeroed array of eight, the length the spin code fills and
        // drawSlots cycles through.
        king.state.rollResults = new byte[8];
        king.state.mode = 0;
        king.state.spinCount = 0;
        king.state.rank = 0;
        king.state.animFrame = 0;
        // System.gc() runs after the image fields are nulled, as loadImages does before creating
        // them.
        System.gc();
    }
}
