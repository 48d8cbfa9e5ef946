/*
 * Checks that queued toasts are drawn during a frame, one at a time at the bottom right, oldest
 * live first, and that they fade and vanish with age.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.Test;

public class InfinityToastRenderer164Test {

    private static avk.Drawn drawnText(String text) {
        synchronized (avk.drawn) {
            for (avk.Drawn drawn : avk.drawn) {
                if (text.equals(drawn.text)) return drawn;
            }
        }
        return null;
    }

    private static void frameAt(atv client, long startTime, long age) throws InterruptedException {
        // Waits until age ms after startTime, then draws one frame onto a cleared list.
        Thread.sleep(Math.max(0, startTime + age - System.currentTimeMillis()));
        avk.drawn.clear();
        client.frame(0, 0, 0);
    }

    @Test
    public void oldestLiveToastIsDrawnBottomRightThenFadesAndGoes() throws Exception {
        atv client = HostFixture.client();
        client.currentScreen = null;
        InfinityToastRenderer164.showToast("Toast A", "evicted");
        long start = System.currentTimeMillis();
        // The ages below count from here, when B was queued.
        InfinityToastRenderer164.showToast("Toast B", "um\ndois\ntrês\nquatro");
        InfinityToastRenderer164.showToast("Toast C", "waits");
        InfinityToastRenderer164.showToast("Toast D", "waits");

        avk.drawn.clear();
        // A HOTBAR overlay event on its own draws no toast.
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(
                RenderGameOverlayEvent.ElementType.HOTBAR, client.resolution()));
        assertTrue(avk.drawn.isEmpty());

        frameAt(client, start, 0);
        List<String> texts = HostFixture.texts();
        // A was pushed out by the three later toasts. B shows with only its first three lines.
        assertEquals(Arrays.asList("Toast B", "um", "dois", "três"), texts);
        avk.Drawn title = drawnText("Toast B");
        assertEquals(315, title.x);
        assertEquals(201, title.y);
        assertEquals(0xFF, title.color >>> 24);
        // The first entry is the panel, and nothing drawn reaches below it.
        avk.Drawn panel = avk.drawn.get(0);
        for (avk.Drawn drawn : avk.drawn) {
            assertTrue(drawn + " leaves the panel", drawn.bottom <= panel.bottom);
        }

        frameAt(client, start, 6900);
        int alpha = drawnText("Toast B").color >>> 24;
        // Half faded at 6.9 s, with alpha strictly between 0x40 and 0xC0. It is gone by 7.4 s.
        assertTrue("alpha " + alpha, alpha > 0x40 && alpha < 0xC0);

        frameAt(client, start, 7400);
        assertFalse(HostFixture.texts().contains("Toast B"));
    }
}
