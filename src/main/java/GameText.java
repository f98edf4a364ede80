/*
 * Runs the game on a full-screen canvas. run ticks the current Screen about every 20 ms and paints
 * only on request, while paint and key presses go straight to Screen.currentScreen. Static fields
 * hold what the screens share: texts, lazily loaded images, the shuffled question order, scores
 * and the star animation. A game flows through startLevel, showQuestion and finishRound between
 * turns. Once questionNumber passes 9, a countdown leads to showResults and, for a new high score,
 * to enterName. handleSoftKey routes menu and soft-key codes to these steps.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * The canvas and its loop, and the game's shared state: texts, art, records, the question sets and
 * the game itself.
 */
public class GameText extends Canvas implements Runnable {

    public static GameMidlet midlet;

    public static GameText canvas;

    public static String sessionKey;

    public static String ownerPhone;

    public static String saveTag = "name";

    /**
     * Texts by id as read from /text.txt; getString indexes this array directly.
     */
    public static String[] strings;

    // 0 the main menu, 1 the settings, 2 the question sets
    public static int[][] menuTable = { { 12, 13, 14, 15, 16, 17, 18, 19 }, { 20, 21 }, { 32, 33, 34, 35, 36 } };

    /**
     * Caches filled on first use by loadImage; an id indexes the array directly.
     */
    public static Image[] images = new Image[17];

    /**
     * Caches filled on first use by loadFrame; frame ids run from 0 to 22, one for each of the 23
     * hotspot digits below.
     */
    public static Image[] frames = new Image[23];

    // Hotspot of each frame: 0 top-left, 1 bottom-left, 2 top-right, 3 bottom-right corner pixel,
    // 4 centre
    public static final String FRAME_HOTSPOTS = "00000001230000000000444";

    public static Random random = new Random();

    public static int level;

    /**
     * Index of the last slot of orderData used; -1 means none yet, so the next question takes slot
     * 0.
     */
    public static int lastSlot = -1;

    public static long lastTime;

    public static int rank;

    public static int fifthSetOpen;

    public static int soundOn = 1;

    public static int vibeOn = 1;

    public static String[] questions;

    public static byte[] difficulties;

    /**
     * Shuffled question indexes stored as bytes; rebuildOrder writes it and showQuestion reads it.
     */
    public static byte[] orderData;

    public static Screen returnScreen;

    public static int players = 1;

    public static int playerIndex;

    public static int questionNumber;

    public static int difficulty;

    public static int state;

    // Points and right answers of player 0, then of player 1
    public static int[] scores = new int[4];

    public static int stars;

    public static int starsShown;

    /**
     * 0 while the current question's intro pause hasn't been started.
     */
    public static long introEnd;

    public static boolean cuePlayed;

    public static int countdown;

    public static int cursorTicks;

    // The row that the one-player score takes in the high score table, -1 when none
    public static int highRank = -1;

    /**
     * Stores itself in the static canvas field so that static helpers such as applyScreenChange
     * can reach it.
     */
    public GameText() {
        canvas = this;
        setFullScreenMode(true);
    }

    /**
     * Never returns. Example: a transitionOffset of 40 goes to 24, then 8, then 0 over three
     * passes, and each pass forces a repaint.
     */
    public void run() {
        Screen.switchScreen(new BootScreen());
        while (true) {
            // A slide under way asks for a redraw first, so the tick doesn't sleep
            if (Screen.transitionOffset > 0) {
                Screen.transitionOffset -= 16;
                if (Screen.transitionOffset < 0)
                    Screen.transitionOffset = 0;
                Screen.requestRedraw();
            }
            Screen.currentScreen.onTick();
            if (Screen.redrawRequested) {
                Screen.redrawRequested = false;
                repaint();
                // serviceRepaints waits for the pending paint to finish, so the next tick never
                // runs while render is still drawing.
                serviceRepaints();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        // The null check covers a paint that arrives before any screen is current.
        if (Screen.currentScreen != null)
            Screen.currentScreen.render(g);
    }

    protected void keyPressed(int keyCode) {
        Screen.currentScreen.handleInput(keyCode);
    }

    public static void applyScreenChange() {
        canvas.repaint();
    }

    public static String getString(int id) {
        return strings[id];
    }

    /**
     * Copies the resource into memory byte by byte. Any failure yields null rather than an
     * exception; a missing resource makes getResourceAsStream return null, and the read then
     * throws inside the try.
     */
    public static byte[] readResource(String name) {
        try {
            InputStream in = GameText.class.getResourceAsStream(name);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1)
                buffer.write(b);
            in.close();
            return buffer.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    // One text a line; '|' stands for a line break inside a text
    public static void loadAssets() {
        try {
            // If the text can't be read, strings keeps its old value and the fonts are still
            // loaded.
            strings = splitLines(new String(readResource("/text.txt"), "UTF-8"));
            for (int i = 0; i < strings.length; i++)
                strings[i] = strings[i].replace('|', '\n');
        } catch (Exception e) {
        }
        Screen.loadFonts();
    }

    /**
     * Splits on '\n' only, so a '\r' before it stays in the line. The last part is always added,
     * so "a\nb\n" gives "a", "b" and "".
     */
    public static String[] splitLines(String text) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf('\n', start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        String[] lines = new String[parts.size()];
        parts.copyInto(lines);
        return lines;
    }

    /**
     * Breaks each paragraph into lines no wider than width, using Screen's width helpers. Each
     * pass removes at least one character, so the loop ends even when no single character fits.
     * Example: width 20 with 6-pixel characters turns "ab cdef" into "ab", "cde" and "f".
     */
    public static String[] wrapText(String text, int fontIndex, int width) {
        Vector lines = new Vector();
        String[] paragraphs = splitLines(text);
        for (int p = 0; p < paragraphs.length; p++) {
            String rest = paragraphs[p];
            while (Screen.stringWidth(fontIndex, rest) > width) {
                // As many characters as fit, then back to the last space among them
                int end = 0;
                // end stops at the first character that overflows, so characters 0 to end-1 fit. A
                // space at index 0 isn't taken as a break point, and the text is cut at end
                // instead.
                int used = Screen.charAdvance(fontIndex, rest.charAt(0));
                while (used <= width && end + 1 < rest.length()) {
                    end++;
                    used += Screen.charAdvance(fontIndex, rest.charAt(end));
                }
                int space = rest.lastIndexOf(' ', end);
                if (space > 0) {
                    lines.addElement(rest.substring(0, space));
                    rest = rest.substring(space + 1);
                } else {
                    // When even the first character is too wide, one character is still taken so
                    // that the text gets shorter.
                    if (end == 0)
                        end = 1;
                    lines.addElement(rest.substring(0, end));
                    rest = rest.substring(end);
                }
            }
            lines.addElement(rest);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static String numberText(int n) {
        return String.valueOf(n);
    }

    public static Image createImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A failed load leaves null in the cache, so the next call tries again.
     */
    public static Image loadImage(int id) {
        if (images[id] == null)
            images[id] = createImage("/i" + id + ".png");
        return images[id];
    }

    public static Image loadFrame(int id) {
        if (frames[id] == null)
            frames[id] = createImage("/f" + id + ".png");
        return frames[id];
    }

    /**
     * Moves x,y so that the frame's hotspot lands on the given point: bit value 2 shifts left by
     * width-1, bit value 1 shifts up by height-1, and 4 centres the frame. Example: hotspot 3 on a
     * 10x6 frame drawn at (50,40) puts its top-left at (41,35).
     */
    public static void drawSprite(Graphics g, int id, int x, int y) {
        Image frame = loadFrame(id);
        int hotspot = FRAME_HOTSPOTS.charAt(id) - '0';
        if (hotspot == 4) {
            x -= frame.getWidth() / 2;
            y -= frame.getHeight() / 2;
        } else {
            if ((hotspot & 2) != 0)
                x -= frame.getWidth() - 1;
            if ((hotspot & 1) != 0)
                y -= frame.getHeight() - 1;
        }
        g.drawImage(frame, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Repeats the frame from (x1,y1) up to x2 and y2, both exclusive. The clip trims the last
     * partial tiles and stays set on g after the call.
     */
    public static void drawTile(Graphics g, int id, int x1, int y1, int x2, int y2) {
        Image tile = loadFrame(id);
        g.setClip(x1, y1, x2 - x1, y2 - y1);
        for (int y = y1; y < y2; y += tile.getHeight())
            for (int x = x1; x < x2; x += tile.getWidth())
                g.drawImage(tile, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // The key codes of the host's arrow keys: -1 up, -2 down
    public static int keyAction(int key) {
        // The 2 and 8 number keys give the same codes as up and down; any other code comes back
        // unchanged.
        if (key == -1 || key == KEY_NUM2)
            return -1;
        if (key == -2 || key == KEY_NUM8)
            return -2;
        return key;
    }

    public static DataInputStream openStream(int id) {
        InputStream in = GameText.class.getResourceAsStream("/" + id);
        if (in == null)
            return null;
        return new DataInputStream(in);
    }

    public static int randomIndex(int n) {
        return random.nextInt(n);
    }

    /**
     * Fisher–Yates shuffle: for 3 questions, slot 2 swaps with a random slot from 0 to 2, then
     * slot 1 with slot 0 or 1. Indexes are stored as bytes, and showQuestion reads them back with
     * & 255. Setting lastSlot to -1 makes the next question take slot 0. The order and the
     * settings are then saved.
     */
    public static void rebuildOrder() {
        int count = questions.length;
        orderData = new byte[count];
        for (int i = 0; i < count; i++)
            orderData[i] = (byte) i;
        for (int i = count - 1; i > 0; i--) {
            int j = randomIndex(i + 1);
            byte swap = orderData[i];
            orderData[i] = orderData[j];
            orderData[j] = swap;
        }
        lastSlot = -1;
        BootScreen.saveOrder();
        BootScreen.saveSettings();
    }

    public static void startNewGame() {
        scores = new int[4];
        playerIndex = 0;
        questionNumber = 0;
        setStars(0);
        state = 0;
    }

    public static void prepareLevel() {
        // Reshuffles only when the order is missing, was built for a different number of
        // questions, or lastSlot has run past its end; otherwise play goes on from lastSlot.
        if (orderData == null || orderData.length != questions.length || lastSlot >= orderData.length)
            rebuildOrder();
    }

    public static void startLevel() {
        questionNumber = 1;
        playerIndex = 0;
        state = 0;
    }

    public static void goToMenu() {
        Screen.closeScreen(Screen.createMenu(11, 0));
    }

    /**
     * No question repeats within one pass through the order. Example: with 30 questions and
     * lastSlot 29, the order is rebuilt, lastSlot goes from -1 to 0, and slot 0 is asked.
     */
    public static void showQuestion() {
        if (lastSlot + 1 >= orderData.length)
            rebuildOrder();
        lastSlot++;
        int question = orderData[lastSlot] & 255;
        difficulty = difficulties[question];
        StartScreen screen = new StartScreen(questions[question]);
        screen.reset();
        Screen.closeScreen(screen);
    }

    public static void initNewSession() {
        scores = new int[4];
        state = 2;
        resumeSession();
    }

    // The stars are cleared and the question's intro is ready to start
    public static void resumeSession() {
        setStars(0);
        introEnd = 0L;
    }

    // Called at each paint while the intro runs; the first call starts its pause
    public static void startIntro() {
        // Setting introEnd back to 0, as resumeSession does, arms the 1000 ms pause and the cue
        // again; later calls in the same intro change nothing.
        if (introEnd == 0L) {
            introEnd = System.currentTimeMillis() + 1000L;
            cuePlayed = false;
        }
    }

    public static boolean isIntroRunning() {
        return System.currentTimeMillis() < introEnd;
    }

    // The intro's cue sounds once
    public static void playCue(int id) {
        if (!cuePlayed) {
            cuePlayed = true;
            playSound(id);
        }
    }

    /**
     * Plays a 200 ms tone at volume 80 whose note is 60 plus id, then vibrates for 100 ms. Each is
     * skipped when switched off, and a failure of either is ignored.
     */
    public static void playSound(int id) {
        if (soundOn != 0)
            try {
                Manager.playTone(60 + id, 200, 80);
            } catch (Exception e) {
            }
        if (vibeOn != 0)
            try {
                Display.getDisplay(midlet).vibrate(100);
            } catch (Exception e) {
            }
    }

    public static void addPoints(int points) {
        // Points sit at even indexes, so player 1's points go to index 2.
        scores[playerIndex * 2] += points;
    }

    /**
     * Sets the target and restarts the shown count at zero. playStarAnimation then raises the
     * count by one per call, capped at 8, so setStars(10) shows at most 8.
     */
    public static void setStars(int count) {
        stars = count;
        starsShown = 0;
    }

    public static int starCount() {
        return starsShown;
    }

    public static void playStarAnimation() {
        if (!isStarAnimationDone())
            starsShown++;
    }

    public static boolean isStarAnimationDone() {
        return starsShown >= stars || starsShown >= 8;
    }

    /**
     * Settings are saved first. With two players, player 0's turn passes to player 1 on the same
     * question, and only after player 1 does questionNumber advance. Example: two players, player
     * 1 on question 9 gives question 10, and the game ends with CountdownScreen text 43.
     */
    public static void finishRound() {
        BootScreen.saveSettings();
        if (players == 2 && playerIndex == 0)
            playerIndex = 1;
        else {
            playerIndex = 0;
            questionNumber++;
        }
        if (questionNumber > 9)
            Screen.closeScreen(new CountdownScreen(43, 1));
        else if (players == 2)
            Screen.closeScreen(new CountdownScreen(44 + playerIndex, 0));
        else
            showQuestion();
    }

    public static void onCountdownDone() {
        showQuestion();
    }

    public static void resetCountdown() {
        countdown = 0;
    }

    // Black all round an opening that grows from the centre to the whole screen
    public static void drawCountdownOverlay() {
        // Works on a 128x128 area centred on (64,64), leaving a clear square of side 2r. Example:
        // countdown 10 gives r 20 and a clear area from 44 to 84 both ways; at countdown 32 the
        // bands shrink to nothing.
        Graphics g = Screen.graphics;
        int r = countdown * 2;
        g.setColor(0);
        g.fillRect(0, 0, 128, 64 - r);
        g.fillRect(0, 64 + r, 128, 64 - r);
        g.fillRect(0, 64 - r, 64 - r, 2 * r);
        g.fillRect(64 + r, 64 - r, 64 - r, 2 * r);
    }

    public static String playerName(int i) {
        return getString(47 + i);
    }

    public static void showResults() {
        if (players == 2) {
            Screen.closeScreen(Screen.createScoreResult());
            return;
        }
        // highRank walks up from 5 past each stored score the new score beats strictly, so a tie
        // ranks below the older entry; this relies on the table being sorted best first. Example:
        // with 5000, 4000, 3000, 2000, 1000, a score of 3500 stops at 2.
        int score = scores[0];
        highRank = 5;
        while (highRank > 0 && score > HighScores.highScores[highRank - 1])
            highRank--;
        if (highRank == 5)
            highRank = -1;
        Screen.closeScreen(Screen.createChoiceByText(getString(56), getString(57) + score));
    }

    public static void enterName() {
        HighScores.playerName = MultiTapInput.enteredText;
        // Shifts the rows from highRank downward by one, dropping the fifth; with highRank 2, row
        // 4 takes row 3 and row 3 takes row 2. highRank must be 0 to 4, and resetting it to -1
        // stops a second entry.
        for (int i = 4; i > highRank; i--) {
            HighScores.highNames[i] = HighScores.highNames[i - 1];
            HighScores.highScores[i] = HighScores.highScores[i - 1];
        }
        HighScores.highNames[highRank] = HighScores.playerName;
        HighScores.highScores[highRank] = scores[0];
        highRank = -1;
        BootScreen.saveHighScores();
        Screen.closeScreen(new LoadingScreen());
    }

    public static String highScoreText() {
        StringBuffer text = new StringBuffer();
        // One line per row as "1. name score", each ending with a newline, the last included.
        for (int i = 0; i < 5; i++)
            text.append(i + 1).append(". ").append(HighScores.highNames[i]).append(' ')
                    .append(HighScores.highScores[i]).append('\n');
        return text.toString();
    }

    public static void initInput() {
        cursorTicks = 0;
    }

    public static void tickCursor() {
        cursorTicks++;
    }

    public static void beginInputDraw() {
        Screen.fontIndex = 1;
        // Clips to the band from y 36 to 104; the clip stays set for the rest of the paint.
        Screen.graphics.setClip(0, 36, 128, 68);
    }

    /**
     * Codes with a fixed value are tested before the type of the front screen, so a matching code
     * never reaches the screen-type tests.
     */
    public static void handleSoftKey(int code) {
        Screen front = Screen.currentScreen;
        if (code == 10)
            Screen.exitGame();
        else if (code == 9)
            goToMenu();
        else if (code == 5) {
            try {
                // Any exception from the platform request is ignored.
                midlet.platformRequest(RecordStore.infoUrl);
            } catch (Exception e) {
            }
        } else if (code == 12 || code == 13) {
            // 12 gives one player, 13 gives two.
            players = code - 11;
            Screen.createIntroPage().show();
        } else if (code == 14)
            new OptionsMenuScreen().show();
        else if (code == 15)
            Screen.createMenu(15, 1).show();
        else if (code == 16)
            Screen.createPageFromText(getString(16), highScoreText()).show();
        else if (code == 17)
            Screen.createPageFromId(17, 40).show();
        else if (code == 18)
            new ImageMenuScreen().show();
        else if (code == 19)
            new PhoneEntryScreen().show();
        else if (code == 20 || code == 21) {
            // XOR with 1 flips between 0 and 1; the change is saved at once and a redraw is asked
            // for so it shows.
            if (code == 20)
                soundOn ^= 1;
            else
                vibeOn ^= 1;
            BootScreen.saveSettings();
            Screen.requestRedraw();
        } else if (code >= 32 && code <= 36) {
            // The current screen is remembered before the load screen opens; code 32 loads set 1,
            // and code 36 loads set 5.
            returnScreen = front;
            new DataLoadScreen(code - 31).show();
        } else if (front instanceof IntroScreen) {
            startLevel();
            showQuestion();
        } else if (front instanceof CountdownScreen)
            showResults();
        else if (front instanceof MultiTapInput && code == 3)
            enterName();
        else if (front.parentScreen != null)
            Screen.switchScreen(null);
        else if (code == 3 && highRank >= 0)
            Screen.openNameEntry();
        else
            goToMenu();
    }
}
