/*
 * Shows a splash image from the first resource path, and two seconds later a timer task switches
 * the display to the title screen. The constructor loads the image and schedules the task.
 * enterMenu stops the timer, drops the paths, sets mode 1, and shows a TitleCanvas after loading
 * its images.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas {
    public HellKing game;
    public Timer timer;
    public String[] resourcePaths;
    public Image splashImage;

    public SplashCanvas(String[] string, HellKing main) throws IOException {
        this.game = main;
        this.resourcePaths = string;
        this.timer = new Timer();
        // resourcePaths must hold at least one image resource; a failed load throws IOException
        // out of the constructor.
        this.splashImage = Image.createImage(this.resourcePaths[0]);
        startTimer();
    }

    public void paint(Graphics g) {
        if (this.splashImage != null) {
            try {
                // Drawn with its top-left corner 32 pixels below the top of the screen.
                g.drawImage(this.splashImage, 0,32, 20);
            } catch (Exception e) {
                System.out.println("dasdasd");
            }
        }
    }

    public void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
    }

    public void startTimer() {
        timer.schedule(
            new TimerTask() {
                private final SplashCanvas splash;

                {
                    splash = SplashCanvas.this;
                }

                public void run() {
                    // Runs once, on the Timer's own thread rather than the UI event thread.
                    splash.enterMenu();
                }
            },
            2000L);
    }

    public void enterMenu() {
        // Cancelling ends the timer thread now that its only task has run.
        timer.cancel();
        timer = null;
        this.resourcePaths = null;
        this.game.gameState.mode = 1;
        this.game.currentScreen = new TitleCanvas(this.game);
        ((TitleCanvas)this.game.currentScreen).loadImages();
        this.game.display.setCurrent(this.game.currentScreen);
    }
}
