/*
 * Client-side RMI proxy for ByteArrayI. A static block looks up the two interface methods by
 * reflection once, when the class is loaded. Each call then passes the matching Method, its
 * arguments and a fixed method hash to RemoteRef.invoke.
 */
package com.ti.eps.navnet.server;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class ByteArrayRmo_Stub extends RemoteStub implements ByteArrayI, Remote {
	private static final long serialVersionUID = 2L;
	private static Method $method_getByteArray_0;
	private static Method $method_setByteArray_1;

	static{
		try{
			$method_getByteArray_0 = ByteArrayI.class.getMethod("getByteArray", new Class[0]);
			$method_setByteArray_1 = ByteArrayI.class.getMethod("setByteArray", new Class[] {byte[].class});
		}catch (NoSuchMethodException e){
			// An Error thrown from a static block stops the class from initializing, so a renamed
			// or removed interface method shows up when the class loads rather than on the first
			// call.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}

	// constructors
	public ByteArrayRmo_Stub(RemoteRef ref){
		super(ref);
	}

	public byte[] getByteArray() throws RemoteException{
		try{
			// null means the call has no arguments; the long is the method-hash argument
			// RemoteRef.invoke takes for this method.
			Object result = this.ref.invoke(this, $method_getByteArray_0, null, -5672782958074669228L);
			return ((byte[])result);
		}catch (RuntimeException e){
			throw e;
		}catch (RemoteException e){
			throw e;
		}catch (Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	public void setByteArray(byte[] array) throws RemoteException{
		try{
			this.ref.invoke(this, $method_setByteArray_1, new Object[] { array }, 3680655181321360514L);
		}catch (RuntimeException e){
			throw e;
		}catch (RemoteException e){
			throw e;
		}catch (Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
}
