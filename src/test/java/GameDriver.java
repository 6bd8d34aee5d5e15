/*
 * Gives tests keys, waits, paints and state changes that line up with the game's own threads.
 * start launches the MIDlet, and the toMainMenu, toIntro and newGame helpers key through title,
 * main menu and intro to screen 40. key hands a code to the display and waits until
 * HellKing.pendingValue is back at -500, which it treats as nothing pending. waitFor polls a
 * condition until it holds or times out. Paints run on the event thread, and state changes run
 * while holding the MIDlet's monitor.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game the way the phone does, through MicroEmulator's headless host, and drives it
 * with key presses. The MIDlet runs on the system class loader so that the tests can reach its
 * state directly; its run loop keeps going in the background.
 */
public final class GameDriver {

    private GameDriver() {
    }

    /**
     * Starts a fresh MIDlet, with any extra emulator options (e.g. "--rms", "file"), and waits
     * until its constructor and startApp have run.
     */
    public static HellKing start(String... options) {
        // Kept so the wait below can tell the new instance from this one.
        final HellKing earlier = HellKing.instance;
        if (earlier != null) {
            // The earlier MIDlet's loop would otherwise take this one's keys.
            earlier.gameThread = null;
        }
        // key() treats -500 as nothing pending, so a value left over from an earlier MIDlet would
        // stall the first key.
        HellKing.pendingValue = -500;
        String[] args = {"--appclassloader", "system", "--resizableDevice", "176", "208",
                "--logCallLocation", "false", "HellKing"};
        // Options go before the fixed args, with the MIDlet class last: ("--rms", "file") gives
        // "--rms", "file", "--appclassloader", ... "HellKing".
        String[] all = java.util.Arrays.copyOf(options, options.length + args.length);
        System.arraycopy(args, 0, all, options.length, args.length);
        Headless.main(all);
        waitFor("the MIDlet to start", () -> HellKing.instance != earlier && HellKing.instance.gameThread != null);
        return HellKing.instance;
    }

    /** Starts the MIDlet and keys through splash and title to the main menu. */
    public static HellKing toMainMenu() {
        return toMainMenu(start());
    }

    /** From the splash of a started MIDlet, through the title, a key, to the main menu. */
    public static HellKing toMainMenu(HellKing game) {
        waitFor("the title", () -> game.gameState.mode == 1 && game.currentScreen instanceof TitleCanvas);
        // The title takes keys only once its animation has run a while: key again until it does.
        waitFor("the main menu", () -> {
            if (game.gameState.mode == 1) {
                key(-5);
                sleep(200);
            }
            // The cast throws while another screen is current; waitFor catches that and tries
            // again.
            return game.gameState.mode == 2 && ((MainCanvas) game.currentScreen).tick > 24;
        });
        return game;
    }

    /** From the main menu, item 1 then sub-item 11: the intro, once its loop has run a few frames. */
    public static DialogCanvas toIntro(HellKing game) {
        // frameCounter follows the menu item: 10 after selecting and 11 after one step down.
        // skipRequested above 2 shows the intro loop has run.
        key(-5, () -> game.frameCounter == 10);
        key(-2, () -> game.frameCounter == 11);
        key(-5, () -> game.currentScreen instanceof DialogCanvas && ((DialogCanvas) game.currentScreen).skipRequested > 2);
        return (DialogCanvas) game.currentScreen;
    }

    /** A fresh MIDlet, from its main menu a new game, the intro skipped with '#': screen 40. */
    public static HellKing newGame() {
        return newGame(toMainMenu());
    }

    /** From the main menu of a started MIDlet, a new game, the intro skipped with '#': screen 40. */
    public static HellKing newGame(HellKing game) {
        toIntro(game);
        // 35 is the '#' key. Reaching screen 40 can take longer than other steps, hence the 20 s
        // wait.
        key(35);
        waitFor("screen 40", () -> game.currentScreen instanceof GameScreen && game.gameState.current == 40, 20000);
        return game;
    }

    /** A new game on screen 40 with every one-time hint already seen and none open. */
    public static HellKing newGameHintsSeen() {
        return hintsSeen(newGame(), 0, 1, 2, 3, 4, 5);
    }

    /** Marks these one-time hints (GameData.flags) as seen and closes the open dialog. */
    public static HellKing hintsSeen(HellKing game, int... hints) {
        atomically(() -> {
            for (int hint : hints) {
                game.gameData.flags[hint] = true;
            }
            game.gameData.dialog = 0;
        });
        return game;
    }

    /** Sets the clock so that its next step ends the given day (battleCount). */
    public static void toEndOfDay(GameData d, int day) {
        d.battleCount = day;
        d.steps = 19;
        d.stepTicks = 9;
    }

    /** A key press as the phone delivers it to the current canvas. */
    public static void key(int keyCode) {
        // Waiting first keeps a second key from overwriting one the game has not read yet.
        waitFor("the previous key to be handled", () -> HellKing.pendingValue == -500);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        // Events are delivered in order, so once this runs the key has reached the canvas.
        final boolean[] delivered = new boolean[1];
        HellKing.instance.display.callSerially(() -> delivered[0] = true);
        waitFor("the key to be delivered", () -> delivered[0]);
        waitFor("the key to be handled", () -> HellKing.pendingValue == -500);
    }

    /** A key, then a wait for its effect. */
    public static void key(int keyCode, Condition then) {
        key(keyCode, "the state after key " + keyCode, then);
    }

    /** A key, then a wait for its effect, named for the failure message. */
    public static void key(int keyCode, String what, Condition then) {
        key(keyCode);
        waitFor(what, then);
    }

    /** A key, then a wait until the game is on the given in-game screen. */
    public static void key(HellKing game, int keyCode, int screen) {
        key(keyCode, "screen " + screen, () -> game.gameState.current == screen);
    }

    /** Lets the game loop paint n more frames (the cave clock counts them). */
    public static void frames(HellKing game, int n) {
        // The start value is read before waiting, so n 3 from tick 10 waits for tick 13 or later.
        int tick = game.gameData.tick;
        waitFor(n + " frames", () -> game.gameData.tick >= tick + n);
    }

    /** Paints the in-game screen into an image; a failure in paint fails the test. */
    public static Image draw(HellKing game) {
        return draw(game, Image.createImage(176, 208));
    }

    /** Paints the in-game screen over what the image holds. */
    public static Image draw(HellKing game, Image img) {
        // Calls drawScene directly, unlike paint(), which goes through whatever canvas is current.
        return onEventThread(img, g -> GameScreen.drawScene(g, game));
    }

    /** How many tools of this kind and grade the inventory holds, over all its stacks. */
    public static int units(HellKing game, int kind, int level) {
        int n = 0;
        for (Item item : game.gameData.items) {
            // flags holds a stack's unit count, so several stacks of one kind and level add up.
            n += item.kind == kind && item.level == level ? item.flags : 0;
        }
        return n;
    }

    /** Paints the current screen into an image; a failure in paint fails the test. */
    public static Image paint() {
        return onEventThread(Image.createImage(176, 208), g -> MIDletBridge.getMIDletAccess().getDisplayAccess().paint(g));
    }

    public interface Painter {
        void paint(Graphics g);
    }

    /**
     * Paints on the emulator's event thread, in turn with the game's own paints: a paint on the
     * test thread could meet one of those halfway through loading its images.
     */
    private static Image onEventThread(Image img, Painter painter) {
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        HellKing.instance.display.callSerially(() -> {
            try {
                painter.paint(img.getGraphics());
            } catch (Throwable t) {
                // Throwable is caught, so done is always set and the wait below cannot hang on a
                // failing paint.
                failure[0] = t;
            }
            done[0] = true;
        });
        waitFor("the paint", () -> done[0]);
        if (failure[0] != null) {
            // The paint's own exception becomes the cause, thrown on the test thread where JUnit
            // sees it.
            throw new AssertionError("paint failed", failure[0]);
        }
        return img;
    }

    /** What the emulator printed on stderr while these steps ran (it prints what a paint throws). */
    public static String printedDuring(Runnable steps) {
        PrintStream stderr = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes sure nothing printed is left in a buffer when the bytes are read.
        System.setErr(new PrintStream(printed, true));
        try {
            steps.run();
        } finally {
            // Restored in finally, so a timeout inside steps does not leave stderr captured for
            // later tests.
            System.setErr(stderr);
        }
        return printed.toString();
    }

    /** Runs a change of the game's state between two frames of its loop. */
    public static void atomically(Runnable change) {
        synchronized (HellKing.instance) {
            change.run();
        }
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(String what, Condition c) {
        waitFor(what, c, 10000);
    }

    public static void waitFor(String what, Condition c, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            try {
                if (c.holds()) {
                    return;
                }
            } catch (RuntimeException e) {
                // state still changing under the game thread; try again
            }
            // The deadline is checked after the condition, so a condition that holds right at the
            // deadline still passes. Polls are 20 ms apart, about 500 in the default 10 s.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
