import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs GameMidlet in MicroEmulator's headless host and plays it with the phone's keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    static ListMenuScreen menu;

    @BeforeClass
    public static void start() throws Exception {
        // The host starts once for all tests and reads the MIDlet's properties from test.jad.
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad",
                "src/test/resources/test.jad", "GameMidlet" });
        waitFor(ListMenuScreen.class);
    }

    @Before
    public void backToMenu() throws Exception {
        GameText.goToMenu();
        menu = (ListMenuScreen) waitFor(ListMenuScreen.class);
    }

    static Screen waitFor(Class type) throws Exception {
        for (int i = 0; i < 200; i++) {
            Screen screen = Screen.currentScreen;
            // Waits for the slide to finish too. Gives up after 200 × 50 ms, which is 10 s.
            if (type.isInstance(screen) && Screen.transitionOffset == 0)
                return screen;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getName() + " but " + Screen.currentScreen);
    }

    static void await(java.util.function.BooleanSupplier condition) throws Exception {
        // Gives up after 300 × 50 ms, which is 15 s.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    static void press(int key) throws Exception {
        // Waits out Screen.inputBlockUntil. The key then goes to the canvas from the test thread,
        // not the event thread.
        while (Screen.inputBlockUntil >= System.currentTimeMillis())
            Thread.sleep(20);
        GameText.canvas.keyPressed(key);
    }

    static Screen choose(int row, Class type) throws Exception {
        menu.selectedIndex = row;
        // -6 is the left soft key.
        press(-6);
        return waitFor(type);
    }

    static ListScreen showAnswers() throws Exception {
        waitFor(StartScreen.class);
        await(() -> StartScreen.loadState >= 2);
        press(-6);
        ListScreen list = (ListScreen) waitFor(ListScreen.class);
        await(() -> list.startTime != 0L);
        return list;
    }

    @Test
    public void startEndsOnTheMainMenu() throws Exception {
        for (int i = 0; i < menu.lines.length; i++)
            assertEquals(GameText.getString(GameText.menuTable[0][i]), menu.lines[i]);
        assertEquals("One player", menu.lines[0]);
        // The soft keys are 0 and 10, and 10 exits the game.
        assertArrayEquals(new int[] { 0, 10 }, menu.softKeyCodes);
        press(-2);
        assertEquals(1, menu.selectedIndex);
        // Going up from row 0 wraps round to the last row, 7.
        press(-1);
        press(-1);
        assertEquals(7, menu.selectedIndex);
    }

    @Test
    public void aSetLoadsAndIsSaved() throws Exception {
        OptionsMenuScreen sets = (OptionsMenuScreen) choose(2, OptionsMenuScreen.class);
        sets.selectedIndex = 2;
        press(-6);
        TextScreen loaded = (TextScreen) waitFor(TextScreen.class);
        assertEquals(GameText.getString(59), loaded.lines[0]);
        // Choosing set 3 (row 2) also sets level 3.
        assertEquals(3, GameText.level);
        assertTrue(GameText.questions[0].startsWith("What is the capital of France?\nParis\n"));
        assertEquals(GameText.questions.length, GameText.orderData.length);
        assertArrayEquals(GameText.orderData, RecordStore.readRecord("order"));
        // Cleared first, so the 3 that follows can only have come from the saved record.
        GameText.level = 0;
        BootScreen.loadSettings();
        assertEquals(3, GameText.level);
        press(-6);
        assertSame(sets, waitFor(OptionsMenuScreen.class));
        // A set that isn't there says so and leaves the questions as they were
        String[] questions = GameText.questions;
        // There is no set 9, so loading fails with loadIndex -1.
        new DataLoadScreen(9).show();
        DataLoadScreen failed = (DataLoadScreen) waitFor(DataLoadScreen.class);
        await(() -> failed.loadIndex == -1);
        assertSame(questions, GameText.questions);
        assertEquals(3, GameText.level);
    }

    @Test
    public void bootReadsBackSettingsAndHighScores() throws Exception {
        ListMenuScreen settings = (ListMenuScreen) choose(3, ListMenuScreen.class);
        int sound = GameText.soundOn;
        press(-6);
        assertEquals(1 - sound, GameText.soundOn);
        HighScores.playerName = "ANNA";
        HighScores.highNames[0] = "ANNA";
        HighScores.highScores[0] = 9000;
        BootScreen.saveHighScores();
        GameText.soundOn = sound;
        HighScores.resetHighScores();
        HighScores.playerName = null;
        BootScreen boot = new BootScreen();
        // Two ticks from stage 17 read back the settings and the high scores.
        boot.stage = 17;
        boot.onTick();
        boot.onTick();
        assertEquals(1 - sound, GameText.soundOn);
        assertEquals("ANNA", HighScores.playerName);
        assertEquals("ANNA", HighScores.highNames[0]);
        assertEquals(9000, HighScores.highScores[0]);
        // A record with level 0 is unusable: the settings go back to their defaults
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.write(4);
        out.writeLong(77L);
        out.write(3);
        out.write(0);
        RecordStore.writeRecord(buffer.toByteArray(), "set");
        BootScreen.loadSettings();
        assertEquals(1, GameText.level);
        assertEquals(-1, GameText.lastSlot);
        assertEquals(0L, GameText.lastTime);
        assertEquals(0, GameText.rank);
        // A stage that fails is passed over, so the boot still reaches the menu
        GameText.level = 9;
        boot.stage = 20;
        boot.onTick();
        assertEquals(21, boot.stage);
        assertNull(DataLoadScreen.loaderThread);
        GameText.level = 1;
    }

    static void answer(ListScreen list, int shift) throws Exception {
        // Keys '1' to '4' pick answers. A shift of 0 picks the right one, and a shift of 1 picks
        // the next one round, which is wrong.
        press('1' + (list.correctIndex + shift) % 4);
        await(() -> list.phase == 5);
    }

    @Test
    public void onePlayerAnswersScoreByTheRules() throws Exception {
        choose(0, IntroScreen.class);
        press(-6);
        answer(showAnswers(), 0);
        assertEquals(1, GameText.questionNumber);
        // A right answer scores at least 100 and at most 1000 for each difficulty step.
        assertTrue(GameText.scores[0] >= 100 && GameText.scores[0] <= 1000 * GameText.difficulty);
        assertEquals(1, GameText.scores[1]);
        assertTrue(GameText.starCount() > 0);
        int points = GameText.scores[0];
        press(-6);
        answer(showAnswers(), 1);
        assertEquals(2, GameText.questionNumber);
        // A wrong answer clears the stars and leaves the points as they were.
        assertEquals(0, GameText.starCount());
        assertEquals(points, GameText.scores[0]);
        assertEquals(1, GameText.scores[1]);
        press(-6);
        ListScreen late = showAnswers();
        // Moves the start back 15 s, so the answer time has run out.
        late.startTime -= 15000L;
        waitFor(ResultScreen.class);
        assertEquals(1, late.phase);
        press(-6);
        waitFor(StartScreen.class);
        assertEquals(points, GameText.scores[0]);
        assertEquals(1, GameText.scores[1]);
        // Quit leads back to the main menu
        press(-7);
        waitFor(ListMenuScreen.class);
    }

    @Test
    public void twoPlayersTakeTurnsAndTheResultNamesTheWinner() throws Exception {
        choose(1, IntroScreen.class);
        press(-6);
        answer(showAnswers(), 0);
        press(-6);
        CountdownScreen turn = (CountdownScreen) waitFor(CountdownScreen.class);
        // After player 0 answers, player 1 takes the same question, with the turn variant 0.
        assertEquals(1, GameText.playerIndex);
        assertEquals(1, GameText.questionNumber);
        assertEquals(0, turn.variant);
        press(-6);
        answer(showAnswers(), 1);
        // Jumping to question 9 makes the next round the last one.
        GameText.questionNumber = 9;
        press(-6);
        assertEquals(1, ((CountdownScreen) waitFor(CountdownScreen.class)).variant);
        assertTrue(GameText.scores[0] > 0);
        // Player 1 answered wrongly, so player 2's points, at scores[2], stay 0.
        assertEquals(0, GameText.scores[2]);
        press(-6);
        TextScreen result = (TextScreen) waitFor(TextPage.class);
        assertEquals("Player 1 wins!", result.lines[0]);
        GameText.scores[2] = GameText.scores[0];
        assertEquals("It's a draw!", Screen.createScoreResult().lines[0]);
        GameText.scores[2]++;
        assertEquals("Player 2 wins!", Screen.createScoreResult().lines[0]);
        press(-6);
        waitFor(ListMenuScreen.class);
    }

    static void finishOnePlayerGame(int score) throws Exception {
        GameText.players = 1;
        // Puts in a final score and goes straight to the end-of-game countdown.
        GameText.scores = new int[] { score, 0, 0, 0 };
        Screen.closeScreen(new CountdownScreen(43, 1));
        waitFor(CountdownScreen.class);
        press(-6);
        waitFor(TextScreen.class);
        press(-6);
    }

    @Test
    public void aHighScoreTakesItsPlaceUnderAName() throws Exception {
        // A fresh table of 5000 to 1000, so 4500 takes row 1 and pushes 1000 off the bottom.
        HighScores.resetHighScores();
        finishOnePlayerGame(4500);
        waitFor(MultiTapInput.class);
        // Eight presses of 0 delete every character, and an empty name is refused, so the entry
        // stays open.
        for (int i = 0; i < 8; i++)
            press('0');
        press(-6);
        assertTrue(Screen.currentScreen instanceof MultiTapInput);
        // 0 deletes, and the same key pressed again then types a new character
        press('2');
        press('3');
        press('0');
        press('3');
        press(-6);
        waitFor(LoadingScreen.class);
        assertEquals("AD", HighScores.playerName);
        assertArrayEquals(new String[] { "Player", "AD", "Player", "Player", "Player" }, HighScores.highNames);
        assertArrayEquals(new int[] { 5000, 4500, 4000, 3000, 2000 }, HighScores.highScores);
        await(() -> RecordStore.readRecord(GameText.saveTag) != null);
        press(-7);
        waitFor(ListMenuScreen.class);
        // A score below the table goes straight back to the menu
        finishOnePlayerGame(500);
        waitFor(ListMenuScreen.class);
        assertEquals(2000, HighScores.highScores[4]);
    }

    @Test
    public void phoneNumberRules() throws Exception {
        PhoneEntryScreen phone = (PhoneEntryScreen) choose(7, PhoneEntryScreen.class);
        // Twelve digits give only ten after "+7", so the number stops at 12 characters.
        for (int i = 0; i < 12; i++)
            press('5');
        assertEquals("+75555555555", phone.phoneNumber);
        // -8 deletes a character each time, but "+7" stays.
        for (int i = 0; i < 12; i++)
            press(-8);
        assertEquals("+7", phone.phoneNumber);
        for (int i = 0; i < 9; i++)
            press('5');
        // Eleven characters aren't accepted, so step remains 0.
        press(-6);
        assertEquals(0, phone.step);
        press('5');
        press(-6);
        await(() -> Screen.currentScreen != phone);
        TextScreen answer = (TextScreen) waitFor(TextScreen.class);
        // Text 77 wraps onto two lines.
        assertEquals(GameText.getString(77), answer.lines[0] + " " + answer.lines[1]);
        press(-6);
        waitFor(ListMenuScreen.class);
    }

    @Test
    public void helpScrollsAndInfoOffersItsLinkOnlyWithASessionKey() throws Exception {
        TextScreen help = (TextScreen) choose(5, TextScreen.class);
        assertEquals(GameText.getString(17), help.text);
        press(-2);
        // Each press of down scrolls one line.
        assertEquals(1, help.scrollIndex);
        press(-6);
        waitFor(ListMenuScreen.class);
        ImageMenuScreen info = (ImageMenuScreen) choose(6, ImageMenuScreen.class);
        // Soft key 5 opens the info link. Without a session key that slot is -1.
        assertEquals(5, info.softKeyCodes[0]);
        assertNotNull(info.headerImage);
        String key = GameText.sessionKey;
        GameText.sessionKey = null;
        assertEquals(-1, new ImageMenuScreen().softKeyCodes[0]);
        GameText.sessionKey = key;
    }

    // Runs last: the MIDlet ends
    @Test
    public void zExitSavesAndEndsTheMidlet() throws Exception {
        // The toggled sound setting must survive the save that exit makes, even though it is
        // changed again before reloading.
        GameText.soundOn ^= 1;
        int sound = GameText.soundOn;
        press(-7);
        GameText.soundOn ^= 1;
        BootScreen.loadSettings();
        assertEquals(sound, GameText.soundOn);
        assertEquals(GameText.getString(39), ((TextScreen) Screen.currentScreen).lines[0]);
    }
}
