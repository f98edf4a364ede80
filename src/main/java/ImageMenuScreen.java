/*
 * Shows the info title and text from RecordStore, with an optional header image above the first
 * line. The image is decoded from RecordStore.headerImageData after initHeader runs; if decoding
 * fails, the screen shows only text. The image height is subtracted from the centring band and
 * added to the first line's height, so the text block moves down by that amount.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageMenuScreen extends TextScreen {
    public Image headerImage;

    public ImageMenuScreen() {
        super(RecordStore.infoTitleId, RecordStore.infoTextId, 9);
        RecordStore.initHeader();
        super.setSoftKey(8);
        // Soft key 5 is offered only when there is a session key and a non-empty info URL.
        if (GameText.sessionKey != null && RecordStore.infoUrl.length() > 0) {
            // Soft key 5 is added only when a session key exists and infoUrl is not empty.
            super.setSoftKey(5);
        }
        if (RecordStore.headerImageData != null) {
            try {
                headerImage = Image.createImage(RecordStore.headerImageData, 0, RecordStore.headerImageData.length);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Centres 12-pixel lines in a 68-pixel band below y 36, less the image height. For example, 3
     * lines and a 20-pixel image leave (68 - 36 - 20) / 2 = 6, giving a top of 42.
     */
    public final int computeContentTop() {
        int offset = 68 - lines.length * 12;
        if (headerImage != null) {
            offset -= headerImage.getHeight();
        }
        if (offset < 0) {
            offset = 0;
        }
        return 36 + offset / 2;
    }

    public final int drawLine(int lineIndex, int y) {
        int height = 0;
        if (lineIndex == 0 && headerImage != null) {
            Screen.graphics.drawImage(headerImage, 64, y, Graphics.TOP | Graphics.HCENTER);
            height = headerImage.getHeight() + 1;
            y += height;
        }
        height += super.drawTextLine(lineIndex, y);
        return height;
    }
}
