/*
 * Runs one of eight NavNet test scenarios, chosen by a number typed on standard input, after
 * initializing the library once, and then exits the process. Each scenario makes a fixed series of
 * NavNet calls on shared static state. The node handle nh is filled by getLocalNode or
 * nodeEnumNext and then passed to connect. Connect fills the connection handle ch, which the file,
 * sync and disconnect calls use. Most steps create a fresh opHandle and destroy it right after the
 * call, and every status goes into result and is logged rather than checked, so a failing step
 * does not stop the ones after it.
 */
package com.ti.eps.navnet;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static members. The listeners, handles and result field are shared by every test
 * method, and main runs at most one of those methods per process.
 */
public class main {

    /**
     * Every status line goes through this logger; only the menu, the range message and one line in
     * test_startService are printed to standard output instead.
     */
    public final static Logger m_logger = Logger.getLogger(main.class.getName());

    /**
     * Status of the most recent NavNet call. Each step overwrites it before logging, so it carries
     * nothing from one step to the next except where a log line is written before the next
     * assignment.
     */
    static int result = 0; 
    /**
     * Reassigned by every step that needs an operation handle; it is null until the first
     * createOperationHandle call.
     */
    static OpHandle opHandle = null;
    /**
     * Filled by NavNet.connect and then passed to the file, read/write, sync-queue and disconnect
     * calls. The same object is reused by whichever scenario runs.
     */
    static ConnectionHandle ch = new ConnectionHandle();
    /**
     * Filled by getLocalNode or by nodeEnumNext, depending on the scenario, and then read by
     * connect, getNodeInfo, installOS, login and the session-handle calls.
     */
    static NodeHandle nh = new NodeHandle();
    
    /**
     * Given to syncServiceStart in test. It ignores all of its arguments, logs, and returns 1 for
     * every call.
     */
    static SyncCallbackListener sListener = new SyncCallbackListener()
    {
        @Override
        public int syncCallback(int Type,
            String[] params,
            int numParams,
            OpHandle opHandle, NodeHandle nodeHandle)
        {
            m_logger.log(Level.INFO, "Called syncCallback");
            return 1;
        } 
    };

    /**
     * Given to loginServiceStart in test_login. It logs and returns 1 without looking at the
     * credentials and without writing to any of the three IntegerBox out-parameters.
     */
    static LoginCallbackListener lListener = new LoginCallbackListener()
    {
        @Override
        public int loginCallback (
            NodeHandle nodeHandle,
            String username,
            String password,
            IntegerBox sessionHandle,
            IntegerBox userType,
            IntegerBox actions)
        {
            
            m_logger.log(Level.INFO, "Called Login Callback");
            return 1;
        }
    };
    
    /**
     * One instance is shared by all four startService calls in test_startService, so its log line
     * cannot tell which service invoked it.
     */
    static ServiceCallbackListener startServiceListener = new ServiceCallbackListener(){
        @Override
        public void serviceCallback(ConnectionHandle connectionHandle, Context context)
        {
            m_logger.log(Level.INFO, "---Called startService Callback");
        } 
    };

    /**
     * Logs on each node-info callback and does nothing with the NodeInfo it receives.
     */
    static NodeCallbackListener nlistener = new NodeCallbackListener(){
        @Override
        public void nodeInfoCallback (NodeInfo ninfo)
        { 
            m_logger.log(Level.INFO, "******Called NodeInfo Callback");
        }
    };

    /**
     * Logs and returns 1; it neither reads the rectangle or screen data nor sets the length box.
     */
    static ScreenCallbackListener screenListener = new ScreenCallbackListener(){
        @Override
        public int screenCallback (
            Rectangle rect,
            String    screenData,
            IntegerBox    length)
        {m_logger.log(Level.INFO, "---Called screen Callback");
            return 1;
              }    
    };

    
    /**
     * Returns 1 as a short for both precheck and progress calls, without regard to the space
     * deficit or the status object.
     */
    static InstallOSCallbackListener InsOSListener = new InstallOSCallbackListener(){
        @Override
        public short InstallOSCallback (
            boolean isPrecheck,
            String    osFile,
            long installSpaceDeficit,
            InstallOSProgress status)
            {
            m_logger.log(Level.INFO, "---Called InstallOS Callback");
            return 1;
        }
    };
    /**
     * Wraps System.in; main reads exactly one line from it to choose the scenario.
     */
    private static BufferedReader stdin =   new BufferedReader(new InputStreamReader(System.in));
    /**
     * Called once from main after the menu choice has been parsed, before any scenario runs. The
     * option string is passed to NavNet unchanged.
     */
    private static void init() { 
        result = NavNet.init ("-c 4 -d 4 -p connectors");
        m_logger.log(Level.INFO, "Call init result1 = " + result);    
    }
 
    
 
    /**
     * Local file-management scenario. It uses two temp files as endpoints for putFile and getFile,
     * builds a folder tree on the sync connection, copies, enumerates and deletes inside it, and
     * then removes the folders again. It exercises the operation-handle, session and sync-queue
     * calls, and ends with disconnect and NavNet.shutdown.
     */
    private static void test()  {
        String localDir = null;
        String remoteDir = null;
        String localPath = null;
        String remotePath = null;
        FileAttributes fa = new FileAttributes();
        File localFile = null;
        try {
            // Both temp files are created by createTempFile without a directory argument, so both
            // land in the default temp directory. That makes remoteDir and localDir the same path.
            localFile =  File.createTempFile("localFile", ".txt");
        } catch (IOException ioe) { } 
        File remoteFile = null;
        try {
            remoteFile =  File.createTempFile("remoteFile", ".txt");
        } catch (IOException ioe) {
        }
        // localPath stays null unless the temp file exists; it is the local source that putFile
        // sends as "file.tns".
        if (localFile.exists())
        {
            localPath = localFile.getAbsolutePath();
            m_logger.log(Level.INFO, "localPath = "+localPath);
        }
        // remotePath is the local destination that getFile writes "file.tns" back into later.
        if (remoteFile.exists())
        {
            remotePath = remoteFile.getAbsolutePath();
        }
        remoteDir = remoteFile.getParent();
        m_logger.log(Level.INFO, "remoteDir = "+remoteDir); 
        localDir = localFile.getParent();

        // The sync service is started on TI_NN_SERVICE_SYNC with the temp directories before the
        // local node is resolved and connected to on that same port; connecting first would find
        // nothing listening.
        result = NavNet.syncServiceStart(NavNet.TI_NN_SERVICE_SYNC,remoteDir,localDir,sListener);
        m_logger.log(Level.INFO, "SyncServiceStart the result2 = "+result);    
        // The local node found here is the one connect uses on the sync service port.
        result = NavNet.getLocalNode(nh);
        m_logger.log(Level.INFO, "getLocalNode the result3 = "+result); 
        result = NavNet.connect(nh, NavNet.TI_NN_SERVICE_SYNC, ch);
        m_logger.log(Level.INFO, "connect,the result4 = "+result);
 
        
        // Each of these blocks acts on a freshly created handle that has no transfer attached, so
        // cancel and continue only report how the library treats an idle handle.
        opHandle = NavNet.createOperationHandle();
                result = NavNet.cancelOperation(opHandle);
                m_logger.log(Level.INFO, "CancelOperationHandle, the result10 = "+result); 
                result = NavNet.destroyOperationHandle(opHandle);

                opHandle = NavNet.createOperationHandle();
                result=NavNet.continueOperation(opHandle);
                m_logger.log(Level.INFO, "ContinueOperation the result11 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

                opHandle = NavNet.createOperationHandle();
                // getMaxDataLength does not take the handle created above. Its return value
                // replaces result, and it is logged only when positive, so zero or a negative
                // error code produces no line.
                result=NavNet.getMaxDataLength();
                if (result > 0)
                {
                m_logger.log(Level.INFO, "getMaxDataLength, the result12 = "+result);
                }
                result = NavNet.destroyOperationHandle(opHandle);
                
                opHandle = NavNet.createOperationHandle();
                // Refills nh from the open connection; the log line appears only when the status
                // equals TI_NN_SUCCESS.
                result = NavNet.getNodeHandle(ch, nh);
                if (result == NavNet.TI_NN_SUCCESS)
                {
                m_logger.log(Level.INFO, "getNodeHandle, the result13 = "+result);
                }
                result = NavNet.destroyOperationHandle(opHandle);
                 
                opHandle = NavNet.createOperationHandle();
                // Uploads the local temp file as "file.tns" at the service root. The later getFile
                // and copyFile steps both read that remote name.
                result=NavNet.putFile(ch,opHandle,localPath, "file.tns");
                m_logger.log(Level.INFO, "putFile, the result15 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                 
                
                opHandle = NavNet.createOperationHandle();
                // The IntegerBox receiving the service id is created inline and discarded, so only
                // the status is observed.
                result = NavNet.getRemoteServiceId(ch, new IntegerBox(0));
                m_logger.log(Level.INFO, "GetServiceId,the result16 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                
                // len is both the buffer size and the length passed to dirEnumNext, write and
                // read. The same 90-byte data array is shared by all three calls.
                int len = 90;
                byte[] data = new byte[len];
                opHandle = NavNet.createOperationHandle();
                // The progress box starts at len, that is 90, and is not read after the call.
                result=NavNet.getOperationProgress(opHandle,new IntegerBox(len));
                m_logger.log(Level.INFO, "getOpProgress,the result19 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                 
                opHandle = NavNet.createOperationHandle();
                result=NavNet.setOperationProgress(opHandle,12);
                m_logger.log(Level.INFO, "setOpProgress, the result20 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                
                opHandle = NavNet.createOperationHandle();
                // folder1 is renamed to folder12 further down, and folder12 is the name that rmDir
                // removes at the end.
                result = NavNet.mkDir(ch,opHandle,"folder1");
                m_logger.log(Level.INFO, "make dir -- folder1 -the result21 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                /*make dir*/
                opHandle = NavNet.createOperationHandle();
                // folder10 is created here and removed near the end, with no other step touching
                // it in between.
                result = NavNet.mkDir(ch,opHandle,"folder10");
                m_logger.log(Level.INFO, "make dir--folder10, result = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                opHandle = NavNet.createOperationHandle();
                result = NavNet.mkDir(ch,opHandle,"folder11");
                m_logger.log(Level.INFO, "make dir-folder11 -the result = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

                opHandle = NavNet.createOperationHandle();
                // Uses a backslash separator. The copyFile that puts file.tns into folder11 comes
                // later, so at this point the query runs against the folder as mkDir left it.
                result = NavNet.getFileAttributes(ch, opHandle, "folder11\\file.tns", fa);
                m_logger.log(Level.INFO, "getFileAttributes--file.tns -the result = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                opHandle = NavNet.createOperationHandle();
                // After this step folder1 no longer exists under that name; the cleanup steps
                // remove folder12 instead.
                result=NavNet.rename(ch,opHandle,"folder1","folder12");
                m_logger.log(Level.INFO, "rename,the result25 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
               opHandle = NavNet.createOperationHandle();
                // folder3 gets no contents, so the rmDir on it later runs on an empty directory.
                result = NavNet.mkDir(ch,opHandle,"folder3");
                m_logger.log(Level.INFO, "make folder3 -the result = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                opHandle = NavNet.createOperationHandle();
                // Downloads the uploaded "file.tns" into the second temp file, overwriting what
                // createTempFile left there.
                result=NavNet.getFile(ch,opHandle,"file.tns", remotePath);
                m_logger.log(Level.INFO, "getFile,the result26 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                opHandle = NavNet.createOperationHandle();
                // This copy gives folder11 one entry for the enumeration below. deleteFile later
                // removes it again before rmDir is called on folder11.
                result=NavNet.copyFile(ch,opHandle,"file.tns", "folder11\\file.tns");
                m_logger.log(Level.INFO, "copyFile,the result27 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

                opHandle = NavNet.createOperationHandle();
                result=NavNet.dirEnumInit(ch, opHandle, "folder11");
                m_logger.log(Level.INFO, "dirEnumInit,the result22 = "+result);
                // Enumeration keeps going while the result is TI_NN_SUCCESS. data and fa are reused
                // on every pass, so only the last entry survives the loop.
                while (result == NavNet.TI_NN_SUCCESS)
                {
                    // Each pass passes the same buffer and attributes object, so the entry data is
                    // overwritten in place.
                    result = NavNet.dirEnumNext(opHandle, data, len, fa);
                    m_logger.log(Level.INFO, "dirEnumNext,the result23 = "+result);
                }
                // dirEnumDone runs whether the loop ended on the first call or after many entries,
                // so the handle's enumeration is closed before the handle is destroyed.
                result=NavNet.dirEnumDone(opHandle);
                    m_logger.log(Level.INFO, "dirEnumDone,the result24 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

                opHandle = NavNet.createOperationHandle();
                // Sends whatever the data array holds at this point: the bytes left by the last
                // dirEnumNext call, or zeros if nothing was written into it.
                result = NavNet.write(ch,data, len);
                m_logger.log(Level.INFO, "write, the result17 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                 
                opHandle = NavNet.createOperationHandle();
                // The IntegerBox starts at len, 90, as the length argument, and data is the
                // receive buffer shared with write.
                result = NavNet.read(ch, 123L,data, new IntegerBox(len));
                m_logger.log(Level.INFO, "read,the result18 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

                opHandle = NavNet.createOperationHandle();
                // The copied file is removed before rmDir on folder11, so that directory is left
                // empty for its removal.
                result=NavNet.deleteFile(ch,opHandle,"folder11\\file.tns");
                m_logger.log(Level.INFO, "deleteFile -the result28 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

               opHandle = NavNet.createOperationHandle();
                result=NavNet.rmDir(ch,opHandle,"folder3");
                m_logger.log(Level.INFO, "rmDir -the result29 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

                opHandle = NavNet.createOperationHandle();
               // Each rmDir result is logged separately, and the handle is recreated for every
               // removal.
               result=NavNet.rmDir(ch,opHandle,"folder2");
                m_logger.log(Level.INFO, "rmDir forlder2 "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                opHandle = NavNet.createOperationHandle();
                result=NavNet.rmDir(ch,opHandle,"folder10");
                m_logger.log(Level.INFO, "rmDir folder10 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                opHandle = NavNet.createOperationHandle();
                    result=NavNet.rmDir(ch,opHandle,"folder11");
                    m_logger.log(Level.INFO,"rmDir folder11 = "+result);
                    result = NavNet.destroyOperationHandle(opHandle);

                opHandle = NavNet.createOperationHandle();
                    result=NavNet.rmDir(ch,opHandle,"folder12");
                    m_logger.log(Level.INFO, "rmDir folder12 = "+result);
                    result = NavNet.destroyOperationHandle(opHandle);
    
                opHandle = NavNet.createOperationHandle();
                // Queried on a new handle with no completed operation; the IntegerBox out-value is
                // discarded.
                result=NavNet.getOperationResult(opHandle, new IntegerBox(0));
                m_logger.log(Level.INFO, "getOperationResult -the result30 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                opHandle = NavNet.createOperationHandle();
                result=NavNet.setOperationResult(opHandle, 0);
                m_logger.log(Level.INFO, "setOperationResult -the result31 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
 
                // The same Context object is stored through one handle and then read through
                // another new handle, so the get cannot see the value set on the first.
                Context context= new Context();                
                opHandle = NavNet.createOperationHandle();
                result=NavNet.setOperationContext(opHandle, context);
                m_logger.log(Level.INFO, "setOperationContext -the result32 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

                opHandle = NavNet.createOperationHandle();
                result=NavNet.getOperationContext(opHandle,context);
                m_logger.log(Level.INFO, "getOperationContext -the result33 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                opHandle = NavNet.createOperationHandle();
                // Session calls work on the node handle, not the operation handle, so the
                // surrounding create/destroy pair does not affect them.
                result=NavNet.getSessionHandle(nh,new IntegerBox(0));
                m_logger.log(Level.INFO, "getSessionHandle -the result34 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

                opHandle = NavNet.createOperationHandle();
                result=NavNet.setSessionHandle(nh,0);
                m_logger.log(Level.INFO, "setSessionHandle -the result35 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

                
                opHandle = NavNet.createOperationHandle();
                // These three sync-queue calls run on the same connection in this order: process,
                // force through the node, then empty.
                result=NavNet.syncProcessQueue(ch,opHandle);
                m_logger.log(Level.INFO, "syncProcessQueue -the result36 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

                opHandle = NavNet.createOperationHandle();
                result=NavNet.syncForce(nh,opHandle);
                m_logger.log(Level.INFO, "syncForce -the result37 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);


                opHandle = NavNet.createOperationHandle();
                result=NavNet.syncQueueEmpty(ch,opHandle);
                m_logger.log(Level.INFO, "syncProcessEmpty -the result38 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

                 
                opHandle = NavNet.createOperationHandle();
                // Disconnect comes after every call that uses ch, since none of the later steps
                // need the connection.
                result = NavNet.disconnect(ch);
                m_logger.log(Level.INFO, "disconnect -the result47 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

                // Deletion is only scheduled here; the temp files are removed when the JVM exits,
                // which main causes through System.exit(0).
                localFile.deleteOnExit();
                remoteFile.deleteOnExit();

                opHandle = NavNet.createOperationHandle();
                result = NavNet.destroyOperationHandle(opHandle);
                // This scenario is the one that calls NavNet.shutdown before main exits.
                result =	NavNet.shutdown();
                m_logger.log(Level.INFO, "shutdown, the result46 = "+result);
    }


    /**
     * Local service scenario. It fills a Context through getOperationContext, starts four services
     * with that context and the shared listener, connects to the tune service and creates a folder
     * over it, then stops the services and disconnects.
     */
    public static void test_startService() {
        Context context= new Context();
        opHandle = NavNet.createOperationHandle();
        // The context filled here is the one passed, unchanged, to every startService call below.
        result=NavNet.getOperationContext(opHandle,context);
        m_logger.log(Level.INFO, "startService cotext- the result = "+result);
        result = NavNet.destroyOperationHandle(opHandle);
        result = NavNet.getLocalNode(nh);
        m_logger.log(Level.INFO, "getLocalNode in startService the result = "+result);
        // The same status goes both to the logger and to standard output.
        System.out.println("getLocalNode in startService the result = "+result);
        opHandle = NavNet.createOperationHandle();
        // The service connected to below, TI_NN_SERVICE_TUNE, is the first one started here. It
        // must be running before connect is called.
        result=NavNet.startService(NavNet.TI_NN_SERVICE_TUNE, context,startServiceListener);
        m_logger.log(Level.INFO, "startService,the resultIV = "+result);
        result = NavNet.destroyOperationHandle(opHandle);
        opHandle = NavNet.createOperationHandle();
        // The operation handles created around these startService calls are not passed to them;
        // each call gets only the service id, the context and the listener.
        result=NavNet.startService(NavNet.TI_NN_SCREEN_CAPTURE, context,startServiceListener);
        m_logger.log(Level.INFO, "startService,the resultV = "+result);
        result = NavNet.destroyOperationHandle(opHandle);
        opHandle = NavNet.createOperationHandle();
        result=NavNet.startService(NavNet.TI_NN_SERVICE_ACTIVITY, context,startServiceListener);
        m_logger.log(Level.INFO, "startService,the result VI = "+result);
        result = NavNet.destroyOperationHandle(opHandle);
        opHandle = NavNet.createOperationHandle();
        result=NavNet.startService(NavNet.TI_NN_SERVICE_HUB_CONNECTION, context,startServiceListener);
        m_logger.log(Level.INFO, "startService,the result XII= "+result);
        result = NavNet.destroyOperationHandle(opHandle);
        
        opHandle = NavNet.createOperationHandle();
        result = NavNet.connect(nh, NavNet.TI_NN_SERVICE_TUNE, ch);
        m_logger.log(Level.INFO, "connect in startService the result = "+result);
        result = NavNet.destroyOperationHandle(opHandle);
        
                
        opHandle = NavNet.createOperationHandle();
        // SSFolder is created on the tune connection and is not removed by this method, so it
        // remains after the run.
        result = NavNet.mkDir(ch,opHandle,"SSFolder");
        m_logger.log(Level.INFO, "make dir-startServiceFOlder -the result = "+result);
        result = NavNet.destroyOperationHandle(opHandle);

        opHandle = NavNet.createOperationHandle();
        // Services are stopped in reverse of their start order. The connection on
        // TI_NN_SERVICE_TUNE is still open while its service is stopped, and it is only
        // disconnected afterwards.
        result=NavNet.stopService(NavNet.TI_NN_SERVICE_HUB_CONNECTION);
        m_logger.log(Level.INFO, "stopService, TI_NN_SERVICE_HUB_CONNECTION = "+result);
        result = NavNet.destroyOperationHandle(opHandle);
        opHandle = NavNet.createOperationHandle();
        result=NavNet.stopService(NavNet.TI_NN_SERVICE_ACTIVITY);
        m_logger.log(Level.INFO, "stopService,TI_NN_SERVICE_ACTIVITY = "+result);
        result = NavNet.destroyOperationHandle(opHandle);
        opHandle = NavNet.createOperationHandle();
        result=NavNet.stopService(NavNet.TI_NN_SCREEN_CAPTURE);
        m_logger.log(Level.INFO, "stopService,TI_NN_SCREEN_CAPTURE = "+result);
        result = NavNet.destroyOperationHandle(opHandle);
        opHandle = NavNet.createOperationHandle();
        result=NavNet.stopService(NavNet.TI_NN_SERVICE_TUNE);
        m_logger.log(Level.INFO, "stopService,TI_NN_SERVICE_TUNE = "+result);
        result = NavNet.destroyOperationHandle(opHandle);
        opHandle = NavNet.createOperationHandle();
            result = NavNet.disconnect(ch);
            m_logger.log(Level.INFO, "disconnect in startService the result = "+result);
            result = NavNet.destroyOperationHandle(opHandle);
    }
    
    /**
     * Picks the first enumerated node, connects to it on TI_NN_SERVICE_INSTALLOS, and installs the
     * OS file found beside the NavNet code location.
     */
    public static void test_install() {
        // Device OS-install scenario. The OS image path is derived from where the NavNet class was
        // loaded, one node is taken from enumeration, and installOS runs between connect and
        // disconnect.
        String OSFilePath = null;
        // getCodeSource can return null for classes without a code source; this path reads
        // getLocation from it directly.
        Class navNetClass = NavNet.class;
        ProtectionDomain pDomain = navNetClass.getProtectionDomain();
        CodeSource codeSource = pDomain.getCodeSource();
        URL libURL = codeSource.getLocation();
        // The URL path is percent-encoded ("%20" for a space); a plus sign stands for itself.
        String libPath = URLDecoder.decode(libURL.getPath().replace("+", "%2B"), StandardCharsets.UTF_8);
        // Strip the leading slash from Windows paths such as "/C:/...". The file name is appended
        // after the last separator: a class folder's path ends with one, a jar's name is cut off.
        if (libPath.startsWith("/") && libPath.length() >= 3 && libPath.charAt(2) == ':')
            libPath = libPath.substring(1);
        // Example: a decoded path "C:/app/lib/navnet.jar" has its last '/' at index 10, so
        // substring(0, 11) gives "C:/app/lib/" and the file name is appended there. A class folder
        // "C:/app/classes/" keeps its whole path.
        OSFilePath = libPath.substring(0, libPath.lastIndexOf('/')+1)+"TI-Nspire.tnc";
        opHandle = NavNet.createOperationHandle();
        m_logger.log(Level.INFO, "createOperationHandle, the result5 = "+result);
        // Enumeration reads one node only. If nodeEnumNext finds none, nh keeps whatever the
        // constructor or an earlier fill left in it.
        result=NavNet.nodeEnumInit(opHandle);
        m_logger.log(Level.INFO, " nodeEnumInit,the result6 = "+result);
        result=NavNet.nodeEnumNext(opHandle,nh);
        m_logger.log(Level.INFO, " nodeEnumNext, the result7 = "+result);
        result= NavNet.nodeEnumDone(opHandle);
        m_logger.log(Level.INFO, " nodeEnumDone,the result8 = "+result);
        result = NavNet.destroyOperationHandle(opHandle);
 
            m_logger.log(Level.INFO, "destroyOperationHandle, the result9 = "+result);
                opHandle = NavNet.createOperationHandle();
                // The connection is opened on the install service before installOS, and ch is
                // closed by the disconnect at the end.
                result = NavNet.connect(nh, NavNet.TI_NN_SERVICE_INSTALLOS, ch);
                m_logger.log(Level.INFO, "connect = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                opHandle = NavNet.createOperationHandle();
                // The OS file is taken from the location of the NavNet class, so the file named
                // above must sit in the class directory, or beside the jar, NavNet was loaded from.
                result = NavNet.installOS(nh, opHandle, OSFilePath,new IntegerBox(13000000));
                // Only the status is logged; progress reaches the code through the
                // InstallOSCallbackListener shape, but no listener is passed to this call.
                m_logger.log(Level.INFO, "installOS -43- the result = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                opHandle = NavNet.createOperationHandle();
                result = NavNet.disconnect(ch);
                m_logger.log(Level.INFO, "disconnect = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
        }
    
    /**
     * Local variant: the node comes from getLocalNode, not from enumeration. The connection uses
     * TI_NN_DEVICE_INFO.
     */
    public static void test_getNodeInfo(){
        // nInfo is filled by getNodeInfo but only the returned status is logged, not the node
        // details.
        NodeInfo nInfo= new NodeInfo();
        result = NavNet.getLocalNode(nh);
        m_logger.log(Level.INFO, "getLocalNode in startService the result = "+result);
        opHandle = NavNet.createOperationHandle();
        // The connection is made on TI_NN_DEVICE_INFO before getNodeInfo is called on the same
        // node.
        result = NavNet.connect(nh, NavNet.TI_NN_DEVICE_INFO, ch);
        m_logger.log(Level.INFO, "connect = "+result);
        result = NavNet.destroyOperationHandle(opHandle);
        opHandle = NavNet.createOperationHandle();
        result = NavNet.getNodeInfo(nh, opHandle, nInfo);
        m_logger.log(Level.INFO, "getNodeInfo = "+result);
        result = NavNet.destroyOperationHandle(opHandle);
        opHandle = NavNet.createOperationHandle();
        result = NavNet.disconnect(ch);
        m_logger.log(Level.INFO, "disconnect in nodeInfoService the result = "+result);
        result = NavNet.destroyOperationHandle(opHandle);
        
    }
    
    /**
     * Local login scenario: getLocalNode fills nh, the login service is started with lListener, a
     * connection is made to it, login runs, and then the service is stopped and the connection
     * closed.
     */
    public static void test_login()
    {
       // The status of this getLocalNode call is not stored, so result still holds init's value
       // until loginServiceStart.
       NavNet.getLocalNode(nh);
       opHandle = NavNet.createOperationHandle();
       // The login service is started before connect to TI_NN_SERVICE_LOGIN, so there is something
       // to connect to.
       result=NavNet.loginServiceStart(lListener);
       m_logger.log(Level.INFO, "loginServiceStart,the result41 = "+result);
       result = NavNet.destroyOperationHandle(opHandle);
       // This connect sits outside any operation-handle pair, unlike the steps around it.
       result = NavNet.connect(nh, NavNet.TI_NN_SERVICE_LOGIN, ch);
       m_logger.log(Level.INFO, "connect,the result4 = "+result);
       opHandle = NavNet.createOperationHandle();
       // Literal credentials are sent. The two IntegerBox arguments start at 4 and 6, and neither
       // is read afterwards.
       result=NavNet.login(nh, opHandle,"username",  "password",
                new IntegerBox(4),new IntegerBox(6));
       m_logger.log(Level.INFO, "login,the result42 = "+result);
       result = NavNet.destroyOperationHandle(opHandle);
       opHandle = NavNet.createOperationHandle();
       // The service is stopped while the connection is still open; disconnect follows as the last
       // step.
       result=NavNet.loginServiceStop();
       m_logger.log(Level.INFO, "loginServiceStop,the result43 = "+result);
       result = NavNet.destroyOperationHandle(opHandle);
       opHandle = NavNet.createOperationHandle();
       result = NavNet.disconnect(ch);
       m_logger.log(Level.INFO, "disconnect -the result47 = "+result);
       result = NavNet.destroyOperationHandle(opHandle);
        
    }
    
    /**
     * Starts and stops the message service back to back with no node, connection or traffic in
     * between, so it reports only the two statuses.
     */
    public static void test_message()  {
                opHandle = NavNet.createOperationHandle();
                result=NavNet.messageServiceStart();
                m_logger.log(Level.INFO, "MessageService Start,the result39 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                opHandle = NavNet.createOperationHandle();
                result=NavNet.messageServiceStop();
                m_logger.log(Level.INFO, "MessageServiceStop,the result40 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
    }
 
    /**
     * Device variant: the first enumerated node is used, and the connection goes to
     * TI_NN_SERVICE_SYNC, the same service as the local sync test.
     */
    public static void test_device() {
        // Device file-management scenario. It picks the first enumerated node, connects on
        // TI_NN_SERVICE_SYNC, enumerates and inspects the Examples folder, moves files each way,
        // creates and removes a folder, then repeats the operation-handle, session and sync-queue
        // calls before disconnecting.
        int len = 90;
        byte[] data = new byte[len];
        FileAttributes fa = new FileAttributes();
        opHandle = NavNet.createOperationHandle();
        m_logger.log(Level.INFO, "createOperationHandle, the result5 = "+result);
        result=NavNet.nodeEnumInit(opHandle);
        m_logger.log(Level.INFO, " nodeEnumInit,the result6 = "+result);
        result=NavNet.nodeEnumNext(opHandle,nh);
        m_logger.log(Level.INFO, " nodeEnumNext, the result7 = "+result);
        result= NavNet.nodeEnumDone(opHandle);
        m_logger.log(Level.INFO, " nodeEnumDone,the result8 = "+result);
        result = NavNet.destroyOperationHandle(opHandle);
 
            m_logger.log(Level.INFO, "destroyOperationHandle, the result9 = "+result);
        result = NavNet.connect(nh,NavNet.TI_NN_SERVICE_SYNC, ch);
        m_logger.log(Level.INFO, "connect,the result = " + result);
        opHandle = NavNet.createOperationHandle();
        // The folder is named relative with a trailing slash here, while the attribute queries
        // below use the absolute "/Examples" form.
        result=NavNet.dirEnumInit(ch, opHandle,"Examples/");
        m_logger.log(Level.INFO, "dirEnumInit,the result = "+result);
        int i = 0;
        while (result == NavNet.TI_NN_SUCCESS)
        {
            result = NavNet.dirEnumNext(opHandle, data, len, fa);
            m_logger.log(Level.INFO, "dirEnumNext,the result23 = "+result);
            // The attribute fields are logged after every call, including the final one that ends
            // the loop. i counts passes: when dirEnumInit succeeds and three entries come back
            // before a failure, i reaches 4.
            m_logger.log(Level.INFO, "fa.size = "+fa.size);
            m_logger.log(Level.INFO, "fa.date = "+fa.date);
            m_logger.log(Level.INFO, "fa.isDir = "+fa.isDirectory);
            m_logger.log(Level.INFO, "loop = "+ (++i));
        }
        result=NavNet.dirEnumDone(opHandle);
            m_logger.log(Level.INFO, "dirEnumDone,the result24 = "+result);
        result = NavNet.destroyOperationHandle(opHandle);
        
        opHandle = NavNet.createOperationHandle();
                result = NavNet.getFileAttributes(ch, opHandle, "/Examples", fa);
                m_logger.log(Level.INFO, "getFileAttributes --Examples, result = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
        opHandle = NavNet.createOperationHandle();
                result = NavNet.getFileAttributes(ch, opHandle, "/Examples/Getting Started.tns", fa);
                m_logger.log(Level.INFO, "getFileAttributes --Examples/Getting Started, result = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                 
                opHandle = NavNet.createOperationHandle();
                // Downloads to a fixed Windows drive-root path rather than to a temp file.
                result=NavNet.getFile(ch,opHandle,"/Examples/Getting Started.tns", "c:\\Getting Started.tns");
                m_logger.log(Level.INFO, "getFile = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                opHandle = NavNet.createOperationHandle();
                // The local source "file.tns" is a relative path, resolved against the process
                // working directory; the uploaded copy is deleted by the next step.
                result=NavNet.putFile(ch,opHandle,"file.tns", "/Examples/file.tns");
                m_logger.log(Level.INFO, "putFile = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                opHandle = NavNet.createOperationHandle();
                result=NavNet.deleteFile(ch,opHandle,"/Examples/file.tns");
                m_logger.log(Level.INFO, "DeleteFile = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                opHandle = NavNet.createOperationHandle();
                // /people is created and removed immediately, so the device is left without it.
                result = NavNet.mkDir(ch,opHandle,"/people");
                m_logger.log(Level.INFO, "make dir -- people -the result = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                opHandle = NavNet.createOperationHandle();
                result = NavNet.rmDir(ch,opHandle,"/people");
                m_logger.log(Level.INFO, "remove dir -- people -the result = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                // As in test, these handle-level calls run on new idle handles after the file work
                // is done.
                opHandle = NavNet.createOperationHandle();
                result = NavNet.cancelOperation(opHandle);
                m_logger.log(Level.INFO, "CancelOperationHandle, the result10 = "+result); 
                result = NavNet.destroyOperationHandle(opHandle);

                opHandle = NavNet.createOperationHandle();
                result=NavNet.continueOperation(opHandle);
                m_logger.log(Level.INFO, "ContinueOperation the result11 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

                opHandle = NavNet.createOperationHandle();
                result=NavNet.getMaxDataLength();
                if (result > 0)
                {
                m_logger.log(Level.INFO, "getMaxDataLength, the result12 = "+result);
                }
                result = NavNet.destroyOperationHandle(opHandle);
                
                 
                opHandle = NavNet.createOperationHandle();
                result=NavNet.getOperationProgress(opHandle,new IntegerBox(len));
                m_logger.log(Level.INFO, "getOpProgress,the result19 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                 
                opHandle = NavNet.createOperationHandle();
                result=NavNet.setOperationProgress(opHandle,12);
                m_logger.log(Level.INFO, "setOpProgress, the result20 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                 
                opHandle = NavNet.createOperationHandle();
                result=NavNet.getOperationResult(opHandle, new IntegerBox(0));
                m_logger.log(Level.INFO, "getOperationResult -the result30 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                opHandle = NavNet.createOperationHandle();
                result=NavNet.setOperationResult(opHandle, 0);
                m_logger.log(Level.INFO, "setOperationResult -the result31 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
 
                Context context= new Context();                
                opHandle = NavNet.createOperationHandle();
                result=NavNet.setOperationContext(opHandle, context);
                m_logger.log(Level.INFO, "setOperationContext -the result32 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

                opHandle = NavNet.createOperationHandle();
                result=NavNet.getOperationContext(opHandle,context);
                m_logger.log(Level.INFO, "getOperationContext -the result33 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
                
                opHandle = NavNet.createOperationHandle();
                result=NavNet.getSessionHandle(nh,new IntegerBox(0));
                m_logger.log(Level.INFO, "getSessionHandle -the result34 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

                opHandle = NavNet.createOperationHandle();
                result=NavNet.setSessionHandle(nh,0);
                m_logger.log(Level.INFO, "setSessionHandle -the result35 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

                
                opHandle = NavNet.createOperationHandle();
                result=NavNet.syncProcessQueue(ch,opHandle);
                m_logger.log(Level.INFO, "syncProcessQueue -the result36 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);

                opHandle = NavNet.createOperationHandle();
                result=NavNet.syncForce(nh,opHandle);
                m_logger.log(Level.INFO, "syncForce -the result37 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);


                opHandle = NavNet.createOperationHandle();
                result=NavNet.syncQueueEmpty(ch,opHandle);
                m_logger.log(Level.INFO, "syncProcessEmpty -the result38 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
        // This disconnect is not wrapped in an operation-handle pair, and NavNet.shutdown is not
        // called before main exits.
        result = NavNet.disconnect(ch);
        m_logger.log(Level.INFO, "disconnect,the result = " + result);

    }
 
    /**
     * Unlike test_getNodeInfo, the node comes from enumeration and the connection uses
     * TI_NN_SERVICE_LOGIN.
     */
    public static void test_device_getNodeInfo() {
        // Device node-info scenario. It takes one node from enumeration, connects on
        // TI_NN_SERVICE_LOGIN, requests the node info and disconnects, logging each status.
        NodeInfo nInfo = new NodeInfo();
        opHandle = NavNet.createOperationHandle();
        m_logger.log(Level.INFO, "createOperationHandle, the result5 = "+result);
        result=NavNet.nodeEnumInit(opHandle);
        m_logger.log(Level.INFO, " nodeEnumInit,the result = "+result);
        // Only the first node is read; any further nodes are left unread before nodeEnumDone.
        result=NavNet.nodeEnumNext(opHandle,nh);
        m_logger.log(Level.INFO, " nodeEnumNext, the result = "+result);
        result= NavNet.nodeEnumDone(opHandle);
        m_logger.log(Level.INFO, " nodeEnumDone,the result = "+result);
        result = NavNet.destroyOperationHandle(opHandle);
 
        m_logger.log(Level.INFO, "destroyOperationHandle, the result9 = "+result);
        opHandle = NavNet.createOperationHandle();
        result = NavNet.connect(nh, NavNet.TI_NN_SERVICE_LOGIN, ch);
        m_logger.log(Level.INFO, "connect,the result = " + result);
        result = NavNet.destroyOperationHandle(opHandle);
        opHandle = NavNet.createOperationHandle();
        // nInfo receives the device's data, but only the status code is logged.
        result = NavNet.getNodeInfo(nh, opHandle, nInfo);
        m_logger.log(Level.INFO, "getNodeInfo from device = " + result);
        result = NavNet.destroyOperationHandle(opHandle);
        
        opHandle = NavNet.createOperationHandle();
            result = NavNet.disconnect(ch);
            m_logger.log(Level.INFO, "disconnect -the result47 = "+result);
                result = NavNet.destroyOperationHandle(opHandle);
    }
   /**
    * Reads one line and parses it before init, so non-numeric input, or end of input where
    * readLine returns null, throws NumberFormatException without NavNet being initialized.
    */
   public static void main(String[] args) throws IOException{
	   System.out.println("Enter 0 for testing local startService \n"
               + "Enter 1 for testing local getNodeInfo\n"
               + "Enter 2 for testing local message service\n"
               + "Enter 3 for testing local login\n"                           
               + "Enter 4 for testing device OS installation\n"
               + "Enter 5 for testing local file management\n\n"
                           
                           
               + "Enter 6 for testing device file management\n"
               + "Enter 7 for testing device getNodeInfo ");
	   String input=stdin.readLine();
	   int testNum=Integer.parseInt(input);
	   // Runs for any parsed integer, including one outside 0 to 7, which then only prints the
	   // range message.
	   init();	  	   
	   if(testNum==0) 
	   test_startService();
	   else if(testNum==1) 
	   test_getNodeInfo();
	   else if(testNum==2)
	   test_message(); 
	   else if(testNum==3)		   
		test_login();
	   else if(testNum==4)		   
	    test_install();
	   else if(testNum==5)		   
	         test();
	   else if(testNum==6)		   
	         test_device();
	   else if(testNum==7)		   
	         test_device_getNodeInfo();
	   else
	   System.out.println("Please enter number between 0 to 7\n\n");
	   // Exits with status 0 whatever the scenario returned. Normal JVM shutdown still runs, so
	   // files marked with deleteOnExit are removed.
	   System.exit(0);
	   
           
   }
   
   
   
}
