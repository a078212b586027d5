package com.ti.eps.navnet;

/**
 * Asked before each file service call with its TI_NN_SYNCTYPE_* and node paths; a return of 0 or
 * less refuses the call.
 */
public interface SyncCallbackListener {
    /**
     * This type does not extend Remote; the server asks through ClientListener.syncCallback and
     * passes back its answer.
     */
    public int syncCallback(int Type, String[] params, int numParams, OpHandle opHandle, NodeHandle nodeHandle);
}
