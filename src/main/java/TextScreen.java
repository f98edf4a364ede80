/*
 * Pages of word-wrapped lines drawn in a fixed band of the screen, with an optional centered title
 * and a scroll bar. paintContent draws the background, works out from scrollIndex which lines fit
 * and sets scrollFlags. onKey moves scrollIndex by one line, only in a direction those flags
 * allow, and asks for a repaint. Subclasses change how rows are drawn through drawLine,
 * computeContentTop, setClipArea and drawOverlay.
 */
import javax.microedition.lcdui.Graphics;

public class TextScreen extends Screen {

    // Bit 1: can scroll up, bit 2: can scroll down
    public int scrollFlags;

    public String text;

    public int scrollIndex;

    /**
     * -2 matches no row, so no line is highlighted and onTick requests no blinking redraws.
     */
    public int selectedLine = -2;

    public String[] lines;

    /**
     * Title y: 23 on boxed screens and 2 otherwise, set on each paint.
     */
    public int contentTop;

    /**
     * Count of lines that fully fit in the band in the last paint; it sets the size of the scroll
     * thumb.
     */
    public int linesShown;

    /**
     * Centers the lines in the 68-pixel band from y 36. Example: three lines leave 32 spare, so
     * they start at 52; six or more lines start at 36.
     */
    public int computeContentTop() {
        int padding = 68 - lines.length * 12;
        if (padding < 0)
            padding = 0;
        return 36 + padding / 2;
    }

    public void drawOverlay() {
        if (text != null) {
            fontIndex = 1;
            graphics.setColor(16777164);
            drawText(text, 64, contentTop, Graphics.TOP | Graphics.HCENTER);
        }
        if (scrollFlags != 0)
            drawScrollBar();
    }

    public final int drawTextLine(int index, int y) {
        drawText(lines[index], 64, y, Graphics.TOP | Graphics.HCENTER);
        return 12;
    }

    public void setClipArea() {
        graphics.setClip(0, 36, 128, 68);
    }

    public void onTick() {
        super.onTick();
        // A selected line blinks, so a redraw is requested on every tick.
        if (selectedLine >= 0)
            requestRedraw();
    }

    public void onKey(int keyCode) {
        if (scrollFlags != 0) {
            // Action -1 moves up and -2 moves down; any other key leaves the screen as it is.
            int action = GameText.keyAction(keyCode);
            if (action == -1 && (scrollFlags & 1) != 0)
                scrollIndex--;
            else if (action == -2 && (scrollFlags & 2) != 0)
                scrollIndex++;
            else
                return;
            // Clearing scrollFlags blocks further scrolling until the next paint works the bits out
            // again.
            scrollFlags = 0;
            requestRedrawIfCurrent();
        }
    }

    public TextScreen(int screenId) {
        super(screenId);
        // Screen ids 1, 3, 8 and 9 get the boxed layout in paintContent and a full slide margin.
        if (screenId == 1 || screenId == 3 || screenId == 8 || screenId == 9)
            bottomMargin = 128;
    }

    public TextScreen(int titleId, int bodyId, int screenId) {
        this(screenId);
        text = titleId >= 0 ? GameText.getString(titleId) : null;
        lines = GameText.wrapText(GameText.getString(bodyId), 1, 120);
    }

    public TextScreen(String title, String body, int screenId) {
        this(screenId);
        text = title;
        lines = GameText.wrapText(body, 1, 120);
    }

    public final void paintContent() {
        contentTop = 2;
        drawFrame();
        if (screenId == 1 || screenId == 3 || screenId == 8 || screenId == 9) {
            drawBox(0, 20, 128, 88);
            contentTop = 23;
        }
        int y = computeContentTop();
        linesShown = -1;
        int line = scrollIndex;
        // Scrolling up is allowed past the first line; scrolling down starts allowed and is
        // cleared when the lines run out.
        if (scrollIndex > 0) {
            scrollFlags = 3;
        } else {
            scrollFlags = 2;
        }
        graphics.setColor(16777164);
        fontIndex = 1;
        setClipArea();
        // Lines are drawn until y passes 104, the bottom of the band. linesShown ends as the count
        // of lines that fitted.
        do {
            linesShown++;
            if (line >= lines.length) {
                scrollFlags &= ~2;
                break;
            }
            // drawLine is overridable, so subclasses such as ListScreen can draw taller rows and
            // return their height.
            y += drawLine(line, y);
            line++;
        } while (y <= 104);
        resetClip();
        drawOverlay();
    }

    public int drawLine(int index, int y) {
        if (index == selectedLine && isBlinkOn())
            graphics.setColor(16777164);
        else if (index == selectedLine + 1)
            graphics.setColor(16777164);
        return drawTextLine(index, y);
    }

    public final void drawScrollBar() {
        if (scrollFlags == 8)
            return;
        // Drawn only when some lines are hidden. Example: 10 lines, scrollIndex 0 and 5 shown give
        // a thumb from 36 to 36 + (340 + 9) / 10 = 70, with the division rounded up.
        if (linesShown < lines.length) {
            int top = 36 + 68 * scrollIndex / lines.length;
            drawScrollThumb(top, top + (68 * linesShown + lines.length - 1) / lines.length);
        }
    }

    public void show() {
        // Each show starts from the top line.
        scrollIndex = 0;
        super.show();
    }

    public static boolean isBlinkOn() {
        // Switches on and off every 600 ms.
        return (System.currentTimeMillis() / 600L & 1L) == 0L;
    }

    public static void drawFrame() {
        GameText.drawTile(graphics, 0, 0, 0, 128, 32);
        GameText.drawTile(graphics, 3, 0, 32, 128, 96);
        GameText.drawTile(graphics, 1, 0, 96, 128, 128);
        resetClip();
    }

    public static void drawBox(int x, int y, int width, int height) {
        // Draws the box's corners, edges and filled middle, then restores the full-screen clip.
        GameText.drawTile(graphics, 4, x + 4, y, x + width - 4, y + 16);
        GameText.drawTile(graphics, 5, x + 4, y + height - 4, x + width - 4, y + height);
        GameText.drawTile(graphics, 16, x, y + 16, x + 4, y + height - 4);
        GameText.drawTile(graphics, 16, x + width - 4, y + 16, x + width, y + height - 4);
        GameText.drawSprite(graphics, 6, x, y);
        GameText.drawSprite(graphics, 7, x, y + height - 1);
        GameText.drawSprite(graphics, 8, x + width - 1, y);
        GameText.drawSprite(graphics, 9, x + width - 1, y + height - 1);
        GameText.drawTile(graphics, 2, x + 4, y + 16, x + width - 4, y + height - 4);
        resetClip();
    }
}
