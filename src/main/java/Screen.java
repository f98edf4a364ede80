/*
 * Base for full-screen views on a 128 by 128 canvas, with the drawing context, current screen,
 * fonts and redraw flag held in statics shared by all screens. switchScreen stores the new current
 * screen, sets up a slide offset and blocks input for 300 ms. render binds graphics for one paint,
 * draws the sliding frame or the subclass content plus the soft-key labels, and then clears it.
 * handleInput sends soft keys and, when set, the fire key to forwardKey, which climbs parentScreen
 * until a screen without a parent hands the code to GameText; other keys that pass the input
 * block, and soft keys as well, reach onKey. Static factories build the common text pages and
 * dialogs.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen {

    /**
     * 0 when idle; switchScreen raises it for a screen change, and render reads it to draw a
     * partial frame.
     */
    public static int transitionOffset;

    /**
     * Set by requestRedraw; while it is set, onTick and sleepMs return without sleeping.
     */
    public static boolean redrawRequested;

    public int screenId;

    /**
     * Message codes for the left and right soft-key labels; -1 means no label.
     */
    public int[] softKeyCodes = new int[] { -1, -1 };

    /**
     * 128 on boxed text screens and 0 otherwise; it is added to the offset when a change starts,
     * and render uses it to decide when the slide ends.
     */
    public int bottomMargin;

    public static Font[] fonts;

    /**
     * Selects the font drawText uses; callers set it before drawing.
     */
    public static int fontIndex;

    public static long inputBlockUntil;

    /**
     * Screen shown before this one; forwardKey climbs it, and a null switchScreen target returns
     * to it.
     */
    public Screen parentScreen;

    /**
     * Code sent to forwardKey when the fire key (-5) is pressed; -1 means fire goes to onKey.
     */
    public int pendingKeyCode = -1;

    /**
     * Non-null only while render runs; every static draw helper uses it.
     */
    public static Graphics graphics;

    public static Screen currentScreen;

    public abstract void paintContent();

    /**
     * Idle tick that waits 300 ms unless a redraw is already pending.
     */
    public void onTick() {
        if (redrawRequested)
            return;
        sleepMs(300);
    }

    public void onKey(int keyCode) {
    }

    public Screen(int screenId) {
        this.screenId = screenId;
    }

    public final void setSoftKey(int code) {
        // Codes below 7 go to the left soft key, the rest to the right one
        softKeyCodes[code < 7 ? 0 : 1] = code;
        // Codes 0 to 4 also become the fire-key action.
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                pendingKeyCode = code;
                break;
        }
    }

    /**
     * Clearing the left key also drops any fire-key action that setSoftKey set.
     */
    public final void clearSoftKey(int code) {
        if (code < 7) {
            softKeyCodes[0] = -1;
            pendingKeyCode = -1;
        } else {
            softKeyCodes[1] = -1;
        }
    }

    public final void render(Graphics g) {
        try {
            // A render already in progress holds graphics, so a nested call draws nothing.
            if (graphics != null)
                return;
            graphics = g;
            // Offsets above 128 show the outgoing frame, below 128 the incoming one
            if (transitionOffset > 128) {
                drawPartialFrame(256 - transitionOffset);
            } else {
                paintContent();
                // Example: with bottomMargin 0, an offset of 100 ends the slide at once; with
                // bottomMargin 128 the limit is 0, so the partial frame is drawn for every
                // positive offset.
                if (transitionOffset > 0)
                    if (transitionOffset < 128 - bottomMargin)
                        transitionOffset = 0;
                    else
                        drawPartialFrame(transitionOffset);
            }
            // Labels are hidden while the outgoing frame is shown.
            if ((softKeyCodes[0] >= 0 || softKeyCodes[1] >= 0) && transitionOffset < 128) {
                resetClip();
                fontIndex = 1;
                g.setColor(16777215);
                if (softKeyCodes[0] >= 0)
                    drawText(GameText.getString(softKeyCodes[0]), 0, 126, Graphics.BOTTOM | Graphics.LEFT);
                if (softKeyCodes[1] >= 0)
                    drawText(GameText.getString(softKeyCodes[1]), 128, 126, Graphics.BOTTOM | Graphics.RIGHT);
            }
        } catch (Exception e) {
        }
        // Reached even after a swallowed exception, so the next render is not blocked.
        graphics = null;
    }

    public final void onRefresh(int code) {
        // The code is ignored; key code 0 skips the input block and reaches onKey.
        handleInput(0);
    }

    /**
     * -6 and -7 forward the left and right label codes but still fall through to onKey; these keys
     * and 0 are not subject to the input block.
     */
    public final void handleInput(int keyCode) {
        try {
            if (keyCode == -6) {
                if (softKeyCodes[0] >= 0)
                    forwardKey(softKeyCodes[0]);
            } else if (keyCode == -7) {
                if (softKeyCodes[1] >= 0)
                    forwardKey(softKeyCodes[1]);
            } else if (keyCode != 0) {
                // Ignore other keys shortly after a screen change
                if (inputBlockUntil > System.currentTimeMillis())
                    return;
            }
            // Fire runs the pending code in place of onKey when one is set.
            if (pendingKeyCode != -1 && keyCode == -5)
                forwardKey(pendingKeyCode);
            else
                onKey(keyCode);
        } catch (Exception e) {
        }
    }

    public static int stringWidth(int fontId, String text) {
        return fonts[fontId].stringWidth(text);
    }

    public void show() {
        // A screen that is already current is just repainted; otherwise the current screen becomes
        // its parent, so a later null switch comes back to it.
        if (currentScreen == this)
            requestRedrawIfCurrent();
        else {
            parentScreen = currentScreen;
            switchScreen(this);
        }
    }

    public void forwardKey(int code) {
        // The root of the parent chain hands the code to GameText; subclasses may take a code on
        // the way up.
        if (parentScreen == null) {
            GameText.handleSoftKey(code);
        } else {
            parentScreen.forwardKey(code);
        }
    }

    public final boolean isCurrent() {
        return this == currentScreen;
    }

    public static void drawText(String text, int x, int y, int anchor) {
        fonts[fontIndex].drawText(graphics, text, x, y, anchor);
    }

    public static void drawRightBorder(int x) {
        GameText.drawSprite(graphics, 15, x, 20);
        GameText.drawTile(graphics, 10, x, 23, x + 6, 105);
        GameText.drawSprite(graphics, 11, x, 105);
    }

    /**
     * Draws the background bands only up to the given width, with the border at their right edge.
     */
    public static void drawPartialFrame(int width) {
        GameText.drawTile(graphics, 3, 0, 32, width, 96);
        GameText.drawTile(graphics, 0, 0, 0, width, 32);
        GameText.drawTile(graphics, 1, 0, 96, width, 128);
        drawRightBorder(width);
        resetClip();
    }

    public static void drawScrollThumb(int top, int bottom) {
        GameText.drawSprite(graphics, 17, 124, top);
        GameText.drawTile(graphics, 18, 124, top + 3, 128, bottom - 2);
        GameText.drawSprite(graphics, 19, 124, bottom - 2);
    }

    public static void requestRedraw() {
        redrawRequested = true;
    }

    public static void switchScreen(Screen screen) {
        // The input block is set even when no MIDlet exists and nothing else happens.
        inputBlockUntil = System.currentTimeMillis() + 300L;
        if (GameText.midlet == null)
            return;
        // Example: an idle offset becomes 128 plus the outgoing screen's bottomMargin; a slide in
        // progress at 40 becomes 216, which keeps the same frame width, 256 - 216 = 40.
        if (currentScreen != null)
            if (transitionOffset == 0)
                transitionOffset = 128 + currentScreen.bottomMargin;
            else if (transitionOffset < 128)
                transitionOffset = 256 - transitionOffset;
        // A null target returns to the parent of the current screen
        if (screen == null)
            screen = currentScreen.parentScreen;
        currentScreen = screen;
        requestRedraw();
        GameText.applyScreenChange();
    }

    public static void closeScreen(Screen screen) {
        // With no parent, this screen's soft-key codes go straight to GameText.
        screen.parentScreen = null;
        switchScreen(screen);
    }

    public final void requestRedrawIfCurrent() {
        if (isCurrent())
            redrawRequested = true;
    }

    public static void sleepMs(int millis) {
        // Skips the wait when a redraw is pending so the loop can paint at once; interruptions are
        // swallowed.
        try {
            if (redrawRequested)
                return;
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    public static void resetClip() {
        graphics.setClip(0, 0, 128, 128);
    }

    public static int charAdvance(int fontId, char c) {
        return fonts[fontId].charAdvance(c);
    }

    public static void loadFonts() {
        // drawText indexes these by fontIndex, and the width helpers by fontId.
        fonts = new Font[3];
        fonts[0] = new Font(72);
        fonts[1] = new Font(11);
        fonts[2] = new Font(81);
    }

    public static void exitGame() {
        // A title id of -1 gives no title; the last line is selected before the app is destroyed.
        TextScreen screen = new TextScreen(-1, 39, 9);
        screen.selectedLine = screen.lines.length - 1;
        screen.show();
        GameText.midlet.destroyApp(true);
    }

    public static void openNameEntry() {
        new MultiTapInput(HighScores.playerName).show();
    }

    public static TextScreen createScoreResult() {
        // A positive difference gives winner 1 (player index 0), a negative one gives 2, and zero
        // stays 0 for a draw with its own message; winner - 1 picks the name.
        int winner = GameText.scores[0] - GameText.scores[2];
        if (winner > 0)
            winner = 1;
        else if (winner < 0)
            winner = 2;
        TextScreen result = createTextPage(
                new StringBuffer()
                        .append(winner == 0 ? GameText.getString(51)
                                : new StringBuffer()
                                        .append(GameText.playerName(winner - 1))
                                        .append(GameText.getString(52)).toString())
                        .append("\n\n").append(GameText.playerName(0))
                        .append(GameText.getString(50)).append(GameText.scores[0])
                        .append('\n').append(GameText.playerName(1))
                        .append(GameText.getString(50)).append(GameText.scores[2])
                        .append(GameText.getString(53)).toString(),
                52);
        result.text = GameText.getString(54);
        result.selectedLine = 0;
        return result;
    }

    public static TextScreen createTextPage(String text, int screenId) {
        return new TextPage(text, screenId);
    }

    public static TextScreen createPageFromText(String title, String body) {
        TextScreen screen = new TextScreen(title, body, 9);
        // Code 4 fills the left label and the fire-key action.
        screen.setSoftKey(4);
        return screen;
    }

    public static TextScreen createPageFromId(int titleId, int bodyId) {
        TextScreen screen = new TextScreen(titleId, bodyId, 9);
        screen.setSoftKey(4);
        return screen;
    }

    public static TextScreen createChoiceById(int titleId, int bodyId) {
        TextScreen screen = new TextScreen(titleId, bodyId, 9);
        // Code 3 fills the left label and the fire-key action; selectedLine 0 makes
        // TextScreen.onTick keep asking for redraws.
        screen.setSoftKey(3);
        screen.selectedLine = 0;
        return screen;
    }

    public static TextScreen createChoiceByText(String title, String body) {
        TextScreen screen = new TextScreen(title, body, 9);
        screen.setSoftKey(3);
        screen.selectedLine = 0;
        return screen;
    }

    public static TextScreen createListDialog(int titleId, int bodyId) {
        TextScreen screen = new TextScreen(titleId, bodyId, 9);
        // Code 8 sets only the right label.
        screen.setSoftKey(8);
        return screen;
    }

    public static TextScreen createMenu(int titleId, int menuTable) {
        return new ListMenuScreen(titleId, menuTable);
    }

    public static TextScreen createIntroPage() {
        return new IntroScreen();
    }
}
