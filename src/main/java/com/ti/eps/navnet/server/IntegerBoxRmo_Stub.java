/*
 * RMI proxy for IntegerBoxI that moves IntegerBox values between this process and a remote object.
 * The static block resolves both interface methods once by reflection, so a signature mismatch
 * fails when the class loads. Each call goes through RemoteRef.invoke with its own hash constant,
 * and the exception handling rethrows runtime and remote failures unchanged.
 */
package com.ti.eps.navnet.server;

import com.ti.eps.navnet.IntegerBox;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class IntegerBoxRmo_Stub extends RemoteStub implements IntegerBoxI, Remote {
	private static final long serialVersionUID = 2L;
	private static Method $method_getIntegerBox_0;
	private static Method $method_setIntegerBox_1;

	static{
		try{
			$method_getIntegerBox_0 = IntegerBoxI.class.getMethod("getIntegerBox", new Class[0]);
			$method_setIntegerBox_1 = IntegerBoxI.class.getMethod("setIntegerBox",
					new Class[] { IntegerBox.class });
		}catch (NoSuchMethodException e){
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}

	// constructors
	public IntegerBoxRmo_Stub(RemoteRef ref){
		super(ref);
	}

	public IntegerBox getIntegerBox() throws RemoteException{
		try{
			// A null argument array marks a call with no parameters; the result object is cast to
			// IntegerBox below.
			Object result = this.ref.invoke(this, $method_getIntegerBox_0, null,
					-3215291723781381543L);
			return ((IntegerBox)result);
		}catch (RuntimeException e){
			throw e;
		}catch (RemoteException e){
			throw e;
		}catch (Exception e){
			// Other checked exceptions are wrapped, since the method may throw only
			// RemoteException or unchecked ones.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	public void setIntegerBox(IntegerBox integerBox) throws RemoteException{
		try{
			this.ref.invoke(this, $method_setIntegerBox_1, new Object[] { integerBox },
					1793916761774322192L);
		}catch (RuntimeException e){
			throw e;
		}catch (RemoteException e){
			throw e;
		}catch (Exception e){
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
}
