/*
 * RMI proxy that sends and fetches FileAttributes through the FileAttributesI remote interface.
 * Both Method objects are looked up once, during class initialization, and every call hands one of
 * them to the RemoteRef kept by RemoteStub, together with its arguments and a fixed hash.
 * Exceptions are sorted the same way in both methods: runtime and remote ones are rethrown, and
 * any other is wrapped in UnexpectedException.
 */
package com.ti.eps.navnet.server;

import com.ti.eps.navnet.FileAttributes;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class FileAttributesRmo_Stub extends RemoteStub implements FileAttributesI, Remote {
	private static final long serialVersionUID = 2L;
	private static Method $method_getFileAttributes_0;
	private static Method $method_setFileAttributes_1;

	static{
		try{
			$method_getFileAttributes_0 = FileAttributesI.class.getMethod("getFileAttributes",
					new Class[0]);
			$method_setFileAttributes_1 = FileAttributesI.class.getMethod("setFileAttributes",
					new Class[] { FileAttributes.class });
		}catch (NoSuchMethodException e){
			// Raising an Error here means the class fails to initialize if FileAttributesI no
			// longer has a matching method.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}

	// constructors
	public FileAttributesRmo_Stub(RemoteRef ref){
		super(ref);
	}

	public FileAttributes getFileAttributes() throws RemoteException{
		try{
			Object result = this.ref.invoke(this, $method_getFileAttributes_0, null,
					-2256500445831084784L);
			// Whatever object the remote call returns is cast here; a wrong type raises a
			// ClassCastException, which the RuntimeException clause rethrows.
			return ((FileAttributes)result);
		}catch (RuntimeException e){
			throw e;
		}catch (RemoteException e){
			throw e;
		}catch (Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	public void setFileAttributes(FileAttributes fileAttributes) throws RemoteException{
		try{
			// The argument goes inside an Object array because RemoteRef.invoke takes every
			// method's arguments in that form.
			this.ref.invoke(this, $method_setFileAttributes_1, new Object[] { fileAttributes },
					-29492683159358008L);
		}catch (RuntimeException e){
			throw e;
		}catch (RemoteException e){
			throw e;
		}catch (Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
}
