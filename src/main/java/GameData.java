/*
 * Holds the shared game state in public fields that the screens read and write directly: counters,
 * prices, tables, the item, save and guest arrays, and many decoded images. Screens free memory by
 * setting image fields to null, and GameRenderer reloads its scene when it finds backgroundImage
 * null. Several arrays also go by other names; these are plain references to the same array
 * objects, made when the object is built. The constructor fills the save and item slots and the
 * one dialog entry, and DialogCanvas.resetGameState later rebuilds them for a new game.
 */
import javax.microedition.lcdui.Image;

public class GameData {
   public byte typeCode;
   public byte paletteIndex;
   /**
    * Counts weekly payouts: GameRenderer.advanceStage adds 1 after each payout and sets it back to
    * 0 when phase 2 moves on.
    */
   public byte rowIndex;
   public byte kindIndex;
   /**
    * Indexes the four-entry price table {30, 30, 100, 500} in GameRenderer, so it must stay
    * between 0 and 3; phase 2 of advanceStage adds 1 to it.
    */
   public byte difficulty;
   public byte modeIndex;
   public byte cursorIndex;
   public int gameStarted;
   public int battleCount;
   public int hp;
   public int floor;
   /**
    * Starts at 1000 for a new game; each payout adds the gold gain, which is negative when
    * failures outnumber successes.
    */
   public int gold;
   public int tick;
   public int[] levelDeltas = new int[3];
   public int[] scoreDeltas = new int[3];
   public int stepCount;
   /**
    * Starts at 100; each payout adds half of successes minus failures, truncated toward zero, so 3
    * and 6 give -1.
    */
   public int energy;
   /**
    * Cleared to 0 with failures when the week is paid. Their difference drives the gains.
    */
   public int successes;
   public int selectedRow;
   public int bonus;
   public byte turn;
   public int score;
   public boolean finished;
   public byte flagByte;
   public Image roomImage;
   public Image roomTileImage;
   public int gridSize;
   public Image wallImage;
   public Image doorImage;
   public int startX;
   public Image footerImage;
   public Image itemImage;
   public int yPos;
   public Image shopImage;
   public Image monsterImage;
   public Image caveImage;
   public Image rockImage;
   public Image tableImage;
   public Image altarImage;
   public Image altImage;
   public Image mapTile;
   public Image auxImage;
   public Image auxImage2;
   public int pageNo;
   public Image auraImage;
   public int zoneIndex;
   public Image tileSprite;
   public Image spriteA;
   public Image spriteB;
   public int cursor;
   public Image vImage;
   public int abIndex;
   public Image arImage;
   public Image[] frameImages = new Image[5];
   public Image arrowImage;
   public Image anImage;
   public int dIndex2;
   public Image pImage;
   public int qValue;
   public Image rImage;
   public int flagValue;
   public Image jImage;
   public int pIndex;
   public Image abImage;
   public int mIndex;
   public Image ajImage;
   public int kIndex;
   public Image apImage;
   public int xPos;
   public Image xImage;
   public int bIndex;
   public Image gImage;
   public Image adImage;
   public int kValue;
   public Image iconImage;
   public int iconFrame;
   public Image axImage;
   public int cIndex;
   public Image numberImage;
   public int numberFrame;
   /**
    * Set to 0 by a new game and by each step of advanceStage that leaves the gains screen.
    */
   public byte subCounter;
   public byte oByte;
   public byte playerReady;
   public byte pendingFlag;
   public byte mByte2;
   public byte vByte;
   public int rIndex;
   public byte tByte;
   /**
    * Four guests; the constructor leaves them null and resetGameState fills them.
    */
   public Guest[] guests = new Guest[4];
   /**
    * Nine save slots; resetGameState gives each five room slots and a guest, and sets state 1 on
    * slots 6 to 8.
    */
   public SaveData[] saves = new SaveData[9];
   public Image uImage;
   public int uIndex;
   public int aIndex;
   public Image akImage;
   public int eValue;
   public Image cImage;
   public Image qImage;
   public Image aAImage;
   public int cIndex2;
   /**
    * Four entries each, also reachable as sectionTwoValues, sectionThreeValues and
    * sectionFourValues.
    */
   public int[] cavePrices = new int[4];
   public int[] hallPrices = new int[4];
   public int[] cleaningPrices = new int[4];
   public boolean cFlag;
   public byte hByte;
   /**
    * Twenty-four item slots, each with a 100-byte payload after a new game.
    */
   public Item[] items = new Item[24];
   public int[] eArr = new int[4];
   public Image sImage;
   public Image ayImage;
   public Image aDImage;
   public Image vImage3;
   public int lValue;
   public Image oImage;
   public int nValue;
   public byte dByte;
   public byte eByte;
   public byte wByte;
   public byte fByte;
   public Image yImage;
   public Image fImage;
   /**
    * Eight rows by three columns each; the aliases further down give the names their loader and
    * readers use.
    */
   public byte[][] powerTable = new byte[8][3];
   public byte[][] itemDurations = new byte[8][3];
   public int[][] prices = new int[8][3];
   public byte[][] goldTable = new byte[8][3];
   public byte[][] damageTable = new byte[8][3];
   public Image qImage2;
   public Image zImage;
   public Image avImage;
   public Image aFImage;
   public int iValue;
   public Image lImage;
   public int uValue;
   public Image agImage;
   public Image eImage;
   public int rValue;
   public Image acImage;
   public Image oImage2;
   public byte sByte;
   public byte uByte;
   public byte jByte;
   public byte fByte2;
   public byte[] rollResults = new byte[8];
   public int sValue;
   public byte eByte2;
   /**
    * resetGameState sets 0, and GameRenderer sets 12 when the result phase moves on.
    */
   public byte mode;
   public byte lByte;
   public byte hByte2;
   public byte[] bytes8b = new byte[8];
   public int tValue;
   public int tValue2;
   public Image wImage;
   public Image gImage2;
   public int xValue;
   public Image hImage;
   public boolean bFlag;
   public int yValue;
   public Image awImage;
   public Image jImage2;
   public Image zImage2;
   public int qValue2;
   public Image nImage;
   public Image uImage2;
   public Image amImage;
   public Image aBImage;
   public int iValue2;
   public Image kImage;
   public int nValue2;
   public byte gByte;
   public Image hImage2;
   public int acValue;
   public Image eImage2;
   public int jValue;
   public Image bImage;
   public Image aEImage;
   public Image ahImage;
   public Image bannerImage;
   public Image nImage2;
   public int oValue;
   public Image alImage;
   public int mValue;
   public Image sImage2;
   public Image aGImage;
   /**
    * Step of the gains screen: 0 shows the summary, 1 adds the hero frame, and 2 hands drawing to
    * ResultRenderer. advanceStage moves 0 to 1, and resetScene puts it back to 0 after steps 1 and
    * 2.
    */
   public byte phase;
   /**
    * Null means the gains scene is not loaded; drawGame then calls loadSceneImages, and resetScene
    * nulls it again.
    */
   public Image backgroundImage;
   public Image heroImage;
   /**
    * Set to 2 on load and passed with heroImage to drawHorizontalFrame.
    */
   public int heroFrame;
   public Image dImage;
   public Image kImage2;
   public Image fImage2;
   public Image tImage;
   public int jValue2;
   public byte iByte;
   public String nameText;
   /**
    * A single entry, also reachable as dialogEntries.
    */
   public DialogEntry[] dialogs = new DialogEntry[1];
   public String titleText;
   public String hintText;
   public byte xByte;
   public boolean dFlag;
   /**
    * resetGameState replaces this array with a new all-false one; no alias here points at it.
    */
   public boolean[] flags = new boolean[6];
   public byte aByte;
   public byte bByte;
   public Image yImage2;
   public byte zByte;

   // Members the screens use that had no declaration.
   public Image alertImage;
   // Screen 42's backdrop, loaded at startup; ResultRenderer's background is its own.
   public Image judgementBackground;
   public Image background;
   public Image backgroundTile;
   public Image badgeImage;
   public Image barFrames;
   public Image barImage;
   public Image bgImage;
   public Image borderImage;
   public Image buttonSheet;
   public Image cachedImage;
   public Image caveNumbers;
   public Image centerDecor;
   public Image checkImage;
   public Image crossImage;
   public Image cursorImage;
   public Image deltaDigits;
   public Image digitImage;
   public Image digitStrip;
   public Image edgeTile;
   public Image effectImage;
   public Image endingImage;
   public Image enemyImage;
   public Image explosionImage;
   public Image extraImage;
   public Image faceImage;
   public Image flashImage;
   public Image frameImage;
   public Image frameStrip;
   public Image furnitureImage;
   public Image gaugeImage;
   public Image gaugeStrip;
   public Image groundTile;
   public Image guestImage;
   public Image headerImage;
   public Image itemImage1;
   public Image itemImage2;
   public Image itemImage3;
   public Image itemImage4;
   public Image itemImage5;
   public Image itemImage6;
   public Image itemImage7;
   public Image itemImage8;
   public Image kingImage;
   public Image levelImage;
   public Image loadingLogo;
   public Image menuFrame;
   public Image menuItems;
   public Image menuTileImage;
   public Image npcImage;
   public Image panelImage;
   public Image pedestalImage;
   public Image pickupImage;
   public Image portraitImage;
   public Image prisonerCursor;
   public Image prisonerImage;
   public Image rowImage;
   public Image selectionImage;
   public Image selectorImage;
   public Image sideBorderImage;
   public Image sideDecor;
   public Image signImage;
   public Image softKeyImage;
   public Image spareImage;
   public Image sprites;
   public Image starImage;
   public Image tempImage;
   public Image tileImage;
   public Image timerImage;
   public Image titleImage;
   public Image warningImage;
   public int activeCaveCount;
   public int badgeFrame;
   public int barFrameWidth;
   public int buttonSize;
   public int caveCount;
   public int currentPage;
   public int cursorCol;
   public int cursorRow;
   public int deltaDigitWidth;
   public int dialog;
   public int dialogStage;
   public int dialogState;
   public int digitFrame;
   public int digitWidth;
   public int discount;
   public int effectFrame;
   public int endingRow;
   public int enemyRow;
   public int explosionFrames;
   public int flashFrames;
   public int flashState;
   public int flashTimer;
   public int frameSize;
   public int frameWidth;
   public int gaugeFrame;
   public int gaugeFrameWidth;
   public int guestIndex;
   public int guestRow;
   public int itemFrame1;
   public int itemFrame2;
   public int itemFrame3;
   public int itemFrame4;
   public int itemFrame5;
   public int itemFrame6;
   public int itemFrame7;
   public int itemFrame8;
   public int keys;
   public int kingFrames;
   public int lastDemonLevel;
   public int lastScore;
   public int level;
   public int levelFrame;
   public int loadDelay;
   public int loadStep;
   public int luck;
   public int menuState;
   public int npcFrame;
   public int numberFrames;
   public int panelOpen;
   public int prisonerCount;
   public int prisonerFrames;
   public int roomTimer;
   public int savedState;
   public int selectedSlotIndex;
   public int selectionFrame;
   public int sellStep;
   public int shopCursor;
   public int shopOffset;
   public int shopPage;
   public int shopSelection;
   public int signFrame;
   public int softKeyFrames;
   public int spinCount;
   public int spriteParam8;
   public int spriteParam19;
   public int stepCounter;
   public int stepTicks;
   public int steps;
   public int streak;
   public int textX;
   public int timerFrames;
   /**
    * Counterpart of successes; both go to 0 on each payout and on a new game.
    */
   public int failures;
   public byte counter;
   public byte rank;
   public byte selectedRoom;
   public byte animFrame;
   public byte pageTotal;
   public byte slotCursor;
   public boolean hasBonus;
   public boolean inBattle;
   public boolean shopReady;
   public boolean canSell;
   public String currentText;
   public String pendingText;
   public String script;
   public int[] visibleSlots = new int[4];
   public byte[] itemIds;

   // Other names the screens use for the same arrays.
   public SaveData[] rooms = saves;
   /**
    * rooms, caves and saveSlots all hold the same array as saves. Field initializers run top to
    * bottom before the constructor, so every alias must stay below its target or it would be null.
    * Only the elements may be replaced later, because giving the target a new array would leave
    * its aliases on the old one.
    */
   public SaveData[] caves = saves;
   public SaveData[] saveSlots = saves;
   public Guest[] prisoners = guests;
   public DialogEntry[] dialogEntries = dialogs;
   public Image[] iconImages = frameImages;
   public Image[] gemImages = frameImages;
   // The tables of /level.txt (GameScreen.loadLevelData) under the names their readers use.
   public byte[][] levelColumn1 = powerTable;
   public byte[][] attackValues = powerTable;
   public int[][] levelColumn2 = prices;
   public int[][] sellPrice = prices;
   /**
    * levelColumn3, defenseValues and basePrice are one byte table, so a write through any one of
    * them shows through all three.
    */
   public byte[][] levelColumn3 = itemDurations;
   public byte[][] defenseValues = itemDurations;
   public byte[][] basePrice = itemDurations;
   public byte[][] levelColumn4 = goldTable;
   public byte[][] itemValues = goldTable;
   public byte[][] levelColumn5 = damageTable;
   /**
    * The four-entry price arrays above under a second set of names.
    */
   public int[] sectionTwoValues = cavePrices;
   public int[] sectionThreeValues = hallPrices;
   public int[] sectionFourValues = cleaningPrices;

   public GameData() {
      // Runs after the field initializers, so the aliases already share these arrays and see the
      // new elements.
      for(int i = 0; i < 9; ++i) {
         this.saves[i] = new SaveData();
      }

      for(int i = 0; i < 24; ++i) {
         this.items[i] = new Item();
      }

      // Only dialogs gets an entry here; guests stay null until resetGameState.
      this.dialogs[0] = new DialogEntry();
   }
}
