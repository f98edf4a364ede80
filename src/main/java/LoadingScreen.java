/*
 * Shows a loading image with a bar that fills one percent per tick, up to 98 percent. The first
 * tick only zeroes the transition offset. The second writes HighScores.playerName under
 * GameText.saveTag, and later ticks run the base screen's tick. Each key goes to the base screen
 * first; if this screen is still current afterwards, it closes with switchScreen(null).
 */
import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends Screen {
    public int progress;

    public LoadingScreen() {
        super(6);
        super.setSoftKey(8);
    }

    public final void onTick() {
        if (progress == 0) {
            Screen.transitionOffset = 0;
        } else {
            if (progress == 1) {
                RecordStore.writeText(HighScores.playerName, GameText.saveTag);
            }
            super.onTick();
        }

        if (progress < 98) {
            progress++;
        }
        Screen.requestRedraw();
    }

    public final void paintContent() {
        TextScreen.drawFrame();
        Graphics g = Screen.graphics;
        g.drawImage(GameText.loadImage(5), 32, 64, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        // Black covers the unfilled part of the 58-pixel bar. At progress 50, the 29 pixels from x
        // 64 stay covered.
        int barWidth = 58 * progress / 100;
        g.fillRect(35 + barWidth, 67, 58 - barWidth, 6);
        g.setColor(720381);
        Screen.fontIndex = 1;
        Screen.drawText(GameText.getString(58), 64, 62, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public final void forwardKey(int keyCode) {
        super.forwardKey(keyCode);
        if (super.isCurrent()) {
            Screen.switchScreen(null);
        }
    }
}
