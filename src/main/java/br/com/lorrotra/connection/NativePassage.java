/*
 * Opens a one-shot loopback relay to the gateway. connect reserves the ticket, binds a listener on
 * a free local port and starts a worker thread. That worker accepts one local client, opens TLS to
 * the gateway, sends the ticket and launcher release, answers the nonce challenge with the
 * session's proof, and after an "OK" reply pumps bytes both ways. The caller connects its client
 * to port() within 15 seconds. Failure or the end of either pump calls close, which shuts every
 * socket and the pool once; active reports whether that has happened.
 */
package br.com.lorrotra.connection;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class NativePassage implements AutoCloseable {
    private final ServerSocket listener;
    /**
     * Runs the accept task and the client-to-gateway pump, while the accepting thread itself pumps
     * the other way. Daemon threads do not keep the JVM running.
     */
    private final ExecutorService workers = Executors.newFixedThreadPool(3,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "InfinityCraft-Passage");
                    thread.setDaemon(true);
                    return thread;
                }
            });
    private volatile Socket local;
    private volatile SSLSocket remote;
    /**
     * Holds the plain TCP socket before TLS wraps it, so close can abort a connect that is still
     * pending. These fields are volatile because close may read them from another thread.
     */
    private volatile Socket connecting;
    private volatile boolean closed;
    /**
     * Monotonic start time for the 15-second expiry.
     */
    private final long created = System.nanoTime();

    private NativePassage() throws IOException {
        listener = new ServerSocket();
        // Binds only to loopback. Port 0 picks a free port and the backlog is 1. accept times out
        // after 15 seconds, and the timeout ends the task through the catch.
        listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 1);
        listener.setSoTimeout(15000);
    }

    public int port() {
        return listener.getLocalPort();
    }

    public boolean active() {
        return !closed;
    }

    static Integer launcherRelease() {
        try {
            // A value that cannot be parsed, or one outside 1 to 1000000, falls back to 686. For
            // example, " 700 " gives 700 and "0" gives 686.
            int value = Integer.parseInt(System.getProperty(
                    "infinitycraft.launcher.release", "686").trim());
            return Integer.valueOf(value >= 1 && value <= 1000000 ? value : 686);
        } catch (RuntimeException invalid) {
            return Integer.valueOf(686);
        }
    }

    public static NativePassage open(AdmissionSession session, String ticket)
            throws IOException {
        // A system property can replace the numeric address. GATEWAY_HOST is still used for
        // certificate checking.
        return connect(session, ticket, System.getProperty(
                "infinitycraft.gateway.address", Endpoints.GATEWAY_ADDRESS),
                Endpoints.GATEWAY_HOST, Endpoints.GATEWAY_PORT,
                (SSLSocketFactory) SSLSocketFactory.getDefault());
    }

    public static NativePassage connect(final AdmissionSession session,
            final String ticket, final String address, final String host,
            final int port, final SSLSocketFactory tls) throws IOException {
        // The ticket is checked before any socket exists, so a bad, stale or repeated ticket
        // throws to the caller without opening a listener.
        session.reserve(ticket, Endpoints.DESTINATION,
                System.currentTimeMillis() / 1000L);
        final NativePassage passage = new NativePassage();
        passage.workers.execute(new Runnable() {
            @Override
            public void run() {
                passage.accept(session, ticket, address, host, port, tls);
            }
        });
        return passage;
    }

    private void accept(AdmissionSession session, String ticket, String address,
            String host, int port, SSLSocketFactory factory) {
        String phase = "local_accept";
        try {
            Socket accepted = listener.accept();
            // local is assigned before the checks so that close also shuts a refused socket.
            local = accepted;
            if (closed || !accepted.getInetAddress().isLoopbackAddress()) {
                throw new IOException("Local peer refused");
            }
            // Closing the listener after the first accept stops any second client from connecting.
            listener.close();
            // For example, a client that arrives 16 seconds after creation is refused even though
            // accept returned.
            if (TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - created) >= 15L)
                throw new IOException("Passage expired");

            Socket gateway = new Socket();
            // Locks against close. Either close already ran and the new socket is discarded here,
            // or connecting is set before close can read it, so close will shut it.
            synchronized (this) {
                if (closed) {
                    gateway.close();
                    return;
                }
                connecting = gateway;
            }
            phase = "gateway_connect";
            gateway.connect(new InetSocketAddress(address, port), 10000);
            synchronized (this) {
                if (closed) {
                    gateway.close();
                    return;
                }
                // autoClose true makes closing the TLS socket close the underlying gateway socket
                // too.
                remote = (SSLSocket) factory.createSocket(gateway, host, port, true);
            }
            remote.setSoTimeout(10000);
            SSLParameters parameters = remote.getSSLParameters();
            // HTTPS identification checks the certificate against host, not against the numeric
            // address used to connect.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            parameters.setProtocols(new String[] { "TLSv1.2", "TLSv1.3" });
            remote.setSSLParameters(parameters);
            phase = "tls";
            remote.startHandshake();
            JsonObject handshake = new JsonObject();
            handshake.addProperty("ticket", ticket);
            handshake.addProperty("destination", Endpoints.DESTINATION);
            Integer release = launcherRelease();
            if (release != null) {
                JsonObject launcher = new JsonObject();
                launcher.addProperty("release", release);
                handshake.add("launcher", launcher);
            }
            // Sends one newline-terminated JSON line with ticket, destination and launcher
            // release.
            send(remote.getOutputStream(), handshake.toString());
            phase = "challenge";
            JsonObject challenge = new JsonParser()
                    .parse(line(remote.getInputStream())).getAsJsonObject();
            JsonObject proofReply = new JsonObject();
            // signReserved refuses unless this ticket was reserved and the nonce is 64 lowercase
            // hex characters.
            proofReply.addProperty("proof", session.signReserved(
                    ticket, challenge.get("nonce").getAsString(),
                    Endpoints.DESTINATION));
            send(remote.getOutputStream(), proofReply.toString());
            phase = "admission";
            String reply = line(remote.getInputStream());
            // Any reply other than the exact text "OK" ends the passage.
            if (!"OK".equals(reply)) throw new IOException("Gateway refused: " + reply);
            // Clears the 10-second timeouts so an idle relay is not cut off.
            remote.setSoTimeout(0);
            local.setSoTimeout(0);
            workers.execute(new Runnable() {
                @Override
                public void run() {
                    copy(local, remote);
                }
            });
            // When either direction ends, its close call tears down both sockets, which also ends
            // the other pump.
            copy(remote, local);
        } catch (Exception error) {
            // Logs only the phase and the exception class.
            System.err.println("[InfinityCraft] passage closed: phase=" + phase
                    + " error=" + error.getClass().getSimpleName());
        } finally {
            close();
        }
    }

    private static void send(OutputStream output, String message) throws IOException {
        output.write((message + "\n").getBytes(StandardCharsets.US_ASCII));
        output.flush();
    }

    /**
     * Reads one byte at a time so nothing past the newline is consumed. A byte outside printable
     * ASCII or a line over 4096 bytes throws, and end of stream before a newline throws
     * EOFException.
     */
    private static String line(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int next;
        while ((next = input.read()) != -1) {
            if (next == '\n')
                return new String(bytes.toByteArray(), StandardCharsets.US_ASCII);
            if (next < 32 || next > 126 || bytes.size() >= 4096)
                throw new IOException("Invalid gateway reply");
            bytes.write(next);
        }
        throw new EOFException("Gateway closed");
    }

    private void copy(Socket from, Socket to) {
        try {
            byte[] bytes = new byte[16384];
            InputStream source = from.getInputStream();
            OutputStream target = to.getOutputStream();
            int count;
            // Flushes after each chunk, and an IOException ends the pump silently.
            while ((count = source.read(bytes)) != -1) {
                target.write(bytes, 0, count);
                target.flush();
            }
        } catch (IOException ignored) {
        } finally {
            close();
        }
    }

    @Override
    public synchronized void close() {
        // The closed flag makes teardown run once. shutdownNow interrupts the workers.
        if (closed) return;
        closed = true;
        try { listener.close(); } catch (IOException ignored) {}
        if (local != null) try { local.close(); } catch (IOException ignored) {}
        if (remote != null) try { remote.close(); } catch (IOException ignored) {}
        if (connecting != null) try { connecting.close(); } catch (IOException ignored) {}
        workers.shutdownNow();
    }
}
