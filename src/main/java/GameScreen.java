/*
 * Runs a timed worker thread and routes painting and key presses to one handler per screen, picked
 * by game.screen.current. run() loops while loopThread is non-null. Each pass steps animFrame and
 * the rank counter under a lock on HellKing.instance, then sleeps to keep a set pace; stopLoop
 * ends the loop by clearing that field. paint goes through drawScene, which shows a loading text
 * once, then updates the step and battle counters, can redirect to screen 46 by energy, and calls
 * the current screen's renderer. drawLoading loads images in groups over several paints and then
 * changes screen; clearResources drops those images again.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Everything drawn here clips and centers against a fixed 176×208 area, with 88 as the horizontal
 * middle.
 */
public class GameScreen extends FullCanvas implements Runnable {

	public HellKing game;
	/**
	 * This field is also the run flag: run() keeps looping only while it is non-null, so clearing
	 * it stops the thread.
	 */
	public Thread loopThread;
	/**
	 * Static, so it is shared by every instance. It stays 0 until the first drawScene call paints
	 * the loading text, then becomes 1 so later calls draw the real scene.
	 */
	public static int loadingShown=0;
    
	public GameScreen(HellKing game)
	{
		this.game = game;
	}
	
	/**
	 * Only a musicRequest of 1, which hideNotify sets, becomes 2 when the canvas is shown again;
	 * any other value is left as it is.
	 */
	public void showNotify()
	{
		if (HellKing.musicRequest == 1)
		{
			HellKing.musicRequest = 2;
		}
	}
	
	/**
	 * Marks musicRequest as 1 so the next showNotify can turn it into 2, and stops music while the
	 * canvas is hidden.
	 */
	public void hideNotify()
	{
		HellKing.musicRequest = 1;
		
		game.stopMusic();
	}
	
	/**
	 * Each call starts a new thread that runs run() on this canvas, and it keeps going while
	 * loopThread is non-null.
	 */
	public void startLoop()
	{
		loopThread = null;
		loopThread = new Thread(this);
		loopThread.start();
	}

	/**
	 * The running loop only sees this at its next while check, so a pass already in progress,
	 * including its sleep, still finishes.
	 */
	public void stopLoop()
	{
		loopThread = null;
	}

	public void run()
	{
		try
		{
			// The short first sleep happens only if the loop is still wanted when the thread
			// starts.
			if (loopThread != null)
			{
				Thread.sleep(10L);
			}
			while (loopThread != null)
			{
				long begin = System.currentTimeMillis();

				// The shared game fields are changed only while holding HellKing.instance, so
				// these updates cannot interleave with other code that locks the same object.
				synchronized (HellKing.instance)
				{

					// animFrame cycles 0 to 7 while rank is below 11. For example 7 wraps back to
					// 0; from rank 11 on the frame stays where it is.
					if (game.data.rank < 11) {
						if (game.data.animFrame < 7)
							game.data.animFrame ++;
						else
							game.data.animFrame = 0;
					}

					// After the stopping key rank climbs by one per pass: the slots slow
					// down, stand still from 11 and the exit branch below runs past 13.
					if (game.data.rank != 0) { 
						game.data.rank++;
					}
					// On screen 43 mode becomes 9; on any other screen phase becomes 5. rank is
					// then reseeded from game.randomInt(8), and the return ends this thread, so
					// startLoop must be called again for another run.
					if (game.data.rank > 13) {
						if (game.screen.current == 43) {
							game.data.mode = 9;
						}
						else {
							game.data.phase = 5;}
						game.data.rank = ((byte) game.randomInt(8));
						return;
					}
				}

				// Each pass aims for 10 ms while rank is 0; a rank of 2
				// would give 10 + 80 = 90 ms.
				int time = 10 + 40 * game.data.rank;

				// Only the rest of the target time is slept. With rank 1 the target is 50 ms; a
				// pass that used 12 ms sleeps 38 ms, and a pass slower than its target does not
				// sleep at all.
				long now = System.currentTimeMillis();
				long usedTime = now - begin;

				if (usedTime < time)
				{
					synchronized (this)
					{
						Thread.sleep(time - usedTime);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	}

	public void paint(Graphics g)
	{
		drawScene(g, game);
	}

	/**
	 * This is static and takes the game explicitly, so it can be called without a canvas instance.
	 */
	public static void drawScene(Graphics g, HellKing game)
	{
		// Only the very first call takes this branch: it blanks the area and puts the text at
		// (88,104), the center, with anchor 1|64 (HCENTER|BASELINE). Nothing else is drawn on that
		// frame.
		if (loadingShown == 0)
		{
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			g.setColor(255, 255, 255);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL));
			g.drawString("读取中...", 88, 104, 1 | 64);
			loadingShown = 1;
			return;
		}
		else
		{
			// The footer is loaded lazily because drawHud reads its height and clearResources sets
			// it to null.
			if (game.data.footerImage == null) {
				loadHudImage(game);
			}
			// Steps are counted only in mode 4 on screen 40, and only while dialog is not 1 or 8
			// through 12.
			if (game.screen.mode == 4) {
				if (game.screen.current == 40) {
					if (game.data.dialog != 1)
					if (game.data.dialog != 8)
					if (game.data.dialog != 9)
					if (game.data.dialog != 10)
					if (game.data.dialog != 11)
					if (game.data.dialog != 12)
					{
						// Worked numbers: every 10th qualifying frame is one step, every 5 steps
						// moves gaugeFrame on, and 20 steps, that is 200 frames, start a battle.
						game.data.stepTicks += 1;
						if (game.data.stepTicks % 10 == 0)
						{
							game.data.steps += 1;
							if (game.data.steps % 5 == 0)
							{
								game.data.gaugeFrame += 1;
							}
							if (game.data.steps % 20 == 0)
							{
								// The discount and mode 10 are set only when the random result is
								// above 8. Setting dialog to 1 pauses this step counting until
								// other code changes dialog.
								int ran = game.randomInt(10);
								if (ran > 8)
								{
									game.data.discount = 1;
									game.data.mode = 10;
								}
								game.data.dialog = 1;
								game.data.battleCount += 1;
								game.data.steps = 0;
								game.data.gaugeFrame = 0;
								// Past row 2, and on any difficulty except 3, the battle goes to
								// screen 45 with phase 2.
								if (game.data.rowIndex > 2 && game.data.difficulty != 3)
								{
									game.screen.current = 45;
									game.data.phase = 2;
								}
							}
							// Sends the player to screen 45 after battles 6, 13, 20, 27 and so on.
							// steps is 0 only on the pass that starts a battle, so this runs once.
							if (game.data.steps == 0 && game.data.battleCount != 0 && game.data.battleCount % 7 == 6)
							{
								game.data.shopReady = false;
								game.screen.current = 45;
							}
							// The 30th battle moves floor up by one and resets battleCount to 0.
							// Once floor reaches 2, the block below then sends the same frame to
							// screen 46.
							if (game.data.battleCount % 30 == 0 && game.data.battleCount != 0)
							{
								game.data.floor += 1;
								game.data.battleCount = 0;
							}
						}
					}
				}
			}
			// With energy at or below 0 the switch to 46 waits until stepCounter reaches 7. The
			// panel branch near the end raises stepCounter once per frame, so the message shows
			// for seven paints first, provided panelImage is loaded.
			if (game.data.energy <= 0) {
				if (game.screen.current != 46)
				if (game.data.stepCounter == 7) {
					game.screen.current = 46;
					game.data.stepCounter = 0;
				}
			}
			else if (game.screen.current != 46) {
				// On floor 2 or above, any frame with battleCount at 0 that is not already on
				// screen 46 goes there.
				int floor = game.data.floor;
				if (floor >= 2) {
					int battles = game.data.battleCount;
					if (battles == 0) {
						if (game.data.energy > 820) {
							game.screen.current = 46;
							// stepCounter is reused here to carry 20 or 10 into screen 46,
							// chosen by whether energy is above 820.
							game.data.stepCounter = 20;
						}
						else {
							game.screen.current = 46;
							game.data.stepCounter = 10;
						}
					}
				}
			}
			// tick advances only on mode 4 frames, whichever screen is current.
			if (game.screen.mode == 4)
				game.data.tick += 1;
			// Screens 40 to 43 and 48 also get the HUD on top. A value with no case here draws
			// nothing beyond the overlay below.
			switch (game.screen.current) {
				case 20:
					GameCanvas.drawScreen(game, g);
					break;
				case 40:
					SceneRenderer.drawScene(game, g);
					drawHud(game, g);
					break;
				case 41:
					CleanRoomScene.paintScene(game, g);
					drawHud(game, g);
					break;
				case 42:
					DungeonLogic.renderScene(game, g);
					drawHud(game, g);
					break;
				case 43:
					ShopScene.renderState(game, g);
					drawHud(game, g);
					break;
				case 44:
					InfoScreen.drawInfoBox(game, g);
					break;
				case 50:
					drawLoading(game, g);
					break;
				case 45:
					GameRenderer.drawGame(game, g);
					break;
				case 46:
					StoryScene.paintScene(game, g);
					break;
				case 48:
					ShopUi.drawShop(game, g);
					drawHud(game, g);
					break;
				case 49:
					HellLevelScreen.paint(game, g);
					break;

			}
			// The message panel is drawn after the screen, so it sits on top of it. Each drawing
			// raises stepCounter toward the 7 checked above.
			if (game.data.energy <= 0) {
				if (game.screen.current != 46)
				if (game.data.panelImage != null) {
					g.drawImage(game.data.panelImage, game.dialogX(), 23, 20);
					// Shown when energy is at or below 0.
					String s = "\u6076\u9b54\u7b49\u7ea7\u53d8\u62100\u4e86";
					game.drawWrappedText(g, s, game.dialogTextX(), 32, 100, 60);
					game.data.stepCounter++;
				}
			}
			return;
		}
	}

	/**
	 * Only the latest code is kept: a second press before it is read replaces the first. The key
	 * is handled through handleKey, not here.
	 */
	public void keyPressed(int keyCode)
	{
		HellKing.pendingValue = keyCode;
	}

	public void handleKey(int keyCode)
	{
		handleKeyState(game, keyCode);
	}

	/**
	 * Key routing mirrors the paint switch. Screen 50 ignores keys, and unknown screens fall
	 * through with no action.
	 */
	public static void handleKeyState(HellKing game, int keyCode)
	{
		//游戏不在进行状态
		if (game.data.energy <= 0 && game.screen.current != 46)
		{
			return;
		}
		switch (game.screen.current)
		{
		case 20:
			GameCanvas.handleKey(game, keyCode);
			break;
		case 40:
			SceneRenderer.handleKey(game, keyCode);
			break;
		case 41:
			CleanRoomScene.handleKey(game, keyCode);
			break;
		case 42:
			DungeonLogic.handleKey(game, keyCode);
			break;
		case 43:
			ShopScene.handleKey(game, keyCode);
			break;
		case 44:
			InfoScreen.onKey(game, keyCode);
			break;
		case 50:
			break;
		case 45:
			GameRenderer.advanceStage(game, keyCode);
			break;
		case 46:
			StoryScene.updateScene(game, keyCode);
			break;
		case 48:
			ShopUi.onKey(game, keyCode);
			break;
		case 49:
			HellLevelScreen.handleKey(game, keyCode);
			break;
		}
	}

	/**
	 * The garbage collector is run before the load to free memory first. If loading fails the
	 * field stays null, and drawScene tries again on the next frame.
	 */
	public static void loadHudImage(HellKing game)
	{
		System.gc();
		
		try { game.data.footerImage = game.resources.loadImage(83); } catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Clears every shared image field, then SceneRenderer's images, then the current screen's own
	 * resources. Screens 20, 40 and 50 have no case, so only the shared clearing applies to them.
	 */
	public static void clearResources(HellKing game)
	{
		game.data.npcImage = null;
		game.data.itemImage8 = null;
		game.data.digitImage = null;
		game.data.itemImage6 = null;
		game.data.itemImage7 = null;
		game.data.itemImage5 = null;
		game.data.extraImage = null;
		game.data.spareImage = null;
		game.data.auxImage = null;
		game.data.footerImage = null;
		game.data.backgroundTile = null;
		
		game.data.gaugeStrip = null;
		game.data.digitStrip = null;
		game.data.groundTile = null;
		game.data.edgeTile = null;
		game.data.sideDecor = null;
		game.data.centerDecor = null;
		game.data.pedestalImage = null;
		game.data.kingImage = null;
		game.data.caveNumbers = null;
		
		game.data.tempImage = null;
		game.data.cachedImage = null;
		game.data.prisonerCursor = null;
		game.data.alertImage = null;
		game.data.softKeyImage = null;
		game.data.iconImages[0] = null;
		game.data.iconImages[1] = null;
		game.data.iconImages[2] = null;
		game.data.iconImages[3] = null;
		game.data.iconImages[4] = null;
		
		game.data.arrowImage = null;
		game.data.timerImage = null;
		game.data.checkImage = null;
		game.data.crossImage = null;
		game.data.judgementBackground = null;
		game.data.frameImage = null;
		game.data.effectImage = null;
		
		game.data.levelImage = null;
		game.data.barImage = null;
		game.data.panelImage = null;
		game.data.buttonSheet = null;
		game.data.barFrames = null;
		game.data.gaugeImage = null;
		game.data.itemImage4 = null;
		game.data.itemImage1 = null;
		game.data.itemImage2 = null;
		game.data.itemImage3 = null;
		game.data.deltaDigits = null;
		game.data.prisonerImage = null;
		
		game.data.signImage = null;
		game.data.loadingLogo = null;
		
		SceneRenderer.clearImages(game);
		
		// serviceRepaints makes any pending paint finish before the screen's own release method
		// runs.
		switch (game.screen.current) {
			case 41:
				game.currentScreen.serviceRepaints();
				CleanRoomScene.releaseImages(game);
				break;
			case 42:
				game.currentScreen.serviceRepaints();
				DungeonLogic.resetState(game);
				break;
			case 43:
				game.currentScreen.serviceRepaints();
				ShopScene.reset(game);
				break;
			case 44:
				game.currentScreen.serviceRepaints();
				InfoScreen.unloadImage(game);
				break;
			case 45:
				game.currentScreen.serviceRepaints();
				GameRenderer.resetScene(game);
				break;
			case 46:
				game.currentScreen.serviceRepaints();
				StoryScene.releaseImages(game);
				break;
			case 48:
				game.currentScreen.serviceRepaints();
				ShopUi.unloadImages(game);
				break;
			case 49:
				game.currentScreen.serviceRepaints();
				HellLevelScreen.releaseImages(game);
				break;
		}
	}

	/**
	 * Only every fourth call does any work: loadDelay goes 0 to 1 to 2 to 3 on calls that return
	 * at once, and the call that finds 3 resets it and runs one load step. Each working call
	 * blanks the area, loads one group chosen by loadStep, draws the logo and moves loadStep on.
	 */
	public static void drawLoading(HellKing game, Graphics g)
	{
		if (game.data.loadDelay < 3)
		{
			game.data.loadDelay++;
			return;
		}
		game.data.loadDelay = 0;
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		g.setColor(-1);
		Font fnt = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL);
		// On steps after 0 the loading caption is drawn before the step's own work; step 0 draws
		// it inside its case after the logo loads.
		if (game.data.loadStep != 0)
		{
			String _ld = "**载入**";
			g.setColor(255, 255, 255);
	        g.setFont(fnt);
			g.drawString(_ld, 88, 106, 17 );
		}
		try
		{
			if (game.data.loadingLogo == null)
				game.resources.loadImage(1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		switch (game.data.loadStep)
		{
		// The logo loaded here sets the caption position for every later step: y = 10 + logo
		// height + 30. For example, a 40 px logo puts captions at y 80, just below the logo drawn
		// at y 10.
		case 0:
			try
			{
				game.data.loadingLogo = game.resources.loadImage(1);
				String ld = "**载入**";
				g.setColor(255, 255, 255);
		        g.setFont(fnt);
				g.drawString(ld, 88, 106, 17 );
				g.drawString("保持信心", 88, 10 + game.data.loadingLogo.getHeight() + 10 + 20, 17);

				
				game.data.gaugeStrip = game.resources.loadImage(27);
				game.data.digitStrip = game.resources.loadImage(84);
				game.data.backgroundTile = game.resources.loadImage(53);

				game.data.groundTile = game.resources.loadImage(26);
				game.data.edgeTile = game.resources.loadImage(106);
				game.data.sideDecor = game.resources.loadImage(35);
				game.data.centerDecor = game.resources.loadImage(102);
				game.data.pedestalImage = game.resources.loadImage(32);
				game.data.kingImage = game.resources.loadImage(123);
				game.data.caveNumbers = game.resources.loadImage(60);
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		case 1:
		{
			g.setColor(255, 255, 255);
	        g.setFont(fnt);
			
			String st = "准备全新体验";
			g.drawString(st, 88, 10 + game.data.loadingLogo.getHeight() + 10 + 20, 17);
			try
			{
				game.data.prisonerImage = game.resources.loadImage(143);
				game.data.prisonerCursor = game.resources.loadImage(58);
				game.data.alertImage = game.resources.loadImage(22);
				game.data.softKeyImage = game.resources.loadImage(25);
				game.data.iconImages[0] = game.resources.loadImage(11);
				game.data.iconImages[1] = game.resources.loadImage(12);
				game.data.iconImages[2] = game.resources.loadImage(9);
				game.data.iconImages[3] = game.resources.loadImage(136);
				game.data.iconImages[4] = game.resources.loadImage(132);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		}
		case 2:
		{
			g.setColor(255, 255, 255);
	        g.setFont(fnt);
			String st = "即时系统！！ ";
			g.drawString(st, 88, 10 + game.data.loadingLogo.getHeight() + 10 + 20, 17);
			try
			{
				game.data.arrowImage = game.resources.loadImage(52);
				game.data.timerImage = game.resources.loadImage(43);
				game.data.checkImage = game.resources.loadImage(24);
				game.data.crossImage = game.resources.loadImage(10);
				game.data.judgementBackground = game.resources.loadImage(111);
				game.data.frameImage = game.resources.loadImage(48);
				game.data.effectImage = game.resources.loadImage(82);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		}
		case 3:
		{			
			g.setColor(255, 255, 255);
	        g.setFont(fnt);
			String st = "体验游戏的快乐";
			g.drawString(st, 88, 10 + game.data.loadingLogo.getHeight() + 10 + 20, 17);
			try
			{
				game.data.levelImage = game.resources.loadImage(141);
				game.data.barImage = game.resources.loadImage(158);
				game.data.panelImage = game.resources.loadImage(157);
				game.data.signImage = game.resources.loadImage(29);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		}
		case 4:
		{			
			g.setColor(255, 255, 255);
	        g.setFont(fnt);
			String st = "绚丽的效果！";
			g.drawString(st, 88, 10 + game.data.loadingLogo.getHeight() + 10 + 20, 17);
			game.data.timerFrames = 3;
			try
			{
				game.data.itemImage1 = game.resources.loadImage(150);
				game.data.itemImage2 = game.resources.loadImage(85);
			    game.data.itemImage3 = game.resources.loadImage(116);
			    game.data.deltaDigits = game.resources.loadImage(20);
			    game.data.deltaDigitWidth = 10;
			    game.data.buttonSheet = game.resources.loadImage(5);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		}
		case 5:
		{			
			g.setColor(255, 255, 255);
	        g.setFont(fnt);
			String st = "更深的游戏理念..";
			g.drawString(st, 88, 10 + game.data.loadingLogo.getHeight() + 10 + 20, 17);
			try
			{
				game.data.itemImage4 = game.resources.loadImage(34);
				game.data.barFrames = game.resources.loadImage(45);
				game.data.gaugeImage = game.resources.loadImage(46);

				game.data.itemImage5 = game.resources.loadImage(33);

				// The level table file is parsed in the middle of step 5, between image loads.
				loadLevelData(game);
				game.data.itemImage6 = game.resources.loadImage(49);
				game.data.itemImage7 = game.resources.loadImage(150);
				game.data.itemImage8 = game.resources.loadImage(153);
				game.data.numberFrames = 9;

				game.data.digitImage = game.resources.loadImage(152);
				game.data.npcImage = game.resources.loadImage(14);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		}
		// Last step: it sets frame counts and sizes for the loaded strips and resets loadStep and
		// loadDelay so a later load starts from step 0. The return skips the shared tail, which
		// would otherwise draw the logo that was just set to null and move loadStep past 6.
		case 6:
		{			
			g.setColor(255, 255, 255);
	        g.setFont(fnt);
			String st = "------------------";
			g.drawString(st, 88, 10 + game.data.loadingLogo.getHeight() + 10 + 20, 17);
			g.setClip(0, 0, 176, 208);
			g.drawImage(game.data.loadingLogo, 88 - game.data.loadingLogo.getWidth()/2 , 10 , 0|Graphics.TOP|Graphics.LEFT);
			game.data.npcFrame = 3;
			game.data.barFrameWidth = 4;
			game.data.gaugeFrameWidth = 4;
			game.data.digitWidth = 10;
			game.data.kingFrames = 4;
			game.data.prisonerFrames = 9;
			game.data.signFrame = 2;
			game.data.effectFrame = 3;
			game.data.spriteParam8 = 9;
			game.data.itemFrame1 = 3;
			game.data.itemFrame2 = 3;
			game.data.itemFrame3 = 3;
			game.data.itemFrame4 = 3;
			game.data.itemFrame5 = 3;
			game.data.itemFrame6 = 3;
			game.data.itemFrame7 = 3;
			game.data.itemFrame8 = 3;
			game.data.softKeyFrames = 4;
			game.data.iconFrame = 2;
			game.data.spriteParam19 = 2;
			game.data.buttonSize = 4;
			game.data.digitFrame = 10;
			game.data.levelFrame = 3;
			game.data.loadStep = 0;
			game.data.loadDelay = 0;
			game.data.loadingLogo = null;
			// gameStarted 0 returns to the screen queued in screen.previous; any other value enters
			// screen 40.
			if (game.data.gameStarted == 0)
				game.screen.current = game.screen.previous;
			else
			{
				game.screen.current = 40;//enter scene
			}
			return;
		}
		}
		// Shared tail for steps 0 to 5. The logo is centered by x = 88 - width/2; a 100 px wide
		// logo sits at x 38.
		g.setClip(0, 0, 176, 208);
		g.drawImage(game.data.loadingLogo, 88 - game.data.loadingLogo.getWidth() / 2, 10, Graphics.TOP | Graphics.LEFT);
		game.data.loadStep++;
	}

	/**
	 * Draws the footer flush with the bottom edge, the gauge frame, five-digit score and energy
	 * readouts, and up to three rising change numbers for each.
	 */
	public static void drawHud(HellKing game, Graphics g) {
		byte[] cha = new byte[5];
		g.setClip(0, 0, 176, 208);
		g.drawImage(game.data.footerImage, 0, 208 - game.data.footerImage.getHeight() , 0|Graphics.TOP|Graphics.LEFT);
		game.drawHorizontalFrame(g, game.data.gaugeStrip , game.data.gaugeFrame , game.data.gaugeFrameWidth, 4, 208 - game.data.footerImage.getHeight() + 5);
		// digits of the score, lowest first
		cha[4] = (byte) (game.data.score / 10000);
		cha[3] = (byte) (game.data.score % 10000 / 1000);
		cha[2] = (byte) (game.data.score % 1000 / 100);
		cha[1] = (byte) (game.data.score % 100 / 10);
		cha[0] = (byte) (game.data.score % 10);
		// Drawing cha[4 - c] puts the ten-thousands digit at the left. A score of 1234 shows
		// 0,1,2,3,4 at x 127, 135, 143, 151 and 159.
		for (byte c = 0; c < 5; c = (byte) (c + 1)) {
			game.drawHorizontalFrame(g, game.data.digitStrip, cha[4 - c] , game.data.digitWidth, 127 + 8 * c, 208 - game.data.footerImage.getHeight() + 7);
		}
		// Changes are measured against the values from the last HUD draw. Energy going from 500 to
		// 480 records -20 in the newest slot.
		if (game.data.lastDemonLevel != game.data.energy) {
			game.data.levelDeltas[0] = game.data.energy - game.data.lastDemonLevel;
		}
		if (game.data.lastScore != game.data.score) {
			game.data.scoreDeltas[0] = game.data.score - game.data.lastScore;
		}
		// Slot c is drawn 10c px above the footer top, energy changes at x 85 and score changes at
		// x 158. A change therefore climbs 10 px on each HUD draw for three draws and then drops
		// out.
		for (byte c = 0; c < 3; c = (byte) (c + 1)) {
			if (game.data.levelDeltas[c] != 0) {
				ShopUi.drawNumber(game, g, game.data.deltaDigits, game.data.deltaDigitWidth , game.data.levelDeltas[c] , 0, 85, 208 - game.data.footerImage.getHeight() - c * 10, true);
			}
			if (game.data.scoreDeltas[c] != 0) {
				ShopUi.drawNumber(game, g, game.data.deltaDigits, game.data.deltaDigitWidth , game.data.scoreDeltas[c] , 0, 158, 208 - game.data.footerImage.getHeight() - c * 10, true);
			}
		}
		// Energy digits use the same split as the score, drawn from x 54 to 86.
		cha[4] = (byte) (game.data.energy / 10000);
		cha[3] = (byte) (game.data.energy % 10000 / 1000);
		cha[2] = (byte) (game.data.energy % 1000 / 100);
		cha[1] = (byte) (game.data.energy % 100 / 10);
		cha[0] = (byte) (game.data.energy % 10);
		for (byte c = 0; c < 5; c = (byte) (c + 1)) {
			game.drawHorizontalFrame(g, game.data.digitStrip, cha[4 - c] , game.data.digitWidth, 54 + 8 * c, 208 - game.data.footerImage.getHeight() + 7);
		}
		// remember the shown values and scroll the change indicators up
		game.data.lastDemonLevel = game.data.energy;
		game.data.lastScore = game.data.score;
		game.data.scoreDeltas[2] = game.data.scoreDeltas[1];
		game.data.scoreDeltas[1] = game.data.scoreDeltas[0];
		game.data.scoreDeltas[0] = 0;
		game.data.levelDeltas[2] = game.data.levelDeltas[1];
		game.data.levelDeltas[1] = game.data.levelDeltas[0];
		game.data.levelDeltas[0] = 0;
	}

	/**
	 * rate is clamped to 0..100 first. Types 0 and 2 draw bar frame 0 or 2 and overlay a clipped
	 * part whose height scales with rate; any other type draws the gauge image and covers part of
	 * its inside in black.
	 */
	public static void drawBar(HellKing game, Graphics g, int x, int y, int rate, byte type)
	{
		if (rate > 100)
			rate = 100;
		else if (rate < 0)
			rate = 0;
		if (type == 0)
		{
			game.drawHorizontalFrame(g, game.data.barFrames, 0, game.data.barFrameWidth, x, y);
			// The clipped height is the bar height times rate over 100; a 40 px bar at rate 50
			// gives 20.
			game.drawClippedImage(g, x, y, 4, game.data.barFrames.getHeight() * rate / 100, game.data.barFrames, 4, 0);
		}
		else if (type == 2)
		{
			game.drawHorizontalFrame(g, game.data.barFrames, 2, game.data.barFrameWidth, x, y);
			game.drawClippedImage(g, x, y, 4, game.data.barFrames.getHeight() * rate / 100 + 1, game.data.barFrames, 12, 0);
		}
		else
		{
			g.drawImage(game.data.gaugeImage, x, y, 20);
			g.setColor(0);
			// For a 52 px wide gauge at rate 25, the inner width is 50: the fill starts at x + 1 +
			// 37 = x + 38 and is 12 + 1 = 13 px wide, reaching the inner right edge.
			g.fillRect(x + 1 + (game.data.gaugeImage.getWidth() - 2) * (100 - rate) / 100, y + 1, (game.data.gaugeImage.getWidth() - 2) * rate / 100 + 1, game.data.gaugeImage.getHeight() - 2);
		}
	}

	/**
	 * Reads up to 947 bytes of /level.txt and walks the text with index i and a section counter c,
	 * where each line starting with "//" raises c by one. Each section has fixed-width numeric
	 * fields, and each field is followed by one separator character that is skipped.
	 */
	public static void loadLevelData(HellKing game)
	{
		int i = 0;
		int c = 0;

		// "".getClass() just supplies a Class to load the resource from the root of the
		// application's resources.
		InputStream in = "".getClass().getResourceAsStream("/" + "level.txt" );		
		byte[] t = new byte[947];
		try
		{
			in.read(t);
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		in = null;
		// The bytes are decoded with the platform default encoding.
		String str = new String(t);
		t = null;
		
		int len = str.length();
		while (i < len)
		{
			// a "//" line starts the next section
			if (str.charAt(i) == '/' && str.charAt(i+1) == '/')
			{
				while (str.charAt(i) != '\n')
				{
					i++;
				}
				i++;
				c++;
				continue;
			}
			// Section 1 line layout: 1-digit level, 1-digit slot, then 3-, 4-, 3-, 2- and 2-digit
			// fields. For example "2 3 045 1200 010 05 07" stores 45, 1200, 10, 5 and 7 at [1][3].
			// Level is 1-based, so level 1 fills row 0.
			if (c == 1)
			{
				int level = Integer.parseInt(str.substring(i, i + 1));
				i += 2;
				
				int slot = Integer.parseInt(str.substring(i, i + 1));
				i += 2;
				
				int value = Integer.parseInt(str.substring(i, i + 3));
				i += 4;
				
				game.data.levelColumn1[level-1][slot] = (byte)value;
				
				value = Integer.parseInt(str.substring(i, i + 4));
				i += 5;
				
				game.data.levelColumn2[level-1][slot] = value;
				
				value = Integer.parseInt(str.substring(i, i + 3));
				i += 4;
				
				game.data.levelColumn3[level-1][slot] = (byte)value;
				
				value = Integer.parseInt(str.substring(i, i + 2));
				i += 3;
				
				game.data.levelColumn4[level-1][slot] = (byte)value;
				
				value = Integer.parseInt(str.substring(i, i + 2));
				i += 3;

				game.data.levelColumn5[level-1][slot] = (byte)value;
				
				// Skipping to the newline lets a line carry trailing text or a carriage return
				// without breaking the fixed offsets of the next line.
				while (str.charAt(i) != '\n')
				{
					i++;
				}
				i++;
				continue;
			}
			// Section 2 holds four 4-digit fields per line. Each line overwrites all four values,
			// so the last line of the section wins; the same holds for sections 3 and 4.
			if (c == 2)
			{
				for (int f = 0; f < 4; f++)
				{
					int value = Integer.parseInt(str.substring(i, i + 4));
					i += 5;
					
					game.data.sectionTwoValues[f] = value;
				}
				while (str.charAt(i) != '\n')
				{
					i++;
				}
				i++;
				continue;
			}
			// Section 3 fields are 5 digits wide, each followed by one separator.
			if (c == 3)
			{
				for (int f = 0; f < 4; f++)
				{
					int value = Integer.parseInt(str.substring(i, i + 5));
					i += 6;
					
					game.data.sectionThreeValues[f] = value;
				}
				while (str.charAt(i) != '\n')
				{
					i++;
				}
				i++;
				continue;
			}
			if (c == 4)
			{
				for (int f = 0; f < 4; f++)
				{
					int value = Integer.parseInt(str.substring(i, i + 4));
					i += 5;
					
					game.data.sectionFourValues[f] = value;
				}
				while (str.charAt(i) != '\n')
				{
					i++;
				}
				i++;
			}
		}
		str = null;
		
		// Runs the garbage collector once the parsed text is dropped, to reclaim that memory
		// before loading continues.
		System.gc();
	}

}
