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

        /** Placed by the current model-view matrix, read once. */
        Drawn(String text, int x, int y, int right, int bottom, int color) {
            GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, MATRIX);
            this.text = text;
            this.x = Math.round(MATRIX.get(0) * x + MATRIX.get(12));
            this.y = Math.round(MATRIX.get(5) * y + MATRIX.get(13));
            this.right = Math.round(MATRIX.get(0) * right + MATRIX.get(12));
            this.bottom = Math.round(MATRIX.get(5) * bottom + MATRIX.get(13));
            this.color = color;
        }

        @Override
        public String toString() {
            return text != null ? String.format("text \"%s\" at %d,%d #%06x", text, x, y, color)
                    : String.format("rect %d,%d-%d,%d #%08x", x, y, right, bottom, color);
        }
    }

    private static final FloatBuffer MATRIX = BufferUtils.createFloatBuffer(16);

    public static final List<Drawn> drawn = Collections.synchronizedList(new ArrayList<Drawn>());

    /** Text 8 pixels high. */
    static void text(String text, int x, int y, int color) {
        drawn.add(new Drawn(text, x, y, x, y + 8, color));
    }

    /** Fills a rectangle. */
    public static void a(int left, int top, int right, int bottom, int argb) {
        // Minecraft's fill swaps reversed corners before drawing, but this records them as given.
        drawn.add(new Drawn(null, left, top, right, bottom, argb));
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
