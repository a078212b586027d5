/*
 * Client side of an RMI link to a separately launched server process. Static methods forward calls
 * to the server stub held in remoteNavnetServer and turn exceptions into result codes. The
 * exported NavNet object in navnet_client is handed to the server, which can then invoke its
 * instance methods; each of those passes the callback on to the application listener stored in a
 * static field. init must run first: it builds a random clientID, parses logging and JRE options
 * from the argument string, finds or launches the server through ConnectRMIServer and
 * startRmiServerToConnect, and then calls the server's init. Output values come back through small
 * wrapper objects and, in most methods, are copied into the caller's handles, boxes or buffers
 * only when the server reports TI_NN_SUCCESS. Static started flags and listener fields are shared
 * by the start, stop and shutdown methods, and shutdown stops whatever the flags show as running
 * before telling the server this client is leaving.
 */
package com.ti.eps.navnet;

import com.ti.eps.navnet.server.ByteArrayRmo;
import com.ti.eps.navnet.server.ConnectionHandleRmo;
import com.ti.eps.navnet.server.ContextRmo;
import com.ti.eps.navnet.server.FileAttributesRmo;
import com.ti.eps.navnet.server.IntegerBoxI;
import com.ti.eps.navnet.server.IntegerBoxRmo;
import com.ti.eps.navnet.server.NodeHandleI;
import com.ti.eps.navnet.server.NodeHandleRmo;
import com.ti.eps.navnet.server.NodeInfoI;
import com.ti.eps.navnet.server.NodeInfoRmo;
import com.ti.eps.navnet.server.RemoteNavnetServer;
import com.ti.eps.navnet.server.RemoteNavnetServerI;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The class has two roles. Its static methods are the calls the application makes. An instance,
 * exported in the constructor, is passed to the server as the ClientListener target by init,
 * startService, syncServiceStart, loginServiceStart, messageServiceRegister,
 * registerNotifyCallback and shutdown. The instance methods that declare RemoteException form the
 * callback side, and they read the static listener fields, so an incoming callback reaches
 * whichever listener was last registered through a static method.
 */
public class NavNet
        implements ClientListener
{
    /**
     * Per-instance flag, read and written only through getStatus and setStatus. It starts true for
     * each new NavNet object, and ConnectRMIServer creates a fresh object on every connection
     * attempt, so a reconnect resets it.
     */
    public boolean isNewClient = true;

    /**
     * Service ids passed as svcId to startService, stopService and connect. Only
     * TI_NN_SERVICE_MESSAGE, TI_NN_SERVICE_LOGIN and TI_NN_SERVICE_SYNC have their own branch in
     * startService; any other id goes through the single shared other-service slot.
     */
    public static final int TI_NN_SERVICE_NULL = 0x4001;
    public static final int TI_NN_SERVICE_ECHO = 0x4002;
    public static final int TI_NN_SERVICE_ADDR = 0x4003;
    public static final int TI_NN_SERVICE_TUNE = 0x4004;

    public static final int TI_NN_DEVICE_INFO    = 0x4020;
    public static final int TI_NN_SCREEN_CAPTURE = 0x4021;
    public static final int TI_NN_EVENT          = 0x4022;
    public static final int TI_NN_SHUTDOWN       = 0x4023;

    public static final int TI_NN_SCREEN_CAPTURE_RLE = 0x4024;

    public static final int TI_NN_SERVICE_ACTIVITY  = 0x4041;
    public static final int TI_NN_SERVICE_TE_MLPDEV = 0x4042;
    public static final int TI_NN_SERVICE_TE_RPC    = 0x4043;

    public static final int TI_NN_SERVICE_LOGIN     = 0x4050;
    public static final int TI_NN_SERVICE_MESSAGE   = 0x4051;

    public static final int TI_NN_SERVICE_HUB_CONNECTION = 0x4054;

    public static final int TI_NN_SERVICE_SYNC      = 0x4060;
    public static final int TI_NN_SERVICE_INSTALLOS = 0x4080;

    public static final int TI_NN_SERVICE_EXTECHO = 0x5000;

    public static final int
            TI_NN_SAMPLE_MODEL_PACKED = 0;

    public static final int TI_NN_BATTERY_UNKNOWN = -1;
    public static final int TI_NN_POWERED         = 0;
    public static final int TI_NN_BATTERY_LOW     = 1;
    public static final int TI_NN_BATTERY_OK      = 127;

    public static final int TI_NN_MAX_SERIALNUMBER_SIZE = 33;
    public static final int TI_NN_MAX_EID_SIZE          = 53;
    public static final int TI_NN_MAX_USERNAME_SIZE     = 90;
    public static final int TI_NN_MAX_PASSWORD_SIZE     = 90;
    public static final int TI_NN_MAX_NAME_SIZE         = 64;
    public static final int TI_NN_MAX_EXTENSIONS_SIZE   = 64;

    public static final int TI_NN_RUNLEVEL_BOOT   = 1;
    public static final int TI_NN_RUNLEVEL_NORMAL = 2;

    public static final int TI_NN_APPROXIMATED = 3;

    public static final int TI_NN_TI_83_PLUS                   = 115;
    public static final int TI_NN_TI_73                        = 116;
    public static final int TI_NN_PHOENIX_CAS                  = 14;
    public static final int TI_NN_PHOENIX_NON_CAS              = 30;
    public static final int TI_NN_PHOENIX_COLOR_CAS            = 15;
    public static final int TI_NN_PHOENIX_COLOR_NON_CAS        = 31;
    public static final int TI_NN_PHOENIX_CM_CAS               = 16;
    public static final int TI_NN_PHOENIX_CM_NON_CAS           = 32;
    public static final int TI_NN_DATA_COLLECTION_CRADLE_CBL3  = 13;   // Constant for data collection cradle, device id = 13

    /**
     * Result codes: the two positive values mean success or end of enumeration, and the negative
     * values are errors. Most wrappers below pass the server's code through unchanged and return
     * TI_NN_ERR_UNKNOWN when a call throws, so -2 can mean either an error reported by the server
     * or a local exception.
     */
    public static final  int TI_NN_SUCCESS = +1;
    public static final  int TI_NN_ENUM_DONE = +2;
    public static final  int TI_NN_ERR_STORAGE_FULL = -1;
    public static final  int TI_NN_ERR_UNKNOWN = -2;
    public static final  int TI_NN_ERR_VERSION = -3;
    public static final  int TI_NN_ERR_NOT_SUBSCRIBED = -4;
    public static final  int TI_NN_ERR_INVALID_SESSION = -5;
    public static final  int TI_NN_ERR_DATA_CORRUPTED = -208;
    public static final  int TI_NN_ERR_OUT_MEMORY = -256;
    public static final  int TI_NN_ERR_INVALID_CONNECTION = -257;
    public static final  int TI_NN_ERR_INCOMPLETE_TRANSACTION = -258;
    public static final  int TI_NN_ERR_NODE_UNRESPONSIVE = -259;
    public static final  int TI_NN_ERR_DATA_SIZE_EXCEEDED = -261;
    public static final  int TI_NN_ERR_NOT_SUPPORTED = -262;
    public static final  int TI_NN_ERR_INVALID_OPERATION = -263;
    public static final  int TI_NN_ERR_FILE_NOT_FOUND = -264;
    public static final  int TI_NN_ERR_ILLEGAL_ARGUMENT = -265;
    public static final  int TI_NN_ERR_OPERATION_CANCELLED = -266;
    public static final  int TI_NN_ERR_INVALID_STATE = -267;
    public static final  int TI_NN_ERR_INVALID_NODE_HANDLE = -268;
    public static final  int TI_NN_ERR_BUSY = -269;
    public static final  int TI_NN_ERR_INVALID_FILE = -270;
    public static final  int TI_NN_ERR_BATTERY = -271;
    public static final  int TI_NN_ERR_LOGIN = -272;
    public static final  int TI_NN_ERR_PROTOCOL = -273;
    /**
     * nodeEnumInit, nodeEnumNext and dirEnumNext treat both TI_NN_ENUM_DONE (+2) and this negative
     * code as the end of an enumeration, so a caller looping on those methods has to test for
     * either value.
     */
    public static final  int TI_NN_ERR_ENUM_DONE = -274;
    public static final  int TI_NN_ERR_DEST_FILE_NOT_FOUND = -275;
    public static final  int TI_NN_ERR_DEST_INVALID_FILE = -276;
    public static final  int TI_NN_ERR_FILE_NOT_ACCESSIBLE = -277;
    public static final  int TI_NN_ERR_DEST_FILE_NOT_ACCESSIBLE = -278;
    public static final  int TI_NN_ERR_PATH_EXISTS = -279;
    public static final  int TI_NN_ERR_DIR_NOT_EMPTY = -280;
    public static final  int TI_NN_INVALID_PORT = -281;
    public static final  int TI_NN_ERR_PATH_NAME_TOO_LONG = -282;
    public static final  int TI_NN_ERR_FOLDER_DEPTH = -283;
    public static final  int TI_NN_ERR_FILE_TYPE = -284;
    public static final  int TI_NN_ERR_ILLEGAL_CHAR_IN_NAME = -285;
    /**
     * init returns these two codes straight to the caller without calling shutdown, unlike its
     * other failures, so the connection to the server stays in place.
     */
    public static final  int TI_NN_ERR_MULTIPLE_CALL = -287;
    public static final  int TI_NN_ERR_MULTIPLE_CALL_DIFFERENT_PROCESS = -288;

    public static final int TI_NN_SYNCTYPE_GET = 1;
    public static final int TI_NN_SYNCTYPE_PUT = 2;
    public static final int TI_NN_SYNCTYPE_RENAME = 3;
    public static final int TI_NN_SYNCTYPE_DELETE = 4;
    public static final int TI_NN_SYNCTYPE_COPY = 5;
    public static final int TI_NN_SYNCTYPE_MKDIR = 6;
    public static final int TI_NN_SYNCTYPE_RMDIR = 7;
    public static final int TI_NN_SYNCTYPE_DIR_ENUM = 8;
    public static final int TI_NN_SYNCTYPE_PROCESS_QUEUE = 9;
    public static final int TI_NN_SYNCTYPE_EMPTY_QUEUE = 10;

    public static final int TI_NN_MIN_DATA_SIZE              = 200;

    public static final int TI_NN_MAX_OPERATION_PROGRESS = 10000;

    public static final int TI_NN_KEYPAD_TYPE_NATIVE = 0x01;
    public static final int TI_NN_KEYPAD_TYPE_TOUCHPAD = 0x04;
    public static final int TI_NN_KEYPAD_TYPE_UNKNOWN = 0xFF;

    public static final int TI_NN_CRADLE_ATTACHED_FALSE = 0x00;
    public static final int TI_NN_CRADLE_ATTACHED_TRUE = 0x01;
    public static final int TI_NN_CRADLE_ATTACHED_UNKNOWN = 0xFF;

    public static final int TI_NN_CRADLE_TYPE_WIRELESS_ONEUSB = 0x00;
    public static final int TI_NN_CRADLE_TYPE_DATACOLLECTION_CBL3 = 0x01;
    public static final int TI_NN_CRADLE_TYPE_UNKNOWN = 0xFF;

    /**
     * Transport ids returned by getCurrentTransport. That wrapper logs any value above zero as
     * success, so USB (1) and wireless (2) log at FINE, while TI_NN_TRANSPORT_NONE (0) is logged
     * as a failure warning even though it is returned unchanged.
     */
    public static final int TI_NN_TRANSPORT_NONE     = 0x00;
    public static final int TI_NN_TRANSPORT_USB      = 0x01;
    public static final int TI_NN_TRANSPORT_WIRELESS = 0x02;

    /**
     * Client-side codes added to the shared ones. init returns TI_RMI_ERR_CONNECT_FAIL when no
     * server could be reached and TI_NN_ERR_INIT_FAIL when opening the log file or the remote init
     * fails. shutdown turns a server reply of TI_NN_LAST_CLIENT_SHUTDOWN into TI_NN_SUCCESS.
     */
    public static final int TI_RMI_ERR_CONNECT_FAIL = -301;
    public static final int TI_NN_LAST_CLIENT_SHUTDOWN = -303;
    public static final int TI_NN_ERR_INIT_FAIL = -304;

    /**
     * Set by shutdown once the remote shutdown call returns, and cleared by a successful init.
     */
    public static boolean isShutdown = false;

    /**
     * Shared logger for the whole client. init sets its level from the -d and -da options, INFO by
     * default, and attaches a file handler when -l is given. Each message gets clientID prepended
     * by hand; the formatter does not add it.
     */
    public static Logger m_logger = Logger.getLogger(NavNet.class.getName());

    /**
     * Exported callback object, created by ConnectRMIServer and passed to the server calls that
     * register or unregister this client. A new object replaces it on each ConnectRMIServer call.
     */
    private static NavNet navnet_client = null;
    /**
     * Server stub found by Naming.lookup in ConnectRMIServer or startRmiServerToConnect. It stays
     * null until one of those lookups succeeds, so init has to finish its connection step before
     * any other static method can reach the server.
     */
    private static RemoteNavnetServerI remoteNavnetServer = null;

    /**
     * Application listeners, one per kind of callback. Each callback method checks its field for
     * null and logs a warning instead of forwarding when nothing is registered. appServiceCallback
     * serves the shared other-service slot, and appGMessageCallback serves TI_NN_SERVICE_MESSAGE.
     */
    private static NodeNotificationListener appNodeNotifyCallback = null;
    private static ServiceCallbackListener appServiceCallback = null;
    private static ServiceCallbackListener appGMessageCallback = null;
    /**
     * Each started flag is raised before the remote start call and cleared on failure. shutdown
     * reads the flags to decide which services to stop, and clears them.
     */
    private static boolean otherServiceStarted = false;
    /**
     * Id of the service in the single other-service slot. shutdown passes it to the server's
     * stopService, and the static stopService resets it to 0 when it stops that slot.
     */
    private static int otherServiceID;
    /**
     * Listener for messageCallback. messageServiceRegister sets it only after the server accepts
     * the registration, and messageServiceStop clears it. It is kept apart from
     * appGMessageCallback, which belongs to TI_NN_SERVICE_MESSAGE.
     */
    private static MessageCallbackListener appMessageCallback = null;
    private static boolean gmsgServiceStarted = false;
    private static SyncCallbackListener appSyncCallback = null;
    private static boolean  syncServiceStarted = false;
    private static LoginCallbackListener appLoginCallback = null;
    private static boolean loginServiceStarted = false;

    private static int bound_counter = 0;

    // id to differentiate different processes in the log
    private static String clientID = "ClientID";

    /**
     * Folder prefix taken from the -l option, ending in a separator when the value contained one.
     * It is null until an init call sees -l. It prefixes both the rotating client log files and
     * the crash file name built in getExecArray.
     */
    private static String logPath = null;
    /**
     * Path given with -r, used to find the java executable that launches the server. getJrePath
     * appends the executable name to this field in place, so after a launch the field holds the
     * full executable path rather than the folder.
     */
    private static String jrePath = "";

    /**
     * Executable names chosen by getJrePath: JAVA on Mac OS, JAVA_EXE on any other system.
     */
    private static final String JAVA_EXE = "java.exe";
    private static final String JAVA = "java";

    /**
     * lockclientID serialises the one-time random suffix on clientID, and isclientIDlocked records
     * that the suffix was added, so later init calls in the same process keep the same id in the
     * log.
     */
    private static Object lockclientID = new Object();
    private static boolean isclientIDlocked = false;

    /**
     * File handler created when -l is parsed, with logfileCreated recording that it exists. A
     * later init removes and closes it before opening a new one, and shutdown closes it on both
     * its normal path and its exception path.
     */
    private static FileHandler handler;
    private static boolean logfileCreated=false;
    /**
     * Temp file path set by startRmiServerToConnect, one fixed path on Mac OS and another on any
     * other system. That method deletes the file once every connection attempt has failed.
     */
    private static String tempFileName;

    /**
     * Log formatter for the client's log files. Each record becomes one output line holding the
     * timestamp, the level, the source class and method in brackets, and the message, ended by CR
     * LF whatever the platform.
     */
    static class MessageFormatFormatter extends Formatter
    {

        /**
         * Pattern indexes match the argument array built in format. For example, a record at INFO
         * from NavNet.init with message m prints as the date and time in yyyy/MM/dd HH:mm:ss.SSS
         * form, then INFO [com.ti.eps.navnet.NavNet init]: m. The message goes in as it stands,
         * because record parameters are not substituted.
         */
        private final static MessageFormat messageFormat = new MessageFormat("{0,date,yyyy/MM/dd HH:mm:ss.SSS} {1} [{2} {3}]: {4}\r\n");

        @Override
        public String format(LogRecord record)
        {
            // Slots 0 to 4 feed placeholders {0} to {4}. The millisecond time is wrapped in a Date
            // so that the date format element can apply to it.
            Object[] arguments = new Object[6];
            arguments[0] = new Date(record.getMillis());
            arguments[1] = record.getLevel();
            arguments[2] = record.getSourceClassName();
            arguments[3] = record.getSourceMethodName();
            arguments[4] = record.getMessage();
            return messageFormat.format(arguments);
        }
    }

    /**
     * Exports this object on port 0, which lets RMI pick a free port, so the server can invoke the
     * callback methods once the object is passed to it in init or the other registration calls.
     */
    public NavNet() {
        try {
            UnicastRemoteObject.exportObject(this, 0);
        } catch (RemoteException e) {
        }
    }

    /**
     * Copies each field from the server-filled NodeInfoI wrapper into the caller's NodeInfo, then
     * logs the wireless details at FINE. Every field read calls getNodeInfo on the wrapper again.
     * If copying throws, the error is logged, the fields not yet reached keep their previous
     * values, and the logging below still runs on whatever was copied.
     */
    private static void setNodeInfo(NodeInfo info, NodeInfoI info_rmo)
    {
        m_logger.log(Level.FINE, "Setting Node info...");
        try
        {
            info.battery      = info_rmo.getNodeInfo().battery;
            info.boot1Version = info_rmo.getNodeInfo().boot1Version;
            info.boot2Version = info_rmo.getNodeInfo().boot2Version;

            info.charging     = info_rmo.getNodeInfo().charging;
            info.clockSpeed   = info_rmo.getNodeInfo().clockSpeed;

            info.deviceCode = info_rmo.getNodeInfo().deviceCode;
            info.electronicId = info_rmo.getNodeInfo().electronicId;

            info.fileExtensions = info_rmo.getNodeInfo().fileExtensions;
            info.hardwareVersion = info_rmo.getNodeInfo().hardwareVersion;

            info.name = info_rmo.getNodeInfo().name;
            info.osExtensions = info_rmo.getNodeInfo().osExtensions;

            info.ram = info_rmo.getNodeInfo().ram;
            info.ramAvailable = info_rmo.getNodeInfo().ramAvailable;

            info.runLevel = info_rmo.getNodeInfo().runLevel;
            info.screen = info_rmo.getNodeInfo().screen;

            info.serialNumber = info_rmo.getNodeInfo().serialNumber;

            info.storage = info_rmo.getNodeInfo().storage;
            info.storageAvailable = info_rmo.getNodeInfo().storageAvailable;

            info.version = info_rmo.getNodeInfo().version;

            info.keypadType = info_rmo.getNodeInfo().keypadType;
            info.rechargeableBatteryCapacity = info_rmo.getNodeInfo().rechargeableBatteryCapacity;
            info.rechargeableBatteryCharging = info_rmo.getNodeInfo().rechargeableBatteryCharging;

            info.cradleAttached = info_rmo.getNodeInfo().cradleAttached;
            info.cradleType = info_rmo.getNodeInfo().cradleType;
            info.cradleBatteryCapacity = info_rmo.getNodeInfo().cradleBatteryCapacity;
            info.cradleBatteryCharging = info_rmo.getNodeInfo().cradleBatteryCharging;

            info.cradleID = info_rmo.getNodeInfo().cradleID;
            info.mac = info_rmo.getNodeInfo().mac;
            info.ssid = info_rmo.getNodeInfo().ssid;
            info.connected = info_rmo.getNodeInfo().connected;
            info.chargingbay = info_rmo.getNodeInfo().chargingbay;
            info.RSSI = info_rmo.getNodeInfo().RSSI;
            info.ip = info_rmo.getNodeInfo().ip;
            info.wireless_type = info_rmo.getNodeInfo().wireless_type;

        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "setNodeInfo Exception, message = " + e.getMessage().toString());
        }
        // Formats the first six mac entries as two lowercase hex digits each, joined by colons, so
        // entries 0, 26 and 127 print as 00, 1a and 7f. The array must hold at least six entries.
        // This step is outside the try above, so an exception here leaves setNodeInfo and is
        // caught in getNodeInfo.
        String mac = String.format("%02x:%02x:%02x:%02x:%02x:%02x", info.mac[0], info.mac[1], info.mac[2], info.mac[3], info.mac[4], info.mac[5]);
        String connected;
        // A connected value of 1 is reported as wireless; any other value, 0 included, is reported
        // as USB.
        if (info.connected == 1)
            connected = String.format("By Wireless");
        else
            connected = String.format("By USB");
        m_logger.log(Level.FINE, "Node info complete.");
        m_logger.log(Level.FINE, "WirelessID:      " + info.cradleID);
        m_logger.log(Level.FINE, "Wireless Mac:    " + mac);
        m_logger.log(Level.FINE, "AP SSID:         " + info.ssid);
        m_logger.log(Level.FINE, "Connected:       " + connected);
        m_logger.log(Level.FINE, "In Charging Bay: " + info.chargingbay);
        m_logger.log(Level.FINE, "Signal:          " + info.RSSI);
        m_logger.log(Level.FINE, "Wireless Type:   " + info.wireless_type);
        // Prints ip as four bytes, most significant first, so the value 0x0A000105 prints as
        // 10.0.1.5. Masking each shifted value with 0xFF stops the sign of the top byte from
        // spreading into the first number.
        m_logger.log(Level.FINE, "IP:              " + ((info.ip >> 24) & 0xFF) + "." + ((info.ip >> 16) & 0xFF) + "." + ((info.ip >> 8) & 0xFF) + "." + (info.ip & 0xFF));
    }

    // Build the command line used to launch the RMI server process
    private static String[] getExecArray(String command, String jarFile, String[] argsArray)
    {
        // Builds the argument array for launching the server JVM. It holds eight fixed entries
        // (the java command, four JVM options, the classpath flag, the jar and the main class)
        // followed by the caller's arguments. With two entries in argsArray the result has ten
        // entries, the last two being those arguments unchanged.
        int numberOfTokens = argsArray.length;

        DateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
        Date today = Calendar.getInstance().getTime();
        String reportDate = df.format(today);

        // The timestamp uses the format yyyyMMdd-HHmmss, so each launch gets its own crash file at
        // one-second resolution. Without -l it is named relative to the server's working folder.
        String crashLog = (logPath == null ? "" : logPath) + "NN-crash-" + reportDate + ".log";
        // Sized for the eight fixed entries written below plus the caller's arguments. Adding a
        // fixed entry means raising the 8 as well, or the arraycopy runs past the end.
        String execArray[] = new String[numberOfTokens + 8];
        int i = 0;
        execArray[i++] = command;
        // Sends the JVM's fatal error report to crashLog instead of the default file name.
        execArray[i++] = "-XX:ErrorFile=" + crashLog;
        // Asks the JVM to run ProcessCrash.bat if a fatal error occurs.
        execArray[i++] = "-XX:OnError=ProcessCrash.bat";
        // java.rmi.server.hostname sets the host name written into the stubs the server exports,
        // here localhost, so calls made through those stubs go to the loopback address.
        execArray[i++] = "-Djava.rmi.server.hostname=localhost";
        execArray[i++] = "-Djava.rmi.server.useLocalHostname=true";
        execArray[i++] = "-cp";
        execArray[i++] = jarFile;
        // Main class of the launched JVM. It is loaded from jarFile, which startRmiServerToConnect
        // derives from the code source of this same class.
        execArray[i++] = "com.ti.eps.navnet.server.RemoteNavnetServer";
        // The caller's arguments follow the main class, so they reach the server's main method
        // rather than the JVM.
        System.arraycopy(argsArray, 0, execArray, i, numberOfTokens);
        StringBuffer logStr = new StringBuffer(" Client init: exec[" + execArray.length + "]:");
        for (i=0; i<execArray.length; i++) {
            logStr.append(" [" + i + "]="+execArray[i]);
        }
        m_logger.log(Level.INFO, clientID + logStr.toString());
        return execArray;
    }

    /**
     * Takes the client app arguments and converts them into an array of arguments. If any quotes are included in the input argument,
     * array will contain the contents within those arguments as well.
     * <br>Example
     * <br>Input: java Appmux -t "C:\Program Files" 10 5
     * <br>Output: array['java', 'Appmux', '-t', 'C:\Program Files', '10', '5']
     *
     * @param args The client app arguments
     * @return An array containing the values of each command line arguments
     */
    public static String[] createArrayFromArgs(String args)
    {
        // Splits on whitespace but keeps quoted runs together. Traced for -l "C:\My Logs" -d5: -l
        // is taken as it is. The token "C:\My opens a quote without closing it, so the delimiter
        // switches to the quote to read up to the closing quote, then back to whitespace to pick
        // up the closing quote itself. With the quotes removed the entry is C:\My Logs, and -d5
        // follows. An empty string gives an empty array.
        StringTokenizer argsTokenizer = new StringTokenizer(args);
        List<String> argsList = new ArrayList<String>();
        String currentToken = "";
        while (argsTokenizer.hasMoreTokens())
        {
            // The delimiter set is passed on every call because nextToken with a delimiter
            // argument keeps that set for later calls; without this the set would stay on the
            // quote after a quoted run. A token that opens a quote with more text after it but no
            // closing quote makes the second nextToken below throw NoSuchElementException.
            currentToken = argsTokenizer.nextToken(" \t\n\r\f");
            // if the beginning contains a " and it doesn't finish with one, get the contents of " - "
            if (currentToken.contains("\"") && argsTokenizer.hasMoreTokens() && !currentToken.endsWith("\""))
            {
                // get "... portion
                currentToken = currentToken + argsTokenizer.nextToken("\"");
                // get ...\" "
                currentToken = currentToken + argsTokenizer.nextToken(" \t\n\r\f");
            }
            // Remove all " from the token
            currentToken = currentToken.replaceAll("\"", "");
            // Add the current token to the list of arguments
            argsList.add(currentToken);

        }
        return argsList.toArray(new String[0]);
    }

    //Create/Launch a RMI Server if one has not yet been created
    //args: parsed arguments from client to pass on when creating server
    private static boolean startRmiServerToConnect(String server, String args)
    {
        // Launches the server JVM from the jar that holds RemoteNavnetServer, then polls
        // Naming.lookup until a server answers, storing the stub in remoteNavnetServer. It returns
        // false if the launch throws or if all 126 lookups fail. The server argument is the name
        // tried first.
        Process p = null;
        try
        {
            m_logger.log(Level.INFO, clientID + "Try to execute the server launcher...");
            // The jar to launch is the one this client loaded RemoteNavnetServer from. URL.getPath
            // returns that location still URL-encoded, which is why it is decoded below.
            Class serverClass = RemoteNavnetServer.class;
            ProtectionDomain pDomain = serverClass.getProtectionDomain();
            CodeSource codeSource = pDomain.getCodeSource();
            URL libURL = codeSource.getLocation();
            String libExePath = libURL.getPath();

            String os = null;
            boolean isMac = false;
            // os.name is matched on its Mac OS prefix; every other value takes the Runtime.exec
            // branch below.
            os = System.getProperty ("os.name");
            if(os.startsWith("Mac OS"))
            {
                isMac = true;
                m_logger.log(Level.INFO, clientID + "THIS IS Mac OS!!!");
                tempFileName = "/tmp/appmux246.txt";
            }

            // Client arguments are split with createArrayFromArgs, so a quoted value containing
            // spaces reaches the server as a single argument.
            String argsArray[] = createArrayFromArgs(args);
            String jarFile = URLDecoder.decode(libExePath.replace("+", "%2B"), "UTF-8");    // Decode the URL path so that '%20' becomes a space and '+' stays
            // getJrePath appends java or java.exe to the -r folder. When init saw no -r option,
            // jrePath is empty and getJrePath throws StringIndexOutOfBoundsException, which the
            // catch below logs before returning false.
            String javaExeFile = getJrePath(isMac);
            // The server cannot be launched without a java executable
            if(javaExeFile == null || javaExeFile.isEmpty())
            {
                throw new IllegalArgumentException("JRE must be specified");
            }
            m_logger.log(Level.INFO, clientID + "-> Java.exe Path = " + javaExeFile);
            m_logger.log(Level.INFO, clientID + "-> Navnet Jar Path = " + jarFile);

            if (isMac)
            {
                // ProcessBuilder is used here so that JAVA_ARCH can be set in the child's
                // environment only; the client's own environment does not change.
                ProcessBuilder pb =  new ProcessBuilder(getExecArray(javaExeFile, jarFile, argsArray));
                Map<String, String> env = pb.environment();
                env.put("JAVA_ARCH", "i386");
                p = pb.start();
                m_logger.log(Level.INFO, clientID + " AppMux Server has been launched on Mac");
            }
            else {
                tempFileName = "c:\\a2p4p6mux.txt";
                // Strip the leading '/' from Windows paths such as /C:/...
                if(jarFile.startsWith("/") && jarFile.length()>=3 && jarFile.charAt(2) == ':')
                {
                    // Decoded code source paths on Windows look like /C:/..., so the leading slash
                    // is dropped when a colon sits at index 2. For example /C:/My%20Apps/x+y.jar
                    // decodes above to /C:/My Apps/x+y.jar and becomes C:/My Apps/x+y.jar here.
                    // Paths without a drive letter are left as they are.
                    jarFile = jarFile.substring(1);
                }
                // Force RMI server to use LOCALHOST only:
                m_logger.log(Level.INFO, clientID + " Force RMI server to use LOCALHOST for PC");
                // Runtime.exec receives the argument array directly, so paths with spaces stay
                // single arguments without any quoting.
                p = Runtime.getRuntime().exec(getExecArray(javaExeFile, jarFile, argsArray));
                m_logger.log(Level.INFO, clientID + " AppMux Server has been launched on PC");
            }
        }
        catch (Exception exec_e)
        {
            m_logger.log(Level.SEVERE, clientID + "Fail to execute the launcher!");
            m_logger.log(Level.SEVERE, clientID + exec_e.getMessage());
            return false;
        }

        m_logger.log(Level.INFO, clientID + "Start threads to read Stdout and Stderr");

        // p is always set by the time control gets here, because each launch path either assigns
        // it or throws into the catch above. Both runnables receive the process before any lookup
        // is tried.
        Thread tstdout = new Thread(new OutputReaderStdout(p));
        tstdout.start();
        Thread tstderr = new Thread(new OutputReaderStderr(p));
        tstderr.start();

       // Creating / Launching RMI Server done, attempt to connect to newly created Server/other servers running on other ports
        String[] ServerList = {
            "//localhost:25003/RemoteNavnetServer",
            "//localhost:25004/RemoteNavnetServer",
            "//localhost:25005/RemoteNavnetServer",
            server};

        // Lookup name for the current attempt: the server argument for the first attempts, then an
        // entry taken from ServerList.
        String ServerName = server;
        int serverListSize = ServerList.length;
        // connectCounter rises only when a lookup fails. Attempts 0 to 5 wait one second and retry
        // the server argument. Attempts 6 to 125 cycle through the four list entries 30 times with
        // no wait. At 126 the temp file is deleted and false is returned, so at most 126 lookups
        // are made.
        int connectCounter = 0;
        int maxDefaultAttempts = 6;
        int maxListAttempts = 30;


        // The loop has no exit condition; it ends only through one of the returns inside it.
        do
        {
            try
            {
                // try the default name once a second for the first attempts, then cycle through the server list
                if (connectCounter < maxDefaultAttempts)
                {
                    // sleep for 1 second
                    Thread.sleep(1000);
                }
                else if (connectCounter < maxDefaultAttempts + maxListAttempts * serverListSize)
                {
                    // For example, connectCounter 6 gives (6-6)%4 = 0, the 25003 entry. 7 gives
                    // 25004. 9 gives index 3, the server argument itself. 10 wraps back to 25003.
                    ServerName = ServerList[(connectCounter - maxDefaultAttempts) % serverListSize];
                }
                else
                {
                    // Finish try to remove temp file and return false
                    File toDeleteFile = new File(tempFileName);
                    // File.delete returns false when the file is absent, so a missing temp file
                    // does not throw here.
                    toDeleteFile.delete();
                    m_logger.log(Level.SEVERE, clientID + "Failed to connect to RMI server.");
                    return false;
                }

                m_logger.log(Level.INFO, clientID + "Attempting to connect to server: " + ServerName);
                // The cast succeeds only for an object that implements RemoteNavnetServerI. A
                // ClassCastException lands in the generic catch and counts as a failed attempt,
                // like the two RMI errors.
                remoteNavnetServer = (RemoteNavnetServerI) Naming.lookup(ServerName);
                m_logger.log(Level.INFO, clientID + "Client Lookup Success.  Client connected to Server: " + ServerName);
                return true;
            }
            catch (ConnectException ce)
            {
                connectCounter++;
                m_logger.log(Level.INFO, clientID + "Failed on server lookup with connection error for " + ServerName + " (counter = " + connectCounter + ")");
            }
            catch (NotBoundException be)
            {
                connectCounter++;
                m_logger.log(Level.INFO, clientID + "Failed on server lookup with bounding error for " + ServerName + " (counter = " + connectCounter + ")");
            }
            catch (Exception ex)
            {
                connectCounter++;
                m_logger.log(Level.SEVERE, clientID + "ERROR on RMI server lookup for " + ServerName + " (" + p + ") (counter = " + connectCounter + ")");
                m_logger.log(Level.SEVERE, clientID + ex.getMessage());
            }
        } while (true);
    }


    /**
     * Finds a running server at the default registry port 1099, or starts one. A lookup that fails
     * with ConnectException or NotBoundException leads startRmiServerToConnect to launch a server;
     * any other exception waits 500 ms and does the same. When a server is found, the method also
     * waits while that server's isServerDying returns true.
     */
    public static boolean ConnectRMIServer(String args)
    {
        String serverName = "//localhost:1099/RemoteNavnetServer";
        m_logger.log(Level.INFO, clientID + "AppMux Client Trying to connect to Remote Navnet Server: " + serverName);

        try
        {
            // A new exported callback object is made on every call, before any lookup, so
            // navnet_client is set even when the server is launched later.
            navnet_client = new NavNet();
            // LocateRegistry.getRegistry returns a reference without contacting the registry, so
            // it cannot detect a missing server. The Naming.lookup below is the first real
            // contact.
            LocateRegistry.getRegistry();
            m_logger.log(Level.INFO, clientID + "Client: We got registry!");
            // Every ConnectRMIServer call waits two seconds before its first lookup.
            Thread.sleep(2000);
            remoteNavnetServer = (RemoteNavnetServerI) Naming.lookup(serverName);
            m_logger.log(Level.INFO, clientID + "Client Lookup Success.  Client connected to Server: " + serverName);

            try
            {
                int i;
                // Checks once a second, up to 60 times, while isServerDying returns true. If it
                // turns false after 3 checks, i is 3 and the method returns true with the same
                // stub. If all 60 checks return true, i ends at 60 and the method returns false.
                for (i = 0; i < 60 && remoteNavnetServer.isServerDying(); i++)
                {
                    Thread.sleep(1000);
                }
                if (i == 60)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
            catch (Exception ce)
            {
                // A failed remote call during the wait is treated as the old server having gone,
                // and the name is looked up again. If that lookup throws, the exception leaves
                // this inner catch and is handled by the outer catches, which may launch a new
                // server.
                m_logger.log(Level.INFO, clientID + "Old server died, try to reconnect the new one.");
                remoteNavnetServer = (RemoteNavnetServerI) Naming.lookup(serverName);
                m_logger.log(Level.INFO, clientID + "Client Lookup Success.  Client connected to Server: " + serverName);
                return true;
            }
        }
        catch (ConnectException ce)
        {
            // ConnectException means nothing answered at port 1099, and NotBoundException means a
            // registry answered without the name bound. Both lead to launching a server.
            m_logger.log(Level.INFO, clientID + "ConnectionException, server is not started");
            if (!startRmiServerToConnect(serverName,args))
            {
                return false;
            }
            m_logger.log(Level.INFO, clientID + "RMI Client successfully connected to RMI Navnet server");
            return true;
        }
        catch (NotBoundException be)
        {
           m_logger.log(Level.INFO, clientID + "NotBoundException, server is not started");
           if (!startRmiServerToConnect(serverName,args))
            {
                return false;
            }
            m_logger.log(Level.INFO, clientID + "RMI Client successfully connected to RMI Navnet server");
            return true;
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "ConnectRMIServer: Something wrong with the client process");
            m_logger.log(Level.SEVERE, clientID + e.getMessage());
            try
            {
                // Try one more time after 500ms
                Thread.sleep(500);
                // This second try launches a server directly, without another lookup, so only the
                // polling inside startRmiServerToConnect decides the result.
                m_logger.log(Level.SEVERE, clientID + "ConnectRMIServer: Try one more time to startRmiServer...");
                if (!startRmiServerToConnect(serverName,args))
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
            catch (Exception ce)
            {
                m_logger.log(Level.SEVERE, clientID + "ConnectRMIServer: Client process exception again!");
                m_logger.log(Level.SEVERE, clientID + e.getMessage());
                return false;
            }
        }
    }

    /**
     * Remote-callable accessor for isNewClient on this instance; setStatus below is its writer.
     */
    public boolean getStatus() throws RemoteException
    {
        return isNewClient;
    }

    public void setStatus(boolean new_status) throws RemoteException
    {
        isNewClient=new_status;
    }

    /**
     * Sets up logging and connects the client. The args string is scanned for -l (log folder), -d
     * and -da (log level) and -r (JRE folder), and the -r part is removed before args goes to the
     * server launch and to the server's init. Returns TI_NN_SUCCESS, one of the two multiple-call
     * codes, TI_RMI_ERR_CONNECT_FAIL or TI_NN_ERR_INIT_FAIL. A malformed option can instead throw
     * out of init.
     */
    public static int init(String args)
    {
        try
        {
            boolean isLogLevelSet = false;
            int index = 0;

            // The lock stops two threads calling init at once from both appending a suffix.
            synchronized (lockclientID)
            {
                if(!isclientIDlocked)
                {
                    Random generator = new Random();
                    // nextInt(9999) gives 0 to 9998, so the first init turns clientID into, for
                    // example, ClientID4821: with the trailing colon and space that serve as the
                    // log prefix.
                    int random = generator.nextInt(9999);
                    clientID = clientID + Integer.toString(random) + ": ";
                    isclientIDlocked = true;
                }
            }

            if(!args.isEmpty())
                args.toLowerCase();

            // parse the log parameters
            if(args.contains("-l"))
            {
                // For example, -l "C:\logs\client.log" gives logPath "C:\logs\". The value is the
                // text between the first two quotes after -l, cut after its last backslash or,
                // failing that, its last slash; a value with neither is kept whole and used as a
                // file name prefix. -l must be followed by a quoted value. Without two quotes the
                // substring calls throw, and only IOException is caught below.
                logPath = args.substring(args.indexOf("-l"));
                logPath = logPath.substring(logPath.indexOf("\"")+1);
                logPath = logPath.substring(0, logPath.indexOf("\""));

                if(logPath.contains("\\"))
                    logPath = logPath.substring(0, logPath.lastIndexOf("\\")+1);
                else if(logPath.contains("/"))
                    logPath = logPath.substring(0, logPath.lastIndexOf("/")+1);

                if(logPath!=null)
                {
                    // In the file pattern, %g is the generation number. Limit 0 means no size
                    // limit, and count 6 keeps appmuxClient0.log to appmuxClient5.log. A handler
                    // opened without append starts a fresh generation 0 and shifts the older files
                    // up. A handler from an earlier init is detached and closed first.
                    if(logfileCreated)
                    {
                        m_logger.removeHandler(handler);
                        handler.close();
                    }
                    handler = new FileHandler(logPath+"appmuxClient%g.log", 0, 6);
                    handler.setFormatter(new MessageFormatFormatter());
                    logfileCreated=true;
                }
            }

            if(args.contains("-d"))
            {
                // For -d the level text runs from just after -d up to the next hyphen; with -d35
                // -r "x" it is 35 followed by a space. Any 5 in that text selects FINE and marks
                // the level as set, which stops the INFO default below from overriding it. Because
                // -da also contains -d, an argument -da8 yields the text a8 here and is then
                // handled by the -da branch.
                index = args.indexOf("-d");

                String s = args.substring(index+2);

                if(s.contains("-"))
                {
                    index = s.indexOf("-");
                    s = s.substring(0,index);
                }

                for(index=0;index<s.length();index++)
                {
                    char loglevel=s.charAt(index);

                    if(loglevel=='5')
                    {
                        m_logger.setLevel(Level.FINE);
                        isLogLevelSet=true;
                        break;
                    }
                }
            }
            // -da takes exactly one character after it. 0 to 8 map to OFF, SEVERE, WARNING, INFO,
            // CONFIG, FINE, FINER, FINEST and ALL, so -da2 sets WARNING and overrides a -d5
            // choice. Any other character leaves a -d5 choice in place and otherwise sets INFO. If
            // -da ends the string, charAt throws, and since only IOException is caught the
            // exception leaves init.
            if(args.contains("-da"))
            {
                index = args.indexOf("-da");
                char loglevel=args.charAt(index+3);

                switch(loglevel)
                {
                    case '0':
                        m_logger.setLevel(Level.OFF);
                        break;
                    case '1':
                        m_logger.setLevel(Level.SEVERE);
                        break;
                    case '2':
                        m_logger.setLevel(Level.WARNING);
                        break;
                    case '3':
                        m_logger.setLevel(Level.INFO);
                        break;
                    case '4':
                        m_logger.setLevel(Level.CONFIG);
                        break;
                    case '5':
                        m_logger.setLevel(Level.FINE);
                        break;
                    case '6':
                        m_logger.setLevel(Level.FINER);
                        break;
                    case '7':
                        m_logger.setLevel(Level.FINEST);
                        break;
                    case '8':
                        m_logger.setLevel(Level.ALL);
                        break;
                    default:
                        if(isLogLevelSet==false)
                        {
                            m_logger.setLevel(Level.INFO);
                        }
                        break;
                }
            }
            else
            {
                if(isLogLevelSet==false)
                {
                    m_logger.setLevel(Level.INFO);
                }
            }

            if(args.contains("-r"))
            {
                // -r is parsed like -l: the buffer is cut to start at -r, then past the first
                // quote, then before the next quote, leaving the quoted text. For -r "C:\Java\bin"
                // that gives C:\Java\bin. Without a quote pair after -r, the last delete receives
                // -1 and throws, which escapes init because only IOException is caught.
                StringBuffer jreBuffer = new StringBuffer(args);
                jreBuffer.delete(0, jreBuffer.indexOf("-r"));
                jreBuffer.delete(0, (jreBuffer.indexOf("\"") + 1));
                jreBuffer.delete(jreBuffer.indexOf("\""), jreBuffer.length());
                jrePath = jreBuffer.toString();
                // A missing folder is only logged; init carries on with the path as given. The
                // option is then cut out of args by matching -r, one space and the quoted path
                // exactly, so different spacing leaves it in the arguments sent to the server.
                if (!new File(jrePath).exists())
                {
                    m_logger.log(Level.SEVERE,"jre path does not exist in: " + jrePath);
                }

                // Remove the -r option
                args = args.replace("-r \""+jrePath+"\"", "");
            }

            if(logfileCreated)
            {
                // The handler passes every level, leaving the filtering to the logger level chosen
                // above. It is attached only after parsing, so messages logged during parsing,
                // such as the missing JRE warning, do not reach the new file.
                handler.setLevel(Level.FINEST);

                // add logging handlers
                m_logger.addHandler(handler);
            }
        }
        catch (IOException e)
        {
            // Reached when the FileHandler for -l cannot be opened; init returns before any
            // connection attempt.
            m_logger.log(Level.SEVERE, clientID + "init exception." );
            m_logger.log(Level.SEVERE, clientID + e.getMessage().toString() );
            return TI_NN_ERR_INIT_FAIL;
        }

        // The logged args no longer contain a -r option that matched the removal above.
        m_logger.log(Level.INFO, clientID + "Client init: args = " + args);
        m_logger.log(Level.INFO, clientID + "Client init: logpath = " + logPath);


        // Runs on each init call, after option parsing and before the connection attempt.
        ShutdownHooks.init_shutdownhook();

        m_logger.log(Level.INFO, clientID + "Client init: shutdown hook initiated.");

        try
        {
            if(ConnectRMIServer(args))
            {
                m_logger.log(Level.INFO, clientID + "Client init: calling remoteNavnetServer.init");
                // args, with its -r part removed, and the exported callback object go to the
                // server's init.
                int ret = remoteNavnetServer.init(args, navnet_client);

                if(ret==TI_NN_SUCCESS)
                {
                    m_logger.log(Level.FINE, clientID + "Client init: remoteNavnetServer.init success." );
                    // Cleared only on this path. A failure below goes through shutdown, which sets
                    // it to true.
                    isShutdown = false;
                    return TI_NN_SUCCESS;
                }
                else if (ret == TI_NN_ERR_MULTIPLE_CALL)
                {
                    m_logger.log(Level.SEVERE, clientID + "Client init: multiple calls to remoteNavnetServer.init in the same process." );
                    return ret;
                }
                else if (ret == TI_NN_ERR_MULTIPLE_CALL_DIFFERENT_PROCESS)
                {
                    m_logger.log(Level.SEVERE, clientID + "Client init: multiple calls to remoteNavnetServer.init in different processes." );
                    return ret;
                }

                // Any other code counts as a failed init. shutdown stops whatever the started
                // flags show and tells the server this client is leaving, and its result is
                // dropped in favour of TI_NN_ERR_INIT_FAIL.
                m_logger.log(Level.SEVERE, clientID + "Client init: remoteNavnetServer.init failed: ret = " + ret);
                shutdown();
                return TI_NN_ERR_INIT_FAIL;
            }

            m_logger.log(Level.SEVERE, clientID + "Client init: Failed to connect to AppMux server");
            // Reached when neither the default lookup nor a launched server could be reached.
            return TI_RMI_ERR_CONNECT_FAIL;
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID +  "Client init exception.");
            m_logger.log(Level.SEVERE, clientID +  e.getMessage().toString() );
            return TI_NN_ERR_INIT_FAIL;
        }
    }

    /**
     * Tears down in a fixed order. It unregisters the notify callback, stops the other, message,
     * sync and login services whose started flags are set, then calls the server's shutdown with
     * this client's callback object. An exception at any step skips the rest, is logged, and still
     * ends in TI_NN_SUCCESS after the log file is closed.
     */
    public static int shutdown()
    {
        try
        {
            int ret;

            m_logger.log(Level.INFO, clientID + "Client shutdown...");

            m_logger.log(Level.FINE, clientID + "Client shutdown: Unregister notify callback...");

            // Unregister notification before call ShutDown
            remoteNavnetServer.unregisterNotifyCallback(navnet_client);

            // Each started flag is cleared as its service is stopped, so a later init starts
            // the services afresh.
            if(otherServiceStarted)
            {
                // Each flag is cleared before its stop call, so a stop that throws still leaves
                // the flag false.
                otherServiceStarted=false;
                remoteNavnetServer.stopService(otherServiceID);
            }

            if(gmsgServiceStarted)
            {
                gmsgServiceStarted=false;
                remoteNavnetServer.stopService(TI_NN_SERVICE_MESSAGE);
            }

            if(syncServiceStarted)
            {
                syncServiceStarted=false;
                // The sync service is stopped through the server's syncServiceStop with the
                // TI_NN_SERVICE_SYNC id, not through stopService.
                remoteNavnetServer.syncServiceStop(TI_NN_SERVICE_SYNC);
            }

             if(loginServiceStarted)
            {
                loginServiceStarted=false;
                remoteNavnetServer.loginServiceStop();
            }

            m_logger.log(Level.INFO, clientID +  "Client shutdown: remoteNavnetServer.shutdown..." );
            ret = remoteNavnetServer.shutdown( navnet_client );
            // Set as soon as the server call returns, whatever code it returned.
            isShutdown = true;
            if(ret==TI_NN_SUCCESS)
            {
                m_logger.log(Level.INFO, clientID +  "Client shutdown: remoteNavnetServer.shutdown success -- server still running" );
            }
            else if(ret==TI_NN_LAST_CLIENT_SHUTDOWN)
            {
                m_logger.log(Level.INFO, clientID +  "Client shutdown: remoteNavnetServer.shutdown success -- Last Client Shutdown -- Server will exit" );
                // The last-client code is reported to the caller as TI_NN_SUCCESS, so both normal
                // outcomes look the same.
                ret=TI_NN_SUCCESS;
            }
            else
            {
                m_logger.log(Level.WARNING, clientID +  "Client shutdown: remoteNavnetServer.shutdown failed: ret = " + ret );
            }

            // The handler is closed but stays attached to the logger; a later init with -l removes
            // it before opening a new one.
            if(logfileCreated)
            {
                handler.close();
            }

            return ret;
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID +  "Client shutdown exception.");
            m_logger.log(Level.SEVERE, clientID +  e.getMessage().toString() );
            if(logfileCreated)
            {
                handler.close();
            }
            return TI_NN_SUCCESS;
        }
    }

    /**
     * Starts a service whose callbacks reach the given listener. TI_NN_SERVICE_LOGIN and
     * TI_NN_SERVICE_SYNC are refused with TI_NN_ERR_UNKNOWN without contacting the server, since
     * loginServiceStart and syncServiceStart handle those. TI_NN_SERVICE_MESSAGE has its own flag
     * and listener, and any other id shares one slot. The listener is stored only after the server
     * reports success, or at once when the slot is already in use.
     */
    public static int startService(int svcId, Context context, ServiceCallbackListener listener)
    {
        try
        {
            int ret;

            switch(svcId)
            {
                case TI_NN_SERVICE_LOGIN:
                    ret = TI_NN_ERR_UNKNOWN;
                    break;

                case TI_NN_SERVICE_MESSAGE:

                    // A second start of the message service does not call the server again; it
                    // only replaces the listener and reports success.
                    if (gmsgServiceStarted)
                    {
                        m_logger.log(Level.WARNING, clientID + "Client startService: Message service already started.");
                        appGMessageCallback = listener;
                        ret=TI_NN_SUCCESS;
                    }
                    else
                    {
                        gmsgServiceStarted=true;

                        m_logger.log(Level.INFO, clientID + "Client startService: Starting message service." );
                        ret = remoteNavnetServer.startService(svcId, context, navnet_client);

                        if(ret==TI_NN_SUCCESS)
                        {
                            appGMessageCallback = listener;
                            m_logger.log(Level.FINE, clientID + "Client startService success." );
                        }
                        else
                        {
                            gmsgServiceStarted=false;
                            m_logger.log(Level.WARNING, clientID + "Client startService fail: ret = " + ret );
                        }
                    }
                    break;

                case TI_NN_SERVICE_SYNC:
                    ret = TI_NN_ERR_UNKNOWN;
                    break;

                default:

                    // The slot holds one service at a time. If TI_NN_SERVICE_ACTIVITY is running
                    // and TI_NN_SERVICE_TE_RPC is then requested, the server is not called, the
                    // listener is replaced and otherServiceID becomes the TI_NN_SERVICE_TE_RPC id,
                    // so shutdown later stops that id.
                    if (otherServiceStarted)
                    {
                        m_logger.log(Level.SEVERE, clientID + "Client startService: Other service already started.");
                        appServiceCallback = listener;
                        otherServiceID = svcId;
                        ret=TI_NN_SUCCESS;
                    }
                    else
                    {
                        otherServiceStarted=true;

                        m_logger.log(Level.INFO, clientID + "Client startService: Starting other service = " +svcId );
                        ret = remoteNavnetServer.startService(svcId, context, navnet_client);

                        if(ret==TI_NN_SUCCESS)
                        {
                            appServiceCallback = listener;
                            otherServiceID=svcId;
                            m_logger.log(Level.FINE, clientID + "Client startService success." );
                        }
                        else
                        {
                            otherServiceStarted=false;
                            m_logger.log(Level.WARNING, clientID + "Client startService fail: ret = " + ret );
                        }
                    }
                    break;
            }
            return ret;
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client startService exception." );
            m_logger.log(Level.SEVERE, clientID + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Stops the message service or the service in the shared slot. The server is called only when
     * the matching flag is set; otherwise TI_NN_SUCCESS is returned. Either way the listener is
     * cleared, and for the shared slot otherServiceID goes back to 0. The server is asked to stop
     * svcId, not otherServiceID.
     */
    public static int stopService(int svcId)
    {
        int ret=TI_NN_SUCCESS;

        try
        {
            if (svcId == TI_NN_SERVICE_MESSAGE)
            {
                m_logger.log(Level.INFO, clientID + "Client stopService: Stopping message service." );
                if(gmsgServiceStarted)
                {
                    gmsgServiceStarted=false;
                    ret = remoteNavnetServer.stopService(svcId);
                }
                appGMessageCallback = null;
            }
            else
            {
                m_logger.log(Level.INFO, clientID + "Client stopService: Stopping service svcId = " + svcId );
                if(otherServiceStarted)
                {
                    otherServiceStarted=false;
                    ret = remoteNavnetServer.stopService(svcId);
                }
                appServiceCallback = null;
                otherServiceID = 0;
            }

            return ret;
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID +  "Client stopService exception." );
            m_logger.log(Level.SEVERE, clientID +  e.getMessage().toString() );
            return TI_NN_ERR_UNKNOWN;
        }
    }

    //Connect
    public static int connect(NodeHandle nodeHandle, int svcId, ConnectionHandle connectionHandle)
    {
        try
        {
            int ret;

            // The caller's handle is wrapped so that the server can return the new connection in
            // the wrapper. Its pointer is copied into connectionHandle only on success, so a
            // failed connect leaves the handle untouched.
            ConnectionHandleRmo ch_rmo = new ConnectionHandleRmo();
            ch_rmo.setConnectionHandle(connectionHandle);
            ret = remoteNavnetServer.connect(nodeHandle, svcId, ch_rmo);
            if (ret == TI_NN_SUCCESS)
            {
                m_logger.log(Level.FINEST, clientID + "Client connect: connect success." );
                connectionHandle.setCPtr(ch_rmo.getConnectionHandle().getCPtr());
            }
            else
                m_logger.log(Level.WARNING, clientID + "Client connect: connect fail. ret = " + ret);
            return ret;
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client connect exception." );
            m_logger.log(Level.SEVERE, clientID + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Passes the handle to the server without a wrapper; nothing is read back into it.
     */
    public static int disconnect(ConnectionHandle connectionHandle)
    {
        try
        {
            m_logger.log(Level.FINEST, clientID + "Client disconnect:" );
            int ret = remoteNavnetServer.disconnect(connectionHandle);

            if (ret == TI_NN_SUCCESS)
                m_logger.log(Level.FINEST, clientID + "navnet disconnect: success");
            else
                m_logger.log(Level.WARNING, clientID +  "navnet disconnect: fail, ret = " + ret);
            return ret;
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client disconnect Exception." );
            m_logger.log(Level.SEVERE, clientID + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * The size queries below return the server's value directly, or TI_NN_ERR_UNKNOWN (-2) if the
     * call throws, so a caller must treat a negative result as an error rather than as a size.
     */
    public static int getMaxDataLength()
    {
        try
        {
            return remoteNavnetServer.getMaxDataLength();
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client getMaxDataLength Exception." );
            m_logger.log(Level.SEVERE, clientID + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    public static int getMaxPktSize()
    {
        try
        {
            return remoteNavnetServer.getMaxPktSize();
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client getMaxPktSize: Exception = " + e.getMessage().toString() );
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * The node and connection variants follow the same rule, each taking the handle whose limit is
     * wanted.
     */
    public static int getNodeMaxDataLength(NodeHandle nodeHandle)
    {
        try
        {
            return remoteNavnetServer.getNodeMaxDataLength(nodeHandle);
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client getNodeMaxDataLength Exception." );
            m_logger.log(Level.SEVERE, clientID + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    public static int getNodeMaxPktSize(NodeHandle nodeHandle)
    {
        try
        {
            return remoteNavnetServer.getNodeMaxPktSize(nodeHandle);
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client getNodeMaxPktSize: Exception = " + e.getMessage().toString() );
            return TI_NN_ERR_UNKNOWN;
        }
    }

    public static int getConnMaxDataLength(ConnectionHandle connectionHandle)
    {
        try
        {
            return remoteNavnetServer.getConnMaxDataLength(connectionHandle);
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID +  "Client getConnMaxDataLength: Exception = " + e.getMessage().toString() );
            return TI_NN_ERR_UNKNOWN;
        }
    }

    public static int getConnMaxPktSize(ConnectionHandle connectionHandle)
    {
        try
        {
            return remoteNavnetServer.getConnMaxPktSize(connectionHandle);
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client getConnMaxPktSize: Exception = " + e.getMessage().toString() );
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * length is passed separately from data so the server is told how many bytes to take; data is
     * not checked against it here.
     */
    public static int write(ConnectionHandle connectionHandle, byte[] data, int length)
    {
        try
        {
            m_logger.log(Level.FINEST, clientID + "Client write: length = " + length);

            return remoteNavnetServer.write(connectionHandle, data, length);
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client write: Exception = " + e.getMessage().toString() );
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * On entry length holds the buffer size to request, and 0 leaves the wrapper at its default
     * size. On success length is set to the number of bytes received, and that many bytes are
     * copied into data. With length 64 and a 10-byte reply, length becomes 10 and data[0] to
     * data[9] are overwritten. data must hold at least the returned length, or the copy throws and
     * TI_NN_ERR_UNKNOWN is returned.
     */
    public static int read(ConnectionHandle connectionHandle, long timeout, byte[] data, IntegerBox length)
    {
        try
        {
            ByteArrayRmo data_rmo = new ByteArrayRmo();
            IntegerBoxRmo len_rmo = new IntegerBoxRmo();

            if(length.getValue() != 0)
                data_rmo.setArraySize(length.getValue());
            data_rmo.createArray();
            data_rmo.setByteArray(data);
            len_rmo.setIntegerBox(length);
            int ret = remoteNavnetServer.read(connectionHandle, timeout, data_rmo, len_rmo);
            if (ret == TI_NN_SUCCESS)
            {
                length.setValue(len_rmo.getIntegerBox().getValue());
                m_logger.log(Level.FINEST, clientID + "Client read: read success. length = " + length.getValue());
                for (int i=0; i<length.getValue(); i++)
                    data[i] = data_rmo.getByteArray()[i];
            }
            else
            {
                m_logger.log(Level.WARNING, clientID + "Client read: read fail. ret = " + ret);
            }
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client read: Exception = " + e.getMessage().toString() );
            return TI_NN_ERR_UNKNOWN;
        }
    }


    /**
     * Both handles are wrapped. On success each caller object receives the pointer the server
     * wrote into its wrapper, so the connection handle can change as well as the node handle.
     */
    public static int getNodeHandle(ConnectionHandle connectionHandle, NodeHandle nodeHandle)
    {
        try
        {
            ConnectionHandleRmo ch_rmo = new ConnectionHandleRmo();
            NodeHandleRmo nh_rmo = new NodeHandleRmo();
            ch_rmo.setConnectionHandle(connectionHandle);
            nh_rmo.setNodeHandle(nodeHandle);
            int ret = remoteNavnetServer.getNodeHandle(ch_rmo, nh_rmo);
            if (ret == TI_NN_SUCCESS)
            {
                m_logger.log(Level.FINE, clientID + "Client getNodeHandle: success" );
                connectionHandle.setCPtr(ch_rmo.getConnectionHandle().getCPtr());
                nodeHandle.setCPtr(nh_rmo.getNodeHandle().getCPtr());
            }
            else
            {
                m_logger.log(Level.WARNING, clientID + "Client getNodeHandle: fail. ret = " + ret );
            }

            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client getNodeHandle: Exception = " + e.getMessage().toString() );
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * svcId is an out-parameter, updated only when the server returns TI_NN_SUCCESS.
     */
    public static int getRemoteServiceId(ConnectionHandle connectionHandle, IntegerBox svcId)
    {
        try
        {
            IntegerBoxRmo svcId_rmo = new IntegerBoxRmo();
            svcId_rmo.setIntegerBox(svcId);
            int ret = remoteNavnetServer.getRemoteServiceId(connectionHandle, svcId_rmo);
            if (ret == TI_NN_SUCCESS)
            {
                svcId.setValue(svcId_rmo.getIntegerBox().getValue());
                m_logger.log(Level.FINE, clientID + "Client getRemoteServiceId: success svcId = "+svcId.getValue());
            }
            else
            {
                m_logger.log(Level.WARNING,  clientID + "Client getRemoteServiceId: failed ret = " + ret);
            }
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client getRemoteServiceId: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Fills nodeHandle with the pointer the server returns when it reports success; on failure the
     * handle keeps its previous pointer.
     */
    public static int getLocalNode(NodeHandle nodeHandle)
    {
        try
        {
            NodeHandleI nh_rmo = new NodeHandleRmo();
            nh_rmo.setNodeHandle(nodeHandle);
            int ret = remoteNavnetServer.getLocalNode(nh_rmo);
            if (ret == TI_NN_SUCCESS)
            {
                m_logger.log(Level.FINE, clientID + "Client getLocalNode: success." );
                nodeHandle.setCPtr(nh_rmo.getNodeHandle().getCPtr());
            }
            else
            {
                m_logger.log(Level.WARNING, clientID + "Client getLocalNode: failed ret = " + ret );
            }
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client getLocalNode: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Unlike most wrappers, this one judges success by a positive value. Any result above zero is
     * logged as success and zero or below as a failure, and the value is returned unchanged.
     */
    public static int getLocalAddress()
    {
        try
        {
            int ret = remoteNavnetServer.getLocalAddress();
            if (ret > 0)
            {
                m_logger.log(Level.FINE, clientID + "Client getLocalAddress: success.");
            }
            else
            {
                m_logger.log(Level.WARNING, clientID + "Client getLocalAddress: fail. ret = " + ret);
            }
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client getLocalAddress: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Forwards to the server and logs success at INFO rather than FINE.
     */
    public static int loadConnectors()
    {
        try
        {
            int ret = remoteNavnetServer.loadConnectors();
            if (ret == TI_NN_SUCCESS)
                m_logger.log(Level.INFO, clientID + "Client loadConnectors: success." );
            else
                m_logger.log(Level.WARNING, clientID + "Client loadConnectors: fail. ret = " + ret);
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client loadConnectors: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Returns the server's handle object, or null if the call throws, rather than an error code,
     * so callers must check for null before passing it to the operation methods.
     */
    public static OpHandle createOperationHandle()
    {
        try
        {
            m_logger.log(Level.FINE, clientID + "Client createOperationHandle." );
            return remoteNavnetServer.createOperationHandle();
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client createOperationHandle: Exception = " + e.getMessage().toString());
            return null;
        }
    }

    /**
     * destroyOperationHandle, cancelOperation and continueOperation only forward the handle and
     * log the server's code.
     */
    public static int destroyOperationHandle(OpHandle opHandle)
    {
        try
        {
            int ret = remoteNavnetServer.destroyOperationHandle(opHandle);
            if (ret == TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID + "Client destroyOperationHandle: success." );
            else
                m_logger.log(Level.WARNING, clientID + "Client destroyOperationHandle fail ret = " + ret );
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client destroyOperationHandle: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    public static int cancelOperation(OpHandle opHandle)
    {
        try
        {
            int ret = remoteNavnetServer.cancelOperation(opHandle);
            if (ret == TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID + "Client cancelOperation: success." );
            else
                m_logger.log(Level.WARNING, clientID +  "Client cancelOperation: fail. ret = " + ret);
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client cancelOperation: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    public static int continueOperation(OpHandle opHandle)
    {
        try
        {
            int ret = remoteNavnetServer.continueOperation(opHandle);
            if (ret == TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID + "Client continueOperation: success." );
            else
                m_logger.log(Level.WARNING, clientID + "Client continueOperation: fail. ret = " + ret );
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client continueOperation: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * value is updated only on success; after a failure code or an exception it keeps what the
     * caller put in it.
     */
    public static int getOperationProgress(OpHandle opHandle, IntegerBox value)
    {
        try
        {
            IntegerBoxRmo value_rmo = new IntegerBoxRmo();
            value_rmo.setIntegerBox(value);
            int ret = remoteNavnetServer.getOperationProgress(opHandle,value_rmo);
            if (ret == TI_NN_SUCCESS)
            {
                value.setValue(value_rmo.getIntegerBox().getValue());
                m_logger.log(Level.FINE, clientID + "Client getOperationProgress: success." );
            }
            else
                m_logger.log(Level.WARNING, clientID + "Client getOperationProgress: fail. ret = " + ret );
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID +  "Client getOperationProgress: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * setOperationProgress and setOperationResult send a plain int, and nothing is read back.
     */
    public static int setOperationProgress(OpHandle opHandle, int value)
    {
        try
        {
            int ret = remoteNavnetServer.setOperationProgress(opHandle,value);
            if (ret == TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID + "Client setOperationProgress: success." );
            else
                m_logger.log(Level.WARNING, clientID + "Client setOperationProgress: fail. ret =" + ret );
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client setOperationProgress: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * result is updated only on success, through the same wrapper pattern as getOperationProgress.
     */
    public static int getOperationResult(OpHandle opHandle, IntegerBox result)
    {
        try
        {
            IntegerBoxRmo result_rmo = new IntegerBoxRmo();
            result_rmo.setIntegerBox(result);
            int ret = remoteNavnetServer.getOperationResult(opHandle, result_rmo);
            if (ret == TI_NN_SUCCESS)
            {
                result.setValue(result_rmo.getIntegerBox().getValue());
                m_logger.log(Level.FINE, clientID + "Client getOperationResult: success." );
            }
            else
                m_logger.log(Level.WARNING, clientID + "Client getOperationResult: fail. ret = " + ret);
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client getOperationResult: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    public static int setOperationResult(OpHandle opHandle, int result)
    {
        try
        {
            int ret = remoteNavnetServer.setOperationResult(opHandle,result);
            if (ret == TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID + "Client setOperationResult: success." );
            else
                m_logger.log(Level.WARNING, clientID + "Client setOperationResult: fail. ret = " + ret);
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client setOperationResult: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * The context is sent without a wrapper; getOperationContext below is the method that reads a
     * context back.
     */
    public static int setOperationContext(OpHandle opHandle, Context context)
    {
        try
        {
            int ret = remoteNavnetServer.setOperationContext(opHandle, context);
            if (ret == TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID + "Client setOperationContext: success." );
            else
                m_logger.log(Level.WARNING, clientID + "Client setOperationContext: fail. ret = " + ret);
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client setOperationContext: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * On success only the context's pointer is copied back; no other state of the caller's Context
     * is touched here.
     */
    public static int getOperationContext(OpHandle opHandle, Context context)
    {
        try
        {
            ContextRmo context_rmo = new ContextRmo();
            context_rmo.setContext(context);
            int ret = remoteNavnetServer.getOperationContext(opHandle, context_rmo);
            if (ret == TI_NN_SUCCESS)
            {
                context.setCPtr(context_rmo.getContext().getCPtr());
                m_logger.log(Level.FINE, clientID + "Client getOperationContext: success." );
            }
            else
                m_logger.log(Level.WARNING, clientID + "Client getOperationContext: fail. ret = " + ret );
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client getOperationContext: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }

    }

    /**
     * Logs the two done codes at FINE, like success, and returns every code unchanged, so the
     * caller tells success from done by the value.
     */
    public static int nodeEnumInit(OpHandle opHandle)
    {
        try
        {
            int ret = remoteNavnetServer.nodeEnumInit(opHandle);
            if (ret == TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID + "Client nodeEnumInit: success." );
            else if (ret == TI_NN_ENUM_DONE ||  ret == TI_NN_ERR_ENUM_DONE)
                m_logger.log(Level.FINE, clientID + "Client nodeEnumInit: Done");
            else
                m_logger.log(Level.WARNING, clientID + "Client nodeEnumInit: fail. ret = " + ret);
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client nodeEnumInit: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Unlike the other out-parameter wrappers, the node handle is copied back on the two done
     * codes as well as on success, so after the last entry nodeHandle holds whatever pointer the
     * server left in the wrapper. A caller can repeat this until either done code appears and then
     * call nodeEnumDone.
     */
    public static int nodeEnumNext(OpHandle opHandle, NodeHandle nodeHandle)
    {
        try
        {
            NodeHandleRmo nh_rmo = new NodeHandleRmo();
            nh_rmo.setNodeHandle(nodeHandle);
            int ret = remoteNavnetServer.nodeEnumNext(opHandle, nh_rmo);
            if (ret == TI_NN_SUCCESS  ||  ret == TI_NN_ENUM_DONE  ||  ret == TI_NN_ERR_ENUM_DONE)
            {
                m_logger.log(Level.FINE, clientID + "Client nodeEnumNext: success." );
                nodeHandle.setCPtr(nh_rmo.getNodeHandle().getCPtr());
            }
            else
            {
                m_logger.log(Level.WARNING, clientID + "Client nodeEnumNext: fail. ret = " + ret );
            }
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client nodeEnumNext: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    public static int nodeEnumDone(OpHandle opHandle)
    {
        try
        {
            int ret = remoteNavnetServer.nodeEnumDone(opHandle);
            if (ret == TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID + "Client nodeEnumDone: success." );
            else
                m_logger.log(Level.WARNING, clientID + "Client nodeEnumDone: fail. ret = " + ret);
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client nodeEnumDone: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Returns false both when the server reports the node unresponsive and when the call throws,
     * so the caller sees the two cases as one.
     */
    public static boolean isNodeResponsive(NodeHandle nodeHandle)
    {
        try
        {
            m_logger.log(Level.FINE, clientID + "Client isNodeResponsive:" );
            return remoteNavnetServer.isNodeResponsive(nodeHandle);
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client isNodeResponsive: Exception = " + e.getMessage().toString());
            return false;
        }
    }

    public static int syncForce(NodeHandle nodeHandle, OpHandle opHandle)
    {
        try
        {
            int ret = remoteNavnetServer.syncForce(nodeHandle, opHandle);
            if (ret==TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID +  "Client syncForce: success." );
            else
                m_logger.log(Level.WARNING, clientID + "Client syncForce: fail. ret = " + ret);

            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client syncForce: Exception = " + e.getMessage().toString());
            return  TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * A null listener is rejected before any state changes. If the service is already started, the
     * server is not called and only the listener is replaced. Otherwise the flag is raised before
     * the remote start and lowered again on a failure code, and an exception lowers it and clears
     * the listener. serviceId, incomingRoot and outgoingRoot go to the server unchanged.
     */
    public static int syncServiceStart(int serviceId, String incomingRoot, String outgoingRoot, SyncCallbackListener listener)
    {
        try
        {
            int ret;

            if (listener==null)
            {
                m_logger.log(Level.SEVERE, clientID + "Client syncServiceStart error. Null listener pointer." );
                return TI_NN_ERR_UNKNOWN;
            }

            if (syncServiceStarted)
            {
                appSyncCallback = listener;
                m_logger.log(Level.FINE, clientID + "Client syncServiceStart: service already started." );
                ret = TI_NN_SUCCESS;
            }
            else
            {
                syncServiceStarted=true;

                ret = remoteNavnetServer.syncServiceStart(serviceId, incomingRoot, outgoingRoot, navnet_client);
                if (ret == TI_NN_SUCCESS)
                {
                    m_logger.log(Level.FINE, clientID + "Client syncServiceStart success." );
                    appSyncCallback = listener;
                }
                else
                {
                    syncServiceStarted=false;
                    m_logger.log(Level.WARNING, clientID + "Client syncServiceStart fail: ret = " + ret);
                }
            }

            return ret;
        }
        catch(Exception e)
        {
            syncServiceStarted=false;
            appSyncCallback = null;

            m_logger.log(Level.SEVERE, clientID + "Client syncServiceStart: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * When the service was started, the flag and listener are cleared before the server call, so a
     * stop that throws still leaves the client side stopped. When it was not started, only the
     * listener is cleared and TI_NN_SUCCESS is returned without contacting the server.
     */
    public static int syncServiceStop(int serviceId)
    {
        try
        {
            if (syncServiceStarted)
            {
                syncServiceStarted=false;
                appSyncCallback = null;

                int ret = remoteNavnetServer.syncServiceStop(serviceId);

                if (ret == TI_NN_SUCCESS)
                    m_logger.log(Level.FINE, clientID + "Client syncServiceStop: success." );
                else
                    m_logger.log(Level.WARNING, clientID + "Client syncServiceStop: fail. ret = " + ret);

                return ret;
            }

            appSyncCallback = null;
            return TI_NN_SUCCESS;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client syncServiceStop: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * syncProcessQueue and syncQueueEmpty forward the connection and operation handles and return
     * the server's code.
     */
    public static int syncProcessQueue(ConnectionHandle connectionHandle, OpHandle opHandle)
    {
        try
        {
            int ret = remoteNavnetServer.syncProcessQueue(connectionHandle, opHandle);
            if( ret==TI_NN_SUCCESS )
            {
                m_logger.log(Level.FINE, clientID + "Client syncProcessQueue: success." );
            }
            else
            {
                m_logger.log(Level.WARNING, clientID + "Client syncProcessQueue: fail. ret = " + ret);
            }

            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client syncProcessQueue: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    public static int syncQueueEmpty(ConnectionHandle connectionHandle, OpHandle opHandle)
    {
        try
        {
            int ret = remoteNavnetServer.syncQueueEmpty(connectionHandle, opHandle);
            if (ret==TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID + "Client syncQueueEmpty: success." );
            else
                m_logger.log(Level.WARNING, clientID + "Client syncQueueEmpty: fail. ret = " + ret);

            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client syncQueueEmpty: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * The file wrappers from here to copyFile share one shape. Connection and operation handles
     * plus path strings go to the server unchanged, the code comes back as it is, and an exception
     * becomes TI_NN_ERR_UNKNOWN. Argument order follows each name: putFile takes the local path
     * first, getFile the remote path first.
     */
    public static int putFile(ConnectionHandle connectionHandle, OpHandle opHandle, String localAbsolutePath, String remoteNodePath)
    {
        try
        {
            int ret = remoteNavnetServer.putFile(connectionHandle, opHandle, localAbsolutePath, remoteNodePath);
            if (ret==TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID + "Client putFile: success." );
            else
                m_logger.log(Level.WARNING, clientID + "Client putFile: fail. ret = " + ret);
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client putFile: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    public static int getFile(ConnectionHandle connectionHandle, OpHandle opHandle, String remoteNodePath, String localAbsolutePath)
    {
        try
        {
            int ret = remoteNavnetServer.getFile(connectionHandle, opHandle, remoteNodePath, localAbsolutePath);
            if (ret==TI_NN_SUCCESS)
            {
                    m_logger.log(Level.FINE, clientID + "Client getFile: success." );
            }
            else
            {
                    // On failure the log also records the connection pointer and the remote path,
                    // which ties the error to a particular transfer.
                    m_logger.log(Level.WARNING, clientID + "Client getFile: failed: ret="+ret+" connHnd="+connectionHandle.getCPtr() + " remotePath="+ remoteNodePath);
            }
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client getFile: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    public static int mkDir(ConnectionHandle connectionHandle, OpHandle opHandle, String folderName)
    {
        try
        {
            int ret = remoteNavnetServer.mkDir(connectionHandle, opHandle, folderName);
            if (ret==TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID +  "Client mkDir: success." );
            else
                m_logger.log(Level.WARNING, clientID +  "Client mkDir: fail. ret = " + ret );
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID +  "Client mkDir: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    public static int rmDir(ConnectionHandle connectionHandle, OpHandle opHandle, String folderName)
    {
        try
        {
            int ret = remoteNavnetServer.rmDir(connectionHandle, opHandle, folderName);
            if (ret==TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID +   "Client rmDir: success." );
            else
                m_logger.log(Level.WARNING, clientID + "Client rmDir: fail. ret =" + ret );
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client rmDir: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    public static int deleteFile(ConnectionHandle connectionHandle, OpHandle opHandle, String remoteNodePath)
    {
        try
        {
            int ret = remoteNavnetServer.deleteFile(connectionHandle, opHandle, remoteNodePath);
            if (ret==TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID + "Client deleteFile: success." );
            else
                m_logger.log(Level.WARNING, clientID +  "Client deleteFile: fail. ret = " + ret   );
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID +  "Client deleteFile: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Paths are given old then new, in the same order as the server call; copyFile below uses the
     * same order.
     */
    public static int rename(ConnectionHandle connectionHandle, OpHandle opHandle, String oldRemoteNodePath, String newRemoteNodePath)
    {
        try
        {
            int ret = remoteNavnetServer.rename(connectionHandle, opHandle, oldRemoteNodePath, newRemoteNodePath);
            if (ret==TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID + "Client rename: success." );
            else
                m_logger.log(Level.WARNING, clientID + "Client rename: fail. ret = " + ret);
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client rename: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    public static int copyFile(ConnectionHandle connectionHandle, OpHandle opHandle, String oldRemoteNodePath, String newRemoteNodePath)
    {
        try
        {
            int ret = remoteNavnetServer.copyFile(connectionHandle, opHandle, oldRemoteNodePath, newRemoteNodePath);
            if (ret==TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID +  "Client copyFile: success." );
            else
                m_logger.log(Level.WARNING, clientID + "Client copyFile: fail. ret = " + ret  );
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client copyFile: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
   }

    // Initialize Folder Extraction
    public static int dirEnumInit(ConnectionHandle connectionHandle, OpHandle opHandle, String remoteFolder)
    {
        // Starts a folder listing on the operation handle; dirEnumNext reads entries from it and
        // dirEnumDone ends it. The folder is logged after the call returns.
        try
        {
            int ret = remoteNavnetServer.dirEnumInit(connectionHandle, opHandle, remoteFolder);
            m_logger.log(Level.FINE, clientID +  "client dirEnumInit: remoteFolder = " + remoteFolder);
            if (ret==TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID +  "Client dirEnumInit: success." );
            else
                m_logger.log(Level.WARNING, clientID + "Client dirEnumInit: fail. ret = " + ret);
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client dirEnumInit: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    // Returns TI_NN_SUCCESS while another folder entry is available, or an enum-done code when there are no more.
    public static int dirEnumNext(OpHandle opHandle, byte[] dirEntryName, int length, FileAttributes fileAttributes)
    {
        try
        {
            // Reads one entry into dirEntryName and fileAttributes. length is both the wrapper's
            // buffer size and the count copied back: on success length bytes are copied, not just
            // the bytes of the name. dirEntryName and the server's array must both hold at least
            // length bytes, or the copy throws and TI_NN_ERR_UNKNOWN is returned. On a done code
            // or a failure neither argument is changed here.
            ByteArrayRmo dirEntryName_rmo = new ByteArrayRmo();
            FileAttributesRmo fa_rmo = new FileAttributesRmo();

            dirEntryName_rmo.setArraySize(length);
            dirEntryName_rmo.createArray();
            dirEntryName_rmo.setByteArray(dirEntryName);
            fa_rmo.setFileAttributes(fileAttributes);
            m_logger.log(Level.FINE, clientID +  "client dirEnumNextis called.");
            int ret = remoteNavnetServer.dirEnumNext(opHandle, dirEntryName_rmo, length, fa_rmo);
            if (ret==TI_NN_SUCCESS)
            {
                m_logger.log(Level.FINEST, clientID +  "Client dirEnumNext: success." );
                // The four attribute fields are copied one by one, so a field added to
                // FileAttributes needs its own copy here and in getFileAttributes.
                fileAttributes.setDate(fa_rmo.getFileAttributes().getDate());
                fileAttributes.setFlags(fa_rmo.getFileAttributes().getFlags());
                fileAttributes.setIsDirectory(fa_rmo.getFileAttributes().isDirectory());
                fileAttributes.setSize(fa_rmo.getFileAttributes().getSize());
                for (int i=0; i<length; i++)
                    dirEntryName[i] = dirEntryName_rmo.getByteArray()[i];
            }
            else if (ret==TI_NN_ENUM_DONE || ret==TI_NN_ERR_ENUM_DONE)
                m_logger.log(Level.FINE, clientID +  "Client dirEnumNext: Enum is Done.");
            else
                m_logger.log(Level.WARNING, clientID +  "Client dirEnumNext: failed ret = "+ret);

            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID +  "Client dirEnumNext: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    public static int dirEnumDone(OpHandle opHandle)
    {
        try
        {
            int ret = remoteNavnetServer.dirEnumDone(opHandle);
            if (ret==TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID +  "Client dirEnumDone: success." );
            else
                m_logger.log(Level.WARNING, clientID + "Client dirEnumDone: fail. ret = " + ret );
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID +  "Client dirEnumDone: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * fileAttributes is filled only on success, with the same four fields as dirEnumNext.
     */
    public static int getFileAttributes(ConnectionHandle connectionHandle, OpHandle opHandle, String remoteNodePath, FileAttributes fileAttributes)
    {
        try
        {
            FileAttributesRmo fa_rmo = new FileAttributesRmo();
            fa_rmo.setFileAttributes(fileAttributes);
            int ret = remoteNavnetServer.getFileAttributes(connectionHandle, opHandle, remoteNodePath, fa_rmo);
            if (ret==TI_NN_SUCCESS)
            {
                m_logger.log(Level.FINE, clientID + "Client getFileAttributes: success." );
                fileAttributes.setDate(fa_rmo.getFileAttributes().getDate());
                fileAttributes.setFlags(fa_rmo.getFileAttributes().getFlags());
                fileAttributes.setIsDirectory(fa_rmo.getFileAttributes().isDirectory());
                fileAttributes.setSize(fa_rmo.getFileAttributes().getSize());
            }
            else
                m_logger.log(Level.WARNING, clientID + "Client getFileAttributes: fail. ret = " + ret );
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client getFileAttributes: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * install_space_deficit is copied back after every server call that returns, whatever the
     * code, unlike the other out-parameters, so the caller sees the server's value on failures
     * too. TI_NN_ERR_BUSY gets its own warning text but is returned like any other code.
     */
    public static int installOS(NodeHandle nodeHandle, OpHandle opHandle, String osPath, IntegerBox install_space_deficit)
    {
        try
        {
            IntegerBoxRmo install_space_deficit_rmo = new IntegerBoxRmo();
            install_space_deficit_rmo.setIntegerBox(install_space_deficit);
            m_logger.log(Level.FINE, clientID +  "Client installOS is called.");
            int ret = remoteNavnetServer.installOS(nodeHandle, opHandle, osPath,install_space_deficit_rmo);
            install_space_deficit.setValue(install_space_deficit_rmo.getIntegerBox().getValue());
            if (ret==TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID + "Client installOS: success." );
            else if (ret==TI_NN_ERR_BUSY)
                m_logger.log(Level.WARNING, clientID + "Client installOS: Install OS conflict. ret = " + ret );
            else
                m_logger.log(Level.WARNING, clientID + "Client installOS: fail. ret = " + ret );
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client installOS: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * length gives the buffer size on entry and the screen byte count on success, when that many
     * bytes are copied into screendata, which must be at least that long. A failure leaves length
     * and screendata as they were. Success is not logged here.
     */
    public static int getNodeScreen(NodeHandle nodeHandle, OpHandle opHandle, byte[] screendata, IntegerBox length, Rectangle rect)
    {
        try
        {
            ByteArrayRmo screendata_rmo = new ByteArrayRmo();
            IntegerBoxRmo len_rmo = new IntegerBoxRmo();

            screendata_rmo.setArraySize(length.getValue());
            screendata_rmo.createArray();
            screendata_rmo.setByteArray(screendata);
            len_rmo.setIntegerBox(length);
            int ret = remoteNavnetServer.getNodeScreen(nodeHandle, opHandle, screendata_rmo, len_rmo, rect);
            if(ret==TI_NN_SUCCESS)
            {
                length.setValue(len_rmo.getIntegerBox().getValue());
                for (int i=0; i<length.getValue(); i++)
                    screendata[i] = screendata_rmo.getByteArray()[i];
            }
            else
            {
                m_logger.log(Level.WARNING, clientID + "Client getNodeScreen: fail. ret = " + ret );
            }
            return ret;
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID +  "Client getNodeScreen: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * The NodeInfo is sent inside a NodeInfoRmo, and on success setNodeInfo copies each field from
     * it back into the caller's object.
     */
    public static int getNodeInfo(NodeHandle nodeHandle, OpHandle opHandle, NodeInfo nodeInfo)
    {
        try
        {
            NodeInfoI info_rmo = new NodeInfoRmo();
            info_rmo.setNodeInfo(nodeInfo);
            int ret = remoteNavnetServer.getNodeInfo(nodeHandle, opHandle, info_rmo);
            if(ret==TI_NN_SUCCESS)
            {
                m_logger.log(Level.FINE, clientID +  "Client getNodeInfo: success.");
                setNodeInfo(nodeInfo, info_rmo);
            }
            else
                m_logger.log(Level.WARNING, clientID + "Client getNodeInfo: fail. ret = " + ret );
            return ret;
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client getNodeInfo: Exception = " + e.getMessage().toString());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Catches only RemoteException, so a runtime exception, such as one raised before init has set
     * remoteNavnetServer, reaches the caller instead of becoming TI_NN_ERR_UNKNOWN.
     * setSessionHandle, login and unregisterNotifyCallback catch the same narrow type.
     */
    public static int getCurrentTransport(NodeHandle nodeHandle)
    {
        try
        {
            int ret = remoteNavnetServer.getCurrentTransport(nodeHandle);
            if (ret>0)
                m_logger.log(Level.FINE, clientID + "Client getCurrentTransport: success." );
            else
                m_logger.log(Level.WARNING, clientID +  "Client getCurrentTransport: fail. ret = " + ret);
            return ret;
        }
        catch( RemoteException e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client getCurrentTransport: Exception = " + e.getMessage() );
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Only forwards the start; no listener is stored here, because messageServiceRegister does
     * that.
     */
    public static int messageServiceStart()
    {
        try
        {
            return remoteNavnetServer.messageServiceStart();
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID +  "Client messageServiceStart: Exception = " + e.getMessage() );
            return TI_NN_ERR_UNKNOWN;
        }
    }

    public static int messageServiceStop()
    {
        try
        {
            // The listener is cleared before the server call, so messages stop reaching the
            // application even if the stop throws.
            appMessageCallback = null;
            return remoteNavnetServer.messageServiceStop();
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, clientID +  "Client messageServiceStop: Exception = " + e.getMessage() );
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * A null listener is rejected without contacting the server. Otherwise this client's callback
     * object is registered for cmdType, and the listener is stored only when the server accepts,
     * so a failure code leaves any earlier listener in place.
     */
    public static int messageServiceRegister(int cmdType, MessageCallbackListener listener)
    {
        try
        {
            try
            {
                m_logger.log(Level.FINE, clientID +  "Client messageServiceRegister: calling navnet register notify callback." );

                if (listener==null)
                {
                    m_logger.log(Level.SEVERE, clientID + "Client messageServiceRegister error. Null listener pointer." );
                    return TI_NN_ERR_UNKNOWN;
                }

                int ret = remoteNavnetServer.messageServiceRegister(cmdType,navnet_client);
                if (ret==TI_NN_SUCCESS)
                {
                    m_logger.log(Level.FINE, clientID + "Client messageServiceRegister: register success.");
                    appMessageCallback = listener;
                }
                else
                {
                    m_logger.log(Level.WARNING, clientID + "Client messageServiceRegister: register fail. error = " + ret);
                }

                return ret;
            }
            catch (RemoteException e)
            {
                m_logger.log(Level.SEVERE, clientID +  "Client messageServiceRegister: Exception = " + e.getMessage().toString() );
                return TI_NN_ERR_UNKNOWN;
            }
            catch (Exception ex)
            {
                m_logger.log(Level.SEVERE, clientID +  "Client messageServiceRegister: "+ex.getMessage().toString() );
                return TI_NN_ERR_UNKNOWN;
            }
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID +  "Client messageServiceRegister: Exception = " + e.getMessage() );
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * sessionHandle is updated only on success.
     */
    public static int getSessionHandle(NodeHandle nodeHandle, IntegerBox sessionHandle)
    {
        try
        {
            IntegerBoxRmo sh_rmo = new IntegerBoxRmo();
            sh_rmo.setIntegerBox(sessionHandle);
            int ret = remoteNavnetServer.getSessionHandle(nodeHandle,sh_rmo);
            if (ret==TI_NN_SUCCESS)
            {
                m_logger.log(Level.FINE, clientID + "Client getSessionHandle: success." );
                sessionHandle.setValue(sh_rmo.getIntegerBox().getValue());
            }
            else
                m_logger.log(Level.WARNING, clientID + "Client getSessionHandle: fail. ret = " + ret );
            return ret;
        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID +  "Client getSessionHandle: Exception = " + e.getMessage().toString() );
            return TI_NN_ERR_UNKNOWN;
        }
    }

    public static int setSessionHandle(NodeHandle nodeHandle, int sessionHandle)
    {
        try
        {
            int ret = remoteNavnetServer.setSessionHandle(nodeHandle,sessionHandle);
            if (ret==TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID + "Client setSessionHandle: success." );
            else
                m_logger.log(Level.WARNING, clientID +  "Client setSessionHandle: fail. ret = " + ret);
            return ret;
        }
        catch(RemoteException e)
        {
            m_logger.log(Level.SEVERE, clientID +  "Client setSessionHandle: Exception = " + e.getMessage() );
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * All six values go to the server without wrappers. Unlike getSessionHandle, nothing is copied
     * back into userType or actions after the call.
     */
    public static int login(NodeHandle nodeHandle, OpHandle opHandle, String username, String password, IntegerBox userType, IntegerBox actions)
    {
        try
        {
            int ret = remoteNavnetServer.login(nodeHandle,opHandle,username,password,userType,actions);
            if (ret==TI_NN_SUCCESS)
                m_logger.log(Level.FINE, clientID + "Client login: success." );
            else
                m_logger.log(Level.WARNING, clientID + "Client login: fail. ret = " + ret );
            return ret;
        }
        catch(RemoteException e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client login: Exception = " + e.getMessage());
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Same flag and listener handling as syncServiceStart. A null listener is rejected first, and
     * an already started service only gets its listener replaced. The flag is raised before the
     * server call and lowered on a failure code, and both catches lower it and clear the listener.
     */
    public static int loginServiceStart(LoginCallbackListener listener)
    {
       try
        {
            int ret;

            if (listener==null)
            {
                m_logger.log(Level.SEVERE, clientID + "Client loginServiceStart error. Null listener pointer." );
                return TI_NN_ERR_UNKNOWN;
            }

            if (loginServiceStarted)
            {
                appLoginCallback = listener;
                m_logger.log(Level.FINE, clientID + "Client loginServiceStart: service already started." );
                ret = TI_NN_SUCCESS;
            }
            else
            {
                loginServiceStarted=true;

                m_logger.log(Level.FINE, clientID + "Client loginServiceStart entered.");
                ret = remoteNavnetServer.loginServiceStart(navnet_client);

                if (ret == TI_NN_SUCCESS)
                {
                    appLoginCallback = listener;
                    m_logger.log(Level.FINE, clientID + "Client loginServiceStart: success." );
                }
                else
                {
                    loginServiceStarted=false;
                    m_logger.log(Level.WARNING, clientID + "Client loginServiceStart: fail. ret = " + ret );
                }
            }

            return ret;
        }
        catch(RemoteException e)
       {
            loginServiceStarted=false;
            appLoginCallback = null;

            m_logger.log(Level.SEVERE, clientID + "Client loginServiceStart: Remote Exception = " + e.getMessage().toString() );
            return TI_NN_ERR_UNKNOWN;
        }
        catch(Exception ex)
        {
            loginServiceStarted=false;
            appLoginCallback = null;

        m_logger.log(Level.SEVERE, clientID + "Client loginServiceStart: Exception = " + ex.getMessage().toString());
            ex.printStackTrace();
        return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Mirrors syncServiceStop. When the service was started it clears the listener and flag before
     * the server call; otherwise it clears the listener and returns TI_NN_SUCCESS without
     * contacting the server.
     */
    public static int loginServiceStop()
    {
        try
        {

            if (loginServiceStarted)
            {
                appLoginCallback = null;
                loginServiceStarted=false;

                int ret = remoteNavnetServer.loginServiceStop();
                if (ret == TI_NN_SUCCESS)
                {
                m_logger.log(Level.FINE, clientID + "Client loginServiceStop: success." );
                }
                else
                {
                    m_logger.log(Level.WARNING, clientID + "Client loginServiceStop: fail. ret = " + ret );
                }
                return ret;
            }

            appLoginCallback = null;

             m_logger.log(Level.FINE, clientID + "Client loginServiceStop: service already stoped." );
            return TI_NN_SUCCESS;
        }
       catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client loginServiceStop: Exception = " + e.getMessage() );
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Unlike the service start methods, the listener is stored before the server call and removed
     * again if the server returns a failure code. With a null listener nothing is stored and the
     * server is not called.
     */
    public static int registerNotifyCallback(NodeNotificationListener listener)
    {
        try
        {
            m_logger.log(Level.INFO, clientID +  "Client registerNotifyCallback: calling navnet register notify callback." );

            if (listener==null)
            {
                m_logger.log(Level.SEVERE, clientID + "Client registerNotifyCallback: register fail. Null listener pointer." );
                return TI_NN_ERR_UNKNOWN;
            }

            appNodeNotifyCallback = listener;
            int ret = remoteNavnetServer.registerNotifyCallback(navnet_client);
            if (ret==TI_NN_SUCCESS)
            {
                m_logger.log(Level.INFO, clientID + "Client registerNotifyCallback: register success." );
            }
            else
            {
                m_logger.log(Level.WARNING, clientID + "Client registerNotifyCallback: register fail. error = " + ret);
                appNodeNotifyCallback = null;
            }

            return ret;
        }
        catch(RemoteException e)
        {
            m_logger.log(Level.SEVERE, clientID +  "Client registerNotifyCallback Exception = "+ e.getMessage().toString() );
            return TI_NN_ERR_UNKNOWN;
        }
        catch (Exception ex)
        {
            m_logger.log(Level.SEVERE, clientID +  "Client registerNotifyCallback: "+ex.getMessage().toString() );
            ex.printStackTrace();
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * The listener is cleared before the server call, so node events stop reaching the application
     * whatever the server returns.
     */
    public static int unregisterNotifyCallback()
    {
        try
        {
            m_logger.log(Level.INFO, clientID + "Client unregisterNotifyCallback: calling navnet unregister notify callback." );
            appNodeNotifyCallback = null;
            int ret = remoteNavnetServer.unregisterNotifyCallback(navnet_client);
            if (ret==TI_NN_SUCCESS)
                m_logger.log(Level.INFO, clientID + "Client unregisterNotifyCallback: success." );
            else
                m_logger.log(Level.WARNING, clientID + "Client unregisterNotifyCallback: fail. ret = " + ret  );
            return ret;
        }
        catch(RemoteException e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client unregisterNotifyCallback: " + e.getMessage() );
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Remote-callable; it only logs at FINEST and always returns TI_NN_SUCCESS.
     */
    public int ConnectionCallback() throws RemoteException
    {
        m_logger.log(Level.FINEST, clientID + "Client ConnectionCallback is called ");
        return TI_NN_SUCCESS;
    }

    /**
     * An event of 1 is logged as a node being added and any other value as a removal. The event
     * number itself goes to the listener unchanged.
     */
    public void NodeNotifyCallback(NodeHandle nodeHandle, int event) throws RemoteException
    {
        if (event==1)
        {
            m_logger.log(Level.INFO, clientID + "Client NodeNotifyCallback: received notify event. ADD node handle = " + nodeHandle.getCPtr() );
        }
        else
        {
            m_logger.log(Level.INFO, clientID + "Client NodeNotifyCallback: received notify event. REMOVE node handle = " + nodeHandle.getCPtr() );
        }

        if (appNodeNotifyCallback!=null)
        {
            m_logger.log(Level.INFO, clientID + "Client NodeNotifyCallback: Calling application notify callback." );
            appNodeNotifyCallback.nodeNotificationCallback(nodeHandle,event);
        }
        else
            m_logger.log(Level.WARNING, clientID + "Client NodeNotifyCallback: NULL listener pointer." );
    }

    /**
     * Forwards to the listener of the shared other-service slot set by startService. A runtime
     * exception from the listener goes back to the caller of this remote method.
     */
    public void serviceCallback(ConnectionHandle connectionHandle, Context context) throws RemoteException
    {
        m_logger.log(Level.INFO, clientID + "Client serviceCallback: context = " + context.getCPtr() );
        if (appServiceCallback!=null)
        {
            m_logger.log(Level.FINE, clientID + "Client serviceCallback: Calling application service callback." );
            appServiceCallback.serviceCallback(connectionHandle, context);
        }
        else
            m_logger.log(Level.WARNING, clientID + "Client serviceCallback: NULL listener pointer." );
    }

    /**
     * Forwards to the TI_NN_SERVICE_MESSAGE listener. The isLoggable checks skip building the log
     * strings when FINE is off.
     */
    public void gmessageCallback(ConnectionHandle connectionHandle, Context context) throws RemoteException
    {
        if( m_logger.isLoggable(Level.FINE) )
            m_logger.log(Level.FINE, clientID + "Client GmessageCallback: context = " + context.getCPtr());
        if (appGMessageCallback!=null)
        {
            if( m_logger.isLoggable(Level.FINE) )
                m_logger.log(Level.FINE, clientID + "Client GmessageCallback: Calling application service callback." );
            appGMessageCallback.serviceCallback(connectionHandle, context);
        }
        else
            m_logger.log(Level.WARNING, clientID +  "Client GmessageCallback: NULL listener pointer." );
    }

    // Called by the server to deliver a message to the client
    public void messageCallback(NodeHandle nodeHandle, String message, int length) throws RemoteException
    {
        // Exceptions from the application's listener are caught and logged here, so they do not go
        // back to the server.
        try
        {
            if (appMessageCallback!=null)
            {
                m_logger.log(Level.FINE, clientID + "Client messageCallback: Calling application message callback." );
                 appMessageCallback.messageCallback(nodeHandle,message,length);
                 m_logger.log(Level.FINE, clientID + "Client messageCallback: Complete aplication message callback." );
            }
            else
            {
                m_logger.log(Level.WARNING, clientID +  "Client messageCallback: NULL listener pointer." );
            }
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE,  clientID + "Client messageCallback exception: " + e.getMessage());
        }
    }

    /**
     * Returns the listener's code to the server, or TI_NN_ERR_UNKNOWN when no listener is
     * registered; exceptions from the listener are not caught.
     */
    public int syncCallback(int type, String[] params, int numParams, OpHandle opHandle, NodeHandle nodeHandle) throws RemoteException
    {
        if (appSyncCallback!=null)
        {
            m_logger.log(Level.FINE, clientID + "Client syncCallback: Calling application service callback." );
            return appSyncCallback.syncCallback(type, params, numParams, opHandle, nodeHandle);
        }
        else
        {
            m_logger.log(Level.WARNING, clientID + "Client syncCallback: NULL listener pointer." );
            return  TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * The three boxes arrive in wrapper objects. They are unwrapped so the listener can change
     * them, then written back into the wrappers after it returns. A positive listener result is
     * logged as success, and either way that result is returned. Without a listener, or if
     * anything throws, TI_NN_ERR_UNKNOWN is returned.
     */
    public int loginCallback(NodeHandle nodeHandle, String username, String password, IntegerBoxI sessionHandle_rmo, IntegerBoxI userType_rmo, IntegerBoxI actions_rmo) throws RemoteException
    {
        try
        {
            IntegerBox sessionHandle=sessionHandle_rmo.getIntegerBox();
            IntegerBox userType=userType_rmo.getIntegerBox();
            IntegerBox actions=actions_rmo.getIntegerBox();

            m_logger.log(Level.INFO, clientID + "Client loginCallback: nodeHandle=" + nodeHandle.getCPtr() + "  username="+username + "  sessionHandle="+sessionHandle.getValue() );
            m_logger.log(Level.FINEST, clientID + "Client loginCallback: nodeHandle=" + nodeHandle.getCPtr() + "  userType="+userType.getValue() + "  actions=" + actions.getValue() );
            if ( appLoginCallback!=null )
            {
                m_logger.log(Level.INFO, clientID + "Client loginCallback: Calling application login callback: nodeHandle="+nodeHandle.getCPtr() + "  username="+username + "  sessionHandle="+sessionHandle.getValue() );

                int ret = appLoginCallback.loginCallback(nodeHandle, username, password, sessionHandle, userType, actions);

                sessionHandle_rmo.setIntegerBox(sessionHandle);
                userType_rmo.setIntegerBox(userType);
                actions_rmo.setIntegerBox(actions);

                if( ret>0 )
                {
                    m_logger.log(Level.INFO, clientID + "Client loginCallback succeeded: nodeHandle=" + nodeHandle.getCPtr() + "  username="+username + "  sessionHandle="+sessionHandle.getValue() );
                    m_logger.log(Level.FINEST, clientID + "Client loginCallback succeeded: nodeHandle=" + nodeHandle.getCPtr() + "  userType="+userType.getValue() + "  actions=" + actions.getValue() );
                    return ret;
                }
                else
                {
                    m_logger.log(Level.SEVERE, clientID + "Client loginCallback: Application login callback failed (" + ret + "): nodeHandle=" + nodeHandle.getCPtr() + "  username="+username + "  sessionHandle="+sessionHandle.getValue() );
                    return ret;
                }
            }
            else
            {
                m_logger.log(Level.WARNING, clientID + "Client loginCallback: NULL listener pointer." );
                return TI_NN_ERR_UNKNOWN;
            }

        }
        catch(Exception e)
        {
            m_logger.log(Level.SEVERE, clientID + "Client loginCallback Exception, message = " +  e.getMessage().toString() );
            return TI_NN_ERR_UNKNOWN;
        }
    }

    /**
     * Appends java or java.exe to jrePath, adding File.separator only when the path does not
     * already end with one, so on Windows both C:\Java\bin and C:\Java\bin\ become
     * C:\Java\bin\java.exe. The result is stored back in jrePath as well as returned.
     */
    public static String getJrePath(boolean isMac)
    {
        if(jrePath.charAt(jrePath.length() - 1) == File.separatorChar)
        {
            jrePath += isMac?JAVA:JAVA_EXE;
        }
        else
        {
            jrePath += File.separator + (isMac?JAVA:JAVA_EXE);
        }
        return jrePath;
    }
}
