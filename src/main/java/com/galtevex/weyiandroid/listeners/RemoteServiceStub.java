/*
 * Server-side Binder base for RemoteService; subclasses supply the three query methods. The
 * constructor registers the descriptor "IRemoteService" so local lookups return this object.
 * onTransact maps transaction codes 1, 2 and 3 to isConnected, getStatus and isRunning, writing
 * booleans as int 1 or 0.
 */
package com.galtevex.weyiandroid.listeners;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteServiceStub extends Binder implements RemoteService {
	public RemoteServiceStub() {
        this.attachInterface(this, "IRemoteService");
    }
	
	@Override
    public IBinder asBinder() { return this; }
	
	@Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
       switch (code)
        {
        case INTERFACE_TRANSACTION:
            {
                reply.writeString("IRemoteService");
                return true;
            }
        case 1:
            {
                // enforceInterface checks the caller wrote the same descriptor token before any
                // result is produced.
                data.enforceInterface("IRemoteService");
                boolean bResult = this.isConnected();
                reply.writeNoException();
                reply.writeInt(((bResult) ? (1) : (0)));
                return true;
            }
        case 2:
            {
                data.enforceInterface("IRemoteService");
                String result = this.getStatus();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
        case 3:
            {
                data.enforceInterface("IRemoteService");
                boolean result = this.isRunning();
                reply.writeNoException();
                reply.writeInt(((result) ? (1) : (0)));
                return true;
            }
        }
        // Codes other than 1 to 3 and INTERFACE_TRANSACTION fall through to Binder's default
        // handling.
        return super.onTransact(code, data, reply, flags);
    }
}
