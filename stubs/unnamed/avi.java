package unnamed;

/**
 * Stand-in for the client's font: every character is 6 pixels wide, and a formatting code
 * (section sign and one character) takes no width.
 */
public class avi {

    public int a(String text) {
        return text.replaceAll("\u00a7.", "").length() * 6;
    }

    /** Draws text with a shadow: kept in avk.drawn. */
    public void b(String text, int x, int y, int rgb) {
        // No shadow copy is recorded, though Minecraft draws one.
        avk.text(text, x, y, rgb);
    }
}
