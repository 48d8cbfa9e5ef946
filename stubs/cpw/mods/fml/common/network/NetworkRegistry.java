package cpw.mods.fml.common.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.cm;
import unnamed.ea;

/**
 * Stand-in for FML's network registry. Host side: an incoming packet goes to each handler
 * registered for its channel.
 */
public class NetworkRegistry {
    private static final NetworkRegistry INSTANCE = new NetworkRegistry();
    private final Map<String, List<IPacketHandler>> channels = new HashMap<String, List<IPacketHandler>>();

    public static NetworkRegistry instance() {
        return INSTANCE;
    }

    public synchronized void registerChannel(IPacketHandler handler, String channel) {
        if (!channels.containsKey(channel)) channels.put(channel, new ArrayList<IPacketHandler>());
        channels.get(channel).add(handler);
    }

    /** A packet that arrived on the connection. */
    public void receive(cm network, ea packet) {
        List<IPacketHandler> handlers = new ArrayList<IPacketHandler>();
        synchronized (this) {
            if (channels.containsKey(packet.a)) handlers.addAll(channels.get(packet.a));
        }
        for (IPacketHandler handler : handlers) {
            // The player argument is always null in this stub, whereas FML passes the player to
            // handlers.
            handler.onPacketData(network, packet, null);
        }
    }
}
