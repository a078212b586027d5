/*
 * Represents a remote RectangleI object on the client side: each interface call becomes a
 * RemoteRef.invoke that sends the arguments to the server and returns any result. Reflective
 * Method lookups run once in the static initializer, and both calls reuse them. Runtime exceptions
 * and RemoteException propagate unchanged, while any other checked exception is wrapped in
 * UnexpectedException to match the declared throws clause.
 */
package com.ti.eps.navnet.server;

import com.ti.eps.navnet.Rectangle;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RectangleRmo_Stub
    extends RemoteStub
    implements RectangleI, Remote
{
  private static final long serialVersionUID = 2;
  private static Method $method_getRectangle_0;
  /**
   * These handles tell invoke which RectangleI method is meant, and they are set once when the
   * class loads.
   */
  private static Method $method_setRectangle_1;

  static 
  {
    try
      {
        $method_getRectangle_0 = RectangleI.class.getMethod("getRectangle",new Class[] {   });
        $method_setRectangle_1 = RectangleI.class.getMethod("setRectangle",new Class[] {com.ti.eps.navnet.Rectangle.class});
      } 
    catch (NoSuchMethodException e) 
      {
        // A missing method makes class loading fail with an Error, rather than letting a later
        // call fail with a null handle.
        throw new NoSuchMethodError("stub class initialization failed");
      }

  }

  // constructors
  public RectangleRmo_Stub(RemoteRef ref) 
  {
    super(ref);
  }

  // methods from remote interfaces

  // implementation of getRectangle()
  public Rectangle getRectangle() throws RemoteException
  {
    try 
      {
        // The call has no arguments, so null is sent; the long is the method hash the runtime
        // matches against the remote operation.
        Object result = ref.invoke(this, $method_getRectangle_0, null, -2555817997577293833L);
        // If the server returns something other than a Rectangle, this cast throws
        // ClassCastException, which the first catch rethrows.
        return ((Rectangle) result);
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

  // implementation of setRectangle(Rectangle)
  public void setRectangle(Rectangle hObj) throws RemoteException
  {
    try 
      {
        // The Rectangle is sent as the only element of the argument array, in the same order as
        // the Method's parameters.
        ref.invoke(this, $method_setRectangle_1, new Object[] {hObj}, 2007225807142437957L);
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
        // Other checked exceptions are wrapped because setRectangle declares only RemoteException.
        throw new UnexpectedException("undeclared checked exception", e);
      }
  }

}
