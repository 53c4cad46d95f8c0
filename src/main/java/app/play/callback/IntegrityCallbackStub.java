/*
 * A Binder stub whose type selects the descriptor it attaches: 1 gives the app update callback, 2
 * gives the integrity service callback, and any other value uses the caller's descriptor. Calls
 * with codes up to 16777215 must carry the matching interface token, while higher codes go to
 * Binder's own handling first. Leftover calls reach handleOtherRequest for types 0 and 1 and
 * handleRequest for all other types.
 */
package app.play.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IntegrityCallbackStub extends Binder implements IInterface {
    public final int type;

    /**
     * The descriptor argument is ignored when type is 1 or 2.
     */
    public IntegrityCallbackStub(String descriptor, int type) {
        this.type = type;
        if (type != 1) {
            if (type != 2) {
                attachInterface(this, descriptor);
                return;
            } else {
                attachInterface(this, "com.google.android.play.core.integrity.protocol.IIntegrityServiceCallback");
                return;
            }
        }
        attachInterface(this, "com.google.android.play.core.appupdate.protocol.IAppUpdateServiceCallback");
    }

    public abstract boolean handleRequest(int code, Parcel data);

    /**
     * By default this returns false, so types 0 and 1 handle no calls unless a subclass overrides
     * it.
     */
    public boolean handleOtherRequest(int code, Parcel data, Parcel reply) {
        return false;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (type) {
            case 0:
                // 16777215 equals IBinder.LAST_CALL_TRANSACTION. Codes above it are system
                // transactions that Binder.onTransact answers first, and any it does not handle
                // fall through without the interface check.
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    // enforceInterface throws SecurityException if the token in the parcel differs
                    // from the descriptor attached in the constructor.
                    data.enforceInterface(getInterfaceDescriptor());
                }
                return handleOtherRequest(code, data, reply);
            case 1:
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(getInterfaceDescriptor());
                }
                return handleOtherRequest(code, data, reply);

            default:
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(getInterfaceDescriptor());
                }
                // handleRequest gets no reply parcel, so calls routed here cannot write a reply
                // through this path.
                return handleRequest(code, data);
        }
    }
}
