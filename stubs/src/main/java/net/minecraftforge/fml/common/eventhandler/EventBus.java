// Stand-in for Forge's EventBus, not Forge itself: no priorities, no generic filtering.
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private static final class Listener {
        final Object target;
        final Method method;

        Listener(Object target, Method method) {
            this.target = target;
            this.method = method;
        }
    }

    private final List<Listener> listeners = new ArrayList<>();

    /** Registers the object's public @SubscribeEvent methods that take one event. */
    public void register(Object target) {
        for (Method m : target.getClass().getMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                listeners.add(new Listener(target, m));
            }
        }
    }

    /** Calls every listener whose parameter type the event is, in registration order; true when cancelled. */
    public boolean post(Event event) {
        for (Listener l : new ArrayList<>(listeners)) {
            if (!l.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                l.method.invoke(l.target, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.isCanceled();
    }
}
