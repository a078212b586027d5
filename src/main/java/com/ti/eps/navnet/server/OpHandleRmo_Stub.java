/*
 * Forwards calls on OpHandleI to a remote object through the RemoteRef held by the superclass, so
 * the caller can treat a server-side operation handle like a local one. The Method handles for
 * both operations are fetched reflectively during class initialization, and each call hands one of
 * them to invoke along with the arguments. Exceptions are filtered so that only runtime
 * exceptions, RemoteException and UnexpectedException reach the caller.
 */
package com.ti.eps.navnet.server;

import com.ti.eps.navnet.OpHandle;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class OpHandleRmo_Stub
    extends RemoteStub
    implements OpHandleI, Remote
{
  private static final long serialVersionUID = 2;
  private static Method $method_getOpHandle_0;
  /**
   * Static and shared, these handles are filled in before the constructor can run, so every call
   * finds them set.
   */
  private static Method $method_setOpHandle_1;

  static 
  {
    try
      {
        $method_getOpHandle_0 = OpHandleI.class.getMethod("getOpHandle",new Class[] {   });
        $method_setOpHandle_1 = OpHandleI.class.getMethod("setOpHandle",new Class[] {com.ti.eps.navnet.OpHandle.class});
      } 
    catch (NoSuchMethodException e) 
      {
        // Failing here stops the class from loading when OpHandleI no longer has the expected
        // signatures.
        throw new NoSuchMethodError("stub class initialization failed");
      }

  }

  // constructors
  public OpHandleRmo_Stub(RemoteRef ref) 
  {
    super(ref);
  }

  // methods from remote interfaces

  // implementation of getOpHandle()
  public OpHandle getOpHandle() throws RemoteException
  {
    try 
      {
        // There are no parameters to send, hence null. The long is the method hash that identifies
        // getOpHandle to the RMI runtime.
        Object result = ref.invoke(this, $method_getOpHandle_0, null, -3735390395645385596L);
        // The cast to OpHandle relies on the remote side returning that type.
        return ((OpHandle) result);
      } 
    catch (RuntimeException e) 
      {
        throw e;
      } 
    catch (RemoteException e) 
      {
        throw e;
      } 
    catch (Exception e) 
      {
        throw new UnexpectedException("undeclared checked exception", e);
      }
  }

  // implementation of setOpHandle(OpHandle)
  public void setOpHandle(OpHandle hObj) throws RemoteException
  {
    try 
      {
        // The handle travels as the only element of the argument array. The method is void, so the
        // invoke result is ignored.
        ref.invoke(this, $method_setOpHandle_1, new Object[] {hObj}, -3851189574566073207L);
      } 
    catch (RuntimeException e) 
      {
        throw e;
      } 
    catch (RemoteException e) 
      {
        throw e;
      } 
    catch (Exception e) 
      {
        // Wrapping keeps undeclared checked exceptions from escaping a method that only declares
        // RemoteException.
        throw new UnexpectedException("undeclared checked exception", e);
      }
  }

}
