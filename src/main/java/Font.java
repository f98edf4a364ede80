import javax.microedition.lcdui.Graphics;

/**
 * One of the game's fonts. The spec holds the lcdui face, style and size bits.
 */
public class Font {

    public javax.microedition.lcdui.Font font;

    public Font(int spec) {
        // The masks split one spec into the lcdui face (bits 32, 64), style (bits 1, 2, 4) and
        // size (bits 8, 16).
        font = javax.microedition.lcdui.Font.getFont(spec & 96, spec & 7, spec & 24);
    }

    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        g.drawString(text, x, y, anchor);
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public int charAdvance(char c) {
        return font.charWidth(c);
    }
}
