/*
 * Tests AdmissionSession against tickets that GatewayStandIn issues, or seals from hand-edited
 * claims. A ticket names a nick and a session public key. reserve must take a sound ticket once,
 * for one destination, and must refuse with IOException any claim that is changed, missing,
 * expired or future-dated, and any ticket that is cut short or encoded non-canonically.
 * signReserved works only after reserve, and close makes every public call fail from then on.
 */
package br.com.lorrotra.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;

import gateway.GatewayStandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

public class AdmissionSessionTest {

    /**
     * Sixty-four lower-case hex characters. The tests show that the upper-case form, or the nonce
     * with one character dropped, is refused.
     */
    private static final String NONCE = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
    /**
     * Seconds since the epoch, read once when the class loads. reserve takes the time as an
     * argument, so every check here runs against this fixed value and not against the clock.
     */
    private static final long NOW = System.currentTimeMillis() / 1000L;

    /**
     * Fails the test unless reserve throws IOException. An unchecked exception propagates and
     * errors the test instead.
     */
    private static void assertReserveRefused(String what, AdmissionSession session, String ticket, String destination) {
        try {
            session.reserve(ticket, destination, NOW);
            fail(what + " was accepted");
        } catch (IOException expected) {
        }
    }

    @Test
    public void nicknameRule() throws Exception {
        // Three and sixteen characters pass, while two and seventeen fail. A hyphen, spaces and
        // null give IllegalArgumentException, not IOException.
        new AdmissionSession("abc");
        new AdmissionSession("Steve_01_2345678");
        for (String bad : new String[] { null, "ab", "Steve_01_23456789", "bad-name", "nome com espaço" }) {
            try {
                new AdmissionSession(bad);
                fail(bad + " was accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void reserveAcceptsAnIssuedTicketOnce() throws Exception {
        AdmissionSession session = new AdmissionSession("Steve_01");
        String ticket = GatewayStandIn.issueTicket("Steve_01", session.publicKey(), NOW);
        session.reserve(ticket, "aedf2", NOW);
        // The second reserve of a ticket the session already took is refused.
        assertReserveRefused("the same ticket again", session, ticket, "aedf2");
    }

    @Test
    public void reserveRefusesEachBrokenClaim() throws Exception {
        AdmissionSession session = new AdmissionSession("Steve_01");
        String key = session.publicKey();
        // Each pair overwrites one claim of an otherwise sound set: the version, purpose,
        // audience, nick or key; an exp equal to now; an iat one second early; a jti in upper case
        // or with version digit 1. A ticket issued 29 seconds back passes in NativePassageTest, so
        // iat NOW - 1 fails for disagreeing with the other claims, not for its age.
        Object[][] broken = {
            { "v", "1" }, { "purpose", "lobby-exit" }, { "aud", "aedf3" }, { "nick", "alex_02" },
            { "key", new AdmissionSession("Steve_01").publicKey() }, { "exp", NOW }, { "iat", NOW - 1 },
            { "jti", "123E4567-E89B-42D3-A456-426614174000" }, { "jti", "123e4567-e89b-12d3-a456-426614174000" } };
        // Claims are rebuilt for each change, so only one claim is broken at a time. Numbers go
        // through the Number overload, so exp and iat stay JSON numbers.
        for (Object[] change : broken) {
            JsonObject claims = GatewayStandIn.claims("Steve_01", key, NOW);
            String name = (String) change[0];
            if (change[1] instanceof String) claims.addProperty(name, (String) change[1]);
            else claims.addProperty(name, (Number) change[1]);
            assertReserveRefused(name + " " + change[1], session, GatewayStandIn.seal(claims), "aedf2");
        }
        JsonObject missing = GatewayStandIn.claims("Steve_01", key, NOW);
        missing.remove("jti");
        assertReserveRefused("a missing claim", session, GatewayStandIn.seal(missing), "aedf2");
        // Issued 31 seconds before NOW, this ticket is too old. An iat one second ahead is refused
        // too, with no allowance for skew.
        assertReserveRefused("an expired ticket", session, GatewayStandIn.issueTicket("Steve_01", key, NOW - 31), "aedf2");
        assertReserveRefused("a ticket issued later", session, GatewayStandIn.issueTicket("Steve_01", key, NOW + 1), "aedf2");
        String ticket = GatewayStandIn.issueTicket("Steve_01", key, NOW);
        // This sound ticket is refused for aedf3 and again when cut by one character. The final
        // reserve still takes it, so a refusal does not use a ticket up.
        assertReserveRefused("another destination", session, ticket, "aedf3");
        assertReserveRefused("a short second segment", session, ticket.substring(0, ticket.length() - 1), "aedf2");
        assertReserveRefused("a non-canonical header", session, nonCanonical(GatewayStandIn.claims("Steve_01", key, NOW)), "aedf2");
        session.reserve(ticket, "aedf2", NOW);
    }

    /** The same claims with unused low bits set in the header's last character. */
    private static String nonCanonical(JsonObject claims) {
        String ticket = GatewayStandIn.seal(claims);
        String header = ticket.substring(0, ticket.indexOf('.'));
        // Unpadded base64url leaves four spare low bits when the length is 2 modulo 4. For
        // example, a 100-byte header gives 134 characters, and the last one carries 2 real bits
        // and 4 spare. Adding one character at a time to a pad claim reaches that length within
        // three steps.
        while (header.length() % 4 != 2) {
            claims.addProperty("pad", (claims.has("pad") ? claims.get("pad").getAsString() : "") + "x");
            ticket = GatewayStandIn.seal(claims);
            header = ticket.substring(0, ticket.indexOf('.'));
        }
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        // Flipping bit 0 of the last character's alphabet index changes only a spare bit. The text
        // differs, but the decoded bytes do not, as the assertion checks.
        String changed = header.substring(0, header.length() - 1)
                + alphabet.charAt(alphabet.indexOf(header.charAt(header.length() - 1)) ^ 1);
        assertArrayEquals(Base64.getUrlDecoder().decode(header), Base64.getUrlDecoder().decode(changed));
        return changed + ticket.substring(header.length());
    }

    @Test
    public void signReservedProvesOnlyAReservedTicket() throws Exception {
        AdmissionSession session = new AdmissionSession("Steve_01");
        String ticket = GatewayStandIn.issueTicket("Steve_01", session.publicKey(), NOW);
        try {
            // The ticket is sound, yet signing is refused because it was never reserved.
            session.signReserved(ticket, NONCE, "aedf2");
            fail("an unreserved ticket was signed");
        } catch (IOException expected) {
        }
        session.reserve(ticket, "aedf2", NOW);
        try {
            session.signReserved(ticket, NONCE.toUpperCase(), "aedf2");
            fail("an upper-case nonce was signed");
        } catch (IOException expected) {
        }
        // The signed text is the ticket's SHA-256 hex, the nonce and the destination, joined by
        // dots.
        assertTrue(GatewayStandIn.verifies(session.publicKey(), GatewayStandIn.sha256hex(ticket) + "." + NONCE + ".aedf2",
                session.signReserved(ticket, NONCE, "aedf2")));
    }

    @Test
    public void signLobbyChallengeSignsThePrefixedNonce() throws Exception {
        AdmissionSession session = new AdmissionSession("Steve_01");
        // The lobby proof signs a fixed prefix plus the nonce. It needs no reserved ticket, and a
        // 63-character nonce is refused.
        assertTrue(GatewayStandIn.verifies(session.publicKey(), "InfinityCraft-SSO-Lobby-v1." + NONCE,
                session.signLobbyChallenge(NONCE)));
        try {
            session.signLobbyChallenge(NONCE.substring(1));
            fail("a short nonce was signed");
        } catch (IOException expected) {
        }
    }

    @Test
    public void registrationThenCloseEndsEveryCall() throws Exception {
        AdmissionSession session = new AdmissionSession("Steve_01");
        String ticket = GatewayStandIn.issueTicket("Steve_01", session.publicKey(), NOW);
        // The registration is the ASCII bytes of the ICKEY1: prefix followed by the public key.
        assertArrayEquals(("ICKEY1:" + session.publicKey()).getBytes(StandardCharsets.US_ASCII), session.registration());
        session.reserve(ticket, "aedf2", NOW);
        session.close();
        // Each of the five public calls must throw IOException after close, including ones that
        // worked just before it.
        for (int call = 0; call < 5; call++) {
            try {
                switch (call) {
                    case 0: session.publicKey(); break;
                    case 1: session.registration(); break;
                    case 2: session.reserve(GatewayStandIn.issueTicket("Steve_01", "key", NOW), "aedf2", NOW); break;
                    case 3: session.signReserved(ticket, NONCE, "aedf2"); break;
                    default: session.signLobbyChallenge(NONCE);
                }
                fail("call " + call + " worked after close");
            } catch (IOException expected) {
            }
        }
    }
}
