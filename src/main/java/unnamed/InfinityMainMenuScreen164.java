/*
 * A replacement main-menu screen built on awe. It lays out six menu buttons in two columns with
 * three link buttons below them. It draws a stretched background image, a dimming layer, a
 * branding panel and footer text, and routes button ids to other screens, to quitting or to a
 * browser. c builds the button list and a draws each frame; both first call suppressMainMenuMobs,
 * which reaches another mod's core class by reflection and does nothing if that mod is absent.
 */
package unnamed;

import br.com.lorrotra.connection.Endpoints;

import cpw.mods.fml.client.GuiModList;

import java.awt.Desktop;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;

import org.lwjgl.opengl.GL11;

/**
 * Custom Main Menu for InfinityCraft 1.6.4.
 * Renders a branding panel, the menu and link buttons,
 * and connects to the lobby server.
 */
public final class InfinityMainMenuScreen164 extends awe {

    /**
     * Both resources are looked up under the infinityclient domain; if binding BACKGROUND throws,
     * a flat fill is drawn instead.
     */
    private static final bjo BACKGROUND = new bjo("infinityclient", "textures/gui/main-background-r19.png");
    private static final bjo LOGO = new bjo("infinityclient", "textures/gui/aedf2-logo.png");

    /**
     * Suppress other mods' main-menu overlays (e.g. bspkrs heads/falling sand).
     * Reflection keeps this safe if the mod is absent.
     */
    private static void suppressMainMenuMobs() {
        try {
            // Any missing class, field or method throws into the empty catch, so the menu works
            // with or without that mod; since both c and every draw call this, the settings are
            // reapplied each frame.
            Class<?> core = Class.forName("bspkrs.bspkrscore.fml.bspkrsCoreMod");
            Object instance = core.getField("instance").get(null);
            if (instance != null) {
                core.getField("showMainMenuMobs").setBoolean(instance, false);
            }
            Object proxy = core.getField("proxy").get(null);
            if (proxy != null) {
                // getDeclaredField finds only fields declared on the proxy's own class, not
                // inherited ones, and setAccessible allows reading a private field.
                Field tickerField = proxy.getClass().getDeclaredField("mainMenuTicker");
                tickerField.setAccessible(true);
                Object ticker = tickerField.get(proxy);
                if (ticker != null) {
                    ticker.getClass().getMethod("unRegister").invoke(ticker);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void c() {
        suppressMainMenuMobs();
        
        // Cleared first so repeated calls to c don't stack duplicate buttons.
        this.i.clear();
        int buttonWidth = 100;
        // The two 100-wide columns sit 4 px on either side of the centre; with g = 320 the left
        // column starts at 56 and the right at 164.
        int leftColumn = this.g / 2 - buttonWidth - 4;
        int rightColumn = this.g / 2 + 4;
        // The button top is 62% of h, at least h/2+10 and at most h-85; with h = 240, round(148.8)
        // = 149, the max with 130 gives 149 and the min with 155 keeps 149.
        int topY = Math.min(this.h - 85, Math.max(this.h / 2 + 10, Math.round(this.h * 0.62F)));

        // ID: 1 (Connect to Lobby), 2 (Singleplayer), 3 (Multiplayer), 4 (Mods)
        this.i.add(new aut(1, leftColumn, topY, buttonWidth, 20, "§b§lJogar Agora"));
        this.i.add(new aut(2, leftColumn, topY + 24, buttonWidth, 20, "Um Jogador"));
        this.i.add(new aut(3, leftColumn, topY + 48, buttonWidth, 20, "Multijogador"));
        
        this.i.add(new aut(4, rightColumn, topY, buttonWidth, 20, "Mods"));
        this.i.add(new aut(5, rightColumn, topY + 24, buttonWidth, 20, "Opções"));
        this.i.add(new aut(6, rightColumn, topY + 48, buttonWidth, 20, "Sair"));

        // Link buttons in a row below the main buttons.
        int socialWidth = 64;
        int gap = 4;
        // Centres three 64-wide buttons with two 4 px gaps, 200 px in total; with g = 320 they
        // start at 60, 128 and 196.
        int socialStartX = this.g / 2 - (socialWidth * 3 + gap * 2) / 2;
        // 74 px below topY puts this row 6 px under the third main row, which ends at topY+68.
        int socialY = topY + 74;
        this.i.add(new aut(101, socialStartX, socialY, socialWidth, 18, "§9Discord"));
        this.i.add(new aut(102, socialStartX + socialWidth + gap, socialY, socialWidth, 18, "§aSite"));
        this.i.add(new aut(103, socialStartX + (socialWidth + gap) * 2, socialY, socialWidth, 18, "§eSuporte"));
    }

    @Override
    public void a(int mouseX, int mouseY, float partialTicks) {
        suppressMainMenuMobs();
        GL11.glPushMatrix();
        // Stays false if any step of the textured draw throws, which triggers the solid fill
        // below.
        boolean drewBackground = false;

        // 1. Bind background texture and fill the screen
        try {
            this.f.J().a(BACKGROUND);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            // The bound texture is stretched over the whole screen.
            GL11.glBegin(GL11.GL_QUADS);
            // The corners map texture (0,0) to the screen's top left and (1,1) to its bottom right
            // at (g, h).
            GL11.glTexCoord2f(0.0F, 1.0F);
            GL11.glVertex2f(0.0F, this.h);
            GL11.glTexCoord2f(1.0F, 1.0F);
            GL11.glVertex2f(this.g, this.h);
            GL11.glTexCoord2f(1.0F, 0.0F);
            GL11.glVertex2f(this.g, 0.0F);
            GL11.glTexCoord2f(0.0F, 0.0F);
            GL11.glVertex2f(0.0F, 0.0F);
            GL11.glEnd();
            drewBackground = true;
        } catch (Throwable ignored) {}

        if (!drewBackground) {
            // Fallback if texture is not available
            avk.a(0, 0, this.g, this.h, 0xFF0B111A);
        }
        
        // Semi-transparent overlay for text readability
        avk.a(0, 0, this.g, this.h, 0x44000000);

        // 2. Centered branding panel
        int panelWidth = 240;
        int panelX = this.g / 2 - panelWidth / 2;
        // The panel top is 110 px above the vertical centre but at least 16 px from the top; with
        // h = 240 that is max(16, 10) = 16.
        int panelY = Math.max(16, this.h / 2 - 110);

        // Panel background and cyan accent line on top
        avk.a(panelX, panelY, panelX + panelWidth, panelY + (this.h - panelY - 14), 0x77060A10);
        avk.a(panelX, panelY, panelX + panelWidth, panelY + 2, 0xFF00D4FF);

        // Title lines are stacked 14 px apart, starting 12 px inside the panel and centred on g/2.
        int currentY = panelY + 12;
        
        // Centered title
        this.a(this.o, "§b§lINFINITY§f§lCRAFT", this.g / 2, currentY, 0xFFFFFF);
        currentY += 14;
        this.a(this.o, "§6§lA ERA DO FUTURO 2", this.g / 2, currentY, 0xFFAA00);
        currentY += 14;
        this.a(this.o, "§7Modpack 1.6.4 • Edição Oficial", this.g / 2, currentY, 0xAAAAAA);

        // 3. Render buttons
        for (aut button : (List<aut>) this.i) {
            // Buttons are drawn after the panel so they appear on top of it.
            button.a(this.f, mouseX, mouseY);
        }

        // 4. Branding version footers
        this.b(this.o, "InfinityCraft 1.6.4 • Servidor: game.example", 6, this.h - 12, 0x778899);
        String rev = "AEDF2 v2026.11.09.1";
        // Right-aligned by subtracting the width that o.a reports for the string, leaving a 6 px
        // margin.
        this.b(this.o, rev, this.g - this.o.a(rev) - 6, this.h - 12, 0x778899);

        // Matches the push at the start, restoring the matrix for whatever draws next.
        GL11.glPopMatrix();
    }

    @Override
    protected void a(aut button) {
        // Clicks are ignored when button.h is false; ids without a case do nothing.
        if (button == null || !button.h) return;
        switch (button.g) {
            case 1: // Play Now / Connect to Lobby Gateway
                f.a(new bcy(this, f, "game.example", Endpoints.LOBBY_PORT));
                break;
            case 2: // Singleplayer
                f.a(new avr(this, f.u, f.M()));
                break;
            case 3: // Multiplayer
                f.a(new awh(this));
                break;
            case 4: // Mods menu
                f.a(new GuiModList(this));
                break;
            case 5: // Options
                f.a(new avw(this, f.u));
                break;
            case 6: // Quit
                f.g();
                break;
            case 101: // Discord
                openUrl("https://discord.gg/example");
                break;
            case 102: // Website
                openUrl("https://site.example");
                break;
            case 103: // Support
                openUrl("https://help.example");
                break;
        }
    }

    private static void openUrl(String url) {
        try {
            // Browsing is skipped without a message on platforms lacking desktop browse support;
            // only exceptions are logged.
            if (Desktop.isDesktopSupported() && 
                Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            }
        } catch (Throwable t) {
            System.err.println("[InfinityCraft] browse failed: " + t.getMessage());
        }
    }

    @Override
    public boolean f() {
        return false;
    }
}
