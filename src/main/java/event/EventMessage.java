/*
 * Plain pair of an integer code and an optional payload, carried by EventDispatcher to its
 * listeners.
 */
package event;

/**
 * 事件消息
 */
public class EventMessage {

    public int what;

    public Object obj;

    public EventMessage(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
