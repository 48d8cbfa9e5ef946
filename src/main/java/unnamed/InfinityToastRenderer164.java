/*
 * Keeps a short queue of timed notifications and draws the oldest live one in the bottom-right
 * corner during the overlay pass. showToast can be called from any thread; it appends to a
 * synchronized list capped at three and drops the oldest entry when the list is full. render,
 * driven by Post overlay events, discards entries older than 7.3 s from the front of the list,
 * draws the first remaining one, and fades it out over its last 800 ms. Each toast's clock starts
 * when it is created, so toasts waiting behind another keep ageing and can expire without being
 * shown. Panel size and text are scaled by a factor chosen from the screen width.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

/**
 * Custom Toast renderer for Minecraft 1.6.4.
 * Shows notifications at the bottom right of the screen.
 * Uses Forge event (RenderGameOverlayEvent).
 */
public final class InfinityToastRenderer164 {

    /** Toast display time: 6.5 seconds. */
    private static final long TOAST_SOLID_MS = 6500;

    /** Duration including fade-out: 7.3 seconds. */
    private static final long TOAST_TOTAL_MS = 7300;

    /**
     * Records its creation time and falls back to a default title and an empty message when given
     * null.
     */
    public static final class ToastMessage {
        public final String title;
        public final String message;
        public final int accentColor;
        public final List<String> lines = new ArrayList<String>();
        public final long startTime;

        public ToastMessage(String title, String message, int accentColor) {
            this.title = title != null ? title : "InfinityCraft";
            this.message = message != null ? message : "";
            this.accentColor = accentColor;
            this.startTime = System.currentTimeMillis();
            if (message != null && !message.isEmpty()) {
                for (String line : message.split("\n")) {
                    // Lines past the third are dropped; e.g. "a\nb\nc\nd" keeps a, b and c.
                    if (this.lines.size() < 3) this.lines.add(line);
                }
            }
        }
    }

    /**
     * Thread-safe list of active customized toast notifications.
     */
    private static final List<ToastMessage> activeToasts = Collections.synchronizedList(new ArrayList<ToastMessage>());

    public static void showToast(final String title, final String message) {
        showToast(title, message, 0xFF00D4FF);
    }

    public static void showToast(final String title, final String message, final int accentColor) {
        // Synchronizing on the list makes the size check, the removal and the add atomic against
        // render's cleanup loop.
        synchronized (activeToasts) {
            if (activeToasts.size() >= 3) {
                activeToasts.remove(0);
            }
            activeToasts.add(new ToastMessage(title, message, accentColor));
        }
    }

    public static void render(RenderGameOverlayEvent.Post event) {
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.ALL) return;

        long now = System.currentTimeMillis();
        ToastMessage active = null;
        // Expired toasts are removed only from the front; because they are added in creation
        // order, the first unexpired one ends the scan.
        synchronized (activeToasts) {
            while (!activeToasts.isEmpty()) {
                ToastMessage first = activeToasts.get(0);
                if (now - first.startTime > TOAST_TOTAL_MS) {
                    activeToasts.remove(0);
                } else {
                    active = first;
                    break;
                }
            }
        }
        if (active == null) return;

        atv client = atv.w();
        if (client == null || client.l == null) return;
        avi font = client.l;
        awf sc = event.resolution;
        int sw = sc.a();
        int sh = sc.b();

        // Responsive scale factor
        float s = sw >= 640 ? 0.76F : (sw >= 460 ? 0.7F : 0.64F);

        // Calculate panel height based on dynamically populated description lines
        int panelHeight = Math.round((20 + active.lines.size() * 9) * s);
        int panelWidth = Math.round(168 * s);
        int panelX = sw - panelWidth - 8;
        // Anchored 12 px above the bottom and 8 px from the right edge, but never higher than y =
        // 8.
        int panelY = Math.max(8, sh - panelHeight - 12);

        long elapsed = now - active.startTime;
        // Calculate opacity alpha
        float alpha = 1.0f;
        if (elapsed > TOAST_SOLID_MS) {
            // Linear fade over 800 ms after the solid period; e.g. 7000 ms elapsed gives 1 −
            // 500/800 = 0.375, so aInt = 95.
            alpha = 1.0f - (elapsed - TOAST_SOLID_MS) / 800.0f;
            if (alpha < 0) alpha = 0;
        }
        int aInt = (int) (alpha * 255);
        if (aInt > 255) aInt = 255;
        if (aInt < 0) aInt = 0;
        // Nearly invisible frames are skipped entirely, with no GL state touched.
        if (aInt <= 4) return;

        int accent = active.accentColor;

        int aInt24 = aInt << 24;
        // The background alpha is 224/255 of the text alpha, so it is 224 at full opacity and
        // fades in step with the text.
        int glassInt = ((aInt * 224) / 255) << 24;
        int colorBorder = aInt24 | (accent & 0x00FFFFFF);
        int colorGlass = glassInt | 0x0E141E; // Dark navy background
        int colorTitle = aInt24 | 0xFFFFFF;
        int colorText = aInt24 | 0xD0D6E0;

        GL11.glPushMatrix();
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        // 1. Background panel
        avk.a(panelX, panelY, panelX + panelWidth, panelY + panelHeight, colorGlass);

        // 2. Borders
        // Left border: accent color
        avk.a(panelX, panelY, panelX + 3, panelY + panelHeight, colorBorder);
        // Top border: faint white; bottom border: faint black
        avk.a(panelX, panelY, panelX + panelWidth, panelY + 1, (aInt / 3) << 24 | 0xFFFFFF);
        avk.a(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, (aInt / 4) << 24 | 0x000000);

        // 3. Render texts, scaled like the panel from its top left corner
        GL11.glTranslatef(panelX, panelY, 0.0F);
        GL11.glScalef(s, s, 1.0F);
        // Header
        font.b(active.title, 7, 4, colorTitle);

        // The text starts below the header, with lines 9px apart before scaling.
        int lineY = 15;
        for (int i = 0; i < active.lines.size(); i++) {
            font.b(active.lines.get(i), 7, lineY, colorText);
            lineY += 9;
        }

        GL11.glDisable(GL11.GL_BLEND);
        // Blending is disabled before the pop, and the push/pop pair undoes the translate and
        // scale.
        GL11.glPopMatrix();
    }
}
