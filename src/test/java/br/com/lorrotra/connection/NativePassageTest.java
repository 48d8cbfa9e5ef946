/*
 * Starts one GatewayStandIn on a free port for the class, with a TLS factory that trusts its
 * keystore. The tests open NativePassage instances through it. A local client's bytes must be
 * relayed and come back. A ticket that expires before the gateway checks it must end the passage.
 * A malformed or already reserved ticket must fail in connect. The tests also cover how
 * launcherRelease reads its system property and which addresses Endpoints treats as the lobby.
 */
package br.com.lorrotra.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gateway.GatewayStandIn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NativePassageTest {

    private static final long NOW = System.currentTimeMillis() / 1000L;
    private static GatewayStandIn gateway;
    private static SSLSocketFactory tls;

    @BeforeClass
    public static void startGateway() throws Exception {
        // Port 0 lets the system choose a free port, read back through gateway.port().
        gateway = new GatewayStandIn(0);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusts the certificates in GatewayStandIn's keystore, so the TLS handshake with the
        // local gateway can succeed.
        trust.init(GatewayStandIn.keystore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        tls = context.getSocketFactory();
    }

    @AfterClass
    public static void stopGateway() throws IOException {
        gateway.close();
    }

    private static NativePassage connect(AdmissionSession session, String ticket) throws IOException {
        return NativePassage.connect(session, ticket, "127.0.0.1", Endpoints.GATEWAY_HOST, gateway.port(), tls);
    }

    @Test
    public void relaysALocalClientThroughTheGateway() throws Exception {
        AdmissionSession session = new AdmissionSession("Steve_01");
        NativePassage passage = connect(session, GatewayStandIn.issueTicket("Steve_01", session.publicKey(), NOW));
        Socket client = new Socket("127.0.0.1", passage.port());
        // Ten seconds bounds each read, so a stalled relay fails the test instead of hanging it.
        client.setSoTimeout(10000);
        client.getOutputStream().write("ping\n".getBytes(StandardCharsets.US_ASCII));
        // Reading ping back on the port the passage opened shows the bytes went out through the
        // passage and returned.
        assertEquals("ping", new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII)).readLine());
        assertTrue(passage.active());
        client.close();
        passage.close();
        assertFalse(passage.active());
    }

    @Test
    public void refusedTicketClosesThePassage() throws Exception {
        AdmissionSession session = new AdmissionSession("Steve_01");
        // Current when reserved, and expired when the gateway checks it.
        long now = System.currentTimeMillis() / 1000L;
        // Issued 29 seconds back, the ticket is still current when connect reserves it.
        NativePassage passage = connect(session, GatewayStandIn.issueTicket("Steve_01", session.publicKey(), now - 29));
        // Sleeps until second now + 2 begins, so the ticket is 31 seconds old when the client
        // connects. For example, with now at 1000, iat is 971 and the wait ends at 1002000 ms.
        Thread.sleep((now + 2) * 1000L - System.currentTimeMillis());
        Socket client = new Socket("127.0.0.1", passage.port());
        client.setSoTimeout(10000);
        client.getOutputStream().write("ping\n".getBytes(StandardCharsets.US_ASCII));
        // A read of -1 is end of stream: the passage closed the client's connection rather than
        // relaying.
        assertEquals(-1, client.getInputStream().read());
        // active() may lag the closed socket, so it is polled every 20 ms for up to 5 seconds.
        for (long limit = System.currentTimeMillis() + 5000; passage.active() && System.currentTimeMillis() < limit; )
            Thread.sleep(20);
        assertFalse(passage.active());
        client.close();
    }

    @Test
    public void invalidOrReservedTicketThrowsBeforeAnySocketOpens() throws Exception {
        AdmissionSession session = new AdmissionSession("Steve_01");
        String ticket = GatewayStandIn.issueTicket("Steve_01", session.publicKey(), NOW);
        session.reserve(ticket, Endpoints.DESTINATION, NOW);
        // connect refuses a malformed ticket. It also refuses one already reserved for
        // Endpoints.DESTINATION, which matches reserve's one-use rule.
        for (String refused : new String[] { "not-a-ticket", ticket }) {
            try {
                connect(session, refused);
                fail(refused + " opened a passage");
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void launcherReleaseFallsBackTo686() {
        try {
            // A number is returned as given. Text, zero and 1000001 all fall back to 686.
            String[][] cases = { { "42", "42" }, { "release", "686" }, { "0", "686" }, { "1000001", "686" } };
            for (String[] release : cases) {
                System.setProperty("infinitycraft.launcher.release", release[0]);
                assertEquals(release[0], Integer.valueOf(release[1]), NativePassage.launcherRelease());
            }
        } finally {
            // Cleared even when an assertion fails, so later tests see the default.
            System.clearProperty("infinitycraft.launcher.release");
        }
    }

    @Test
    public void lobbyIsTheGatewayAddressAtTheLobbyPort() throws Exception {
        InetAddress gatewayAddress = InetAddress.getByName(Endpoints.GATEWAY_ADDRESS);
        // Only a resolved address equal to GATEWAY_ADDRESS, at LOBBY_PORT, counts as the lobby.
        // Another port, loopback, or the same address left unresolved does not.
        assertTrue(Endpoints.isLobby(new InetSocketAddress(gatewayAddress, Endpoints.LOBBY_PORT)));
        assertTrue(Endpoints.isPresentationLobby(new InetSocketAddress(gatewayAddress, Endpoints.LOBBY_PORT)));
        assertFalse(Endpoints.isLobby(new InetSocketAddress(gatewayAddress, Endpoints.GATEWAY_PORT)));
        assertFalse(Endpoints.isLobby(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Endpoints.LOBBY_PORT)));
        assertFalse(Endpoints.isLobby(InetSocketAddress.createUnresolved(Endpoints.GATEWAY_ADDRESS, Endpoints.LOBBY_PORT)));
        // A SocketAddress of another kind gives false rather than an error.
        assertFalse(Endpoints.isPresentationLobby(new SocketAddress() {
        }));
    }
}
