import javax.microedition.lcdui.Graphics;

public class CleanRoomScene {

	/**
	 * 清洁房间 场景的绘制
	 */
	public static void paintScene(HellKing kernel,Graphics g) {

		int scNum1 = 0;
		int scNum2 = 0;

		// Slot positions. Index 5 is never a slot: it is the cursor's pickup position beside the
		// slots.
		int[] x = { 74, 18, 15, 69, 128, 131 };
		int[] y = { 8, 29, 110, 126, 120, 29 };

		// Indexed by itemType - 1; only type 3 shifts the selection frame, 15 pixels left.
		int[] itemOffset = { 0, 0, -15, 0, 0, 0, 0, 0 };
		int profits = 0;

		// Levels 0 and 1 move their first slots so that the levelIndex + 2 slots drawn below lay
		// out evenly.
		if (kernel.data.levelIndex == 0) {
			x[0] = 69;
			y[0] = 29;
			x[1] = 69;
			y[1] = 126;
		} else if (kernel.data.levelIndex == 1) {
			x[0] = 69;
			y[0] = 29;
			x[1] = 18;
			y[1] = 110;
			x[2] = 128;
			y[2] = 110;
		};

		// Images are loaded lazily, and again after releaseImages or a failed load leaves
		// roomImage null.
		if (kernel.data.roomImage == null)
			loadImages(kernel);

		// Selling is blocked once dirt exceeds 2; the cross then replaces the check mark.
		if (kernel.data.rooms[kernel.data.currentRoom].dirtLevel > 2)
			kernel.data.canSell = false;
		else
			kernel.data.canSell = true;

		// Fills five 40-pixel columns and enough 40-pixel rows to reach the floor top at 208 minus
		// the floor height. The +1 covers a partial row, e.g. floor height 48 gives 160 / 40 + 1 =
		// 5 rows.
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < (208 - kernel.data.floorImage.getHeight()) / 40 + 1; j++)
				g.drawImage(kernel.data.tileImage, i * 40, j * 40, 20);

		g.drawImage(kernel.data.roomImage, 0, 0, 20);
		switch (kernel.data.levelIndex) {

		case 0:
			g.drawImage(kernel.data.furnitureImage, 30, 40, 20);
			break;

		case 1:
			// Centred on x = 104, with its bottom resting on the floor top.
			g.drawImage(kernel.data.furnitureImage, 104 - (kernel.data.furnitureImage.getWidth() / 2), (208 - kernel.data.floorImage.getHeight()) - kernel.data.furnitureImage.getHeight(), 20);
			break;
		}

		if (kernel.data.rooms[kernel.data.currentRoom].dirtLevel > 0)
			paintProgressIcons(kernel,g, kernel.data.rooms[kernel.data.currentRoom].dirtLevel);

		// Only levelIndex + 2 slots are shown, from 2 on level 0 up to 5 on level 3.
		for (int i = 0; i < kernel.data.levelIndex + 2; i++) {

			if (kernel.data.rooms[kernel.data.currentRoom].slots[i].itemType == 0) {
				continue;
			}

			switch (kernel.data.rooms[kernel.data.currentRoom].slots[i].itemType) {

			case 1:
				kernel.drawFrame(g, kernel.data.itemImage1, kernel.data.rooms[kernel.data.currentRoom].slots[i].itemIndex, kernel.data.itemPalette1, x[i], y[i]);
				break;

			case 2:
				kernel.drawFrame(g, kernel.data.itemImage2, kernel.data.rooms[kernel.data.currentRoom].slots[i].itemIndex, kernel.data.itemPalette2, x[i], y[i]);
				break;

			case 3:
				kernel.drawFrame(g, kernel.data.itemImage3, kernel.data.rooms[kernel.data.currentRoom].slots[i].itemIndex, kernel.data.itemPalette3, x[i], y[i]);
				break;

			case 4:
				kernel.drawFrame(g, kernel.data.itemImage4, kernel.data.rooms[kernel.data.currentRoom].slots[i].itemIndex, kernel.data.itemPalette4, x[i], y[i]);
				break;

			case 5:
				kernel.drawFrame(g, kernel.data.itemImage5, kernel.data.rooms[kernel.data.currentRoom].slots[i].itemIndex, kernel.data.itemPalette5, x[i], y[i]);
				break;

			case 6:
				kernel.drawFrame(g, kernel.data.itemImage6, kernel.data.rooms[kernel.data.currentRoom].slots[i].itemIndex, kernel.data.itemPalette6, x[i], y[i]);
				break;

			case 7:
				kernel.drawFrame(g, kernel.data.itemImage7, kernel.data.rooms[kernel.data.currentRoom].slots[i].itemIndex, kernel.data.itemPalette7, x[i], y[i]);
				break;

			case 8:
				kernel.drawFrame(g, kernel.data.itemImage8, kernel.data.rooms[kernel.data.currentRoom].slots[i].itemIndex, kernel.data.itemPalette8, x[i], y[i]);
				break;
			}

			if (kernel.data.itemKind[kernel.data.rooms[kernel.data.currentRoom].slots[i].itemType - 1][kernel.data.rooms[kernel.data.currentRoom].slots[i].itemIndex] == 16)
				Gauge.draw(kernel,g, x[i] - 1, y[i] + 12, 100 - kernel.data.rooms[kernel.data.currentRoom].slots[i].wear, (byte) 2);
			else
				Gauge.draw(kernel,g, x[i] - 1, y[i] + 12, 100 - kernel.data.rooms[kernel.data.currentRoom].slots[i].wear, (byte) 0);

			profits += kernel.data.itemValue[kernel.data.rooms[kernel.data.currentRoom].slots[i].itemType - 1][kernel.data.rooms[kernel.data.currentRoom].slots[i].itemIndex];

			Inventory.drawNumber(kernel,g, kernel.data.digitImage, kernel.data.digitSheet, kernel.data.itemValue[kernel.data.rooms[kernel.data.currentRoom].slots[i].itemType - 1][kernel.data.rooms[kernel.data.currentRoom].slots[i].itemIndex], 2, x[i] + 22, y[i] + 30, false);
		}

		// 99 marks that loadImages found no occupied slot. Otherwise itemOffset is indexed by
		// itemType - 1, so the selected slot must still hold an item.
		if (kernel.data.rooms[kernel.data.currentRoom].phase == 2 && kernel.data.selectedSlotIndex != 99) {
			kernel.drawFrame(g, kernel.data.selectionImage, kernel.data.tick % 2, kernel.data.selectionFrame, x[kernel.data.selectedSlotIndex] + itemOffset[kernel.data.rooms[kernel.data.currentRoom].slots[kernel.data.selectedSlotIndex].itemType - 1], y[kernel.data.selectedSlotIndex]);
		}

		if (kernel.data.rooms[kernel.data.currentRoom].phase == 2) {

			if (kernel.data.tick == 0) {
			};

			// Phase 2 leaves on its own after six frames.
			if (kernel.data.tick > 5) {
				kernel.data.tick = 0;
				kernel.canvas.serviceRepaints();
				releaseImages(kernel);
				kernel.scene.state = 40;
			}

		} else if (kernel.data.rooms[kernel.data.currentRoom].phase == 1) {
			g.drawImage(kernel.data.arrowImage, x[kernel.data.cursor] - 5, y[kernel.data.cursor], 20);
			
			if (kernel.data.cursor == 5) {
				g.drawImage(kernel.data.pickupImage, x[kernel.data.cursor] - 15, y[kernel.data.cursor] + 10, 20);
				
			} else {
				
				// The check mark and total show only when the shown slots hold value and selling
				// is allowed.
				if (profits > 0)
					if (kernel.data.canSell) {
						g.drawImage(kernel.data.checkImage, x[kernel.data.cursor] + 5, y[kernel.data.cursor] - 10, 20);
						Inventory.drawNumber(kernel,g, kernel.data.digitImage, kernel.data.digitSheet, profits, 0, x[kernel.data.cursor] + 23, y[kernel.data.cursor], false);
					} else
						g.drawImage(kernel.data.crossImage, x[kernel.data.cursor] - 15, y[kernel.data.cursor] + 10, 20);
			}
		}
		
		if (kernel.data.dialogState == 1) {
			g.drawImage(kernel.data.dialogBox, kernel.dialogX(), 28, 20);
			g.drawString("清扫房间？ ", kernel.textX(), 47, 20);
			g.drawString("价格:" + kernel.data.prices[kernel.data.levelIndex], kernel.textX(), 65, 20);
			g.drawString("1.是 2.否 ", kernel.textX(), 83, 20);
			
		} else if (kernel.data.dialogState == 2) {
			g.drawImage(kernel.data.dialogBox, kernel.dialogX(), 28, 20);
			kernel.drawTextBlock(g, "没有足够的钱", kernel.textX(), 42, 100, 80);
			kernel.drawLabel(g, "确定", kernel.textX() / 2, 88, 2, 100);
			
		} else if (kernel.data.dialogState == 3) {
			g.drawImage(kernel.data.dialogBox, kernel.dialogX(), 28, 20);
			g.drawString("按确定键", kernel.textX(), 42, 20);
			g.drawString("放置刑具", kernel.textX(), 57, 20);
			g.drawString("确定", 88, 137, 17);
		}

		// Buttons show only during the first 10 frames since tick was last reset.
		if (kernel.data.tick < 10) {
			if (kernel.data.rooms[kernel.data.currentRoom].phase == 1) {
				kernel.drawButton(g, kernel.data.buttonImage, 1, kernel.data.buttonFlag, 0, (208 - kernel.data.floorImage.getHeight()) - kernel.data.buttonImage.getHeight() / 4);
				kernel.drawButton(g, kernel.data.buttonImage, 0, kernel.data.buttonFlag, 176 - kernel.data.buttonImage.getWidth(), (208 - kernel.data.floorImage.getHeight()) - kernel.data.buttonImage.getHeight() / 4);
				kernel.drawButton(g, kernel.data.buttonImage, 2, kernel.data.buttonFlag, 88 - kernel.data.buttonImage.getWidth() / 2, (208 - kernel.data.floorImage.getHeight()) - kernel.data.buttonImage.getHeight() / 4);
			}
		}

		// One tick per paint. It drives the blink, the phase-2 timeout and the button display.
		kernel.data.tick += 1;

	}

	/**
	 * 按键处理
	 */
	public static void handleKey(HellKing kernel,int keyCode) {

		// In phase 2 any key other than the menu keys leaves. The menu keys keep the current state
		// in savedState so it can be restored.
		if (kernel.data.rooms[kernel.data.currentRoom].phase == 2) {

			switch (keyCode) {

			case -7:
			case 35:
				kernel.data.savedState = kernel.scene.state;
				kernel.scene.state = 49;
				break;

			case -6:
			case 42:
				kernel.data.savedState = kernel.scene.state;
				kernel.scene.state = 44;
				break;

			default:
				kernel.canvas.serviceRepaints();
				releaseImages(kernel);
				kernel.scene.state = 40;
				break;
			}

			return;

		} else if (kernel.data.dialogState == 1) {

			// An open dialog takes every key before cursor movement is handled.
			switch (keyCode) {

			case -5:
			case 49:
				// Money is only taken when it covers the full price. Paying resets dirt to 0, and
				// falling short shows the not-enough-money dialog instead.
				if (kernel.data.money >= kernel.data.prices[kernel.data.levelIndex]) {
					kernel.data.money -= kernel.data.prices[kernel.data.levelIndex];
					kernel.data.rooms[kernel.data.currentRoom].dirtLevel = 0;
					kernel.data.dialogState = 0;
				} else
					kernel.data.dialogState = 2;
				break;

			case -7:
			case 50:
				kernel.data.dialogState = 0;
				break;

			}

			return;

		} else if (kernel.data.dialogState == 2) {

			if (keyCode == -5)
				kernel.data.dialogState = 0;

			return;

		} else if (kernel.data.dialogState == 3) {

			if (keyCode == -5) {
				kernel.data.dialogState = 0;
				// Setting this flag stops loadImages from showing the placement hint again.
				kernel.data.flags[1] = true;
			}

			return;
		}

		switch (keyCode) {

		// The cursor walks the shown slots, then 5, then wraps to 0; e.g. level 1 goes 0, 1, 2, 5,
		// 0.
		case -1:
		case -3:
			switch (kernel.data.levelIndex) {

			case 0:
				if (kernel.data.cursor < 1)
					kernel.data.cursor += 1;
				else if (kernel.data.cursor == 1)
					kernel.data.cursor = 5;
				else
					kernel.data.cursor = 0;
				break;

			case 1:
				if (kernel.data.cursor < 2)
					kernel.data.cursor += 1;
				else if (kernel.data.cursor == 2)
					kernel.data.cursor = 5;
				else
					kernel.data.cursor = 0;
				break;

			case 2:
				if (kernel.data.cursor < 3)
					kernel.data.cursor += 1;
				else if (kernel.data.cursor == 3)
					kernel.data.cursor = 5;
				else
					kernel.data.cursor = 0;
				break;

			case 3:
				if (kernel.data.cursor < 5)
					kernel.data.cursor += 1;
				else
					kernel.data.cursor = 0;
				break;
			}
			break;

		// Same cycle as above, run backwards.
		case -2:
		case -4:
			switch (kernel.data.levelIndex) {

			case 0:
				if (kernel.data.cursor == 5)
					kernel.data.cursor = 1;
				else if (kernel.data.cursor > 0)
					kernel.data.cursor -= 1;
				else
					kernel.data.cursor = 5;
				break;

			case 1:
				if (kernel.data.cursor == 5)
					kernel.data.cursor = 2;
				else if (kernel.data.cursor > 0)
					kernel.data.cursor -= 1;
				else
					kernel.data.cursor = 5;
				break;

			case 2:
				if (kernel.data.cursor == 5)
					kernel.data.cursor = 3;
				else if (kernel.data.cursor > 0)
					kernel.data.cursor -= 1;
				else
					kernel.data.cursor = 5;
				break;

			case 3:
				if (kernel.data.cursor > 0)
					kernel.data.cursor -= 1;
				else
					kernel.data.cursor = 5;
				break;
			}
			break;

		case -5:

			if (kernel.data.cursor == 5) {
				kernel.canvas.serviceRepaints();
				releaseImages(kernel);
				kernel.data.cursor = 0;
				kernel.scene.state = 40;
			} else {
				kernel.canvas.serviceRepaints();
				releaseImages(kernel);
				kernel.data.sellIndex = 0;
				kernel.scene.state = 48;
				Inventory.loadImages(kernel);
			}
			break;

		case -6:
			kernel.scene.subState = 6;
			break;

		case -7:
			if (kernel.data.cursor == 5 || kernel.data.rooms[kernel.data.currentRoom].slots[kernel.data.cursor].itemType == 0) {
				kernel.canvas.serviceRepaints();
				releaseImages(kernel);
				kernel.scene.state = 40;
				kernel.data.cursor = 0;
			} else {
				// The slot is read into the inventory before it is cleared, so these lines must
				// stay in this order.
				Inventory.addItem(kernel, kernel.data.rooms[kernel.data.currentRoom].slots[kernel.data.cursor].itemType, kernel.data.rooms[kernel.data.currentRoom].slots[kernel.data.cursor].itemIndex, kernel.data.rooms[kernel.data.currentRoom].slots[kernel.data.cursor].wear);
				kernel.data.rooms[kernel.data.currentRoom].slots[kernel.data.cursor].itemType = 0;
				kernel.data.rooms[kernel.data.currentRoom].slots[kernel.data.cursor].itemIndex = 0;
				kernel.data.rooms[kernel.data.currentRoom].slots[kernel.data.cursor].wear = 0;
			}
			break;

		case 35:
			kernel.data.savedState = kernel.scene.state;
			kernel.scene.state = 49;
			break;

		case 42:
			kernel.data.savedState = kernel.scene.state;
			kernel.scene.state = 44;
			break;

		case 48:
			kernel.data.dialogState = 1;
			break;

		// Keys '1' to '9' pick rooms 0 to 8.
		case 49:
			selectRoom(kernel, 0);
			break;

		case 50:
			selectRoom(kernel, 1);

			break;
		case 51:
			selectRoom(kernel, 2);
			break;

		case 52:
			selectRoom(kernel, 3);
			break;

		case 53:
			selectRoom(kernel, 4);
			break;

		case 54:
			selectRoom(kernel, 5);
			break;

		case 55:
			selectRoom(kernel, 6);
			break;

		case 56:
			selectRoom(kernel, 7);
			break;

		case 57:
			selectRoom(kernel, 8);
			break;

		}
	}

	/**
	 * 绘制房间的脏度
	 */
	public static void paintProgressIcons(HellKing kernel,Graphics g, int dirtyLevel) {
		int i = 0;
		int j = 0;
		int[] x = { 83, 26, 32, 46, 75, 72, 40, 9, 108, 1, 94, 77 };
		int[] y = { 28, 111, 59, 43, 39, 73, 77, 114, 65, 60, 41, 116 };
		byte[] count = { 2, 5, 8, 10, 12 };
		byte[] index = { 0, 0, 0, 1, 2, 1, 3, 2, 3, 2, 4, 2 };

		int dirtLevel = 0;

		for (i = 0; i < 12; i++) {
			// Stored positions are scaled to screen size with integer division, e.g. 83 * 146 /
			// 100 = 121 and 28 * 16 / 10 = 44.
			x[i] = x[i] * 146 / 100;
			y[i] = y[i] * 16 / 10;
		};

		// Anything above 5 draws like level 5, so the 12-entry tables are never overrun.
		if (dirtyLevel > 5)
			dirtLevel = 5;
		else
			dirtLevel = dirtyLevel;

		// Icon count grows with dirt: levels 1 to 5 draw the first 2, 5, 8, 10 or 12 icons.
		// dirtyLevel must be at least 1, because 0 would index count at -1; paintScene only calls
		// this when dirtLevel is above 0.
		for (i = 0; i < count[dirtLevel - 1] /* 绘制分块数 */; i++)
			g.drawImage(kernel.data.iconImages[index[i]], x[i], y[i], 20);
	}

	public static void selectRoom(HellKing kernel,int i) {

		// Only rooms in phase 1 can be picked; picking the current room again leaves the scene.
		if (kernel.data.rooms[i].phase == 1) {

			if (kernel.data.currentRoom == i) {
				kernel.canvas.serviceRepaints();
				releaseImages(kernel);
				kernel.scene.state = 40;
				kernel.data.cursor = 0;
			} else
				kernel.data.currentRoom = (byte) i;
		}
	}
	
	/**
	 * 加载房间的图片
	 */
	public static void loadImages(HellKing kernel) {
		System.gc();

		int i = 0;
		int rand = 0;
		int rand2 = 0;

		int[] itemImageIndex = { 77, 38, 79, 110, 78, 140, 154,28 };

		try {

			switch (kernel.data.levelIndex) {

			// Only levels 0 and 1 load furniture, which matches the levels paintScene draws it
			// for.
			case 0:
				kernel.data.roomImage = kernel.resources.loadImage(63);
				kernel.data.tileImage = kernel.resources.loadImage(61);
				kernel.data.furnitureImage = kernel.resources.loadImage(62);
				break;

			case 1:
				kernel.data.roomImage = kernel.resources.loadImage(66);
				kernel.data.tileImage = kernel.resources.loadImage(64);
				kernel.data.furnitureImage = kernel.resources.loadImage(65);
				break;

			case 2:
				kernel.data.roomImage = kernel.resources.loadImage(68);
				kernel.data.tileImage = kernel.resources.loadImage(67);
				break;

			case 3:
				kernel.data.roomImage = kernel.resources.loadImage(70);
				kernel.data.tileImage = kernel.resources.loadImage(69);
				break;
			}

			if (kernel.data.rooms[kernel.data.currentRoom].phase == 1 && !kernel.data.flags[1])
				kernel.data.dialogState = 3;

			rand = (byte) kernel.nextRandom(5);
			kernel.data.tick = 0;

			// Scans all five slots once, starting at the random slot and wrapping from 4 to 0, and
			// stops at the first occupied one.
			for (i = 0; i < 5; i++) {

				if (kernel.data.rooms[kernel.data.currentRoom].slots[rand].itemType != 0) {
					kernel.data.selectionImage = kernel.resources.loadImage(itemImageIndex[kernel.data.rooms[kernel.data.currentRoom].slots[rand].itemType - 1]);
					kernel.data.selectionFrame = 2;
					kernel.data.selectionFrame = 2;
					break;
				}

				rand += 1;

				if (rand > 4)
					rand = 0;
			}

			// i reaches 5 only when every slot is empty.
			if (i != 5)
				kernel.data.selectedSlotIndex = rand;
			else
				kernel.data.selectedSlotIndex = 99;

			kernel.data.pickupImage = kernel.resources.loadImage(19);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dropping roomImage is what makes the next paintScene reload everything.
	 */
	public static void releaseImages(HellKing kernel) {
		kernel.data.canSell = false;
		kernel.data.selectionImage = null;
		kernel.data.tick = 0;
		kernel.data.roomImage = null;
		kernel.data.tileImage = null;
		kernel.data.furnitureImage = null;
		kernel.data.pickupImage = null;
		System.gc();
	}

}
