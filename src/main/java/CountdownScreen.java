/**
 * Shows wrapped text behind a countdown. The first tick resets the countdown, then each tick adds
 * 2 to GameText.countdown with a 50 ms sleep until it passes 30, and the countdown overlay is
 * drawn during that phase. After that the normal text-screen tick takes over. The last line starts
 * selected and blinks red. Soft key 3 calls GameText.onCountdownDone when variant is 0 and is
 * otherwise forwarded as key 4. Other forwarded keys are ignored. Lines are 15 pixels high and
 * centred in a 68-pixel band below y 36.
 */
public class CountdownScreen extends TextScreen {
    public int phase;
    public int variant;

    public CountdownScreen(int textId, int variant) {
        super(8);
        lines = GameText.wrapText(GameText.getString(textId), 2, 120);
        this.variant = variant;
        super.setSoftKey(3);
        phase = 2;
        selectedLine = lines.length - 1;
    }

    public final void onTick() {
        if (phase != 0) {
            if (phase == 2) {
                GameText.resetCountdown();
                phase = 1;
            } else {
                GameText.countdown += 2;
                if (GameText.countdown > 30) {
                    phase = 0;
                } else {
                    Screen.sleepMs(50);
                }
            }
        } else {
            super.onTick();
        }
        Screen.requestRedraw();
    }

    public final void drawOverlay() {
        if (phase == 1) {
            GameText.drawCountdownOverlay();
        }
    }

    public final int computeContentTop() {
        int available = 68 - lines.length * 15;
        if (available < 0) {
            available = 0;
        }
        return 36 + available / 2;
    }

    public final int drawLine(int lineIndex, int y) {
        Screen.fontIndex = 2;
        if (lineIndex == selectedLine && TextScreen.isBlinkOn()) {
            Screen.graphics.setColor(16711680);
        } else if (lineIndex == selectedLine + 1) {
            Screen.graphics.setColor(16777215);
        }
        super.drawTextLine(lineIndex, y);
        return 15;
    }

    public final void forwardKey(int keyCode) {
        if (keyCode == 3) {
            if (variant == 0) {
                GameText.onCountdownDone();
                return;
            }
            super.forwardKey(4);
        }
    }
}
