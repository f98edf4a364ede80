/*
 * Draws a vertical menu whose string ids come from a row of GameText.menuTable. A highlight bar
 * eases toward the selected row, and a scroll thumb appears when there are more than six rows.
 * drawLine feeds the selected row's y and width to animateHighlight. computeContentTop draws the
 * bar from the static highlightY and highlightWidth, so the bar follows the selection over several
 * frames. onKey wraps the selection and keeps it in view, and forwardKey turns select into the
 * chosen item's id. Items 20 and 21 carry a box that shows soundOn and vibeOn.
 */
import javax.microedition.lcdui.Graphics;

public class ListMenuScreen extends TextScreen {
    public int selectedIndex;
    public int[] itemIds;
    /**
     * Static, so the bar's position carries over between menus; 0 means it has not been placed
     * yet.
     */
    public static int highlightY;
    public static int highlightWidth;

    public ListMenuScreen(int titleId, int menuTable) {
        super(5);
        bottomMargin = 117;
        text = GameText.getString(titleId);
        itemIds = GameText.menuTable[menuTable];
        lines = new String[itemIds.length];

        for (int i = 0; i < itemIds.length; i++) {
            lines[i] = GameText.getString(itemIds[i]);
        }

        super.setSoftKey(0);
        if (menuTable == 0) {
            super.setSoftKey(10);
        } else {
            super.setSoftKey(8);
        }
    }

    public final void setClipArea() {
        Screen.graphics.setClip(0, 20, 128, 88);
    }

    /**
     * Returns half the remaining distance, rounded away from zero: 7 gives 7 - 3 = 4, -7 gives -7
     * - (-3) = -4, and 1 closes fully. Any nonzero step asks for another redraw.
     */
    public static int easeStep(int delta) {
        if (delta == 0) {
            return 0;
        }
        Screen.requestRedraw();
        return delta - delta / 2;
    }

    public static void animateHighlight(int targetY, int targetWidth) {
        if (highlightY == 0) {
            // The first placement jumps straight to the target instead of sliding in from y 0.
            highlightY = targetY;
        }
        highlightY += easeStep(targetY - highlightY);
        highlightWidth += easeStep(targetWidth - highlightWidth);
    }

    public void show() {
        selectedIndex = 0;
        super.show();
    }

    public int computeContentTop() {
        if (highlightY > 0) {
            Screen.drawRightBorder(11);
            GameText.drawSprite(Screen.graphics, 13, 14, highlightY);
            GameText.drawTile(Screen.graphics, 12, 15, highlightY, 16 + highlightWidth, highlightY + 16);
            GameText.drawSprite(Screen.graphics, 14, 15 + highlightWidth, highlightY);

            if (lines.length > 6) {
                // The thumb runs over the 88-pixel track, and its length is 528 / rows rounded up.
                // With 11 rows it is 48 pixels long and starts at 20 + 88 * scrollIndex / 11.
                int thumbTop = 20 + 88 * scrollIndex / lines.length;
                int thumbEnd = thumbTop + (528 + lines.length - 1) / lines.length;
                GameText.drawSprite(Screen.graphics, 17, 12, thumbTop);
                GameText.drawTile(Screen.graphics, 18, 12, thumbTop + 3, 16, thumbEnd - 2);
                GameText.drawSprite(Screen.graphics, 19, 12, thumbEnd - 2);
            }
            Screen.resetClip();
        }

        int visibleLines = lines.length;
        if (visibleLines > 6) {
            visibleLines = 6;
        }
        // Centres at most six 13-pixel rows in the 88-pixel band from y 20. For example, 4 rows
        // give 20 + 36 / 2 = 38.
        int offset = 88 - visibleLines * 13;
        if (offset < 0) {
            offset = 0;
        }
        return 20 + offset / 2;
    }

    public int drawLine(int lineIndex, int y) {
        int markerWidth = 0;
        if (itemIds[lineIndex] == 20 || itemIds[lineIndex] == 21) {
            markerWidth = Screen.stringWidth(Screen.fontIndex, lines[lineIndex]);
            Screen.graphics.setColor(16776960);
            // The box sits just right of the label text: a 10-pixel outer square with an 8-pixel
            // inner one.
            Screen.graphics.fillRect(19 + markerWidth + 1, y + 8 - 5, 10, 10);
            Screen.graphics.setColor(8959311);
            Screen.graphics.fillRect(19 + markerWidth + 2, y + 1 + 8 - 5, 8, 8);

            // A tick is drawn only when the matching setting is nonzero.
            boolean enabled = (itemIds[lineIndex] == 20 && GameText.soundOn != 0) || (itemIds[lineIndex] == 21 && GameText.vibeOn != 0);
            if (enabled) {
                GameText.drawSprite(Screen.graphics, 20, 19 + markerWidth + 1 + 5, y + 8);
            }
            Screen.resetClip();
            // Adds 12 for the box so the highlight covers both the label and the box.
            markerWidth += 12;
        }

        if (lineIndex == selectedIndex) {
            if (markerWidth == 0) {
                markerWidth = Screen.stringWidth(Screen.fontIndex, lines[lineIndex]);
            }
            animateHighlight(y, markerWidth + 8);
            Screen.graphics.setColor(16777164);
        } else {
            Screen.graphics.setColor(16777164);
        }

        Screen.drawText(lines[lineIndex], 19, y + 3, Graphics.TOP | Graphics.LEFT);
        // The sixth row from scrollIndex returns 128, which pushes any following rows out of the
        // 88-pixel clip.
        if (lineIndex - scrollIndex > 4) {
            return 128;
        }
        return 13;
    }

    public void onKey(int keyCode) {
        int action = GameText.keyAction(keyCode);
        if (action != -1) {
            if (action != -2) {
                return;
            }
            selectedIndex++;
            if (selectedIndex == lines.length) {
                selectedIndex = 0;
            }
        } else {
            // Moving up from the first row wraps to the last.
            if (selectedIndex == 0) {
                selectedIndex = lines.length;
            }
            selectedIndex--;
        }

        // Keep the selection inside the six visible rows
        if (lines.length > 6) {
            // Example with 10 rows: selections 0 to 2 show rows 0 to 5, selections 7 to 9 show
            // rows 4 to 9, and selection 5 starts the view at row 2.
            if (selectedIndex < 3) {
                scrollIndex = 0;
            } else if (selectedIndex >= lines.length - 3) {
                scrollIndex = lines.length - 6;
            } else {
                scrollIndex = selectedIndex - 3;
            }
        }
        super.requestRedrawIfCurrent();
    }

    public final void forwardKey(int keyCode) {
        if (keyCode == 0) {
            // Key 0 is select; it is replaced by the chosen item's string id before forwarding.
            keyCode = itemIds[selectedIndex];
        }
        super.forwardKey(keyCode);
    }

    public void drawOverlay() {
        scrollFlags = 8;
        super.drawOverlay();
    }
}
