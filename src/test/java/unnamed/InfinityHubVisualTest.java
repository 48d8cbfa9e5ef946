/*
 * Drives InfinityHubVisual through the shared HostFixture client. It covers loading, sign-in
 * answers on ic:sso, and transfer packets on ic:hub and InfinityHub. Transfers carry tickets
 * issued for the fixture's player and registered key. A sound ticket must move the client to a
 * connecting screen, but only on a client tick. The target and id rules decide which packets queue
 * a toast.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import gateway.GatewayStandIn;

import host.Launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class InfinityHubVisualTest {

    /**
     * A null target or id leaves that field out, while the ticket is always added.
     */
    private static String transfer(String target, String id, String ticket) {
        JsonObject packet = new JsonObject();
        packet.addProperty("action", "transfer");
        if (target != null) packet.addProperty("target", target);
        if (id != null) packet.addProperty("id", id);
        packet.addProperty("ticket", ticket);
        return packet.toString();
    }

    private static String ticket() throws Exception {
        // A sound ticket, issued now for the fixture's player and the key its sign-in registered.
        return GatewayStandIn.issueTicket(HostFixture.PLAYER, HostFixture.key(), System.currentTimeMillis() / 1000L);
    }

    @Test
    public void loadingWritesTheProfileQueuesTheToastAndMakesTheSession() throws Exception {
        HostFixture.client();
        List<String> options = Files.readAllLines(new File(HostFixture.dataDirectory, "options.txt").toPath());
        assertEquals("lang:pt_BR", options.get(0));
        // The fixture wrote lang:pt_BR and renderDistance:4. Loading keeps lang first, sets
        // renderDistance to 8 and adds limitFramerate:120.
        assertEquals("renderDistance:8", options.get(1));
        assertTrue(options.contains("limitFramerate:120"));
        assertTrue(HostFixture.firstFrame.contains("InfinityCraft AEDF2"));
        // ic:sso answers with a session made for the player; the transfer tests send on ic:hub
        // and InfinityHub.
        assertNotNull(HostFixture.key());
    }

    @Test
    public void signInSendsTheRegistrationThenTheProof() throws Exception {
        String key = HostFixture.key();
        cm lobby = new cm();
        // Signing in again from another lobby gives back the same key.
        assertEquals(key, Launcher.signIn(lobby, Launcher.nonce()));
        // An upper-case nonce, and an action other than challenge, must get no reply within 200
        // ms.
        String[] unanswered = {
            "{\"action\":\"challenge\",\"nonce\":\"" + Launcher.nonce().toUpperCase() + "\"}",
            "{\"action\":\"hello\",\"nonce\":\"" + Launcher.nonce() + "\"}" };
        for (String challenge : unanswered) {
            HostFixture.receive("ic:sso", challenge);
            assertNull(challenge, HostFixture.LOBBY.take(200));
        }
        // A mod that has not made its session yet does not answer.
        new InfinityHubVisual().onPacketData(lobby, new ea("ic:sso",
                ("{\"action\":\"challenge\",\"nonce\":\"" + Launcher.nonce() + "\"}").getBytes(StandardCharsets.UTF_8)), null);
        assertNull(lobby.take(200));
    }

    @Test
    public void transferSwitchesToThePassageOnTheNextClientTick() throws Exception {
        atv client = HostFixture.client();
        client.a(new blt());
        // Kept to show later that frames alone did not change the screen.
        awe menu = client.currentScreen;
        HostFixture.receive("ic:hub", transfer("aedf2", null, ticket()));
        // About half a second of frames, 20 ms apart, during which the screen must stay the same.
        for (int frame = 0; frame < 25; frame++) {
            client.frame(0, 0, 0);
            Thread.sleep(20);
        }
        assertSame(menu, client.currentScreen);
        bcy screen = Launcher.awaitConnectingScreen(client, "127.0.0.1", 10000);
        // One client tick makes the screen that awaitConnectingScreen returned current.
        client.tick();
        assertSame(screen, client.currentScreen);

        Socket socket = Launcher.awaitSocket(screen, 10000);
        socket.setSoTimeout(10000);
        // The handshake line comes back through the passage that the transfer opened.
        socket.getOutputStream().write("handshake\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("handshake", new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
        socket.close();
    }

    @Test
    public void transferRules() throws Exception {
        atv client = HostFixture.client();
        client.a(new blt());
        awe menu = client.currentScreen;
        // Another player's ticket, which the session refuses: the error toast follows.
        String refused = GatewayStandIn.issueTicket("Alex_02", HostFixture.key(), System.currentTimeMillis() / 1000L);
        // A target or id equal to aedf2 queues the Conexão AEDF2 toast. Any other pair queues
        // nothing, which shows as "-".
        String[][] cases = {
            { "aedf2", "x", "Conexão AEDF2" }, { "x", "aedf2", "Conexão AEDF2" },
            { "x", null, "-" }, { null, "x", "-" }, { "x", "y", "-" } };
        for (String[] rule : cases) {
            assertEquals(rule[0] + "/" + rule[1], rule[2], toastAfter(transfer(rule[0], rule[1], refused)));
        }
        // An empty ticket queues no toast, even with the right target.
        assertEquals("-", toastAfter(transfer("aedf2", null, "")));
        // Ten ticks later the menu is still current, so none of these packets switched the screen.
        for (int tick = 0; tick < 10; tick++) {
            client.tick();
        }
        assertSame(menu, client.currentScreen);
    }

    /**
     * Sends a transfer on InfinityHub and gives the toast shown at once ("-" for none), after
     * waiting for the worker's error toast that follows an accepted packet.
     */
    private static String toastAfter(String packet) throws Exception {
        // A marker toast, so whatever the packet queues lands after it.
        InfinityToastRenderer164.showToast("-", "");
        HostFixture.receive("InfinityHub", packet);
        List<String> titles = HostFixture.toastTitles();
        String shown = titles.get(titles.size() - 1);
        // If the marker is still last, the packet queued nothing.
        if ("-".equals(shown)) return shown;
        // Waits up to 10 s for the worker's Erro de Entrada toast. Otherwise it could land after
        // the next call's marker and be read as that packet's toast.
        for (long limit = System.currentTimeMillis() + 10000; !titles.get(titles.size() - 1).equals("Erro de Entrada"); Thread.sleep(20)) {
            assertTrue("no error toast", System.currentTimeMillis() < limit);
            titles = HostFixture.toastTitles();
        }
        // Returns the title just after the last marker. With the titles [-, Conexão AEDF2, Erro de
        // Entrada] this gives Conexão AEDF2.
        return titles.get(titles.lastIndexOf("-") + 1);
    }
}
