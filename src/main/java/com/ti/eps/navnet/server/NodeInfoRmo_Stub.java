/*
 * Lets a client reach a remote NodeInfoI object by delegating both interface methods to the
 * inherited RemoteRef, which carries arguments and results between caller and server. The
 * reflective handles the calls depend on are looked up in the static initializer, so they exist
 * before the first call. Runtime and remote exceptions reach the caller unchanged, and other
 * checked ones arrive wrapped in UnexpectedException.
 */
package com.ti.eps.navnet.server;

import com.ti.eps.navnet.NodeInfo;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class NodeInfoRmo_Stub
    extends RemoteStub
    implements NodeInfoI, Remote
{
  private static final long serialVersionUID = 2;
  /**
   * These handles are resolved once and shared by all instances; each invoke passes one of them to
   * name the method being called.
   */
  private static Method $method_getNodeInfo_0;
  private static Method $method_setNodeInfo_1;

  static 
  {
    try
      {
        $method_getNodeInfo_0 = NodeInfoI.class.getMethod("getNodeInfo",new Class[] {   });
        $method_setNodeInfo_1 = NodeInfoI.class.getMethod("setNodeInfo",new Class[] {com.ti.eps.navnet.NodeInfo.class});
      } 
    catch (NoSuchMethodException e) 
      {
        // Converting the lookup failure into an Error aborts class initialization, so no instance
        // can exist without valid handles.
        throw new NoSuchMethodError("stub class initialization failed");
      }

  }

  // constructors
  public NodeInfoRmo_Stub(RemoteRef ref) 
  {
    super(ref);
  }

  // methods from remote interfaces

  // implementation of getNodeInfo()
  public NodeInfo getNodeInfo() throws RemoteException
  {
    try 
      {
        // Passing null parameters suits a no-argument method; the trailing long is the method hash
        // the runtime uses to select the remote operation.
        Object result = ref.invoke(this, $method_getNodeInfo_0, null, -2843616502371806013L);
        // The unmarshalled Object is cast, so a reply of another type surfaces here as
        // ClassCastException, which the RuntimeException branch rethrows.
        return ((NodeInfo) result);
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

  // implementation of setNodeInfo(NodeInfo)
  public void setNodeInfo(NodeInfo hObj) throws RemoteException
  {
    try 
      {
        // The argument is packed into a one-element array in parameter order. Nothing is returned
        // because the remote method is void.
        ref.invoke(this, $method_setNodeInfo_1, new Object[] {hObj}, -3748504842330945771L);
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
        // Checked exceptions that NodeInfoI does not declare are wrapped so they still fit the
        // RemoteException signature.
        throw new UnexpectedException("undeclared checked exception", e);
      }
  }

}
