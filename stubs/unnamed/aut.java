package unnamed;

/**
 * Stand-in for the client's button.
 */
public class aut extends avk {
    /** Id and enabled flag. */
    public int g;
    public boolean h = true;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public String label;

    public aut(int id, int x, int y, int width, int height, String label) {
        this.g = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.label = label;
    }

    /** Draws the button: its face and its centred label. */
    public void a(atv client, int mouseX, int mouseY) {
        // Minecraft draws a textured face with a hover state, but this fills one flat colour.
        a(x, y, x + width, y + height, h ? 0xFF6F6F6F : 0xFF2F2F2F);
        a(client.l, label, x + width / 2, y + (height - 8) / 2, h ? 0xE0E0E0 : 0xA0A0A0);
    }

    boolean contains(int mouseX, int mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
