/*
 * Client-side RMI proxy for ConnectionHandleI that moves ConnectionHandle objects to and from a
 * remote object. The static block resolves both interface methods by reflection once, and a lookup
 * failure becomes a NoSuchMethodError that prevents the class from loading. Each call forwards
 * through the RemoteRef kept by RemoteStub, passing a per-method hash constant.
 */
package com.ti.eps.navnet.server;

import com.ti.eps.navnet.ConnectionHandle;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class ConnectionHandleRmo_Stub extends RemoteStub implements ConnectionHandleI, Remote {
	private static final long serialVersionUID = 2L;
	private static Method $method_getConnectionHandle_0;
	private static Method $method_setConnectionHandle_1;

	static{
		try{
			$method_getConnectionHandle_0 = ConnectionHandleI.class
					.getMethod("getConnectionHandle", new Class[0]);
			$method_setConnectionHandle_1 = ConnectionHandleI.class
					.getMethod("setConnectionHandle", new Class[] { ConnectionHandle.class });
		}catch (NoSuchMethodException e){
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}

	// constructors
	public ConnectionHandleRmo_Stub(RemoteRef ref){
		super(ref);
	}

	public ConnectionHandle getConnectionHandle() throws RemoteException{
		try{
			Object result = this.ref.invoke(this, $method_getConnectionHandle_0, null,
					-3295381013851663772L);
			// If the remote side returns another type, the ClassCastException is caught by the
			// RuntimeException clause below and rethrown unchanged.
			return ((ConnectionHandle)result);
		}catch (RuntimeException e){
			throw e;
		}catch (RemoteException e){
			throw e;
		}catch (Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	public void setConnectionHandle(ConnectionHandle connectionHandle) throws RemoteException{
		try{
			// The handle is wrapped in a one-element argument array that RemoteRef.invoke sends;
			// nothing is returned, so only exceptions report a failure.
			this.ref.invoke(this, $method_setConnectionHandle_1, new Object[] { connectionHandle },
					-7505445731264631745L);
		}catch (RuntimeException e){
			throw e;
		}catch (RemoteException e){
			throw e;
		}catch (Exception e){
			// Checked exceptions other than RemoteException cannot leave this method as they are,
			// so they are wrapped in UnexpectedException with the original as the cause.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
}
