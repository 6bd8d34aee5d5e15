/*
 * Runs the chest screen: a paged list of item stacks held in gameData.items, four rows per page,
 * from which the player equips an item into the selected room slot or sells one. drawShop rebuilds
 * gameData.visibleSlots on every paint, and onKey reads that array to map the cursor row back to a
 * stack, so a key press acts on the rows last drawn. addItem and removeItem keep each stack's
 * count in flags in step with its non-zero payload bytes. loadImages must run before drawShop,
 * which dereferences the images it sets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopUi {

    public static void drawShop(HellKing hellKing, Graphics graphics) {
        int b2 = 0;
        int n2 = 0;
        int b = 0;
        int n = 18;
        int n3 = 21;
        graphics.setColor(0);
        // Clears the 140x148 panel area; its frame is drawn last, at x 18 to 158 and y 21 to 169.
        graphics.fillRect(n, n3, 0x8C, 0x94);
        // Centres the header on the 176-pixel screen.
        int n4 = (176 - hellKing.gameData.headerImage.getWidth()) / 2;
        graphics.drawImage(hellKing.gameData.headerImage, n4, 34, 20);
        for (int i = 0; i < 4; ++i) {
            graphics.drawImage(hellKing.gameData.rowImage, (176 - hellKing.gameData.rowImage.getWidth()) / 2, 37 + hellKing.gameData.headerImage.getHeight() + (hellKing.gameData.rowImage.getHeight() + 3) * i, 20);
            // Resets the row mapping: 0 means an empty row, and any other value is the item index
            // plus one.
            hellKing.gameData.visibleSlots[i] = 0;
        }
        // pageTotal is the zero-based index of the last page, recomputed on each paint so the
        // paging keys see the current stock.
        hellKing.gameData.pageTotal = pageCount(hellKing.gameData.items);
        for (int j = 0; j < 24; ++j) {
            // b2 counts non-empty stacks in array order, and only the 4*page+1 to 4*page+4 ones
            // are kept, so page 1 shows the fifth to eighth stack. The short-circuit matters here,
            // because b2 grows only for stacks whose kind is non-zero.
            if (hellKing.gameData.items[j].kind != 0 && ++b2 > 4 * hellKing.gameData.currentPage && b2 < (hellKing.gameData.currentPage + 1) * 4 + 1) {
                hellKing.gameData.visibleSlots[b] = j + 1;
                if (++b == 4) {
                    break;
                }
            }
        }
        // The cursor uses a fixed 23-pixel step, while the rows use the row image height plus 3.
        graphics.drawImage(hellKing.gameData.cursorImage, 28, 59 + hellKing.gameData.cursorRow * 23, 20);
        for (int k = 0; k < b; ++k) {
            // Sprite frames are indexed by kind-1 because kind 0 marks a free stack. The level
            // frame is 2-level, so level 0 uses frame 2 and level 2 uses frame 0.
            hellKing.drawHorizontalFrame(graphics, hellKing.gameData.sprites, hellKing.gameData.items[hellKing.gameData.visibleSlots[k] - 1].kind - 1, hellKing.gameData.frameSize, 30, 42 + hellKing.gameData.headerImage.getHeight() + (hellKing.gameData.rowImage.getHeight() + 3) * k - 1);
            hellKing.drawHorizontalFrame(graphics, hellKing.gameData.levelImage, 2 - hellKing.gameData.items[hellKing.gameData.visibleSlots[k] - 1].level, hellKing.gameData.levelFrame, 67, 43 + hellKing.gameData.headerImage.getHeight() + (hellKing.gameData.rowImage.getHeight() + 3) * k);
            // The stack count in flags is shown with two zero-padded digits. Attack and defense
            // come from per-kind, per-level tables and use three digits, each right-aligned at the
            // given x.
            drawNumber(hellKing, graphics, hellKing.gameData.digitImage, hellKing.gameData.digitFrame, hellKing.gameData.items[hellKing.gameData.visibleSlots[k] - 1].flags, 2, 88, 43 + hellKing.gameData.headerImage.getHeight() + (hellKing.gameData.rowImage.getHeight() + 3) * k, false);
            drawNumber(hellKing, graphics, hellKing.gameData.digitImage, hellKing.gameData.digitFrame, hellKing.gameData.attackValues[hellKing.gameData.items[hellKing.gameData.visibleSlots[k] - 1].kind - 1][hellKing.gameData.items[hellKing.gameData.visibleSlots[k] - 1].level], 3, 113, 43 + hellKing.gameData.headerImage.getHeight() + (hellKing.gameData.rowImage.getHeight() + 3) * k, false);
            drawNumber(hellKing, graphics, hellKing.gameData.digitImage, hellKing.gameData.digitFrame, hellKing.gameData.defenseValues[hellKing.gameData.items[hellKing.gameData.visibleSlots[k] - 1].kind - 1][hellKing.gameData.items[hellKing.gameData.visibleSlots[k] - 1].level], 3, 138, 43 + hellKing.gameData.headerImage.getHeight() + (hellKing.gameData.rowImage.getHeight() + 3) * k, false);
        }
        // The left paging button uses frame 2 on the first page and frame 3 otherwise. Each frame
        // is a quarter of the sheet width, centred in a 60-pixel column that starts at x=28.
        if (hellKing.gameData.currentPage == 0) {
            hellKing.drawHorizontalFrame(graphics, hellKing.gameData.buttonSheet, 2, hellKing.gameData.buttonSize, 28 + (60 - hellKing.gameData.buttonSheet.getWidth() / 4) / 2, 153);
        } else {
            hellKing.drawHorizontalFrame(graphics, hellKing.gameData.buttonSheet, 3, hellKing.gameData.buttonSize, 28 + (60 - hellKing.gameData.buttonSheet.getWidth() / 4) / 2, 153);
        }
        // The right button uses frame 1 while a later page exists, and frame 0 on the last page or
        // when everything fits on one page.
        if (hellKing.gameData.currentPage != hellKing.gameData.pageTotal && hellKing.gameData.pageTotal != 0) {
            hellKing.drawHorizontalFrame(graphics, hellKing.gameData.buttonSheet, 1, hellKing.gameData.buttonSize, 88 + (60 - hellKing.gameData.buttonSheet.getWidth() / 4) / 2, 153);
        } else {
            hellKing.drawHorizontalFrame(graphics, hellKing.gameData.buttonSheet, 0, hellKing.gameData.buttonSize, 88 + (60 - hellKing.gameData.buttonSheet.getWidth() / 4) / 2, 153);
        }
        // The borders are drawn after the rows so they overlap the panel edges, with four tiles
        // per side.
        for (int l = 0; l < 4; ++l) {
            graphics.drawImage(hellKing.gameData.borderImage, 18 + l * hellKing.gameData.borderImage.getWidth(), 21, 20);
            graphics.drawImage(hellKing.gameData.borderImage, 18 + l * hellKing.gameData.borderImage.getWidth(), 169 - hellKing.gameData.borderImage.getHeight(), 20);
            graphics.drawImage(hellKing.gameData.sideBorderImage, 18, 21 + l * hellKing.gameData.sideBorderImage.getHeight() + hellKing.gameData.borderImage.getHeight(), 20);
            graphics.drawImage(hellKing.gameData.sideBorderImage, 158 - hellKing.gameData.sideBorderImage.getWidth(), 21 + l * hellKing.gameData.sideBorderImage.getHeight() + hellKing.gameData.borderImage.getHeight(), 20);
        }
        // The sell panel is painted last, on top of the list.
        if (hellKing.gameData.panelOpen == 1) {
            drawSellPanel(graphics, hellKing);
        }
    }

    /**
     * panelOpen routes the keys: 0 drives the list and 1 drives the sell confirmation. Codes 48 to
     * 57, 42 and 35 are the MIDP keypad digits, star and pound, each paired with a negative device
     * key code.
     */
    public static void onKey(HellKing hellKing, int n) {
        byte b = 0;
        int n2 = 0;
        if (hellKing.gameData.panelOpen == 0) {
            switch (n) {
                // -1 and 2 move the cursor up, wrapping from row 0 to row 3; the next case wraps
                // the other way.
                case -1:
                case 50: {
                    if (hellKing.gameData.cursorRow > 0) {
                        --hellKing.gameData.cursorRow;
                        break;
                    }
                    hellKing.gameData.cursorRow = 3;
                    break;
                }
                case -2:
                case 56: {
                    if (hellKing.gameData.cursorRow < 3) {
                        ++hellKing.gameData.cursorRow;
                        break;
                    }
                    hellKing.gameData.cursorRow = 0;
                    break;
                }
                // Pound and star save the current state in savedState before switching, so the
                // next screen can return to it.
                case 35: {
                    hellKing.gameData.savedState = hellKing.gameState.current;
                    hellKing.gameState.current = 49;
                    break;
                }
                case 42: {
                    hellKing.gameData.savedState = hellKing.gameState.current;
                    hellKing.gameState.current = 44;
                    break;
                }
                // Page moves are clamped to 0 and pageTotal, with no wrapping.
                case -3:
                case 52: {
                    if (hellKing.gameData.currentPage > 0) {
                        --hellKing.gameData.currentPage;
                        break;
                    }
                    break;
                }
                case -4:
                case 54: {
                    if (hellKing.gameData.currentPage < hellKing.gameData.pageTotal) {
                        ++hellKing.gameData.currentPage;
                        break;
                    }
                    break;
                }
                case -5:
                case -6:
                case 53: {
                    // Select acts only on a row that holds a stack. sellStep 2 ignores it,
                    // sellStep 1 opens the sell panel, and any other value equips the stack's item
                    // into slot cursor of the selected room.
                    if (hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] != 0) {
                        if (hellKing.gameData.sellStep == 2) {
                            break;
                        }
                        if (hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].kind == 0) {
                            break;
                        }
                        if (hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] == 0) {
                            break;
                        }
                        if (hellKing.gameData.sellStep == 1) {
                            hellKing.gameData.panelOpen = 1;
                            break;
                        }
                        // An item already in the room slot goes back to the stock first, so
                        // equipping swaps items instead of discarding one.
                        if (hellKing.gameData.rooms[hellKing.gameData.selectedRoom].slots[hellKing.gameData.cursor].kind != 0) {
                            addItem(hellKing, hellKing.gameData.rooms[hellKing.gameData.selectedRoom].slots[hellKing.gameData.cursor].kind, hellKing.gameData.rooms[hellKing.gameData.selectedRoom].slots[hellKing.gameData.cursor].level, hellKing.gameData.rooms[hellKing.gameData.selectedRoom].slots[hellKing.gameData.cursor].payload);
                        }
                        hellKing.gameData.rooms[hellKing.gameData.selectedRoom].slots[hellKing.gameData.cursor].kind = hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].kind;
                        hellKing.gameData.rooms[hellKing.gameData.selectedRoom].slots[hellKing.gameData.cursor].level = hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].level;
                        // The first non-zero payload byte is the unit taken. removeItem then
                        // clears that same byte, because it also clears the first non-zero one.
                        for (int n3 = 0; n3 < 100; ++n3) {
                            if (hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].payload[n3] != 0) {
                                hellKing.gameData.rooms[hellKing.gameData.selectedRoom].slots[hellKing.gameData.cursor].payload = hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].payload[n3];
                                removeItem(hellKing, hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].kind, hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].level);
                                int level = 0;
                                // Moves the room cursor to the first empty slot among the first
                                // level+2 slots. When all of them are full, for example level 1
                                // with slots 0 to 2 taken, cursor becomes 5.
                                while (level < hellKing.gameData.level + 2 && hellKing.gameData.rooms[hellKing.gameData.selectedRoom].slots[level].kind != 0) {
                                    ++level;
                                }
                                if (hellKing.gameData.level + 2 == level) {
                                    hellKing.gameData.cursor = 5;
                                } else {
                                    hellKing.gameData.cursor = (byte)level;
                                }
                                hellKing.gameState.current = 41;
                                return;
                            }
                        }
                        break;
                    }
                    return;
                }
                // Pending paints finish before the images are released, because drawShop
                // dereferences them. The exit state depends on sellStep, and leaving from step 1
                // resets it to 0.
                case -7: {
                    hellKing.currentScreen.serviceRepaints();
                    unloadImages(hellKing);
                    if (hellKing.gameData.sellStep == 1) {
                        hellKing.gameState.current = 43;
                        hellKing.gameData.sellStep = 0;
                        break;
                    }
                    if (hellKing.gameData.sellStep == 0) {
                        hellKing.gameState.current = 41;
                        break;
                    }
                    hellKing.gameState.current = 40;
                    break;
                }
            }
        } else if (hellKing.gameData.panelOpen == 1) {
            switch (n) {
                case -5:
                case 49: {
                    // Selling prices the first unit: a payload above half its base price earns
                    // half the sell price, and any other payload earns a fifth. With a sell price
                    // of 100, that is 50 or 20 gold.
                    for (int n4 = 0; n4 < 100; ++n4) {
                        if (hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].payload[n4] != 0) {
                            if (hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].payload[n4] > hellKing.gameData.basePrice[hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].kind - 1][hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].level] / 2) {
                                hellKing.gameData.gold += hellKing.gameData.sellPrice[hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].kind - 1][hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].level] / 2;
                            } else {
                                hellKing.gameData.gold += hellKing.gameData.sellPrice[hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].kind - 1][hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].level] / 5;
                            }
                            removeItem(hellKing, hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].kind, hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].level);
                            hellKing.gameData.panelOpen = 0;
                            return;
                        }
                    }
                    break;
                }
                // Cancel, or 2, only closes the panel; once the panel is closed, 2 moves the
                // cursor again.
                case -7:
                case 50: {
                    hellKing.gameData.panelOpen = 0;
                    break;
                }
            }
        }
    }

    /**
     * Adds one unit with that payload to the stack of that kind and level. A payload of 0 marks a
     * free byte, so callers pass non-zero.
     */
    public static void addItem(HellKing hellKing, byte kind, byte level, byte payload) {
        int n = 0;
        byte b4 = 0;
        // Looks for a stack with the same kind and level that still has a free payload byte. A
        // full stack of 100 units is skipped and the search goes on.
        for (n = 0; n < 24; ++n) {
            if (hellKing.gameData.items[n].kind == kind && hellKing.gameData.items[n].level == level) {
                for (int n2 = 0; n2 < 100; ++n2) {
                    if (hellKing.gameData.items[n].payload[n2] == 0) {
                        hellKing.gameData.items[n].payload[n2] = payload;
                        hellKing.gameData.items[n].flags++;
                        return;
                    }
                }
            }
        }
        // Otherwise the item opens a new stack in the first slot whose kind is 0. When all 24
        // slots hold stacks, nothing is added.
        if (n == 24) {
            for (int n3 = 0; n3 < 24; ++n3) {
                if (hellKing.gameData.items[n3].kind == 0) {
                    hellKing.gameData.items[n3].kind = kind;
                    hellKing.gameData.items[n3].level = level;
                    hellKing.gameData.items[n3].payload[0] = payload;
                    hellKing.gameData.items[n3].flags++;
                    return;
                }
            }
        }
    }

    /**
     * Counts the stacks whose flags count is non-zero and returns the zero-based last page. For
     * example, 9 stacks give (9-1)/4 = 2, so pages 0 to 2, and 0 stacks give 0.
     */
    public static byte pageCount(final Item[] array) {
        byte b = 0;
        for (int i = 0; i < 24; ++i) {
            if (array[i].flags != 0) {
                ++b;
            }
        }
        if (b == 0) {
            return 0;
        }
        return (byte)((b - 1) / 4);
    }

    public static void removeItem(HellKing hellKing, byte b, byte b2) {
        // Only the first stack matching kind and level changes. One unit leaves it: its first
        // non-zero payload byte is zeroed and flags drops by one. When flags reaches 0, the slot
        // is freed by clearing kind and level.
        for (int n2 = 0; n2 < 24; ++n2) {
            if (hellKing.gameData.items[n2].kind == b && hellKing.gameData.items[n2].level == b2) {
                for (int n3 = 0; n3 < 100; ++n3) {
                    if (hellKing.gameData.items[n2].payload[n3] != 0) {
                        hellKing.gameData.items[n2].payload[n3] = 0;
                        break;
                    }
                }
                --hellKing.gameData.items[n2].flags;
                if (hellKing.gameData.items[n2].flags == 0) {
                    hellKing.gameData.items[n2].level = 0;
                    hellKing.gameData.items[n2].kind = 0;
                }
                return;
            }
        }
    }

    /**
     * Draws n2 from a ten-frame digit strip, right-aligned with its last digit at x n4, and steps
     * left one digit width plus a pixel per digit. n3 is a fixed digit count with leading zeros,
     * and 0 means up to three digits with no leading zeros. b adds a sign left of the digits:
     * frame 1 for negatives, and frame 0 only in automatic mode.
     */
    public static void drawNumber(HellKing hellKing, Graphics graphics, Image image, int n, int n2, int n3, int n4, int n5, boolean b) {
        int n6 = 0;
        int n7 = 1;
        int n8 = 0;
        byte b2 = (byte)n3;
        int abs = n2;
        if (abs < 0) {
            abs *= -1;
        }
        if (n3 == 0) {
            b2 = 3;
        }
        int b4;
        // Example with n3=0 and 42: at b4=1, 42/10=4 is drawn, and at b4=2, 42/100=0 stops the
        // loop. That leaves b4=2, so the sign lands left of the two digits. With n3=3 and 7, zeros
        // are drawn at b4=1 and b4=2.
        for (b4 = 1; b4 < b2; ++b4) {
            n7 *= 10;
            if (n3 == 0 && abs / n7 != 0) {
                hellKing.drawHorizontalFrame(graphics, image, abs / n7 % 10, n, n4 - b4 * (image.getWidth() / 10 + 1), n5);
            }
            else {
                if (n3 == 0) {
                    break;
                }
                hellKing.drawHorizontalFrame(graphics, image, abs / n7 % 10, n, n4 - b4 * (image.getWidth() / 10 + 1), n5);
            }
        }
        hellKing.drawHorizontalFrame(graphics, image, abs % 10, n, n4, n5);
        if (b) {
            if (n2 < 0) {
                hellKing.drawHorizontalFrame(graphics, hellKing.gameData.signImage, 1, hellKing.gameData.signFrame, n4 - b4 * (image.getWidth() / 10 + 1) - 6, n5);
            }
            else if (n3 == 0) {
                hellKing.drawHorizontalFrame(graphics, hellKing.gameData.signImage, 0, hellKing.gameData.signFrame, n4 - b4 * (image.getWidth() / 10 + 1) - 6, n5);
            }
        }
    }

    /**
     * Works out the price with the same rule as the sell key, so the amount shown matches what is
     * paid. It then draws the prompt with the item name, picked by kind-1 from the eight-entry
     * table.
     */
    public static void drawSellPanel(Graphics graphics, HellKing hellKing) {
        int n = 0;
        int price = 0;
        final String[] array = {"\u706b\u94a9", "\u70d9\u677f", "\u716e\u9505", "\u86c6", "\u6ca5\u9752", "\u9489\u677f", "\u6273\u94b3", "\u51b0\u67dc"};
        for (int i = 0; i < 100; ++i) {
            if (hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].payload[i] != 0) {
                if (hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].payload[i] > hellKing.gameData.basePrice[hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].kind - 1][hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].level] / 2) {
                    price = hellKing.gameData.sellPrice[hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].kind - 1][hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].level] / 2;
                    break;
                }
                price = hellKing.gameData.sellPrice[hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].kind - 1][hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].level] / 5;
                break;
            }
        }
        graphics.drawImage(hellKing.gameData.panelImage, hellKing.dialogX(), 28, 20);
        graphics.drawString("\u4f60\u8981\u5356 ", hellKing.dialogTextX(), 37, 20);
        graphics.drawString(" " + array[hellKing.gameData.items[hellKing.gameData.visibleSlots[hellKing.gameData.cursorRow] - 1].kind - 1], hellKing.dialogTextX(), 49, 20);
        graphics.drawString("?(" + price + ")", hellKing.dialogTextX(), 61, 20);
        graphics.drawString("1.\u5356  2.\u53d6\u6d88", hellKing.dialogTextX(), 84, 20);
    }

    /**
     * A collection runs first to free memory. frameSize is set only after all six loads succeed; a
     * failure is only printed and leaves the earlier loads in place.
     */
    public static void loadImages(HellKing hellKing) {
        System.gc();
        try {
            hellKing.gameData.headerImage = hellKing.pak.loadImage(97);
            hellKing.gameData.rowImage = hellKing.pak.loadImage(93);
            hellKing.gameData.cursorImage = hellKing.pak.loadImage(134);
            hellKing.gameData.sprites = hellKing.pak.loadImage(96);
            hellKing.gameData.borderImage = hellKing.pak.loadImage(94);
            hellKing.gameData.sideBorderImage = hellKing.pak.loadImage(95);
            hellKing.gameData.frameSize = 8;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Releases only the six images that loadImages sets, then runs a collection.
     */
    public static void unloadImages(HellKing hellKing) {
        hellKing.gameData.headerImage = null;
        hellKing.gameData.rowImage = null;
        hellKing.gameData.cursorImage = null;
        hellKing.gameData.sprites = null;
        hellKing.gameData.borderImage = null;
        hellKing.gameData.sideBorderImage = null;
        System.gc();
    }
}
