/*
 * Holds the one client and the one gateway that the client tests share. client() starts both on
 * its first call and caches the client. key() adds a single sign-in on LOBBY. receive delivers a
 * packet as if LOBBY sent it. texts and toastTitles copy what was drawn and which toasts wait.
 */
package unnamed;

import br.com.lorrotra.connection.Endpoints;

import cpw.mods.fml.common.network.NetworkRegistry;

import gateway.GatewayStandIn;

import host.Launcher;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The client's stand-in with the mod loaded as FML loads it, and the gateway stand-in on its
 * port: one of each per test process, as the Display and the registries are.
 */
final class HostFixture {
    static final String PLAYER = "Steve_01";
    /**
     * Used by key(), by receive and by the tests, which read answers from it with take.
     */
    static final cm LOBBY = new cm();
    static File dataDirectory;
    /** Texts of the first frame drawn after loading. */
    static final List<String> firstFrame = new ArrayList<String>();
    private static atv client;
    private static String key;

    static synchronized atv client() throws Exception {
        if (client == null) {
            // A fresh temporary directory. Its options.txt is written before startClient, so
            // loading merges its profile into known lines.
            dataDirectory = Files.createTempDirectory("client").toFile();
            Files.write(new File(dataDirectory, "options.txt").toPath(),
                    "lang:pt_BR\nrenderDistance:4\n".getBytes(StandardCharsets.UTF_8));
            client = Launcher.startClient(dataDirectory, PLAYER);
            // Cleared before the first frame, so firstFrame holds only that frame's texts.
            avk.drawn.clear();
            client.frame(0, 0, 0);
            firstFrame.addAll(texts());
            // Started last and never closed or kept, it holds GATEWAY_PORT for the rest of the
            // process.
            new GatewayStandIn(Endpoints.GATEWAY_PORT);
        }
        return client;
    }

    /** The key that the mod registers with the lobby on sign-in. */
    static synchronized String key() throws Exception {
        client();
        // Cached, so every caller gets the key from a single sign-in.
        if (key == null) key = Launcher.signIn(LOBBY, Launcher.nonce());
        return key;
    }

    static void receive(String channel, String json) {
        NetworkRegistry.instance().receive(LOBBY, new ea(channel, json.getBytes(StandardCharsets.UTF_8)));
    }

    static List<String> texts() {
        List<String> texts = new ArrayList<String>();
        // Copies under the list's own lock and leaves out entries with no text.
        synchronized (avk.drawn) {
            for (avk.Drawn drawn : avk.drawn) {
                if (drawn.text != null) texts.add(drawn.text);
            }
        }
        return texts;
    }

    /** The titles of the toasts that wait to be drawn, oldest first. */
    static List<String> toastTitles() throws Exception {
        // activeToasts is private and static, hence the reflection and get(null).
        Field field = InfinityToastRenderer164.class.getDeclaredField("activeToasts");
        field.setAccessible(true);
        List<String> titles = new ArrayList<String>();
        List<?> toasts = (List<?>) field.get(null);
        synchronized (toasts) {
            for (Object toast : toasts) {
                titles.add(((InfinityToastRenderer164.ToastMessage) toast).title);
            }
        }
        return titles;
    }
}
