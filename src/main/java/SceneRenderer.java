/*
 * Draws the main dungeon scene of a J2ME game each frame and advances its rules along the way:
 * cave timers, prisoner arrivals and expiry, and energy losses, all stored in game.data. drawScene
 * paints the background, the 3x3 grid of caves, the prisoner queue, the markers and any open
 * dialog. handleKey reads key presses according to game.data.dialog, which both sides share; code
 * 0 means no dialog is open. Timing is measured against game.data.tick, and most penalties and
 * arrivals fire only in screen mode 4. Level images load lazily when warningImage is null, and
 * clearImages empties them again.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Every member is static and takes the HellKing instance, so all state lives in game.data and
 * game.screen rather than in this class.
 */
public class SceneRenderer
{
	/**
	 * Order matters: images load first, hint dialogs are raised, then background, caves, prisoners
	 * and markers are drawn, and the open dialog and the flash go last so they sit on top.
	 */
	public static void drawScene(HellKing game, Graphics g)
	{

		int i = 0;
		int idx = 0;
		// Grace ticks per level (index 0–3) after a cave's duration before it fails; level 0
		// allows 20, level 3 only 12.
		int level_thresholds[] =
		{
			20, 20, 16, 12
		};
		// A null warningImage marks the level images as not loaded, so this reloads them after
		// clearImages.
		if (game.data.warningImage == null)
			loadLevelImages(game);
		// Hints 10 and 11 are raised only while no other dialog is open; handleKey sets flags[3]
		// or flags[4] when they close, so each shows once.
		if (!game.data.flags[3] && game.data.gold > 250 && game.data.dialog == 0)
			game.data.dialog = 10;
		if (!game.data.flags[4] && game.data.level > 0 && game.data.dialog == 0)
			game.data.dialog = 11;
		// Tiles step 36 px across the 176 px screen and down to the top of the footer, at 208
		// minus its height.
		for (idx = 0; idx < 176; idx += 36)
		{
			// Anchor 20 is Graphics.TOP | Graphics.LEFT, so every x and y in this class is a
			// top-left corner.
			g.drawImage(game.data.backgroundTile, idx, 0, 20);
			for (i = 0; i < 208 - game.data.footerImage.getHeight(); i += 36)
				g.drawImage(game.data.backgroundTile, idx, i, 20);
		}

		// The ground strip sits directly on the footer, and the edge tiles start 8 px above it.
		for (idx = 0; idx < 176; idx += 40)
			g.drawImage(game.data.groundTile, idx, (208 - game.data.footerImage.getHeight()) - game.data.groundTile.getHeight(), 20);
		for (idx = 0; idx < 176; idx += 45)
			g.drawImage(game.data.edgeTile, idx, ((208 - game.data.footerImage.getHeight()) - game.data.groundTile.getHeight()) - 8, 20);
		g.drawImage(game.data.sideDecor, 54, (208 - game.data.footerImage.getHeight()) - 12, 20);
		g.drawImage(game.data.sideDecor, 77, (208 - game.data.footerImage.getHeight()) - 12, 20);
		g.drawImage(game.data.sideDecor, 95, (208 - game.data.footerImage.getHeight()) - 12, 20);
		g.drawImage(game.data.centerDecor, 67, ((208 - game.data.footerImage.getHeight()) - game.data.groundTile.getHeight()) - 5, 20);
		g.drawImage(game.data.pedestalImage, 95, ((208 - game.data.footerImage.getHeight()) - 5) - 23, 20);
		// The king's frame index is the level, so each level shows a different king picture.
		game.drawHorizontalFrame(g, game.data.kingImage, game.data.level, game.data.kingFrames, 100, (208 - game.data.footerImage.getHeight()) - 34);
		// These counters are rebuilt from scratch every frame, so spawnEnemy and the marker loops
		// see this frame's totals.
		game.data.caveCount = 0;
		game.data.activeCaveCount = 0;
		game.data.prisonerCount = 0;
		// Walks caves 8 down to 0, so cave 0 is painted last; state 0 means the cave has not been
		// built and is skipped.
		for (idx = 8; idx >= 0; idx--)
			if (game.data.caves[idx].state != 0)
			{
				game.data.caveCount++;
				game.data.caves[idx].duration = 0;
				// Duration is the sum of itemDurations over the five filled slots, indexed by kind
				// minus 1 and slot level; a slot of kind 0 adds nothing.
				for (i = 0; i < 5; i++)
				{
					if (game.data.caves[idx].slots[i].kind == 0)
						continue;
					game.data.caves[idx].duration += game.data.itemDurations[game.data.caves[idx].slots[i].kind - 1][game.data.caves[idx].slots[i].level];
				}

				// With every slot empty, duration falls back to 12, which also keeps the bar's
				// division below from dividing by zero.
				if (game.data.caves[idx].duration == 0)
					game.data.caves[idx].duration = 12;
				// thirdFlag 3, 4 or 5 adds 12 ticks; selectUnit sets 3 when a cave is entered
				// before its time is up.
				if (game.data.caves[idx].guest.thirdFlag == 3 || game.data.caves[idx].guest.thirdFlag == 4 || game.data.caves[idx].guest.thirdFlag == 5)
					game.data.caves[idx].duration += 12;
				// The cave's x spreads the three columns evenly: with a 30 px wide image the gap
				// is (176 - 90) / 6 = 14, so column 1 lands at 14*3 + 30 = 72.
				g.drawImage(game.data.caveImage, ((176 - game.data.caveImage.getWidth() * 3) / 6) * (2 + idx % 3) + game.data.caveImage.getWidth() * (idx % 3), game.data.caveImage.getHeight() * (idx / 3) + game.cellOffsetY(idx), 20);
				if (game.data.caves[idx].state == 2 || game.data.caves[idx].state == 3)
				{
					game.data.activeCaveCount++;
					// The bar shows the percent of time left: duration 12 with 6 ticks elapsed
					// gives 100 - 600/12 = 50, and it passes 0 once the duration is over.
					GameScreen.drawBar(game, g, (game.cellSpacing() * (2 + idx % 3)) + 30 * (idx % 3), (31 * (idx / 3) - 2) + game.cellOffsetY(idx), 100 - ((game.data.tick - game.data.caves[idx].startTime) * 100) / game.data.caves[idx].duration, (byte)1);
					// Tests run from the latest deadline down, so the furthest stage wins. For
					// level 0 with duration 12, the slow blink starts at 14 elapsed, the fast
					// blink at 25, the loss at 32, explosion frame 1 at 33, and the cave is torn
					// down at 36.
					if (game.data.tick - game.data.caves[idx].startTime >= game.data.caves[idx].duration + 4 + level_thresholds[game.data.level])
					{
						// Tearing down returns the cave to state 0 with a fresh Guest and five
						// empty slots, so it can be bought again from dialog 4.
						game.data.caves[idx].state = 0;
						game.data.caves[idx].duration = 0;
						game.data.caves[idx].dirtLevel = 0;
						game.data.caves[idx].guest = new Guest();
						game.data.caves[idx].slots[0] = new ItemSlot();
						game.data.caves[idx].slots[1] = new ItemSlot();
						game.data.caves[idx].slots[2] = new ItemSlot();
						game.data.caves[idx].slots[3] = new ItemSlot();
						game.data.caves[idx].slots[4] = new ItemSlot();
						game.drawHorizontalFrame(g, game.data.explosionImage, 0, game.data.explosionFrames, (game.cellSpacing() * (2 + idx % 3)) + 30 * (idx % 3) - 7, (30 * (idx / 3) + game.cellOffsetY(idx)) - 10);
					}
					else if (game.data.tick - game.data.caves[idx].startTime >= game.data.caves[idx].duration + 1 + level_thresholds[game.data.level])
						game.drawHorizontalFrame(g, game.data.explosionImage, 1, game.data.explosionFrames, (game.cellSpacing() * (2 + idx % 3)) + 30 * (idx % 3) - 7, (30 * (idx / 3) + game.cellOffsetY(idx)) - 10);
					// Under the in-game menu the clock stands, so the loss is taken only in mode 4.
					else if (game.screen.mode == 4 && game.data.tick - game.data.caves[idx].startTime >= game.data.caves[idx].duration + level_thresholds[game.data.level])
					{
						// State 3 marks a failed cave, which selectUnit refuses. Once elapsed
						// exceeds this deadline by one, the explosion branch above catches it, so
						// this branch matches only while elapsed equals duration plus the
						// threshold.
						game.data.caves[idx].state = 3;
						switch (game.data.level)
						{
							case 0: 
							case 1: 
								game.data.energy -= 4;
								break;

							case 2: 
								game.data.energy -= 9;
								break;

							case 3: 
								game.data.energy -= 15;
								break;

							default:
								break;
						}
					}
					else if (game.data.tick % 2 == 1 && game.data.tick - game.data.caves[idx].startTime >= game.data.caves[idx].duration + (level_thresholds[game.data.level] * 2) / 3)
					{
						// Blinks the warning on odd ticks from two thirds of the threshold past
						// duration, for example 12 + 20*2/3 = 25 at level 0; the offsets per level
						// are the same as in the slow blink below.
						switch (game.data.level)
						{
							case 0: 
								g.drawImage(game.data.warningImage, (game.cellSpacing() * (2 + idx % 3)) + 30 * (idx % 3) + 3, 30 * (idx / 3) + game.cellOffsetY(idx) + 7, 20);
								break;

							case 1: 
								g.drawImage(game.data.warningImage, (game.cellSpacing() * (2 + idx % 3)) + 30 * (idx % 3) + 6, 30 * (idx / 3) + game.cellOffsetY(idx) + 5, 20);
								break;

							case 2: 
								g.drawImage(game.data.warningImage, (game.cellSpacing() * (2 + idx % 3)) + 30 * (idx % 3) + 5, 30 * (idx / 3) + game.cellOffsetY(idx) + 8, 20);
								break;

							case 3: 
								g.drawImage(game.data.warningImage, (game.cellSpacing() * (2 + idx % 3)) + 30 * (idx % 3) + 6, 30 * (idx / 3) + game.cellOffsetY(idx) + 7, 20);
								break;

							default:
								break;
						}
					}
					else if (game.data.tick % 4 == 1 && game.data.tick - game.data.caves[idx].startTime >= game.data.caves[idx].duration + 2)
					{
						// The slow blink on every fourth tick starts 2 ticks past duration and
						// raises hint 9 until flags[2] is set.
						if (!game.data.flags[2])
							game.data.dialog = 9;
						switch (game.data.level)
						{
							case 0: 
								g.drawImage(game.data.warningImage, (game.cellSpacing() * (2 + idx % 3)) + 30 * (idx % 3) + 3, 30 * (idx / 3) + game.cellOffsetY(idx) + 7, 20);
								break;

							case 1: 
								g.drawImage(game.data.warningImage, (game.cellSpacing() * (2 + idx % 3)) + 30 * (idx % 3) + 6, 30 * (idx / 3) + game.cellOffsetY(idx) + 5, 20);
								break;

							case 2: 
								g.drawImage(game.data.warningImage, (game.cellSpacing() * (2 + idx % 3)) + 30 * (idx % 3) + 5, 30 * (idx / 3) + game.cellOffsetY(idx) + 8, 20);
								break;

							case 3: 
								g.drawImage(game.data.warningImage, (game.cellSpacing() * (2 + idx % 3)) + 30 * (idx % 3) + 6, 30 * (idx / 3) + game.cellOffsetY(idx) + 7, 20);
								break;

							default:
								break;
						}
					}
				}

				// The cave's number label uses frame idx, so cave 0 shows frame 0.
				game.drawHorizontalFrame(g, game.data.caveNumbers, idx, game.data.numberFrames, (game.cellSpacing() * (2 + idx % 3)) + 30 * (idx % 3) - 5, (31 * (idx / 3) - 2) + game.cellOffsetY(idx));
			}

		// Counts filled slots anywhere among the four, but the marker loops later index only the
		// first prisonerCount slots.
		for (idx = 0; idx < 4; idx++)
			if (game.data.prisoners[idx].firstValue != 0)
				game.data.prisonerCount++;
		// Spawning and HP deadlines pause during dialogs 1 and 8-12, but not during 2-7. Expiry in
		// drawEnemyMarkers runs regardless. A deadline tick that passes while paused costs no HP.
		// They also wait under the in-game menu (mode 6), which paints this scene with the clock
		// stopped: one tick drawn again and again would repeat its arrival roll and its losses.
		if (game.screen.mode == 4 && game.data.dialog != 1 && game.data.dialog != 8 && game.data.dialog != 9 && game.data.dialog != 10 && game.data.dialog != 11 && game.data.dialog != 12)
			spawnEnemy(game);

		// If the selected slot has emptied, the selection snaps back to slot 0.
		if (game.data.prisoners[game.data.guestIndex].firstValue == 0)
			game.data.guestIndex = 0;
		if (game.screen.mode == 4 && game.data.dialog != 1 && game.data.dialog != 8 && game.data.dialog != 9 && game.data.dialog != 10 && game.data.dialog != 11 && game.data.dialog != 12)
			drawHitMarkers(g, game);
		drawEnemyMarkers(g, game);
		if (game.data.prisoners[game.data.guestIndex].firstValue != 0)
		{
			// The cursor moves 10 px left for each slot: slot 0 at x 78, slot 3 at x 48. The
			// prisoner's frame is the tens digit of firstValue, so 130 shows frame 3.
			g.drawImage(game.data.prisonerCursor, 78 - game.data.guestIndex * 10, 133, 20);
			game.drawHorizontalFrame(g, game.data.prisonerImage, (game.data.prisoners[game.data.guestIndex].firstValue / 10) % 10, game.data.prisonerFrames, 84 - 10 * game.data.guestIndex, 136);
		}
		for (idx = 8; idx >= 0; idx--)
		{
			// Caves with dirtLevel above 5 blink an alert three ticks on and three off: ticks 0–2
			// draw, 3–5 skip.
			if (game.data.caves[idx].state == 0 || game.data.caves[idx].dirtLevel <= 5 || (game.data.tick / 3) % 2 != 0)
				continue;
			g.drawImage(game.data.alertImage, (game.cellSpacing() * (2 + idx % 3)) + 30 * (idx % 3) - 11, 30 * (idx / 3) + game.cellOffsetY(idx) + 8, 20);
		}

		// Dialog 1 also draws three soft-key frames (1 on the left, 0 on the right, 3 in the
		// centre) just above the footer.
		if (game.data.dialog == 1)
		{
			drawConfirmDialog(g, game);
			game.drawVerticalFrame(g, game.data.softKeyImage, 1, game.data.softKeyFrames, 0, (208 - game.data.footerImage.getHeight()) - game.data.softKeyImage.getHeight() / 4);
			game.drawVerticalFrame(g, game.data.softKeyImage, 0, game.data.softKeyFrames, 176 - game.data.softKeyImage.getWidth(), (208 - game.data.footerImage.getHeight()) - game.data.softKeyImage.getHeight() / 4);
			game.drawVerticalFrame(g, game.data.softKeyImage, 3, game.data.softKeyFrames, 88 - game.data.softKeyImage.getWidth() / 2, (208 - game.data.footerImage.getHeight()) - game.data.softKeyImage.getHeight() / 4);
		}
		else
		if (game.data.dialog == 2)
			drawDialog(game, g, 0);
		else
		if (game.data.dialog == 3)
			drawDialog(game, g, 1);
		else
		if (game.data.dialog == 4)
			drawDialog(game, g, 2);
		else
		if (game.data.dialog == 5)
			drawDialog(game, g, 3);
		else
		if (game.data.dialog == 6)
			drawDialog(game, g, 4);
		else
		if (game.data.dialog == 7)
			drawDialog(game, g, 5);
		else
		if (game.data.dialog == 8)
			drawDialog(game, g, 6);
		else
		if (game.data.dialog == 9)
			drawDialog(game, g, 7);
		else
		if (game.data.dialog == 10)
			drawDialog(game, g, 8);
		else
		if (game.data.dialog == 11)
			drawDialog(game, g, 9);
		else
		if (game.data.dialog == 12)
			drawDialog(game, g, 10);
		// flashState 2 is set by key -1 in handleKey, and drawFlashAnimation returns it to 0 when
		// it finishes.
		if (game.data.flashState == 2)
			drawFlashAnimation(game, g);
	}
	/**
	 * Key codes 48–57, 42 and 35 match the Canvas constants KEY_NUM0–KEY_NUM9, KEY_STAR and
	 * KEY_POUND; negative codes are handled as the device delivers them. Each dialog code takes
	 * its own set of keys, and the screen repaints at the end.
	 */
	public static void handleKey(HellKing game, int i)
	{

		int j = 0;
		switch (game.data.dialog)
		{
			case 0: // '\0'
				switch (i)
				{
				case -1: 
						// Starts the flash from its first step; drawScene plays it while
						// flashState is 2.
						game.data.flashState = 2;
						game.data.flashTimer = 0;
					
						break;
					case -7: 
						game.data.dialog = 2;
						
						break;

					case -4: 
						if (game.data.guestIndex != 0)
							game.data.guestIndex--;
						
						break;

					case -3: 
							// The selection can advance only to prisonerCount minus 1, for example
							// to slot 2 when three prisoners wait.
							if (game.data.prisonerCount > game.data.guestIndex+1)
							game.data.guestIndex++;
							
						break;

					case -6: 
						// Mode 6 switches to the in-game menu canvas, and while it is set
						// drawScene skips arrivals, deadline losses and cave failures.
						GameMenuCanvas.loadingState = 0;
						game.currentScreen = null;
						game.screen.mode = 6;
						game.currentScreen = new GameMenuCanvas(game);
						game.display.setCurrent(game.currentScreen);

						break;

					case -5: 
						// Acts only on a filled slot. chooseUnitType runs while firstFlag is 0,
						// and for a tens digit above 5 it leaves firstFlag at 0, so such a
						// prisoner is rolled again on each press.
						if (game.data.prisoners[game.data.guestIndex].firstValue != 0)
						{
							if (game.data.prisoners[game.data.guestIndex].firstFlag == 0)
								chooseUnitType(game);
							game.data.inBattle = true;
							game.data.cursor = 0;
							game.screen.mode = 4;
							game.screen.current = 42;
						}
						
						break;
					case 42: // '*'
						// savedState keeps the current screen so screens 44 and 49 can return to
						// it.
						game.data.savedState = game.screen.current;
						game.screen.current = 44;
						
						break;

					case 35: // '#'
						game.data.savedState = game.screen.current;
						game.screen.current = 49;
						
						break;

					case 48: // '0'
						game.screen.current = 48;
						// Shop images load before screen 48 draws, and sellStep 2 is set for it.
						ShopUi.loadImages(game);
						game.data.sellStep = 2;
						break;

					case 49: // '1'
						// Digit key n selects cave n minus 1, so keys 1–9 cover caves 0–8.
						selectUnit(game, 0);
						
						break;
					case 50: // '2'	
						selectUnit(game, 1);
						
						break;

					case 51: // '3'
						selectUnit(game, 2);
						
						break;

					case 52: // '4'
						selectUnit(game, 3);
							
						break;

					case 53: // '5'
						selectUnit(game, 4);
						
						break;

					case 54: // '6'
						selectUnit(game, 5);
						
						break;

					case 55: // '7'
						selectUnit(game, 6);
							
						break;

					case 56: // '8'
						selectUnit(game, 7);
						
						break;

					case 57: // '9'
						selectUnit(game, 8);
						
						break;
				}
				break;

			case 1: // '\001'
				switch (i)
				{
					case -7: 
					case 50: // '2'
						game.data.dialog = 0;
						// Declining the confirm dialog also resets the shop's cursor, page, offset
						// and selection.
						game.data.shopCursor = 0;
						game.data.shopPage = 0;
						game.data.shopOffset = 0;
						game.data.shopSelection = 0;
						break;

					case -5: 
					case 49: // '1'
						game.screen.current = 43;
						break;
				}
				break;

			case 2: // '\002'
				switch (i)
				{

					case -7: 
						game.data.dialog = 0;
						break;

					case 49: // '1'
						game.data.dialog = 4;
						break;

					case 50: // '2'
						game.data.dialog = 5;
						break;
				}
				// Key -5 closes this menu as well, after the switch has run.
				if (i == -5)
					game.data.dialog = 0;
				break;

			case 3: // '\003'
				if (i == -5)
					game.data.dialog = 0;
				break;

			case 4: // '\004'
				switch (i)
				{
					case -7: 
					case 50: // '2'
						game.data.dialog = 2;
						break;

					case 49: // '1'
						// Gold is checked before looking for a free cave, so a full grid leads to
						// dialog 12 without charging.
						if (game.data.gold >= game.data.cavePrices[game.data.level])
						{
							// Searches from cave 8 down, so the highest-numbered empty cave is
							// built first and enters state 1.
							for (j = 8; j >= 0; j--)
							{
								if (game.data.caves[j].state != 0)
									continue;
								game.data.gold -= game.data.cavePrices[game.data.level];
								game.data.dialog = 0;
								game.data.caves[j].state = 1;
								// Returning here leaves before the repaint at the end of the
								// method.
								return;
							}

							game.data.dialog = 12;
						}
						else
						{
							game.data.dialog = 3;
						}
						break;
				}
				break;

			case 5: // '\005'
				switch (i)
				{
					case -7: 
					case 50: // '2'
						game.data.dialog = 2;
						break;

					case 49: // '1'
						if (game.data.gold >= game.data.hallPrices[game.data.level])
						{
							game.data.gold -= game.data.hallPrices[game.data.level];
							// Buying the hall sets hasBonus and charges hallPrices for the current
							// level, the same price drawDialog shows.
							game.data.hasBonus = true;
							game.data.dialog = 0;
						}
						else
						{
							game.data.dialog = 3;
						}
						break;
				}
				break;

			case 6: // '\006'
			case 7: // '\007'
				if (i == -7 || i == -5)
					game.data.dialog = 0;
				break;

			case 8: // '\b'
				if (i == -7 || i == -5)
				{
					// Dialog 8, the prisoner arrival hint, records flags[0] so spawnEnemy stops
					// raising it.
					game.data.flags[0] = true;
					game.data.dialog = 0;
				}
				break;

			// Code 12 is no hint and has no flag of its own; closing it leaves hint 11 to come.
			case 12: // '\f'
				if (i == -7 || i == -5)
				{
					game.data.dialog = 0;
				}
				break;

			case 11: // '\013'
				if (i == -7 || i == -5)
				{
					// Closing hint 11 sets flags[4], which drawScene checks before raising it
					// again.
					game.data.flags[4] = true;
					game.data.dialog = 0;
				}
				break;

			case 10: // '\n'
				if (i == -7 || i == -5)
				{
					// Closing hint 10 sets flags[3], which stops the gold-over-250 hint.
					game.data.flags[3] = true;
					game.data.dialog = 0;
				}
				break;

			case 9: // '\t'
				if (i == -7 || i == -5)
				{
					// Closing hint 9 sets flags[2], which stops the blink hint raised in
					// drawScene.
					game.data.flags[2] = true;
					game.data.dialog = 0;
				}
				break;

		}
		game.currentScreen.repaint();
	}
	/**
	 * Called from drawScene; it fills the first empty slot of the four and sets its arrivalTime,
	 * while prisonerCount is only recounted in the next drawScene.
	 */
	public static void spawnEnemy(HellKing game)
	{
		int j = 0;
		// Spawn checks happen periodically, less often with more caves, a higher level and a longer queue
		if (game.data.tick % ((252 / (3 + game.data.caveCount / 3 + 2 * (game.data.level + 1))) + 5 * game.data.prisonerCount) == 0 && game.data.prisonerCount < 4)
		{
			// The check period falls as caves and level rise and grows by 5 for each waiting
			// prisoner: level 0 with 3 caves and none waiting gives 252/6 = 42, and level 3 with 9
			// caves and 2 waiting gives 252/14 + 10 = 28.
			byte roll = (byte)game.randomInt(99);
			// A roll below 10 + 4*luck brings a special prisoner, whose tens digit is 6 plus a
			// random value.
			if (roll < 10 + game.data.luck * 4)
			{
				for (j = 0; j < 4; j++)
				{
					if (game.data.prisoners[j].firstValue != 0)
						continue;
					// With randomInt returning 0, this gives 160, whose tens digit 6 makes
					// chooseUnitType pick variant 0.
					game.data.prisoners[j].firstValue = 100 + (game.randomInt(3) + 6) * 10;
					if (!game.data.flags[0])
						game.data.dialog = 8;
					// arrivalTime starts the deadlines counted in drawHitMarkers and
					// drawEnemyMarkers.
					game.data.prisoners[j].arrivalTime = game.data.tick;
					break;
				}

			}
			else
			if (game.data.prisonerCount != 0)
			{
				// Ordinary arrival: at level 1 with energy 50 the bar is 3*20 + 5 = 65, and the
				// roll has already failed the luck test above.
				if (roll < (4 - game.data.level) * 20 + game.data.energy / 10)
				{
					for (j = 0; j < 4; j++)
					{
						if (game.data.prisoners[j].firstValue != 0)
							continue;
						switch (game.data.level)
						{
							case 0: 
								// Higher levels widen the random tens digit, so higher unit rows
								// can appear.
								game.data.prisoners[j].firstValue = 100 + game.randomInt(3) * 10;
								break;

							case 1: 
								game.data.prisoners[j].firstValue = 100 + game.randomInt(4) * 10;
								break;

							case 2: 
								game.data.prisoners[j].firstValue = 100 + game.randomInt(5) * 10;
								break;

							case 3: 
								game.data.prisoners[j].firstValue = 100 + game.randomInt(6) * 10;
								break;

							default:
								break;
						}
						game.data.prisoners[j].arrivalTime = game.data.tick;
						if (!game.data.flags[0])
							game.data.dialog = 8;
						break;
					}

				}
			}
			else
			if (roll < (4 - game.data.level) * 20 + game.data.energy / 10 + 50 + (4 - game.data.level) * 20 + game.data.energy / 10)
			{
				// With an empty queue the bar doubles and gains 50: level 1 with energy 50 gives
				// 65 + 50 + 65 = 180.
				for (j = 0; j < 4; j++)
				{
					if (game.data.prisoners[j].firstValue != 0)
						continue;
					switch (game.data.level)
					{
						case 0: 
							game.data.prisoners[j].firstValue = 100 + game.randomInt(3) * 10;
							break;

						case 1: 
							game.data.prisoners[j].firstValue = 100 + game.randomInt(4) * 10;
							break;

						case 2: 
							game.data.prisoners[j].firstValue = 100 + game.randomInt(5) * 10;
							break;

						case 3: 
							game.data.prisoners[j].firstValue = 100 + game.randomInt(6) * 10;
							break;

						default:
							break;
					}
					game.data.prisoners[j].arrivalTime = game.data.tick;
					if (!game.data.flags[0])
						game.data.dialog = 8;
					break;
				}

			}
		}
	}
	/**
	 * Picks a variant for the selected prisoner from j, cut by level, and turns its tens digit and
	 * variant into firstFlag.
	 */
	public static void chooseUnitType(HellKing game)
	{
		// Rows are tens digits 0–5 and columns are variants 0–9; levels 0–3 pick variants up to 1,
		// 3, 6 and 9.
		int unit_types[][] =
		{
			{
				1, 3, 2, 4, 6, 7, 10, 11, 14, 15
			}, {
				2, 1, 5, 4, 7, 9, 10, 11, 12, 13
			}, {
				3, 1, 4, 5, 6, 8, 9, 11, 12, 13
			}, {
				3, 5, 1, 2, 6, 8, 10, 11, 12, 14
			}, {
				4, 5, 1, 3, 6, 7, 9, 12, 13, 14
			}, {
				1, 3, 2, 5, 7, 8, 10, 12, 14, 15
			}
		};
		int j = game.randomInt(100);
		// A tens digit above 5 has no row in the table, so it gets variant 0 and no firstFlag.
		if ((game.data.prisoners[game.data.guestIndex].firstValue / 10) % 10 > 5)
		{
			game.data.prisoners[game.data.guestIndex].variant = 0;
			return;
		}
		switch (game.data.level)
		{
			case 0: 
				if (j > 49)
					game.data.prisoners[game.data.guestIndex].variant = 0;
				else
					game.data.prisoners[game.data.guestIndex].variant = 1;
				break;

			// At level 1 the cut points 15, 30 and 65 split j into variants 0 to 3.
			case 1: 
				if (j < 15)
					game.data.prisoners[game.data.guestIndex].variant = 0;
				else
				if (j < 30)
					game.data.prisoners[game.data.guestIndex].variant = 1;
				else
				if (j < 65)
					game.data.prisoners[game.data.guestIndex].variant = 2;
				else
					game.data.prisoners[game.data.guestIndex].variant = 3;
				break;

			case 2: 
				if (j < 5)
					game.data.prisoners[game.data.guestIndex].variant = 0;
				else
				if (j < 10)
					game.data.prisoners[game.data.guestIndex].variant = 1;
				else
				if (j < 20)
					game.data.prisoners[game.data.guestIndex].variant = 2;
				else
				if (j < 30)
					game.data.prisoners[game.data.guestIndex].variant = 3;
				else
				if (j < 53)
					game.data.prisoners[game.data.guestIndex].variant = 4;
				else
				if (j < 76)
					game.data.prisoners[game.data.guestIndex].variant = 5;
				else
					game.data.prisoners[game.data.guestIndex].variant = 6;
				break;

			// Level 3 uses short bands for variants 0 to 6 and wide ones for 7 to 9.
			case 3: 
				if (j < 5)
					game.data.prisoners[game.data.guestIndex].variant = 0;
				else
				if (j < 10)
					game.data.prisoners[game.data.guestIndex].variant = 1;
				else
				if (j < 15)
					game.data.prisoners[game.data.guestIndex].variant = 2;
				else
				if (j < 20)
					game.data.prisoners[game.data.guestIndex].variant = 3;
				else
				if (j < 23)
					game.data.prisoners[game.data.guestIndex].variant = 4;
				else
				if (j < 26)
					game.data.prisoners[game.data.guestIndex].variant = 5;
				else
				if (j < 29)
					game.data.prisoners[game.data.guestIndex].variant = 6;
				else
				if (j < 52)
					game.data.prisoners[game.data.guestIndex].variant = 7;
				else
				if (j < 75)
					game.data.prisoners[game.data.guestIndex].variant = 8;
				else
					game.data.prisoners[game.data.guestIndex].variant = 9;
				break;

			default:
				break;
		}
		// For example, firstValue 120 at level 1 with j 40 gives variant 2, and unit_types[2][2]
		// is 4.
		if ((game.data.prisoners[game.data.guestIndex].firstValue / 10) % 10 < 6)
			game.data.prisoners[game.data.guestIndex].firstFlag = (byte)unit_types[(game.data.prisoners[game.data.guestIndex].firstValue / 10) % 10][game.data.prisoners[game.data.guestIndex].variant];
	}
	/**
	 * Takes energy when a prisoner's tick exactly reaches one of the first two deadlines, so any
	 * tick skipped is never charged.
	 */
	public static void drawHitMarkers(Graphics g, HellKing game)
	{
		int i = 0;
		byte level_time_limits[][] =
		{
			{
				40, 60, 90
			}, {
				40, 60, 90
			}, {
				30, 50, 70
			}, {
				30, 50, 70
			}
		};
		// Energy lost at the first and second deadline for each level; level 2 costs 1 and then 2.
		byte hp_penalties[][] =
		{
			{
				1, 1
			}, {
				1, 1
			}, {
				1, 2
			}, {
				2, 2
			}
		};
		for (i = 0; i < game.data.prisonerCount; i++)
		{
			// Level 2, arrival 100: tick 130 costs 1 and shows frame 1, and tick 150 costs 2 and
			// shows frame 2.
			if (level_time_limits[game.data.level][0] + game.data.prisoners[i].arrivalTime == game.data.tick)
			{
				game.data.energy -= hp_penalties[game.data.level][0];
				game.drawHorizontalFrame(g, game.data.timerImage, 1, game.data.timerFrames, 81 - i * 10, 158);
				continue;
			}
			if (level_time_limits[game.data.level][1] + game.data.prisoners[i].arrivalTime == game.data.tick)
			{
				game.data.energy -= hp_penalties[game.data.level][1];
				game.drawHorizontalFrame(g, game.data.timerImage, 2, game.data.timerFrames, 81 - i * 10, 158);
			}
		}

	}
	/**
	 * Draws each waiting prisoner's timer stage and removes prisoners whose third deadline has
	 * passed.
	 */
	public static void drawEnemyMarkers(Graphics g, HellKing game)
	{
		int i = 0;
		byte level_time_limits[][] =
		{
			{
				40, 60, 90
			}, {
				40, 60, 90
			}, {
				30, 50, 70
			}, {
				30, 50, 70
			}
		};
		// Level 0, arrival 100: frame 0 until tick 139, frame 1 until 159, frame 2 until 189, and
		// removal at 190.
		for (i = 0; i < game.data.prisonerCount; i++)
			if (level_time_limits[game.data.level][0] + game.data.prisoners[i].arrivalTime > game.data.tick)
				game.drawHorizontalFrame(g, game.data.timerImage, 0, game.data.timerFrames, 81 - i * 10, 158);
			else
			if (level_time_limits[game.data.level][1] + game.data.prisoners[i].arrivalTime > game.data.tick)
				game.drawHorizontalFrame(g, game.data.timerImage, 1, game.data.timerFrames, 81 - i * 10, 158);
			else
			if (level_time_limits[game.data.level][2] + game.data.prisoners[i].arrivalTime > game.data.tick)
				game.drawHorizontalFrame(g, game.data.timerImage, 2, game.data.timerFrames, 81 - i * 10, 158);
			else
			{
				// The count drops inside the loop, so the loop's bound shrinks during this same
				// pass.
				game.data.prisonerCount--;
				game.data.prisoners[i].firstValue = 0;
				game.data.prisoners[i].arrivalTime = 0;
				if (game.data.guestIndex == i)
					game.data.guestIndex = 0;
				// DungeonLogic.removeSlot takes the slot index after the slot itself has been
				// cleared here.
				DungeonLogic.removeSlot(game, i);
			}

	}
	/**
	 * Draws the shop question on the dialog panel with key hints for 1 and 2, which handleKey's
	 * dialog 1 accepts.
	 */
	public static void drawConfirmDialog(Graphics g, HellKing game)
	{
		g.drawImage(game.data.panelImage, game.dialogX(), 28, 20);
		// The arguments are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
		Font font = Font.getFont(0, 0, 8);
		String s = "\u53BB\u5546\u5E97\u5417?";
		g.setColor(0, 0, 0);
		g.setFont(font);
		g.drawString(s, game.dialogTextX() + 10, 57, 20);
		g.drawString("1.\u662F             2.\u5426", game.dialogTextX(), 117, 20);
	}
	/**
	 * Draws dialog codes 2–12 as indexes 0–10; any other index draws nothing.
	 */
	public static void drawDialog(HellKing game, Graphics g, int i)
	{
		switch (i)
		{
			case 0: // '\0'
				g.drawImage(game.data.panelImage, game.dialogX(), 28, 20);
				g.drawString("\u4F60\u8981\u505A\u4EC0\u4E48?", game.dialogTextX(), 37, 20);
				g.drawString("1, \u6DFB\u52A0\u6D1E\u7A74", game.dialogTextX(), 52, 20);
				g.drawString("2, \u5927\u5385", game.dialogTextX(), 67, 20);
				break;

			case 1: // '\001'
				g.drawImage(game.data.panelImage, game.dialogX(), 28, 20);
				game.drawWrappedText(g, "\u8D44\u4EA7\u4E0D\u591F\u554A.", game.dialogTextX(), 37, 100, 50);
				game.drawLabel(g, "\u786E\u5B9A", game.dialogTextX() / 2, 108, 2, 100);
				break;

			case 2: // '\002'
				g.drawImage(game.data.panelImage, game.dialogX(), 28, 20);
				g.drawString("\u6DFB\u52A0\u6D1E\u7A74? \u4EF7\u683C:", game.dialogTextX(), 37, 20);
				// Shows cavePrices for the current level, the amount handleKey's dialog 4 charges.
				g.drawString(Integer.toString(game.data.cavePrices[game.data.level]), game.dialogTextX(), 52, 20);
				g.drawString("1.\u662F 2.\u5426", game.dialogTextX(), 67, 20);
				break;

			case 3: // '\003'
				g.drawImage(game.data.panelImage, game.dialogX(), 28, 20);
				g.drawString("\u6DFB\u52A0\u5927\u5385?", game.dialogTextX(), 37, 20);
				g.drawString("(50%\u673A\u4F1A)\u4EF7\u683C:", game.dialogTextX(), 52, 20);
				// Shows hallPrices for the current level, the amount handleKey's dialog 5 charges.
				g.drawString(Integer.toString(game.data.hallPrices[game.data.level]), game.dialogTextX(), 67, 20);
				g.drawString("1.\u662F 2.\u5426", game.dialogTextX(), 82, 20);
				break;

			case 4: // '\004'
				g.drawImage(game.data.panelImage, game.dialogX(), 28, 20);
				game.drawWrappedText(g, "\u623F\u95F4\u592A\u810F", game.dialogTextX(), 37, 100, 50);
				game.drawLabel(g, "\u786E\u5B9A", game.dialogTextX() / 2, 88, 2, 100);
				break;

			case 5: // '\005'
				g.drawImage(game.data.panelImage, game.dialogX(), 28, 20);
				game.drawWrappedText(g, "\u65E0\u9650\u6A21\u5F0F", game.dialogTextX(), 37, 100, 50);
				game.drawLabel(g, "\u786E\u5B9A", game.dialogTextX() / 2, 108, 2, 100);
				break;

			case 6: // '\006'
				g.drawImage(game.data.panelImage, game.dialogX(), 28, 20);
				g.drawString("\u72AF\u4EBA\u5E26\u5230,", game.dialogTextX(), 37, 20);
				g.drawString("\u8BF7\u6309", game.dialogTextX(), 52, 20);
				g.drawString("\u786E\u5B9A\u952E.", game.dialogTextX(), 67, 20);
				break;

			case 7: // '\007'
				g.drawImage(game.data.panelImage, game.dialogX(), 28, 20);
				g.drawString("\u6D1E\u9A6C\u4E0A\u8981", game.dialogTextX(), 37, 20);
				g.drawString("\u7206\u70B8\u4E86\uFF0C\u5FEB", game.dialogTextX(), 52, 20);
				g.drawString("\u6309\u76F8\u5E94\u6309\u952E", game.dialogTextX(), 67, 20);
				break;

			case 8: // '\b'
				g.drawImage(game.data.panelImage, game.dialogX(), 28, 20);
				g.drawString("\u6309\u786E\u5B9A\u952E", game.dialogTextX(), 37, 20);
				g.drawString("\u6253\u5F00\u5BF9\u8BDD", game.dialogTextX(), 52, 20);
				g.drawString("\u6DFB\u52A0\u6D1E", game.dialogTextX(), 67, 20);
				g.drawString("\u548C\u5927\u5385.", game.dialogTextX(), 82, 20);
				break;

			case 9: // '\t'
				g.drawImage(game.data.panelImage, game.dialogX(), 28, 20);
				game.drawWrappedText(g, "\u8FDE\u7EED\u6210\u529F\u6076\u9B54\u7B49\u7EA7\u589E\u52A0", game.dialogTextX(), 37, 100, 50);
				break;

			case 10: // '\n'
				g.drawImage(game.data.panelImage, game.dialogX(), 28, 20);
				game.drawWrappedText(g, "\u6D1E\u592A\u591A\u4E86", game.dialogTextX(), 37, 100, 50);
				break;
		}
	}
	/**
	 * Advances the flash one step per call: timer 0–2 draws at the first spot, 3–5 at the second,
	 * and 6 draws frame 1 and clears flashState.
	 */
	public static void drawFlashAnimation(HellKing game, Graphics g)
	{
		if (game.data.flashImage == null)
			try
			{
				// Loaded again on every call, since the image is cleared again at the end.
				game.data.flashImage = game.resources.loadImage(51);
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		
		game.data.flashFrames = 2;
		if (game.data.flashTimer < 3)
			game.drawHorizontalFrame(g, game.data.flashImage, 0, game.data.flashFrames, 106, 147);
		else
		if (game.data.flashTimer < 6)
			game.drawHorizontalFrame(g, game.data.flashImage, 0, game.data.flashFrames, 111, 141);
		else
		if (game.data.flashTimer < 9)
		{
			game.drawHorizontalFrame(g, game.data.flashImage, 1, game.data.flashFrames, 111, 138);
			game.data.flashState = 0;
		}
		// One step per frame drawn, so the flash moves every three frames and ends on the seventh.
		game.data.flashTimer++;
		// The flash image is dropped after every frame to save memory.
		game.data.flashImage = null;
		System.gc();
	}
/**
 * Handles entering a cave: failed and empty caves are ignored, a running cave (state 2) goes to
 * screen 42, and any other state goes to screen 41.
 */
public static void selectUnit(HellKing game, int cave)
{
	if (game.data.caves[cave].state == 0 || game.data.caves[cave].state == 3)
			return;
		if (game.data.caves[cave].state == 2)
		{
			// Leaving early marks the guest with thirdFlag 3, which adds 12 to the duration in
			// drawScene; every visit that changes anything raises dirtLevel by one.
			if (game.data.tick - game.data.caves[cave].startTime >= game.data.caves[cave].duration)
			{
				if (game.data.caves[cave].guest.thirdFlag == 3 || game.data.caves[cave].guest.thirdFlag == 5 || game.data.caves[cave].guest.thirdFlag == 4)
					game.data.caves[cave].dirtLevel++;
			}
			else
			{
				game.data.caves[cave].guest.thirdFlag = 3;
				game.data.caves[cave].dirtLevel++;
			}
			game.screen.current = 42;
			game.data.inBattle = false;
		}
		else
		{
			game.screen.current = 41;
		}
		// selectedRoom is set for screens 41 and 42, but not when the cave was ignored.
		game.data.selectedRoom = (byte)cave;
	}
	/**
	 * Loads the warning and cave images for the current level plus the two-frame explosion; a
	 * level outside 0–3 leaves warningImage null, so drawScene calls this again each frame.
	 */
	public static void loadLevelImages(HellKing game)
	{
		// Collecting first frees memory before the new images load.
		System.gc();
		try
		{
			switch (game.data.level)
			{
				case 0: // '\0'
					game.data.warningImage = game.resources.loadImage(54);
					game.data.caveImage = game.resources.loadImage(71);
					break;

				case 1: // '\001'
					game.data.warningImage = game.resources.loadImage(55);
					game.data.caveImage = game.resources.loadImage(72);
					break;

				case 2: // '\002'
					game.data.warningImage = game.resources.loadImage(56);
					game.data.caveImage = game.resources.loadImage(73);
					break;

				case 3: // '\003'
					game.data.warningImage = game.resources.loadImage(57);
					game.data.caveImage = game.resources.loadImage(74);
					break;

			}
			game.data.explosionImage = game.resources.loadImage(42);
			game.data.explosionFrames = 2;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}
	/**
	 * After this, the next drawScene reloads the level images because warningImage is null, and
	 * the next flash loads its own image.
	 */
	public static void clearImages(HellKing game)
	{
		game.data.warningImage = null;
		game.data.caveImage = null;
		game.data.flashImage = null;
		game.data.explosionImage = null;
		System.gc();
	}
}
