package cpw.mods.fml.common.registry;

import cpw.mods.fml.common.ITickHandler;
import cpw.mods.fml.common.TickType;
import cpw.mods.fml.relauncher.Side;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FML's tick registry. Host side: the client's ticks run the CLIENT side handlers.
 */
public class TickRegistry {
    private static final List<ITickHandler> CLIENT_HANDLERS = new ArrayList<ITickHandler>();

    public static synchronized void registerTickHandler(ITickHandler handler, Side side) {
        // SERVER handlers are silently dropped here, while FML keeps them for server ticks.
        if (side == Side.CLIENT) CLIENT_HANDLERS.add(handler);
    }

    /** The client side handlers that take this tick type. */
    public static synchronized List<ITickHandler> handlers(TickType type) {
        List<ITickHandler> result = new ArrayList<ITickHandler>();
        for (ITickHandler handler : CLIENT_HANDLERS) {
            if (handler.ticks().contains(type)) result.add(handler);
        }
        return result;
    }
}
