/*
 * Draws a result screen from images kept in hellking.gameData, loading them on the first draw that
 * finds background null. The message joins fixed text with one of three labels picked by
 * gameData.difficulty. releaseResultImages nulls what loadResultImages loaded, flushes pending
 * repaints and then calls SceneRenderer.clearImages.
 */
import javax.microedition.lcdui.Graphics;

public class ResultRenderer
{

	public static void drawResult(HellKing hellking, Graphics g)
	{
		String labels[] = {
			"\u51B0", "\u706B", "\u70BC"
		};

		// panelImage is drawn below but neither loaded nor released in this class.
		if(hellking.gameData.background == null)
			loadResultImages(hellking);

		g.drawImage(hellking.gameData.background, 0, 0, 20);
		hellking.drawHorizontalFrame(g, hellking.gameData.frameStrip, 1, hellking.gameData.frameWidth, 43, 0);
		g.drawImage(hellking.gameData.faceImage, 12, 36, 20);

		g.drawImage(hellking.gameData.titleImage, 19, 13, 20);
		g.drawImage(hellking.gameData.starImage, 43, 58, 20);
		hellking.drawClippedImage(g, 0, 140, 80, 68, hellking.gameData.panelImage, 0, 0);
		hellking.drawClippedImage(g, 80, 140, 96, 68, hellking.gameData.panelImage, 24, 0);
		// The bottom 27 rows of the panel go at y 180; e.g. a 68-pixel-high panel uses source y
		// 41.
		hellking.drawClippedImage(g, 0, 180, 80, 27, hellking.gameData.panelImage, 0, hellking.gameData.panelImage.getHeight() - 27);
		hellking.drawClippedImage(g, 80, 180, 96, 27, hellking.gameData.panelImage, 24, hellking.gameData.panelImage.getHeight() - 27);
		// difficulty must be 0, 1 or 2, or the labels lookup throws
		// ArrayIndexOutOfBoundsException.
		g.drawString((new StringBuffer()).append("\u4F60\u5F97\u5230").append(labels[hellking.gameData.difficulty]).append("\u64CD\u4F5C\u5B8C\u7F8E!").toString(), 7, 150, 20);
	}

	public static void loadResultImages(HellKing hellking)
	{
		System.gc();
		try
		{
			hellking.gameData.background = hellking.pak.loadImage(50);
			hellking.gameData.starImage = hellking.pak.loadImage(3);
			hellking.gameData.frameStrip = hellking.pak.loadImage(89);
			hellking.gameData.faceImage = hellking.pak.loadImage(4);
			hellking.gameData.titleImage = hellking.pak.loadImage(108);
			hellking.gameData.frameWidth = 2;
		}
		catch(Exception exception)
		{
			// A failed load leaves the remaining images null and frameWidth unchanged.
			exception.printStackTrace();
		}
	}

	public static void releaseResultImages(HellKing hellking)
	{
		hellking.gameData.background = null;
		hellking.gameData.starImage = null;
		hellking.gameData.frameStrip = null;
		hellking.gameData.faceImage = null;
		hellking.gameData.titleImage = null;
		hellking.currentScreen.serviceRepaints();
		SceneRenderer.clearImages(hellking);
	}

	public ResultRenderer()
	{
	}
}
