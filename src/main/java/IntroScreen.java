/**
 * The rules page shown before a game; soft key 3 starts it.
 */
public class IntroScreen extends TextScreen {

    public IntroScreen() {
        super(22, 42, 9);
        // From an IntroScreen, a soft key that GameText.handleSoftKey doesn't catch earlier starts
        // the first question.
        setSoftKey(3);
    }
}
