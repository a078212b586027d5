package com.ti.eps.navnet;

/**
 * Called with the service's end of each connection made to a started service.
 */
public interface ServiceCallbackListener {
    /**
     * This type does not extend Remote; the server forwards connections through
     * ClientListener.serviceCallback.
     */
    public void serviceCallback(ConnectionHandle connectionHandle, Context context);
}
