/*
 * Tests InfinityMainMenuScreen164 on the shared fixture client. It covers which screens the menu
 * replaces, where its buttons sit, what a frame draws with and without the background texture, and
 * which screen each button opens. Every press works on a fresh menu, so clicks in one case do not
 * carry into the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cpw.mods.fml.client.GuiModList;

import java.net.URL;
import java.nio.ByteBuffer;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class InfinityMainMenuScreen164Test {

    private static awe menu() throws Exception {
        atv client = HostFixture.client();
        client.a(new blt());
        return client.currentScreen;
    }

    private static aut button(awe screen, int id) {
        for (Object each : screen.i) {
            // Matches on g. When nothing matches, the test fails instead of getting null.
            if (((aut) each).g == id) return (aut) each;
        }
        throw new AssertionError("no button " + id);
    }

    /** Presses a button of a fresh menu and gives what the client shows then. */
    private static awe press(int id) throws Exception {
        awe menu = menu();
        aut button = button(menu, id);
        // Clicks one pixel inside the button's top-left corner.
        menu.f.click(button.x + 1, button.y + 1);
        return menu.f.currentScreen;
    }

    @Test
    public void onlyTheVanillaMainMenuIsReplaced() throws Exception {
        atv client = HostFixture.client();
        // A plain blt is swapped for the mod's menu. A subclass of blt, and an awh, stay as given.
        assertSame(InfinityMainMenuScreen164.class, menu().getClass());
        blt subclass = new blt() {
        };
        client.a(subclass);
        assertSame(subclass, client.currentScreen);
        awh other = new awh(null);
        client.a(other);
        assertSame(other, client.currentScreen);
    }

    @Test
    public void layoutAndFrame() throws Exception {
        awe menu = menu();
        List<Integer> ids = new ArrayList<Integer>();
        for (Object each : menu.i) {
            ids.add(((aut) each).g);
        }
        // Buttons 1 to 6 come first, then the three numbered from 101.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 101, 102, 103), ids);
        assertEquals(109, button(menu, 1).x);
        assertEquals(149, button(menu, 1).y);
        assertEquals(217, button(menu, 4).x);
        assertEquals(197, button(menu, 6).y);
        assertEquals(113, button(menu, 101).x);
        assertEquals(223, button(menu, 103).y);

        // Cleared first, so bound shows what this frame bound, not an earlier one.
        menu.f.J().bound = null;
        avk.drawn.clear();
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        menu.f.frame(0, 0, 0);
        assertEquals("textures/gui/main-background-r19.png", menu.f.J().bound.path);
        // The background is drawn in white (the stand-in holds no image), and only the
        // translucent overlay lies over it.
        ByteBuffer pixel = BufferUtils.createByteBuffer(4);
        GL11.glReadPixels(427, 240, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixel);
        assertEquals(-1, pixel.getInt(0));
        // The first draw is the rectangle with alpha 0x44 that lies over the background.
        assertEquals("rect 0,0-427,240 #44000000", avk.drawn.get(0).toString());
        List<String> texts = HostFixture.texts();
        assertTrue(texts.containsAll(Arrays.asList("§b§lINFINITY§f§lCRAFT", "§6§lA ERA DO FUTURO 2",
                "§7Modpack 1.6.4 • Edição Oficial", "§b§lJogar Agora", "§eSuporte",
                "InfinityCraft 1.6.4 • Servidor: game.example", "AEDF2 v2026.11.09.1")));

        // Without the texture the plain fill stands in, and the rest is drawn all the same.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // An empty loader with no parent finds no resources, so the background texture cannot load
        // while it is current.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[0], null));
        try {
            menu.f.J().bound = null;
            avk.drawn.clear();
            menu.f.frame(0, 0, 0);
        } finally {
            // Restored, so later tests load resources normally.
            Thread.currentThread().setContextClassLoader(loader);
        }
        assertNull(menu.f.J().bound);
        // The fallback is an opaque fill, and the texts match those drawn with the texture.
        assertEquals("rect 0,0-427,240 #ff0b111a", avk.drawn.get(0).toString());
        assertEquals(texts, HostFixture.texts());
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        bcy connecting = (bcy) press(1);
        // Button 1 opens bcy toward game.example:26542, with the menu as its parent.
        assertEquals("game.example:26542", connecting.host + ":" + connecting.port);
        assertTrue(connecting.parent instanceof InfinityMainMenuScreen164);
        assertTrue(((avr) press(2)).parent instanceof InfinityMainMenuScreen164);
        assertTrue(((awh) press(3)).parent instanceof InfinityMainMenuScreen164);
        assertTrue(((GuiModList) press(4)).parent instanceof InfinityMainMenuScreen164);
        assertTrue(((avw) press(5)).parent instanceof InfinityMainMenuScreen164);
        // The link buttons leave a menu of the same class current.
        for (int link = 101; link <= 103; link++) {
            assertSame(InfinityMainMenuScreen164.class, press(link).getClass());
        }
        awe menu = menu();
        aut quit = button(menu, 6);
        // With quit.h false the click leaves stopped false. Pressing quit on a fresh menu then
        // sets stopped.
        quit.h = false;
        menu.f.click(quit.x + 1, quit.y + 1);
        assertFalse(menu.f.stopped);
        press(6);
        assertTrue(menu.f.stopped);
        // Reset so the shared client stays usable by other tests.
        menu.f.stopped = false;
    }
}
