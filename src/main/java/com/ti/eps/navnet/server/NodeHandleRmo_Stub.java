/*
 * Acts as a client-side proxy for a remote NodeHandleI object by forwarding each interface call
 * through the RemoteRef given to the constructor. The remote reference sends the arguments, runs
 * the call remotely and returns the result. The static block resolves the reflective Method
 * objects once, at class load, before any call can use them.
 */
package com.ti.eps.navnet.server;

import com.ti.eps.navnet.NodeHandle;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class NodeHandleRmo_Stub
    extends RemoteStub
    implements NodeHandleI, Remote
{
  private static final long serialVersionUID = 2;
  /**
   * Both fields are set in the static block and passed to every invoke, so the remote reference
   * knows which interface method is being called.
   */
  private static Method $method_getNodeHandle_0;
  private static Method $method_setNodeHandle_1;

  static 
  {
      try
      {
        $method_getNodeHandle_0 = NodeHandleI.class.getMethod("getNodeHandle",new Class[] {   });
        $method_setNodeHandle_1 = NodeHandleI.class.getMethod("setNodeHandle",new Class[] {com.ti.eps.navnet.NodeHandle.class});
    } catch (NoSuchMethodException e) {
        // If NodeHandleI lacks either method, class initialization fails, so the class can never
        // be used with a mismatched interface.
        throw new NoSuchMethodError("stub class initialization failed");
    }

  }

  // constructors
    public NodeHandleRmo_Stub(RemoteRef ref) {
    super(ref);
  }

  // methods from remote interfaces

  // implementation of getNodeHandle()
    public NodeHandle getNodeHandle() throws RemoteException
  {
    try {
      // The argument array is null because the method takes no parameters. The long is the method
      // hash that the RMI runtime uses to identify the operation.
      Object result = ref.invoke(this, $method_getNodeHandle_0, null, 6450987870222877371L);
      return ((NodeHandle) result);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      // RuntimeException and RemoteException pass through unchanged; any other checked exception
      // is wrapped because the interface does not declare it.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of setNodeHandle(NodeHandle)
    public void setNodeHandle(NodeHandle hObj) throws RemoteException
  {
    try {
      // The single argument is wrapped in an array that matches the Method's parameter list, and
      // the return value is discarded because the method is void.
      ref.invoke(this, $method_setNodeHandle_1, new Object[] {hObj}, -8451759214951605085L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

}
