/*
 * Lets the player type up to eight characters on the number keys in multi-tap style, keeping the
 * text in the static enteredText. Pressing the same digit again within a second cycles that key's
 * row of keyTable and replaces the last character; key 0 deletes. The last text line is replaced
 * by an input box with a blinking cursor. Soft key 3 is swallowed while the text is empty.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MultiTapInput extends TextScreen {
    public static String enteredText;
    /**
     * One string per digit key, indexed by the digit; onKey reads only rows 1 to 9.
     */
    public static String[] keyTable;

    public int lastKey;
    public int charIndex;
    public long lastKeyTime;

    public MultiTapInput(String initialText) {
        super(66, 67, 9);
        if (initialText == null) {
            initialText = GameText.getString(46);
        }
        // Trimmed, so leading or trailing spaces never count toward the eight-character limit.
        enteredText = initialText.trim();
        super.setSoftKey(3);
        super.setSoftKey(8);
        GameText.initInput();
    }

    public final void onTick() {
        GameText.tickCursor();
        Screen.sleepMs(40);
        Screen.requestRedraw();
    }

    public final void onKey(int keyCode) {
        if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
            // The KEY_NUM codes are consecutive, so this gives the digit 1 to 9.
            int digit = keyCode - Canvas.KEY_NUM0;
            long previous = lastKeyTime;
            lastKeyTime = System.currentTimeMillis();

            // Pressing the same key again within a second replaces the last character with the next one on that key
            if (lastKey == digit && lastKeyTime - previous <= 1000L) {
                // Wraps back to the row's first character after its last one.
                charIndex = (charIndex + 1) % keyTable[digit].length();
                deleteLast();
            } else {
                // The length limit applies only to a new character; cycling the last character
                // still works at eight.
                if (enteredText.length() >= 8) {
                    return;
                }
                charIndex = 0;
            }

            enteredText += keyTable[digit].charAt(charIndex);
            lastKey = digit;
        } else if (keyCode == Canvas.KEY_NUM0) {
            deleteLast();
            // The next digit starts a new character, even on the same key
            lastKey = 0;
        }
    }

    public final int drawLine(int lineIndex, int y) {
        if (lineIndex < lines.length - 1) {
            return super.drawLine(lineIndex, y);
        }

        GameText.beginInputDraw();
        Screen.graphics.setColor(4227200);
        Screen.graphics.fillRect(5, y, 118, 12);
        Screen.graphics.setColor(16777215);
        Screen.drawText(enteredText, 5, y, Graphics.TOP | Graphics.LEFT);

        int textWidth = Screen.stringWidth(Screen.fontIndex, enteredText);
        // The cursor is a 1-pixel bar placed one pixel after the text's right edge.
        int cursorX = 5 + textWidth + 1;
        if (TextScreen.isBlinkOn()) {
            Screen.graphics.fillRect(cursorX, y, 1, 12);
        }

        Screen.graphics.setColor(4487167);
        return 12;
    }

    public final void forwardKey(int keyCode) {
        if (!(keyCode == 3 && super.isCurrent() && enteredText.length() == 0)) {
            super.forwardKey(keyCode);
        }
    }

    public static void deleteLast() {
        int len = enteredText.length();
        if (len < 2) {
            // Text of one character or none becomes empty.
            enteredText = "";
            return;
        }
        enteredText = enteredText.substring(0, len - 1);
    }

    static {
        // Splits on newlines, giving one string per key in digit order.
        keyTable = GameText.splitLines("+-0*/\\[]=><#\n.1?!,@_&~:;\"-()'%$^+-0*/\\[]=><#\nABC2abc\nDEF3def\nGHI4ghi\nJKL5jkl\nMNO6mno\nPQRS7pqrs\nTUV8tuv\nWXYZ9wxyz");
    }
}
