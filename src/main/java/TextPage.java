/**
 * A page of text with no title, left with soft key 3.
 */
public class TextPage extends TextScreen {

    public TextPage(String text, int screenId) {
        // No title: the page is the text alone.
        super(null, text, screenId);
        setSoftKey(3);
    }
}
