package unnamed;

import br.com.lorrotra.connection.AdmissionSession;
import br.com.lorrotra.connection.NativePassage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cpw.mods.fml.common.ITickHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.TickType;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.network.IPacketHandler;
import cpw.mods.fml.common.network.NetworkMod;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.Player;
import cpw.mods.fml.common.registry.TickRegistry;
import cpw.mods.fml.relauncher.Side;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeSubscribe;

import org.lwjgl.opengl.Display;

/**
 * Main entry point for InfinityCraft AEDF2 1.6.4 Client Mod.
 * Implements PreInit/Init lifecycle hooks, FML packet handler,
 * Forge event subscription, and tick handler for toast notifications.
 */
@Mod(modid = "infinityhubvisual", name = "InfinityCraft Visual 1.6.4", version = "0.1.0")
@NetworkMod(clientSideRequired = true, serverSideRequired = false)
public final class InfinityHubVisual implements ITickHandler, IPacketHandler {

    /**
     * Set in both preInit and init so it refers to the instance the loader created.
     */
    public static InfinityHubVisual INSTANCE;

    /**
     * One daemon thread runs session setup and passage opening in submission order, keeping that
     * work off the client thread; as a daemon it does not keep the JVM alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "InfinityCraft-Session");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * volatile because the worker thread writes these fields and the client and network threads
     * read them.
     */
    private volatile AdmissionSession session;
    private volatile NativePassage passage;
    /**
     * Set before work is queued and cleared when that work finishes or fails; initializeSession
     * refuses to start while it is true.
     */
    private volatile boolean busy;
    /**
     * A single slot handed from the worker to tickEnd; a task written before the previous one has
     * run replaces it.
     */
    private volatile Runnable pendingTask;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        INSTANCE = this;
        // Pumps the window's pending OS messages so the window keeps responding during loading;
        // the same call recurs in init, in packet and gui handling and at every tick start.
        Display.processMessages();
        System.out.println("[InfinityCraft] InfinityHubVisual 1.6.4 preInit: responsive loading active");
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        INSTANCE = this;
        Display.processMessages();

        // Register packet channels
        NetworkRegistry.instance().registerChannel(this, "ic:hub");
        // Both ic:hub and InfinityHub are routed to the same hub handler in onPacketData.
        NetworkRegistry.instance().registerChannel(this, "InfinityHub");
        NetworkRegistry.instance().registerChannel(this, "ic:sso");

        // Register Forge events
        MinecraftForge.EVENT_BUS.register(this);
        // The tick types this handler receives come from ticks(); tickEnd acts only on CLIENT.
        TickRegistry.registerTickHandler(this, Side.CLIENT);

        // Apply the active graphic profile to the options file
        atv gc = atv.w();
        // gc.x is passed as the directory that holds options.txt; if gc or gc.x is null, the write
        // is skipped.
        if (gc != null && gc.x != null) {
            InfinityGraphicProfiles.applyToOptionsFile(gc.x, InfinityGraphicProfiles.getActiveProfile());
        }

        // Initialize AEDF2 Session
        initializeSession();

        // Show toast: Mods loaded
        InfinityToastRenderer164.showToast("InfinityCraft AEDF2", "Modpack 1.6.4 carregado com sucesso!\nRede oficial sincronizada.");

        System.out.println("[InfinityCraft] InfinityHubVisual 1.6.4 initialized successfully");
    }

    private void initializeSession() {
        // Returns early if a session already exists or work is in flight, so a second call doesn't
        // start a parallel setup.
        if (session != null || busy) return;
        final atv gc = atv.w();
        // Without gc.H() there is no nickname, so no session starts; a later hub packet calls this
        // again when the session is still null.
        if (gc == null || gc.H() == null) return;
        final String nickname = gc.H().a();

        // Set on the calling thread before queuing, so a second call that arrives before the
        // worker runs returns early.
        busy = true;
        worker.execute(new Runnable() {
            public void run() {
                try {
                    // If the constructor throws, session stays null; the finally block clears busy
                    // in both cases.
                    session = new AdmissionSession(nickname);
                    System.out.println("[InfinityCraft] Session initialized for player: " + nickname);
                } catch (Throwable t) {
                    System.err.println("[InfinityCraft] Could not initialize session: " + t.getMessage());
                } finally {
                    busy = false;
                }
            }
        });
    }

    // --- IPacketHandler ---
    public void onPacketData(cm network, ea packet, Player player) {
        // Packets missing a channel or payload are dropped; channels other than the three
        // registered ones match neither branch and are ignored.
        if (packet == null || packet.a == null || packet.c == null) return;
        Display.processMessages();

        String channel = packet.a;
        if ("ic:hub".equals(channel) || "InfinityHub".equals(channel)) {
            handleHubPacket(packet.c);
        } else if ("ic:sso".equals(channel)) {
            handleSsoPacket(network, packet.c);
        }
    }

    private void handleHubPacket(byte[] payload) {
        try {
            String jsonStr = new String(payload, StandardCharsets.UTF_8);
            // Malformed JSON or a payload that is not an object throws into the outer catch and is
            // only logged.
            JsonObject obj = new JsonParser().parse(jsonStr).getAsJsonObject();

            String action = obj.has("action") ? obj.get("action").getAsString() : "";
            // transfer and admission are handled identically.
            if (!"transfer".equals(action) && !"admission".equals(action)) return;

            String target = obj.has("target") ? obj.get("target").getAsString() : "";
            // The target is taken from target and, if that isn't aedf2, from id; e.g.
            // {"id":"aedf2"} passes, while {"target":"x","id":"y"} is rejected and logged as y.
            if (!"aedf2".equals(target) && obj.has("id")) {
                target = obj.get("id").getAsString();
            }
            if (!"aedf2".equals(target)) {
                System.out.println("[InfinityCraft] Transfer target mismatch: " + target);
                return;
            }

            final String ticket = obj.has("ticket") ? obj.get("ticket").getAsString() : "";
            // Empty tickets and tickets over 2048 characters are dropped before any work is
            // queued.
            if (ticket.isEmpty() || ticket.length() > 2048) return;

            // This only queues session creation; the single worker runs it before the passage task
            // queued below.
            if (session == null) initializeSession();

            busy = true;
            InfinityToastRenderer164.showToast("Conexão AEDF2", "Autenticando passagem segura TLS...");

            worker.execute(new Runnable() {
                public void run() {
                    NativePassage ready = null;
                    try {
                        // Runs on the worker thread; here the opened passage is only handed over,
                        // not yet installed.
                        ready = NativePassage.open(session, ticket);
                        final NativePassage opened = ready;

                        // Schedule main-thread transfer
                        pendingTask = new Runnable() {
                            public void run() {
                                atv gc = atv.w();
                                if (gc == null) {
                                    // With no gc when the task runs, the new passage is closed
                                    // rather than kept, and busy is released.
                                    opened.close();
                                    busy = false;
                                    return;
                                }
                                // The new passage is stored before the old one is closed, so
                                // readers of passage see the replacement before the old one shuts.
                                NativePassage old = passage;
                                passage = opened;
                                if (old != null) old.close();

                                // Switch to ConnectingScreen targeting local proxy (opened port)
                                gc.a(new bcy(
                                    null,
                                    gc,
                                    "127.0.0.1",
                                    opened.port()
                                ));
                                busy = false;
                                InfinityToastRenderer164.showToast("Entrando no AEDF2", "Passagem TLS autorizada!\nBem-vindo ao servidor.");
                            }
                        };
                    } catch (Throwable t) {
                        // Closes a passage that opened before the failure; if open itself threw,
                        // ready is still null and nothing is closed.
                        if (ready != null) ready.close();
                        busy = false;
                        System.err.println("[InfinityCraft] Admission error: " + t.getMessage());
                        InfinityToastRenderer164.showToast("Erro de Entrada", "Passagem recusada pelo Gateway TLS.");
                    }
                }
            });
        } catch (Throwable t) {
            System.err.println("[InfinityCraft] Failed to handle hub packet: " + t.getMessage());
        }
    }

    private void handleSsoPacket(cm network, byte[] payload) {
        try {
            // Challenges are ignored until a session exists; a missing action or nonce field
            // throws into the catch below.
            if (session == null) return;
            String jsonStr = new String(payload, StandardCharsets.UTF_8);
            JsonObject obj = new JsonParser().parse(jsonStr).getAsJsonObject();
            String action = obj.get("action").getAsString();
            if (!"challenge".equals(action)) return;

            String nonce = obj.get("nonce").getAsString();
            // The proof is computed over the nonce exactly as received, and the nonce is echoed
            // back beside it.
            String proof = session.signLobbyChallenge(nonce);

            JsonObject answer = new JsonObject();
            answer.addProperty("nonce", nonce);
            answer.addProperty("proof", proof);
            byte[] outData = answer.toString().getBytes(StandardCharsets.UTF_8);
            // The registration goes first, so the lobby knows the key that checks the proof.
            network.a(new ea("ic:sso", session.registration()));
            network.a(new ea("ic:sso", outData));
        } catch (Throwable t) {
            System.err.println("[InfinityCraft] SSO error: " + t.getMessage());
        }
    }

    // --- Forge Event Handlers ---
    @ForgeSubscribe
    public void onGuiOpen(GuiOpenEvent event) {
        if (event == null) return;
        Display.processMessages();
        // The exact class is compared, so subclasses of blt are left alone; assigning event.gui
        // swaps in the custom menu in place of the original screen.
        if (event.gui != null && event.gui.getClass() == blt.class) {
            event.gui = new InfinityMainMenuScreen164();
        }
    }

    @ForgeSubscribe
    public void onRenderOverlay(RenderGameOverlayEvent.Post event) {
        // Called for every Post overlay event; render itself filters down to the ALL element type.
        InfinityToastRenderer164.render(event);
    }

    // --- ITickHandler ---
    public void tickStart(EnumSet<TickType> type, Object... tickData) {
        Display.processMessages();
    }

    public void tickEnd(EnumSet<TickType> type, Object... tickData) {
        // RENDER ticks also arrive here (see ticks()), but queued work runs only on CLIENT ticks.
        if (type.contains(TickType.CLIENT)) {
            // Copied to a local and the slot cleared before running, so each handed-over task runs
            // at most once.
            Runnable task = pendingTask;
            if (task != null) {
                pendingTask = null;
                task.run();
            }
        }
    }

    public EnumSet<TickType> ticks() {
        return EnumSet.of(TickType.CLIENT, TickType.RENDER);
    }

    public String getLabel() { return "InfinityHubVisual164"; }
}
