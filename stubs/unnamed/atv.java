package unnamed;

import cpw.mods.fml.common.ITickHandler;
import cpw.mods.fml.common.TickType;
import cpw.mods.fml.common.registry.TickRegistry;

import java.io.File;
import java.io.InputStream;
import java.util.EnumSet;

import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

/**
 * Stand-in for the Minecraft 1.6.4 client (host side only): it opens the LWJGL window, shows
 * screens through GuiOpenEvent, runs the tick handlers and draws a frame. No game runs.
 */
public class atv {

    public static final int DISPLAY_WIDTH = 854;
    public static final int DISPLAY_HEIGHT = 480;
    /**
     * Minecraft derives the GUI scale from the settings and the window size. This stub fixes it.
     */
    public static final int GUI_SCALE = 2;

    private static atv running;

    /** Data directory. */
    public final File x;
    /** Font. */
    public final avi l = new avi();
    /** Game settings: a plain object here. */
    public final Object u = new Object();
    public awe currentScreen;
    public volatile boolean stopped;

    private final Session session;
    private final Textures textures = new Textures();

    /** The player's session; a() is the name. */
    public static final class Session {
        private final String name;

        Session(String name) {
            this.name = name;
        }

        public String a() {
            return name;
        }
    }

    /** Texture manager: a() binds assets/domain/path from the class path. */
    public static final class Textures {
        public bjo bound;

        public void a(bjo location) {
            String path = "assets/" + location.domain + "/" + location.path;
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
            // Minecraft's texture manager falls back to its missing texture when a file is absent.
            // This stub throws instead, and it binds nothing in OpenGL.
            if (in == null) throw new IllegalStateException("Missing texture " + path);
            try { in.close(); } catch (Exception ignored) {}
            bound = location;
        }
    }

    public atv(File dataDirectory, String playerName) throws LWJGLException {
        x = dataDirectory;
        x.mkdirs();
        session = new Session(playerName);
        // The client opens its window before mods load.
        if (!Display.isCreated()) {
            Display.setDisplayMode(new DisplayMode(DISPLAY_WIDTH, DISPLAY_HEIGHT));
            Display.create();
            // The screens' projection: scaled pixels from the top left corner.
            GL11.glMatrixMode(GL11.GL_PROJECTION);
            GL11.glOrtho(0, DISPLAY_WIDTH / GUI_SCALE, DISPLAY_HEIGHT / GUI_SCALE, 0, -1, 1);
            GL11.glMatrixMode(GL11.GL_MODELVIEW);
        }
        running = this;
    }

    public static atv w() {
        return running;
    }

    public Session H() {
        return session;
    }

    public Textures J() {
        return textures;
    }

    /** The saves folder, which the world list takes. */
    public File M() {
        return new File(x, "saves");
    }

    public awf resolution() {
        return new awf(DISPLAY_WIDTH, DISPLAY_HEIGHT, GUI_SCALE);
    }

    /** Shows a screen; GuiOpenEvent handlers may replace it. */
    public void a(awe screen) {
        // Unlike Minecraft, a null screen stays null here rather than becoming the main menu, and
        // the replaced screen is not told that it closed.
        GuiOpenEvent event = new GuiOpenEvent(screen);
        MinecraftForge.EVENT_BUS.post(event);
        currentScreen = event.gui;
        if (currentScreen != null) {
            awf resolution = resolution();
            currentScreen.f = this;
            currentScreen.g = resolution.a();
            currentScreen.h = resolution.b();
            currentScreen.o = l;
            currentScreen.c();
        }
    }

    public void g() {
        stopped = true;
    }

    /** One game tick: the CLIENT tick handlers. */
    public void tick() {
        runTickHandlers(TickType.CLIENT, true);
        runTickHandlers(TickType.CLIENT, false);
    }

    /** One frame: RENDER ticks around the screen and the overlay. */
    public void frame(int mouseX, int mouseY, float partialTicks) {
        runTickHandlers(TickType.RENDER, true);
        if (currentScreen != null) currentScreen.a(mouseX, mouseY, partialTicks);
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(
                RenderGameOverlayEvent.ElementType.ALL, resolution()));
        runTickHandlers(TickType.RENDER, false);
    }

    /** A mouse click in scaled coordinates. */
    public void click(int mouseX, int mouseY) {
        if (currentScreen != null) currentScreen.click(mouseX, mouseY);
    }

    private void runTickHandlers(TickType type, boolean start) {
        for (ITickHandler handler : TickRegistry.handlers(type)) {
            if (start) handler.tickStart(EnumSet.of(type), this);
            else handler.tickEnd(EnumSet.of(type), this);
        }
    }
}
