/*
 * Shows a question header with the first part of menuText and builds a ListScreen from the
 * remaining lines. The static loadState tracks the intro: 0 on entry, 1 while GameText's intro
 * runs, and 2 once it has ended or been skipped. The first overlay draw picks a start from
 * GameText.state: 1 skips the intro, 2 resumes a session, and any other value starts a new session
 * before the intro begins. Soft key 3 marks the intro done and shows the list.
 */
import javax.microedition.lcdui.Graphics;

public class StartScreen extends TextScreen {
    public static int loadState;
    public ListScreen menu;

    public StartScreen(String menuText) {
        super(7);
        // Questions 8 and 9 get their own titles; any other number uses string 63 followed by the
        // number.
        if (GameText.questionNumber == 8) {
            this.text = GameText.getString(61);
        } else if (GameText.questionNumber == 9) {
            this.text = GameText.getString(62);
        } else {
            this.text = GameText.getString(63) + GameText.questionNumber;
        }

        // menuText must contain a newline. The text before it is wrapped here, and each line after
        // it becomes a list entry.
        int split = menuText.indexOf('\n');
        lines = GameText.wrapText(menuText.substring(0, split), 1, 124);
        super.setSoftKey(3);
        super.setSoftKey(9);
        menu = new ListScreen(GameText.splitLines(menuText.substring(split + 1)), this.text);
    }

    public final void setClipArea() {
        Screen.graphics.setClip(0, 40, 128, 68);
    }

    /**
     * Rewinds the list and loadState, so the next overlay draw sets up the session and intro
     * again.
     */
    public final void reset() {
        menu.resetProgress();
        loadState = 0;
        scrollIndex = 0;
    }

    public final void onTick() {
        // Plain ticking happens before the intro starts and after it has finished.
        if (loadState == 0 || loadState >= 2) {
            super.onTick();
        } else if (GameText.isIntroRunning()) {
            Screen.requestRedraw();
            GameText.playCue(24);
            return;
        } else {
            loadState = 2;
        }
    }

    public final int computeContentTop() {
        int offset = 68 - lines.length * 12;
        if (offset < 0) {
            offset = 0;
        }
        return 40 + offset / 2;
    }

    public final void drawOverlay() {
        // Clears scrollFlags before the superclass draws the overlay, so it draws no scroll bar.
        scrollFlags = 0;
        super.drawOverlay();
        Screen.graphics.drawImage(GameText.loadImage(2), 0, 20, Graphics.TOP | Graphics.LEFT);
        ListScreen.drawStars(30);

        if (loadState == 0) {
            if (GameText.state == 1) {
                // State 1 jumps straight to done, which also skips starting the intro below.
                loadState = 2;
                return;
            } else if (GameText.state == 2) {
                GameText.resumeSession();
            } else {
                GameText.initNewSession();
            }
        }

        if (loadState < 2) {
            GameText.startIntro();
            loadState = 1;
        }
    }

    public final void forwardKey(int key) {
        if (key == 3 && super.isCurrent()) {
            loadState = 2;
            menu.show();
        } else {
            super.forwardKey(key);
        }
    }
}
