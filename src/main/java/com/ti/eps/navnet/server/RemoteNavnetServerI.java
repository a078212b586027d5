/*
 * Results come back in two ways: a plain value as the return, and anything else through a holder
 * argument named *_rmo, an exported remote object whose setter the server calls. A plain
 * Serializable argument reaches the server only as a copy, so changes made to it there would never
 * return to the caller. ClientListener arguments are exported objects too, so the server can call
 * back into the client process through them. Most calls return an int code.
 */
package com.ti.eps.navnet.server;

import com.ti.eps.navnet.ClientListener;
import com.ti.eps.navnet.ConnectionHandle;
import com.ti.eps.navnet.Context;
import com.ti.eps.navnet.IntegerBox;
import com.ti.eps.navnet.NodeHandle;
import com.ti.eps.navnet.OpHandle;
import com.ti.eps.navnet.Rectangle;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface of RemoteNavnetServer: every call that the client NavNet makes on the server.
 */
public interface RemoteNavnetServerI extends Remote
{
    /**
     * init hands over the client's exported ClientListener, the object the server pings and
     * forwards engine callbacks to; shutdown names the same listener.
     */
    public int init(String args, ClientListener client) throws RemoteException;
    public int shutdown(ClientListener client) throws RemoteException;
    /**
     * The listener given here receives serviceCallback with the service's end of each new
     * connection.
     */
    public int startService(int svcId, Context context, ClientListener clientlistener) throws RemoteException;
    public int stopService(int svcId) throws RemoteException;
    /**
     * The new connection's handle comes back through ch_rmo, not through the return value.
     */
    public int connect(NodeHandle nodeHandle, int svcId, ConnectionHandleI ch_rmo) throws RemoteException;
    public int disconnect(ConnectionHandle connectionHandle) throws RemoteException;
    public int getMaxDataLength() throws RemoteException;
    public int getMaxPktSize() throws RemoteException;
    public int getNodeMaxDataLength(NodeHandle nodeHandle) throws RemoteException;
    public int getNodeMaxPktSize(NodeHandle nodeHandle) throws RemoteException;
    public int getConnMaxDataLength(ConnectionHandle connectionHandle) throws RemoteException;
    public int getConnMaxPktSize(ConnectionHandle connectionHandle) throws RemoteException;
    /**
     * In the tests a length above getMaxDataLength is refused with TI_NN_ERR_DATA_SIZE_EXCEEDED.
     */
    public int write(ConnectionHandle connectionHandle, byte[] data, int length) throws RemoteException;
    /**
     * The received bytes come back through data_rmo and their count through len_rmo; as plain
     * arguments both would be lost.
     */
    public int read(ConnectionHandle connectionHandle, long timeout, ByteArrayI data_rmo, IntegerBoxI len_rmo) throws RemoteException;
    /**
     * Unlike the other connection calls, the connection itself also comes as a holder, ch_rmo; the
     * node comes back through nh_rmo.
     */
    public int getNodeHandle(ConnectionHandleI ch_rmo, NodeHandleI nh_rmo) throws RemoteException;
    public int getRemoteServiceId(ConnectionHandle connectionHandle, IntegerBoxI svcId_rmo) throws RemoteException;
    public int getLocalNode(NodeHandleI nh_rmo) throws RemoteException;
    public int getLocalAddress() throws RemoteException;
    public int loadConnectors() throws RemoteException;
    /**
     * The handle is returned by value; a copy still names the same operation, because an OpHandle
     * carries only the engine's value.
     */
    public OpHandle createOperationHandle() throws RemoteException;
    public int destroyOperationHandle(OpHandle operation) throws RemoteException;
    public int cancelOperation(OpHandle operation) throws RemoteException;
    public int continueOperation(OpHandle operation) throws RemoteException;
    /**
     * Progress and result are read through IntegerBoxI holders but set with plain ints.
     */
    public int getOperationProgress(OpHandle operation, IntegerBoxI value_rmo) throws RemoteException;
    public int setOperationProgress(OpHandle operation, int value) throws RemoteException;
    public int getOperationResult(OpHandle operation, IntegerBoxI result_rmo) throws RemoteException;
    public int setOperationResult(OpHandle operation, int result) throws RemoteException;
    public int setOperationContext(OpHandle operation, Context context) throws RemoteException;
    public int getOperationContext(OpHandle operation, ContextI context_rmo) throws RemoteException;
    /**
     * Node enumeration runs on one operation handle: nodeEnumInit, then nodeEnumNext into nh_rmo
     * until it gives TI_NN_ERR_ENUM_DONE, then nodeEnumDone, as DeviceTest's enumerate does
     * through NavNet.
     */
    public int nodeEnumInit(OpHandle opHandle) throws RemoteException;
    public int nodeEnumNext(OpHandle opHandle, NodeHandleI nh_rmo) throws RemoteException;
    public int nodeEnumDone(OpHandle opHandle) throws RemoteException;
    public boolean isNodeResponsive(NodeHandle nodeHandle) throws RemoteException;
    public int syncForce(NodeHandle dstNodeHandle, OpHandle opHandle) throws RemoteException;
    /**
     * callback receives syncCallback for the file service started on serviceId.
     */
    public int syncServiceStart(int serviceId, String incomingRoot, String outgoingRoot, ClientListener callback) throws RemoteException;
    public int syncServiceStop(int serviceId) throws RemoteException;
    public int syncProcessQueue(ConnectionHandle connectionHandle, OpHandle operationHandle) throws RemoteException;
    public int syncQueueEmpty(ConnectionHandle connectionHandle, OpHandle operationHandle) throws RemoteException;
    public int putFile(ConnectionHandle connectionHandle, OpHandle operationHandle, String localAbsolutePath, String remoteNodePath) throws RemoteException;
    public int getFile(ConnectionHandle connectionHandle, OpHandle operationHandle, String remoteNodePath, String localAbsolutePath) throws RemoteException;
    public int mkDir(ConnectionHandle connectionHandle, OpHandle operationHandle, String remoteFolder) throws RemoteException;
    public int rmDir(ConnectionHandle connectionHandle, OpHandle operationHandle, String folderName) throws RemoteException;
    public int deleteFile(ConnectionHandle connectionHandle, OpHandle operationHandle, String remoteNodePath) throws RemoteException;
    public int rename(ConnectionHandle connectionHandle, OpHandle operationHandle, String oldRemoteNodePath, String newRemoteNodePath) throws RemoteException;
    public int copyFile(ConnectionHandle connectionHandle, OpHandle operationHandle, String oldRemoteNodePath, String newRemoteNodePath) throws RemoteException;
    public int dirEnumInit(ConnectionHandle connectionHandle, OpHandle operationHandle, String remoteFolder) throws RemoteException;
    /**
     * Each dirEnumNext gives one entry's name through dirEntryName_rmo and its attributes through
     * fa_rmo.
     */
    public int dirEnumNext(OpHandle operationHandle, ByteArrayI dirEntryName_rmo, int length, FileAttributesI fa_rmo) throws RemoteException;
    public int dirEnumDone(OpHandle operationHandle) throws RemoteException;
    public int getFileAttributes(ConnectionHandle connectionHandle, OpHandle operationHandle, String remoteObjectSpec, FileAttributesI fa_rmo) throws RemoteException;
    /**
     * The space deficit comes back through installSpaceDeficit_rmo; DeviceTest sees it set to 0
     * after a successful install.
     */
    public int installOS(NodeHandle nodeHandle, OpHandle operationHandle, String osImagePath, IntegerBoxI installSpaceDeficit_rmo) throws RemoteException;
    /**
     * The screen bytes and their count come back through data_rmo and len_rmo.
     */
    public int getNodeScreen(NodeHandle nodeHandle, OpHandle operationHandle, ByteArrayI data_rmo, IntegerBoxI len_rmo, Rectangle rect) throws RemoteException;
    public int getNodeInfo(NodeHandle nodeHandle, OpHandle operationHandle, NodeInfoI info_rmo) throws RemoteException;
    public int getCurrentTransport(NodeHandle nodeHandle) throws RemoteException;
    public int messageServiceStart() throws RemoteException;
    public int messageServiceStop() throws RemoteException;
    /**
     * callback receives messageCallback for messages of the given type.
     */
    public int messageServiceRegister(int type, ClientListener callback) throws RemoteException;
    public int getSessionHandle(NodeHandle nodeHandle, IntegerBoxI sh_rmo) throws RemoteException;
    public int setSessionHandle(NodeHandle nodeHandle, int sessionHandle) throws RemoteException;
    public int login(NodeHandle nodeHandle, OpHandle operationHandle, String username, String password, IntegerBox userType, IntegerBox actions) throws RemoteException;
    /**
     * callback receives loginCallback, whose IntegerBoxI arguments run the other way round: the
     * server passes the holders and the client fills them.
     */
    public int loginServiceStart(ClientListener callback) throws RemoteException;
    public int loginServiceStop() throws RemoteException;
    /**
     * Registered listeners receive NodeNotifyCallback as nodes are added or removed.
     */
    public int registerNotifyCallback(ClientListener clientlistener) throws RemoteException;
    public int unregisterNotifyCallback(ClientListener clientlistener) throws RemoteException;
    public boolean isServerDying() throws RemoteException;
}
