/*
 * Draws the week's gains screen and moves it through its steps. drawGame shows the success and
 * failure counts, their prices and the resulting food and gold gains for the current difficulty,
 * or hands over to ResultRenderer in phase 2. advanceStage moves the phase on: it pays the gains
 * into gold and energy or raises the difficulty, then calls resetScene to free the scene images
 * and return to phase 0. Both methods use the same price table indexed by difficulty.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameRenderer {

   /**
    * Draws the gains screen on each paint. Images 87, 129 and 155 are loaded on every call and
    * 129 is kept as the icons, 155 as the digits. If any load throws, nothing is drawn this frame.
    */
   public static void drawGame(HellKing game, Graphics g) {
      Image labelImage = null;
      int foodGain = 0;
      int goldGain = 0;
      // Example: 10 successes and 4 failures at difficulty 2 (price 100) give gold (1000 - 400) /
      // 2 = 300 and food (10 - 4) / 2 = 3.
      int[] prices = new int[]{30, 30, 100, 500};

      try {
         labelImage = game.pak.loadImage(87);
         game.gameData.iconImage = game.pak.loadImage(129);
         game.gameData.numberImage = game.pak.loadImage(155);
         game.gameData.numberFrame = 10;
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }

      if(game.gameData.backgroundImage == null) {
         loadSceneImages(game);
      }

      // In phase 2 this screen draws nothing of its own.
      if(game.gameData.phase == 2) {
         labelImage = null;
         ResultRenderer.drawResult(game, g);
         return;
      }

      // half of the difference between the two counts, priced by the current stage
      goldGain = (game.gameData.successes * prices[game.gameData.difficulty] - game.gameData.failures * prices[game.gameData.difficulty]) / 2;
      foodGain = (game.gameData.successes - game.gameData.failures) / 2;
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
      g.setColor(31, 31, 63);
      g.fillRect(36, 52, 46, 63);
      g.setColor(31, 31, 63);
      g.fillRect(94, 52, 46, 63);
      g.setColor(31, 31, 63);
      g.fillRect(36, 121, 46, 16);
      g.setColor(31, 31, 63);
      g.fillRect(94, 121, 46, 16);
      game.drawClippedImage(g, 109, 17, 29, 19, labelImage, 0, 0);
      game.drawClippedImage(g, 44, 17, 15, 19, labelImage, 29, 0);
      g.drawImage(game.gameData.backgroundImage, 88 - game.gameData.backgroundImage.getWidth() / 2, 0, 20);
      ShopUi.drawNumber(game, g, game.gameData.numberImage, game.gameData.numberFrame, game.gameData.successes, 0, 72, 72, false);
      ShopUi.drawNumber(game, g, game.gameData.numberImage, game.gameData.numberFrame, game.gameData.successes * prices[game.gameData.difficulty], 0, 130, 72, false);
      ShopUi.drawNumber(game, g, game.gameData.numberImage, game.gameData.numberFrame, game.gameData.failures, 0, 72, 87, false);
      ShopUi.drawNumber(game, g, game.gameData.numberImage, game.gameData.numberFrame, game.gameData.failures * prices[game.gameData.difficulty], 0, 130, 87, false);
      game.drawHorizontalFrame(g, game.gameData.iconImage, 0, game.gameData.iconFrame, 38, 70);
      game.drawHorizontalFrame(g, game.gameData.iconImage, 1, game.gameData.iconFrame, 38, 85);
      game.drawHorizontalFrame(g, game.gameData.iconImage, 0, game.gameData.iconFrame, 98, 70);
      game.drawHorizontalFrame(g, game.gameData.iconImage, 1, game.gameData.iconFrame, 98, 85);
      ShopUi.drawNumber(game, g, game.gameData.numberImage, game.gameData.numberFrame, foodGain, 0, 72, 133, true);
      ShopUi.drawNumber(game, g, game.gameData.numberImage, game.gameData.numberFrame, goldGain, 0, 129, 133, true);
      // The hero shows frame 1 only when both gains are above zero; 5 successes and 4 failures
      // give food 1 / 2 = 0, so frame 0 is shown even though gold is positive.
      if(game.gameData.phase == 1) {
         if(foodGain <= 0 || goldGain <= 0) {
            game.drawHorizontalFrame(g, game.gameData.heroImage, 0, game.gameData.heroFrame, 88 - game.gameData.heroImage.getWidth() / 4, 61);
         } else {
            game.drawHorizontalFrame(g, game.gameData.heroImage, 1, game.gameData.heroFrame, 88 - game.gameData.heroImage.getWidth() / 4, 61);
         }
      }

      GameScreen.drawHud(game, g);
      labelImage = null;
      System.gc();
   }

   /**
    * Must use the same prices as drawGame so the paid gains match what was shown. Phase 1 pays
    * out, then clears both counts so the next week starts empty.
    */
   public static void advanceStage(HellKing game, int key) {
      int[] prices = new int[]{30, 30, 100, 500};
      if(game.gameData.phase == 0) {
         game.gameData.phase = 1;
      } else if(game.gameData.phase == 1) {
         game.gameData.gold += (game.gameData.successes * prices[game.gameData.difficulty] - game.gameData.failures * prices[game.gameData.difficulty]) / 2;
         game.gameData.energy += (game.gameData.successes - game.gameData.failures) / 2;
         ++game.gameData.rowIndex;
         game.gameData.successes = 0;
         game.gameData.failures = 0;
         game.gameState.mode = 4;
         game.gameState.current = 40;
         game.gameData.subCounter = 0;
         // Lets any queued paint finish while the scene images are still loaded, before resetScene
         // drops them.
         game.currentScreen.serviceRepaints();
         resetScene(game);
      } else if(game.gameData.phase == 2) {
         ++game.gameData.difficulty;
         game.gameData.mode = 12;
         game.gameData.rowIndex = 0;
         game.gameState.mode = 4;
         game.gameState.current = 40;
         game.gameData.subCounter = 0;
         game.currentScreen.serviceRepaints();
         resetScene(game);
      }

   }

   /**
    * Loads the background and hero; on a failure the trace is printed and the remaining fields
    * keep their old values.
    */
   public static void loadSceneImages(HellKing game) {
      System.gc();

      try {
         game.gameData.backgroundImage = game.pak.loadImage(156);
         game.gameData.heroImage = game.pak.loadImage(142);
         game.gameData.heroFrame = 2;
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }
   }

   public static void resetScene(HellKing game) {
      // In phase 2 the result screen's images are also released, after pending paints are flushed.
      if(game.gameData.phase == 2) {
         game.currentScreen.serviceRepaints();
         ResultRenderer.releaseResultImages(game);
      }

      game.gameData.backgroundImage = null;
      game.gameData.heroImage = null;
      game.clearHooks();
      game.gameData.phase = 0;
      System.gc();
   }
}
