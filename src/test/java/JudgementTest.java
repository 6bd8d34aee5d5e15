/*
 * Drives a running HellKing through screen 42, where a queued prisoner is judged or a finished
 * cave is collected, and checks what each step leaves in GameData. Helpers put a prisoner at the
 * head of the queue, or age cave index 6 past its timer. GameDriver then presses keys and waits on
 * conditions, and fields the running game also uses are written inside GameDriver.atomically. The
 * later tests call DungeonLogic directly to pin down the payout, roll, battle-result, queue and
 * dialog rules without going through the screens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Screen 42: judging a queued prisoner, collecting a cave, handing over a room key. */
public class JudgementTest {

    /** A new game at screen 40, the screen-40 hints seen and the day clock rewound. */
    private static HellKing game() {
        HellKing g = GameDriver.hintsSeen(GameDriver.newGame(), 0, 2, 3, 4);
        // steps is written through GameDriver.atomically, like every field the running game also
        // touches in these tests.
        GameDriver.atomically(() -> g.gameData.steps = 1);
        return g;
    }

    private static void screen(HellKing g, int id) {
        // Blocks in GameDriver.waitFor until the game's current screen number equals id.
        GameDriver.waitFor("screen " + id, () -> g.gameState.current == id);
    }

    /** A prisoner with this code arrives first in the queue; fire on him opens 42. */
    private static Guest judge(HellKing g, int code) {
        // code goes into firstValue, the value the queue, the script and calcBattleResult key on.
        Guest p = new Guest();
        p.firstValue = code;
        GameDriver.atomically(() -> {
            // arrivalTime is set to the current tick so his queue timer starts now; guestIndex 0
            // points the judgement at slot 0, which he takes over.
            p.arrivalTime = g.gameData.tick;
            g.gameData.guests[0] = p;
            g.gameData.guestIndex = 0;
        });
        // Fire (-5) on screen 40, with him selected, must reach screen 42.
        GameDriver.key(g, -5, 42);
        // A non-zero first value byte in dialog entry 0 shows his speech has been parsed, so
        // callers can read and page through it.
        GameDriver.waitFor("his speech", () -> g.gameData.dialogEntries[0].valueBytes[0] != 0);
        return p;
    }

    private static void gone(HellKing g, Guest p) {
        // Compares by identity, so another Guest with equal fields left in the queue still passes.
        for (Guest q : g.gameData.guests) {
            assertTrue("he left the queue", q != p);
        }
    }

    /** Cave 7 occupied by prisoner 100, done with this result; tools: kind 2 at 100, kind 1 at 12. */
    private static SaveData doneCave(HellKing g, int result) {
        // rooms[6] is the seventh cave; its guest gets code 100 and flag 1, and thirdFlag holds
        // the result the collection pays for.
        SaveData r = g.gameData.rooms[6];
        GameDriver.atomically(() -> {
            r.guest = new Guest();
            r.guest.firstValue = 100;
            r.guest.firstFlag = 1;
            r.guest.thirdFlag = (byte) result;
            // Slot 0 holds a kind-2 tool at 100 and slot 1 a kind-1 tool at 12, low enough that
            // one collection's wear empties it, as the paid-cave test asserts.
            r.slots[0].kind = 2;
            r.slots[0].payload = 100;
            r.slots[1].kind = 1;
            r.slots[1].payload = 12;
            // State 2 is an occupied cave; duration 0 lets the wait below see when screen 40 fills
            // it in.
            r.state = 2;
            r.duration = 0;
        });
        GameDriver.waitFor("screen 40 to time the cave", () -> r.duration != 0);
        // Backdating startTime by duration + 1 puts the cave one tick past its time, e.g. tick 500
        // and duration 30 gives startTime 469.
        GameDriver.atomically(() -> r.startTime = g.gameData.tick - r.duration - 1);
        // 55 is the digit 7, selecting the seventh cave; a finished cave opens screen 42 for
        // collection.
        GameDriver.key(g, 55, 42);
        GameDriver.waitFor("the result speech", () -> g.gameData.dialogEntries[0].valueBytes[0] != 0);
        return r;
    }

    @Test
    public void fireShowsThePrisonerAndPagesThroughHisSpeech() {
        HellKing g = game();
        GameData d = g.gameData;
        GameDriver.atomically(() -> {
            // Both script lines for code 100 carry the same two pages, so whichever line the game
            // picks, page one reads "first" and page two "second".
            d.script = "100|00|0|first|1|second|\r\n100|10|0|first|1|second|\r\n";
            ResultRenderer.loadResultImages(g); // a stage result came and went: its own background
            ResultRenderer.releaseResultImages(g);
        });
        judge(g, 100);
        GameDriver.draw(g);
        assertNotNull("his picture", d.guestImage);
        assertNotNull("his badge", d.badgeImage);
        assertEquals("first", d.currentText);
        // Each fire press advances dialogStage; after the last page finished is set and the 1-9 /
        // 0 panel is drawn.
        GameDriver.key(-5, "the second page", () -> d.dialogStage == 2);
        GameDriver.draw(g);
        assertEquals("second", d.currentText);
        GameDriver.key(-5, "the 1-9 / 0 panel", () -> d.finished);
        GameDriver.draw(g);
    }

    @Test
    public void aDigitPlacesHimInAnEmptyCaveAndTheRoomShowsIt() {
        HellKing g = game();
        GameData d = g.gameData;
        SaveData cave = d.rooms[6];
        GameDriver.atomically(() -> {
            // A kind-2 tool is the one prisoner 100 fears; selectedSlotIndex -1 lets the assertion
            // below show that screen 41 chose slot 0.
            cave.slots[0].kind = 2;
            d.selectedSlotIndex = -1;
        });
        Guest p = judge(g, 100);
        GameDriver.key(-5, "the end of his speech", () -> d.finished);
        // Reading tick before the key bounds the cave's startTime between this value and the tick
        // after placement.
        int before = d.tick;
        GameDriver.key(55, "the cave taken", () -> cave.state == 2);
        GameDriver.draw(g);
        screen(g, 40);
        assertEquals("41 showed his tool at work", 0, d.selectedSlotIndex);
        assertSame(p, cave.guest);
        // thirdFlag now holds the battle result for a feared kind-2 tool at difficulty 0, which
        // calcBattleResult gives as 2.
        assertEquals("he fears the tool, difficulty 0", 2, p.thirdFlag);
        assertTrue(cave.startTime >= before && cave.startTime <= d.tick);
        gone(g, p);
    }

    @Test
    public void aTooDirtyCaveRefusesHim() {
        HellKing g = game();
        GameData d = g.gameData;
        // Dirt level 6 makes cave 7 refuse him: it stays in state 1 and he stays first in the
        // queue.
        GameDriver.atomically(() -> d.rooms[6].dirtLevel = 6);
        Guest p = judge(g, 100);
        // Key 55 returns to screen 40 with dialog 6 open instead of placing him.
        GameDriver.key(g, 55, 40);
        assertEquals("dialog 'room too dirty'", 6, d.dialog);
        assertEquals(1, d.rooms[6].state);
        assertSame(p, d.guests[0]);
        GameDriver.draw(g);
    }

    @Test
    public void zeroSendsAnOrdinaryPrisonerAwayWithOrWithoutAKey() {
        HellKing g = game();
        GameData d = g.gameData;
        // Runs once with no key and once with one; either way 48, the digit 0, refuses prisoner
        // 110, sets phase 10 and leaves keys at 0, and only his reply label differs.
        for (int keys = 0; keys < 2; keys++) {
            int k = keys;
            GameDriver.atomically(() -> d.keys = k);
            Guest p = judge(g, 110);
            GameDriver.key(48, "phase 10", () -> d.phase == 10);
            assertEquals(0, d.keys);
            assertEquals(k == 0 ? "可恶" : "谢谢", d.dialogEntries[0].label);
            GameDriver.draw(g);
            int energy = d.energy;
            // Fire on the reply returns to screen 40 and costs 5 energy.
            GameDriver.key(g, -5, 40);
            assertEquals(energy - 5, d.energy);
            gone(g, p);
        }
    }

    @Test
    public void aKeyToASpecialVisitorStartsTheRollAndAKeyStopsIt() {
        HellKing g = game();
        GameData d = g.gameData;
        GameDriver.atomically(() -> d.keys = 1);
        Guest p = judge(g, 170);
        // With a key held, 0 on special visitor 170 opens the greeting (phase 1) instead of a
        // refusal.
        GameDriver.key(48, "the greeting", () -> d.phase == 1);
        GameDriver.draw(g);
        int energy = d.energy;
        GameDriver.key(-5, "the prompt", () -> d.phase == 3);
        assertEquals(energy + 10, d.energy);
        GameDriver.draw(g);
        GameDriver.key(-5, "the roll", () -> d.phase == 4);
        int frame = d.animFrame;
        // A change in animFrame shows the roll is animating on the game's loop thread.
        GameDriver.waitFor("the eight slots to cycle", () -> d.animFrame != frame);
        GameDriver.draw(g);
        GameDriver.atomically(() -> Arrays.fill(d.rollResults, (byte) 0)); // no hall: reads like 4 and 5
        int gold = d.gold;
        int day = d.battleCount;
        GameDriver.key(-5, "the loop thread to stop the roll", () -> d.phase == 5);
        GameDriver.draw(g);
        // Fire settles outcome 0 without a hall, costing 50 gold as in the roll table, ends the
        // day (battleCount + 1) and returns to screen 40.
        GameDriver.key(g, -5, 40);
        assertEquals(gold - 50, d.gold);
        assertEquals(day + 1, d.battleCount);
        assertTrue("phase 2 would send screen 45 to the stage result", d.phase != 2);
        gone(g, p);
    }

    @Test
    public void hashStarAndTheRightSoftKeyLeaveTheJudgement() {
        HellKing g = game();
        Guest p = judge(g, 100);
        // 35 is '#', opening screen 49, and fire comes back to 42; 42 is '*', opening the info box
        // 44, and the right soft key (-7) comes back.
        GameDriver.key(g, 35, 49);
        GameDriver.key(g, -5, 42);
        GameDriver.draw(g);
        GameDriver.key(g, 42, 44);
        GameDriver.key(g, -7, 42);
        GameDriver.draw(g);
        // Resetting arrivalTime restarts his queue timer before the last exit, so the assertion
        // sees only the effect of the right soft key.
        GameDriver.atomically(() -> p.arrivalTime = g.gameData.tick);
        GameDriver.key(g, -7, 40);
        assertSame("still waiting", p, g.gameData.guests[0]);
    }

    @Test
    public void collectingAPaidCaveWearsItsToolsAndRaisesTheDemon() {
        HellKing g = game();
        GameData d = g.gameData;
        // Streak 1 becomes 2 after this paid result, which also opens the streak hint stored in
        // flags[5].
        GameDriver.atomically(() -> d.streak = 1);
        int gold = d.gold;
        int energy = d.energy;
        SaveData cave = doneCave(g, 2);
        assertEquals("服了", d.dialogEntries[0].label);
        GameDriver.draw(g);
        GameDriver.key(-5, "the payout", () -> d.successes == 1);
        // goldTable[1][0] and goldTable[0][0] are the entries for the kind-2 and kind-1 tools at
        // level 0; result 2 doubles their sum.
        assertEquals("result 2 pays twice", gold + 2 * (d.goldTable[1][0] + d.goldTable[0][0]), d.gold);
        assertEquals(100 - d.damageTable[1][0], cave.slots[0].payload);
        assertEquals("worn out", 0, cave.slots[1].kind);
        // Two tools used, so energy rises by 2.
        assertEquals("a level per tool", energy + 2, d.energy);
        assertEquals(1, d.successes);
        assertEquals(2, d.streak);
        GameDriver.draw(g);
        screen(g, 40);
        assertTrue("the streak hint, once", d.flags[5]);
        // State 1 marks the cave empty again, ready for a new prisoner.
        assertEquals(1, cave.state);
    }

    @Test
    public void aLongStreakEarnsARoomKey() {
        HellKing g = game();
        GameData d = g.gameData;
        // A streak of 5 plus this paid result earns a key: keys becomes 1 and streak resets to 0.
        GameDriver.atomically(() -> d.streak = 5);
        doneCave(g, 2);
        // The wait accepts either the panel's finished flag or the key itself, whichever the loop
        // sets first.
        GameDriver.key(-5, "the key panel", () -> d.finished || d.keys == 1);
        GameDriver.draw(g);
        screen(g, 40);
        assertEquals(1, d.keys);
        assertEquals(0, d.streak);
    }

    @Test
    public void thePayoutFollowsTheResultAndTheDifficulty() {
        HellKing g = game();
        GameData d = g.gameData;
        int sum = d.goldTable[0][0]; // one fresh tool of kind 1
        // result, difficulty, gold, demon level change
        int[][] cases = {{6, 3, 4 * sum, 3}, {1, 2, sum, 2}, {5, 0, sum / 2, -6 + 1}, {4, 2, sum / 2, -12 + 2},
            {3, 3, sum / 2, -18 + 3}};
        // Results 6 and 1 are successes paying 4 and 1 times the tool's gold; results 5, 4 and 3
        // pay half and take 6, 12 and 18 energy; every case also adds its difficulty to energy,
        // and only result 6 starts a streak.
        for (int[] c : cases) {
            GameDriver.atomically(() -> {
                SaveData r = d.rooms[6];
                r.guest.thirdFlag = (byte) c[0];
                r.slots[0].kind = 1;
                r.slots[0].payload = 100;
                r.state = 2;
                d.selectedRoom = 6;
                d.difficulty = (byte) c[1];
                d.inBattle = false;
                d.streak = 0;
                int gold = d.gold;
                int energy = d.energy;
                // Fire through handleKey runs one collection per case without screens; each case
                // first resets the cave to state 2 with a fresh kind-1 tool at 100.
                DungeonLogic.handleKey(g, -5);
                assertEquals("result " + c[0], gold + c[2], d.gold);
                assertEquals("result " + c[0], energy + c[3], d.energy);
                assertEquals(100 - d.damageTable[0][0], r.slots[0].payload);
                assertEquals(c[0] == 6 ? 1 : 0, d.streak);
                assertEquals(1, r.state);
            });
        }
        // Over the five cases, results 6 and 1 add two successes and results 5, 4 and 3 add three
        // failures.
        assertEquals("successes", 2, d.successes);
        assertEquals("failures", 3, d.failures);
    }

    @Test
    public void theRollPaysWhatItsOutcomeSays() {
        HellKing g = game();
        GameData d = g.gameData;
        // outcome, hall built, gold change, grade of an item of kind rank + 1 (-1: none)
        int[][] cases = {{0, 1, 200, -1}, {0, 0, -50, -1}, {2, 0, 400, -1}, {4, 0, -50, -1}, {6, 0, 0, 0}, {8, 0, 0, 2}};
        // Outcome 0 pays 200 with the hall and costs 50 without; 2 pays 400; 4 costs 50; 6 and 8
        // pay no gold but give a kind-5 item of grade 0 or 2.
        for (int[] c : cases) {
            GameDriver.atomically(() -> {
                // Visitor 170 is put back in slot 0 each time, because every settled roll clears
                // firstValue, as the last assertion shows.
                d.guests[0].firstValue = 170;
                d.guestIndex = 0;
                d.inBattle = false;
                d.phase = 5;
                // The outcome is written at the current animFrame, the slot the roll stopped on.
                d.rollResults[d.animFrame] = (byte) c[0];
                d.hasBonus = c[1] == 1;
                d.rank = 4;
                int gold = d.gold;
                // units counts items of kind 5 (rank 4 + 1) at the case's grade before and after;
                // cases with grade -1 expect no new item.
                int tools = GameDriver.units(g, 5, c[3]);
                DungeonLogic.handleKey(g, -5);
                assertEquals("outcome " + c[0], gold + c[2], d.gold);
                assertEquals("outcome " + c[0], tools + (c[3] < 0 ? 0 : 1), GameDriver.units(g, 5, c[3]));
                assertEquals(0, d.guests[0].firstValue);
            });
        }
    }

    @Test
    public void calcBattleResultFollowsTheToolsAndTheDifficulty() {
        HellKing g = game();
        GameData d = g.gameData;
        Guest p = new Guest();
        p.firstValue = 100; // fears kind 2; kind 3 is blocked for him
        p.firstFlag = 1; // threshold 30
        SaveData s = new SaveData();
        // Five empty slots, filled one by one below to move the power across the thresholds.
        for (int i = 0; i < 5; i++) {
            s.slots[i] = new ItemSlot();
        }
        assertEquals("no feared tool", 5, DungeonLogic.calcBattleResult(g, p, s));
        s.slots[0].kind = 2; // power 24
        assertEquals(2, DungeonLogic.calcBattleResult(g, p, s));
        d.difficulty = 1;
        assertEquals("under the threshold", 1, DungeonLogic.calcBattleResult(g, p, s));
        s.slots[1].kind = 8; // +36
        assertEquals(2, DungeonLogic.calcBattleResult(g, p, s));
        // At difficulty 2 the blocked kind 3 decides the result, 4, even though the power of 60 is
        // high enough.
        d.difficulty = 2;
        s.slots[2].kind = 3;
        assertEquals("a blocked tool", 4, DungeonLogic.calcBattleResult(g, p, s));
        // Difficulty 3 gives 6 only for power in 31..40; below that window gives 1 and above it
        // gives 2.
        d.difficulty = 3;
        s.slots[1].kind = 0;
        s.slots[2].kind = 0;
        s.slots[0].level = 1; // power 34, in 31..40
        assertEquals(6, DungeonLogic.calcBattleResult(g, p, s));
        s.slots[0].level = 0; // power 24
        assertEquals("under the window", 1, DungeonLogic.calcBattleResult(g, p, s));
        s.slots[1].kind = 8; // power 60
        assertEquals("over the window", 2, DungeonLogic.calcBattleResult(g, p, s));
    }

    @Test
    public void speechWrapsAWordWiderThanTheBoxAfterALineBreakOrAWrap() {
        HellKing g = GameDriver.start();
        // The words after the line break and after the wrap are wider than the 100-pixel box, so
        // the call must break inside a word; the test passes if drawing returns.
        g.drawWrappedText(Image.createImage(176, 208).getGraphics(), "OK\nABCDEFGHIJ KLMNOPQRSTU V", 0, 0, 100, 80);
    }

    @Test
    public void removeSlotShiftsTheQueueFromAnyOfItsFourPlaces() {
        HellKing g = GameDriver.start();
        Guest[] q = g.gameData.guests;
        for (int i = 0; i < 4; i++) {
            // before is a copy taken before each removal: slots below i stay, slots above move
            // down one, and the freed last slot has firstValue 0, unlike the removed guest marked
            // 100.
            Guest[] before = q.clone();
            before[i].firstValue = 100;
            DungeonLogic.removeSlot(g, i);
            for (int j = 0; j < 3; j++) {
                assertSame(before[j < i ? j : j + 1], q[j]);
            }
            assertEquals("the removed one is gone", 0, q[3].firstValue);
        }
    }

    @Test
    public void theShippedChatHasASpeechForEveryCodeTheGameAsksFor() {
        HellKing g = GameDriver.start();
        DialogEntry[] e = g.gameData.dialogEntries;
        // Codes above 150 also answer asks 7 and 0; codes below 160 have ten variants with five
        // ids each, v * 10 + c, e.g. variant 3 result 2 is id 32.
        for (int code = 100; code <= 180; code += 10) {
            // key given, no key, refused (visitors); per variant: speech, results 1/2/6, 3, 5, 4
            int[] asks = code > 150 ? new int[] {5, 6, 7, 0} : new int[] {5, 6};
            for (int ask : asks) {
                DungeonLogic.parseDialog(g, code, ask, e);
                // A first value byte of 1 after parseDialog means the entry for that code and id
                // was found.
                assertEquals(code + "|" + ask, 1, e[0].valueBytes[0]);
            }
            for (int v = 0; v < 10 && code < 160; v++) {
                for (int c = 0; c < 5; c++) {
                    DungeonLogic.parseDialog(g, code, v * 10 + c, e);
                    assertEquals(code + "|" + (v * 10 + c), 1, e[0].valueBytes[0]);
                }
            }
        }
        DungeonLogic.parseDialog(g, 130, 73, e);
        assertEquals("a code ending in 3 serves every variant", "没用", e[0].label);
    }
}
