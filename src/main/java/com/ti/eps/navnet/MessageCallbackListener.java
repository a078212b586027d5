package com.ti.eps.navnet;

/**
 * Gets each message of the type it was registered for, with the sending node.
 */
public interface MessageCallbackListener {
    /**
     * This type does not extend Remote; the server reaches the client through
     * ClientListener.messageCallback instead.
     */
    public void messageCallback(NodeHandle nodeHandle, String message, int length);
}
