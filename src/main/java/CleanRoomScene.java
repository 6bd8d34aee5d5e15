/*
 * Draws and drives a room screen where placed items sit in slots, the room shows dirt, and the
 * player can sell, pick up, clean or switch rooms. paintScene runs each frame and lazily calls
 * loadImages whenever roomImage is null. Every path that leaves the screen calls releaseImages,
 * which nulls roomImage so the next visit reloads. handleKey and paintScene share state through
 * kernel.data: cursor, dialogState, roomTimer, canSell and selectedSlotIndex. Room state 2 is a
 * short timed display that any key ends, while state 1 allows cursor moves and actions.
 */
import javax.microedition.lcdui.Graphics;

public class CleanRoomScene {

	/**
	 * 清洁房间 场景的绘制
	 */
	public static void paintScene(HellKing kernel,Graphics g) {

		// Slot positions indexed by slot number; index 5 is the pick-up spot at (131, 29), which
		// the cursor can reach on every level.
		int[] x = { 74, 18, 15, 69, 128, 131 };
		int[] y = { 8, 29, 110, 126, 120, 29 };

		// Horizontal shift of the selection marker, indexed by item kind minus one; only kind 3 is
		// moved, by 15 pixels left.
		int[] itemOffset = { 0, 0, -15, 0, 0, 0, 0, 0 };
		int profits = 0;

		// Levels 0 and 1 use fewer slots, so their first slots are moved to spread them over the
		// room.
		if (kernel.data.level == 0) {
			x[0] = 69;
			y[0] = 29;
			x[1] = 69;
			y[1] = 126;
		} else if (kernel.data.level == 1) {
			x[0] = 69;
			y[0] = 29;
			x[1] = 18;
			y[1] = 110;
			x[2] = 128;
			y[2] = 110;
		};

		// releaseImages nulls roomImage, so this reloads the images on the first frame after
		// entering the screen.
		if (kernel.data.roomImage == null)
			loadImages(kernel);

		// Selling is blocked once dirt exceeds 2; handleKey and the price display below both read
		// canSell.
		if (kernel.data.rooms[kernel.data.selectedRoom].dirtLevel > 2)
			kernel.data.canSell = false;
		else
			kernel.data.canSell = true;

		// Tiles the background in 40-pixel cells above the footer; with a 24-pixel footer, (208 -
		// 24) / 40 + 1 gives 5 rows over 5 columns. Anchor 20 is TOP|LEFT.
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < (208 - kernel.data.footerImage.getHeight()) / 40 + 1; j++)
				g.drawImage(kernel.data.tileImage, i * 40, j * 40, 20);

		g.drawImage(kernel.data.roomImage, 0, 0, 20);
		// Only levels 0 and 1 load furnitureImage in loadImages, so levels 2 and 3 draw none.
		switch (kernel.data.level) {

		case 0:
			g.drawImage(kernel.data.furnitureImage, 30, 40, 20);
			break;

		case 1:
			g.drawImage(kernel.data.furnitureImage, 104 - (kernel.data.furnitureImage.getWidth() / 2), (208 - kernel.data.footerImage.getHeight()) - kernel.data.furnitureImage.getHeight(), 20);
			break;
		}

		// Only called with dirt above zero, since paintProgressIcons indexes its count table with
		// dirt minus one.
		if (kernel.data.rooms[kernel.data.selectedRoom].dirtLevel > 0)
			paintProgressIcons(kernel,g, kernel.data.rooms[kernel.data.selectedRoom].dirtLevel);

		// Level n shows n + 2 slots, so level 0 has 2 and level 3 has 5; kind 0 marks an empty
		// slot.
		for (int i = 0; i < kernel.data.level + 2; i++) {

			if (kernel.data.rooms[kernel.data.selectedRoom].slots[i].kind == 0) {
				continue;
			}

			switch (kernel.data.rooms[kernel.data.selectedRoom].slots[i].kind) {

			case 1:
				kernel.drawHorizontalFrame(g, kernel.data.itemImage1, kernel.data.rooms[kernel.data.selectedRoom].slots[i].level, kernel.data.itemFrame1, x[i], y[i]);
				break;

			case 2:
				kernel.drawHorizontalFrame(g, kernel.data.itemImage2, kernel.data.rooms[kernel.data.selectedRoom].slots[i].level, kernel.data.itemFrame2, x[i], y[i]);
				break;

			case 3:
				kernel.drawHorizontalFrame(g, kernel.data.itemImage3, kernel.data.rooms[kernel.data.selectedRoom].slots[i].level, kernel.data.itemFrame3, x[i], y[i]);
				break;

			case 4:
				kernel.drawHorizontalFrame(g, kernel.data.itemImage4, kernel.data.rooms[kernel.data.selectedRoom].slots[i].level, kernel.data.itemFrame4, x[i], y[i]);
				break;

			case 5:
				kernel.drawHorizontalFrame(g, kernel.data.itemImage5, kernel.data.rooms[kernel.data.selectedRoom].slots[i].level, kernel.data.itemFrame5, x[i], y[i]);
				break;

			case 6:
				kernel.drawHorizontalFrame(g, kernel.data.itemImage6, kernel.data.rooms[kernel.data.selectedRoom].slots[i].level, kernel.data.itemFrame6, x[i], y[i]);
				break;

			case 7:
				kernel.drawHorizontalFrame(g, kernel.data.itemImage7, kernel.data.rooms[kernel.data.selectedRoom].slots[i].level, kernel.data.itemFrame7, x[i], y[i]);
				break;

			case 8:
				kernel.drawHorizontalFrame(g, kernel.data.itemImage8, kernel.data.rooms[kernel.data.selectedRoom].slots[i].level, kernel.data.itemFrame8, x[i], y[i]);
				break;
			}

			// A damageTable entry of 16 picks bar style 2, otherwise style 0; the bar length is
			// 100 minus the slot payload.
			if (kernel.data.damageTable[kernel.data.rooms[kernel.data.selectedRoom].slots[i].kind - 1][kernel.data.rooms[kernel.data.selectedRoom].slots[i].level] == 16)
				GameScreen.drawBar(kernel,g, x[i] - 1, y[i] + 12, 100 - kernel.data.rooms[kernel.data.selectedRoom].slots[i].payload, (byte) 2);
			else
				GameScreen.drawBar(kernel,g, x[i] - 1, y[i] + 12, 100 - kernel.data.rooms[kernel.data.selectedRoom].slots[i].payload, (byte) 0);

			// Sums the gold value of every occupied slot; for example, items worth 30 and 50 give
			// 80, shown beside the cursor when selling is allowed.
			profits += kernel.data.goldTable[kernel.data.rooms[kernel.data.selectedRoom].slots[i].kind - 1][kernel.data.rooms[kernel.data.selectedRoom].slots[i].level];

			ShopUi.drawNumber(kernel,g, kernel.data.digitImage, kernel.data.digitFrame, kernel.data.goldTable[kernel.data.rooms[kernel.data.selectedRoom].slots[i].kind - 1][kernel.data.rooms[kernel.data.selectedRoom].slots[i].level], 2, x[i] + 22, y[i] + 30, false);
		}

		// 99 is the value loadImages stores when no occupied slot was found, so the marker is
		// skipped then; the frame alternates between 0 and 1 with roomTimer.
		if (kernel.data.rooms[kernel.data.selectedRoom].state == 2 && kernel.data.selectedSlotIndex != 99) {
			kernel.drawHorizontalFrame(g, kernel.data.selectionImage, kernel.data.roomTimer % 2, kernel.data.selectionFrame, x[kernel.data.selectedSlotIndex] + itemOffset[kernel.data.rooms[kernel.data.selectedRoom].slots[kernel.data.selectedSlotIndex].kind - 1], y[kernel.data.selectedSlotIndex]);
		}

		if (kernel.data.rooms[kernel.data.selectedRoom].state == 2) {

			if (kernel.data.roomTimer == 0) {
			};

			// roomTimer is checked before the increment at the end, so frames with timer 0 to 5
			// are drawn and the seventh frame leaves for scene 40.
			if (kernel.data.roomTimer > 5) {
				kernel.data.roomTimer = 0;
				kernel.currentScreen.serviceRepaints();
				releaseImages(kernel);
				kernel.scene.current = 40;
			}

		} else if (kernel.data.rooms[kernel.data.selectedRoom].state == 1) {
			// Cursor 5 shows the pick-up hint; any other slot shows the total price with a check
			// mark, or a cross when dirt blocks selling.
			g.drawImage(kernel.data.arrowImage, x[kernel.data.cursor] - 5, y[kernel.data.cursor], 20);
			
			if (kernel.data.cursor == 5) {
				g.drawImage(kernel.data.pickupImage, x[kernel.data.cursor] - 15, y[kernel.data.cursor] + 10, 20);
				
			} else {
				
				if (profits > 0)
					if (kernel.data.canSell) {
						g.drawImage(kernel.data.checkImage, x[kernel.data.cursor] + 5, y[kernel.data.cursor] - 10, 20);
						ShopUi.drawNumber(kernel,g, kernel.data.digitImage, kernel.data.digitFrame, profits, 0, x[kernel.data.cursor] + 23, y[kernel.data.cursor], false);
					} else
						g.drawImage(kernel.data.crossImage, x[kernel.data.cursor] - 15, y[kernel.data.cursor] + 10, 20);
			}
		}
		
		// dialogState 1 asks to pay cleaningPrices[level] to clean, 2 reports too little gold, and
		// 3 explains how to place items; handleKey consumes keys while each is shown.
		if (kernel.data.dialogState == 1) {
			g.drawImage(kernel.data.panelImage, kernel.dialogX(), 28, 20);
			g.drawString("清扫房间？ ", kernel.dialogTextX(), 47, 20);
			g.drawString("价格:" + kernel.data.cleaningPrices[kernel.data.level], kernel.dialogTextX(), 65, 20);
			g.drawString("1.是 2.否 ", kernel.dialogTextX(), 83, 20);
			
		} else if (kernel.data.dialogState == 2) {
			g.drawImage(kernel.data.panelImage, kernel.dialogX(), 28, 20);
			kernel.drawWrappedText(g, "没有足够的钱", kernel.dialogTextX(), 42, 100, 80);
			kernel.drawLabel(g, "确定", kernel.dialogTextX() / 2, 88, 2, 100);
			
		} else if (kernel.data.dialogState == 3) {
			g.drawImage(kernel.data.panelImage, kernel.dialogX(), 28, 20);
			g.drawString("按确定键", kernel.dialogTextX(), 42, 20);
			g.drawString("放置刑具", kernel.dialogTextX(), 57, 20);
			g.drawString("确定", 88, 137, 17);
		}

		// Soft-key hints appear only during the first ten frames after roomTimer was last reset.
		if (kernel.data.roomTimer < 10) {
			if (kernel.data.rooms[kernel.data.selectedRoom].state == 1) {
				kernel.drawVerticalFrame(g, kernel.data.softKeyImage, 1, kernel.data.softKeyFrames, 0, (208 - kernel.data.footerImage.getHeight()) - kernel.data.softKeyImage.getHeight() / 4);
				kernel.drawVerticalFrame(g, kernel.data.softKeyImage, 0, kernel.data.softKeyFrames, 176 - kernel.data.softKeyImage.getWidth(), (208 - kernel.data.footerImage.getHeight()) - kernel.data.softKeyImage.getHeight() / 4);
				kernel.drawVerticalFrame(g, kernel.data.softKeyImage, 2, kernel.data.softKeyFrames, 88 - kernel.data.softKeyImage.getWidth() / 2, (208 - kernel.data.footerImage.getHeight()) - kernel.data.softKeyImage.getHeight() / 4);
			}
		}

		// Advanced on every frame; loadImages and releaseImages reset it to 0.
		kernel.data.roomTimer += 1;

	}

	/**
	 * 按键处理
	 */
	public static void handleKey(HellKing kernel,int keyCode) {

		// In state 2 any key other than the menu keys ends the display. The menu keys save the
		// current scene in savedState before switching, so it can be returned to.
		if (kernel.data.rooms[kernel.data.selectedRoom].state == 2) {

			switch (keyCode) {

			case -7:
			case 35:
				kernel.data.savedState = kernel.scene.current;
				kernel.scene.current = 49;
				break;

			case -6:
			case 42:
				kernel.data.savedState = kernel.scene.current;
				kernel.scene.current = 44;
				break;

			default:
				kernel.currentScreen.serviceRepaints();
				releaseImages(kernel);
				kernel.scene.current = 40;
				break;
			}

			return;

		} else if (kernel.data.dialogState == 1) {

			// Paying deducts the price and sets dirt to 0; with too little gold the dialog changes
			// to state 2 instead.
			switch (keyCode) {

			case -5:
			case 49:
				if (kernel.data.gold >= kernel.data.cleaningPrices[kernel.data.level]) {
					kernel.data.gold -= kernel.data.cleaningPrices[kernel.data.level];
					kernel.data.rooms[kernel.data.selectedRoom].dirtLevel = 0;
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

			// Setting flags[1] stops loadImages from showing the placement hint again.
			if (keyCode == -5) {
				kernel.data.dialogState = 0;
				kernel.data.flags[1] = true;
			}

			return;
		}

		switch (keyCode) {

		// Moves the cursor forward through the slots in use, then the pick-up spot 5, then back to
		// 0; level 0 cycles 0, 1, 5, while level 3 steps through 0 to 5.
		case -1:
		case -3:
			switch (kernel.data.level) {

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

		// Reverse of the forward cycle; level 1 goes 0, 5, 2, 1, 0.
		case -2:
		case -4:
			switch (kernel.data.level) {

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

		// On the pick-up spot this leaves the room; on a slot it opens scene 48 only when canSell,
		// releasing room images before ShopUi loads its own.
		case -5:

			if (kernel.data.cursor == 5) {
				kernel.currentScreen.serviceRepaints();
				releaseImages(kernel);
				kernel.data.cursor = 0;
				kernel.scene.current = 40;
			} else if (kernel.data.canSell) {
				kernel.currentScreen.serviceRepaints();
				releaseImages(kernel);
				kernel.data.sellStep = 0;
				kernel.scene.current = 48;
				ShopUi.loadImages(kernel);
			}
			break;

		// Handled exactly like -5 by calling this method again.
		case -6:
			handleKey(kernel, -5);
			break;

		case -7:
			// On the pick-up spot or an empty slot this leaves the room. Otherwise the item's
			// kind, level and payload go to ShopUi.addItem and the slot is cleared to kind 0.
			if (kernel.data.cursor == 5 || kernel.data.rooms[kernel.data.selectedRoom].slots[kernel.data.cursor].kind == 0) {
				kernel.currentScreen.serviceRepaints();
				releaseImages(kernel);
				kernel.scene.current = 40;
				kernel.data.cursor = 0;
			} else {
				ShopUi.addItem(kernel, kernel.data.rooms[kernel.data.selectedRoom].slots[kernel.data.cursor].kind, kernel.data.rooms[kernel.data.selectedRoom].slots[kernel.data.cursor].level, kernel.data.rooms[kernel.data.selectedRoom].slots[kernel.data.cursor].payload);
				kernel.data.rooms[kernel.data.selectedRoom].slots[kernel.data.cursor].kind = 0;
				kernel.data.rooms[kernel.data.selectedRoom].slots[kernel.data.cursor].level = 0;
				kernel.data.rooms[kernel.data.selectedRoom].slots[kernel.data.cursor].payload = 0;
			}
			break;

		case 35:
			kernel.data.savedState = kernel.scene.current;
			kernel.scene.current = 49;
			break;

		case 42:
			kernel.data.savedState = kernel.scene.current;
			kernel.scene.current = 44;
			break;

		// Digit keys 1 to 9 (codes 49 to 57) select rooms 0 to 8, and 0 (code 48) opens the
		// cleaning dialog.
		case 48:
			kernel.data.dialogState = 1;
			break;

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
		// Base icon positions for up to twelve dirt patches, scaled below; index gives the icon
		// image for each patch.
		int[] x = { 83, 26, 32, 46, 75, 72, 40, 9, 108, 1, 94, 77 };
		int[] y = { 28, 111, 59, 43, 39, 73, 77, 114, 65, 60, 41, 116 };
		byte[] count = { 2, 5, 8, 10, 12 };
		byte[] index = { 0, 0, 0, 1, 2, 1, 3, 2, 3, 2, 4, 2 };

		int dirtLevel = 0;

		// Scales x by 1.46 and y by 1.6 with integer division; the first patch (83, 28) becomes
		// (121, 44).
		for (i = 0; i < 12; i++) {
			x[i] = x[i] * 146 / 100;
			y[i] = y[i] * 16 / 10;
		};

		// Dirt above 5 is clamped, so count gives 2, 5, 8, 10 or 12 patches for dirt 1 to 5; dirt
		// 3 draws the first 8.
		if (dirtyLevel > 5)
			dirtLevel = 5;
		else
			dirtLevel = dirtyLevel;

		for (i = 0; i < count[dirtLevel - 1] /* 绘制分块数 */; i++)
			g.drawImage(kernel.data.iconImages[index[i]], x[i], y[i], 20);
	}

	/**
	 * Only rooms in state 1 can be chosen. Pressing the number of the room already shown leaves to
	 * scene 40, and any other such room replaces selectedRoom.
	 */
	public static void selectRoom(HellKing kernel,int i) {

		if (kernel.data.rooms[i].state == 1) {

			if (kernel.data.selectedRoom == i) {
				kernel.currentScreen.serviceRepaints();
				releaseImages(kernel);
				kernel.scene.current = 40;
				kernel.data.cursor = 0;
			} else
				kernel.data.selectedRoom = (byte) i;
		}
	}
	
	/**
	 * 加载房间的图片
	 */
	public static void loadImages(HellKing kernel) {
		// Collects garbage before loading so the previous room's freed images do not add to peak
		// memory.
		System.gc();

		int i = 0;
		int rand = 0;

		int[] itemImageIndex = { 77, 38, 79, 110, 78, 140, 154,28 };

		try {

			switch (kernel.data.level) {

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

			// The placement hint appears once, until handleKey sets flags[1].
			if (kernel.data.rooms[kernel.data.selectedRoom].state == 1 && !kernel.data.flags[1])
				kernel.data.dialogState = 3;

			// Scans up to five slots starting at a random one and wrapping from 4 to 0. For
			// example, with a start of 3, slots 3 and 4 empty and slot 0 filled, slot 0 is chosen.
			// Its kind selects the image from itemImageIndex.
			rand = kernel.randomInt(5);
			kernel.data.roomTimer = 0;

			for (i = 0; i < 5; i++) {

				if (kernel.data.rooms[kernel.data.selectedRoom].slots[rand].kind != 0) {
					kernel.data.selectionImage = kernel.resources.loadImage(itemImageIndex[kernel.data.rooms[kernel.data.selectedRoom].slots[rand].kind - 1]);
					kernel.data.selectionFrame = 2;
					kernel.data.selectionFrame = 2;
					break;
				}

				rand += 1;

				if (rand > 4)
					rand = 0;
			}

			// The loop ends with i equal to 5 only if no occupied slot was met, and 99 then tells
			// paintScene to draw no marker.
			if (i != 5)
				kernel.data.selectedSlotIndex = rand;
			else
				kernel.data.selectedSlotIndex = 99;

			kernel.data.pickupImage = kernel.resources.loadImage(19);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void releaseImages(HellKing kernel) {
		// Resets the per-visit state so the next paintScene call reloads images and recomputes
		// canSell. The images are nulled before System.gc so their memory can be reclaimed.
		kernel.data.canSell = false;
		kernel.data.selectionImage = null;
		kernel.data.roomTimer = 0;
		kernel.data.roomImage = null;
		kernel.data.tileImage = null;
		kernel.data.furnitureImage = null;
		kernel.data.pickupImage = null;
		System.gc();
	}

}
