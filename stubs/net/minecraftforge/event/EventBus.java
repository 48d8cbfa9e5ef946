package net.minecraftforge.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Forge's event bus: register finds an object's @ForgeSubscribe methods, and post
 * calls each one whose parameter type accepts the event.
 */
public class EventBus {
    private final List<Object[]> listeners = new ArrayList<Object[]>();

    public synchronized void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(ForgeSubscribe.class) && method.getParameterTypes().length == 1) {
                listeners.add(new Object[] { target, method });
            }
        }
    }

    public void post(Object event) {
        List<Object[]> current;
        synchronized (this) {
            current = new ArrayList<Object[]>(listeners);
        }
        // Listeners run in registration order. Forge orders them by priority and can skip
        // cancelled events.
        for (Object[] listener : current) {
            Method method = (Method) listener[1];
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                method.invoke(listener[0], event);
            } catch (InvocationTargetException error) {
                throw new RuntimeException(error.getCause());
            } catch (IllegalAccessException error) {
                throw new RuntimeException(error);
            }
        }
    }
}
