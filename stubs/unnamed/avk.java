package unnamed;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Stand-in for the client's drawing helpers. Nothing is rendered: what would be drawn is kept in
 * {@link #drawn} for the host's reader (the start, a test), placed by the current model-view
 * matrix (its scale and translation).
 */
public class avk {

    /** One rectangle (text is null) or one text (right is unused; bottom is the glyphs'). */
    public static final class Drawn {
        public final String text;
        public final int x;
        public final int y;
        public final int right;
        public final int bottom;
        public final int color;

        Drawn(String text, int x, int y, int right, int bottom, int color) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.right = right;
            this.bottom = bottom;
            this.color = color;
        }

        @Override
        public String toString() {
            return text != null ? String.format("text \"%s\" at %d,%d #%06x", text, x, y, color)
                    : String.format("rect %d,%d-%d,%d #%08x", x, y, right, bottom, color);
        }
    }

    public static final List<Drawn> drawn = Collections.synchronizedList(new ArrayList<Drawn>());

    private static final FloatBuffer MATRIX = BufferUtils.createFloatBuffer(16);

    /** Where the model-view matrix puts value on an axis: 0 for x, 1 for y. */
    private static int place(int axis, float value) {
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, MATRIX);
        return Math.round(MATRIX.get(axis * 5) * value + MATRIX.get(12 + axis));
    }

    /** Text 8 pixels high. */
    static void text(String text, int x, int y, int color) {
        drawn.add(new Drawn(text, place(0, x), place(1, y), 0, place(1, y + 8), color));
    }

    /** Fills a rectangle. */
    public static void a(int left, int top, int right, int bottom, int argb) {
        drawn.add(new Drawn(null, place(0, left), place(1, top), place(0, right), place(1, bottom), argb));
    }

    /** Text centred on x. */
    public void a(avi font, String text, int x, int y, int rgb) {
        font.b(text, x - font.a(text) / 2, y, rgb);
    }

    /** Text from x. */
    public void b(avi font, String text, int x, int y, int rgb) {
        font.b(text, x, y, rgb);
    }
}
