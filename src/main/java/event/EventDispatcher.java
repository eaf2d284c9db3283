/*
 * Fans an EventMessage out to every registered listener in registration order; the class has no
 * removal, and a listener added twice is called twice.
 */
package event;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件分发器，把事件消息分发给注册的监听者
 */
public class EventDispatcher {

    public interface EventListener {
        void onEvent(EventMessage eventMessage);
    }

    public List<EventListener> listeners = new ArrayList<>();

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void dispatch(EventMessage eventMessage) {
        // Iterates over a copy, so a listener that registers another during dispatch causes no
        // ConcurrentModificationException; the new listener is first called on the next dispatch.
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onEvent(eventMessage);
        }
    }
}
