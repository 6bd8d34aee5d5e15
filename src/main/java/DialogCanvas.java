/*
 * Plays the opening cutscene as a full-screen Nokia canvas. The first paint shows only a loading
 * line. Later paints load the images on demand, draw the scene with the line chosen by
 * dialogIndex, and may step on to the next line. keyPressed only records the key in
 * HellKing.pendingValue, and handleKey acts on it: soft key -6 or # leaves at once, and other keys
 * step forward. Leaving by either path drops the images, rebuilds the new-game data through
 * resetGameState and hands the display to a fresh GameScreen with gameState mode 4 and current 50.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogCanvas extends FullCanvas {
   /**
    * Source of the shared gameData, gameState, pak loader and display that every method here reads
    * or changes.
    */
   public HellKing game;
   /**
    * Line of the cutscene: 0 to 21 select text, and any value above 21 makes paint set
    * gameState.done.
    */
   public int dialogIndex;
   /**
    * While this is a multiple of ten, each paint advances dialogIndex. It starts at 0; handleKey
    * sets it to 1, and paint stops advancing for as long as it stays 1.
    */
   public int skipRequested;
   public Image tileImage;
   public Image bandImage;
   public Image titleImage;
   public Image nameImage;
   public Image spriteImage;
   public Image panelImage;
   public Image faceImage;
   public Image badgeImage;
   public Image cornerImage;
   /**
    * spriteY and spriteFrame are set to 3 and 2 by loadImages and passed as the fourth argument of
    * drawHorizontalFrame for the sprite and face sheets.
    */
   public int spriteY;
   public int spriteFrame;
   /**
    * Static, so one value serves every instance; this class only ever moves it from 0 to 1, after
    * the loading frame.
    */
   public static int loadingShown = 0;

   public DialogCanvas(HellKing game) {
      this.game = game;
   }

   public void showNotify() {
      // A 1 left by hideNotify becomes 2 when the canvas is shown again; other values are left
      // alone.
      if(HellKing.musicRequest == 1) {
         HellKing.musicRequest = 2;
      }

   }

   public void hideNotify() {
      // Marks the music as stopped by hiding, which the next showNotify turns into 2.
      HellKing.musicRequest = 1;
      this.game.stopMusic();
   }

   public void paint(Graphics g) {
      // The first paint draws only the loading text, centred on the 176 by 208 screen (anchor 1|64
      // is HCENTER|BASELINE), and loads nothing, so the text appears before the image loading done
      // by the next paint.
      if(loadingShown == 0) {
         g.setColor(0);
         g.fillRect(0, 0, 176, 208);
         g.setColor(255, 255, 255);
         g.drawString("载入...", 88, 104, 1 | 64);
         loadingShown = 1;
      } else {
         String text = "";
         // tileImage doubles as the loaded flag: releaseImages nulls it, so a paint after release
         // loads all nine images again.
         if(this.tileImage == null) {
            this.loadImages();
         }

         this.game.hasSave = true;
         g.setColor(182, 146, 171);
         g.fillRect(0, 137, 176, 37);

         // Five columns at x 0, 39, 78, 117 and 156 cover the 176-pixel width; each column draws
         // the tile twice downward from the top and twice upward from y 114.
         for(int x = 0; x < 176; x += 39) {
            g.drawImage(this.tileImage, x, 0, 20);
            g.drawImage(this.tileImage, x, this.tileImage.getHeight(), 20);
            g.drawImage(this.tileImage, x, 114, 20);
            g.drawImage(this.tileImage, x, 114 - this.tileImage.getHeight(), 20);
         }

         for(int x = 0; x < 176; x += 39) {
            g.drawImage(this.bandImage, x, 42, 20);
         }

         g.drawImage(this.titleImage, 61, 0, 20);
         g.drawImage(this.nameImage, 16, 101, 20);
         this.game.drawHorizontalFrame(g, this.faceImage, 0, this.spriteFrame, 67, 56);
         // The panel is drawn as four clipped pieces: its left 80 columns and its columns from 24
         // on for the rows at y 140, then its last 27 rows at y 180, so the lower edge always
         // comes from the bottom of the sheet whatever its height.
         this.game.drawClippedImage(g, 0, 140, 80, 68, this.panelImage, 0, 0);
         this.game.drawClippedImage(g, 80, 140, 96, 68, this.panelImage, 24, 0);
         this.game.drawClippedImage(g, 0, 180, 80, 27, this.panelImage, 0, this.panelImage.getHeight() - 27);
         this.game.drawClippedImage(g, 80, 180, 96, 27, this.panelImage, 24, this.panelImage.getHeight() - 27);
         g.drawImage(this.cornerImage, 151, 130, 20);
         // Each case picks the text. The cases that also draw the sprite sheet at y 109 show
         // frames 0 and 1, and cases 19 to 21 show frame 1 alone; an index above 21 leaves the
         // text empty and sets gameState.done.
         switch(this.dialogIndex) {
            case 0:
               text = "大家都聚齐了吗?";
               break;
            case 1:
               text = "是的,爸爸.";
               this.game.drawHorizontalFrame(g, this.spriteImage, 0, this.spriteY, 0, 109);
               this.game.drawHorizontalFrame(g, this.spriteImage, 1, this.spriteY, 35, 109);
               break;
            case 2:
               text = "你知道为什么";
               break;
            case 3:
               text = "把你们都叫来吗?";
               break;
            case 4:
               text = "不知道";
               this.game.drawHorizontalFrame(g, this.spriteImage, 0, this.spriteY, 0, 109);
               this.game.drawHorizontalFrame(g, this.spriteImage, 1, this.spriteY, 35, 109);
               break;
            case 5:
               text = "现在.仔细听好.";
               break;
            case 6:
               text = "是";
               this.game.drawHorizontalFrame(g, this.spriteImage, 0, this.spriteY, 0, 109);
               this.game.drawHorizontalFrame(g, this.spriteImage, 1, this.spriteY, 35, 109);
               break;
            case 7:
               text = "现在, 我给你们";
               break;
            case 8:
               text = "每个人地狱洞";
               break;
            case 9:
               text = "的经营权.";
               break;
            case 10:
               text = "?";
               this.game.drawHorizontalFrame(g, this.spriteImage, 0, this.spriteY, 0, 109);
               this.game.drawHorizontalFrame(g, this.spriteImage, 1, this.spriteY, 35, 109);
               break;
            case 11:
               text = "你们从现在开始";
               break;
            case 12:
               text = "两个月之间每人经营";
               break;
            case 13:
               text = "一个地狱洞，经营";
               break;
            case 14:
               text = "好的，他就继我王位。";
               break;
            case 15:
               text = "这是真的吗?";
               this.game.drawHorizontalFrame(g, this.spriteImage, 0, this.spriteY, 0, 109);
               this.game.drawHorizontalFrame(g, this.spriteImage, 1, this.spriteY, 35, 109);
               break;
            case 16:
               text = "大家从明天开始";
               break;
            case 17:
               text = "各自经营地狱洞.";
               break;
            case 18:
               text = "是，知道了.";
               this.game.drawHorizontalFrame(g, this.spriteImage, 0, this.spriteY, 0, 109);
               this.game.drawHorizontalFrame(g, this.spriteImage, 1, this.spriteY, 35, 109);
               break;
            case 19:
               text = "呵呵呵. 继承父亲";
               this.game.drawHorizontalFrame(g, this.spriteImage, 1, this.spriteY, 35, 109);
               break;
            case 20:
            case 21:
               text = "王位的就是我";
               this.game.drawHorizontalFrame(g, this.spriteImage, 1, this.spriteY, 35, 109);
               break;
            default:
               this.game.gameState.done = true;
         }

         // Font.getFont(0, 0, 8) is the system face, plain style, small size; the line is drawn
         // top-left at (7, 150), inside the panel.
         Font font = Font.getFont(0, 0, 8);
         g.setColor(0, 0, 0);
         g.setFont(font);
         g.drawString(text, 7, 150, 20);
         // At index 20 or more the cutscene ends here with the same hand-off as handleKey's skip;
         // below that the next paint shows the following line. Example: from 19 the step goes to
         // 20, and the paint that shows 20 makes the switch.
         if(this.skipRequested % 10 == 0) {
            if(this.dialogIndex > 19) {
               GameScreen.loadingShown = 0;
               this.releaseImages();
               this.resetGameState();
               this.game.gameState.mode = 4;
               this.game.gameState.current = 50;
               this.game.currentScreen = new GameScreen(this.game);
               this.game.display.setCurrent(this.game.currentScreen);
            } else {
               ++this.dialogIndex;
            }
         }
      }
   }

   public void keyPressed(int keyCode) {
      // Only records the key; handleKey reacts to it when called with that value.
      HellKing.pendingValue = keyCode;
   }

   public void handleKey(int keyCode) {
      switch(keyCode) {
         // Key -6 (the left soft key on Nokia phones) and 35 (the # key) skip the rest of the
         // cutscene.
         case -6:
         case 35:
            // Lets a queued paint complete before the images are dropped, rather than after.
            this.game.currentScreen.serviceRepaints();
            GameScreen.loadingShown = 0;
            this.releaseImages();
            this.resetGameState();
            this.game.gameState.mode = 4;
            this.game.gameState.current = 50;
            this.game.currentScreen = new GameScreen(this.game);
            this.game.display.setCurrent(this.game.currentScreen);
            break;
         default:
            // Any other key stops the per-paint advance and steps one line, never past 20.
            this.skipRequested = 1;
            if(this.dialogIndex < 20) {
               ++this.dialogIndex;
            }
      }

   }

   /**
    * Sets up the whole new-game state: counters and money to their starting values (1000 gold, 100
    * energy), fresh item, save and guest objects, and four starting items. It replaces array
    * elements rather than the arrays themselves, except for flags, so GameData's alias fields keep
    * seeing the same arrays.
    */
   public void resetGameState() {
      this.game.gameData.gameStarted = 1;
      this.game.gameData.battleCount = 0;
      this.game.gameData.kindIndex = 0;
      this.game.gameData.difficulty = 0;
      this.game.gameData.floor = 0;
      this.game.gameData.level = 0;
      this.game.gameData.rowIndex = 0;
      this.game.gameData.paletteIndex = 0;
      this.game.gameData.gold = 1000;
      this.game.gameData.energy = 100;
      this.game.gameData.successes = 0;
      this.game.gameData.failures = 0;
      this.game.gameData.hasBonus = false;
      this.game.gameData.score = 0;
      this.game.gameData.playerReady = 1;
      this.game.gameData.turn = 0;
      // The day's clock, the cave clock, the open dialog, the key count and streak, the sale and the
      // shop's grade column start again as in the first game of the run.
      this.game.gameData.tick = 0;
      this.game.gameData.steps = 0;
      this.game.gameData.stepTicks = 0;
      this.game.gameData.gaugeFrame = 0;
      this.game.gameData.dialog = 0;
      this.game.gameData.streak = 0;
      this.game.gameData.keys = 0;
      this.game.gameData.discount = 0;
      this.game.gameData.cursorCol = 0;
      this.game.gameData.flags = new boolean[6];
      int index = 0;
      //新游戏的逻辑 重置道具数组
      while(index < 24) {
         this.game.gameData.items[index] = new Item();
         this.game.gameData.items[index].level = 0;
         this.game.gameData.items[index].flags = 0;
         this.game.gameData.items[index].kind = 0;
         // Each item gets its own 100-byte payload, all zero.
         this.game.gameData.items[index].payload = new byte[100];
         ++index;
      }
        // Added after the 24 slots are rebuilt, so the loop above cannot wipe what these calls
        // store.
        ShopUi.addItem(this.game, (byte)7, (byte)0, (byte)100);
        ShopUi.addItem(this.game, (byte)8, (byte)0, (byte)100);
        ShopUi.addItem(this.game, (byte)2, (byte)0, (byte)100);
        ShopUi.addItem(this.game, (byte)3, (byte)0, (byte)100);

      int slot = 0;
      index = 0;
      // Each of the nine saves gets five empty room slots and its own Guest.
      while(slot < 9) {
         this.game.gameData.saves[slot] = new SaveData();
         this.game.gameData.saves[slot].state = 0;
         this.game.gameData.saves[slot].startTime = 0;
         this.game.gameData.saves[slot].dirtLevel = 0;
         this.game.gameData.saves[slot].rooms[0] = new ItemSlot();
         this.game.gameData.saves[slot].rooms[1] = new ItemSlot();
         this.game.gameData.saves[slot].rooms[2] = new ItemSlot();
         this.game.gameData.saves[slot].rooms[3] = new ItemSlot();
         this.game.gameData.saves[slot].rooms[4] = new ItemSlot();
         this.game.gameData.saves[slot].guest = new Guest();
         ++slot;
      }

    // 第6至8个存档的version置为1
    this.dialogIndex = 8;
    while(this.dialogIndex >= 6) {
         this.game.gameData.saves[this.dialogIndex].state = 1;
       --this.dialogIndex;
    }

      //客人
      while(index < 4) {
         this.game.gameData.guests[index] = new Guest();
         ++index;
      }

      // phase back at 0 puts GameRenderer's gains screen at its first step.
      this.game.gameData.mode = 0;
      this.game.gameData.subCounter = 0;
      this.game.gameData.phase = 0;
   }

   /**
    * Collects garbage first to make room, then decodes nine images from the game's pak. If one
    * load throws, the trace is printed, and that image and the ones after it keep their old
    * values; tileImage, fifth in line, is the one paint checks.
    */
   public void loadImages() {
      System.gc();

      try {
         this.nameImage = this.game.pak.loadImage(13);
         this.spriteImage = this.game.pak.loadImage(14);
         this.panelImage = this.game.pak.loadImage(157);
         this.titleImage = this.game.pak.loadImage(86);
         this.tileImage = this.game.pak.loadImage(15);
         this.bandImage = this.game.pak.loadImage(16);
         this.faceImage = this.game.pak.loadImage(89);
         this.badgeImage = this.game.pak.loadImage(52);
         this.cornerImage = this.game.pak.loadImage(135);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.spriteY = 3;
      this.spriteFrame = 2;
      // Starts the music once the images are in; hideNotify is what stops it.
      this.game.playMusic();
   }

   /**
    * Drops every image reference, clears the game's hooks and asks for garbage collection so the
    * memory can go to the next screen; a later paint would load them again.
    */
   public void releaseImages() {
      this.titleImage = null;
      this.bandImage = null;
      this.nameImage = null;
      this.spriteImage = null;
      this.panelImage = null;
      this.tileImage = null;
      this.faceImage = null;
      this.badgeImage = null;
      this.cornerImage = null;
      this.game.clearHooks();
      System.gc();
   }
}
