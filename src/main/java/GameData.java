import javax.microedition.lcdui.Image;

/**
 * Shared mutable game state. Screens and renderers read and write the fields directly.
 */
public class GameData {
   public byte typeCode;
   public byte paletteIndex;
   public byte rowIndex;
   public byte kindIndex;
   /**
    * Indexes the four-entry price table in GameRenderer, so it must stay 0 to 3.
    */
   public byte stageIndex;
   public byte modeIndex;
   public byte cursorIndex;
   public int gameStarted;
   public int wave;
   public int hp;
   public int depth;
   /**
    * A new game starts gold at 1000 and food at 100. advanceStage adds the gains, which can be
    * negative.
    */
   public int gold;
   public int timer;
   public int[] counts = new int[3];
   public int[] totals = new int[3];
   public int stepCount;
   public int food;
   /**
    * Both are cleared to 0 after each commit. Their difference drives the gains.
    */
   public int selectedCol;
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
   public Image floorImage;
   public Image itemImage;
   public int yPos;
   public Image shopImage;
   public Image monsterImage;
   public Image slotImage;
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
   public int slotIndex;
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
   public byte subPhase;
   public byte oByte;
   public byte playerReady;
   public byte pendingFlag;
   public byte mByte2;
   public byte vByte;
   public int rIndex;
   public byte tByte;
   /**
    * Left null here. DialogCanvas.resetGameState fills all four.
    */
   public Guest[] guests = new Guest[4];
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
   public int[] cArr = new int[4];
   public int[] fArr = new int[4];
   public int[] dArr = new int[4];
   public boolean cFlag;
   public byte hByte;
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
   public byte[][] cTable = new byte[8][3];
   public byte[][] bTable = new byte[8][3];
   public int[][] aTable = new int[8][3];
   public byte[][] aTable2 = new byte[8][3];
   public byte[][] dTable = new byte[8][3];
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
   public byte[] bytes8 = new byte[8];
   public int sValue;
   public byte eByte2;
   /**
    * Set to 12 when the stage advances.
    */
   public byte bannerTimer;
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
    * Stepped 0, 1, 2 by GameRenderer.advanceStage. At 2 the result screen is drawn, and resetScene
    * sets it back to 0.
    */
   public byte phase;
   /**
    * Null means not loaded. drawGame then reloads it, and resetScene nulls it together with
    * heroImage.
    */
   public Image backgroundImage;
   public Image heroImage;
   /**
    * Set to 2 together with heroImage.
    */
   public int heroFrame;
   public Image dImage;
   public Image kImage2;
   public Image fImage2;
   public Image tImage;
   public int jValue2;
   public byte iByte;
   public String nameText;
   public DialogEntry[] dialogs = new DialogEntry[1];
   public String titleText;
   public String hintText;
   public byte xByte;
   public boolean dFlag;
   public boolean[] unlocked = new boolean[6];
   public byte aByte;
   public byte bByte;
   public Image yImage2;
   public byte zByte;

   /**
    * Every save and item slot is filled, so none is null after construction. The guest slots stay
    * null.
    */
   public GameData() {
      for(int i = 0; i < 9; ++i) {
         this.saves[i] = new SaveData();
      }

      for(int i = 0; i < 24; ++i) {
         this.items[i] = new Item();
      }

      this.dialogs[0] = new DialogEntry();
   }
}
