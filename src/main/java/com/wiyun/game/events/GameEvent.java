/*
 * A mutable carrier whose fields are all public. Whoever posts it fills it in, and each listener
 * that EventDispatcher calls reads it in turn. consumed starts out true, and the dispatcher reads
 * only propagate.
 */
package com.wiyun.game.events;

/**
 * One reply of the WiYun service, or another SDK happening, as delivered to the listeners. A
 * failure carries its message both in data (a String) and in exception.
 */
public class GameEvent {
    public int type;
    public boolean failed;
    public Object data;
    public long requestId;
    public int total;
    public Exception exception;
    public boolean consumed = true;
    /** A listener that sets this to false keeps the event from the listeners after it. */
    public boolean propagate = true;

    public GameEvent(int type, long requestId) {
        this.type = type;
        this.requestId = requestId;
    }
}
