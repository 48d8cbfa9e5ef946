package gateway;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the game operator's servers: the lobby's ticket issuing and the TLS admission
 * gateway on 127.0.0.1. The gateway's checks are real (the proof against the ticket's key, the
 * ticket's expiry); after OK it echoes what it receives, standing for the game server behind it.
 */
public final class GatewayStandIn implements AutoCloseable {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final SSLServerSocket server;

    /** The keystore that the JVM's trust store settings name, which holds the gateway's key. */
    public static KeyStore keystore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream input = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
        try {
            store.load(input, password());
        } finally {
            input.close();
        }
        return store;
    }

    private static char[] password() {
        return System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
    }

    public GatewayStandIn(int port) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keystore(), password());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        server = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        daemon(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        });
                    } catch (IOException closed) {
                        return;
                    }
                }
            }
        });
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "Gateway stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    /** The lobby's ticket for a nickname and an admission key, valid for 30 seconds. */
    public static String issueTicket(String nick, String publicKey, long issuedAt) {
        return seal(claims(nick, publicKey, issuedAt));
    }

    public static JsonObject claims(String nick, String publicKey, long issuedAt) {
        JsonObject claims = new JsonObject();
        claims.addProperty("v", 1);
        claims.addProperty("purpose", "lobby-entry");
        claims.addProperty("aud", "aedf2");
        claims.addProperty("nick", nick.toLowerCase(Locale.ROOT));
        claims.addProperty("key", publicKey);
        claims.addProperty("iat", issuedAt);
        claims.addProperty("exp", issuedAt + 30);
        claims.addProperty("jti", UUID.randomUUID().toString());
        return claims;
    }

    /** The claims in unpadded base64url, a dot, and 32 random bytes in the same encoding. */
    public static String seal(JsonObject claims) {
        byte[] tail = new byte[32];
        RANDOM.nextBytes(tail);
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(tail);
    }

    private void serve(Socket socket) {
        try {
            InputStream input = socket.getInputStream();
            OutputStream output = socket.getOutputStream();
            JsonObject hello = parse(line(input));
            String ticket = hello.get("ticket").getAsString();
            String destination = hello.get("destination").getAsString();
            JsonObject claims = parse(new String(Base64.getUrlDecoder()
                    .decode(ticket.substring(0, ticket.indexOf('.'))), StandardCharsets.UTF_8));

            byte[] nonceBytes = new byte[32];
            RANDOM.nextBytes(nonceBytes);
            String nonce = hex(nonceBytes);
            JsonObject challenge = new JsonObject();
            challenge.addProperty("nonce", nonce);
            send(output, challenge.toString());

            String proof = parse(line(input)).get("proof").getAsString();
            if (!verifies(claims.get("key").getAsString(),
                    sha256hex(ticket) + "." + nonce + "." + destination, proof)) {
                send(output, "REFUSED proof");
            } else if (claims.get("exp").getAsLong() < System.currentTimeMillis() / 1000L) {
                send(output, "REFUSED expired");
            } else {
                send(output, "OK");
                byte[] buffer = new byte[16384];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    output.flush();
                }
            }
        } catch (Exception error) {
            System.err.println("[Gateway stand-in] connection ended: " + error);
        } finally {
            try { socket.close(); } catch (IOException ignored) {}
        }
    }

    /** Whether proof is a SHA256withRSA signature of text by the X.509 key, all in base64url. */
    public static boolean verifies(String key, String text, String proof) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getUrlDecoder().decode(key))));
        verifier.update(text.getBytes(StandardCharsets.US_ASCII));
        return verifier.verify(Base64.getUrlDecoder().decode(proof));
    }

    public static String sha256hex(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.US_ASCII)));
    }

    private static JsonObject parse(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes)
            builder.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        return builder.toString();
    }

    private static void send(OutputStream output, String message) throws IOException {
        output.write((message + "\n").getBytes(StandardCharsets.US_ASCII));
        output.flush();
    }

    private static String line(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int next;
        while ((next = input.read()) != '\n') {
            if (next == -1) throw new EOFException("Client closed");
            bytes.write(next);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
