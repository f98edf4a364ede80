/*
 * Starts the game once: the first startApp stores the MIDlet and two application properties in
 * shared static fields, shows a new canvas and runs its loop on its own thread; destroyApp saves
 * settings and high scores before reporting destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host loads: creates the canvas once and saves on exit.
 */
public class GameMidlet extends MIDlet {

    protected void startApp() {
        if (GameText.midlet != null)
            return;
        GameText.midlet = this;
        GameText.sessionKey = getAppProperty("Session-Key");
        GameText.ownerPhone = getAppProperty("Owner-Phone");
        GameText canvas = new GameText();
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        BootScreen.saveSettings();
        BootScreen.saveHighScores();
        notifyDestroyed();
    }
}
