package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the client's screen base class. Host side: a click presses the enabled button
 * under it.
 */
public class awe extends avk {
    /** Client, width, height, buttons and font, set by the client when the screen shows. */
    public atv f;
    public int g;
    public int h;
    @SuppressWarnings("rawtypes")
    public List i = new ArrayList();
    public avi o;

    /** Lays the screen out. */
    public void c() {
    }

    /** Draws the screen: its buttons. */
    public void a(int mouseX, int mouseY, float partialTicks) {
        for (Object button : i) {
            ((aut) button).a(f, mouseX, mouseY);
        }
    }

    /** A button was pressed. */
    protected void a(aut button) {
    }

    /** Whether the screen pauses the game. */
    public boolean f() {
        return true;
    }

    public void click(int mouseX, int mouseY) {
        for (Object each : new ArrayList<Object>(i)) {
            aut button = (aut) each;
            if (button.h && button.contains(mouseX, mouseY)) {
                // Minecraft also plays a click sound here, but this stub does not.
                a(button);
                return;
            }
        }
    }
}
