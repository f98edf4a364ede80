/*
 * Collects a 12-character phone number starting with +7 and checks it against GameText.ownerPhone.
 * step is 0 while typing and becomes 1 when soft key 6 is pressed on a full number. The next tick
 * swaps in new text and removes the soft key (step 2), the next paint sets step 3, and the tick
 * after that runs RecordStore.checkPhone and shows one of two result choices (step 4). The check
 * therefore runs only after the new text has been drawn once. Any other forwarded key closes back
 * to parentScreen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class PhoneEntryScreen extends TextScreen {
    public int step;
    public String phoneNumber;

    public PhoneEntryScreen() {
        super(73, 74, 9);
        super.setSoftKey(6);
        super.setSoftKey(8);
        phoneNumber = "+7";
        selectedLine = lines.length;
    }

    public final void onTick() {
        if (step != 0 && step != 2) {
            if (step == 1) {
                lines = GameText.wrapText(GameText.getString(75), 1, 120);
                super.clearSoftKey(6);
                step = 2;
                Screen.requestRedraw();
                return;
            } else if (step == 3) {
                step = 4;
                if (RecordStore.checkPhone(phoneNumber, GameText.ownerPhone)) {
                    Screen.createChoiceById(75, 76).show();
                } else {
                    Screen.createChoiceById(75, 77).show();
                }
                Screen.transitionOffset = 0;
            }
            return;
        }
        // Steps 0 and 2 use the base screen's tick; steps 1 and 3 are handled above, and step 4
        // does nothing.
        super.onTick();
    }

    public final void onKey(int keyCode) {
        if (step == 0) {
            if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                if (phoneNumber.length() < 12) {
                    // KEY_NUM codes equal the digit characters, so KEY_NUM5 appends '5'. Twelve
                    // characters means +7 followed by ten digits.
                    phoneNumber += (char) keyCode;
                    super.requestRedrawIfCurrent();
                }
            } else if (keyCode == -8 || keyCode == -3) {
                deleteDigit();
            } else {
                super.onKey(keyCode);
            }
        }
    }

    public final int computeContentTop() {
        if (step == 2) {
            step = 3;
        }

        Screen.graphics.setColor(4227200);
        Screen.graphics.fillRect(5, 39, 118, 12);
        Screen.graphics.setColor(16777215);

        String displayText = phoneNumber;
        if (TextScreen.isBlinkOn()) {
            // On blink-on frames the number is padded with underscores to 12 characters, which
            // shows how many digits remain.
            while (displayText.length() < 12) {
                displayText = displayText + '_';
            }
        }
        Screen.drawText(displayText, 5, 39, Graphics.TOP | Graphics.LEFT);

        // Text below the box is centred in a 50-pixel band from y 54. For example, 2 lines give 54
        // + 26 / 2 = 67.
        int offset = 50 - lines.length * 12;
        if (offset < 0) {
            offset = 0;
        }
        return 54 + offset / 2;
    }

    public final int drawLine(int lineIndex, int y) {
        return super.drawTextLine(lineIndex, y);
    }

    public final void forwardKey(int keyCode) {
        // Soft key 6 starts the check only while typing and only on a full number; otherwise it
        // does nothing.
        if (keyCode == 6) {
            if (step == 0 && phoneNumber.length() == 12) {
                step = 1;
            }
        } else {
            Screen.closeScreen(parentScreen);
        }
    }

    public final void deleteDigit() {
        int len = phoneNumber.length();
        // The "+7" prefix cannot be deleted
        if (len > 2) {
            phoneNumber = phoneNumber.substring(0, len - 1);
            super.requestRedrawIfCurrent();
        }
    }
}
