package host;

import br.com.lorrotra.connection.Endpoints;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.network.NetworkRegistry;

import gateway.GatewayStandIn;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Locale;

import unnamed.InfinityHubVisual;
import unnamed.atv;
import unnamed.aut;
import unnamed.avk;
import unnamed.bcy;
import unnamed.blt;
import unnamed.cm;
import unnamed.ea;

/**
 * Stand-in for the host's start (the Minecraft 1.6.4 client with FML): it does the host's part
 * around the mod and plays the lobby and the gateway against it, printing what each step computed.
 */
public final class Launcher {
    private static String step = "start";

    public static void main(String[] args) {
        try {
            run(args.length > 0 ? args[0] : "target/run", args.length > 1 ? args[1] : "Steve_01");
            System.exit(0);
        } catch (Throwable failure) {
            System.out.println("FAILED at step '" + step + "': " + failure);
            System.exit(1);
        }
    }

    private static void run(String dataDirectory, String playerName) throws Exception {
        step = "gateway";
        GatewayStandIn gateway = new GatewayStandIn(Endpoints.GATEWAY_PORT);
        System.out.println("[host] gateway stand-in on 127.0.0.1:" + gateway.port());

        step = "client";
        atv client = startClient(new File(dataDirectory), playerName);
        System.out.println("[host] client for " + client.H().a() + " in " + client.x + ", mod loaded");

        step = "main menu";
        client.a(new blt());
        System.out.println("[host] main menu shown as " + client.currentScreen.getClass().getName());
        avk.drawn.clear();
        client.frame(0, 0, 0);
        printTexts();
        aut play = (aut) client.currentScreen.i.get(0);
        client.click(play.x + 1, play.y + 1);
        bcy lobbyScreen = (bcy) client.currentScreen;
        System.out.println("[host] button " + play.g + " showed the connecting screen for "
                + lobbyScreen.host + ":" + lobbyScreen.port);

        step = "lobby sign-in";
        cm lobby = new cm();
        String nonce = nonce();
        String key = signIn(lobby, nonce);
        System.out.println("[lobby] registered key " + key.substring(0, 24) + "... (" + key.length()
                + " chars); the proof for nonce " + nonce.substring(0, 16) + "... verifies with it");

        step = "transfer";
        String ticket = GatewayStandIn.issueTicket(playerName, key, System.currentTimeMillis() / 1000L);
        JsonObject transfer = new JsonObject();
        transfer.addProperty("action", "transfer");
        transfer.addProperty("target", "aedf2");
        transfer.addProperty("ticket", ticket);
        NetworkRegistry.instance().receive(lobby, new ea("ic:hub", transfer.toString().getBytes(StandardCharsets.UTF_8)));
        bcy passageScreen = awaitConnectingScreen(client, "127.0.0.1", 10000);
        System.out.println("[host] connecting screen for " + passageScreen.host + ":" + passageScreen.port);

        step = "echo through the passage";
        Socket socket = awaitSocket(passageScreen, 10000);
        socket.setSoTimeout(10000);
        OutputStream output = socket.getOutputStream();
        output.write("hello through the passage\n".getBytes(StandardCharsets.UTF_8));
        output.flush();
        String echo = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (!"hello through the passage".equals(echo)) throw new IllegalStateException("no echo: " + echo);
        System.out.println("[gateway] echoed: " + echo);

        step = "overlay";
        avk.drawn.clear();
        client.frame(0, 0, 0);
        printTexts();
        File options = new File(client.x, "options.txt");
        System.out.println("[host] " + options + ":");
        for (String line : Files.readAllLines(options.toPath(), StandardCharsets.UTF_8)) {
            System.out.println("  " + line);
        }
        socket.close();
        gateway.close();
    }

    /** A lobby challenge: 64 random lowercase hex digits. */
    public static String nonce() {
        return String.format(Locale.ROOT, "%064x", new BigInteger(256, new SecureRandom()));
    }

    /** Starts the client and loads the mod as FML does. */
    public static atv startClient(File dataDirectory, String playerName) throws Exception {
        atv client = new atv(dataDirectory, playerName);
        // FML finds the mod's annotated handler methods itself and gives them events that carry
        // the mod's metadata and configuration paths. Here the two methods are called directly,
        // with events built with no arguments.
        InfinityHubVisual mod = new InfinityHubVisual();
        mod.preInit(new FMLPreInitializationEvent());
        mod.init(new FMLInitializationEvent());
        return client;
    }

    /**
     * Sends the lobby's challenge until the mod's session answers, checks the proof against the
     * registration and returns the registered key.
     */
    public static String signIn(cm lobby, String nonce) throws Exception {
        JsonObject challenge = new JsonObject();
        challenge.addProperty("action", "challenge");
        challenge.addProperty("nonce", nonce);
        ea registration = null;
        for (long limit = System.currentTimeMillis() + 15000; registration == null; ) {
            if (System.currentTimeMillis() > limit) throw new IllegalStateException("no answer to the challenge");
            NetworkRegistry.instance().receive(lobby, new ea("ic:sso", challenge.toString().getBytes(StandardCharsets.UTF_8)));
            registration = lobby.take(100);
        }
        String text = new String(registration.c, StandardCharsets.US_ASCII);
        if (!text.startsWith("ICKEY1:")) throw new IllegalStateException("not a registration: " + text);
        String key = text.substring("ICKEY1:".length());
        JsonObject answer = new JsonParser().parse(new String(lobby.take(1000).c, StandardCharsets.UTF_8)).getAsJsonObject();
        if (!nonce.equals(answer.get("nonce").getAsString()) || !GatewayStandIn.verifies(key,
                "InfinityCraft-SSO-Lobby-v1." + nonce, answer.get("proof").getAsString()))
            throw new IllegalStateException("the proof does not verify");
        return key;
    }

    /** Runs client ticks until the connecting screen for host shows. */
    public static bcy awaitConnectingScreen(atv client, String host, long millis) throws InterruptedException {
        for (long limit = System.currentTimeMillis() + millis; System.currentTimeMillis() < limit; Thread.sleep(20)) {
            client.tick();
            if (client.currentScreen instanceof bcy && host.equals(((bcy) client.currentScreen).host))
                return (bcy) client.currentScreen;
        }
        throw new IllegalStateException("no connecting screen for " + host);
    }

    public static Socket awaitSocket(bcy screen, long millis) throws InterruptedException {
        for (long limit = System.currentTimeMillis() + millis; screen.socket == null; Thread.sleep(20)) {
            if (screen.error != null || System.currentTimeMillis() > limit)
                throw new IllegalStateException("no connection: " + screen.error);
        }
        return screen.socket;
    }

    private static void printTexts() {
        synchronized (avk.drawn) {
            for (avk.Drawn drawn : avk.drawn) {
                if (drawn.text != null) System.out.println("  drawn: " + drawn);
            }
        }
    }
}
