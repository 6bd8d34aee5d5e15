/*
 * Plays the title animation and then hands control to MainCanvas. Each paint draws one step,
 * chosen by frame, and then advances frame. The steps are a logo drop with a bounce, a falling
 * glow, a rising sprite, and then a looping field of sliding glow tiles. loadImages must run
 * before the first paint, and advance swaps the screen only once frame has passed 10.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleCanvas
extends FullCanvas {

    public HellKing king;
    private Image logo;
    private Image glow;
    private Image sprite;
    private int frame;

    public TitleCanvas(final HellKing king2) {
        this.king = king2;
    }

    /**
     * Moves musicRequest from 1, the value hideNotify sets, to 2 when the canvas is shown again;
     * other values are left alone.
     */
    public void showNotify() {
        if (HellKing.musicRequest == 1) {
            HellKing.musicRequest = 2;
        }
    }

    public void hideNotify() {
        HellKing.musicRequest = 1;
        king.stopMusic();
    }

    public void paint(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        king.drawAlignedText(graphics, "v1.0.0", 0, 2, 1, 100, (byte)2);
        // From frame 11, a 10x10 grid of 17x15 glow windows slides down and right by 8 pixels per
        // frame. Past 79, frame jumps back to 16, so the loop repeats without replaying the intro.
        if (this.frame > 10) {
            for (int i = 0; i < 10; ++i) {
                for (int j = 0; j < 10; ++j) {
                    if (50 - i * 80 + 8 * this.frame < 176) {
                        graphics.setClip(50 - i * 80 + 8 * this.frame, 55 - j * 120 + 8 * this.frame, 17, 15);
                        graphics.drawImage(this.glow, 50 - i * 80 + 8 * this.frame - 66, 55 - j * 120 + 8 * this.frame, 20);
                    }
                }
            }
            if (this.frame > 79) {
                this.frame = 16;
            }
        }
        // The clip is reset before the logo so the grid windows do not cut it.
        graphics.setClip(0, 0, 176, 208);
        if (this.frame < 3) {
            // The logo falls 40 pixels per frame, from 120 above its rest position at frame 0 to
            // 40 above at frame 2. It then sits 4 up at frame 3 and 4 down at frame 4 before it
            // rests.
            graphics.drawImage(this.logo, 88 - this.logo.getWidth() / 2 + 6, 104 - this.logo.getHeight() + 4 - 120 + 40 * this.frame, 20);
        }
        else if (this.frame == 3) {
            graphics.drawImage(this.logo, 88 - this.logo.getWidth() / 2 + 6, 104 - this.logo.getHeight() + 4 - 4, 20);
        }
        else if (this.frame == 4) {
            graphics.drawImage(this.logo, 88 - this.logo.getWidth() / 2 + 6, 104 - this.logo.getHeight() + 4 + 4, 20);
        }
        else {
            graphics.drawImage(this.logo, 88 - this.logo.getWidth() / 2 + 6, 104 - this.logo.getHeight() + 4, 20);
        }
        if (this.frame < 3) {
            // While the logo falls, the sprite switches between two poses on alternate frames.
            // Each clip picks a region of the sprite sheet by offsetting where the whole image is
            // drawn.
            if (this.frame % 2 == 0) {
                graphics.setClip(67, 104 - this.logo.getHeight() + 4, 43, 39);
                graphics.drawImage(this.sprite, 67, 104 - this.logo.getHeight() + 4, 20);
                graphics.setClip(50, 104 - this.logo.getHeight() + 4 + 14, 17, 17);
                graphics.drawImage(this.sprite, 22, 104 - this.logo.getHeight() + 4 + 14, 20);
                graphics.setClip(109, 104 - this.logo.getHeight() + 4 + 14, 17, 17);
                graphics.drawImage(this.sprite, 47, 104 - this.logo.getHeight() + 4 + 14, 20);
            }
            else {
                graphics.setClip(67, 104 - this.logo.getHeight() + 4 - 5, 43, 39);
                graphics.drawImage(this.sprite, 67, 104 - this.logo.getHeight() + 4 - 5, 20);
                graphics.setClip(50, 104 - this.logo.getHeight() + 4 + 14, 17, 20);
                graphics.drawImage(this.sprite, 6, 104 - this.logo.getHeight() + 4 + 14 - 19, 20);
                graphics.setClip(109, 104 - this.logo.getHeight() + 4 + 14, 17, 20);
                graphics.drawImage(this.sprite, 47, 104 - this.logo.getHeight() + 4 + 14 - 19, 20);
            }
        }
        else if (this.frame < 7) {
            // Frames 3 to 6 drop the glow 20 pixels per frame. Frames 7 to 9 raise the sprite from
            // y=212 to 192, and from frame 10 it stays at 182.
            graphics.drawImage(this.glow, 57, 104 - this.logo.getHeight() + 8 + 20 * (this.frame - 3), 20);
        }
        else if (this.frame < 10) {
            graphics.setClip(67, 282 - 10 * this.frame, 43, 39);
            graphics.drawImage(this.sprite, 67, 282 - 10 * this.frame, 20);
        }
        else {
            graphics.setClip(67, 182, 43, 39);
            graphics.drawImage(this.sprite, 67, 182, 20);
        }
        ++this.frame;
    }

    public void keyPressed(final int pendingValue) {
        HellKing.pendingValue = pendingValue;
    }

    /**
     * The argument is unused, and nothing happens before frame 11. After that, repaints are
     * flushed before the images are released, because paint dereferences them, and a new
     * MainCanvas becomes the current screen.
     */
    public void advance(final int n) {
        if (this.frame > 10) {
            this.king.currentScreen.serviceRepaints();
            this.king.currentScreen = null;
            this.unloadImages();
            MainCanvas.loaded = 0;
            this.king.gameState.mode = 2;
            this.king.gameScreen = new MainCanvas(this.king);
            this.king.currentScreen = this.king.gameScreen;
            this.king.display.setCurrent(this.king.currentScreen);
            this.king.hasSave = false;
            this.king.frameCounter = 1;
        }
    }

    public void loadImages() {
        System.gc();
        try {
            this.logo = this.king.pak.loadImage(0);
            this.sprite = this.king.pak.loadImage(126);
            this.glow = this.king.pak.loadImage(127);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unloadImages() {
        this.logo = null;
        this.glow = null;
        this.sprite = null;
        System.gc();
    }
}
