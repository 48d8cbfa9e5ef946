package unnamed;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for the connecting screen: it opens a TCP connection to host:port on its own thread
 * and keeps the socket, or the error, for the host. No game protocol is spoken.
 */
public class bcy extends awe {
    public final awe parent;
    public final String host;
    public final int port;
    public volatile Socket socket;
    public volatile Throwable error;

    public bcy(awe parent, atv client, final String host, final int port) {
        this.parent = parent;
        this.host = host;
        this.port = port;
        Thread connector = new Thread(new Runnable() {
            public void run() {
                try {
                    Socket opened = new Socket();
                    opened.connect(new InetSocketAddress(host, port), 10000);
                    socket = opened;
                } catch (Throwable t) {
                    error = t;
                }
            }
        }, "Server Connector");
        connector.setDaemon(true);
        connector.start();
    }
}
