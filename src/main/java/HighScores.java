/**
 * The last player's name and the table of the five best scores, best first.
 */
public class HighScores {

    public static String playerName;

    public static String[] highNames = new String[5];

    public static int[] highScores = new int[5];

    public static void resetHighScores() {
        for (int i = 0; i < 5; i++) {
            highNames[i] = GameText.getString(46);
            // The default table runs 5000, 4000, 3000, 2000, 1000, every row under text 46.
            highScores[i] = 5000 - 1000 * i;
        }
    }
}
