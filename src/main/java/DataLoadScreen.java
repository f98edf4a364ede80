/*
 * Loads a level's question file, either on a worker thread behind a progress screen or on the
 * calling thread, and passes the bytes to BootScreen.parseQuestions. The static loaderThread names
 * the one thread allowed to continue. checkLoaderThread throws in any other thread, so replacing
 * or clearing loaderThread stops a running load at its next check. data and bytesLeft are static
 * and shared with paintContent, which shows reading on the first 92 pixels of the bar and parsing
 * beyond that. On success the worker switches to a completion choice screen; on failure this
 * screen shows string 60 and no bar.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

public class DataLoadScreen extends Screen implements Runnable {
    /**
     * Set to -1 after a failed load, which makes paintContent show the other title and no bar.
     */
    public int loadIndex;
    public static int bytesLeft;
    public boolean started;
    public static byte[] data;
    public static Thread loaderThread;

    public DataLoadScreen(int loadIndex) {
        super(6);
        this.loadIndex = loadIndex;
        data = null;
        bytesLeft = 100;
        // Restarts the parse-progress counter that paintContent reads.
        BootScreen.lastPage = 0;
    }

    public static void loadOnCurrentThread(int index) throws Exception {
        // Claims the loader role for the caller so the checks inside loadData pass. The role is
        // cleared again even when loading throws.
        loaderThread = Thread.currentThread();
        try {
            loadData(index);
        } finally {
            loaderThread = null;
        }
    }

    public final void onTick() {
        if (!started) {
            started = true;
            // A worker is started only when no thread holds the loader role already.
            if (loaderThread == null) {
                loaderThread = new Thread(this);
                loaderThread.start();
            }
        }
        super.onTick();
        super.requestRedrawIfCurrent();
    }

    public final void paintContent() {
        TextScreen.drawFrame();
        String title;
        if (loadIndex == -1) {
            title = GameText.getString(60);
        } else {
            title = GameText.getString(58);
            Screen.graphics.setColor(0);
            Screen.graphics.drawRect(1, 62, 125, 20);
            if (data != null) {
                Screen.graphics.setColor(16776960);
                int fill;
                if (bytesLeft == 0) {
                    // Parsing stage: 92 pixels plus 32 for each 5 pages of 50 questions.
                    fill = 92 + 32 * BootScreen.lastPage / 5;
                } else {
                    // During reading the bar grows with the bytes read, with a floor of 23 pixels.
                    // For example, 1000 bytes with 250 left gives 92 * 750 / 1000 = 69.
                    fill = 92 * (data.length - bytesLeft) / data.length;
                    if (fill < 23) {
                        fill = 23;
                    }
                }
                Screen.graphics.fillRect(2, 63, fill, 19);
            }
        }

        Screen.graphics.setColor(16777164);
        Screen.drawText(title, 64, 42, Graphics.BASELINE | Graphics.HCENTER);
    }

    public final void run() {
        try {
            loadData(loadIndex);
            Screen complete = Screen.createChoiceById(-1, 59);
            complete.parentScreen = GameText.returnScreen;
            Screen.switchScreen(complete);
        } catch (Exception ignored) {
            // Only the thread that still holds the role reports a failure; a replaced loader exits
            // without touching the screen.
            if (loaderThread == Thread.currentThread()) {
                loadIndex = -1;
                super.requestRedrawIfCurrent();
            }
        }
        loaderThread = null;
    }

    public static void loadData(int index) throws Exception {
        data = null;
        DataInputStream in = GameText.openStream(25 + index);
        try {
            // The file begins with its payload length as an unsigned 16-bit value, so it allows up
            // to 65535 bytes.
            bytesLeft = in.readShort() & 65535;
            readBytes(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }

        // Last chance to abandon the load before parsing replaces the question data.
        checkLoaderThread();
        BootScreen.parseQuestions(data, index);
    }

    // Aborts a load whose thread is no longer the current loader
    public static void checkLoaderThread() {
        if (loaderThread != Thread.currentThread()) {
            throw new RuntimeException();
        }
    }

    public static void readBytes(InputStream in) throws Exception {
        data = new byte[bytesLeft];
        int total = bytesLeft;
        // Fills the buffer in pieces: the write position is bytes done, and bytesLeft counts what
        // is left. A -1 at end of stream would loop forever.
        while (bytesLeft > 0) {
            checkLoaderThread();
            // Example: for 300 bytes, a first read returning 120 leaves 180, so the next read
            // writes at offset 120 and asks for 180.
            bytesLeft -= in.read(data, total - bytesLeft, bytesLeft);
            Screen.requestRedraw();
        }
    }
}
