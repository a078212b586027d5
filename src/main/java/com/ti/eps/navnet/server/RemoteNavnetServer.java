package com.ti.eps.navnet.server;

import com.ti.eps.navnet.ClientListener;
import com.ti.eps.navnet.ConnectionHandle;
import com.ti.eps.navnet.Context;
import com.ti.eps.navnet.FileAttributes;
import com.ti.eps.navnet.IntegerBox;
import com.ti.eps.navnet.LoginCallbackListener;
import com.ti.eps.navnet.MessageCallbackListener;
import com.ti.eps.navnet.NodeHandle;
import com.ti.eps.navnet.NodeInfo;
import com.ti.eps.navnet.NodeNotificationListener;
import com.ti.eps.navnet.OpHandle;
import com.ti.eps.navnet.Rectangle;
import com.ti.eps.navnet.ServiceCallbackListener;
import com.ti.eps.navnet.SyncCallbackListener;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * RMI front end that lets several client processes share one NavNet engine. Engine callbacks land
 * in the static listeners below and are forwarded to whichever ClientListener is registered. All
 * bookkeeping is static, so it belongs to the process rather than to an instance.
 */
public class RemoteNavnetServer extends UnicastRemoteObject implements
    RemoteNavnetServerI
{

    public static final int TI_NN_SERVICE_MESSAGE         = 16465;  //message service type ID
    /** Return value: no error. */

    public static final int TI_NN_SUCCESS                 =  1;

    /** Return value: unspecified error. */
    public static final int TI_NN_ERR_UNKNOWN             = -2;

    /** Return value: busy. */
    public static final int TI_NN_ERR_BUSY                = -269;

    /** Return value: enumeration is done. */
    public static final int TI_NN_ERR_ENUM_DONE = -274;

    public static final int TI_NN_ERR_MULTIPLE_CALL = -287;

    /** Return value: last client has shutdown, but we should let client know */
    public static final int TI_NN_LAST_CLIENT_SHUTDOWN = -303;

    /** Return value: server side exception */
    public static final int TI_NN_SERVER_EXCEPTION = -305;

    /**
     * Counts the clients accepted by init and not yet removed by shutdown or pingClients. When it
     * reaches 0, shutdown calls NavNet.shutdown.
     */
    public static int clientCount = 0;  //count how many clients are connected to the server
    private Vector Test_ClientList = new Vector(); //for testing purpose, in case we need to launch two clients
    /**
     * Clients that have called init. pingClients polls these, and the list becoming empty ends the
     * process.
     */
    public static Vector Connection_ClientList = new Vector(); //used for connection notify callback
    /**
     * Clients that receive node add and remove events. It is guarded by synchronizing on the list
     * itself.
     */
    public static Vector NodeNotify_ClientList = new Vector(); //used for notify callback

    private static boolean notifyCallbackRegistered = false; //Is notify callback registered?

    private static ClientListener serviceCallback_Client; //registered service callback func.
    private static boolean serviceCallbackRegistered = false; //Is service callback registered?

    private static ClientListener syncCallback_Client; //registered sync callback func
    private static boolean syncCallbackRegistered = false; //Is sync callback registered?

    private static ClientListener loginCallback_Client; //registered login callback func
    private static boolean loginCallabakRegistered = false; //Is login callback registered?

    private static ClientListener gmessageCallback_Client; //registered general message callback func.
    private static boolean gmessageCallbackRegistered = false; //Is message callback registered?

    private static ClientListener messageCallback_Client; //registered message callback func
    private static boolean messageCallbackRegistered = false; //Is message callback registered?

    /**
     * Nodes currently known from add events. It is also the monitor that orders notification,
     * replay and the login wait.
     */
    private static Vector NodeList = new Vector(); //node list used for notify callback
    /**
     * Holds one NodeHandleBean per node in NodeList, matched by getCPtr. It carries the per-node
     * installOS busy flag.
     */
    private static ArrayList NodeList2 = new ArrayList(); //used for set installOS flag
    private static ArrayList clients = new ArrayList(); //does this client exists?

    private static String logPath = null;
    private static FileHandler handler;
    private static boolean logfileCreated = false;
    private static String mainArgs = null;

    private static RemoteNavnetServer server;
    private static Registry registry;
    public static boolean serverDying = false;

    public static boolean OneServerInstanceFlag = false;
    /**
     * Set once the last client's shutdown has called NavNet.shutdown, so pingClients does not call
     * it a second time. Cleared by a successful first init.
     */
    public static boolean NavnetShutdownCalled = false;

    /**
     * These are empty marker objects used only as monitors.
     */
    static class theLock{};
    public static theLock lockinit = new theLock();
    public static theLock lockshutdown = new theLock();
    public static theLock lockRegister = new theLock();
    public static String tempFileName = null;
    public static String jarPath;

    //server sockets for the registry and the exported server listen on the loopback interface only
    private static final RMIServerSocketFactory loopbackSocketFactory = new RMIServerSocketFactory() {
        // The backlog of 0 lets ServerSocket pick its default. Binding to the loopback address
        // keeps the registry and server unreachable from other hosts.
        public ServerSocket createServerSocket(int port) throws IOException {
            return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        }
    };

    public RemoteNavnetServer() throws RemoteException
    {
        // Port 0 exports on an anonymous port. Server sockets come from the loopback factory,
        // while the null client factory keeps RMI's default.
        super(0, null, loopbackSocketFactory);
    }

    /**
    * Formatter for log records
    */
    static class MessageFormatFormatter extends Formatter {
      /**
       * Produces lines such as "2024/01/02 03:04:05.006 INFO [Cls method]: text" ending in CRLF.
       * Only arguments 0 to 4 are referenced by the pattern.
       */
      private static final MessageFormat messageFormat = new MessageFormat(
         "{0,date,yyyy/MM/dd HH:mm:ss.SSS} {1} [{2} {3}]: {4}\r\n");

      public MessageFormatFormatter() {
      }

      public String format(LogRecord record){
         Object arguments[] = new Object[6];
         arguments[0] = new Date(record.getMillis());
         arguments[1] = record.getLevel();
         arguments[2] = record.getSourceClassName();
         arguments[3] = record.getSourceMethodName();
         arguments[4] = record.getMessage();

         return messageFormat.format(arguments);
      }
    }


    public static Logger server_logger = Logger.getLogger(RemoteNavnetServer.class.getName());

    /**
     * Replays every node already in NodeList to a late-registering client as event 1 (add). It
     * runs on its own thread so the registering RMI call returns at once. Holding the NodeList
     * lock keeps live add and remove events from interleaving with the replay. A failure for one
     * node is logged and the loop moves on to the next node.
     */
    public void notifyNewClient(final ClientListener client) throws RemoteException {
        new Thread() {
        public void run() {
            server_logger.log(Level.FINE, "Notify thread to notify the new client current existing nodes.");
            NodeHandle node;
            synchronized(NodeList)
            {
                Enumeration nodelist = NodeList.elements();
                while(nodelist.hasMoreElements())
                {
                    try{
                        node = (NodeHandle)nodelist.nextElement();
                        if(node != null)
                        {
                            client.NodeNotifyCallback(node, 1);
                        }
                    }
                    catch (Exception e)
                    {
                        server_logger.log(Level.SEVERE, "Something wrong with notifyNewClient.");
                        server_logger.log(Level.SEVERE, e.getMessage().toString());
                    }
                }
            }
        }
        }.start();
    }

     /**
      * Event 1 means a node was added, and any other value means it was removed. NodeList and
      * NodeList2 are updated together under the NodeList lock, and clients are then notified while
      * that lock is still held. Because of this, every client sees events in the same order as the
      * lists change. A client that throws is logged and skipped, and the remaining clients are
      * still notified.
      */
     static NodeNotificationListener serverNodeNotifyListener = new NodeNotificationListener(){
        public void nodeNotificationCallback(NodeHandle nodeHandle, int event)
        {
                        NodeHandleBean node2 = new NodeHandleBean();

                        server_logger.log(Level.INFO, "Server Node Notify Callback is called. node handle = "+nodeHandle.getCPtr()+" event = "+event);
                        synchronized(NodeList){

                        // For a removal, the matching bean is found by native pointer, because the
                        // NodeHandle object delivered now is not the instance that was stored.
                        if(event != 1)
                        {
                            server_logger.log(Level.FINEST, "serverNodeNotifyListener: remove node from list.");
                            NodeList.removeElement(nodeHandle);

                            Iterator itr = NodeList2.iterator();
                            while(itr.hasNext())
                            {
                                node2 = (NodeHandleBean) itr.next();
                                if(node2.getNH().getCPtr() == nodeHandle.getCPtr())
                                {
                                    NodeList2.remove(node2);
                                    break;
                                }
                            }

                        }
                        else
                        {
                            server_logger.log(Level.FINEST, "serverNodeNotifyListener: add node to list.");
                            // On an add, a fresh bean is wrapped around the handle, and its
                            // installOS flag starts false.
                            NodeList.addElement(nodeHandle);
                            node2.setNH(nodeHandle);
                            NodeList2.add(node2);
                        }

                        synchronized(NodeNotify_ClientList){
                            Enumeration clients = NodeNotify_ClientList.elements();
                            while(clients.hasMoreElements())
                            {
                                try
                                {
                                    ClientListener clientNotifyCallback = (ClientListener)clients.nextElement();
                                    if(clientNotifyCallback != null)
                                    {
                                        if(event == 1){
                                            server_logger.log(Level.INFO, "Server Send Node Notification to client. ADD node handle = "+nodeHandle.getCPtr());
                                        }
                                        else{
                                            server_logger.log(Level.INFO, "Server Send Node Notification to client. REMOVE node handle = "+nodeHandle.getCPtr());
                                        }
                                        clientNotifyCallback.NodeNotifyCallback(nodeHandle, event);
                                    }
                                }
                                catch (Exception e)
                                {
                                    server_logger.log(Level.SEVERE, "Something wrong with the serverNodeNotifyListener.");
                                    server_logger.log(Level.SEVERE, e.getMessage().toString());
                                }
                            }
                        }
                        }
        }
    };

    /**
     * Forwards engine service callbacks to the single client saved by startService. An exception,
     * including a missing client, is only logged.
     */
    static ServiceCallbackListener serverServiceListener = new ServiceCallbackListener(){

        public void serviceCallback(ConnectionHandle connectionHandle, Context context) {
            server_logger.log(Level.FINE, "Server service callback is called.");
            try{
                serviceCallback_Client.serviceCallback(connectionHandle, context);
            }
            catch (Exception e)
            {
                server_logger.log(Level.SEVERE, "Something wrong with the serverServiceListener.");
                server_logger.log(Level.SEVERE, e.getMessage().toString());
            }
        }
    };

    /**
     * Relays the client's return value to the engine. If the forward throws, TI_NN_ERR_UNKNOWN
     * goes back to the engine instead.
     */
    static SyncCallbackListener serverSyncListener = new SyncCallbackListener(){
       public int syncCallback(int type, String[] params, int numParams, OpHandle opHandle, NodeHandle nodeHandle){
            server_logger.log(Level.FINE, "Server sync Callback is called.");
            try{
                return syncCallback_Client.syncCallback(type, params, numParams, opHandle, nodeHandle);
            }
            catch (Exception e)
            {
                server_logger.log(Level.SEVERE, "Something wrong with the serverSyncListener.");
                server_logger.log(Level.SEVERE, e.getMessage().toString());
                return TI_NN_ERR_UNKNOWN;
            }
       }
    };

    /**
     * Lets a remote client decide a login. The in/out IntegerBoxes are wrapped in IntegerBoxRmo
     * objects so the client can set them over RMI. Their values are then copied back into the
     * engine's boxes. A return above 0 counts as success. Any exception yields TI_NN_ERR_UNKNOWN.
     */
    static LoginCallbackListener serverLoginListener = new LoginCallbackListener(){
    public int loginCallback(NodeHandle nodeHandle, String username, String password, IntegerBox sessionHandle, IntegerBox userType, IntegerBox actions)
      {
            server_logger.log(Level.INFO, "Server loginCallback: nodeHandle="+nodeHandle.getCPtr()+"  username="+username+"  sessionHandle="+sessionHandle.getValue());
            server_logger.log(Level.FINEST, "Server loginCallback: nodeHandle="+nodeHandle.getCPtr()+"  userType="+userType.getValue()+"  actions="+actions.getValue());
            try{
                IntegerBoxRmo sessionHandle_rmo = new IntegerBoxRmo();
                IntegerBoxRmo userType_rmo = new IntegerBoxRmo();
                IntegerBoxRmo actions_rmo = new IntegerBoxRmo();

                sessionHandle_rmo.setIntegerBox(sessionHandle);
                userType_rmo.setIntegerBox(userType);
                actions_rmo.setIntegerBox(actions);

                //wait for the node notify callback to arrive, at most 8 times 500ms.
                int i = 0;
                boolean nodeIn = false;
                // A login can arrive before the add event for its node. This loop waits up to 8 ×
                // 500 ms = 4 s for the node to appear in NodeList, then calls the client whether
                // or not it appeared.
                while (i < 8 && !nodeIn)
                {
                    // The lock is released before sleeping, so add events can get in between
                    // polls.
                    synchronized(NodeList)
                    {
                        Iterator itr = NodeList.iterator();
                        {
                            while (itr.hasNext())
                            {
                               NodeHandle node = (NodeHandle)itr.next();
                               if(node.getCPtr() == nodeHandle.getCPtr())
                               {
                                    server_logger.log(Level.INFO, "Server loginCallback: Have Node Notification callback before Login Callback: nodeHandle="+nodeHandle.getCPtr()+"  username="+username+"  sessionHandle="+sessionHandle.getValue());
                                    nodeIn = true;
                                    break;
                               }
                            }
                        }
                    }
                    if(!nodeIn)
                    {
                        server_logger.log(Level.INFO, "Server loginCallback: No node Notification callback before Login Callback, Wait 500ms, i="+i+"  nodeHandle="+nodeHandle.getCPtr()+"  username="+username+"  sessionHandle="+sessionHandle.getValue());
                        Thread.sleep(500);
                        i++;
                    }
                }

                int ret = loginCallback_Client.loginCallback(nodeHandle, username, password, sessionHandle_rmo, userType_rmo, actions_rmo);

                // The values are copied back before ret is checked, so the engine receives
                // whatever the client left, even on failure.
                sessionHandle.setValue(sessionHandle_rmo.getIntegerBox().getValue());
                userType.setValue(userType_rmo.getIntegerBox().getValue());
                actions.setValue(actions_rmo.getIntegerBox().getValue());


                if(ret > 0)
                {
                    server_logger.log(Level.INFO, "Server loginCallback succeeded: nodeHandle="+nodeHandle.getCPtr()+"  username="+username+"  sessionHandle="+sessionHandle.getValue());
                    server_logger.log(Level.FINEST, "Server loginCallback succeeded: nodeHandle="+nodeHandle.getCPtr()+"  userType="+userType.getValue()+"  actions="+actions.getValue());
                }
                else{
                    server_logger.log(Level.SEVERE, "Server loginCallback failed ("+ret+"): nodeHandle="+nodeHandle.getCPtr()+"  username="+username+"  sessionHandle="+sessionHandle.getValue());
                }
                return ret;
            } catch(Exception e)
            {
                server_logger.log(Level.SEVERE, "serverLoginListener: loginCallback Exception: "+e.getMessage().toString());
                return TI_NN_ERR_UNKNOWN;
            }
       }
    };

    /**
     * Separate forwarder for the message service type (TI_NN_SERVICE_MESSAGE). It goes to
     * gmessageCallback_Client through gmessageCallback.
     */
    static ServiceCallbackListener serverGMessageListener = new ServiceCallbackListener(){

        public void serviceCallback(ConnectionHandle connectionHandle, Context context) {
            server_logger.log(Level.FINE, "Server serverGMessageListener: message Callback, context = "+context.getCPtr());
            try{
                gmessageCallback_Client.gmessageCallback(connectionHandle, context);
            }
            catch (Exception e)
            {
                server_logger.log(Level.SEVERE, "Something wrong with the serverGMessageListener");
                server_logger.log(Level.SEVERE, e.getMessage().toString());
            }
        }
    };


    /**
     * Forwards registered message types to the single client from messageServiceRegister.
     */
    static MessageCallbackListener serverMessageListener = new MessageCallbackListener(){
        public void messageCallback(NodeHandle nodeHandle, String message, int length) {
            server_logger.log(Level.FINE, "Server serverMessageListener: message Callback, message length = "+length);
            try{
                messageCallback_Client.messageCallback(nodeHandle, message, length);
            }
            catch (Exception e)
            {
                server_logger.log(Level.SEVERE, "Something wrong with the serverMessageListener");
                server_logger.log(Level.SEVERE, e.getMessage().toString());
            }
        }
    };

    /**
     * This is the init function that the client calls to init the navnet. If it is the first
     * client that call this, NavNet init will be called which will start the engine.
     * If it is not the first cilent, it will return without calling NavNet init.
     *
     * @param args arguments passed on to NavNet init
     * @param client the calling client
     * @return @ref TI_NN_SUCCESS (1): no error
     * @return @ref TI_NN_ERR_MULTIPLE_CALL client already initialized
     * @return @ref TI_NN_ERR_UNKNOWN
     */
    @Override
    public int init(String args, ClientListener client) throws RemoteException
    {
        // lockinit serializes init calls, so only one caller can see clientCount == 0 and start
        // the engine.
        try{

        synchronized(lockinit){
        // On the first-client path this value is always overwritten by NavNet.init's result.
        int ret = TI_NN_LAST_CLIENT_SHUTDOWN;
        if(clientCount == 0)  //is this the first client? if yes start NavNet
        {
            server_logger.log(Level.INFO, "Server init: args = "+args);
            server_logger.log(Level.INFO, "Server init: clientCount = "+clientCount);
            server_logger.log(Level.INFO, "Server init: calling NavNet.init...");
            // The jar path comes from a URL and may be percent-encoded. For example,
            // "/opt/my%20app" decodes to "/opt/my app"; a plus sign stands for itself.
            jarPath = URLDecoder.decode(jarPath.replace("+", "%2B"), "UTF-8");
            // Engine arguments get the connectors folder appended in quotes. For example, args
            // "-d5" with jarPath "/opt/app" gives: -d5 -p "/opt/app/connectors".
            ret = NavNet.init(args+" -p "+"\""+jarPath+"/connectors\"");
            // The first client is counted and listed only when the engine started (ret > 0). On
            // failure the count stays 0, so the next init retries NavNet.init.
            if(ret>0)   //check return value of init
             {
                synchronized(Connection_ClientList){
                clientCount++;  //increment clientCount
                Connection_ClientList.add(client);
                }
                server_logger.log(Level.INFO, "Server init: NavNet.init complete: clientCount = "+clientCount);
                NavnetShutdownCalled = false;
             }
             else{
                 server_logger.log(Level.WARNING, "Server init: NavNet.init failed: ret = "+ret);
             }

            // The temp file is deleted and the ping thread started after the first init attempt,
            // whether or not it succeeded.
            File temp = new File(tempFileName);
            temp.delete();

            server_logger.log(Level.INFO, "Server init: Starting ping thread to check connections...");
            Thread checkConn = new Thread(new checkConnThread());
            checkConn.start();
            server_logger.log(Level.INFO, "Server init: Started ping thread to check connections.");

        }
        else{
            // Later clients never touch the engine. Registering the same client twice is refused
            // with TI_NN_ERR_MULTIPLE_CALL, and the count is left unchanged.
            synchronized(Connection_ClientList){
                if(Connection_ClientList.contains(client))
                {
                    server_logger.log(Level.INFO, "Server init: Client already present: clientCount = " + clientCount);
                    return TI_NN_ERR_MULTIPLE_CALL;
                }
                else{
                    Connection_ClientList.add(client);
                    clientCount++;  //increment clientCount
                    server_logger.log(Level.INFO, "Server init: Client added: clientCount = " + clientCount);
                    return TI_NN_SUCCESS;
                }
            }
        }
        return ret;
        }
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "Server init exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * This is the shutdown function that the client calls to shut down the navnet. If it
     * is not the last client that try to shut down, it will just return without calling
     * NavNet shutdown fucntion.
     *
     * @return @ref TI_NN_SUCCESS (1): no error
     * @return @ref TI_NN_LAST_CLIENT_SHUTDOWN the last client has shut down
     * @return @ref TI_NN_ERR_UNKNOWN
     */
    public int shutdown(ClientListener client) throws RemoteException
    {
        // lockshutdown keeps this from overlapping pingClients' final shutdown. A client that is
        // not in the list gets TI_NN_SUCCESS, which makes repeated calls harmless. Only the call
        // that drops clientCount to 0 stops the engine. That call returns
        // TI_NN_LAST_CLIENT_SHUTDOWN even when NavNet.shutdown fails.
        try{
        synchronized(lockshutdown){
        server_logger.log(Level.INFO, "Server shutdown...");

        synchronized(Connection_ClientList){
            if(!Connection_ClientList.contains(client))
            {
                server_logger.log(Level.INFO, "Server shutdown: The calling client has already called shutdown -- return success");
                return TI_NN_SUCCESS;
            }
            Connection_ClientList.remove(client);
            clientCount--;
        }
        if(clientCount > 0)
        {
            server_logger.log(Level.INFO, "Server shutdown: Not calling NavNet.shutdown: clientCount = "+clientCount);
            return TI_NN_SUCCESS;
        }

        server_logger.log(Level.INFO, "Server shutdown: clientCount = 0: Calling NavNet.shutdown...");
        int ret = NavNet.shutdown();
        if (ret > 0) {
            server_logger.log(Level.INFO, "Server shutdown: NavNet.shutdown complete.");
        }
        else {
            server_logger.log(Level.WARNING, "Server shutdown: NavNet.shutdown failed: ret = "+ret);
        }

        // Set even if NavNet.shutdown failed, so pingClients will not retry it.
        NavnetShutdownCalled = true;
        return TI_NN_LAST_CLIENT_SHUTDOWN;

        }
        }
        catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "Server shutdown: exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

        /**
         * Ends the whole process for all clients with status 0. The marker temp file is removed
         * and the log file handler is closed first.
         */
        public void exit() throws RemoteException
    {
        server_logger.log(Level.INFO, "Server exit.");
        File temp = new File(tempFileName);
        temp.delete();
        if(logfileCreated)
            handler.close();
        System.exit(0);
    }

    /**
     * This is the function that the client calls to start service on ndes.
     *
     * @param svcId Service ID
     * @param context context to use for running the service
     * @param clientlistener client whose callback is called for the service
     *
     * @return @ref TI_NN_SUCCESS (1): no error
     * @return @ref TI_NN_ERR_UNKNOWN
     */
    public int startService(int svcId, Context context, ClientListener clientlistener) throws RemoteException
    {
        // Two callback slots exist: one for TI_NN_SERVICE_MESSAGE and one shared by every other
        // service ID. Only the first start for a slot registers with NavNet. Later starts only
        // replace the client that receives callbacks, and they return TI_NN_SUCCESS without
        // calling NavNet. A null client is refused before any state changes.
        try{
            int ret=0;
            server_logger.log(Level.INFO, "Server startService: svcId = "+svcId);
            if(clientlistener == null)
            {
                server_logger.log(Level.SEVERE, "Server startService: null client.");
                return TI_NN_ERR_UNKNOWN;
            }

            if(svcId == TI_NN_SERVICE_MESSAGE)
            {
                if(gmessageCallbackRegistered)
                {
                    server_logger.log(Level.INFO, "Server startService: general message callback has already registered!");
                    gmessageCallback_Client = clientlistener;
                    return TI_NN_SUCCESS;
                }
                else{
                    // The flag is set before the engine call and reset on failure, so a failed
                    // start leaves the slot free for a retry.
                    gmessageCallbackRegistered = true;
                    server_logger.log(Level.FINE, "Server startService: received none null client, save general message callback.");
                    ret = NavNet.startService(svcId, context, serverGMessageListener);
                    if(ret == TI_NN_SUCCESS)
                    {
                        gmessageCallback_Client = clientlistener;
                        server_logger.log(Level.FINE, "Sever startService: navnet success.");
                    }
                    else
                    {
                        gmessageCallbackRegistered = false;
                        gmessageCallback_Client = null;
                        server_logger.log(Level.WARNING, "Client startService: navnet fail: ret = "+ret);
                    }
                    return ret;
                }
            }
            else
            {
                if(!serviceCallbackRegistered)
                {
                    serviceCallbackRegistered = true;
                    server_logger.log(Level.FINE, "Server startService: received none null client, save the callback.");
                    ret = NavNet.startService(svcId, context, serverServiceListener);
                    if(ret == TI_NN_SUCCESS)
                    {
                        serviceCallback_Client = clientlistener;
                        server_logger.log(Level.FINE, "Sever startService: navnet success.");
                    }
                    else
                    {
                        serviceCallbackRegistered = false;
                        serviceCallback_Client = null;
                        server_logger.log(Level.WARNING, "Client startService: navnet fail: ret = "+ret);
                    }
                    return ret;
                }
                else{
                    server_logger.log(Level.INFO, "Server startService: Service Callback has already registered!");
                    serviceCallback_Client = clientlistener;
                    return TI_NN_SUCCESS;
                }
            }

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server startService exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * This is the function that the client calls to stop service on nodes.
     *
     * @param svcId Service ID
     *
     * @return @ref TI_NN_SUCCESS (1): no error
     * @return @ref TI_NN_ERR_UNKNOWN
     */
    public int stopService(int svcId)  throws RemoteException
    {
        // The slot's client is cleared before the engine is asked to stop. From here on, callbacks
        // have no client to reach and are only logged.
        try{
            server_logger.log(Level.FINE, "server stopService: is called. svcId = "+svcId);
            if(svcId == TI_NN_SERVICE_MESSAGE)
            {
                gmessageCallbackRegistered = false;
                gmessageCallback_Client = null;
            }
            else
            {
                serviceCallbackRegistered = false;
                serviceCallback_Client = null;
            }

            return NavNet.stopService(svcId);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server stopService exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * This is the function that the client calls to establish connection on nodes.
     * The connection handle of the client side is passed in and updated after connecting.
     *
     * @param nodeHandle node to connect to
     * @param svcId Service ID
     * @param ch_rmo carries the client side connection handle
     *
     * @return @ref TI_NN_SUCCESS (1): no error
     * @return @ref TI_NN_ERR_UNKNOWN
     */
    public int connect(NodeHandle nodeHandle, int svcId, ConnectionHandleI ch_rmo)  throws RemoteException
    {
        // The client's connection handle is fetched from the remote holder, filled in by NavNet,
        // and sent back only when ret > 0. On failure the client keeps its original handle.
        try{
            server_logger.log(Level.FINEST, "server connect: is called.");
            //get the connection handle used on client side
            ConnectionHandle connectionHandle = ch_rmo.getConnectionHandle();

            //connect to nodes with the client handle
            int ret = NavNet.connect(nodeHandle, svcId, connectionHandle);
            if(ret>0)
            {
                ch_rmo.setConnectionHandle(connectionHandle);
            }
            else{
                server_logger.log(Level.WARNING, "server connect: navnet failed. ret = "+ret);
            }
            return ret;

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server connect Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * This is the function that the client calls to disconnect.
     *
     * @param connectionHandle Client side connection handle
     *
     * @return @ref TI_NN_SUCCESS (1): no error
     * @return @ref TI_NN_ERR_UNKNOWN
     */
    public int disconnect(ConnectionHandle connectionHandle) throws RemoteException
    {
        try{
            server_logger.log(Level.FINEST, "server disconnect: is called.");

            return NavNet.disconnect(connectionHandle);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server disconnect Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Returns the maximum data length of local node.
     *
     * @return length of maximum data length.
     */
    public int getMaxDataLength()  throws RemoteException
    {
        try{
            return NavNet.getMaxDataLength();

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getMaxDataLength Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Returns the maximum packet size of local node.
     *
     * @return size of maximum packet size.
     */
    public int getMaxPktSize()  throws RemoteException
    {
        try{
            return NavNet.getMaxPktSize();

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getMaxPktSize Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Returns the maximum data length of a node.
     * If node handle refers to local node the return value depends on connector but is always
     * lower or equal to @ref navnet_getMaxDataLength
     * If node handle refers to remote node the maximum data length can vary depending on connection
     *
     * @param nodeHandle handle of node which maximum data length should be returned
     * @return length of maximum data length.
     */
    public int getNodeMaxDataLength(NodeHandle nodeHandle)  throws RemoteException
    {
        try{
            return NavNet.getNodeMaxDataLength(nodeHandle);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getNodeMaxDataLength Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Returns the maximum packet size of a node.
     * If node handle refers to local node the return value depends on connector but is always
     * lower or equal to @ref navnet_getMaxPktSize
     * If node handle refers to remote node the maximum packet size can vary depending on
     * connection and connector, and byte order of client and remote node.
     *
     * @param nodeHandle handle of node which maximum packet size should be returned
     * @return size of maximum packet size.
     */
    public int getNodeMaxPktSize(NodeHandle nodeHandle)  throws RemoteException
    {
        try{
            return NavNet.getNodeMaxPktSize(nodeHandle);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getNodeMaxPktSize Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Returns the maximum data length of a connection as previously negotiated in the connect function.
     *
     * @param connectionHandle connection handle to retrieve maximum data size from
     * @return length of maximum data length.
     */
    public int getConnMaxDataLength(ConnectionHandle connectionHandle)  throws RemoteException
    {
        try{
            return NavNet.getConnMaxDataLength(connectionHandle);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getConnMaxDataLength Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Returns the maximum packet size of a connection as previously negotiated in the connect function.
     *
     * @param connectionHandle connection handle to retrieve maximum packet size from
     * @return size of maximum packet size.
     */
    public int getConnMaxPktSize(ConnectionHandle connectionHandle)  throws RemoteException
    {
        try{
            return NavNet.getConnMaxPktSize(connectionHandle);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getConnMaxPktSize Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Send the specified amount of data on a connection.
     *
     * @param connectionHandle client side connection handle to pass into native wrapper
     * @param data data to send on connection
     * @param length length of data that should be send
     *
     * @return @ref TI_NN_SUCCESS the data has been send by the connector
     * @return @ref error the error code of the failed call
     */
    public int write(ConnectionHandle connectionHandle, byte[] data, int length) throws RemoteException
    {
        try{
            return NavNet.write(connectionHandle, data, length);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server write Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * This is the function that the client calls to read data.
     *
     * @param connectionHandle client side connection handle to pass into native wrapper
     * @param timeout maximum time (in milliseconds) to wait for data.
     * @param data_rmo buffer where data will be written
     * @param len_rmo the length of the buffer will be passed in.  After reading operation,
     *            it will be set to the actual number of bytes written to buffer.
     * @return @ref TI_NN_SUCCESS (1): no error
     * @return @ref TI_NN_ERR_UNKNOWN
     */
    public int read(ConnectionHandle connectionHandle, long timeout, ByteArrayI data_rmo, IntegerBoxI len_rmo)  throws RemoteException
    {
        try{
            // The buffer allocated from the client's length is immediately replaced by the
            // client's own array. So len_rmo must not exceed that array's size. Both data and
            // length go back to the client only on ret > 0.
            byte[] data = new byte[len_rmo.getIntegerBox().getValue()];

            data = data_rmo.getByteArray();
            IntegerBox length = len_rmo.getIntegerBox();

            int ret = NavNet.read(connectionHandle, timeout, data, length);
            if(ret>0)
            {
                len_rmo.setIntegerBox(length);
                data_rmo.setByteArray(data);
            }
            else{
                server_logger.log(Level.WARNING, "server read: navnet failed. ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server read Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Returns the nodeHandle to which the passed in connection is connected to.
     *
     * @param ch_rmo interface to carry client side connection handle to pass into native wrapper
     * @param nh_rmo node handle interface to pass a copy of actual node handle
     * @return @ref TI_NN_SUCCESS (1): no error
     * @return @ref TI_NN_ERR_UNKNOWN
     */
    public int getNodeHandle(ConnectionHandleI ch_rmo, NodeHandleI nh_rmo)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server getNodeHandle: is called.");
            // As in the other out-parameter wrappers, the client's copies are filled by NavNet and
            // returned only on success.
            ConnectionHandle connectionHandle = ch_rmo.getConnectionHandle();
            NodeHandle nodeHandle = nh_rmo.getNodeHandle();

            int ret = NavNet.getNodeHandle(connectionHandle, nodeHandle);
            if(ret>0)
            {
                server_logger.log(Level.FINEST, "server getNodeHandle: navnet success.");
                ch_rmo.setConnectionHandle(connectionHandle);
                nh_rmo.setNodeHandle(nodeHandle);
            }
            else{
                server_logger.log(Level.WARNING, "server getNodeHandle: navnet failed. ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getNodeHandle Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Returns the remote service's serviceId to which the passed in connectino handle is connected to
     *
     * @param connectionHandle client side connection handle to pass into native wrapper
     * @param svcId_rmo serviceId interface to pass in a copy of actual serviceId
     * @return @ref TI_NN_SUCCESS (1): no error
     * @return @ref TI_NN_ERR_UNKNOWN
     */
    public int getRemoteServiceId(ConnectionHandle connectionHandle, IntegerBoxI svcId_rmo)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server getRemoteServiceId: is called.");
            IntegerBox svcId = svcId_rmo.getIntegerBox();

            int ret = NavNet.getRemoteServiceId(connectionHandle, svcId);
            if(ret>0)
            {
                server_logger.log(Level.FINE, "server getRemoteServiceId: remote Service Id = "+svcId);
                svcId_rmo.setIntegerBox(svcId);
            }
            else{
                server_logger.log(Level.WARNING, "server getRemoteServiceId: navnet failed. ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getRemoteServiceId Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * @brief Returns handle to the local node
     *
     * @param nh_rmo node handle passed in
     * @return @ref TI_NN_SUCCESS if success
     * @return @ref TI_NN_ERR_UNKNOWN failure
     */
    public int getLocalNode(NodeHandleI nh_rmo)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server getLocalNode: is called.");
            NodeHandle nodeHandle = nh_rmo.getNodeHandle();

            int ret = NavNet.getLocalNode(nodeHandle);
            if(ret>0)
            {
                server_logger.log(Level.FINEST, "server getLocalNode: navnet success.");
                nh_rmo.setNodeHandle(nodeHandle);
            }
            else{
                server_logger.log(Level.WARNING, "server getLocalNode: navnet failed. ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getLocalNode Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * @brief Returns local address
     *
     * @return local address
     */
    public int getLocalAddress()  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server getLocalAddress: is called.");
            int ret = NavNet.getLocalAddress();

            if(ret>0)
            {
                server_logger.log(Level.FINEST, "server getLocalAddress: navnet success, address = "+ret);
            }
            else{
                server_logger.log(Level.WARNING, "server getLocalAddress: navnet failed. ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getLocalAddress Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * @brief This function will load all connectors.
     *
     * @return result of the NavNet call
     */
    public int loadConnectors()  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server loadConnectors: is called.");
            return NavNet.loadConnectors();

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server loadConnectors Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * @brief This function will create an operation handle of the according type.
     *
     * @sa NavNet destroyOperationHandle to destroy the operation created
     * @return a handle to the operation created
     */
    public OpHandle createOperationHandle() throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server createOperationHandle: is called.");
            return NavNet.createOperationHandle();

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server createOperationHandle Exception = "+e.getMessage().toString());
            return null;
        }
    }

    /**
     * @brief This function will destroy the passed operation and free associated resources.
     *
     * @param operation the operation handle to destroy
     * @return @ref TI_NN_SUCCESS
     * @return @ref TI_NN_ERR_UNKNOWN.
     * @sa createOperationHandle to create an operation
     */
    public int destroyOperationHandle(OpHandle operation)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server destroyOperationHandle: is called.");
            return NavNet.destroyOperationHandle(operation);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server destroyOperationHandle Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Cancel connect and sync operation.
     * Cancel will stop the connector operation(blocked interface functions).
     * If an operation is canceled then any following functions reusing job/operation
     * objects will fail with cancel error as well until those objects are reinitialized/reopened.
     *
     * @param operation operation handle of operation
     * @return @ref TI_NN_SUCCESS the cancel operation was successful
     * @return @ref TI_NN_ERR_UNKNOWN the cancel has been sent but could not cancel the operation
     */
    public int cancelOperation(OpHandle operation)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server cancelOperation: is called.");
            return NavNet.cancelOperation(operation);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server cancelOperation Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Continue a navnet operation
     *
     * @param operation operation handle of operation to restore
     * @return @ref TI_NN_SUCCESS handle is valid
     * @return @ref TI_NN_ERR_BAD_HANDLE - handle isn't valid
     */
    public int continueOperation(OpHandle operation)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server continueOperation: is called.");
            return NavNet.continueOperation(operation);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server continueOperation Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Get the progress of a currently running operation. (e.g. percentage)
     *
     * @param operation operation handle of operation
     * @param value_rmo retrieved progress value
     * @return @ref TI_NN_SUCCESS the operation was successful
     * @return @ref TI_NN_ERR_BAD_HANDLE the operation handle was invalid
     */
    public int getOperationProgress(OpHandle operation, IntegerBoxI value_rmo)  throws RemoteException
    {
        try{
            // The progress value is written back to the client only when ret > 0.
            IntegerBox value = value_rmo.getIntegerBox();
            int ret = NavNet.getOperationProgress(operation, value);
            if(ret>0)
            {
                value_rmo.setIntegerBox(value);
            }
            else{
                server_logger.log(Level.WARNING, "server getOperationProgress: navnet failed. ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getOperationProgress Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Set the progress of a currently running operation to help recording operation status.
     *
     * @param operation operation handle of operation
     * @param value progress value to set (e.g. percent complete)
     * @return @ref TI_NN_SUCCESS operation was successful
     * @return @ref TI_NN_ERR_BAD_HANDLE operation handle was invalid
     */
    public int setOperationProgress(OpHandle operation, int value)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server setOperationProgress: is called.");
            return NavNet.setOperationProgress(operation, value);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server setOperationProgress Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Get the result of a currently running operation.
     *
     * @param operation operation handle of operation
     * @param result_rmo result value to get
     * @return @ref TI_NN_SUCCESS operation was successful
     * @return @ref TI_NN_ERR_BAD_HANDLE operation handle was invalid
     */
    public int getOperationResult(OpHandle operation, IntegerBoxI result_rmo)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server getOperationResult: is called.");
            IntegerBox result = result_rmo.getIntegerBox();

            int ret = NavNet.getOperationResult(operation, result);
            if(ret>0)
            {
                server_logger.log(Level.FINEST, "server getOperationResult: navnet success.");
                result_rmo.setIntegerBox(result);
            }
            else{
                server_logger.log(Level.WARNING, "server getOperationResult: navnet failed. ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getOperationResult Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Set the result of a currently running operation.
     *
     * @param operation operation handle of operation
     * @param result result value to set
     * @return @ref TI_NN_SUCCESS operation was successful
     * @return @ref TI_NN_ERR_BAD_HANDLE operation handle was invalid
     */
    public int setOperationResult(OpHandle operation, int result)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server setOperationResult: is called.");
            return NavNet.setOperationResult(operation, result);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server setOperationResult Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Set the operation specific context to the operation handle.
     * Context might be used by connectors to hold specific runtime information.
     *
     * @param operation operation handle of operation
     * @param context context that should be attached to operation
     * @return @ref TI_NN_SUCCESS context was added to operation handle
     * @return @ref TI_NN_ERR_BAD_HANDLE operation handle was invalid
     */
    public int setOperationContext(OpHandle operation, Context context)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server setOperationContext: is called.");
            return NavNet.setOperationContext(operation, context);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server setOperationContext Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Get the operation specific context attached to the operation handle.
     * Context might be used by connectors to hold specific runtime information.
     *
     * @param operation operation handle of operation
     * @param context_rmo receives the context attached to the operation
     * @return @ref TI_NN_SUCCESS context was retrieved
     * @return @ref TI_NN_ERR_BAD_HANDLE operation handle was invalid
     */
    public int getOperationContext(OpHandle operation, ContextI context_rmo) throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server getOperationContext: is called.");
            Context context = context_rmo.getContext();
            int ret = NavNet.getOperationContext(operation, context);
            if(ret>0)
            {
                server_logger.log(Level.FINEST, "server getOperationContext: navnet success.");
                context_rmo.setContext(context);
            }
            else{
                server_logger.log(Level.WARNING, "server getOperationContext: navnet failed. ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getOperationContext Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Setup for @ref navnet_nodeEnumNext and @ref navnet_nodeEnumDone.
     *
     * Call @ref navnet_nodeEnumNext multiple times to get subsequent nodes.
     * (see documentation for @ref navnet_nodeEnumNext)
     * Each call to @ref navnet_nodeEnumInit must be passed to a corresponding
     * call to @ref navnet_nodeEnumDone.
     *
     * @param opHandle operation handle to use for the enumerationnavnet .
     * @return @ref TI_NN_SUCCESS on success.
     * @return @ref TI_NN_ERR_UNKNOWN on error.
     *
     * @sa navnet_nodeEnumNext
     * @sa navnet_nodeEnumDone
     */
    public int nodeEnumInit(OpHandle opHandle)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server nodeEnumInit: is called.");
            return NavNet.nodeEnumInit(opHandle);
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server nodeEnumInit Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * get the node from @ref navnet_nodeEnumInit peek list.  After reading
     * the nodeHandle value will contain the actual nodeHandle.
     *
     * @param opHandle operation handle to use for the enumerationnavnet .
     * @param nh_rmo node handle interface to pass a copy of actual node handle
     * @return @ref TI_NN_SUCCESS on success.
     * @return @ref TI_NN_ERR_UNKNOWN on error.
     *
     * @sa navnet_nodeEnumNext
     * @sa navnet_nodeEnumDone
     */
    public int nodeEnumNext(OpHandle opHandle, NodeHandleI nh_rmo)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server nodeEnumNext: is called.");
            NodeHandle nodeHandle = nh_rmo.getNodeHandle();
            int ret = NavNet.nodeEnumNext(opHandle, nodeHandle);
            if(ret>0)
            {
                server_logger.log(Level.FINEST, "server nodeEnumNext: navnet success.");
                nh_rmo.setNodeHandle(nodeHandle);
            }
            else{
                server_logger.log(Level.WARNING, "server nodeEnumNext: navnet failed. ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server nodeEnumNext Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Clean up after @ref navnet_nodeEnumInit.
     *
     * @param opHandle operation handle to use for the enumerationnavnet .
     * @return @ref TI_NN_SUCCESS on success.
     * @return @ref TI_NN_ERR_UNKNOWN on error.
     *
     * @sa navnet_nodeEnumNext
     */
    public int nodeEnumDone(OpHandle opHandle)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server nodeEnumDone: is called.");
            return NavNet.nodeEnumDone(opHandle);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server nodeEnumDone Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Test whether a node is currently available
     *
     * @param nodeHandle node handle  of node  to be tested
     *
     * @return true if the node still exists (probably responding) or False if it was lost (probably not responding)
     */
    public boolean isNodeResponsive(NodeHandle nodeHandle) throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server isNodeResponsive: is called.");
            return NavNet.isNodeResponsive(nodeHandle);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server isNodeResponsive Exception = "+e.getMessage().toString());
            return false;
        }
    }

    /** Commands a forced sync with the destination node.
     *
     * @param dstNodeHandle destination node
     * @param opHandle operation handle used to carry out specified operation
     * @return @ref TI_NN_SUCCESS Force operation has been enlisted by connector
     * @return @ref TI_NN_ERR_UNKNOWN on error
    */
    public int syncForce(NodeHandle dstNodeHandle, OpHandle opHandle)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server syncForce: is called.");
            int ret = NavNet.syncForce(dstNodeHandle, opHandle);
            if(ret == TI_NN_SUCCESS)
            {
                server_logger.log(Level.FINE, "server syncForce: navnet success.");
            }
            else{
                server_logger.log(Level.WARNING, "server syncForce: navnet failed, ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server syncForce Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** Starts the sync service.
     *
     * Only the first call registers the sync callback with NavNet; later calls
     * replace the client that receives the callbacks.
     *
     * @param serviceId sync service ID
     * @param incomingRoot root folder for incoming data
     * @param outgoingRoot root folder for outgoing data
     * @param callback client which is called when a sync callback occurs.
     * @return @ref TI_NN_SUCCESS on success
     * @return @ref TI_NN_ERR_UNKNOWN on error
     */
    public int syncServiceStart(int serviceId, String incomingRoot, String outgoingRoot, ClientListener callback)  throws RemoteException
    {
        try{
            server_logger.log(Level.INFO, "server syncServiceStart: is called.");
            if(callback == null)
            {
                server_logger.log(Level.SEVERE, "server syncServiceStart: the passed in client is null.");
                return TI_NN_ERR_UNKNOWN;
            }

            if(syncCallbackRegistered)
            {
                syncCallback_Client = callback;
                server_logger.log(Level.INFO, "server syncServiceStart: sync callback has been registered.");
                return TI_NN_SUCCESS;
            }

            syncCallbackRegistered = true;
            server_logger.log(Level.FINE, "server syncServiceStart: received none null client, save the callback.");
            int ret = NavNet.syncServiceStart(serviceId, incomingRoot, outgoingRoot, serverSyncListener);
            if(ret == TI_NN_SUCCESS)
            {
                syncCallback_Client = callback;
                server_logger.log(Level.FINE, "Sever syncServiceStart: navnet success.");
            }
            else{
                syncCallbackRegistered = false;
                syncCallback_Client = null;
                server_logger.log(Level.WARNING, "Client syncServiceStart: navnet fail: ret = "+ret);
            }

            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server syncServiceStart Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Stops the sync service.
     *
     * @param serviceId sync service ID to stop
     * @return result of the NavNet call
     * @return @ref TI_NN_ERR_UNKNOWN on exception
     */
    public int syncServiceStop(int serviceId)  throws RemoteException
    {
         try{
            server_logger.log(Level.FINE, "server syncServiceStop: is called.");
            syncCallbackRegistered = false;
            syncCallback_Client = null;
            return NavNet.syncServiceStop(serviceId);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server syncServiceStop Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** Commands asynch the execution of the messages pending in the queue passed into navnet_connect.
     *
     * navnet_syncProcessQueue for manual execution of all pending /wither downloading or uploading/
     * messages that are in the queue passed into the previous navnet_connect function.
     * New messages received after a call to this function are not executed.
     * It's also possible to cancel this operation with the navnet_cancelOperation for asynchronous syncService.
     *
     * @param connectionHandle connection whose queue is processed
     * @param operationHandle operation scheduled with completion notification
     * @return @ref TI_NN_SUCCESS operation has been scheduled for execution
     * @return @ref TI_NN_ERR_BAD_HANDLE connection not usable, is not connected/ not a valid file transfer connection
     */
    public int syncProcessQueue(ConnectionHandle connectionHandle, OpHandle operationHandle) throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server syncProcessQueue: is called.");
            int ret = NavNet.syncProcessQueue(connectionHandle, operationHandle);
            if(ret == TI_NN_SUCCESS)
            {
                server_logger.log(Level.FINE, "server syncProcessQueue: navnet success.");
            }
            else{
                server_logger.log(Level.WARNING, "server syncProcessQueue: navnet failed, ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server syncProcessQueue Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** Commands asynchronous clearance of all messages in the file transfer queue.
     *
     * navnet_syncQueueEmpty a clears the sync queue without further processing.
     * New messages received after a call to this function are not executed.
     * Note: Don't assume that the sync queue is immediately cleared after this function has exited.
     * The function is only putting an operation and starts it asynchronously.
     * The remote node has to process the operation and delete the queue.
     * During an active sync connection this function behaves like navnet_syncProcessQueue but clear
     * function is executed without processing the jobs.
     *
     * @param connectionHandle connection whose queue is cleared
     * @param operationHandle operation scheduled with completion notification
     * @return @ref TI_NN_SUCCESS operation has been scheduled for execution
     * @return @ref TI_NN_ERR_BAD_HANDLE connection not usable, is not connected/ not a valid synchconnection
     */
    public int syncQueueEmpty(ConnectionHandle connectionHandle, OpHandle operationHandle) throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server syncQueueEmpty: is called.");
            int ret = NavNet.syncQueueEmpty(connectionHandle, operationHandle);
            if(ret == TI_NN_SUCCESS)
            {
                server_logger.log(Level.FINE, "server syncQueueEmpty: navnet success.");
            }
            else{
                server_logger.log(Level.WARNING, "server syncQueueEmpty: navnet failed, ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server syncQueueEmpty Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * File transfre

     * Puts a file at remoteNodePath and does not overwrite existing files.
     *
     * @param connectionHandle connection in which the file will be written
     * @param operationHandle operation handle used to carry out specified operation
     * @param localAbsolutePath absolute location of file to start operation on
     * @param remoteNodePath relative node path relative to connections base directory
     * @return @ref TI_NN_SUCCESS operation has been succesfully scheduled
     * @return @ref TI_NN_ERR_BAD_HANDLE connection not usable, is not connected/ not a valid file transfer connection
     * @return @ref TI_NN_ERR_TOO_MANY_REQUESTS job/folder could not be enqueued, too many enqueued requests
     */
    public int putFile(ConnectionHandle connectionHandle, OpHandle operationHandle, String localAbsolutePath, String remoteNodePath) throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server putFile: is called.");
            int ret = NavNet.putFile(connectionHandle, operationHandle, localAbsolutePath, remoteNodePath);
            if(ret == TI_NN_SUCCESS)
            {
                server_logger.log(Level.FINE, "server putFile: navnet success.");
            }
            else{
                server_logger.log(Level.WARNING, "server putFile: navnet failed, ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server putFile Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** Gets a file from remoteNodePath and write data into localAbsolutePath.
     *
     *
     * @param connectionHandle connection in which the responses advice files will be written after execution of the job
     * @param operationHandle operation handle used to carry out specified operation
     * @param remoteNodePath relative node path relative to connections base directory
     * @param localAbsolutePath absolute location of file to start operation on
     * @return @ref TI_NN_SUCCESS operation has been succesfully scheduled
     * @return @ref TI_NN_ERR_BAD_HANDLE connection not usable, is not connected/ not a valid file transfer connection
     * @return @ref TI_NN_ERR_TOO_MANY_REQUESTS job/folder could not be enqueued, too many enqueued requests
     */
    public int getFile(ConnectionHandle connectionHandle, OpHandle operationHandle, String remoteNodePath, String localAbsolutePath) throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server getFile: is called.");
            int ret = NavNet.getFile(connectionHandle, operationHandle, remoteNodePath, localAbsolutePath);
            if(ret == TI_NN_SUCCESS)
            {
                server_logger.log(Level.FINE, "server getFile: navnet success.");
            }
            else{
                server_logger.log(Level.WARNING, "server getFile: navnet failed, ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getFile Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** navnet_mkdir to create a folder at the remote node.
     *
     * navnet_mkdir to create a folder at the remote node.
     * mkdir adds mkdir job to response advice file.
     * Path has to be absolute. If path doesn't exists, it will be created.
     *
     * @param connectionHandle connection in which the folder will be created
     * @param operationHandle operation handle used to carry out specified operation
     * @param remoteFolder folder of mkdir operation
     * @return @ref TI_NN_SUCCESS operation has been succesfully scheduled
     * @return @ref TI_NN_ERR_BAD_HANDLE connection not usable, is not connected/ not a valid file transfer connection
     */
    public int mkDir(ConnectionHandle connectionHandle, OpHandle operationHandle, String remoteFolder) throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server mkDir: is called.");
            return NavNet.mkDir(connectionHandle, operationHandle, remoteFolder);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server mkDir Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** Creates aupdate dir job file where folderName is used to delete a node dir object. remoteFolder has to be absolute.
     * Creates aupdate dir job file where folderName is used to delete a node dir object,
     * where folderName has to be absolute.
     * folderName has to be absolute and existing.
     * The update dir job deletes a dir object on a pull broker and creates the object to be deleted on a push broker.
     *
     * @param connectionHandle connection in which the file will be deleted
     * @param operationHandle operation handle used to carry out specified operation
     * @param folderName relative path for creating update dir job file
     * @return @ref TI_NN_SUCCESS operation has been succesfully scheduled
     * @return @ref TI_NN_ERR_BAD_HANDLE connection not usable, is not connected/ not a valid file transfer connection
     */
    public int rmDir(ConnectionHandle connectionHandle, OpHandle operationHandle, String folderName) throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server rmDir: is called.");
            return NavNet.rmDir(connectionHandle, operationHandle, folderName);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server rmDir Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** Deletes file with specified nodePath.
     * Deletes file with specified nodePath which has to be absolute.
     * navnet_deleteFile does not delete existing folders.
     * The update object job deletes an object on a pull broker and creates the object to be deleted on a push broker.
     * Trying to delete files that doesn't exist does not return an error.
     *
     * @param connectionHandle connection in which the file will be deleted
     * @param operationHandle operation handle used to carry out specified operation
     * @param remoteNodePath node path of file to delete
     * @return @ref TI_NN_SUCCESS job was enqueued for processing
     * @return @ref TI_NN_ERR_BAD_HANDLE connection not usable, is not connected/ not a valid file transfer connection
     * @return @ref TI_NN_ERR_TOO_MANY_REQUESTS job/folder could not be enqueued, too many enqueued requests
     */
    public int deleteFile(ConnectionHandle connectionHandle, OpHandle operationHandle, String remoteNodePath) throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server deleteFile: is called.");
            int ret = NavNet.deleteFile(connectionHandle, operationHandle, remoteNodePath);
            if(ret == TI_NN_SUCCESS)
            {
                server_logger.log(Level.FINE, "server deleteFile: navnet success.");
            }
            else{
                server_logger.log(Level.WARNING, "server deleteFile: navnet failed, ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server deleteFile Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** navnet_rename
     * Creates a rename job file where newRemoteNodePath is the new name and oldRemoteNodePath is the old name of the object which has to be renamed.
     *
     * @param connectionHandle connection in which the file will be renamed
     * @param operationHandle operation handle used to carry out specified operation
     * @param oldRemoteNodePath relative old file name
     * @param newRemoteNodePath relative new file name
     * @return @ref TI_NN_SUCCESS operation has been succesfully scheduled
     * @return @ref TI_NN_ERR_BAD_HANDLE connection not usable, is not connected/ not a valid file transfer connection
     */
    public int rename(ConnectionHandle connectionHandle, OpHandle operationHandle, String oldRemoteNodePath, String newRemoteNodePath) throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server rename: is called.");
            return NavNet.rename(connectionHandle, operationHandle, oldRemoteNodePath, newRemoteNodePath);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server rename Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** navnet_copyFile
     * Creates a copy file jobs for putting files from pull to push connection targets
     *
     * @param connectionHandle connection in which the file will be copied
     * @param operationHandle operation handle used to carry out specified operation
     * @param oldRemoteNodePath relative source file name
     * @param newRemoteNodePath relative destination file name
     * @return @ref TI_NN_SUCCESS operation has been succesfully scheduled
     * @return @ref TI_NN_ERR_BAD_HANDLE connection not usable, is not connected/ not a valid file transfer connection
     * @return @ref TI_NN_ERR_TOO_MANY_REQUESTS job/folder could not be enqueued, too many enqueued requests
     */
    public int copyFile(ConnectionHandle connectionHandle, OpHandle operationHandle, String oldRemoteNodePath, String newRemoteNodePath) throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server copyFile: is called.");
            return NavNet.copyFile(connectionHandle, operationHandle, oldRemoteNodePath, newRemoteNodePath);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server copyFile Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Setup for @ref navnet_dirEnumNext and @ref navnet_dirEnumDone.
     *
     * After this call url enumeration is initialized by the file system connector and new information is available.
     * After the dir information is retrieved navnet_dirEnumNext retrieves the first element.
     * Call @ref navnet_nodeDirEnumNext multiple times to get subsequent nodes.
     * Call @ref navnet_nodeDirEnumDone frees the real info and the releases the file enum struct itself.
     *
     * Each call to @ref navnet_dirEnumInit must be passed to a corresponding call to @ref navnet_dirEnumDone.
     *
     * @param connectionHandle connection for which dir enumeration for remote folder will be done
     * @param operationHandle operation handle used to carry out specified operation
     * @param remoteFolder relative remote folder for dir enumeration
     * @return @ref TI_NN_SUCCESS operation has been succesfully scheduled
     * @return @ref TI_NN_ERR_UNKNOWN operation could not be scheduled*/
    public int dirEnumInit(ConnectionHandle connectionHandle, OpHandle operationHandle, String remoteFolder) throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server dirEnumInit: is called.");
            return NavNet.dirEnumInit(connectionHandle, operationHandle, remoteFolder);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server dirEnumInit Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Provide the next dir entry from a previously started dir enum operation.
     *
     * @param operationHandle operation handle used to carry out specified operation
     * @param dirEntryName_rmo dir entry name located in enumerated remote folder
     * @param length length of char array dirEntryName
     * @param fa_rmo file attributes
     * @return @ref TI_NN_SUCCESS in case the next entry could be provided
     * @return @ref TI_NN_ERR_ENUM_DONE in case dir enumeration is done
     * @return @ref TI_NN_ERR_UNKNOWN in case the next entry could not be provided due to other error
     */
    public int dirEnumNext(OpHandle operationHandle, ByteArrayI dirEntryName_rmo, int length, FileAttributesI fa_rmo) throws RemoteException
    {
        try{
            // The name buffer is sent back on TI_NN_ERR_ENUM_DONE as well as on success. This lets
            // the client read the final state that came with the end of enumeration.
            byte[] dirEntryName = new byte[length];
            server_logger.log(Level.FINE, "server dirEnumNext: is called.");
            dirEntryName = dirEntryName_rmo.getByteArray();
            FileAttributes fileAttributes = fa_rmo.getFileAttributes();

            int ret = NavNet.dirEnumNext(operationHandle, dirEntryName, length, fileAttributes);
            if(ret > 0 || ret == TI_NN_ERR_ENUM_DONE)
            {
                server_logger.log(Level.FINEST, "server dirEnumNext: navnet success.");
                dirEntryName_rmo.setByteArray(dirEntryName);
                fa_rmo.setFileAttributes(fileAttributes);
            }
            else{
                server_logger.log(Level.WARNING, "server dirEnumNext: navnet failed. ret = "+ret);
            }
            return ret;

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server dirEnumNext Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** Clean up after @ref dirEnumInit.
     *
     * @param operationHandle operation handle used to carry out specified operation
     * @return @ref TI_NN_SUCCESS on success.
     * @return @ref TI_NN_ERR_UNKNOWN on error.
     *
     * @sa dirEnumNext
     */
    public int dirEnumDone(OpHandle operationHandle) throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server dirEnumDone: is called.");
            return NavNet.dirEnumDone(operationHandle);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server dirEnumDone Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** get file attributes information for the specified object.
     *
     * @param connectionHandle connection in which the object is located
     * @param operationHandle operation handle used to carry out specified operation
     * @param remoteObjectSpec absolute object specification for file attributes operation
     * @param fa_rmo receives the file attributes
     * @return @ref TI_NN_SUCCESS on success
     * @return @ref TI_NN_ERR_UNKNOWN on error
     */
    public int getFileAttributes(ConnectionHandle connectionHandle, OpHandle operationHandle, String remoteObjectSpec, FileAttributesI fa_rmo) throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server getFileAttributes: is called.");
            FileAttributes fileAttributes = fa_rmo.getFileAttributes();
            int ret = NavNet.getFileAttributes(connectionHandle, operationHandle, remoteObjectSpec, fileAttributes);
            if(ret>0)
            {
                server_logger.log(Level.FINEST, "server getFileAttributes: navnet success.");
                fa_rmo.setFileAttributes(fileAttributes);
            }
            else{
                server_logger.log(Level.WARNING, "server getFileAttributes: navnet failed. ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getFileAttributes Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** Install an OS to remote target.
     * Only one installation per node may run at a time.
     *
     * @param nodeHandle target node for the OS installation
     * @param operationHandle operation handle used to carry out specified operation
     * @param osImagePath absolute path to OS image location on local host
     * @param installSpaceDeficit_rmo receives the install space deficit
     * @return @ref TI_NN_SUCCESS on success
     * @return @ref TI_NN_ERR_BUSY another installation to this node is running
     * @return @ref TI_NN_ERR_UNKNOWN on error
    */
    public int installOS(NodeHandle nodeHandle, OpHandle operationHandle, String osImagePath, IntegerBoxI installSpaceDeficit_rmo)  throws RemoteException
    {
        // Only one installOS per node may run through this server. A node found in NodeList2 with
        // its flag already set gets TI_NN_ERR_BUSY. A node not in NodeList2 is installed with no
        // busy tracking at all. The flag is checked and set, and later cleared, under the NodeList
        // lock that node events hold while they change NodeList2.
        try{
            IntegerBox installSpaceDeficit = installSpaceDeficit_rmo.getIntegerBox();
            server_logger.log(Level.FINE, "server installOS: is called. node = "+ nodeHandle.getCPtr());

            NodeHandleBean node = new NodeHandleBean();
            Iterator itr;
            synchronized(NodeList){
            itr = NodeList2.iterator();
            while(itr.hasNext())
            {
                node = (NodeHandleBean) itr.next();
                if(node.getNH().getCPtr() == nodeHandle.getCPtr())
                {
                    if(node.isInstallOS() == false)
                    {
                        server_logger.log(Level.FINE, "server installOS: set installOS flag active, node = "+ nodeHandle.getCPtr());
                        node.setInstallOS(true);
                    }
                    else{
                        server_logger.log(Level.SEVERE, "server installOS: Other application is installing OS to node "+ nodeHandle.getCPtr());
                        return TI_NN_ERR_BUSY;
                    }
                }
            }
            }

            int ret = NavNet.installOS(nodeHandle, operationHandle, osImagePath, installSpaceDeficit);
            // The flag is cleared after the engine call returns, whatever the result. It is not
            // cleared when an exception skips this point.
            synchronized(NodeList){
            itr = NodeList2.iterator();
            while(itr.hasNext())
            {
                node = (NodeHandleBean) itr.next();
                if(node.getNH().getCPtr() == nodeHandle.getCPtr())
                {
                    server_logger.log(Level.FINE, "server installOS: Reset installOS flag to false, nodeHandle = "+nodeHandle.getCPtr()+" node = "+ node.getNH().getCPtr());
                    node.setInstallOS(false);
                }
            }
            }

            installSpaceDeficit_rmo.setIntegerBox(installSpaceDeficit);

            return ret;
        } catch(Exception e)
        {
             server_logger.log(Level.SEVERE, "server installOS Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** get screen data of a node.
     *
     * @param nodeHandle target node for grabbing the screen from
     * @param operationHandle operation handle used to carry out specified operation
     * @param data_rmo rgb bitmap bytes
     * @param len_rmo rgb bitmap bytes length
     * @param rect screen area
     * @return a value of 0 or more on success
     * @return a negative error code on failure
    */
    public int getNodeScreen(NodeHandle nodeHandle, OpHandle operationHandle, ByteArrayI data_rmo, IntegerBoxI len_rmo, Rectangle rect)  throws RemoteException
    {
        try{
            // Success here is ret >= 0 rather than > 0, because a screen grab may return 0. Length
            // starts at the client's buffer size and comes back as the bytes actually written.
            byte[] data = new byte[len_rmo.getIntegerBox().getValue()];
            IntegerBox length = new IntegerBox();
            server_logger.log(Level.FINE, "server getNodeScreen: is called.");
            data = data_rmo.getByteArray();
            length.setValue(len_rmo.getIntegerBox().getValue());

            int ret = NavNet.getNodeScreen(nodeHandle, operationHandle, data, length, rect);
            if(ret >= 0)
            {
                server_logger.log(Level.FINE, "server getNodeScreen: navnet success.");
                data_rmo.setByteArray(data);
                len_rmo.setIntegerBox(length);
                server_logger.log(Level.FINEST, "Client getNodeScreen: success.");
            }
            else{
                server_logger.log(Level.WARNING, "server getNodeScreen: navnet failed. ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getNodeScreen Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** Returns information about a remote node.
     *
     * @param nodeHandle remote node from which the information will be gathered
     * @param operationHandle operation handle used to carry out specified operation
     * @param info_rmo a reference to store the gathered information
     * @return @ref TI_NN_SUCCESS on success
     * @return @ref TI_NN_ERR_UNKNOWN on error
    */
    public int getNodeInfo(NodeHandle nodeHandle, OpHandle operationHandle, NodeInfoI info_rmo)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "server getNodeInfo: is called.");
            NodeInfo nodeInfo = info_rmo.getNodeInfo();

            int ret = NavNet.getNodeInfo(nodeHandle, operationHandle, nodeInfo);
            if(ret>0)
            {
                server_logger.log(Level.FINEST, "server getNodeInfo: navnet success.");
                info_rmo.setNodeInfo(nodeInfo);
            }
            else{
                server_logger.log(Level.WARNING, "server getNodeInfo: navnet failed. ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getNodeInfo Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * This is the function to check the current transport being used to comm with remote node
     *
     * @param nodeHandle remote node for checking the transport protocol being used
     *
     * @return transport type being used
     * @return @ref TI_NN_ERR_UNKNOWN
     */
    public int getCurrentTransport(NodeHandle nodeHandle) throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "Server getCurrentTransport: is called.");
            int ret = NavNet.getCurrentTransport(nodeHandle);
            if(ret>0)
            {
                server_logger.log(Level.FINEST, "Server getCurrentTransport: navnet success, ret = " + ret);
            }
            else{
                server_logger.log(Level.WARNING, "Server getCurrentTransport: navnet failed, ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getCurrentTransport Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Starts the message service, which listens to incoming messages of the types
     * registered via messageServiceRegister.
     *
     * @return result of the NavNet call
     * @return @ref TI_NN_ERR_UNKNOWN on exception
     *
     * @sa messageServiceRegister
     * @sa messageServiceStop
     */
    public int messageServiceStart() throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "Server messageServiceStart: is called.");

            return NavNet.messageServiceStart();

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server messageServiceStart Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** Stops the message service.
     *
     * @return result of the NavNet call
     * @return @ref TI_NN_ERR_UNKNOWN on exception
     */
    public int messageServiceStop() throws RemoteException
    {
        // Clearing the client allows a new messageServiceRegister after the stop.
        try{
            //clear the registered message client.
            messageCallback_Client = null;
            messageCallbackRegistered = false;

            server_logger.log(Level.FINE, "Server messageServiceStop: is called.");
            return NavNet.messageServiceStop();

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server messageServiceStop Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
	 * Registers a callback function to be called if a new message with the specified id was received in the
	 * navnet engine.
	 *
	 * @param type message ID of type of message that will register
	 * @param callback callback function which will be called in the context of the message server
	 * @return @ref TI_NN_SUCCESS in case messaging could be properly registered
	 * @return @ref TI_NN_ERR_UNKNOWN in case the messaging could not be registered
	 *
	 * @sa @ref navnet_messageServiceStart
	 * @sa navnet_messageServiceStop
	 */
    public int messageServiceRegister(int type, ClientListener callback)  throws RemoteException
    {
        // Only one message client may be registered, and a second one is refused with
        // TI_NN_ERR_UNKNOWN. The flag stays set until messageServiceStop, even when
        // NavNet.messageServiceRegister returns an error.
        try{
            server_logger.log(Level.INFO, "Server messageServiceRegister: is called.");
            if(callback == null)
            {
                server_logger.log(Level.SEVERE, "Server messageServiceRegister: null client.");
                return TI_NN_ERR_UNKNOWN;
            }

            if(messageCallbackRegistered)
            {
                server_logger.log(Level.SEVERE, "Server messageServiceRegister: message callback has been registered");
                return TI_NN_ERR_UNKNOWN; //only one message client is allowed
            }
            else
            {
                server_logger.log(Level.FINE, "Server messageServiceRegister: received none null client, save the callback.");
                messageCallbackRegistered = true;
                messageCallback_Client = callback;
                return NavNet.messageServiceRegister(type, serverMessageListener);
            }
        } catch(Exception e)
        {
          server_logger.log(Level.SEVERE, "server messageServiceRegister Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** Gets current nodeHandle's SessionHandle
     *
     * @param nodeHandle node handle  of node
     * @param sh_rmo receives the sessionHandle currently associated with the nodeHandle
     * @return @ref TI_NN_SUCCESS on success
     * @return @ref TI_NN_ERR_BAD_HANDLE user didn't log in
     */
    public int getSessionHandle(NodeHandle nodeHandle, IntegerBoxI sh_rmo)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "Server getSessionHandle: is called.");
            IntegerBox sessionHandle = sh_rmo.getIntegerBox();

            int ret = NavNet.getSessionHandle(nodeHandle, sessionHandle);
            if(ret>0)
            {
                server_logger.log(Level.FINEST, "Server getSessionHandle: navnet success.");
                sh_rmo.setIntegerBox(sessionHandle);
            }
            else{
                server_logger.log(Level.SEVERE, "Server getSessionHandle: navnet failed. ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server getSessionHandle Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** Sets current nodeHandle's SessionHandle
     *
     * @param nodeHandle node handle  of node
     * @param sessionHandle sessionHandle currently associated with the nodeHandle
     * @return @ref TI_NN_SUCCESS on success
     * @return @ref TI_NN_ERR_BAD_HANDLE user didn't log in
     */
    public int setSessionHandle(NodeHandle nodeHandle, int sessionHandle)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "Server setSessionHandle: is called.");
            return NavNet.setSessionHandle(nodeHandle, sessionHandle);

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server setSessionHandle Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** Log in
     *
     * @param nodeHandle node handle  of node
     * @param operationHandle operation handle used to carry out specified operation
     * @param username username log in with
     * @param password password log in with
     * @param userType current user type
     * @param actions currently allowed operation on this node
     * @return @ref TI_NN_SUCCESS on success
     * @return @ref TI_NN_ERR_*
     */
    public int login(NodeHandle nodeHandle, OpHandle operationHandle, String username, String password, IntegerBox userType, IntegerBox actions)  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "Server login: is called.");
            return NavNet.login(nodeHandle, operationHandle, username, password, userType, actions);

        } catch(Exception e)
        {
          server_logger.log(Level.SEVERE, "server login Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Register a callback function to start login service. Callback function will be called when anyone log in or log out.
     *
     * @param callback callback function which will be called if a remote node wants to login
     * @return @ref TI_NN_SUCCESS in case login callback could be properly started
     * @return @ref TI_NN_ERR_* errors
     */
    public int loginServiceStart(ClientListener callback)  throws RemoteException
    {
        try{
            server_logger.log(Level.INFO, "Server loginServiceStart: is called.");
            if(callback == null)
            {
                server_logger.log(Level.SEVERE, "Server loginServiceStart: null client.");
                return TI_NN_ERR_UNKNOWN;
            }

            // Repeated starts only swap the receiving client. The engine registration happens
            // once, and it is rolled back if NavNet fails.
            if(loginCallabakRegistered)
            {
                server_logger.log(Level.INFO, "Server loginServiceStart: login callback has already registered.");
                loginCallback_Client = callback;
                return TI_NN_SUCCESS;
            }

            loginCallabakRegistered = true;
            int ret = NavNet.loginServiceStart(serverLoginListener);
            if(ret == TI_NN_SUCCESS)
            {
                loginCallback_Client = callback;
                server_logger.log(Level.FINE, "Sever loginServiceStart: navnet success.");
            }
            else{
                loginCallabakRegistered = false;
                loginCallback_Client = null;
                server_logger.log(Level.WARNING, "Client loginServiceStart: navnet fail: ret = "+ret);
            }
            return ret;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server loginServiceStart Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /** Stop the log in service
     *
     * @return @ref TI_NN_SUCCESS in case login service could be properly stopped
     * @return @ref TI_NN_ERR_* errors
     */
    public int loginServiceStop()  throws RemoteException
    {
        try{
            server_logger.log(Level.FINE, "Server loginServiceStop: is called.");
            loginCallabakRegistered = false;
            loginCallback_Client = null;
            return NavNet.loginServiceStop();

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server loginServiceStop Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * From here is for appmux only.
     */
    public int registerNotifyCallback(ClientListener clientlistener) throws RemoteException
    {
        // lockRegister serializes registration. The first caller registers the single engine-level
        // node listener, and the engine then reports nodes to it as they appear. Later callers are
        // added to NodeNotify_ClientList. If nodes are already known, the known nodes are replayed
        // to them on a background thread.
        try{
            synchronized(lockRegister){
            server_logger.log(Level.INFO, "Server registerNotifyCallback: is called.");
            if(clientlistener == null)
            {
                server_logger.log(Level.SEVERE, "Server registerNotifyCallback: null client.");
                return TI_NN_ERR_UNKNOWN;
            }

            // notifyCallbackRegistered stays true after this branch even when NavNet returns an
            // error. In that case the first client is not added to the list.
            if(!notifyCallbackRegistered)
            {
                notifyCallbackRegistered = true;
                server_logger.log(Level.INFO, "Server registerNotifyCallback: First client, register notify callback to navnet");

                //mark the client as not done with the notification from nodes
                clientlistener.setStatus(false);
                int ret = NavNet.registerNotifyCallback(serverNodeNotifyListener);

                if(ret>0)
                {
                    server_logger.log(Level.FINE, "Server registerNotifyCallback: navnet success.");
                    synchronized(NodeNotify_ClientList){
                        if(!NodeNotify_ClientList.contains(clientlistener))
                        {
                            server_logger.log(Level.FINE, "Server registerNotifyCallback: add client to NodeNotify_ClientList");
                            NodeNotify_ClientList.addElement(clientlistener);
                        }
                    }
                }
                else{
                    server_logger.log(Level.WARNING, "Server registerNotifyCallback: navnet failed. ret = "+ret);
                }
                return ret;
            }

            synchronized(NodeNotify_ClientList){
            if(!NodeNotify_ClientList.contains(clientlistener))
            {
                server_logger.log(Level.FINE, "Server registerNotifyCallback: add client to NodeNotify_ClientList");
                NodeNotify_ClientList.addElement(clientlistener);
            }
            }

            server_logger.log(Level.INFO, "Server registerNotifyCallback: NOT first client.");
            if(!NodeList.isEmpty())
            {
                server_logger.log(Level.INFO, "Server Notify new client with current nodes.");
                notifyNewClient(clientlistener);
            }
            }
            return TI_NN_SUCCESS;
        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server registerNotifyCallback Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * The engine listener is unregistered only when the last notify client leaves. A client that
     * was never registered still triggers that check. lockRegister keeps a register from slipping
     * in between the last client's removal and the flag being cleared.
     */
    public int unregisterNotifyCallback(ClientListener clientlistener)  throws RemoteException
    {
        try{
            server_logger.log(Level.INFO, "Server unregisterNotifyCallback: is called.");
            if(clientlistener == null)
            {
                server_logger.log(Level.SEVERE, "Server unregisterNotifyCallback: null client.");
                return TI_NN_ERR_UNKNOWN;
            }
            synchronized(lockRegister){
            synchronized(NodeNotify_ClientList){
            NodeNotify_ClientList.removeElement(clientlistener);
            }
            server_logger.log(Level.INFO, "Server unregisterNotifyCallback: remove client from NodeNotify_ClientList.");

            // If the list is empty here, NavNet.unregisterNotifyCallback is called, the node lists
            // start afresh and notifyCallbackRegistered is cleared, so the next client registers
            // with the engine again and the engine reports every attached node to it.
            if(NodeNotify_ClientList.isEmpty() == true)
            {
                server_logger.log(Level.INFO, "Server unregisterNotifyCallback: Last client, unregister to navnet.");
                int ret = NavNet.unregisterNotifyCallback();
                synchronized(NodeList){
                NodeList.clear();
                NodeList2.clear();
                }
                notifyCallbackRegistered = false;
                return ret;
            }
            else{
                server_logger.log(Level.INFO, "Server unregisterNotifyCallback: NOT last client.");
                return TI_NN_SUCCESS;
            }
            }

        } catch(Exception e)
        {
            server_logger.log(Level.SEVERE, "server unregisterNotifyCallback Exception = "+e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

     public boolean isServerDying() throws RemoteException
    {
        return serverDying;
    }

    /**
     * Reads the server's own options from the command line. -d5 selects FINE. -da0 to -da8 picks
     * any level and overrides -d. -l gives the log location. An option's value may be attached, as
     * in "-da7", or be the next argument, as in "-da 7". Finally the arguments are rejoined into
     * mainArgs for logging.
     */
    public static void processArgs(String args[]) {
      char loglevel = '3';  // default to INFO
      server_logger.setLevel(Level.INFO); //set default server_logger level to INFO

      int i = 0;
      boolean found = false;

      // Process the -d option, e.g., "-d5"
      for (i = 0; i < args.length; i++) {
         // Only the value 5 is acted on. For example, "-d5" or "-d 5" set FINE, while "-d3" leaves
         // INFO.
         if (args[i].length() >= 2 && args[i].substring(0, 2).equals("-d")) {
            if (args[i].length() > 2) {
               if (args[i].charAt(2) == '5') {
                  server_logger.setLevel(Level.FINE);
                  break;
               }
            }
            else {
               // Check the next argument
               if (i+1 < args.length) {
                  if (args[i+1].length() == 1 && args[i+1].charAt(0) == '5') {
                     server_logger.setLevel(Level.FINE);
                     break;
                  }
               }
            }
         }
      }

      found = false;

      // Process the -da option, e.g., "-da7"
      for (i = 0; i < args.length; i++) {
         // Values outside '0' to '8' are ignored and the level from -d or the default stays.
         if (args[i].length() >= 3 && args[i].substring(0, 3).equals("-da")) {
            if (args[i].length() > 3) {
               if (args[i].charAt(3) >= '0' && args[i].charAt(3) <= '8') {
                  // Argument found
                  found = true;
                  loglevel = args[i].charAt(3);
                  break;
               }
            }
            else {
               // Check the next argument
               if (i+1 < args.length) {
                  if (args[i+1].length() == 1 && args[i+1].charAt(0) >= '0'
                     && args[i+1].charAt(0) <= '8') {
                     // Argument found
                     found = true;
                     loglevel = args[i+1].charAt(0);
                     break;
                  }
               }
            }
         }
      }

      if (found) {
         // Log level codes: OFF = 0, SEVERE = 1, WARNING = 2, INFO = 3,
         // CONFIG = 4, FINE = 5, FINER = 6, FINEST = 7, ALL = 8.
         switch (loglevel) {
            case '0':
               server_logger.setLevel(Level.OFF);
               break;
            case '1':
               server_logger.setLevel(Level.SEVERE);
               break;
            case '2':
               server_logger.setLevel(Level.WARNING);
               break;
            case '3':
               server_logger.setLevel(Level.INFO);
               break;
            case '4':
               server_logger.setLevel(Level.CONFIG);
               break;
            case '5':
               server_logger.setLevel(Level.FINE);
               break;
            case '6':
               server_logger.setLevel(Level.FINER);
               break;
            case '7':
               server_logger.setLevel(Level.FINEST);
               break;
            case '8':
               server_logger.setLevel(Level.ALL);
               break;
            default:
               break;
         }
      }

      // Process the -l option, e.g., "-l<path>/<logDirAndPartialFileName>"
      logPath = null;
      for (i = 0; i < args.length; i++) {
         if (args[i].length() >= 2 && args[i].substring(0, 2).equals("-l")) {
            if (args[i].length() > 2) {
               logPath = args[i].substring(2);
               // remove any quotes
               if (logPath.contains("\"")) {
                  // Keeps the text between the first two quotes. For example, -l"C:\logs\app"
                  // gives C:\logs\app. A string with only one quote makes the second indexOf
                  // return -1 and throw.
                  logPath = logPath.substring(logPath.indexOf("\"") + 1);
                  logPath = logPath.substring(0, logPath.indexOf("\""));
               }
            }
            else {
               // Go to the next argument
               if (i+1 < args.length) {
                  // The attached form does not break, so a later -l overrides an earlier attached
                  // one. The separate form stops at the first match.
                  logPath = args[i+1];
                  break;
               }
            }
         }
      }

      // Only the directory part of the path is used for the log files
      if (logPath != null) {
         try {
            if (logPath.contains("\\")) {
               // Everything after the last separator is dropped. For example, C:\logs\app becomes
               // C:\logs\, and a path with no separator is used as-is as a prefix.
               logPath = logPath.substring(0, logPath.lastIndexOf("\\") + 1);
            }
            else if (logPath.contains("/")) {
               logPath = logPath.substring(0, logPath.lastIndexOf("/") + 1);
            }

            // %g numbers the rotation generation: appmuxServer0.log, appmuxServer1.log and so on.
            // The size limit of 0 means no limit, and 6 files are kept. Any failure to create the
            // handler is ignored, and logging then goes only to the default handlers.
            handler = new FileHandler(logPath + "appmuxServer%g.log",
               0 /* size limit */, 6 /* file count limit */);
            handler.setFormatter(new MessageFormatFormatter());

            // The handler accepts every level, so the logger's level alone decides what is
            // written.
            handler.setLevel(Level.FINEST);
            server_logger.addHandler(handler);
            logfileCreated = true;
         }
         catch (Exception e) { }
      }

      int size = args.length;
      mainArgs = "";
      for(i = 0; i < size; i++){
          if (i > 0)
            mainArgs += " ";
          // Arguments containing a space are re-quoted. For example, ["-l", "C:\My Logs\x"]
          // becomes: -l "C:\My Logs\x".
          if(args[i].indexOf(' ') == -1)
            mainArgs += args[i];
          else
            mainArgs += "\"" + args[i] + "\"";
      }
   }  // End processArgs(String args[])

    /**
     * Startup sequence. RMI's advertised hostname defaults to loopback unless set by the caller.
     * The jar folder is recorded for the connectors path. A marker temp file is created, then
     * deleted after the first init or on exit. Logging is configured from the arguments. Finally
     * the registry is brought up on port 1099, falling back to 25003, 25004 and then 25005.
     */
    public static void main(String args[]){
        System.out.println("Starting RemoveNavnetServer");
        if(System.getProperty("java.rmi.server.hostname") == null)
        {
            System.setProperty("java.rmi.server.hostname", InetAddress.getLoopbackAddress().getHostAddress());
        }
        //for other protocol, we need to specify where the connectors will be located
        URL codesource = RemoteNavnetServer.class.getProtectionDomain().getCodeSource().getLocation();
        // The parent of the code source is the folder holding the jar. init appends "/connectors"
        // to it.
        jarPath = new File(codesource.getPath()).getParent();
        System.out.println("jarPath="+jarPath);
        //create the name of the temp file
        String os = System.getProperty("os.name");
        if(os.startsWith("Mac OS"))
        {
            tempFileName = "/tmp/appmux246.txt";
        }
        else
        {
            tempFileName = "c:\\a2p4p6mux.txt";
        }

        //create this file
        try{
            File file = new File(tempFileName);
            // If creating the file fails, any existing file at that path is deleted instead.
            file.createNewFile();
        }
        catch(IOException e)
        {
            //delete the file if errors in creating the new temp file
            File temp = new File(tempFileName);
            temp.delete();
        }

        try
        {
            // This replaces the static logger before processArgs runs, so the levels and file
            // handler apply to the logger every method uses afterwards.
            server_logger = Logger.getLogger("RemoteNavnetServer.class.getName()");
            // Default log level is INFO.
            server_logger.setLevel(Level.INFO);
            processArgs(args);

            server_logger.log(Level.INFO, "Server main: mainArgs = "+mainArgs);
            server_logger.log(Level.FINE, "Server main: logpath = "+logPath);
        }
        catch (Exception ce)
        {
        }

        try
        {

            // Each attempt exports a new server object and creates a loopback-only registry. The
            // name is then bound both through the registry handle and through Naming with the same
            // port in the URL.
            server = new RemoteNavnetServer();
            registry = LocateRegistry.createRegistry(1099, null, loopbackSocketFactory);
            server_logger.log(Level.INFO, "Server main: Registry created for port 1099.");
            registry.rebind("rmi://localhost:1099"+"/RemoteNavnetServer", server);
            Naming.rebind("rmi://localhost:1099/RemoteNavnetServer", server);
            server_logger.log(Level.INFO, "Server main: Bindings finished -- AppMux Server is ready.");
        }
        catch(Exception ce)
        {
            try
            {
                server_logger.log(Level.SEVERE, ce.getMessage().toString());
                server_logger.log(Level.SEVERE, "Server main: fail to start appMux server on default port, try again with port 25003.");
                server = new RemoteNavnetServer();
                registry = LocateRegistry.createRegistry(25003, null, loopbackSocketFactory);
                server_logger.log(Level.INFO, "Server main: Registry created for port 25003.");
                registry.rebind("rmi://localhost:25003"+"/RemoteNavnetServer", server);
                Naming.rebind("rmi://localhost:25003/RemoteNavnetServer", server);
                server_logger.log(Level.INFO, "Server main: Bindings finished -- AppMux Server is ready.");
            }
            catch (Exception e)
            {
                try
                {
                    server_logger.log(Level.SEVERE, e.getMessage().toString());
                    server_logger.log(Level.SEVERE, "Server main: fail to start appMux server port 25003, try again with port 25004.");
                    server = new RemoteNavnetServer();
                    registry = LocateRegistry.createRegistry(25004, null, loopbackSocketFactory);
                    server_logger.log(Level.INFO, "Server main: Registry created for port 25004.");
                    registry.rebind("rmi://localhost:25004"+"/RemoteNavnetServer", server);
                    Naming.rebind("rmi://localhost:25004/RemoteNavnetServer", server);
                    server_logger.log(Level.INFO, "Server main: Bindings finished -- AppMux Server is ready.");
                }
                catch (Exception ce2)
                {
                    try
                    {
                        server_logger.log(Level.SEVERE, ce2.getMessage().toString());
                        server_logger.log(Level.SEVERE, "Server main: fail to start appMux server port 25004, try again with port 25005.");
                        server = new RemoteNavnetServer();
                        registry = LocateRegistry.createRegistry(25005, null, loopbackSocketFactory);
                        server_logger.log(Level.INFO, "Server main: Registry created for port 25005.");
                        registry.rebind("rmi://localhost:25005"+"/RemoteNavnetServer", server);
                        Naming.rebind("rmi://localhost:25005/RemoteNavnetServer", server);
                        server_logger.log(Level.INFO, "Server main: Bindings finished -- AppMux Server is ready.");
                    }
                    catch (Exception ce3)
                    {
                        //delete the temp file if fail to start appMux server.
                        File temp = new File(tempFileName);
                        temp.delete();
                        server_logger.log(Level.SEVERE, "Server main: Something wrong with AppMux Server.");
                        server_logger.log(Level.SEVERE, ce3.getMessage().toString());
                        server_logger.log(Level.SEVERE, "Server main: Calling System.exit()...");
                        System.exit(0);
                    }
                }
            }
        }
    }

    /**
     * Called repeatedly by the ping thread. A client whose ConnectionCallback throws is treated as
     * gone. It is removed from the connection list and the node-notify list, and clientCount is
     * lowered to match.
     */
    public static void pingClients() {

        synchronized(Connection_ClientList) {
            Enumeration clients = Connection_ClientList.elements();
            while (clients.hasMoreElements()) {
                ClientListener client = (ClientListener) clients.nextElement();
                try {
                    if (client != null) {
                        client.ConnectionCallback();
                    }
                }
                catch (Exception e) {
                    // The client is dead, so remove it from the client list
                    server_logger.log(Level.SEVERE, "client connection callback exception, clear the client from list.");
                    server_logger.log(Level.SEVERE, e.getMessage().toString());
                    Connection_ClientList.remove(client);
                    clientCount--;
                    //also remove from node notify callback client list
                    synchronized(NodeNotify_ClientList){
                        if(NodeNotify_ClientList.contains(client))
                        {
                            NodeNotify_ClientList.remove(client);
                        }
                    }

                    server_logger.log(Level.INFO, "clientCount = "+clientCount);
                }
            }
        }  // synchronized

        // Once no clients remain, the process shuts itself down. It stops the engine unless
        // shutdown() already did, removes the marker file, closes the log file and exits.
        // lockshutdown keeps this from running in the middle of a client's shutdown call.
        synchronized(lockshutdown){
            if (Connection_ClientList.isEmpty()) {
                // There are no more clients, so the server exits
                serverDying = true;
                server_logger.log(Level.INFO, "No more clients, Shutdown Server.  clientCount = "+clientCount);

                if (!NavnetShutdownCalled) {
                    server_logger.log(Level.INFO, "Calling NavNet.shutdown...");
                    NavNet.shutdown();
                }

                File temp = new File(tempFileName);
                temp.delete();
                server_logger.log(Level.INFO, "Server is about to exit.  Calling System.exit()...");
                if(logfileCreated)
                    handler.close();
                System.exit(0);
            }
        }
    }

}
