/*
 * Runs the title and main menu screen: paint draws an animated title scene whose steps depend on
 * tick, and a menu box whose highlighted row follows game.frameCounter. keyPressed only stores the
 * key code in the game, and handleKeyAction applies a key by moving frameCounter or leaving the
 * menu. Menu entries 1-6 form a wrapping main list, 10/11 and 20/21 are two-row sub-lists, and 7
 * is the exit dialog, paired with exitDialogOpen. Leaving the menu releases this canvas's images,
 * stops music and makes a new game canvas current on the shared display. Images load lazily on
 * paint and are dropped by releaseImages.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MainCanvas extends FullCanvas
{

    public void showNotify()
    {
        if(game.musicRequest == 1)
            game.musicRequest = 2;
    }

    /**
     * An interruption from outside, with this canvas still the game's own, sets musicRequest to 1
     * and stops music. showNotify turns only that 1 into 2 and leaves other values alone.
     */
    public void hideNotify()
    {
        // The game's own change of canvas has already stopped or started the music.
        if(game.currentScreen != this)
            return;
        game.musicRequest = 1;
        game.stopMusic();
    }

    /**
     * Binds the canvas to the game whose screen, counters, loader and display paint and
     * handleKeyAction read and write.
     */
    public MainCanvas(HellKing hellking)
    {
        exitDialogOpen = 0;
        tick = 0;
        game = hellking;
    }

    public synchronized void paint(Graphics g)
    {
        // Once tick passes 18, every paint sets the game's done flag; handleKeyAction's default
        // key case sets the same flag.
        if(tick > 18)
            game.gameState.done = true;
        // loaded is static, so the loading text shows only on the first paint of any MainCanvas in
        // the process; the early return pushes loadImages to a later paint.
        if(loaded == 0)
        {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            g.setColor(255, 255, 255);
            // (88,104) is the middle of the 176x208 screen, and anchor 65 is HCENTER|BASELINE, so
            // the text sits centred there.
            g.drawString("\u8F7D\u5165...", 88, 104, 65);
            loaded = 1;
            return;
        }
        // titleBanner stands for the whole image set: releaseImages nulls it, so the next paint
        // reloads every image, restarts music and resets the selection to 1.
        if(titleBanner == null)
            loadImages();
        g.setColor(0);
        // Widens the clip to the full screen before clearing, so the fill is not limited by a clip
        // left from an earlier draw.
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(cornerImage, 135, 0, 20);
        g.drawImage(backdrop, 0, 0, 20);
        // Tiles the 36-pixel strip along the bottom at x = 0, 36, 72, 108 and 144; anchor 20 is
        // TOP|LEFT, as in every drawImage here.
        for(int i = 0; i < 176; i += 36)
            g.drawImage(tileImage, i, 192, 20);

        g.drawImage(titleBanner, 0, 49, 20);
        // Only even ticks 6 to 14 draw the title centred at y 6; every other tick draws it 4
        // pixels left and up, e.g. a 100-pixel title goes to x 38 or 34, giving a shake.
        if(tick % 2 == 0 && tick > 5 && tick < 15)
        {
            g.drawImage(titleText, (176 - titleText.getWidth()) / 2, 6, 20);
        } else
        {
            if(tick % 2 == 1 && tick > 5 && tick < 15)
            {
                g.drawImage(titleText, (176 - titleText.getWidth()) / 2 - 4, 4, 20);
            } else
            {
                g.drawImage(titleText, (176 - titleText.getWidth()) / 2 - 4, 4, 20);
            }
        }
        // Alternates frames 0 and 1 of the character strip each tick.
        if(tick % 2 == 0)
            game.drawHorizontalFrame(g, characterSprite, 0, characterFrame, 109, 130);
        else
            game.drawHorizontalFrame(g, characterSprite, 1, characterFrame, 109, 130);
        // handleKeyAction sets hasSave on every key and this branch clears it, so the second
        // layout shows for only one paint after each key. Without a key, tick 5 exactly draws
        // neither the button nor the panel.
        if(!game.hasSave)
        {
            if(tick < 5)
                g.drawImage(startButton, 18, 163, 20);
            if(tick > 5)
            {
                game.drawHorizontalFrame(g, menuPanel, 0, panelFrame, 18, 104);
                g.drawImage(startButton, 18, 163, 20);
            }
        } else
        if(game.hasSave)
        {
            g.drawImage(startButton, 18, 158, 20);
            game.drawHorizontalFrame(g, menuPanel, 1, panelFrame, 18, 98);
            game.hasSave = false;
        }
        // Even ticks show the full 29-pixel medal slice; odd ticks show the 15-pixel slice
        // starting at source x 29, moved 9 pixels right. The second medal repeats this 37 pixels
        // further right.
        if(tick > 18 && tick % 2 == 0)
            game.drawClippedImage(g, 105, 46, 29, 19, medalIcon, 0, 0);
        else
        if(tick > 18 && tick % 2 == 1)
            game.drawClippedImage(g, 114, 46, 15, 19, medalIcon, 29, 0);
        if(tick > 18 && tick % 2 == 0)
            game.drawClippedImage(g, 142, 46, 29, 19, medalIcon, 0, 0);
        else
        if(tick > 18 && tick % 2 == 1)
            game.drawClippedImage(g, 151, 46, 15, 19, medalIcon, 29, 0);
        // After tick 18 the top banner edge appears; after tick 20 a white box spans x 116-164, y
        // 68-147, with the bottom edge at 148 and six 13-pixel rows from y 72 to 137.
        if(tick > 18)
        {
            game.drawClippedImage(g, 111, 55, 59, 13, bannerFrame, 1, 1);
            if(tick > 20)
            {
                g.setColor(255, 255, 255);
                g.fillRect(116, 68, 49, 80);
                game.drawClippedImage(g, 111, 148, 59, 13, bannerFrame, 1, 16);
                // The selected row is drawn from highlightDigit instead of digitSprites; entry n
                // of 1-6 highlights row n-1, whose frame index is also n-1. At frameCounter 7 the
                // box stays empty.
                if(game.frameCounter == 1)
                {
                    game.drawVerticalFrame(g, highlightDigit, 0, highlightFrame, 119, 72);
                    game.drawVerticalFrame(g, digitSprites, 1, digitFrame, 119, 85);
                    game.drawVerticalFrame(g, digitSprites, 2, digitFrame, 119, 98);
                    game.drawVerticalFrame(g, digitSprites, 3, digitFrame, 119, 111);
                    game.drawVerticalFrame(g, digitSprites, 4, digitFrame, 119, 124);
                    game.drawVerticalFrame(g, digitSprites, 5, digitFrame, 119, 137);
                } else
                if(game.frameCounter == 2)
                {
                    game.drawVerticalFrame(g, digitSprites, 0, digitFrame, 119, 72);
                    game.drawVerticalFrame(g, highlightDigit, 1, highlightFrame, 119, 85);
                    game.drawVerticalFrame(g, digitSprites, 2, digitFrame, 119, 98);
                    game.drawVerticalFrame(g, digitSprites, 3, digitFrame, 119, 111);
                    game.drawVerticalFrame(g, digitSprites, 4, digitFrame, 119, 124);
                    game.drawVerticalFrame(g, digitSprites, 5, digitFrame, 119, 137);
                } else
                if(game.frameCounter == 3)
                {
                    game.drawVerticalFrame(g, digitSprites, 0, digitFrame, 119, 72);
                    game.drawVerticalFrame(g, digitSprites, 1, digitFrame, 119, 85);
                    game.drawVerticalFrame(g, highlightDigit, 2, highlightFrame, 119, 98);
                    game.drawVerticalFrame(g, digitSprites, 3, digitFrame, 119, 111);
                    game.drawVerticalFrame(g, digitSprites, 4, digitFrame, 119, 124);
                    game.drawVerticalFrame(g, digitSprites, 5, digitFrame, 119, 137);
                } else
                if(game.frameCounter == 4)
                {
                    game.drawVerticalFrame(g, digitSprites, 0, digitFrame, 119, 72);
                    game.drawVerticalFrame(g, digitSprites, 1, digitFrame, 119, 85);
                    game.drawVerticalFrame(g, digitSprites, 2, digitFrame, 119, 98);
                    game.drawVerticalFrame(g, highlightDigit, 3, highlightFrame, 119, 111);
                    game.drawVerticalFrame(g, digitSprites, 4, digitFrame, 119, 124);
                    game.drawVerticalFrame(g, digitSprites, 5, digitFrame, 119, 137);
                } else
                if(game.frameCounter == 5)
                {
                    game.drawVerticalFrame(g, digitSprites, 0, digitFrame, 119, 72);
                    game.drawVerticalFrame(g, digitSprites, 1, digitFrame, 119, 85);
                    game.drawVerticalFrame(g, digitSprites, 2, digitFrame, 119, 98);
                    game.drawVerticalFrame(g, digitSprites, 3, digitFrame, 119, 111);
                    game.drawVerticalFrame(g, highlightDigit, 4, highlightFrame, 119, 124);
                    game.drawVerticalFrame(g, digitSprites, 5, digitFrame, 119, 137);
                } else
                if(game.frameCounter == 6)
                {
                    game.drawVerticalFrame(g, digitSprites, 0, digitFrame, 119, 72);
                    game.drawVerticalFrame(g, digitSprites, 1, digitFrame, 119, 85);
                    game.drawVerticalFrame(g, digitSprites, 2, digitFrame, 119, 98);
                    game.drawVerticalFrame(g, digitSprites, 3, digitFrame, 119, 111);
                    game.drawVerticalFrame(g, digitSprites, 4, digitFrame, 119, 124);
                    game.drawVerticalFrame(g, highlightDigit, 5, highlightFrame, 119, 137);
                } else
                if(game.frameCounter == 10)
                {
                    // Sub-list 10/11 shows frames 7 then 6 in its two rows, and sub-list 20/21
                    // frames 8 then 9.
                    game.drawVerticalFrame(g, highlightDigit, 7, highlightFrame, 119, 72);
                    game.drawVerticalFrame(g, digitSprites, 6, digitFrame, 119, 85);
                } else
                if(game.frameCounter == 11)
                {
                    game.drawVerticalFrame(g, digitSprites, 7, digitFrame, 119, 72);
                    game.drawVerticalFrame(g, highlightDigit, 6, highlightFrame, 119, 85);
                } else
                if(game.frameCounter == 20)
                {
                    game.drawVerticalFrame(g, highlightDigit, 8, highlightFrame, 119, 72);
                    game.drawVerticalFrame(g, digitSprites, 9, digitFrame, 119, 85);
                } else
                if(game.frameCounter == 21)
                {
                    game.drawVerticalFrame(g, digitSprites, 8, digitFrame, 119, 72);
                    game.drawVerticalFrame(g, highlightDigit, 9, highlightFrame, 119, 85);
                }
            } else
            {
                // At ticks 19 and 20 the bottom edge sits right under the top one at y 68, so the
                // box appears closed before it opens.
                game.drawClippedImage(g, 111, 68, 59, 13, bannerFrame, 1, 16);
            }
        }
        // While the dialog is open, image 157 is loaded into game.titleImage on each paint; if
        // loading throws, the trace is printed and whatever titleImage already holds is drawn.
        if(exitDialogOpen == 1)
        {
            try
            {
                game.titleImage = game.pak.loadImage(157);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            g.setClip(0, 0, 176, 208);
            g.drawImage(game.titleImage, 20, 20, 20);
            // Font.getFont(0, 0, 8) is the system face, plain style, small size; anchor 17 is
            // HCENTER|TOP for both lines of text.
            g.setFont(Font.getFont(0, 0, 8));
            g.setColor(0, 0, 0);
            g.drawString("\u786E\u5B9A\u9000\u51FA?", 83, 50, 17);
            g.drawString("1.\u662F              2.\u5426", 79, 110, 17);
        }
    }

    /**
     * Only records the key; nothing here calls handleKeyAction, so the key takes effect when that
     * is called with the stored value.
     */
    public void keyPressed(int i)
    {
        game.pendingValue = i;
    }

    /**
     * Applies one key to the menu state. The '2' and -1 keys move the selection back, '8' and -2
     * forward, and '5', -5 and -6 pick the selected entry.
     */
    public void handleKeyAction(int i)
    {
        // Makes the next paint draw the alternate start button and panel layout once.
        game.hasSave = true;
        switch(i)
        {
        case -7:
            // right soft key: back to the parent menu entry or close the exit dialog
            if(game.frameCounter == 10 || game.frameCounter == 11)
                game.frameCounter = 1;
            else
            if(game.frameCounter == 20 || game.frameCounter == 21)
                game.frameCounter = 2;
            else
            if(game.frameCounter == 7)
            {
                game.frameCounter = 6;
                exitDialogOpen = 0;
            }
            break;

        case 51: // '3'
        case 52: // '4'
        case 55: // '7'
        // Every code not named in another case, not just '3', '4' and '7', sets the done flag.
        default:
            game.gameState.done = true;
            break;

        case 56: // '8'
        case -2:
            // With the exit dialog open, forward moves are ignored.
            if(exitDialogOpen != 0)
                break;
            // 6 wraps to 1 and 1-5 step up; in the sub-lists ++ turns 10 into 11 and 20 into 21,
            // while the checks turn 11 back to 10 and 21 back to 20.
            if(game.frameCounter == 6)
                game.frameCounter = 1;
            else
            if(game.frameCounter == 11)
                game.frameCounter = 10;
            else
            if(game.frameCounter == 21)
                game.frameCounter = 20;
            else
                game.frameCounter++;
            break;

        case 50: // '2'
            // With the dialog open at 7, this closes the dialog; because exitDialogOpen is now 0,
            // the next block also runs and steps 7 down to 6. So '2' cancels the dialog and lands
            // on entry 6.
            if(exitDialogOpen == 1 && game.frameCounter == 7)
            {
                game.frameCounter = 7;
                exitDialogOpen = 0;
            }
            if(exitDialogOpen == 0)
                if(game.frameCounter == 1)
                    game.frameCounter = 6;
                else
                if(game.frameCounter == 10)
                    game.frameCounter = 11;
                else
                if(game.frameCounter == 20)
                    game.frameCounter = 21;
                else
                    game.frameCounter--;
            break;

        case 53: // '5'
        case -5:
        case -6:
            // Picks are ignored until tick passes 23.
            if(tick <= 23)
                break;
            switch(game.frameCounter)
            {
            case 1: // '\001'
                game.frameCounter = 10;
                break;

            case 2: // '\002'
                game.frameCounter = 20;
                break;

            case 3: // '\003'
                // Forces any pending paint to finish before the images are released and the screen
                // is replaced.
                game.currentScreen.serviceRepaints();
                GameCanvas.loadingState = 0;
                game.currentScreen = null;
                game.stopMusic();
                game.selectedSlot = 1;
                game.gameState.mode = 20;
                game.spriteCount = 0;
                // releaseImages also calls game.clearHooks after dropping the images.
                releaseImages();
                game.currentScreen = new GameCanvas(game);
                game.display.setCurrent(game.currentScreen);
                break;

            case 4: // '\004'
                game.currentScreen.serviceRepaints();
                game.currentScreen = null;
                game.stopMusic();
                game.selectedSlot = 2;
                game.gameState.mode = 20;
                game.spriteCount = 0;
                releaseImages();
                game.currentScreen = new GameCanvas(game);
                game.display.setCurrent(game.currentScreen);
                break;

            case 5: // '\005'
                game.currentScreen.serviceRepaints();
                game.currentScreen = null;
                game.stopMusic();
                game.selectedSlot = 3;
                game.gameState.mode = 20;
                game.spriteCount = 0;
                releaseImages();
                game.currentScreen = new GameCanvas(game);
                game.display.setCurrent(game.currentScreen);
                break;

            // The sub-list 20/21 picks start the game canvas with slots 4 and 5 and do not call
            // releaseImages.
            case 20: // '\024'
                GameCanvas.loadingState = 0;
                game.currentScreen = null;
                game.stopMusic();
                game.selectedSlot = 4;
                game.gameState.mode = 20;
                game.spriteCount = 0;
                game.currentScreen = new GameCanvas(game);
                game.display.setCurrent(game.currentScreen);
                break;

            case 21: // '\025'
                GameCanvas.loadingState = 0;
                game.currentScreen = null;
                game.stopMusic();
                game.selectedSlot = 5;
                game.gameState.mode = 20;
                game.spriteCount = 0;
                game.currentScreen = new GameCanvas(game);
                game.display.setCurrent(game.currentScreen);
                break;

            case 10: // '\n'
                RecordStore recordstore = null;
                try
                {
                    // With false, openRecordStore throws instead of creating the store, so
                    // recordstore is null exactly when no "hellking" store exists. The store is
                    // opened only to test this and is closed at once.
                    recordstore = RecordStore.openRecordStore("hellking", false);
                }
                catch(Exception ignored) { }
                if(recordstore != null)
                {
                    try
                    {
                        recordstore.closeRecordStore();
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                    recordstore = null;
                    GameScreen.loadingShown = 0;
                    game.currentScreen.serviceRepaints();
                    game.currentScreen = null;
                    game.stopMusic();
                    releaseImages();
                    game.gameState.mode = 4;
                    game.currentScreen = new GameScreen(game);
                    game.display.setCurrent(game.currentScreen);
                    // loadGame runs after the new GameScreen is already current.
                    game.loadGame();
                }
                // Runs in both cases, as recordstore is null by now: the loaded screen waits in
                // previous behind loading screen 50. With no store the menu stays, and nothing
                // reads 50 before a new game or a load sets current again.
                if(recordstore == null)
                {
                    game.gameState.previous = game.gameState.current;
                    game.gameState.current = 50;
                }
                // Repaints whichever screen is current: the new GameScreen, or this canvas when no
                // store exists.
                game.currentScreen.repaint();
                break;

            case 11: // '\013'
                game.currentScreen.serviceRepaints();
                DialogCanvas.loadingShown = 0;
                game.currentScreen = null;
                releaseImages();
                // current and previous are both set to 40, and the dialog's index and skip flag
                // are reset before it is shown.
                game.gameState.current = 40;
                game.gameState.previous = 40;
                game.gameState.mode = 3;
                game.currentScreen = new DialogCanvas(game);
                ((DialogCanvas)game.currentScreen).dialogIndex = 0;
                ((DialogCanvas)game.currentScreen).skipRequested = 0;
                game.display.setCurrent(game.currentScreen);
                break;

            case 6: // '\006'
                // Opening the dialog moves the selection to 7, so paint leaves the menu box empty
                // and '1', '2', '5' and the soft keys act on the dialog.
                exitDialogOpen = 1;
                game.frameCounter = 7;
                break;

            case 7: // '\007'
                // '5' and the soft keys quit, and quitting ends the MIDlet here.
                switch(i)
                {
                case 53: // '5'
                case -5: 
                case -6: 
                    game.stopMusic();
                    game.clearHooks();
                    game.quit();
                    return;
                }
                GameCanvas.loadingState = 0;
                game.currentScreen = null;
                game.stopMusic();
                game.selectedSlot = 4;
                game.gameState.mode = 20;
                game.spriteCount = 0;
                game.currentScreen = new GameCanvas(game);
                game.display.setCurrent(game.currentScreen);
                break;
            }
            break;

        case 49: // '1'
            // '1' quits only from the exit dialog.
            if(game.frameCounter == 7)
            {
                game.stopMusic();
                game.clearHooks();
                game.quit();
            }
            break;

        case -1: 
            // Same moves as '2', but with the dialog open nothing happens.
            if(exitDialogOpen == 0)
                if(game.frameCounter == 1)
                    game.frameCounter = 6;
                else
                if(game.frameCounter == 10)
                    game.frameCounter = 11;
                else
                if(game.frameCounter == 20)
                    game.frameCounter = 21;
                else
                    game.frameCounter--;
            break;
        }
        // A collection request follows every key.
        System.gc();
    }

    /**
     * Loads every menu image from the game's pak by index. If any load throws, the trace is
     * printed, an Alert titled "begin" is shown over the current screen, and the images after the
     * failing one stay null. Afterward the frame counts are set, music starts and the selection
     * resets to entry 1.
     */
    public void loadImages()
    {
        System.gc();
        try
        {
            tileImage = game.pak.loadImage(53);
            titleBanner = game.pak.loadImage(86);
            titleText = game.pak.loadImage(59);
            startButton = game.pak.loadImage(90);
            bannerFrame = game.pak.loadImage(113);
            medalIcon = game.pak.loadImage(87);
            characterSprite = game.pak.loadImage(88);
            menuPanel = game.pak.loadImage(89);
            cornerImage = game.pak.loadImage(91);
            backdrop = game.pak.loadImage(92);
            digitSprites = game.pak.loadImage(114);
            highlightDigit = game.pak.loadImage(115);
            dialogImage = game.pak.loadImage(101);
            spareImage = game.pak.loadImage(112);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            Alert alert = new Alert("begin");
            game.display.setCurrent(alert, game.currentScreen);
        }
        // These counts are passed as the fourth argument of every drawHorizontalFrame and
        // drawVerticalFrame call in paint: 2 for the character and panel strips, 11 for the two
        // digit strips, whose frame indexes 0-9 are used.
        characterFrame = 2;
        panelFrame = 2;
        digitFrame = 11;
        highlightFrame = 11;
        game.playMusic();
        game.frameCounter = 1;
    }

    /**
     * Drops every image reference so the collector can free them before the next screen loads its
     * own; the next paint of this canvas would reload them all.
     */
    private void releaseImages()
    {
        tileImage = null;
        titleText = null;
        titleBanner = null;
        bannerFrame = null;
        medalIcon = null;
        characterSprite = null;
        menuPanel = null;
        startButton = null;
        cornerImage = null;
        backdrop = null;
        digitSprites = null;
        highlightDigit = null;
        dialogImage = null;
        spareImage = null;
        System.gc();
        game.clearHooks();
    }

    private void init()
        throws Exception
    {
    }

    public Image tileImage;
    public Image titleBanner;
    public Image digitSprites;
    public Image highlightDigit;
    public Image titleText;
    public Image medalIcon;
    public Image characterSprite;
    public Image backdrop;
    public Image menuPanel;
    public Image startButton;
    public Image cornerImage;
    public Image bannerFrame;
    public Image dialogImage;
    public Image spareImage;
    public int characterFrame;
    public int panelFrame;
    public int digitFrame;
    public int highlightFrame;
    /**
     * 1 while the exit dialog is shown, 0 otherwise; it is set to 1 together with frameCounter 7.
     */
    public int exitDialogOpen;
    public static int loaded = 0;
    /**
     * Both paint and handleKeyAction read tick; the constructors here set it to 0 and nothing in
     * this class changes it.
     */
    public int tick;
    public HellKing game;

    public MainCanvas()
    {
        exitDialogOpen = 0;
        tick = 0;
        try
        {
            init();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
