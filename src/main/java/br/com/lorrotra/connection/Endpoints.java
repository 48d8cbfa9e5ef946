/*
 * Fixed host names, ports, label and destination for the lobby and the gateway, plus a check of
 * whether a socket address is the lobby endpoint.
 */
package br.com.lorrotra.connection;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public final class Endpoints {
    public static final String LOBBY_HOST = "lobby.gateway.example";
    public static final int LOBBY_PORT = 26542;
    public static final String GATEWAY_HOST = "gateway.example";
    public static final String GATEWAY_ADDRESS = "203.0.113.10";
    public static final int GATEWAY_PORT = 26549;
    public static final String PROFILE_LABEL = "A Era do Futuro 2";
    public static final String DESTINATION = "aedf2";

    private Endpoints() {
    }

    /**
     * Matches only a resolved address whose numeric host text equals GATEWAY_ADDRESS and whose
     * port is LOBBY_PORT. Host names are never compared, and an unresolved address gives false.
     */
    public static boolean isLobby(SocketAddress address) {
        if (!(address instanceof InetSocketAddress))
            return false;
        InetSocketAddress inetAddress = (InetSocketAddress) address;
        return inetAddress.getAddress() != null
                && inetAddress.getPort() == LOBBY_PORT
                && GATEWAY_ADDRESS.equals(inetAddress.getAddress().getHostAddress());
    }

    public static boolean isPresentationLobby(SocketAddress address) {
        // Gives the same answer as isLobby.
        return isLobby(address);
    }
}
