/*
 * Draws and drives a level-selection screen. paint loads three images into the shared gameData
 * when bgImage is null, tiles a background strip along the top and bottom, and shows the level
 * number. It then shows two text lines for level 0, or five icon rows with quest values for other
 * levels, and finishes with two buttons whose frames depend on the level. handleKey keeps level
 * within 0..difficulty and repaints, or on a confirm key releases the images and restores
 * gameData.savedState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class HellLevelScreen
{
	static public void paint(HellKing king, Graphics g)
	{
		// Maps a stage number 1..15 to a one-based frame number; the draw subtracts one more, so
		// stage 1 gives frame index 1.
		byte[] LevelPic = new byte[]
		{2, 8, 10, 3, 15, 6, 12, 5, 1, 9, 13, 7, 14, 4, 11};
		// Start value for each stage; above difficulty 2 a range is shown, so stage 1 reads "
		// 31~40", otherwise " 31".
		int[] LevelQuest = new int[]
		{31, 41, 51, 61, 71, 91, 101, 111, 121, 131, 141, 151, 161, 171, 181};
		// Each row lists the five stages shown for one level, indexed by gameData.level.
		byte[][] HellLevel = new byte[][]
		{
			{1, 2, 3, 4, 5},
			{1, 2, 3, 4, 5},
			{6, 7, 8, 9, 10},
			{11, 12, 13, 14, 15},
		};

		// Row pitch is this height plus 1, so rows sit font height plus 11 apart.
		int fontHeight = g.getFont().getHeight() + 10;

		if (king.gameData.bgImage  == null)
			loadImages(king);


		g.setColor(0);
		g.fillRect(0, 0, 176, 208);

		// Drawing width/imageWidth + 1 copies covers all 176 pixels even when the width doesn't
		// divide evenly.
		for (int i = 0; i < (176 / king.gameData.bgImage.getWidth() + 1); i++)
		{
			g.drawImage(king.gameData.bgImage, i * king.gameData.bgImage.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
			// The y of 208 minus half the height leaves only the upper half of the bottom copy on
			// screen.
			g.drawImage(king.gameData.bgImage, i * king.gameData.bgImage.getWidth(), 208 - king.gameData.bgImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
		}

		g.setColor(0);
		// A 60x20 black box, vertically centred on the top strip, backs the icon and the level
		// number, which is shown as level + 1.
		g.fillRect(58, (king.gameData.bgImage.getHeight() - 20) / 2, 60, 20);

		g.drawImage(king.gameData.iconImage, 63, king.gameData.bgImage.getHeight() / 2 - 5, Graphics.LEFT | Graphics.TOP);
		ShopUi.drawNumber(king, g, king.gameData.digitImage, king.gameData.digitFrame, king.gameData.level + 1, 1, 106, king.gameData.bgImage.getHeight() / 2 - 4, false);

		g.setColor(-1);

		if (king.gameData.level == 0)
		{
			g.setColor(-1);
			Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setColor(255, 255, 255);
			g.setFont(f);
			g.drawString("地狱等级越高,", 0, 40, Graphics.TOP | Graphics.LEFT);
			g.drawString("地狱就能升级", 0, 60, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			for (int i = 0; i < 5; i++)
			{
				// The rows are centred in the gap between the full top strip and the half-height
				// bottom strip: 208 minus 1.5 strip heights minus five row pitches, halved, then
				// offset by one strip height.
				king.drawHorizontalFrame(g, king.gameData.frameStrip, LevelPic[HellLevel[king.gameData.level][i] - 1] - 1,
									  king.gameData.textX, 2, (208 - (3 * king.gameData.bgImage.getHeight() / 2 + 5 * (fontHeight + 1))) / 2 + king.gameData.bgImage.getHeight() + i * (fontHeight + 1)); // 图标
				String st;
				if (king.gameData.difficulty > 2)
					st = " " + Integer.toString(LevelQuest[HellLevel[king.gameData.level][i] - 1]) + "~" + Integer.toString(LevelQuest[HellLevel[king.gameData.level][i] - 1] + 9);
				else
					st = " " + Integer.toString(LevelQuest[HellLevel[king.gameData.level][i] - 1]);

				king.drawHorizontalFrame(g, king.gameData.frameStrip, 15, king.gameData.textX, 20, (208 - (3 * king.gameData.bgImage.getHeight() / 2 + 5 * (fontHeight + 1))) / 2 + king.gameData.bgImage.getHeight() + i * (fontHeight + 1)); // 文字
				king.drawAlignedText(g, st, 33, (208 - (3 * king.gameData.bgImage.getHeight() / 2 + 5 * (fontHeight + 1))) / 2 + king.gameData.bgImage.getHeight() + i * (fontHeight + 1), 0, 100, (byte) 2);
			}
		}

		// Centres a quarter-width button frame in the left 88-pixel half; frame 2 at level 0, else
		// frame 3.
		if (king.gameData.level == 0)
			king.drawHorizontalFrame(g, king.gameData.buttonSheet, 2, king.gameData.buttonSize, (88 - king.gameData.buttonSheet.getWidth() / 4) / 2, 208 - king.gameData.bgImage.getHeight() / 2 + king.gameData.buttonSheet.getHeight() / 2 + 1);
		else
			king.drawHorizontalFrame(g, king.gameData.buttonSheet, 3, king.gameData.buttonSize, (88 - king.gameData.buttonSheet.getWidth() / 4) / 2, 208 - king.gameData.bgImage.getHeight() / 2 + king.gameData.buttonSheet.getHeight() / 2 + 1);

		// The right button uses frame 0 once level reaches its upper bound, difficulty.
		if (king.gameData.level == king.gameData.difficulty)
			king.drawHorizontalFrame(g, king.gameData.buttonSheet, 0, king.gameData.buttonSize, 88 + (88 - king.gameData.buttonSheet.getWidth() / 4) / 2, 208 - king.gameData.bgImage.getHeight() / 2 + king.gameData.buttonSheet.getHeight() / 2 + 1);
		else
			king.drawHorizontalFrame(g, king.gameData.buttonSheet, 1, king.gameData.buttonSize, 88 + (88 - king.gameData.buttonSheet.getWidth() / 4) / 2, 208 - king.gameData.bgImage.getHeight() / 2 + king.gameData.buttonSheet.getHeight() / 2 + 1);

		g.setColor(0);
	}


	static public void handleKey(HellKing king, int keyCode)
	{
		switch (keyCode)
		{
			case Canvas.KEY_POUND:
			case -6:
			case -5:
				{
					// Completes any pending paint before the images are dropped and the state
					// switches.
					king.currentScreen.serviceRepaints();
					releaseImages(king);
					king.gameState.current = king.gameData.savedState;
				}
				break;

			case -3:
				if (king.gameData.level > 0)
					king.gameData.level--;
				break;

			case -4:
				if (king.gameData.level < king.gameData.difficulty)
					king.gameData.level++;
				break;

		}

		// Repaints after every key, including keys with no case.
		king.currentScreen.repaint();
	}


	public static void loadImages(HellKing king)
	{
		// Collects garbage first to free memory before the three loads.
		System.gc();
		try
		{
			king.gameData.bgImage = king.pak.loadImage(15);
			king.gameData.frameStrip = king.pak.loadImage(2);
			king.gameData.iconImage = king.pak.loadImage(107);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Set on every load, even when a load throws.
		king.gameData.textX = 18;
	}


	public static void releaseImages(HellKing king)
	{
		// Nulling bgImage makes the next paint reload all three images.
		king.gameData.bgImage = null;
		king.gameData.frameStrip = null;
		king.gameData.iconImage = null;
		System.gc();
	}

}
