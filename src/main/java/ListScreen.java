/*
 * Runs one timed multiple-choice question on top of the scrolling text screen. The constructor
 * wraps the choices and shuffles them into rows, and records the row where the first choice landed
 * as the correct one. onTick then moves a phase counter from countdown (0) and time-out (1)
 * through reveal (2), point transfer (3) and star animation (4) to done (5). drawOverlay paints
 * the timer, the points and the score, and starts the clock on its first paint. A number key picks
 * an answer and pushes a ResultScreen with this screen as its parent; soft key code 3 sets phase
 * 6, which banks unpaid points and calls GameText.finishRound.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ListScreen extends TextScreen {

    /**
     * 0 until the first overlay paint stamps it, then the time counted from; -1 after
     * restartProgress, which updateProgress treats as time already run out.
     */
    public long startTime;

    public String[][] itemLines;

    /**
     * Row in itemLines that holds the first choice passed to the constructor.
     */
    public int correctIndex;

    /**
     * -1 until a number key picks a row; onKey accepts a key only while it is -1.
     */
    public int selectedIndex;

    /**
     * Points still on offer; they count down in phase 0 and are paid into the score in phase 3 or
     * 6.
     */
    public int remainingCount;

    /**
     * Width in pixels of the timer bar, from 0 to 58; it also sets the star count in phase 3.
     */
    public int barWidth;

    /**
     * Holds the y where the first row starts, not a height; buildItems sets it and
     * computeContentTop returns it.
     */
    public int contentHeight;

    public int phase;

    public final int computeContentTop() {
        return contentHeight;
    }

    /**
     * Works only in phase 0. Example with difficulty 2 after 7.5 s: 2000 + (100 - 2000) * 7500 /
     * 15000 = 1050 points, and a bar 58 * 7500 / 15000 = 29 wide.
     */
    public final void updateProgress() {
        if (phase == 0) {
            if (startTime == 0L)
                return;
            if (startTime > 0L) {
                int elapsed = (int) (System.currentTimeMillis() - startTime);
                // Points fall from the full value to 100 over 15 seconds
                if (elapsed < 15000) {
                    remainingCount = 1000 * GameText.difficulty
                            + (100 - 1000 * GameText.difficulty) * elapsed / 15000;
                    barWidth = 58 * elapsed / 15000;
                    return;
                }
            }
            // Once 15 s have passed, or startTime is negative, the values are pinned at 100 points
            // and a full bar, and phase 1 marks the time-out.
            remainingCount = 100;
            barWidth = 58;
            phase = 1;
        }
    }

    public final void drawOverlay() {
        // Cleared so the inherited overlay draws no scroll bar.
        scrollFlags = 0;
        super.drawOverlay();
        graphics.drawImage(GameText.loadImage(2), 0, 20, Graphics.TOP | Graphics.LEFT);
        if (phase >= 4) {
            drawStars(30);
            if (phase == 4)
                GameText.playStarAnimation();
        } else {
            fontIndex = 1;
            graphics.drawImage(GameText.loadImage(5), 2, 24, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0);
            // The bar grows leftward from x 63 as time runs.
            graphics.fillRect(63 - barWidth, 27, barWidth, 6);
            graphics.setColor(65280);
            drawText(GameText.numberText(remainingCount), 6, 25, Graphics.TOP | Graphics.LEFT);
            if (isCorrect())
                graphics.drawImage(GameText.loadImage(6), 64, 108, Graphics.BOTTOM | Graphics.HCENTER);
            // Even entries of scores hold each player's points.
            String score = GameText.numberText(GameText.scores[GameText.playerIndex * 2]);
            int width = fonts[0].stringWidth(score);
            // The color is saved so the score text drawn after the background rectangle keeps the
            // color set for the points.
            int color = graphics.getColor();
            graphics.setColor(3552822);
            graphics.fillRect(121 - width, 25, width, 8);
            graphics.setColor(color);
            drawText(score, 121, 25, Graphics.TOP | Graphics.RIGHT);
        }
        // Stamping the time here means that both the countdown and the phase 2 delay start only
        // once the screen has been painted.
        if (startTime == 0L)
            startTime = System.currentTimeMillis();
    }

    public final boolean isCorrect() {
        return selectedIndex == correctIndex;
    }

    /**
     * The star count is in halves: each pair draws sprite 21 and an odd last one draws sprite 22,
     * with at most four sprites. Example: 5 gives 21, 21, 22.
     */
    public static void drawStars(int y) {
        int stars = GameText.starCount();
        for (int i = 0; stars > i * 2; i++) {
            int sprite = stars == i * 2 + 1 ? 22 : 21;
            GameText.drawSprite(graphics, sprite, 19 + 30 * i, y);
            if (i + 1 >= 4)
                break;
        }
        resetClip();
    }

    /**
     * Puts the screen back to phase 0 with no answer and full difficulty-based points; the clock
     * restarts at the next overlay paint.
     */
    public final void resetProgress() {
        startTime = 0L;
        selectedIndex = -1;
        remainingCount = 1000 * GameText.difficulty;
        barWidth = 0;
        phase = 0;
    }

    public final void onTick() {
        if (startTime == 0L || phase == 5) {
            super.onTick();
            return;
        }
        // Any phase past 0 while this screen is current pushes the result screen, so the later
        // branches run only while another screen is current.
        if (phase != 0 && super.isCurrent()) {
            Screen result = new ResultScreen();
            result.parentScreen = this;
            switchScreen(result);
            GameText.playSound(18);
        } else if (phase == 6) {
            // Unpaid points go to the score only for a right answer.
            if (isCorrect()) {
                GameText.addPoints(remainingCount);
                remainingCount = 0;
            }
            GameText.finishRound();
        } else {
            if (phase == 3) {
                int amount;
                if (remainingCount == 0) {
                    // Stars follow how little of the bar had run: barWidth 0 gives 17, 29 gives 9
                    // and 58 gives 1.
                    amount = (58 - barWidth) * 16 / 58 + 1;
                    GameText.setStars(amount);
                    requestRedraw();
                    phase = 4;
                    return;
                }
                // Count the remaining points over in steps of 1000, 100, 10 or less
                amount = remainingCount;
                // Example: 1050 pays 1000, then 10 five times, the last step taking all that is
                // left.
                if (amount > 1000)
                    amount = 1000;
                else if (amount > 100)
                    amount = 100;
                else if (amount > 10)
                    amount = 10;
                remainingCount -= amount;
                GameText.addPoints(amount);
                requestRedraw();
            } else if (phase == 1)
                sleepMs(100);
            else if (phase == 4) {
                // Phase 5 follows only once the star animation reports done, and a redraw is
                // requested on every tick meanwhile.
                if (GameText.isStarAnimationDone()) {
                    phase = 5;
                }
                requestRedraw();
            } else {
                int elapsed = (int) (System.currentTimeMillis() - startTime);
                if (phase == 0) {
                    updateProgress();
                    requestRedraw();
                } else if (phase == 2) {
                    boolean correct = isCorrect();
                    // A right answer is revealed after 0.5 s and goes on to point transfer; a
                    // wrong one waits 2 s and skips straight to phase 5. The elapsed time counts
                    // from the paint after the key press, because onKey cleared startTime.
                    if (elapsed > (correct ? 500 : 2000)) {
                        phase = 3;
                        if (correct)
                            GameText.playSound(22);
                        else {
                            phase = 5;
                            requestRedraw();
                        }
                    } else
                        sleepMs(100);
                } else
                    super.onTick();
            }
        }
    }

    /**
     * Wraps each choice to 113 pixels and sums the row heights, each at least 16. Example: three
     * one-line choices take 48, so rows start at 40 + (68 - 48) / 2 = 50; rows taller than 68 in
     * total start above 40.
     */
    public final void buildItems() {
        itemLines = new String[lines.length][];
        contentHeight = 0;
        for (int i = 0; i < lines.length; i++) {
            itemLines[i] = GameText.wrapText(lines[i], 1, 113);
            int height = itemLines[i].length * 12;
            if (height < 16)
                contentHeight += 16;
            else
                contentHeight += height;
        }
        contentHeight = 40 + (68 - contentHeight) / 2;
    }

    public final void setClipArea() {
        // Row band from y 40 to 108, matching the centering in buildItems.
        graphics.setClip(0, 40, 128, 68);
    }

    /**
     * Returns the row height so paintContent can stack rows. Short rows are 16 tall with their
     * text centered: a single 12-pixel line moves down 2.
     */
    public final int drawLine(int index, int y) {
        int top = y;
        int height = itemLines[index].length * 12;
        if (height < 16) {
            y += (16 - height) / 2;
            height = 16;
        }
        // A right pick gets a filled row; otherwise odd rows get a tiled stripe.
        if (index == selectedIndex && index == correctIndex) {
            graphics.setColor(4487167);
            graphics.fillRect(0, top, 128, height);
        } else if ((index & 1) != 0) {
            GameText.drawTile(graphics, 2, 0, top, 128, top + height);
            resetClip();
        }
        int color = 16777164;
        // Row color after a pick: in phase 2 the correct row shows its own color even if it was
        // not picked; in other phases only a correctly picked row keeps a color, and a wrong pick
        // has its own.
        if (selectedIndex != -1)
            if (index == correctIndex) {
                if (index == selectedIndex || phase == 2)
                    if (phase == 2)
                        color = 13417321;
                    else
                        color = 65280;
            } else if (index == selectedIndex)
                color = 16711680;
        drawItemIcon(top + height / 2, index, color);
        graphics.setColor(color);
        fontIndex = 1;
        for (int i = 0; i < itemLines[index].length; i++) {
            drawText(itemLines[index][i], 16, y, Graphics.TOP | Graphics.LEFT);
            y += 12;
        }
        return height;
    }

    /**
     * A color of 0 is swapped for another before the 1-based row number is drawn on the icon.
     */
    public static void drawItemIcon(int y, int index, int color) {
        graphics.drawImage(GameText.loadImage(16), 0, y + 8, Graphics.BOTTOM | Graphics.LEFT);
        fontIndex = 1;
        graphics.setColor(color == 0 ? 16777215 : color);
        drawText(GameText.numberText(index + 1), 7, y + 10, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public final void onKey(int keyCode) {
        if (selectedIndex == -1) {
            // Keys '1' onwards pick the matching answer
            int choice = keyCode - Canvas.KEY_NUM1;
            // Keys outside the number of choices, including keys below '1', are dropped.
            if (choice < 0 || choice >= lines.length)
                return;
            selectedIndex = choice;
            phase = 2;
            // Cleared so that the phase 2 delay runs from the next overlay paint.
            startTime = 0L;
            Screen result = new ResultScreen();
            result.parentScreen = this;
            // The odd score entry counts this player's right answers and is bumped before the
            // switch.
            if (isCorrect())
                GameText.scores[GameText.playerIndex * 2 + 1]++;
            switchScreen(result);
            GameText.playSound(isCorrect() ? 20 : 21);
        }
    }

    /**
     * Code 3 is kept here, not passed up the parent chain.
     */
    public final void forwardKey(int code) {
        if (code == 3)
            phase = 6;
        else
            super.forwardKey(code);
    }

    /**
     * A clock that is already set becomes -1, so in phase 0 updateProgress ends the countdown at
     * once with 100 points; before the first paint it changes nothing.
     */
    public final void restartProgress() {
        if (startTime != 0L)
            startTime = -1L;
        updateProgress();
    }

    public ListScreen(String[] choices, String title) {
        super(0);
        text = title;
        lines = choices;
        buildItems();
        String[][] ordered = itemLines;
        itemLines = new String[ordered.length][];
        // Choices from index 1 onward go into random empty slots, with a retry whenever a slot is
        // taken; index 0 is left for last.
        for (int i = ordered.length - 1; i > 0; i--) {
            int slot;
            do
                slot = GameText.randomIndex(ordered.length);
            while (itemLines[slot] != null);
            itemLines[slot] = ordered[i];
        }
        // The first entry is the correct answer; it takes the one slot left free
        int free;
        for (free = 0; itemLines[free] != null; free++)
            ;
        itemLines[free] = ordered[0];
        correctIndex = free;
        // Code 8 goes on the right soft key and sets no fire-key action.
        super.setSoftKey(8);
    }
}
