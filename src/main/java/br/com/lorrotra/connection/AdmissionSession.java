/*
 * Holds an RSA key pair for one lowercased nickname and signs proofs only for passage tickets that
 * it has first checked against that key and nickname. reserve decodes the ticket's first
 * dot-separated segment as URL-safe Base64 JSON, checks its claims, time window and ID, then
 * records the ticket's SHA-256 digest. signReserved signs only for a ticket whose digest was
 * recorded, so reserve must come first. signLobbyChallenge signs a lobby nonce without any ticket.
 * Every public method except the constructor locks the instance, and close drops the key and the
 * recorded digests so later calls fail.
 */
package br.com.lorrotra.connection;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public final class AdmissionSession implements AutoCloseable {
    private final String nickname;
    /**
     * Becomes null on close, and each method that needs the key then throws.
     */
    private KeyPair pair;
    // SHA-256 digests of tickets already reserved, so each ticket is tried only once.
    private final Set<String> attempted = new HashSet<String>();

    public AdmissionSession(String nick) throws GeneralSecurityException {
        // Accepts 3 to 16 letters, digits or underscores. It stores the lowercase form, so
        // "Player_1" becomes "player_1", and a ticket's nick claim must equal that form.
        if (nick == null || !nick.matches("[A-Za-z0-9_]{3,16}"))
            throw new IllegalArgumentException("Invalid nickname");
        nickname = nick.toLowerCase(Locale.ROOT);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, new SecureRandom());
        pair = generator.generateKeyPair();
    }

    /**
     * Returns the X.509-encoded public key in URL-safe Base64 without padding. A ticket's "key"
     * claim must equal this exact string.
     */
    public synchronized String publicKey() throws IOException {
        if (pair == null) throw new IOException("Session closed");
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(pair.getPublic().getEncoded());
    }

    /**
     * Fails with the same "Session closed" error once close has run, because it goes through
     * publicKey.
     */
    public synchronized byte[] registration() throws IOException {
        return ("ICKEY1:" + publicKey()).getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Produces 64 lowercase hex characters. Masking with 0xff keeps negative bytes from printing
     * as sign-extended values.
     */
    private static String digest(String text) throws GeneralSecurityException {
        byte[] bytes = MessageDigest.getInstance("SHA-256")
                .digest(text.getBytes(StandardCharsets.US_ASCII));
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes)
            builder.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        return builder.toString();
    }

    public synchronized void reserve(String ticket, String destination, long nowSeconds)
            throws IOException {
        // The ticket must be a header segment, a dot and exactly 43 URL-safe characters, with 2048
        // characters at most in all.
        if (pair == null || !Endpoints.DESTINATION.equals(destination)
                || ticket == null || ticket.length() > 2048
                || !ticket.matches("[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]{43}"))
            throw new IOException("Invalid passage");
        try {
            String encodedHeader = ticket.substring(0, ticket.indexOf('.'));
            byte[] decodedHeader = Base64.getUrlDecoder().decode(encodedHeader);
            // Re-encoding the decoded header and comparing it rejects any header with a second
            // spelling for the same bytes.
            if (!Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(decodedHeader).equals(encodedHeader))
                throw new IOException("Invalid encoding");
            JsonObject claims = new JsonParser()
                    .parse(new String(decodedHeader, StandardCharsets.US_ASCII))
                    .getAsJsonObject();
            // A missing claim makes get return null, and the resulting NullPointerException
            // becomes "Invalid passage claims". Only an unquoted numeric 1 passes the version
            // check, because a string "1" prints with quotes.
            if (!"1".equals(claims.get("v").toString())
                    || !"lobby-entry".equals(claims.get("purpose").getAsString())
                    || !Endpoints.DESTINATION.equals(claims.get("aud").getAsString())
                    || !nickname.equals(claims.get("nick").getAsString())
                    || !publicKey().equals(claims.get("key").getAsString()))
                throw new IOException("Session binding refused");
            long issued = strictLong(claims.get("iat"));
            long expires = strictLong(claims.get("exp"));
            // The lifetime must be positive and at most 30 seconds. For example, iat 100 with exp
            // 130 passes, but exp 131 fails.
            if (issued < 0 || expires <= issued || expires - issued > 30)
                throw new IOException("Invalid ticket lifetime");
            // The ticket must already be issued and not yet expired at nowSeconds.
            if (issued > nowSeconds || expires < nowSeconds)
                throw new IOException("Ticket not current");
            String ticketId = claims.get("jti").getAsString();
            // The ID must be UUID text exactly as UUID.toString prints it, which is lowercase.
            // Index 14 is the version digit, so only version-4 IDs pass.
            if (!UUID.fromString(ticketId).toString().equals(ticketId)
                    || ticketId.charAt(14) != '4')
                throw new IOException("Invalid ticket ID");
            // A repeated ticket makes add return false. After 1024 digests, every further ticket
            // is refused until close clears the set.
            if (attempted.size() >= 1024 || !attempted.add(digest(ticket)))
                throw new IOException("Ticket already attempted");
        } catch (RuntimeException invalid) {
            // Parse errors, missing claims, wrong JSON types and a malformed UUID all arrive here
            // as unchecked exceptions and leave as IOException.
            throw new IOException("Invalid passage claims", invalid);
        } catch (GeneralSecurityException invalid) {
            throw new IOException("Invalid passage claims", invalid);
        }
    }

    private static long strictLong(JsonElement element) throws IOException {
        // Only 1 to 12 plain digits pass. Quoted strings, negatives, fractions and exponents fail,
        // and 12 digits keep Long.parseLong within range.
        if (element == null || !element.toString().matches("[0-9]{1,12}"))
            throw new IOException("Invalid time");
        return Long.parseLong(element.toString());
    }

    public synchronized String signReserved(String ticket, String nonce, String destination)
            throws IOException {
        try {
            // The digest is recomputed here, so the exact ticket string given to reserve must be
            // passed again.
            if (pair == null || !Endpoints.DESTINATION.equals(destination)
                    || nonce == null || !nonce.matches("[a-f0-9]{64}")
                    || ticket == null || !attempted.contains(digest(ticket)))
                throw new IOException("Challenge refused");
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(pair.getPrivate());
            // Signs "ticketDigest.nonce.destination", which ties the proof to this ticket, this
            // gateway nonce and this destination.
            signer.update((digest(ticket) + "." + nonce + "." + destination)
                    .getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(signer.sign());
        } catch (GeneralSecurityException error) {
            throw new IOException("Proof unavailable", error);
        }
    }

    public synchronized String signLobbyChallenge(String nonce) throws IOException {
        // Needs only a live key and a 64-character lowercase hex nonce. Unlike signReserved, it
        // needs no reserved ticket.
        if (pair == null || nonce == null || !nonce.matches("[a-f0-9]{64}"))
            throw new IOException("Lobby challenge refused");
        try {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(pair.getPrivate());
            signer.update(("InfinityCraft-SSO-Lobby-v1." + nonce)
                    .getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(signer.sign());
        } catch (GeneralSecurityException error) {
            throw new IOException("Lobby proof unavailable", error);
        }
    }

    @Override
    public synchronized void close() {
        pair = null;
        attempted.clear();
    }
}
