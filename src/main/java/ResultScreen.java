import javax.microedition.lcdui.Graphics;

/**
 * The outcome of an answer, drawn over the answer list that it was pushed from.
 */
public class ResultScreen extends Screen {

    public ResultScreen() {
        super(2);
        setSoftKey(3);
    }

    // The list's phases (tally, stars) go on behind this screen
    public void onTick() {
        // Ticks go on to the list below, so its tally and stars keep running behind this box.
        parentScreen.onTick();
    }

    public void paintContent() {
        // Only valid when this screen was pushed from a ListScreen.
        ListScreen list = (ListScreen) parentScreen;
        list.paintContent();
        TextScreen.drawBox(16, 64, 96, 40);
        fontIndex = 1;
        graphics.setColor(16777164);
        // Phase 1 is the one the tests reach by letting the answer time run out.
        drawText(GameText.getString(list.phase == 1 ? 68 : list.isCorrect() ? 64 : 65), 64, 66,
                Graphics.TOP | Graphics.HCENTER);
        // The points of the player whose turn it is.
        drawText(GameText.getString(69) + GameText.numberText(GameText.scores[GameText.playerIndex * 2]), 64, 84,
                Graphics.TOP | Graphics.HCENTER);
    }
}
