package com.ti.eps.navnet;

/**
 * Node information callback, named by the harness only.
 */
public interface NodeCallbackListener {
    /**
     * Receives a NodeInfo, the same type that getNodeInfo fills through NodeInfoI.
     */
    public void nodeInfoCallback(NodeInfo ninfo);
}
