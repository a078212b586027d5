/*
 * Java binding to the navnet native library. A static initializer finds and loads the library the
 * first time this class is used, and every other member is a static native method, so all the work
 * is done in native code. Most calls return an int and take handle objects such as
 * ConnectionHandle, NodeHandle and OpHandle; createOperationHandle and isNodeResponsive are the
 * only methods that return something else. Class initialization runs before any static method, so
 * no native method runs until the library loads or the process has ended.
 */
package com.ti.eps.navnet.server;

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

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.CodeSource;
import java.security.ProtectionDomain;

public class NavNet {
	
	/**
	 * Only the loadLibrary branch sets this flag, and the static block runs once for each loading
	 * of this class.
	 */
	private static boolean navnetLoaded = false;
	
	static {
		
		try {
			
			// Load relevant native library
			Class serverClass = RemoteNavnetServer.class;
			// The library is located relative to the code source of RemoteNavnetServer, not of
			// this class.
			ProtectionDomain pDomain = serverClass.getProtectionDomain();
			CodeSource codeSource = pDomain.getCodeSource();
			URL libURL = codeSource.getLocation();
			String libPath = libURL.getPath();
			String libProt = libURL.getProtocol();
			String os = null;
			boolean isMac = false;
	        
			// Strip the leading slash from Windows paths such as "/C:/..."
			if (libPath.startsWith("/") && (libPath.length() >= 3) && (libPath.charAt(2) == ':'))
			{
				// For file:/C:/Program%20Files/app/navnet.jar the path becomes
				// C:/Program%20Files/app/navnet.jar; a path like /opt/app/navnet.jar is left as it
				// is.
				libPath = libPath.substring(1);
			}
			
			/*
			 * Enable use of .jar on Windows and Mac platforms
			 */
			os = System.getProperty("os.name");
			if(os.startsWith("Mac OS"))
				isMac = true;
				
			// Load the native library located next to the code source
			libPath = URLDecoder.decode(libPath.replace("+", "%2B"), "UTF-8");
			// URLDecoder turns '+' into a space, so pluses were escaped to %2B first to keep them
			// literal, while %20 becomes a real space: C:/My+Lib%20Dir decodes to C:/My+Lib Dir.
			if("file".equals(libProt) && libPath.endsWith(".dll"))
			{
				// System.load needs a full file path, which the decoded code-source path provides.
				System.load(libPath);
			}
			else if("file".equals(libProt) && libPath.endsWith(".jar") && (isMac || os.startsWith("Windows")))
			{
				// On Mac, /Users/u/app/navnet.jar becomes /Users/u/app/libnavnet.dylib; on Windows
				// the first ".jar" is replaced, so C:/app/navnet.jar becomes C:/app/navnet.dll.
				if(isMac) {
					libPath = libPath.replaceFirst("navnet.jar", "libnavnet.dylib");
				} else {
					libPath = libPath.replaceFirst("\\.jar", ".dll");
				}
				System.load(libPath);
			}
			else if (!navnetLoaded) {
				// Used for other systems and for non-file code sources: the JVM searches
				// java.library.path for the platform form of the name, such as libnavnet.so on
				// Linux.
				System.loadLibrary("navnet");
				navnetLoaded = true;
			}
			
		} catch (UnsatisfiedLinkError ule) {
			// Each failure prints its trace and ends the JVM with its own status: 1 when linking
			// fails, 2 when the security manager forbids loading, and 3 when UTF-8 decoding is
			// unsupported.
			ule.printStackTrace();
			System.exit(1);
		} catch (SecurityException se) {
			se.printStackTrace();
			System.exit(2);
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			System.exit(3);
		}
	}
			
	/*native functions */
	public static native int init(String VolatileStore);
	/**
	 * Each native method binds by JNI naming to a symbol built from the package, class and method
	 * name, so moving or renaming this class or a method, or changing a signature, requires
	 * matching changes in the library.
	 */
	public static native int shutdown();

	
	public static native int startService (int serviceId, Context context, ServiceCallbackListener serviceCallbackListener);
	public static native int stopService(int serverHandle);
	
	////----------------------------------------------//
	//
	// Connection Management
	////----------------------------------------------//
	
	public static native int connect(NodeHandle nodehandle, int serviceID, ConnectionHandle connectionhandle);
	public static native int disconnect(ConnectionHandle connhandle);
	
	/**
	 * These six limits come in three scopes, each with the same pair: global, per node and per
	 * connection.
	 */
	public static native int getMaxDataLength();
	public static native int getMaxPktSize();
	public static native int getNodeMaxDataLength(NodeHandle nodehandle);
	public static native int getNodeMaxPktSize(NodeHandle nodehandle);
	public static native int getConnMaxDataLength(ConnectionHandle connhandle);
	public static native int getConnMaxPktSize(ConnectionHandle connhandle);
	
	public static native int write(ConnectionHandle connhandle, byte[] buffer, int length);
	/**
	 * The length box receives the byte count from the native side.
	 */
	public static native int read(ConnectionHandle connhandle, long timeout, byte[] buffer, IntegerBox length);
	
	
	public static native int getNodeHandle(ConnectionHandle connhandle, NodeHandle nodehandle);
	public static native int getRemoteServiceId(ConnectionHandle connhandle, IntegerBox serviceId);
	public static native int getLocalNode(NodeHandle nodehandle);
	
	public static native int getLocalAddress();
	
	public static native int loadConnectors();
	
	//---------------------------------------------------//
	// true asynchronous operation handling
	/////----------------------------------------------////
	public static native OpHandle createOperationHandle ();
	/**
	 * OpHandle objects come from createOperationHandle, and many calls below take one, including
	 * the file, directory, install, screen, node info and login calls.
	 */
	public static native int destroyOperationHandle (OpHandle operationhandle);

	public static native int cancelOperation(OpHandle ophandle);
	public static native int continueOperation(OpHandle ophandle);
	public static native int getOperationProgress (OpHandle ophandle, IntegerBox progress);
	public static native int setOperationProgress (OpHandle ophandle, int progress);
	public static native int getOperationResult (OpHandle ophandle, IntegerBox result);
	public static native int setOperationResult (OpHandle ophandle, int status);
	public static native int setOperationContext(OpHandle ophandle, Context context);
    public static native int getOperationContext(OpHandle ophandle, Context context);

	//-----------------------------------------------------//
	//---------------	Node Enumeration	------------------//
	//-----------------------------------------------------//
	
	public static native int nodeEnumInit(OpHandle ophandle);
	/**
	 * nodeEnumNext and nodeEnumDone receive only an OpHandle, so callers link the three
	 * enumeration calls by passing the handle they gave to nodeEnumInit.
	 */
	public static native int nodeEnumNext(OpHandle ophandle, NodeHandle node);
	public static native int nodeEnumDone(OpHandle ophandle);
	public static native boolean isNodeResponsive(NodeHandle nodeHandle);
	
	//-----------------------------------------------------//
	//---------------	File System	------------------//
	//-----------------------------------------------------//
	public static native int syncForce(NodeHandle node, OpHandle ophandle);
	
	public static native int syncServiceStart(int flags, String localdirectory,
			String virtualdirectory, SyncCallbackListener syncServiceStartCallbackListener);
	public static native int syncServiceStop(int port);
	public static native int syncProcessQueue(ConnectionHandle connhandle, OpHandle ophandle);
	public static native int syncQueueEmpty(ConnectionHandle connhandle, OpHandle ophandle);
	
	
	public static native int  putFile(ConnectionHandle conn, OpHandle op, String srcFile, String dstFile);
	public static native int  getFile(ConnectionHandle connectionhandle, OpHandle operationhandle, String filename, String srcfile);
	
	public static native int  mkDir(ConnectionHandle connectionhandle, OpHandle operationhandle, String path);
	public static native int  rmDir(ConnectionHandle connectionhandle, OpHandle operationhandle, String path);
	public static native int  deleteFile(ConnectionHandle connectionhandle, OpHandle ophandle, String pName);
	public static native int  rename(ConnectionHandle connectionhandle, OpHandle ophandle, String pOldName, String pNewName);
	public static native int  copyFile(ConnectionHandle connectionhandle, OpHandle ophandle, String pSrcFilename, String pDstFilename);
	
	public static native int  dirEnumInit(ConnectionHandle connectionhandle, OpHandle ophandle, String pPath);
	/**
	 * As with node enumeration, the next and done calls receive no connection or path, only the
	 * OpHandle given to dirEnumInit; the caller supplies the filename array together with an int
	 * size.
	 */
	public static native int  dirEnumNext(OpHandle operationhandle, byte[] filename, int filesize, FileAttributes fileattributes);
	
	public static native int  dirEnumDone(OpHandle operationhandle);
	public static native int getFileAttributes(ConnectionHandle connectionhandle, OpHandle ophandle, String pName, FileAttributes fileattributes);
	
	public static native int installOS(NodeHandle nodehandle, OpHandle operationhandle, String filename, IntegerBox installSpaceDeficit);
	
	/**
	 * The caller allocates scrBitmap, and native code cannot resize a Java array, so the buffer
	 * passed in is the only space available.
	 */
	public static native int getNodeScreen(NodeHandle nodehandle, OpHandle operationhandle, byte[] scrBitmap, IntegerBox permissions, Rectangle rect);
	public static native int getNodeInfo(NodeHandle nodehandle, OpHandle operationhandle, NodeInfo nodeinfo);
	
	public static native int getCurrentTransport(NodeHandle nodehandle);
	
	//----------------------------------------------------
	// Message interface
	// ---------------------------------------------------
	public static native int messageServiceStart();
	public static native int messageServiceStop();
	public static native int messageServiceRegister(int message_service, MessageCallbackListener messageCallbackListener);
	
	//----------------------------------------------------
	// Security interface
	// ---------------------------------------------------
	public static native int getSessionHandle(NodeHandle nodehandle, IntegerBox sessionhandle);
	public static native int setSessionHandle(NodeHandle nodehandle, int port);
	public static native int login(
			NodeHandle nodehandle,
			OpHandle operationhandle, 
			String  username,
			String  password,
			IntegerBox pSessionHandle,
			IntegerBox pPrivileges 
			);
	public static native int loginServiceStart(LoginCallbackListener loginServiceStartCallbackListener);
	public static native int loginServiceStop();
	
	//----------------------------------------------------
	// Notification interface
	// ---------------------------------------------------
	public static native int registerNotifyCallback(NodeNotificationListener nodeNotificationListener);
	/**
	 * unregisterNotifyCallback takes no listener, so it cannot name which listener passed to
	 * registerNotifyCallback it removes.
	 */
	public static native int unregisterNotifyCallback();
}
