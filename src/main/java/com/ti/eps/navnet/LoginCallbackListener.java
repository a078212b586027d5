package com.ti.eps.navnet;

/**
 * Decides a login; a return above 0 accepts it, and sessionHandle then holds the node's session.
 */
public interface LoginCallbackListener {
    /**
     * userType and actions are boxes too, filled in by the listener like sessionHandle.
     */
    public int loginCallback(NodeHandle nodeHandle, String username, String password, IntegerBox sessionHandle, IntegerBox userType, IntegerBox actions);
}
