/*
 * Runs screen 40, the cave map of a new game, through GameDriver. The tests cover the starting
 * gold and caves, prisoner arrivals on a tick period, deadlines that cost demon level, the day and
 * week clocks, buying a hall and caves, the one-time hints, the up-key flash and where each key
 * leads. start() makes the game and caches its GameData in d, on() builds a wait for a screen, and
 * back() returns to 40 and draws it. Every change to the game's data is made inside
 * GameDriver.atomically so the game thread sees it whole.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Screen 40 of a new game. */
public class SceneTest {

    private HellKing game;
    private GameData d;

    /** A new game on screen 40; without hints, all one-time hints count as shown. */
    private void start(boolean hints) {
        game = hints ? GameDriver.newGame() : GameDriver.newGameHintsSeen();
        d = game.gameData;
    }

    private GameDriver.Condition on(int screen) {
        return () -> game.gameState.current == screen;
    }

    /** Back to screen 40, which must then draw in full. */
    private void back(int key) {
        GameDriver.key(key, "screen 40 again", on(40));
        // Drawing right after the return checks that screen 40 paints in full once it has
        // reloaded.
        GameDriver.draw(game);
    }

    @Test
    public void aNewGameHasItsGoldAndCavesAndPrisonersArriveAsTheClockRuns() {
        start(false);
        assertEquals(1000, d.gold);
        // A new game owns caves[6], cave 7, and not cave 6.
        assertEquals(1, d.caves[6].state);
        assertEquals(0, d.caves[5].state);
        // Three caves at level 0, nobody waiting: a chance every 252 / (3 + 3/3 + 2) = 42 ticks.
        GameDriver.waitFor("a prisoner", () -> d.prisoners[0].firstValue != 0, 20000);
        // arrivalTime is the tick of arrival, so it falls on a multiple of the 42-tick period.
        assertEquals(0, d.prisoners[0].arrivalTime % 42);
        // One waiting adds 5 ticks to the period. (steps = 0: no day's end comes in between.)
        GameDriver.atomically(() -> { d.prisoners[0].arrivalTime = d.tick + 100000; d.steps = 0; });
        GameDriver.waitFor("a second prisoner", () -> d.prisoners[1].firstValue != 0, 20000);
        assertEquals(0, d.prisoners[1].arrivalTime % 47);

        // A prisoner left waiting costs a demon level at 40 and at 60 ticks and leaves at 90.
        Guest waiting = d.prisoners[1];
        int energy = d.energy;
        // Filling slots 2 and 3 far ahead leaves prisoner 1 as the only one that can reach a
        // deadline. Starting it 30 ticks back puts its 40-tick deadline 10 ticks away.
        GameDriver.atomically(() -> {
            for (int i = 2; i < 4; i++) {
                d.prisoners[i].firstValue = 110;
                d.prisoners[i].arrivalTime = d.tick + 100000;
            }
            waiting.arrivalTime = d.tick - 30;
            d.steps = 0;
        });
        GameDriver.waitFor("the first deadline", () -> d.energy == energy - 1);
        GameDriver.waitFor("the second deadline", () -> d.energy == energy - 2);
        // When the prisoner leaves, its Guest is cleared and slot 1 then holds a different object.
        GameDriver.waitFor("the prisoner to leave", () -> waiting.firstValue == 0 && d.prisoners[1] != waiting);

        // The HUD marks a change of demon level or score.
        GameDriver.atomically(() -> {
            d.score += 30;
            d.energy -= 3;
            // drawHud records the change since its last draw, so this draw stores -3 in
            // levelDeltas[1] and +30 in scoreDeltas[1].
            GameScreen.drawHud(game, Image.createImage(176, 208).getGraphics());
            assertEquals(-3, d.levelDeltas[1]);
            assertEquals(30, d.scoreDeltas[1]);
        });

        // Left moves the selection along the queue; fire takes that prisoner to judgement.
        GameDriver.key(-3, "the second in the queue", () -> d.guestIndex == 1);
        // Slot 1 is given a prisoner (value 120) before fire, so the selected entry is occupied.
        GameDriver.atomically(() -> d.prisoners[1].firstValue = 120);
        GameDriver.key(-5, "judgement", on(42));
        // Judgement from the queue sets inBattle and firstFlag on the chosen prisoner only,
        // leaving prisoner 0 unmarked.
        assertTrue(d.inBattle);
        assertNotEquals(0, d.prisoners[1].firstFlag);
        assertEquals(0, d.prisoners[0].firstFlag);
    }

    @Test
    public void aDayEndsEvery20StepsWithTheShopOfferAndAWeekWithItsResult() {
        start(false);
        // The clock is set just short of the point where the day gauge's next frame is due.
        GameDriver.atomically(() -> { d.steps = 4; d.stepTicks = 49; });
        GameDriver.waitFor("the day gauge to move", () -> d.gaugeFrame == 1);
        // With steps 19 and stepTicks 199, the day's end is a tick away, and it raises dialog 1,
        // the shop offer.
        GameDriver.atomically(() -> { d.steps = 19; d.stepTicks = 199; });
        GameDriver.waitFor("the day to end", () -> d.dialog == 1);
        int paused = d.stepTicks;
        int tick = d.tick;
        GameDriver.waitFor("the cave clock to run on", () -> d.tick > tick + 5);
        // While the offer is open, the cave clock runs on but stepTicks holds. The day count
        // battleCount has become 1 and the gauge is back at frame 0.
        assertEquals("the day waits for an answer", paused, d.stepTicks);
        assertEquals(1, d.battleCount);
        assertEquals(0, d.gaugeFrame);
        // '2' refuses the offer and the day clock resumes; on the next day end, '1' takes the
        // offer to shop screen 43 instead.
        GameDriver.key(50, "the offer refused", () -> d.dialog == 0);
        GameDriver.waitFor("the day to run again", () -> d.stepTicks > paused);

        GameDriver.atomically(() -> { d.steps = 19; d.stepTicks = 199; });
        GameDriver.waitFor("the next day to end", () -> d.dialog == 1);
        GameDriver.key(49, "the shop", on(43));
        GameDriver.atomically(() -> d.mode = 0); // past a sale day's greeting
        GameDriver.key(-7, "back from the shop", on(40));
        GameDriver.key(50, "the offer refused", () -> d.dialog == 0);

        // The seventh day ends with the week's result, once.
        GameDriver.atomically(() -> { d.battleCount = 5; d.steps = 19; d.stepTicks = 199; });
        GameDriver.waitFor("the week's result", on(45));
        // Screen 45 shows the result in phase 0, fire moves to the gains in phase 1, and fire
        // again returns to 40 with the day-end offer still open.
        GameDriver.key(-5, "the gains", () -> d.phase == 1);
        GameDriver.key(-5, "the gains taken", on(40));
        GameDriver.key(50, "the offer refused", () -> d.dialog == 0);
        // Letting the clock run to steps 2 on screen 40 shows the week's result does not come
        // back.
        GameDriver.waitFor("the day to run on", () -> d.steps == 2);
        assertEquals(40, game.gameState.current);
    }

    @Test
    public void theRightSoftKeyBuysAHallAndCavesOrRefuses() {
        start(false);
        // The right soft key opens the add menu; '2' offers the hall and '1' buys it, spending all
        // 1000 gold.
        GameDriver.key(-7, "the add menu", () -> d.dialog == 2);
        GameDriver.key(50, "the hall offer", () -> d.dialog == 5);
        GameDriver.key(49, "the hall bought", () -> d.dialog == 0 && d.hasBonus);
        assertEquals(0, d.gold);

        GameDriver.key(-7, "the add menu", () -> d.dialog == 2);
        // With 0 gold, '1' offers a cave and '1' again gets the refusal (dialog 3), and no cave
        // changes state.
        GameDriver.key(49, "the cave offer", () -> d.dialog == 4);
        GameDriver.key(49, "too little gold", () -> d.dialog == 3);
        assertEquals(0, d.caves[5].state);
        GameDriver.key(-5, "the refusal closed", () -> d.dialog == 0);

        GameDriver.atomically(() -> d.gold = 1000);
        GameDriver.key(-7, "the add menu", () -> d.dialog == 2);
        GameDriver.key(49, "the cave offer", () -> d.dialog == 4);
        GameDriver.key(49, "cave 6 bought, the highest free", () -> d.dialog == 0 && d.caves[5].state == 1);
        // The cave costs 1000 - 800 = 200 gold.
        assertEquals(800, d.gold);

        // With caves 1 to 5 owned too, no cave is free. flags[4] is cleared so that the level-up
        // hint has not yet been shown.
        GameDriver.atomically(() -> {
            for (int i = 0; i < 5; i++) {
                d.caves[i].state = 1;
            }
            d.flags[4] = false;
        });
        GameDriver.key(-7, "the add menu", () -> d.dialog == 2);
        GameDriver.key(49, "the cave offer", () -> d.dialog == 4);
        GameDriver.key(49, "no free cave", () -> d.dialog == 12);
        assertEquals(800, d.gold);
        GameDriver.key(-5, "closed", () -> d.dialog == 0);
        // Closing it leaves the level-up hint still to come.
        GameDriver.atomically(() -> d.level = 1);
        // Raising level to 1 after the notice is closed brings hint 11.
        GameDriver.waitFor("hint 11", () -> d.dialog == 11);
    }

    @Test
    public void theHintsShowOnceAndHoldTheDayAndArrivals() {
        start(true);
        // With hints on, hint 10 opens at once because a new game's 1000 gold is above 250.
        GameDriver.waitFor("hint 10, gold above 250", () -> d.dialog == 10);
        int steps = d.stepTicks;
        int tick = d.tick;
        // While the hint is open the cave clock runs on, but stepTicks and the prisoner queue
        // hold.
        GameDriver.waitFor("the cave clock", () -> d.tick > tick + 50);
        assertEquals(steps, d.stepTicks);
        assertEquals(0, d.prisoners[0].firstValue);
        GameDriver.key(-5, "hint 10 closed", () -> d.dialog != 10 && d.flags[3]);

        GameDriver.waitFor("hint 8 with the first prisoner", () -> d.dialog == 8, 20000);
        // Hint 8 closes with the right soft key as well, and once flags[0] is set a later prisoner
        // brings no hint.
        GameDriver.key(-7, "hint 8 closed", () -> d.dialog != 8 && d.flags[0]);
        GameDriver.atomically(() -> { d.prisoners[0].firstValue = 0; d.steps = 0; });
        GameDriver.waitFor("another prisoner", () -> d.prisoners[0].firstValue != 0, 20000);
        assertNotEquals(8, d.dialog);

        // A cave occupied since 12 ticks ago is close to failing, which raises hint 9.
        GameDriver.atomically(() -> { d.caves[6].state = 2; d.caves[6].startTime = d.tick - 12; });
        GameDriver.waitFor("hint 9, a cave about to fail", () -> d.dialog == 9);
        GameDriver.key(-5, "hint 9 closed", () -> d.dialog != 9 && d.flags[2]);
    }

    @Test
    public void upFlashesAndTheFlashEnds() {
        start(false);
        // Up starts the flash; the wait accepts either flashState 2 or a running flashTimer. When
        // the flash ends, flashTimer is left at 7.
        GameDriver.key(-1, "the flash", () -> d.flashState == 2 || d.flashTimer > 0);
        GameDriver.waitFor("the flash to end", () -> d.flashState == 0);
        assertEquals(7, d.flashTimer);
    }

    @Test
    public void eachKeyReachesItsScreenAndComesBack() {
        start(false);
        GameDriver.key(42, "the info box", on(44));
        back(-7);
        GameDriver.key(35, "the hell-level guide", on(49));
        back(35);
        // '0' opens tool screen 48 in view mode, sellStep 2, unlike sellStep 0 from a room and 1
        // from the shop.
        GameDriver.key(48, "the tools, to view", () -> game.gameState.current == 48 && d.sellStep == 2);
        back(-7);
        // The menu opens on the frame of a prisoner's deadline and a cave's failure: each costs
        // once, though the menu paints this scene again and again with the clock stopped.
        int energy = d.energy;
        GameDriver.atomically(() -> {
            d.prisoners[0].firstValue = 110;
            // tick + 1 - 40 and tick + 1 - 32 put the prisoner's 40-tick deadline and the cave's
            // 32-tick failure on the next frame, the one in which pendingValue's key is handled.
            d.prisoners[0].arrivalTime = d.tick + 1 - 40;
            d.caves[0].state = 2;
            d.caves[0].startTime = d.tick + 1 - 32;
            HellKing.pendingValue = -6; // the left soft key, handled after the next frame
        });
        GameDriver.waitFor("the in-game menu", () -> game.currentScreen instanceof GameMenuCanvas && game.gameState.mode == 6);
        // The pause lets the menu repaint many times; energy must still drop only 1 for the
        // deadline and 4 for the failed cave.
        GameDriver.sleep(400);
        assertEquals(energy - 1 - 4, d.energy);
        GameDriver.key(-7, "back from the menu", () -> game.currentScreen instanceof GameScreen && game.gameState.mode == 4);
        assertEquals(40, game.gameState.current);
        // Once the menu closes, the clock runs again and the failed cave ends at state 0, no
        // longer owned.
        GameDriver.waitFor("the failed cave to blow up and be lost", () -> d.caves[0].state == 0);
        GameDriver.draw(game);
        GameDriver.key(55, "the room of cave 7, owned and empty", on(41));
        back(-7);

        // Cave 1 is lost: its key does nothing.
        GameDriver.key(49);
        GameDriver.key(42, "the info box", on(44));
        assertEquals(6, d.selectedRoom);
        back(-7);

        // An occupied cave pressed before its time: a strike, and on to judgement.
        GameDriver.atomically(() -> { d.caves[6].state = 2; d.caves[6].startTime = d.tick; d.caves[6].guest.firstValue = 110; d.caves[6].guest.firstFlag = 1; });
        GameDriver.key(55, "judgement of cave 7", on(42));
        assertFalse(d.inBattle);
        assertEquals(1, d.caves[6].dirtLevel);
        assertEquals(3, d.caves[6].guest.thirdFlag);
    }
}
