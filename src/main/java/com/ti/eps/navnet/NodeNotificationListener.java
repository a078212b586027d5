package com.ti.eps.navnet;

/**
 * Told of each node that is added (event 1) or removed (any other event).
 */
public interface NodeNotificationListener {
    /**
     * This type does not extend Remote; the server forwards these events through
     * ClientListener.NodeNotifyCallback.
     */
    public void nodeNotificationCallback(NodeHandle nodeHandle, int event);
}
