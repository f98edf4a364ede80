/*
 * Runs the startup sequence one stage per tick and stores settings, high scores and question order
 * in named records. onTick raises stage by one on each call. Stages 14 to 16 prepare records and
 * game data, 17 to 19 read the high-score, settings and order records, 20 loads the saved level's
 * questions, and 28 starts the level. Later stages idle until the menu is reached. startTime is
 * stamped by the first paint, so the menu delay counts from the first drawn frame. The save
 * methods write fields in the order the load code reads them, and parseQuestions installs question
 * data for the loader.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;

public class BootScreen extends Screen {
    /**
     * Stays zero until paintContent first runs, so elapsed time is measured from the first paint
     * and not from construction.
     */
    public long startTime;
    /**
     * Whole seconds since the first paint, clamped to 0 or 1, which picks the image paintContent
     * draws.
     */
    public int elapsedSeconds;
    /**
     * Boot step counter, raised once per tick whether the stage succeeds or throws, except on the
     * tick that goes to the menu.
     */
    public int stage;
    /**
     * Index of the last 50-question page that parseQuestions reported. DataLoadScreen resets it to
     * 0 and reads it to size the parse part of its bar.
     */
    public static int lastPage;

    public BootScreen() {
        super(4);
        // Runs stage 0 at once; startTime is still 0 here, so elapsedSeconds starts at 0.
        onTick();
    }

    public final void onTick() {
        try {
            int elapsed = 0;
            if (startTime != 0L) {
                // Left at 0 before paintContent has stamped startTime, so the first ticks draw
                // image 0.
                elapsed = (int)((System.currentTimeMillis() - startTime) / 1000L);
            }

            elapsedSeconds = elapsed;
            // Clamped so loadImage only ever gets 0 or 1: three seconds in still gives 1.
            if (elapsedSeconds > 1) {
                elapsedSeconds = 1;
            }

            // Stages below 14, and 21 to 27 further down, match no branch and only advance, so
            // each takes one tick.
            if (stage < 17) {
                if (stage == 14) {
                    RecordStore.prepareRecords();
                } else if (stage == 15) {
                    GameText.startNewGame();
                } else if (stage == 16) {
                    GameText.loadAssets();
                }
            } else if (stage == 17) {
                // The record holds the player name, then five name and score pairs, in the layout
                // saveHighScores writes. A missing record resets the table.
                DataInputStream in = openRecord("high");
                if (in == null) {
                    HighScores.resetHighScores();
                } else {
                    try {
                        HighScores.playerName = in.readUTF();
                        String[] names = new String[5];
                        int[] scores = new int[5];

                        for (int i = 0; i < names.length; i++) {
                            names[i] = in.readUTF();
                            scores[i] = in.readInt();
                        }

                        // The arrays are installed only after all five pairs are read, so a short
                        // or damaged record leaves the current table in place.
                        HighScores.highNames = names;
                        HighScores.highScores = scores;
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            } else if (stage == 18) {
                loadSettings();
            } else if (stage == 19) {
                GameText.orderData = RecordStore.readRecord("order");
            } else if (stage == 20) {
                // Loads on this thread, so the boot does not advance until the level's questions
                // are parsed.
                DataLoadScreen.loadOnCurrentThread(GameText.level);
            } else if (stage == 28) {
                GameText.prepareLevel();
                GameText.startLevel();
            } else if (stage >= 28) {
                // Goes to the menu once at least 4000 ms have passed since the first paint: 4100
                // ms gives 4100 / 2000 = 2, which is above 1. The return skips the stage
                // increment.
                if ((System.currentTimeMillis() - startTime) / 2000L > 1L) {
                    GameText.goToMenu();
                    return;
                }
                // Before then, each of these later stages sleeps 100 ms and advances.
                Screen.sleepMs(100);
            }

            stage++;
            Screen.requestRedraw();
        } catch (Exception ignored) {
            // A stage that fails is passed over, so the boot still ends on the menu
            stage++;
        }
    }

    public final void paintContent() {
        Graphics g = Screen.graphics;
        g.setColor(16777215);
        g.fillRect(0, 0, 128, 128);
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
        }
        g.drawImage(GameText.loadImage(elapsedSeconds), 64, 64, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Reads the set record in the order saveSettings writes it. A missing record, or a stored
     * level of 0 or less, counts as no saved game and gives slot -1 and level 1.
     */
    public static void loadSettings() throws Exception {
        DataInputStream in = openRecord("set");
        if (in == null) {
            GameText.lastSlot = -1;
            GameText.level = 1;
            return;
        }

        GameText.lastSlot = in.read();
        // saveSettings writes slot -1 through write(int), which keeps only the low 8 bits, so it
        // reads back as 255 and is mapped back here.
        if (GameText.lastSlot == 255) {
            GameText.lastSlot = -1;
        }

        GameText.lastTime = in.readLong();
        GameText.rank = in.read();
        GameText.level = in.read();
        // read() returns -1 at end of stream, so a record cut off before the level byte also falls
        // back to these defaults.
        if (GameText.level <= 0) {
            GameText.lastSlot = -1;
            GameText.level = 1;
            GameText.lastTime = 0L;
            GameText.rank = 0;
            return;
        }

        GameText.fifthSetOpen = in.read();
        GameText.soundOn = in.read();
        // Rank rises by one on each load, capped at 5: a stored 2 becomes 3, and a stored 5 stays
        // 5.
        if (GameText.rank < 5) {
            GameText.rank++;
        }
    }

    /**
     * Serializes the settings into a byte buffer and stores it as the set record. Nothing is
     * written while level is 0, and IO errors are dropped.
     */
    public static void saveSettings() {
        try {
            if (GameText.level == 0) {
                return;
            }

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // Field order must match loadSettings: slot, time, rank, level, fifth set, sound.
            out.write(GameText.lastSlot);
            out.writeLong(GameText.lastTime);
            out.write(GameText.rank);
            out.write(GameText.level);
            out.write(GameText.fifthSetOpen);
            out.write(GameText.soundOn);
            RecordStore.writeRecord(buffer.toByteArray(), "set");
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns null when RecordStore has no such record, which each caller here treats as
     * use-defaults.
     */
    public static DataInputStream openRecord(String name) {
        byte[] data = RecordStore.readRecord(name);
        if (data == null) {
            return null;
        }
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /**
     * Writes the player name and every name and score pair in the layout stage 17 reads. It does
     * nothing while playerName is null, and any exception is dropped.
     */
    public static void saveHighScores() {
        try {
            if (HighScores.playerName != null) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(buffer);
                out.writeUTF(HighScores.playerName);

                for (int i = 0; i < HighScores.highNames.length; i++) {
                    out.writeUTF(HighScores.highNames[i]);
                    out.writeInt(HighScores.highScores[i]);
                }

                RecordStore.writeRecord(buffer.toByteArray(), "high");
                out.close();
            }
        } catch (Exception ignored) {
        }
    }

    public static void saveOrder() {
        // Stores orderData unchanged as the order record that stage 19 reads back.
        RecordStore.writeRecord(GameText.orderData, "order");
    }

    /**
     * Decodes a level's question block into difficulties and questions, then makes sure orderData
     * exists for that level.
     */
    public static void parseQuestions(byte[] data, int levelIndex) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // Format: a count, one flag byte per entry, then a UTF question per entry. A negative count
        // throws.
        short count = in.readShort();
        byte[] flags = new byte[count];
        in.readFully(flags);

        String[] questions = new String[count];
        for (int i = 0; i < count; i++) {
            // Check for cancellation and redraw progress every 50 entries
            int page = i / 50;
            if (lastPage != page) {
                // Throws if another thread has taken the loader role, which abandons the parse
                // before anything is installed.
                DataLoadScreen.checkLoaderThread();
                lastPage = page;
                Screen.requestRedraw();
            }
            questions[i] = in.readUTF();
        }

        // Assigned only after every question is read, so an aborted parse keeps the previous
        // level's data.
        GameText.difficulties = flags;
        GameText.questions = questions;

        // Changing level discards the old order data so it is rebuilt for the new questions.
        if (levelIndex != GameText.level) {
            GameText.level = levelIndex;
            GameText.orderData = null;
        }

        if (GameText.orderData == null) {
            GameText.rebuildOrder();
        }
    }
}
