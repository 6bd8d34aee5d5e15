/*
 * Runs the game as a MIDlet: the constructor loads the resource pack and font image, seeds the
 * random generator and shows a splash canvas, and startApp launches a thread that repaints
 * whichever canvas is current. Each pass of that thread chooses what to do from gameState.mode,
 * then hands any value stored in pendingValue to the current canvas by its type and clears it.
 * Game progress is kept in gameData and gameState; saveGame, overwriteSave and loadGame move them
 * to and from one record store, using a fixed record order that all three must share. The class
 * also draws a bitmap font, wrapped system-font text, clipped sprite frames and layout positions,
 * assuming a 176 by 208 screen.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class HellKing extends MIDlet implements Runnable {
   public static int menuIndex = 0;
   public MainCanvas gameScreen = null;
   public Thread gameThread;
   public static HellKing instance = null; // singleton
   public static int pendingValue = -500; // -500 means nothing pending; otherwise passed to the current screen
   public Display display;
   public Player midiPlayer = null;
   /**
    * The game thread acts only on the value 2: it calls playMusic and resets this to 0. Other
    * values are ignored by the loop.
    */
   public static int musicRequest = 0;
   private InputStream midiStream = null;

   // variables
   public Progress gameState = new Progress();
   public GameData gameData = new GameData();
   // Other names the screens use for the same two objects.
   public GameData data = gameData;
   /**
    * These aliases are assigned once, when the object is built. Assigning a new object to gameData
    * or gameState later leaves the aliases pointing at the old one.
    */
   public GameData state = gameData;
   public Progress screen = gameState;
   public Progress scene = gameState;
   public Random random = new Random();

   // constructor
   public HellKing() {
      // The game thread locks on this instance around each frame, so any code that holds the same
      // lock cannot run while a screen is repainted or handed a key.
      this.instance = this;
      this.display = Display.getDisplay(this);

      try {
         // The pack is cached, and resources points to the same loader. Font image 23 is what
         // drawChar and drawDigit cut glyphs from. If any step throws, the later steps are skipped
         // and fontImage stays null.
         this.pak = new ResourceImageLoader("/all.pak");
         this.pak.cacheData();
         this.resources = this.pak;
         this.fontImage = this.pak.loadImage(23);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      // Seeds with the current time plus 250, so each launch gets a different sequence.
      this.seedRandom(250);
      // Runs inside the constructor, before startApp, so the splash canvas is already current when
      // the game thread starts.
      this.initGame();
   }

   // destroy the midlet
   public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      // Clearing the field makes run's loop test fail on its next check, so the running thread
      // ends after the pass it is in.
      this.gameThread = null; // stop game thread
      this.stopMusic();
      releaseResources(); // release resources
   }

   // start the midlet
   public void startApp() throws MIDletStateChangeException {
      // && binds tighter than ||, so modes 2 and 3 always start music, while mode 4 also needs
      // screen 46 and a stepCounter of at least 10 in magnitude.
      if (this.gameState.mode == 2 || this.gameState.mode == 3 || this.gameState.mode == 4 && this.gameState.current == 46 && this.gameData.stepCounter / 10 != 0) {
         // playMusic does nothing unless gameData.counter is a multiple of 10, so passing this
         // test does not guarantee that music starts.
         this.playMusic();
      }

      // A new thread is made on every start. One left over from pauseApp exits by itself, because
      // it no longer matches gameThread.
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   // pause the midlet
   public void pauseApp() {
      this.stopMusic();
      // Music stops first. The thread then ends on its next loop check instead of being
      // interrupted.
      this.gameThread = null; // stop game thread
   }

   // quit the midlet
   public void quit() {
      try {
         // destroyApp releases the player and resources before notifyDestroyed tells the platform
         // the MIDlet has ended.
         destroyApp(true);
         notifyDestroyed();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   // main game thread loop
   public void run() { // thread for game events
      // The thread keeps its own reference and loops only while it is still the one stored in
      // gameThread. Nulling or replacing that field is how it is stopped.
      Thread t = Thread.currentThread();

      try {
         // loop while this is still the game thread
         while (t == this.gameThread) {
            // A request set elsewhere is served here on the game thread. It is cleared after the
            // call whether or not playMusic actually started anything.
            if (musicRequest == 2) {
               playMusic();
               musicRequest = 0;
            }

            long startTime = System.currentTimeMillis();

            // repaint the current screen
            synchronized (this.instance) {
               if (currentScreen != null) {
                  // Modes 1, 2, 4, 6 and 20 repaint at the normal pace, mode 3 repaints at most
                  // once every 250 ms, and any other mode draws nothing. Every mode still sets
                  // done and dispatches the pending value below.
                  switch (gameState.mode) {
                     case 1:
                        currentScreen.repaint();
                        currentScreen.serviceRepaints();
                        break;
                     case 2:
                        currentScreen.repaint();
                        currentScreen.serviceRepaints();
                        // In mode 2, tick on a MainCanvas counts one per frame drawn.
                        if (this.currentScreen instanceof MainCanvas) {
                           ((MainCanvas) this.currentScreen).tick++;
                        }
                        break;
                     case 3:
                        // In mode 3, skipRequested grows by one on every pass while a DialogCanvas
                        // is shown.
                        if (this.currentScreen instanceof DialogCanvas) {
                           ((DialogCanvas) this.currentScreen).skipRequested++;
                        }
                        // wait at least 250ms before repainting
                        int minIntroTime = 250;
                        long introTime = System.currentTimeMillis() - startTime;
                        // game thread still running?
                        if (introTime < (long) minIntroTime && this.gameThread != null) {
                           Thread threadRef = this.gameThread;
                           Thread.sleep((long) minIntroTime - introTime);
                        }
                        currentScreen.repaint();
                        currentScreen.serviceRepaints();
                        break;
                     case 4:
                        currentScreen.repaint();
                        currentScreen.serviceRepaints();
                        break;
                     case 6:
                        currentScreen.repaint();
                        currentScreen.serviceRepaints();
                        break;
                     case 20:
                        currentScreen.repaint();
                        currentScreen.serviceRepaints();
                        break;
                     default:
                        break;
                  }

                  // Set after every pass that has a screen, whatever the mode, so it only shows
                  // that at least one frame pass has run.
                  this.gameState.done = true;
                  this.dispatchPendingValue();
               }
            }

            // check game thread every ~50ms
            int minRefreshRate = 50;
            // Keeps each pass at least 50 ms long. For example, 12 ms of work leads to a 38 ms
            // sleep, and work of 50 ms or more means no sleep at all.
            long refreshTime = System.currentTimeMillis() - startTime;
            // game thread still running?
            if (refreshTime < (long) minRefreshRate && this.gameThread != null) {
               Thread threadRef = this.gameThread;
               Thread.sleep((long) minRefreshRate - refreshTime);
            }
         }
      } catch (InterruptedException ex) {
         ex.printStackTrace();
      }
   }

   // handle pending value
   public void dispatchPendingValue() {
      // -500 is the empty marker. Any other value, including 0 or a negative key code, is
      // delivered once.
      if (pendingValue != -500) {
         // The first matching type receives the value. If the screen matches none of these types,
         // the value is still cleared and so is lost.
         if (this.currentScreen instanceof TitleCanvas) {
            ((TitleCanvas) this.currentScreen).advance(pendingValue);
         } else if (this.currentScreen instanceof MainCanvas) {
            ((MainCanvas) this.currentScreen).handleKeyAction(pendingValue);
         } else if (this.currentScreen instanceof DialogCanvas) {
            ((DialogCanvas) this.currentScreen).handleKey(pendingValue);
         } else if (this.currentScreen instanceof GameScreen) {
            ((GameScreen) this.currentScreen).handleKey(pendingValue);
         } else if (this.currentScreen instanceof GameMenuCanvas) {
            ((GameMenuCanvas) this.currentScreen).onKey(pendingValue);
         } else if (this.currentScreen instanceof GameCanvas) {
            ((GameCanvas) this.currentScreen).dispatchKey(pendingValue);
         }

         pendingValue = -500;
      }
   }

   // initialize game data
   public int initGame() {
      // Starting at 1 means playMusic, which needs a multiple of 10, stays silent until counter is
      // changed or loaded from a save.
      gameData.counter = 1;
      int ret = 0;
      // Four guests are made here. saveGame, overwriteSave and loadGame each expect exactly four.
      for (int i = 0; i < 4; ++i) {
         gameData.guests[i] = new Guest();
      }
      // set value
      gameState.best = gameState.losses;
      gameState.losses = gameState.mode;
      // The script stays null if reading the text resource fails with an IOException.
      gameData.script = this.loadChatText();

      // game data
      for (int i = 0; i < 24; ++i) {
         gameData.items[i] = new Item();
         gameData.items[i].payload = new byte[100];
      }

      // load splash screen
      try {
         // If building the splash throws, currentScreen keeps its earlier value. The game thread
         // skips its frame work while the field is null.
         currentScreen = new SplashCanvas(new String[]{SPLASH_IMAGE}, this);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      // start splash screen
      display.setCurrent(currentScreen);
      // The return value is always 0.
      return 0;
   }

   public void releaseResources() {
      // Screen images are freed first, then the text script and item payloads, and last the pack's
      // cache.
      GameScreen.clearResources(this);
      GameMenuCanvas.releaseMenuImages(this);
      // release resources
      clearHooks();
      // release class globals
      if (gameData.script != null) {
         gameData.script = null;
      }

      // Assumes initGame or loadGame has already filled all 24 item slots.
      for (int i = 0; i < 24; ++i) {
         if (gameData.items[i].payload != null) {
            gameData.items[i].payload = null;
         }
      }

      this.pak.clearCache();
   }

   // helper for loading "/chat.txt"
   private String loadChatText() {
      String ret = null;

      // read text from file
      InputStream fileInputStream = "".getClass().getResourceAsStream("/chat.txt");
      // A single read call fills at most these 15000 bytes and may return fewer. Only what that
      // one call returns is turned into text.
      byte[] buffer = new byte[1500 * 10]; // 15KB buffer
      int readLength = 0;

      // read file and save to ret
      try {
         // read file and store into 15KB buffer
         readLength = fileInputStream.read(buffer);
         fileInputStream.close();

         // store buffer into string
         ret = new String(buffer, 0, readLength, "UTF-8");
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      // free file IO resources
      fileInputStream = null;
      buffer = null;

      return ret;
   }

   public void saveGame() {
      try {
         // Opens the store, creating it if needed, and appends records. In a fresh store the ids
         // run 1 to 56: 1 version byte, 2 counter, 3 to 17 fifteen 4-byte ints, 18 to 41 items, 42
         // to 50 save slots, 51 to 54 guests, 55 mode, 56 flags. loadGame and overwriteSave read
         // and write by exactly these ids.
         RecordStore db = RecordStore.openRecordStore(SAVE_NAME, true);
         int rsCount = db.getNumRecords();
         int tempInt = 0;
         byte[] barray = new byte[1];

         // saveGame writes 1 in this first record and overwriteSave writes 0. loadGame copies
         // whichever is stored into gameData.gameStarted.
         barray[0] = 1;
         db.addRecord(barray, 0, 1);

         barray[0] = gameData.counter;
         db.addRecord(barray, 0, barray.length);

         // Each int becomes four big-endian bytes through intToBytes, and bytesToInt reverses this
         // when loading.
         byte[] intArray = intToBytes(gameData.gold);
         db.addRecord(intArray, 0, intArray.length);

         intArray = intToBytes(gameData.score);
         db.addRecord(intArray, 0, intArray.length);

         intArray = intToBytes(gameData.level);
         db.addRecord(intArray, 0, intArray.length);

         intArray = intToBytes(gameData.battleCount);
         db.addRecord(intArray, 0, intArray.length);

         intArray = intToBytes(gameData.floor);
         db.addRecord(intArray, 0, intArray.length);

         intArray = intToBytes(gameData.rowIndex);
         db.addRecord(intArray, 0, intArray.length);

         intArray = intToBytes(gameData.successes);
         db.addRecord(intArray, 0, intArray.length);

         intArray = intToBytes(gameData.failures);
         db.addRecord(intArray, 0, intArray.length);

         // The boolean is kept as a 4-byte int, 1 for true and 0 for false.
         intArray = intToBytes(gameData.hasBonus ? 1 : 0);
         db.addRecord(intArray, 0, intArray.length);

         intArray = intToBytes(gameData.streak);
         db.addRecord(intArray, 0, intArray.length);

         intArray = intToBytes(gameData.tick);
         db.addRecord(intArray, 0, intArray.length);

         intArray = intToBytes(gameData.keys);
         db.addRecord(intArray, 0, intArray.length);

         intArray = intToBytes(gameData.energy);
         db.addRecord(intArray, 0, intArray.length);

         intArray = intToBytes(gameData.difficulty);
         db.addRecord(intArray, 0, intArray.length);

         // gameState.current is saved among the gameData values, at record 17.
         intArray = intToBytes(gameState.current);
         db.addRecord(intArray, 0, intArray.length);

         // save items
         for (int i = 0; i < 24; i++) {
            byte[] itemStats = gameData.items[i].toBytes();
            db.addRecord(itemStats, 0, itemStats.length);
         }

         // save GameData.saveSlots[x]
         for (int i = 0; i < 9; i++) {
            // An empty slot is filled with a new SaveData, so all nine slot records are always
            // written and the ids after them keep their place. The new object also stays in
            // gameData.
            if (gameData.saveSlots[i] == null) {
               gameData.saveSlots[i] = new SaveData();
            }

            byte[] saveSlotStats = gameData.saveSlots[i].toBytes();
            db.addRecord(saveSlotStats, 0, saveSlotStats.length);
         }

         for (int i = 0; i < 4; i++) {
            byte[] guestBytes = gameData.guests[i].toBytes();
            db.addRecord(guestBytes, 0, guestBytes.length);
         }

         barray = new byte[1];
         // Mode goes in as a single byte, record 55 in a fresh store.
         barray[0] = gameData.mode;
         db.addRecord(barray, 0, 1);

         // save GameData.flags
         barray = new byte[gameData.flags.length];

         for (int i = 0; i < gameData.flags.length; i++) {
            if (gameData.flags[i]) {
               barray[i] = 1;
            } else {
               barray[i] = 0;
            }
         }

         db.addRecord(barray, 0, barray.length);

         db.closeRecordStore();
         db = null;
      } catch (RecordStoreFullException ex) {
         ex.printStackTrace();
      } catch (RecordStoreNotFoundException ex) {
         ex.printStackTrace();
      } catch (RecordStoreException ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Rewrites records in place by id, in the same order saveGame created them; saveGame adds them
    * when the store is empty.
    */
   public void overwriteSave() {
      try {
         RecordStore db = RecordStore.openRecordStore(SAVE_NAME, true);
         int rsCount = db.getNumRecords();
         // An empty store is first filled by saveGame. The store is closed before that call and
         // reopened after it, because saveGame opens and closes its own handle.
         if (rsCount == 0) {
            db.closeRecordStore();
            this.saveGame();
            db = RecordStore.openRecordStore(SAVE_NAME, true);
            rsCount = db.getNumRecords();
         }
         if (rsCount != 0) {
            int tempInt = 0;
            byte[] barray = new byte[1];
            // Ids start at 1 and rise in the same order saveGame adds records, so each field lands
            // on the record it was first written to.
            int recordId = 1;

            // clear GameData.version
            barray[0] = 0;
            // tempInt stays 0 and is used only as the offset into each byte array.
            db.setRecord(recordId++, barray, tempInt, 1);

            barray[0] = gameData.counter;
            db.setRecord(recordId++, barray, tempInt, barray.length);

            // set gold, score, level, day, floor, weeks of the stage
            byte[] intArray = intToBytes(gameData.gold);
            db.setRecord(recordId++, intArray, tempInt, intArray.length);
            intArray = intToBytes(gameData.score);
            db.setRecord(recordId++, intArray, tempInt, intArray.length);
            intArray = intToBytes(gameData.level);
            db.setRecord(recordId++, intArray, tempInt, intArray.length);
            intArray = intToBytes(gameData.battleCount);
            db.setRecord(recordId++, intArray, tempInt, intArray.length);
            intArray = intToBytes(gameData.floor);
            db.setRecord(recordId++, intArray, tempInt, intArray.length);
            intArray = intToBytes(gameData.rowIndex);
            db.setRecord(recordId++, intArray, tempInt, intArray.length);

            // set the week's successes and failures, the hall, streak, timer, keys
            intArray = intToBytes(gameData.successes);
            db.setRecord(recordId++, intArray, tempInt, intArray.length);
            intArray = intToBytes(gameData.failures);
            db.setRecord(recordId++, intArray, tempInt, intArray.length);
            intArray = intToBytes(gameData.hasBonus ? 1 : 0);
            db.setRecord(recordId++, intArray, tempInt, intArray.length);
            intArray = intToBytes(gameData.streak);
            db.setRecord(recordId++, intArray, tempInt, intArray.length);
            intArray = intToBytes(gameData.tick);
            db.setRecord(recordId++, intArray, tempInt, intArray.length);
            intArray = intToBytes(gameData.keys);
            db.setRecord(recordId++, intArray, tempInt, intArray.length);

            // set energy, difficulty, wins
            intArray = intToBytes(gameData.energy);
            db.setRecord(recordId++, intArray, tempInt, intArray.length);
            intArray = intToBytes(gameData.difficulty);
            db.setRecord(recordId++, intArray, tempInt, intArray.length);
            intArray = intToBytes(gameState.current);
            db.setRecord(recordId++, intArray, tempInt, intArray.length);

            // save items
            for (int i = 0; i < 24; i++) {
               byte[] itemStats = gameData.items[i].toBytes();
               db.setRecord(recordId++, itemStats, tempInt, itemStats.length);
            }

            // save GameData.saveSlots[x]
            for (int i = 0; i < 9; i++) {
               byte[] saveSlotStats = gameData.saveSlots[i].toBytes();
               db.setRecord(recordId++, saveSlotStats, tempInt, saveSlotStats.length);
            }

            for(int i = 0; i < 4; ++i) {
               byte[] guestBytes = gameData.guests[i].toBytes();
               db.setRecord(recordId++, guestBytes, tempInt, guestBytes.length);
            }

            barray = new byte[1];
            barray[0] = gameData.mode;
            db.setRecord(recordId++, barray, tempInt, 1);

            // save GameData.flags
            barray = new byte[gameData.flags.length];

            for (int i = 0; i < gameData.flags.length; i++) {
               if (gameData.flags[i]) {
                  barray[i] = 1;
               } else {
                  barray[i] = 0;
               }
            }

            db.setRecord(recordId++, barray, tempInt, barray.length);
         }

         db.closeRecordStore();
         db = null;
      } catch (RecordStoreFullException ex) {
         ex.printStackTrace();
      } catch (RecordStoreNotFoundException ex) {
         ex.printStackTrace();
      } catch (RecordStoreException ex) {
         ex.printStackTrace();
      }
   }

   public void loadGame() {
      try {
         RecordStore db = RecordStore.openRecordStore(SAVE_NAME, true);
         int rsCount = db.getNumRecords();
         // An empty store gets a fresh save of the current in-memory values, and the method
         // returns without changing any of them.
         if (rsCount == 0) {
            // create new save record
            db.closeRecordStore();
            this.saveGame();
            return;
         }

         int tempInt = 0;
         // musicTrack stays 0 and is used only as the index of the single byte in one-byte
         // records.
         int musicTrack = 0;
         int recordId = 1;

         // set GameData.version
         byte[] barray = db.getRecord(recordId++);
         gameData.gameStarted = barray[0];

         // set music
         barray = db.getRecord(recordId++);
         gameData.counter = barray[musicTrack];

         // set gold, score, level, day, floor, weeks of the stage
         barray = db.getRecord(recordId++);
         gameData.gold = bytesToInt(barray);

         barray = db.getRecord(recordId++);
         gameData.score = bytesToInt(barray);

         barray = db.getRecord(recordId++);
         gameData.level = bytesToInt(barray);

         barray = db.getRecord(recordId++);
         gameData.battleCount = bytesToInt(barray);

         barray = db.getRecord(recordId++);
         gameData.floor = bytesToInt(barray);

         barray = db.getRecord(recordId++);
         // Cast to byte, so a stored value outside -128 to 127 wraps. For example, 200 loads as
         // -56.
         gameData.rowIndex = (byte) bytesToInt(barray);

         // set the week's successes and failures, the hall, streak, timer, keys
         barray = db.getRecord(recordId++);
         gameData.successes = bytesToInt(barray);

         barray = db.getRecord(recordId++);
         gameData.failures = bytesToInt(barray);

         barray = db.getRecord(recordId++);
         // Only an exact 1 reads as true.
         gameData.hasBonus = bytesToInt(barray) == 1;

         barray = db.getRecord(recordId++);
         gameData.streak = bytesToInt(barray);

         barray = db.getRecord(recordId++);
         gameData.tick = bytesToInt(barray);

         barray = db.getRecord(recordId++);
         gameData.keys = bytesToInt(barray);

         // set energy, difficulty, wins
         barray = db.getRecord(recordId++);
         gameData.energy = bytesToInt(barray);

         barray = db.getRecord(recordId++);
         gameData.difficulty = (byte) bytesToInt(barray);

         barray = db.getRecord(recordId++);
         gameState.current = bytesToInt(barray);

         // load items
         for (int i = 0; i < 24; i++) {
            barray = db.getRecord(recordId++);
            gameData.items[i] = new Item();
            gameData.items[i].fromBytes(barray);
         }

         // load GameData.saveSlots[x]
         for (int i = 0; i < 9; i++) {
            barray = db.getRecord(recordId++);
            gameData.saveSlots[i] = new SaveData();
            gameData.saveSlots[i].fromBytes(barray);
         }

         for(int i = 0; i < 4; ++i) {
            barray = db.getRecord(recordId++);
            gameData.guests[i] = new Guest();
            gameData.guests[i].fromBytes(barray);
         }
         
         // set mode
         barray = db.getRecord(recordId++);
         gameData.mode = barray[musicTrack];

         barray = db.getRecord(recordId++);

         // load GameData.flags
         for (int i = 0; i < gameData.flags.length; i++) {
            if (barray[i] == 1) {
               gameData.flags[i] = true;
            } else {
               gameData.flags[i] = false;
            }
         }

         db.closeRecordStore();
         db = null;
      } catch (RecordStoreFullException ex) {
         ex.printStackTrace();
      } catch (RecordStoreNotFoundException ex) {
         ex.printStackTrace();
      } catch (RecordStoreException ex) {
         ex.printStackTrace();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public void createMusicPlayer() {
      try {
         // release stream
         if (midiStream != null) {
            // The previous stream is closed before a new one is opened, so only one stream is held
            // at a time.
            midiStream.close();
         }
         midiStream = null;
         // create stream
         midiStream = this.getClass().getResourceAsStream("/sounds/opening-1.mid");
         // create player
         midiPlayer = Manager.createPlayer(midiStream, "audio/midi");
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   // intentionally empty
   public void clearHooks() {
   }

   public void stopMusic() {
      try {
         if (midiPlayer != null) {
            // The player is closed and dropped, so the next playMusic builds a new one from the
            // start of the track.
            midiPlayer.close();
            midiPlayer = null;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   // play background music
   public void playMusic() {
      // Music starts only when counter is a multiple of 10, such as 0, 10 or -20. Any other value
      // leaves the current player untouched.
      if (gameData.counter % 10 == 0) {
         // Stopping first means each start plays a freshly made player.
         stopMusic();

         try {
            if (midiPlayer == null) {
               createMusicPlayer();
            }

            // play if found midi file
            if (midiPlayer != null) {
               midiPlayer.prefetch();
               // A loop count of -1 makes the track repeat until it is stopped.
               midiPlayer.setLoopCount(-1);
               midiPlayer.start();
            }
         } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while starting playback ends the whole MIDlet.
            quit();
         }
      }
   }

   // draws text with the bitmap font. anchor 17 centers, 24 right-aligns, anything else left-aligns
   public void drawText(String text, int x, int y, byte color, int anchor, Graphics g) {
      // Width is measured only to place the start point. For example, anchor 17 with x 88 and a
      // 30-pixel text starts at 73. Each character then moves drawX on by the width drawChar
      // returns.
      int drawX = 0;
      int drawY = 0;

      // get ready to draw text
      int textWidth = measureText(text);

      // draw based on anchor
      if (anchor == 17) {
         drawX = x - textWidth / 2;
         drawY = y;
      } else if (anchor == 24) {
         drawX = x - textWidth;
         drawY = y;
      } else { // Graphics.LEFT
         drawX = x;
         drawY = y;
      }

      // draw text
      for (int i = 0; i <= text.length() - 1; ++i) {
         drawX += drawChar(text.charAt(i), drawX, drawY, color, g);
      }
   }

   // draw plain text
   public void drawPlainText(String text, int x, int y, Graphics g) {
      // Face 0, style 0 and size 8 are the system face, plain style and small size, and anchor 20
      // is top-left.
      Font textFont = Font.getFont(0, 0, 8);
      g.setColor(0, 0, 0);
      g.setFont(textFont);

      // draw the string
      g.drawString(text, x, y, 20);
   }

   // help calculate text() text width
   private int measureText(String text) {
      // Each width here is drawChar's glyph width plus its 1-pixel gap, so alignment matches what
      // is drawn. For example, 'A' is 5+1=6, 'I' is 3+1=4 and '@' is 7+1=8.
      int len = text.length();
      char c = 0;
      int textWidth = 0;

      for (int j = 0; j < len; ++j) {
         c = text.charAt(j);
         // True for digits, letters and any code above 126. All other codes go through the
         // punctuation table below.
         if (c > 47 && (c > 64 || c < 58) && (c < 91 || c > 96) && (c < 123 || c > 126)) {
            if (c >= 48 && c <= 57) { // numbers
               textWidth += 6;
            } else if ((c >= 97 && c <= 122) || (c >= 65 && c <= 90)) { // letters
               textWidth += 6;
               if (c == 73) {
                  textWidth -= 2;
               }
            } else {
               // A code above 126 counts as 1 pixel.
               ++textWidth;
            }
         } else {
            switch (c) {
               case 21:
                  textWidth += 4;
                  break;
               case 32:
                  textWidth += 3;
                  break;
               case 35:
               case 37:
               case 42:
               case 47:
                  textWidth += 6;
                  break;
               case 63:
               case 123:
               case 125:
               case 126:
                  textWidth += 5;
                  break;
               case 39:
                  textWidth += 2;
                  break;
               case 40:
               case 41:
               case 45:
               case 46:
               case 58:
               case 60:
               case 62:
               case 33:
               case 43:
                  textWidth += 4;
                  break;
               case 44:
               case 59:
               case 61:
               case 91:
               case 93:
                  textWidth += 4;
                  break;
               case 64:
                  textWidth += 8;
                  break;
               // Codes not listed add no width.
               default:
                  break;
            }
         }
      }

      return textWidth;
   }

   // draw single character
   private int drawChar(int c, int drawX, int drawY, byte color, Graphics g) {
      int offsetX = 0;
      int offsetY = 0;
      int charWidth = 0;

      // get image offset to get letter
      if (c <= 47 || (c >= 58 && c <= 64) || (c >= 91 && c <= 96) || (c >= 123 && c <= 126)) {
         switch (c) {
            case 32: // ' ' space
               // A space returns 3 without drawing anything.
               return 3;
            case 33: // '!'
               offsetX = 230;
               charWidth = 3;
               break;
            case 35: // '#'
               offsetX = 240;
               charWidth = 5;
               break;
            case 37: // '%'
               offsetX = 266;
               charWidth = 5;
               break;
            case 39: // '''
               offsetX = 273;
               charWidth = 1;
               break;
            case 40: // '('
               offsetX = 254;
               charWidth = 3;
               break;
            case 41: // ')'
               offsetX = 258;
               charWidth = 3;
               break;
            case 42: // '*'
               offsetX = 234;
               charWidth = 5;
               break;
            case 43: // '+'
               offsetX = 303;
               charWidth = 3;
               break;
            case 44: // ','
               offsetX = 282;
               charWidth = 3;
               break;
            case 45: // '-'
               offsetX = 262;
               charWidth = 3;
               break;
            case 46: // '.'
               offsetX = 222;
               charWidth = 3;
               break;
            case 47: // '/'
               offsetX = 216;
               charWidth = 5;
               break;
            case 58: // ':'
               offsetX = 226;
               charWidth = 3;
               break;
            case 59: // ';'
               offsetX = 287;
               charWidth = 3;
               break;
            case 60: // '<'
               offsetX = 246;
               charWidth = 3;
               break;
            case 61: // '='
               offsetX = 291;
               charWidth = 3;
               break;
            case 62: // '>'
               offsetX = 250;
               charWidth = 3;
               break;
            case 63: // '?'
               offsetX = 276;
               charWidth = 4;
               break;
            case 64: // '@'
               offsetX = 322;
               charWidth = 7;
               break;
            case 91: // '['
               offsetX = 295;
               charWidth = 3;
               break;
            case 93: // ']'
               offsetX = 299;
               charWidth = 3;
               break;
            case 123: // '{'
               offsetX = 307;
               charWidth = 4;
               break;
            case 125: // '}'
               offsetX = 312;
               charWidth = 4;
               break;
            case 126: // '~'
               offsetX = 317;
               charWidth = 4;
         }
      } else if (c >= 48 && c <= 57) {
         // Digits are drawn by drawDigit and always advance 6 pixels.
         this.drawDigit(c - 48, drawX, drawY, color, g);
         return 6;
      } else { // letters
         if (c >= 97) {
            // Lowercase is folded to uppercase, so 'a' (97) becomes 65 and shares 'A''s glyph.
            c -= 32;
         }

         // Letters sit 6 pixels apart from the image's left edge. For example, 'C' (67) is at 12
         // and 'Z' is at 150, and the digits follow at 156.
         offsetX = (c - 65) * 6;
         charWidth = 5;
         if (c == 73) {
            charWidth = 3;
         }
      }

      // get offset color image offset
      switch (color) {
         case 0:
            offsetY = 24;
            break;
         case 1:
            offsetY = 0;
            break;
         case 2:
            offsetY = 12;
            break;
         case 3:
            offsetY = 18;
            break;
         default:
            offsetY = 6;
      }

      // Clips to one 5-pixel-high glyph and shifts the whole image so that glyph lands at drawX.
      // The clip is then reset to the full 176 by 208 screen.
      g.setClip(drawX, drawY, charWidth, 5);
      g.drawImage(this.fontImage, drawX - offsetX, drawY - offsetY, 20);
      g.setClip(0, 0, 176, 208);

      return charWidth + 1;
   }

   // draw a single digit from the font image; color selects the row
   private void drawDigit(int digit, int drawX, int drawY, byte color, Graphics g) {
      // Digit d sits at 156 + 6d in the image. The rows match drawChar, with color 4 on row 6, and
      // any color outside 0 to 4 draws nothing here.
      g.setClip(drawX, drawY, 6, 5);
      if (color == 2) {
         g.drawImage(this.fontImage, drawX - digit * 6 - 156, drawY - 12, 20);
      } else if (color == 4) {
         g.drawImage(this.fontImage, drawX - digit * 6 - 156, drawY - 6, 20);
      } else if (color == 1) {
         g.drawImage(this.fontImage, drawX - digit * 6 - 156, drawY, 20);
      } else if (color == 3) {
         g.drawImage(this.fontImage, drawX - digit * 6 - 156, drawY - 18, 20);
      } else if (color == 0) {
         g.drawImage(this.fontImage, drawX - digit * 6 - 156, drawY - 24, 20);
      }
   }

   // draws word-wrapped plain text, breaking lines at spaces or "\n". always returns null
   public String drawWrappedText(Graphics g, String txt, int tempX, int tempY, int maxWidth, int maxHeight) {
      // Width is estimated as 12 pixels per character, not measured, and each line moves down 18
      // pixels.
      int charPxlWidth = 12;
      int txtHeight = 18;
      final int textLen = txt.length();
      int pos_start = 0;
      int txtIndex = 0;
      int pos_count = 0;
      int line_start = 0;
      int line_needed = 0;
      int posY = tempY;

      // Codes 32 and 10 are space and newline, the only places a line may break.
      int pos_space = txt.indexOf(32, pos_start);
      int pos_newline = txt.indexOf(10, pos_start);
      int pos_end;

      // next break is the nearer of space and newline
      if (pos_space == -1) {
         pos_end = pos_newline;
      } else if (pos_newline == -1) {
         pos_end = pos_space;
      } else {
         pos_end = (pos_space < pos_newline) ? pos_space : pos_newline;
      }

      int pos_last = pos_end;

      while (pos_end != -1) {
         // A newline always ends the line at that point.
         if (pos_end == pos_newline) { // make a line
            this.drawPlainText(txt.substring(pos_start, pos_end), tempX, posY, g);
            pos_start = pos_end + 1;
            posY += txtHeight;
         } else if ((pos_end - pos_start) * charPxlWidth > maxWidth) { // too wide, break at the previous separator
            // With no separator since the line start, the word alone is too wide: it ends the line.
            if (pos_last < pos_start) {
               pos_last = pos_end;
            }
            this.drawPlainText(txt.substring(pos_start, pos_last), tempX, posY, g);
            pos_start = pos_last + 1;
            pos_end = pos_last;
            posY += txtHeight;
         }

         pos_last = pos_end;

         pos_space = txt.indexOf(32, pos_last + 1);
         pos_newline = txt.indexOf(10, pos_last + 1);

         // next break is the nearer of space and newline
         if (pos_space == -1) {
            pos_end = pos_newline;
         } else if (pos_newline == -1) {
            pos_end = pos_space;
         } else {
            pos_end = (pos_space < pos_newline) ? pos_space : pos_newline;
         }
      }

      // remaining text
      if ((textLen - pos_start) * charPxlWidth > maxWidth) {
         // With no separator past the line start, the rest is drawn as one line even though it is
         // too wide.
         if (pos_last <= pos_start) {
            this.drawPlainText(txt.substring(pos_start), tempX, posY, g);
            return null;
         }

         this.drawPlainText(txt.substring(pos_start, pos_last), tempX, posY, g);
         pos_start = pos_last + 1;
         posY += txtHeight;
      }

      if (pos_start < textLen) {
         this.drawPlainText(txt.substring(pos_start), tempX, posY, g);
      }

      return null;
   }

   // allows line spacing and Left/Right/Center alignment
   public void drawAlignedText(Graphics g, String drawString, int drawY, int py, int anchor, int lineSpacing, byte color) {
      // drawY works as a horizontal margin: left starts at x = drawY, right ends at 176 - drawY,
      // and center uses x 88 and ignores it. Any anchor other than 0, 1 or 2 draws nothing.
      switch (anchor) {
         case 0: // Left
            this.drawText(drawString, drawY, py, color, 20, g);
            break;
         case 1: // Right
            this.drawText(drawString, 176 - drawY, py, color, 24, g);
            break;
         case 2: // Center
            this.drawText(drawString, 88, py, color, 17, g);
      }

      g.setClip(0, 0, 176, 208);
   }

   // default color 1. allows line spacing and Left/Right/Center alignment
   public void drawLabel(Graphics g, String drawString, int drawY, int py, int anchor, int lineSpacing) {
      // Same placement as drawAlignedText, always using color 1.
      switch (anchor) {
         case 0: // Left
            this.drawText(drawString, drawY, py, (byte) 1, 20, g);
            break;
         case 1: // Right
            this.drawText(drawString, 176 - drawY, py, (byte) 1, 24, g);
            break;
         case 2: // Center
            this.drawText(drawString, 88, py, (byte) 1, 17, g);
      }

      g.setClip(0, 0, 176, 208);
   }

   // Like drawRegion, but with clipping. usually similar to sprite-sheet animation
   public void drawClippedImage(Graphics g, int left, int top, int pixelWidth, int pxlHeight, Image image, int offX, int offY) {
      // For example, with left 10 and offX 32 the image is drawn at x -22, so image column 32
      // appears at screen x 10.
      g.setClip(left, top, pixelWidth, pxlHeight);
      // offX is subtracted from x and offY from y, so they pick the region of the image shown
      // inside the clip.
      g.drawImage(image, left - offX, top - offY, 20);
      g.setClip(0, 0, 176, 208);
   }

   // draw horizontal frame for animations
   public void drawHorizontalFrame(Graphics g, Image image, int frame, int frameCount, int px, int py) {
      // Frames sit side by side. A 96-pixel image with 4 frames gives 24-pixel frames, and frame 2
      // is drawn at px - 48. A frameCount of 0 throws ArithmeticException.
      int frameWidth = image.getWidth() / frameCount;

      g.setClip(px, py, frameWidth, image.getHeight());
      g.drawImage(image, px - frame * frameWidth, py, 20); // 20 == TOP | LEFT
      g.setClip(0, 0, 176, 208);
   }

   // draw vertical frame for animations
   public void drawVerticalFrame(Graphics g, Image image, int frame, int frameCount, int px, int py) {
      // Frames are stacked top to bottom, with each frame's height equal to the image height
      // divided by frameCount.
      int frameHeight = image.getHeight() / frameCount;

      g.setClip(px, py, image.getWidth(), frameHeight);
      g.drawImage(image, px, py - frame * frameHeight, 20);
      g.setClip(0, 0, 176, 208);
   }

   // seed random number generator
   public void seedRandom(int iSeedX) {
      // The seed is the current time in milliseconds since the epoch plus iSeedX.
      this.random.setSeed(Calendar.getInstance().getTime().getTime() + iSeedX);
   }

   // get next random value below 'iRange' from the absolute value of nextInt()
   public int randomInt(int iRange) {
      // Takes the magnitude of the value and then the remainder. For example, -17 with range 5
      // gives 2. A range of 0 throws ArithmeticException.
      int n = random.nextInt();
      return (((n > 0) ? n : -n) % iRange);
   }
   
   //convert int to byte array to be stored in RMS
   public static byte [] intToBytes (int num) {
	   byte [] buffer = new byte[4];
	   for (int i=0; i < 4; i++) {
		   // Big-endian, most significant byte first. For example, 258 gives {0, 0, 1, 2}, and -1
		   // gives four bytes that are all 0xFF.
		   buffer[i] = (byte)((num>>((3-i)*8))&255);
	   }
	   return buffer;
   }

   //convert byte array to int after retrieving from RMS
   public static int bytesToInt(byte [] buffer) {
	   int num = 0;
	   for (int i=0; i < 4; i++) {
		   // The mask removes the sign extension Java adds when a negative byte is shifted, so
		   // each byte adds only its own 8 bits. For example, {0, 0, 1, 2} gives 258. The array
		   // needs at least 4 bytes.
		   num |= (buffer[i]<<((3-i)*8))&(255<<((3-i)*8));
	   }
	   return num;
   }

   //Image that contains game font
   private Image fontImage;
   public boolean hasSave;
   public int selectedSlot;
   public int spriteCount;
   public int frameCounter;
   /**
    * The screen the game thread repaints and sends pending values to. While it is null, the
    * thread's frame work is skipped.
    */
   public Canvas currentScreen;
   public Image bgImage;
   public Image lifeImage;
   public Image coinImage;
   public Image heartImage;
   public int scrollOffset;
   public int fadeLevel;
   public Image cursorImage;
   public Image panelImage;
   public Image buttonImage;
   public Image mapImage;
   public Image iconImage;
   public int turnCount;
   public Image titleImage;
   public Image dialogImage;
   public int boxImage;
   public Image arrowImage;
   public Image battleImage;   
   //For easy image loading/caching management
   public ResourceImageLoader pak;
   /**
    * Set in the constructor to the same loader as pak.
    */
   public ResourceImageLoader resources;

   //Layout helpers
   public int cellSpacing() {
      // Three caveImage columns across the 176-pixel width, with the leftover split six ways. For
      // example, a 40-pixel image gives (176 - 120) / 6 = 9.
      return (176 - (this.gameData.caveImage.getWidth() * 3)) / 6;
   }

   public int cellOffsetY(int rowIndex) {
      // Cells run three per row, so rowIndex / 3 picks the row. For example, a 20-pixel footer
      // gives (208 - 20 - 126) / 3 = 20, so rowIndex 4 (row 1) sits at 35.
      return 15 + (rowIndex / 3) * ((208 - this.gameData.footerImage.getHeight() - 126) / 3);
   }

   public int dialogX() {
      // Centers the panel on x 88, half the screen width.
      return 88 - (this.gameData.panelImage.getWidth() / 2);
   }

   public int dialogTextX() {
      // The same centered panel x, with text inset 10 pixels.
      return 88 - (this.gameData.panelImage.getWidth() / 2) + 10;
   }

   public int getFooterY() {
      // The footer's top edge: the screen height minus the bar and footer image heights stacked at
      // the bottom.
      return 208 - this.gameData.barImage.getHeight() - this.gameData.footerImage.getHeight();
   }

   //Resource and record store names
   private static final String SPLASH_IMAGE = "/logo.png";
   /**
    * The one record store that saveGame, overwriteSave and loadGame all open.
    */
   private static final String SAVE_NAME = "hellking";
}
