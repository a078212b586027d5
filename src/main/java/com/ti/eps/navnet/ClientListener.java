package com.ti.eps.navnet;

import com.ti.eps.navnet.server.IntegerBoxI;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The callbacks of one client process. NavNet exports itself under this interface, and
 * RemoteNavnetServer calls it back to ping the client and to forward the engine's callbacks.
 */
public interface ClientListener extends Remote {
    public int ConnectionCallback() throws RemoteException;

    public void NodeNotifyCallback(NodeHandle nodeHandle, int event) throws RemoteException;

    public void serviceCallback(ConnectionHandle connectionHandle, Context context) throws RemoteException;

    public void gmessageCallback(ConnectionHandle connectionHandle, Context context) throws RemoteException;

    public void messageCallback(NodeHandle nodeHandle, String message, int length) throws RemoteException;

    /**
     * Returns the listener's answer to the server; 0 or less refuses the file service call.
     */
    public int syncCallback(int type, String[] params, int numParams, OpHandle opHandle, NodeHandle nodeHandle) throws RemoteException;

    /**
     * The three boxes are remote holders. An IntegerBox passed over RMI arrives as a copy, so the
     * client's answers reach the server only through setIntegerBox.
     */
    public int loginCallback(NodeHandle nodeHandle, String username, String password, IntegerBoxI sessionHandle_rmo, IntegerBoxI userType_rmo, IntegerBoxI actions_rmo) throws RemoteException;

    public boolean getStatus() throws RemoteException;

    public void setStatus(boolean new_status) throws RemoteException;
}
