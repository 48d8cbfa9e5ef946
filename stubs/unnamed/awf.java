package unnamed;

/**
 * Stand-in for the client's scaled resolution: the display size divided by the GUI scale.
 */
public class awf {
    private final int width;
    private final int height;

    /**
     * Minecraft derives the scale itself from its settings, but here the caller passes it in.
     */
    public awf(int displayWidth, int displayHeight, int scale) {
        width = displayWidth / scale;
        height = displayHeight / scale;
    }

    public int a() {
        return width;
    }

    public int b() {
        return height;
    }
}
