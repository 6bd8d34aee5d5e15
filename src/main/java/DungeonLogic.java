/*
 * Runs the hell-room visit screens: renderScene draws each frame and handleKey moves them on by
 * key presses, and both read and write the shared h.gameData and h.gameState. While rooms are
 * being picked (inBattle true), keys 1 to 9 call enterRoom, which scores the front queued guest's
 * item slots with calcBattleResult, stores the code in guest.thirdFlag and moves the guest into a
 * room. During a visit, handleKey turns that code into gold, energy, item wear and streak changes,
 * then releases the room and returns gameState.current to 40. Images and dialog load lazily:
 * resetState clears them and zeroes dialogEntries[0].valueBytes, so the next renderScene calls
 * loadImages, which in turn calls parseDialog.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class DungeonLogic {
	
	/**
	 * Fifteen by four copies of tileImage fill the area from y = 30, judgementBackground goes over
	 * them, and the phase or the room guest's thirdFlag then picks the scene drawn on top. The
	 * anchor 20 used throughout is Graphics.TOP | Graphics.LEFT. The closing block also counts
	 * repaints in stepCounter, so once finished is set outside battle the room is released after a
	 * fixed number of frames even if no key is pressed.
	 */
	public static void renderScene(HellKing h, Graphics g) {
		
		String message = null;
		String[] itemNames = { "火钩", "烙板", "煮锅", "蛆", "沥青", "钉板", "扳钳", "冰柜" };

		
		// Returns before anything else, including the lazy load below, while judgementBackground
		// is still null.
		if(h.gameData.judgementBackground==null) return;
		
		// valueBytes[0] is 0 after resetState, or when parseDialog stored nothing, so images and
		// dialog load once per visit; if parseDialog finds no type 0 or 1 entry it stays 0 and the
		// load repeats on every frame.
		if(h.gameData.dialogEntries[0].valueBytes[0] == 0)
			loadImages(h);

		

		for(int q=0; q<15; q++)
			for(int p=0; p<4; p++)
				g.drawImage(h.gameData.tileImage,h.gameData.tileImage.getWidth()*q,30+h.gameData.tileImage.getHeight()*p,20);

		g.drawImage(h.gameData.judgementBackground,0,0,20);

		// Both inBattle and phase 1 show the front queued guest through renderPlayer, and phase 10
		// goes to renderStage, which shows that same guest for phase 10. Phases 3, 4 and 5 make up
		// the roll sequence that handleKey starts for guests with firstValue 160 or more.
		if(h.gameData.inBattle)
			renderPlayer(h,g);
		else if(h.gameData.phase==1)
			renderPlayer(h,g);
		else if(h.gameData.phase==10)
			renderStage(h,g);
		else if(h.gameData.phase==3)
		{
			renderPlayer(h,g);

			// Each overlay resets the clip to the full 176 by 208 screen so that the panel is not
			// cut by the clip left from the drawing before it.
			g.setClip(0,0,176,208);

			g.drawImage(h.gameData.panelImage, h.dialogX(), 23,20);
			// The two lines of the phase 3 prompt sit 10 pixels apart inside the panel.
			h.drawWrappedText(g,"在适当的时候按",h.dialogTextX(),27,100,60);
			h.drawWrappedText(g,"相应键.",h.dialogTextX(),37,100,60);
		}
		else if(h.gameData.phase == 4)
		{
			renderPlayer(h,g);
			g.setClip(0,0,176,208);
			// portraitImage is centred on the screen centre (88, 104) and then moved 3 pixels
			// right and 10 up; ShopScene.drawSlots then draws over it.
			g.drawImage(h.gameData.portraitImage,88 - h.gameData.portraitImage.getWidth()/2 + 3,104 - h.gameData.portraitImage.getHeight()/2 - 10,20);
			ShopScene.drawSlots(h, g);
		}
		else if(h.gameData.phase == 5)
		{
			renderPlayer(h,g);
			g.setClip(0,0,176,208);
			g.drawImage(h.gameData.portraitImage,88 - h.gameData.portraitImage.getWidth()/2 + 3,104 - h.gameData.portraitImage.getHeight()/2 - 10,20);

			g.setClip(0,0,176,208);
			g.drawImage(h.gameData.panelImage, h.dialogX(), 23,20);

			// rollResults[resultIndex] picks which of the eight rolls is shown. Result 0 gets text
			// like 4 and 5 unless hasBonus is set.
			switch(h.gameData.rollResults[h.gameData.animFrame])
			{
			// Uses the same test as handleKey's phase 5 case 0, so with hasBonus set the text
			// shown matches the +200 gold paid there.
			case 0:
				if(h.gameData.hasBonus)
				{
					message = "得到200块，资产丰富了";
				}
				else
					message = "减少分配(-50资产)";
				break;
			case 1:
				message = "资产又多了200?";
				break;
			case 2:
				message = "得到400收入,这很简单.";
				break;
			case 3:
			case 6:
			case 9:
				// itemNames has eight entries indexed by rank; for these same results handleKey
				// passes 1 + rank to ShopUi.addItem.
				message = "得到低等级"+ itemNames[h.gameData.rank];		
				break;
			case 4:
			case 5:
				message = "减少分配(-50资产)";
				break;
			case 7:
				message = "得到中等级"+ itemNames[h.gameData.rank];
				break;
			case 8:
				message = "得到高等级 "+ itemNames[h.gameData.rank];
				break;
			}

			// message stays null for a result outside 0 to 9, but every value in rollTable lies in
			// that range.
			h.drawWrappedText(g,message, h.dialogTextX(),37,88,60);
		}
		else if(h.gameData.rooms[h.gameData.selectedRoom].guest.thirdFlag == 1 || h.gameData.rooms[h.gameData.selectedRoom].guest.thirdFlag == 2 || h.gameData.rooms[h.gameData.selectedRoom].guest.thirdFlag == 6)
		{
			// Results 1, 2 and 6 are the paid outcomes of calcBattleResult and are drawn with
			// layout 2; every other result falls through to renderStage and layout 1.
			renderFightInfo(h,g);
		}
		else
			renderStage(h,g);

		// After key -5 sets finished while rooms are being picked, this panel lists the keys
		// handleKey accepts: 1 to 9 for enterRoom and 0 to spend a key.
		if(h.gameData.finished && h.gameData.inBattle)
		{
			g.setClip(0,0,176,208);
			g.drawImage(h.gameData.panelImage, h.dialogX(), 23,20);
			g.drawString("按你想要进入", h.dialogTextX(),32,20);		
			g.drawString("的地狱洞号码", h.dialogTextX(),47,20);		
			g.drawString("1-9进入，", h.dialogTextX(),62,20);		
			g.drawString("交付钥匙按0", h.dialogTextX(),77,20);		
		}
		else if(!h.gameData.inBattle && h.gameData.finished)
		{
			// Outside battle, handleKey sets finished only when streak is above 1, so one of the
			// two branches below runs.
			if(h.gameData.streak > 5)
			{
				g.setClip(0,0,176,208);
				g.drawImage(h.gameData.panelImage, h.dialogX(), 23,20);		
				h.drawWrappedText(g, "得到钥匙,按0交付.",h.dialogTextX(),32,100,60);
				// stepCounter goes up once per repaint, starting from 0. With streak 6, the
				// seventh frame makes it 7 and passes the test below, which awards a key and
				// releases the room.
				h.gameData.stepCounter++;

				if(h.gameData.stepCounter > 6)
				{
					if(h.gameData.streak > 5)
					{
						h.gameData.keys ++;
						h.gameData.streak = 0;
					}
					h.gameData.stepCounter = 0;
					// State 1 marks the room free again, which is the only state enterRoom
					// accepts.
					h.gameData.rooms[h.gameData.selectedRoom].state = 1;
					h.gameState.mode=4;
					h.gameState.current = 40;
					h.currentScreen.serviceRepaints();
					resetState(h);
				}
			}
			else if(h.gameData.streak > 1)
			{
				g.setClip(0,0,176,208);
				// The warning image is centred on x = 88 at y = 50.
				g.drawImage(h.gameData.warningImage, 88 - h.gameData.warningImage.getWidth()/2,50,20);
				
				// flags[5] records that the hint has been shown once. Until then the hint panel
				// first appears on the second frame, because stepCounter is still 0 on the first.
				if(!h.gameData.flags[5])
				{
					if(h.gameData.stepCounter > 0)
					{
						g.setClip(0,0,176,208);

						g.drawImage(h.gameData.panelImage, h.dialogX(), 23,20);		
						h.drawWrappedText(g, "连续在不同的等级要求不同",h.dialogTextX(),32,100,60);
					}
				}

				h.gameData.stepCounter++;
				if(!h.gameData.flags[5])
				{
					// The first time, the warning stays for nine frames (counter 9 > 8); after
					// flags[5] is set it stays for five (counter 5 > 4).
					if(h.gameData.stepCounter > 8)
					{
						h.gameData.flags[5] = true;
						h.gameData.stepCounter = 0;
						h.gameData.rooms[h.gameData.selectedRoom].state = 1;
						h.gameState.mode=4;
						h.gameState.current = 40;
						h.currentScreen.serviceRepaints();
						resetState(h);
					}
				}
				else
				{
					if(h.gameData.stepCounter > 4)
					{
						h.gameData.flags[5] = true;
						h.gameData.stepCounter = 0;
						h.gameData.rooms[h.gameData.selectedRoom].state = 1;
						h.gameState.mode=4;
						h.gameState.current = 40;
						h.currentScreen.serviceRepaints();
						resetState(h);
					}
				}
			}
		}
	}

	/**
	 * Outside battle keyCode is never read: any key turns the dialog page, and on the last page it
	 * applies the outcome of the current phase or visit. In battle, keyCode picks a room, a menu
	 * state or a dialog step.
	 */
	public static void handleKey(HellKing h, int keyCode) {

		int goldSum = 0, value = 0;
		// Rows belong to tens digits 6, 7 and 8 of the guest's firstValue, and each row maps a
		// decimal digit 0 to 9 to a result code 0 to 9; row 2 maps each digit to itself.
		byte[][] rollTable = { { 1, 2, 0, 5, 4, 1, 1, 1, 0, 5 }, { 3, 9, 6, 7, 8, 0, 5, 4, 3, 9 }, { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 } };

		if(!h.gameData.inBattle)
		{
			
			// finished outside battle means renderScene is counting down the streak panel; a key
			// press ends that countdown at once with the same release steps.
			if(h.gameData.finished)
			{
				if(h.gameData.streak > 5)
				{
					h.gameData.keys ++;
					h.gameData.streak = 0;
				}
				h.gameData.stepCounter = 0;
				h.gameData.rooms[h.gameData.selectedRoom].state = 1;
				h.gameState.mode=4;
				h.gameState.current = 40;
				h.currentScreen.serviceRepaints();
				resetState(h);
			}
			else if(h.gameData.pendingText == null)
			{
				// While a second dialog entry exists (valueBytes[1] != 0) and has not been
				// reached, a key only moves to it, and the outcome waits for a later key.
				if(h.gameData.dialogStage < 2 && h.gameData.dialogEntries[0].valueBytes[1] != 0)
				{
					h.gameData.dialogStage = 2;
				}
				else
				{			
					if(h.gameData.phase == 1)
					{
						// Phase 1 adds 10 energy and moves on to the roll prompt that renderScene
						// draws for phase 3.
						h.gameData.energy = h.gameData.energy + 10;
						h.gameData.cursor = 0;
						h.gameData.phase = 3;
						return;
					}
					else if(h.gameData.phase == 3)
					{
						// Each of the eight decimal digits of value, from the ones digit up, picks
						// one roll. A draw of 1234 gives value 165356, whose digits are 6, 5, 3,
						// 5, 6, 1, 0, 0; for firstValue 180 (row 2) those digits are also the
						// results.
						value = h.randomInt(10000000) * 134;	
						// firstValue % 100 / 10 - 6 gives the row: 160 gives 0, 170 gives 1 and
						// 180 gives 2. In this file phase 3 is reached only through phase 1, which
						// key 0 sets just for firstValue 160 or more.
						h.gameData.rollResults[0] =  rollTable[ h.gameData.guests[h.gameData.guestIndex ].firstValue%100/10 - 6][value % 10];
						h.gameData.rollResults[1] =  rollTable[ h.gameData.guests[h.gameData.guestIndex ].firstValue%100/10 - 6][value % 100/10];
						h.gameData.rollResults[2] =  rollTable[ h.gameData.guests[h.gameData.guestIndex ].firstValue%100/10 - 6][value % 1000/100];
						h.gameData.rollResults[3] =  rollTable[ h.gameData.guests[h.gameData.guestIndex ].firstValue%100/10 - 6][value % 10000/1000];
						h.gameData.rollResults[4] =  rollTable[ h.gameData.guests[h.gameData.guestIndex ].firstValue%100/10 - 6][value % 100000/10000];
						h.gameData.rollResults[5] =  rollTable[ h.gameData.guests[h.gameData.guestIndex ].firstValue%100/10 - 6][value % 1000000/100000];
						h.gameData.rollResults[6] =  rollTable[ h.gameData.guests[h.gameData.guestIndex ].firstValue%100/10 - 6][value % 10000000/1000000];
						h.gameData.rollResults[7] =  rollTable[ h.gameData.guests[h.gameData.guestIndex ].firstValue%100/10 - 6][value % 100000000/10000000];

						((GameScreen)h.currentScreen).startLoop();
						h.gameData.phase = 4;
						h.gameData.rank = 0;		
						
						return;
					}
					else if(h.gameData.phase == 4)
					{
						// In phase 4 a key can only raise rank from 0 to 1; further presses leave
						// it unchanged.
						if(h.gameData.rank == 0)				
							h.gameData.rank++;

						return;
					}
					else if(h.gameData.phase == 5)
					{
						// animFrame picks which of the eight rolls pays out; each case matches the
						// message renderScene shows for phase 5.
						switch(h.gameData.rollResults[h.gameData.animFrame])
						{
						case 0:
							if(h.gameData.hasBonus)
							{
								h.gameData.gold = h.gameData.gold + 200;
							}
							else if(h.gameData.gold > 50)
							{
								// Gold drops only when it is above 50, so 51 becomes 1 and a
								// balance of 50 or less is left as it is.
								h.gameData.gold = h.gameData.gold - 50;
							}
							break;
						case 1:
							h.gameData.gold = h.gameData.gold + 200;
							break;
						case 2:
							h.gameData.gold = h.gameData.gold + 400;
							break;
						case 3:
						case 6:
						case 9:	
							// Results 3, 6 and 9 add an item with arguments 1 + rank, 0 and 100;
							// results 7 and 8 pass 1 and 2 in place of the 0.
							ShopUi.addItem(h, (byte)(1+ h.gameData.rank),(byte)0,(byte)100);
							break;
						case 7:
							ShopUi.addItem(h, (byte)(1+h.gameData.rank), (byte)1,(byte) 100);
							break;
						case 8:
							ShopUi.addItem(h, (byte)(1+h.gameData.rank),(byte)2,(byte)100);
							break;
						default:
							if(h.gameData.gold > 50) h.gameData.gold = h.gameData.gold - 50;
							break;
						}

						// The guest leaves the queue here, and guestIndex returns to the front
						// entry, which removeSlot has just filled with the next guest.
						removeSlot(h, h.gameData.guestIndex);
						h.gameData.guestIndex = 0;
						h.gameData.phase = 0;
						h.gameData.battleCount++;
						h.currentScreen.serviceRepaints();
						resetState(h);
						h.gameState.mode=4;
						h.gameState.current = 40;

						return;
					}
					else if(h.gameData.phase == 10)
					{
						// Phase 10 ends a visit that never reached a room: it takes 5 energy and
						// drops the guest from the queue.
						h.gameData.energy = h.gameData.energy - 5;
						h.gameData.cursor = 0;
						removeSlot(h, h.gameData.guestIndex);
						h.gameData.guestIndex = 0;
						h.gameData.phase = 0;
						h.currentScreen.serviceRepaints();
						resetState(h);
						h.gameState.mode=4;
						h.gameState.current = 40;

						return;
					}
					else if(h.gameData.rooms[h.gameData.selectedRoom].guest.thirdFlag == 1 || h.gameData.rooms[h.gameData.selectedRoom].guest.thirdFlag == 2 || h.gameData.rooms[h.gameData.selectedRoom].guest.thirdFlag == 6)
					{
						// Kind 0 marks an empty slot. Kinds are 1-based into goldTable and
						// damageTable, with level as the second index.
						for(int i = 0; i < 5; i++)
						{							
							if(h.gameData.rooms[h.gameData.selectedRoom].slots[i].kind != 0)
							{								

								// goldSum adds up the full goldTable value of every filled slot
								// before the result code scales it. If two slots give 30 and 50,
								// goldSum is 80, so result 2 adds 160 and result 6 adds 320.
								goldSum = goldSum + h.gameData.goldTable[h.gameData.rooms[h.gameData.selectedRoom].slots[i].kind - 1][h.gameData.rooms[h.gameData.selectedRoom].slots[i].level];

								value = h.gameData.rooms[h.gameData.selectedRoom].slots[i].payload - h.gameData.damageTable[h.gameData.rooms[h.gameData.selectedRoom].slots[i].kind - 1][h.gameData.rooms[h.gameData.selectedRoom].slots[i].level];

								// Each use wears the item by its damageTable entry. Once payload
								// falls to 5 or less, the slot is replaced with an empty ItemSlot;
								// payload 20 with damage 16 leaves 4, so that slot is emptied.
								if(value <= 5)
									h.gameData.rooms[h.gameData.selectedRoom].slots[i] = new ItemSlot();
								else
									h.gameData.rooms[h.gameData.selectedRoom].slots[i].payload = (byte) value;

								// Each filled slot gives back energy: 1 at difficulty 0 or 1, 2 at
								// difficulty 2 and 3 at difficulty 3; any other difficulty adds
								// nothing.
								switch(h.gameData.difficulty)
								{
								case 0:
								case 1:
									h.gameData.energy++;
									break;
								case 2:
									h.gameData.energy = h.gameData.energy+2;	
									break;
								case 3:
									h.gameData.energy = h.gameData.energy+3;
									break;
								}
							}
						}

						// Only results 6 and 2 raise streak; result 1 pays the plain sum and
						// leaves streak as it was.
						if(h.gameData.rooms[h.gameData.selectedRoom].guest.thirdFlag == 6)
						{
							h.gameData.gold = h.gameData.gold + goldSum * 4;
							h.gameData.streak++;
						}
						else if(h.gameData.rooms[h.gameData.selectedRoom].guest.thirdFlag == 2)
						{
							h.gameData.gold = h.gameData.gold + goldSum * 2;
							h.gameData.streak++;
						}
						else
						{
							h.gameData.gold = h.gameData.gold + goldSum;
							
						}

						h.gameData.successes++;
					}
					else
					{

						// Results 3, 4 and 5 cost energy first: 6, 12 or 18 by difficulty. Each
						// filled slot then pays half its goldTable value, rounded down, wears as
						// above and gives energy back, so three filled slots at difficulty 2 come
						// to -12 + 6 = -6 energy.
						switch(h.gameData.difficulty)
						{
						case 0: 
						case 1:
							h.gameData.energy = h.gameData.energy - 6;
							break;
						case 2:
							h.gameData.energy = h.gameData.energy - 12;
							break;
						case 3:
							h.gameData.energy = h.gameData.energy - 18;
							break;
						}

						for(int i = 0; i < 5; i++)
						{							
							if(h.gameData.rooms[h.gameData.selectedRoom].slots[i].kind != 0)
							{								
								h.gameData.gold = h.gameData.gold + h.gameData.goldTable[h.gameData.rooms[h.gameData.selectedRoom].slots[i].kind - 1][h.gameData.rooms[h.gameData.selectedRoom].slots[i].level]/2;

								value = h.gameData.rooms[h.gameData.selectedRoom].slots[i].payload - h.gameData.damageTable[h.gameData.rooms[h.gameData.selectedRoom].slots[i].kind - 1][h.gameData.rooms[h.gameData.selectedRoom].slots[i].level];

								if(value <= 5)
									h.gameData.rooms[h.gameData.selectedRoom].slots[i] = new ItemSlot();
								else
									h.gameData.rooms[h.gameData.selectedRoom].slots[i].payload = (byte) value;

								switch(h.gameData.difficulty)
								{
								case 0:
								case 1:
									h.gameData.energy++;
									break;
								case 2:
									h.gameData.energy = h.gameData.energy+2;
									break;
								case 3:
									h.gameData.energy = h.gameData.energy+3;
									break;
								}
							}
						}	
						// A failed visit counts as a failure and breaks the streak.
						h.gameData.failures++; h.gameData.streak = 0;


					}	
					// A streak of 0 or 1 releases the room at once. A higher streak sets finished
					// instead, so renderScene shows the streak panel and releases the room after
					// its frame count or at the next key.
					if(h.gameData.streak <= 1)
					{
						h.gameData.rooms[h.gameData.selectedRoom].state = 1;
						h.gameState.mode=4;
						h.gameState.current = 40;
						h.currentScreen.serviceRepaints();
						resetState(h);
						return;
					}
					else
						h.gameData.finished = true;
				}
			}
			else
			{
				// pendingText holds the text drawWrappedText could not fit, so this turns to the
				// next page; on stages 1 and 3 renderDialog draws currentText rather than
				// reloading it from the entry.
				h.gameData.currentText = h.gameData.pendingText;

				// Moving from stage 0 to 1, or from 2 to 3, only marks that an entry's first page
				// is past. Only stage 3 applies the phase or visit outcome, through branches that
				// repeat the ones above.
				if(h.gameData.dialogStage==0)
				{
					h.gameData.dialogStage = 1;
				}
				else if(h.gameData.dialogStage==2)
				{
					h.gameData.dialogStage = 3;
				}
				else if(h.gameData.dialogStage==3)
				{
					if(h.gameData.phase==1)
					{
						h.gameData.energy = h.gameData.energy + 10;
						h.gameData.cursor = 0;
						h.gameData.phase = 3;
						return;
					}
					else if(h.gameData.phase==3)
					{
						value = h.randomInt(10000000) * 134;	
						h.gameData.rollResults[0] =  rollTable[ h.gameData.guests[h.gameData.guestIndex ].firstValue%100/10 - 6][value % 10];
						h.gameData.rollResults[1] =  rollTable[ h.gameData.guests[h.gameData.guestIndex ].firstValue%100/10 - 6][value % 100/10];
						h.gameData.rollResults[2] =  rollTable[ h.gameData.guests[h.gameData.guestIndex ].firstValue%100/10 - 6][value % 1000/100];
						h.gameData.rollResults[3] =  rollTable[ h.gameData.guests[h.gameData.guestIndex ].firstValue%100/10 - 6][value % 10000/1000];
						h.gameData.rollResults[4] =  rollTable[ h.gameData.guests[h.gameData.guestIndex ].firstValue%100/10 - 6][value % 100000/10000];
						h.gameData.rollResults[5] =  rollTable[ h.gameData.guests[h.gameData.guestIndex ].firstValue%100/10 - 6][value % 1000000/100000];
						h.gameData.rollResults[6] =  rollTable[ h.gameData.guests[h.gameData.guestIndex ].firstValue%100/10 - 6][value % 10000000/1000000];
						h.gameData.rollResults[7] =  rollTable[ h.gameData.guests[h.gameData.guestIndex ].firstValue%100/10 - 6][value % 100000000/10000000];

						((GameScreen)h.currentScreen).startLoop();
						h.gameData.phase = 4;
						h.gameData.rank = 0;

						return;
					}
					else if(h.gameData.phase==4)
					{
						if(h.gameData.rank == 0)				
							h.gameData.rank++;
						return;
					}
					else if(h.gameData.phase==5)
					{
						switch(h.gameData.rollResults[h.gameData.animFrame])
						{
						case 0:
							if(h.gameData.hasBonus)
							{
								h.gameData.gold = h.gameData.gold + 200;
							}
							else if(h.gameData.gold > 50)
							{
								h.gameData.gold = h.gameData.gold - 50;
							}
							break;
						case 1:
							h.gameData.gold = h.gameData.gold + 200;
							break;
						case 2:
							h.gameData.gold = h.gameData.gold + 400;
							break;	
						case 3:						
							ShopUi.addItem(h, (byte)(1+h.gameData.rank), (byte)0,(byte)100);
							break;
			
						case 6:
							ShopUi.addItem(h, (byte)(1+h.gameData.rank), (byte)0, (byte)100);
							break;
						case 9:	
							ShopUi.addItem(h, (byte)(1+h.gameData.rank), (byte)0, (byte)100);
							break;
						case 7:
							ShopUi.addItem(h, (byte)(1+h.gameData.rank), (byte)1,(byte)100);
							break;
						case 8:
							ShopUi.addItem(h, (byte)(1+h.gameData.rank), (byte)2, (byte)100);
							break;
						default:
							if(h.gameData.gold > 50) h.gameData.gold = h.gameData.gold - 50;
							break;
						}

						removeSlot(h, h.gameData.guestIndex);
						h.gameData.guestIndex = 0;
						// This path sets phase 2 where the pendingText == null path sets phase 0.
						h.gameData.phase = 2;
						h.gameData.battleCount++;
						h.currentScreen.serviceRepaints();
						resetState(h);
						h.gameState.mode=4;
						h.gameState.current = 40;

						return;
					}
					else if(h.gameData.phase==10)
					{
						h.gameData.energy = h.gameData.energy - 5;
						h.gameData.cursor = 0;
						removeSlot(h, h.gameData.guestIndex);
						h.gameData.guestIndex = 0;
						h.gameData.phase = 0;
						h.currentScreen.serviceRepaints();
						resetState(h);
						h.gameState.mode=4;
						h.gameState.current = 40;

						return;
					}
					else if(h.gameData.rooms[h.gameData.selectedRoom].guest.thirdFlag != 1 && h.gameData.rooms[h.gameData.selectedRoom].guest.thirdFlag != 2 && h.gameData.rooms[h.gameData.selectedRoom].guest.thirdFlag != 6)
					{		
						// Same failure handling as the other path, except that the worn payload is
						// written back before the slot is tested for 5 or less.
						switch(h.gameData.difficulty)
						{
						case 0: 
						case 1:
							h.gameData.energy = h.gameData.energy - 6;
							break;
						case 2:
							h.gameData.energy = h.gameData.energy - 12;
							break;
						case 3:
							h.gameData.energy = h.gameData.energy - 18;
							break;
						}

						for(int i = 0; i < 5; i++)
						{							
							if(h.gameData.rooms[h.gameData.selectedRoom].slots[i].kind != 0)
							{								
								h.gameData.gold = h.gameData.gold + h.gameData.goldTable[h.gameData.rooms[h.gameData.selectedRoom].slots[i].kind - 1][h.gameData.rooms[h.gameData.selectedRoom].slots[i].level]/2;
								h.gameData.rooms[h.gameData.selectedRoom].slots[i].payload = (byte) (h.gameData.rooms[h.gameData.selectedRoom].slots[i].payload - h.gameData.damageTable[h.gameData.rooms[h.gameData.selectedRoom].slots[i].kind - 1][h.gameData.rooms[h.gameData.selectedRoom].slots[i].level]);

								if(h.gameData.rooms[h.gameData.selectedRoom].slots[i].payload <= 5)
									h.gameData.rooms[h.gameData.selectedRoom].slots[i] = new ItemSlot();							

								switch(h.gameData.difficulty)
								{
								case 0:
								case 1:
									h.gameData.energy++;
									break;
								case 2:
									h.gameData.energy = h.gameData.energy+2;
									break;
								case 3:
									h.gameData.energy = h.gameData.energy+3;
									break;
								}
							}
						}

						h.gameData.failures++;
						h.gameData.streak = 0;
					}
					else
					{						
						// Paid result: the same goldSum, wear and energy steps as the other path,
						// with successes counted before the gold is added.
						for(int i = 0; i < 5; i++)
						{							
							if(h.gameData.rooms[h.gameData.selectedRoom].slots[i].kind != 0)
							{								
								goldSum = goldSum + h.gameData.goldTable[h.gameData.rooms[h.gameData.selectedRoom].slots[i].kind - 1][h.gameData.rooms[h.gameData.selectedRoom].slots[i].level];
								h.gameData.rooms[h.gameData.selectedRoom].slots[i].payload = (byte) (h.gameData.rooms[h.gameData.selectedRoom].slots[i].payload - h.gameData.damageTable[h.gameData.rooms[h.gameData.selectedRoom].slots[i].kind - 1][h.gameData.rooms[h.gameData.selectedRoom].slots[i].level]);

								if(h.gameData.rooms[h.gameData.selectedRoom].slots[i].payload <= 5)
									h.gameData.rooms[h.gameData.selectedRoom].slots[i] = new ItemSlot();						

								switch(h.gameData.difficulty)
								{
								case 0:
								case 1:
									h.gameData.energy++;
									break;
								case 2:
									h.gameData.energy = h.gameData.energy+2;
									break;
								case 3:
									h.gameData.energy = h.gameData.energy+3;
									break;
								}
							}
						}

						h.gameData.successes++;


						if(h.gameData.rooms[h.gameData.selectedRoom].guest.thirdFlag == 6)
						{
							h.gameData.gold = h.gameData.gold + goldSum * 4;
							h.gameData.streak++;
						}
						else if(h.gameData.rooms[h.gameData.selectedRoom].guest.thirdFlag == 2)
						{
							h.gameData.gold = h.gameData.gold + goldSum * 2;
							h.gameData.streak++;
						}
						else
						{
							h.gameData.gold = h.gameData.gold + goldSum;

						}
					}	
					// Same release rule as above: streak 1 or less frees the room now, otherwise
					// finished hands the release to renderScene's countdown.
					if(h.gameData.streak <= 1)
					{
						h.gameData.rooms[h.gameData.selectedRoom].state = 1;

						h.gameState.mode=4;
						h.gameState.current = 40;
						h.currentScreen.serviceRepaints();

						resetState(h);
						return;
					}
					else
						h.gameData.finished = true;
				}
			}

			// Outside battle the method always returns here without reading keyCode.
			return;
		}
		switch(keyCode)
		{
		// Keys # and * save the current state in savedState before switching to states 49 and 44.
		case Canvas.KEY_POUND:
			h.gameData.savedState = h.gameState.current; h.gameState.current = 49; break;
		case Canvas.KEY_STAR:
			h.gameData.savedState = h.gameState.current; h.gameState.current = 44; break;
		// Key code -7 leaves room picking for state 40 with mode 4, resetting the front guest
		// index and clearing images and dialog.
		case -7:
			h.gameState.mode=4;
			h.gameState.current = 40;
			h.gameData.guestIndex = 0;

			h.currentScreen.serviceRepaints();
			resetState(h);

			break;
		// Keys 1 to 9 map to rooms 0 to 8; enterRoom ignores any room whose state is not 1.
		case Canvas.KEY_NUM1:
			enterRoom(h,0); break;
		case Canvas.KEY_NUM2:
			enterRoom(h,1); break;
		case Canvas.KEY_NUM3:
			enterRoom(h,2); break;
		case Canvas.KEY_NUM4:
			enterRoom(h,3); break;
		case Canvas.KEY_NUM5:
			enterRoom(h,4); break;
		case Canvas.KEY_NUM6:
			enterRoom(h,5); break;
		case Canvas.KEY_NUM7:
			enterRoom(h,6); break;
		case Canvas.KEY_NUM8:
			enterRoom(h,7); break;
		case Canvas.KEY_NUM9:
			enterRoom(h,8); break;
		case Canvas.KEY_NUM0:
			// With at least one key held, key 0 spends one and loads dialog code 5 for the front
			// guest. Guests below firstValue 160 go to phase 10; the rest go to phase 1, which
			// starts the roll sequence.
			if(h.gameData.keys != 0)
			{
				h.gameData.keys--;

				// Clearing inBattle ends room picking, and the dialog is emptied before
				// parseDialog fills it again.
				h.gameData.inBattle = false;
				if(h.gameData.dialogEntries[0].value != null)
					h.gameData.dialogEntries[0].value = null;
				if(h.gameData.dialogEntries[0].label != null)
					h.gameData.dialogEntries[0].label = null;

				h.gameData.dialogStage = 0;
				h.gameData.currentText = null;
				h.gameData.pendingText = null;
				parseDialog(h,h.gameData.guests[h.gameData.guestIndex].firstValue, 5, h.gameData.dialogEntries);

				h.gameData.finished = false;
				if(h.gameData.guests[h.gameData.guestIndex].firstValue < 160 )
				{
					h.gameData.phase = 10;
					return;
				}

				h.gameData.phase = 1;
				return;
			}

			// With no keys held, dialog code 6 is loaded and the visit ends through phase 10.
			h.gameData.inBattle = false;

			if(h.gameData.dialogEntries[0].value != null)
				h.gameData.dialogEntries[0].value = null;
			if(h.gameData.dialogEntries[0].label != null)
				h.gameData.dialogEntries[0].label = null;

			h.gameData.dialogStage = 0;
			h.gameData.currentText = null;
			h.gameData.pendingText = null;

			parseDialog(h,h.gameData.guests[h.gameData.guestIndex].firstValue, 6, h.gameData.dialogEntries);

			h.gameData.finished = false;
			h.gameData.phase = 10;

			break;
		// Key -5 steps through the dialog while rooms are being picked; on the last page it sets
		// finished, which makes renderScene draw the room-choice panel.
		case -5:
			if(h.gameData.pendingText==null) 
			{
				if(h.gameData.dialogStage < 2 &&  h.gameData.dialogEntries[0].valueBytes[1] != 0)
				{	
					h.gameData.dialogStage = 2;		

				}
				else h.gameData.finished = true;
			}
			else
			{
				h.gameData.currentText = h.gameData.pendingText;
				if( h.gameData.dialogStage == 0)
				{
					h.gameData.dialogStage = 1;					
				}
				else if(h.gameData.dialogStage == 2)
				{
					// Turning a page at stage 2 moves to stage 3 and sets finished in the same
					// step.
					h.gameData.dialogStage = 3;
					h.gameData.finished = true;
				}
			}
			break;

		}
	}

	/**
	 * Returns the code stored in the guest's thirdFlag. 4 means a slot holds the kind blocked for
	 * this guest and difficulty is above 1. 5 means no slot holds the preferred kind. 6 needs
	 * difficulty 3, a match, and power strictly between the threshold and threshold + 11. 2 and 1
	 * are matches; 2 needs power above the threshold at difficulty 1 to 3 and is given outright
	 * at difficulty 0. 3 is left for a match at any other difficulty. This file treats 1, 2 and 6
	 * as paid fights and 3, 4 and 5 as the rest.
	 */
	public static byte calcBattleResult(HellKing h,Guest g, SaveData s) {

		// Set to 1 once any slot holds the guest's preferred kind.
		int matched = 0;
		int power = 0;

		byte[] preferredKinds = { 2, 7, 3, 5, 5, 8, 7, 4, 4 };
		byte[] blockedKinds = { 3, 3, 2, 7, 7, 4, 2, 8, 8 };

		// Fifteen entries indexed by firstFlag - 1, so firstFlag must lie between 1 and 15;
		// firstFlag 3, for example, gives 50.
		int[] thresholds = { 30, 40, 50, 60, 70, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180 };

		int slot = 0;
		while(slot < 5)
		{
			if(s.slots[slot].kind != 0)
			{
				// Both tables are indexed by the tens digit of firstValue, which has 9 entries for
				// digits 0 to 8. For firstValue 170 the preferred kind is preferredKinds[7] = 4 and
				// the blocked kind is blockedKinds[7] = 8. One matching slot anywhere is enough.
				if(s.slots[slot].kind == preferredKinds[g.firstValue/10%10])
				{
					matched = 1;

				}				
				if (h.gameData.difficulty > 1 && s.slots[slot].kind == blockedKinds[g.firstValue/10%10])
				{
					// Returning here skips the rest of the power sum, and it wins over a matching
					// kind found in an earlier slot.
					return 4;
				}

				// power sums powerTable[kind - 1][level] over the filled slots; kinds start at 1
				// because 0 marks an empty slot.
				power = power + h.gameData.powerTable[s.slots[slot].kind - 1][s.slots[slot].level];
			}
			slot++;
		}

		switch(h.gameData.difficulty)
		{
		case 3:
			// At difficulty 3 with threshold 50 and a match, power 55 gives 6 (55 > 50 and 55 <
			// 61), power 61 or more gives 2, and power 50 or less gives 1.
			if(power > thresholds[g.firstFlag-1] && power < thresholds[g.firstFlag-1] + 11 && matched == 1)
				return 6;
			if(matched == 1)
			{
				if(power > thresholds[g.firstFlag-1])
					return 2;
				else 
					return 1;
			}
			break;
		case 1:
		case 2:
			// At difficulty 1 or 2 there is no narrow band, so the same power of 55 gives 2.
			if(power > thresholds[g.firstFlag-1] && matched == 1)
				return 2;
			if(matched == 1)
				return 1;
			break;
		case 0:	
			if(matched == 1)
				return 2;
			break;
		}
		// Each difficulty from 0 to 3 returns when there is a match, so reaching this point
		// without one gives 5.
		if(matched == 0)
			return 5;

		return 3;
	}

	/**
	 * guests holds four entries packed at the front. Removing index 0 to 3 shifts the later ones
	 * down and puts a new Guest in the last place; other indices leave the queue unchanged.
	 */
	public static void removeSlot(HellKing h,int indx) {
		switch(indx)
		{
		case 0:
			h.gameData.guests[0] = h.gameData.guests[1];		
			h.gameData.guests[1] = h.gameData.guests[2];
			h.gameData.guests[2] = h.gameData.guests[3];
			// A fresh Guest goes into the last place so that it does not share the object just
			// moved down into guests[2].
			h.gameData.guests[3] = new Guest();

			break;
		case 1:			
			h.gameData.guests[1] = h.gameData.guests[2]; 
			h.gameData.guests[2] = h.gameData.guests[3];
			h.gameData.guests[3] = new Guest();
			break;
		case 2:
			h.gameData.guests[2] = h.gameData.guests[3];
			h.gameData.guests[3] = new Guest();
			break;
		case 3:
			h.gameData.guests[3] = new Guest();
			break;
		}
		return;
	}

	/**
	 * Builds the visit's scene. Outside battle it uses the selected room's guest: roomImage is
	 * chosen by firstFlag (1 to 15) and the dialog code by the result. In battle it uses the front
	 * queued guest, and guestImage is chosen by firstValue (100 to 180 in steps of 10). A failed
	 * load is printed and the method goes on, leaving that field as it was.
	 */
	public static void loadImages(HellKing h) {
		// gc runs before loading so that the images dropped by resetState can be reclaimed first.
		System.gc();
		int guestType=0;
		// Every fresh load starts at phase 0 with cursor 0; handleKey changes the phase
		// afterwards.
		h.gameData.phase = 0;
		h.gameData.cursor = 0;
		if(!h.gameData.inBattle)
		{
			guestType = h.gameData.rooms[h.gameData.selectedRoom].guest.firstValue;
			try {
				switch(h.gameData.rooms[h.gameData.selectedRoom].guest.firstFlag)
				{
				case 11: h.gameData.roomImage = h.pak.loadImage(7); break;
				case 12: h.gameData.roomImage = h.pak.loadImage(37); break;
				case 13: h.gameData.roomImage = h.pak.loadImage(44); break;
				case 5: h.gameData.roomImage = h.pak.loadImage(39); break;
				case 15: h.gameData.roomImage = h.pak.loadImage(109); break;
				case 4: h.gameData.roomImage = h.pak.loadImage(21); break;
				case 1: h.gameData.roomImage = h.pak.loadImage(118); break;
				case 7: h.gameData.roomImage = h.pak.loadImage(117); break;
				case 10: h.gameData.roomImage = h.pak.loadImage(128); break;
				case 2: h.gameData.roomImage = h.pak.loadImage(130); break;
				case 6: h.gameData.roomImage = h.pak.loadImage(131); break;
				case 8: h.gameData.roomImage = h.pak.loadImage(137); break;
				case 9: h.gameData.roomImage = h.pak.loadImage(105); break;
				case 3: h.gameData.roomImage = h.pak.loadImage(75); break;
				case 14: h.gameData.roomImage = h.pak.loadImage(76); break;
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			guestType = h.gameData.guests[h.gameData.guestIndex].firstValue;
			try {
				switch(guestType)
				{
				case 100: h.gameData.guestImage = h.pak.loadImage(120); break;
				case 140: h.gameData.guestImage = h.pak.loadImage(125); break;
				case 110: h.gameData.guestImage = h.pak.loadImage(31); break;
				case 130: h.gameData.guestImage = h.pak.loadImage(122); break;
				case 120: h.gameData.guestImage = h.pak.loadImage(81); break;
				case 180: h.gameData.guestImage = h.pak.loadImage(104); break;
				case 170: h.gameData.guestImage = h.pak.loadImage(18); break;
				case 150: h.gameData.guestImage = h.pak.loadImage(41); break;
				case 160: h.gameData.guestImage = h.pak.loadImage(100); break;	
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		// Because && binds tighter than ||, this holds whenever inBattle is set, and outside
		// battle only for results 3, 4 and 5. The badge for the guest type is loaded then, and
		// badgeFrame 2 is what drawPortrait passes to drawHorizontalFrame along with it.
		if((h.gameData.rooms[h.gameData.selectedRoom].guest.thirdFlag == 3 || h.gameData.rooms[h.gameData.selectedRoom].guest.thirdFlag == 5|| h.gameData.rooms[h.gameData.selectedRoom].guest.thirdFlag == 4) && !h.gameData.inBattle || h.gameData.inBattle)
		{
			try {
				switch(guestType)
				{
				case 110: h.gameData.badgeImage = h.pak.loadImage(30); break;
				case 100: h.gameData.badgeImage = h.pak.loadImage(119); break;
				case 140: h.gameData.badgeImage = h.pak.loadImage(124); break;
				case 120: h.gameData.badgeImage = h.pak.loadImage(80); break;
				case 130: h.gameData.badgeImage = h.pak.loadImage(121); break;
				case 150: h.gameData.badgeImage = h.pak.loadImage(40); break;
				case 170: h.gameData.badgeImage = h.pak.loadImage(17); break;
				case 180: h.gameData.badgeImage = h.pak.loadImage(103); break;	
				case 160: h.gameData.badgeImage = h.pak.loadImage(99); break;	
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
			h.gameData.badgeFrame = 2;
		}

		try {
			// portraitImage and tileImage are loaded whatever the branch; renderScene tiles
			// tileImage on every frame.
			h.gameData.portraitImage = h.pak.loadImage(6);
			h.gameData.tileImage = 	h.pak.loadImage(36);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(h.gameData.inBattle)
		{
			// In battle the dialog code is the guest's variant times 10.
			parseDialog(h,h.gameData.guests[h.gameData.guestIndex].firstValue,h.gameData.guests[h.gameData.guestIndex].variant*10,h.gameData.dialogEntries);
		}
		else
		{
			// dialog variant depends on the battle result; unknown results keep the guest type
			switch(h.gameData.rooms[h.gameData.selectedRoom].guest.thirdFlag)
			{
			case 1:
			case 6:
			case 2:
				guestType=1;
				break;
			case 5:
				guestType=3;
				break;
			case 3:
				guestType=2;
				break;
			case 4:
				guestType=4;
				break;
			}
			// For example, variant 2 with result 5 gives code 23, and parseDialog also matches
			// that against any script code ending in 3.
			parseDialog(h,h.gameData.rooms[h.gameData.selectedRoom].guest.firstValue,h.gameData.rooms[h.gameData.selectedRoom].guest.variant*10+guestType,h.gameData.dialogEntries);
		}


		h.gameData.finished = false;
	}

	/**
	 * Drops all five visit images and clears the dialog. The new all-zero valueBytes is what makes
	 * renderScene call loadImages on its next frame.
	 */
	public static void resetState(HellKing h) {

		h.gameData.badgeImage = null;
		h.gameData.roomImage = null;
		h.gameData.guestImage = null; 
		h.gameData.portraitImage = null;
		h.gameData.tileImage = null;

		h.gameData.finished = false;

		if(h.gameData.dialogEntries[0].value != null)
			h.gameData.dialogEntries[0].value = null;
		if(h.gameData.dialogEntries[0].label != null)
			h.gameData.dialogEntries[0].label = null;
		h.gameData.dialogEntries[0].valueBytes = new byte[2];

		h.gameData.dialogStage = 0;
		h.gameData.currentText = null;
		h.gameData.pendingText = null;

		// gc runs after the references are dropped, so the images can be reclaimed before the next
		// load.
		System.gc();
	}

	/**
	 * Draws a paid-result visit: the selected room's picture in layout 2, the bar just above the
	 * footer, the prisoner frame for the guest's tens digit at x 53 and 35 pixels below the bar
	 * top, and then the dialog.
	 */
	public static void renderFightInfo(HellKing h,Graphics g) {
		drawPortrait(h,g, h.gameData.rooms[h.gameData.selectedRoom].guest.firstValue,
				h.gameData.rooms[h.gameData.selectedRoom].guest.firstFlag, (byte)2);

		g.drawImage(h.gameData.barImage, 0, 208-h.gameData.footerImage.getHeight()-h.gameData.barImage.getHeight(),20);
		h.drawHorizontalFrame(g, h.gameData.prisonerImage, h.gameData.rooms[h.gameData.selectedRoom].guest.firstValue/10%10, h.gameData.prisonerFrames, 53, 208-h.gameData.footerImage.getHeight()-h.gameData.barImage.getHeight()+35);

		renderDialog(h,g);		
	}

	/**
	 * Phase 10 shows the front queued guest with layout 3; any other phase shows the selected
	 * room's guest with layout 1, which is the room picture plus its badge.
	 */
	public static void renderStage(HellKing h,Graphics g) {
		if(h.gameData.phase==10)
		{
			drawPortrait(h,g, h.gameData.guests[h.gameData.guestIndex].firstValue,
					h.gameData.guests[h.gameData.guestIndex].firstFlag, (byte)3);				

			// The bar's top edge is 208 minus the footer and bar heights, so it sits directly
			// above the footer.
			g.drawImage(h.gameData.barImage, 0, 208-h.gameData.footerImage.getHeight()-h.gameData.barImage.getHeight(),20);
			h.drawHorizontalFrame(g, h.gameData.prisonerImage, h.gameData.guests[h.gameData.guestIndex].firstValue/10%10, h.gameData.prisonerFrames, 53, 208-h.gameData.footerImage.getHeight()-h.gameData.barImage.getHeight()+35);
		}
		else
		{
			drawPortrait(h,g, h.gameData.rooms[h.gameData.selectedRoom].guest.firstValue,
					h.gameData.rooms[h.gameData.selectedRoom].guest.firstFlag, (byte)1);			

			g.drawImage(h.gameData.barImage, 0, 208-h.gameData.footerImage.getHeight()-h.gameData.barImage.getHeight(),20);

			h.drawHorizontalFrame(g, h.gameData.prisonerImage, h.gameData.rooms[h.gameData.selectedRoom].guest.firstValue/10%10, h.gameData.prisonerFrames, 53, 208-h.gameData.footerImage.getHeight()-h.gameData.barImage.getHeight()+35);
		}

		renderDialog(h,g);

	}

	/**
	 * Layout 0 never indexes the room tables, so roomType 0 is passed here without being read as
	 * roomType - 1.
	 */
	public static void renderPlayer(HellKing h,Graphics g) {
		int guestValue = h.gameData.guests[h.gameData.guestIndex].firstValue;

		drawPortrait(h,g, guestValue, 0, (byte)0);

		g.drawImage(h.gameData.barImage, 0, 208-h.gameData.footerImage.getHeight()-h.gameData.barImage.getHeight(),20);
		h.drawHorizontalFrame(g, h.gameData.prisonerImage, guestValue/10%10, h.gameData.prisonerFrames, 53, 208-h.gameData.footerImage.getHeight()-h.gameData.barImage.getHeight()+35);
		renderDialog(h,g);
	}

	/**
	 * Draws one of four layouts. roomType indexes the 15-entry tables as roomType - 1, and the
	 * tens digit of guestValue (0 to 8) indexes the nine-entry badge tables.
	 */
	public static void drawPortrait(HellKing h,Graphics g, int guestValue, int roomType, byte layout) {

		int[] badgeY = {44, 40, 38, 39, 39, 38, 38, 37, 32 };
		int[] roomBadgeY = {44, 35, 38, 39, 39, 38, 38, 37, 27};
		int[] splitX = {34, 31, 37, 29, 39, 29, 33, 28, 35, 39, 45, 28, 31, 17, 28};
		int[] splitY = {48, 42, 48, 38, 39, 36, 40, 47, 30, 42, 43, 45, 37, 42, 36};

		int[] roomX = { 37, 34, 35, 26, 39, 29, 16, 37, 23, 30, 33, 25, 29, 21, 28 };
		int[] roomY = { 73, 67, 77, 69, 65, 63, 65, 74, 63, 62, 69, 71, 71, 70, 64 };
		int[] splitWidth = { 45, 58, 36, 49, 39, 46, 40, 38, 40, 39, 37, 48, 47, 58, 50 };


		// The tables hold offsets and this loop moves them into screen space: roomX[0] becomes 68,
		// roomY[0] 122 and badgeY[7] 85. The tables are built again on each call, so the shift is
		// applied just once.
		for(int i=0; i < 15; i++)
		{
			if(i < 9) 		{
				badgeY[i] += 48;
				roomBadgeY[i] += 48;
			}

			splitX[i] += 31;
			roomX[i] += 31;

			splitY[i] += 49;
			roomY[i] += 49;
		}

		switch(layout)
		{
		case 0:
			// guestImage is centred on x = 88 with its bottom edge 25 pixels below the top of the
			// bar.
			g.drawImage(h.gameData.guestImage,  88-h.gameData.guestImage.getWidth()/2, 208-h.gameData.footerImage.getHeight()-h.gameData.barImage.getHeight() + 25 - h.gameData.guestImage.getHeight(),20);			
			// badgeImage holds two frames side by side (badgeFrame is 2 after loadImages), so
			// width / 4 is half a frame and centres the badge on x = 88. The third argument is 0
			// here and 1 in layout 3.
			h.drawHorizontalFrame(g, h.gameData.badgeImage, 0,  h.gameData.badgeFrame, 88 - h.gameData.badgeImage.getWidth()/4,badgeY[guestValue/10%10]);
			break;
		case 3:
			g.drawImage(h.gameData.guestImage,  88-h.gameData.guestImage.getWidth()/2, 208-h.gameData.footerImage.getHeight()-h.gameData.barImage.getHeight() + 25 - h.gameData.guestImage.getHeight(),20);			
			h.drawHorizontalFrame(g, h.gameData.badgeImage, 1,  h.gameData.badgeFrame, 88 - h.gameData.badgeImage.getWidth()/4,badgeY[guestValue/10%10]);
			break;
		case 1:
			// By its arguments, roomImage is split at splitWidth[roomType - 1], 45 for roomType 1:
			// the part from that column onward goes to roomX/roomY.
			h.drawClippedImage(g, roomX[roomType-1], roomY[roomType-1], h.gameData.roomImage.getWidth() - splitWidth[roomType-1], h.gameData.roomImage.getHeight(), h.gameData.roomImage, splitWidth[roomType-1], 0);
			h.drawHorizontalFrame(g, h.gameData.badgeImage, 1,  h.gameData.badgeFrame, 88 - h.gameData.badgeImage.getWidth()/4,roomBadgeY[guestValue/10%10]);
			break;
		case 2:
			h.drawClippedImage(g, roomX[roomType-1], roomY[roomType-1], h.gameData.roomImage.getWidth() - splitWidth[roomType-1], h.gameData.roomImage.getHeight(), h.gameData.roomImage, splitWidth[roomType-1], 0);
			// Layout 2 adds the first splitWidth columns at splitX/splitY and draws no badge.
			h.drawClippedImage(g, splitX[roomType-1], splitY[roomType-1], splitWidth[roomType-1], h.gameData.roomImage.getHeight(), h.gameData.roomImage, 0, 0);
			break;


		}

	}

	public static void parseDialog(HellKing h, int guestId, int dialogCode, DialogEntry[] entries) {
		int count = 0;
		int start;
		String lineCode;
		String type;
		String text;
		int k = 0;

		// Zeroed first, so a line whose first type digit is not 0 or 1 leaves both at 0, and
		// renderScene then loads again.
		entries[0].valueBytes[0]=0;entries[0].valueBytes[1]=0;

		while(true) 
		{	
			// skip comment lines
			while(h.gameData.script.charAt(k) == '/' && h.gameData.script.charAt(k+1) == '/')
			{
				while(h.gameData.script.charAt(k)!='\n') k++;			
				k++;
			}

			// Each script line starts with a three-digit id matched against guestId. After the
			// first '|' comes a two-digit code matched against dialogCode. Codes ending in 3 or 4
			// match any dialogCode with the same last digit, e.g. 23 matches code 13. The scan
			// stops only on a match, so the script must hold a matching line.
			if(guestId == Integer.parseInt(h.gameData.script.substring(k, k+3)))
			{					
				while(h.gameData.script.charAt(k) != '|') k++;

				k++;
				lineCode=h.gameData.script.substring(k,k+2);
				k+=3;

				if(dialogCode == Integer.parseInt(lineCode) || (Integer.parseInt(lineCode)%10 == 3 && dialogCode%10 == 3) || (Integer.parseInt(lineCode)%10 == 4 && dialogCode%10 == 4))
				{										
					type=h.gameData.script.substring(k,k+1);		
					k+=2;		
				}
				else
				{
					while(h.gameData.script.charAt(k) != '\n') k++;		
					k++;
					continue;
				}
			}
			else
			{
				while(h.gameData.script.charAt(k) != '\n') k++;			
				k++;
				continue;
			}

			// A first type digit other than 0 or 1 ends the parse with nothing stored.
			if(Integer.parseInt(type) != 1 && Integer.parseInt(type) != 0 )
			{
				return;
			}

			start = k;
			while(h.gameData.script.charAt(k) != '|') k++;

			text=h.gameData.script.substring(start,k);

			if(Integer.parseInt(type)==0)
			{
				entries[0].label = text;
				entries[0].valueBytes[count]=1;
				count++;
			}
			else if(Integer.parseInt(type)==1)
			{
				entries[0].value = text;
				entries[0].valueBytes[count]=2;	
				count++;
			}
			k++;

			type=h.gameData.script.substring(k,k+1);
			k+=2;
			start = k;
			while(h.gameData.script.charAt(k) != '|') k++;
			// A second | directly after the first text means there is no second entry, so parsing
			// stops with one; a second type that is not a digit is caught below.
			if(type.charAt(0) == '|') return;	
			text=h.gameData.script.substring(start,k);

			try {
				if(Integer.parseInt(type)==0)
				{
					entries[0].label = text;
					entries[0].valueBytes[count]=1;	
					count++;
				}
				else if(Integer.parseInt(type)==1)
				{
					entries[0].value = text;
					entries[0].valueBytes[count]=2;					
					count++;
				}

			} catch (Exception e) {				
				e.printStackTrace();
			}
			// Only the first matching line is used.
			return;
		}
	}

	/**
	 * Stages 0 and 2 load the first or second entry into currentText on every frame, while stages
	 * 1 and 3 draw currentText as handleKey last turned it. An entry kind of 1 (label) puts the
	 * centred frame at y 30 with text at 35; otherwise the frame sits at getFooterY() with the
	 * text 5 pixels lower. drawWrappedText's result becomes pendingText, which handleKey treats as
	 * the next page, or as nothing left when it is null.
	 */
	public static void renderDialog(HellKing h,Graphics g) {

		if(h.gameData.dialogStage==0)
		{				
			if(h.gameData.dialogEntries[0].valueBytes[0] == 1)
			{				
				g.setClip(0,0,176,208);
				// Reset from the entry on every frame, which is why handleKey leaves stage 0 on
				// the first page turn; staying at 0 would keep redrawing the first page.
				h.gameData.currentText = h.gameData.dialogEntries[0].label;

				g.setClip(0,0,176,208);
				g.drawImage(h.gameData.frameImage, 88 - h.gameData.frameImage.getWidth()/2, 30, 20);

				g.setClip(0,0,176,208);
				h.gameData.pendingText = h.drawWrappedText(g,h.gameData.currentText, 88 - h.gameData.frameImage.getWidth()/2 + 7,35,102,15);
			}
			else
			{
				g.setClip(0,0,176,208);
				h.gameData.currentText = h.gameData.dialogEntries[0].value;

				g.setClip(0,0,176,208);
				g.drawImage(h.gameData.frameImage, 88 - h.gameData.frameImage.getWidth()/2, h.getFooterY(), 20);

				g.setClip(0,0,176,208);
				h.gameData.pendingText = h.drawWrappedText(g,h.gameData.currentText, 88 - h.gameData.frameImage.getWidth()/2 + 7,h.getFooterY()+5,102,15);
			}
		}
		else if (h.gameData.dialogStage==1)
		{
			if(h.gameData.dialogEntries[0].valueBytes[0] == 1)
			{
				g.setClip(0,0,176,208);
				g.drawImage(h.gameData.frameImage, 88 - h.gameData.frameImage.getWidth()/2, 30, 20);

				g.setClip(0,0,176,208);
				h.gameData.pendingText = h.drawWrappedText(g,h.gameData.currentText, 88 - h.gameData.frameImage.getWidth()/2 + 7,35,102,15);
			}
			else
			{
				g.setClip(0,0,176,208);
				g.drawImage(h.gameData.frameImage, 88 - h.gameData.frameImage.getWidth()/2, h.getFooterY(), 20);

				g.setClip(0,0,176,208);
				h.gameData.pendingText = h.drawWrappedText(g,h.gameData.currentText, 88 - h.gameData.frameImage.getWidth()/2 + 7,h.getFooterY()+5,102,15);
			}
		}
		else if(h.gameData.dialogStage==2)
		{
			// Stage 2 reads the second entry's kind from valueBytes[1] and chooses label or value
			// in the same way.
			if(h.gameData.dialogEntries[0].valueBytes[1] == 1)
			{
				g.setClip(0,0,176,208);
				h.gameData.currentText = h.gameData.dialogEntries[0].label;
				g.setClip(0,0,176,208);
				g.drawImage(h.gameData.frameImage, 88 - h.gameData.frameImage.getWidth()/2, 30, 20);
				h.gameData.pendingText = h.drawWrappedText(g,h.gameData.currentText, 88 - h.gameData.frameImage.getWidth()/2 + 7,35,102,15);
			}
			else
			{
				g.setClip(0,0,176,208);
				h.gameData.currentText = h.gameData.dialogEntries[0].value;
				g.setClip(0,0,176,208);
				g.drawImage(h.gameData.frameImage, 88 - h.gameData.frameImage.getWidth()/2, h.getFooterY(), 20);
				g.setClip(0,0,176,208);
				h.gameData.pendingText = h.drawWrappedText(g,h.gameData.currentText, 88 - h.gameData.frameImage.getWidth()/2 + 7,h.getFooterY()+5,102,15);
			}
		}
		else if(h.gameData.dialogStage==3)
		{
			if(h.gameData.dialogEntries[0].valueBytes[1] == 1)
			{
				g.setClip(0,0,176,208);
				g.drawImage(h.gameData.frameImage, 88 - h.gameData.frameImage.getWidth()/2, 30, 20);
				g.setClip(0,0,176,208);
				h.gameData.pendingText = h.drawWrappedText(g,h.gameData.currentText, 88 - h.gameData.frameImage.getWidth()/2 + 7,35,102,15);
			}
			else
			{
				g.setClip(0,0,176,208);
				g.drawImage(h.gameData.frameImage, 88 - h.gameData.frameImage.getWidth()/2, h.getFooterY(), 20);
				h.gameData.pendingText = h.drawWrappedText(g,h.gameData.currentText, 88 - h.gameData.frameImage.getWidth()/2 + 7,h.getFooterY()+5,102,15);
			}
		}


	}

	/**
	 * Sends the front queued guest to room selectedRoom (0 to 8), but only if the room's state is
	 * 1.
	 */
	public static void enterRoom(HellKing h,int selectedRoom) {
		if(h.gameData.rooms[selectedRoom].state != 1)
			return;

		// A guest with firstValue above 150 (160, 170 or 180) is not placed: dialog code 7 runs
		// and the visit ends through phase 10.
		if(h.gameData.guests[h.gameData.guestIndex].firstValue > 150)
		{
			h.gameData.inBattle = false;
			if(h.gameData.dialogEntries[0].value != null)
				h.gameData.dialogEntries[0].value = null;
			if(h.gameData.dialogEntries[0].label != null)
				h.gameData.dialogEntries[0].label = null;

			h.gameData.dialogStage = 0;
			h.gameData.currentText = null;
			h.gameData.pendingText = null;
			parseDialog(h,h.gameData.guests[h.gameData.guestIndex].firstValue, 7, h.gameData.dialogEntries);

			h.gameData.finished = false;
			h.gameData.phase = 10;
			return;
		}
		// A dirtLevel above 5 refuses the room: dialog becomes 6, the guest stays queued and the
		// screen returns to state 40.
		if(h.gameData.rooms[selectedRoom].dirtLevel > 5)
		{
			h.gameData.dialog = 6;
			h.gameData.guestIndex = 0;
			h.gameState.current = 40;
			resetState(h);
		}
		else
		{
			h.gameData.rooms[selectedRoom].startTime = h.gameData.tick;
			// The result is worked out from the room's slots and kept in the guest's thirdFlag
			// before removeSlot runs, because removeSlot moves the next guest into
			// guests[guestIndex]; the room keeps its own reference to this guest.
			h.gameData.guests[h.gameData.guestIndex].thirdFlag  =  calcBattleResult(h,h.gameData.guests[h.gameData.guestIndex], h.gameData.rooms[selectedRoom]);
			h.gameData.rooms[selectedRoom].guest = h.gameData.guests[h.gameData.guestIndex];
			// State 2 marks the room as taken until handleKey sets it back to 1.
			h.gameData.rooms[selectedRoom].state = 2;
			h.gameData.selectedRoom = (byte)selectedRoom;
			h.gameState.current = 41;
			removeSlot(h,h.gameData.guestIndex);
			h.gameData.guestIndex = 0;
			h.gameData.roomTimer = 0;
			// resetState zeroes valueBytes, so the next renderScene loads this room's images and
			// the dialog for its result.
			resetState(h);
		}
	}

}
