/*
 * Level chooser built on menu table 2. The current level's row starts selected and is drawn red.
 * Row 4 is dimmed and skipped while GameText.fifthSetOpen is 0. Selection moves through
 * ListMenuScreen.onKey, and the skip repeats the same key so the move continues in the same
 * direction past the disabled row. The selected row gets a white copy one pixel lower than its
 * green text, which gives it a shadow.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class OptionsMenuScreen extends ListMenuScreen {
    public OptionsMenuScreen() {
        super(30, 2);
    }

    public final void show() {
        super.show();
        // Row index is level minus one, so level 1 selects row 0.
        selectedIndex = GameText.level - 1;
        // The 8 key goes through the skip below, so entry 4 is never left selected while disabled.
        onKey(Canvas.KEY_NUM8);
    }

    public final void drawOverlay() {
        super.drawOverlay();
        Screen.drawText(GameText.getString(31), 64, 28, Graphics.TOP | Graphics.HCENTER);
    }

    public final void onKey(int keyCode) {
        super.onKey(keyCode);
        // Entry 4 is disabled while fifthSetOpen is 0, so move past it
        if (GameText.fifthSetOpen == 0 && selectedIndex == 4) {
            // Repeating the same key moves one more row in the direction the player pressed.
            onKey(keyCode);
        }
    }

    public final int computeContentTop() {
        return 43;
    }

    public final int drawLine(int lineIndex, int y) {
        Screen.fontIndex = 1;
        if (lineIndex == selectedIndex) {
            Screen.graphics.setColor(16777215);
            Screen.drawText(lines[lineIndex], 65, y + 1, Graphics.TOP | Graphics.HCENTER);
            Screen.graphics.setColor(8454016);
        } else if (lineIndex == GameText.level - 1) {
            Screen.graphics.setColor(16711680);
        } else if (GameText.fifthSetOpen != 0 || lineIndex != 4) {
            Screen.graphics.setColor(16777215);
        } else {
            Screen.graphics.setColor(4227200);
        }
        return super.drawTextLine(lineIndex, y);
    }
}
