/*
 * Client-side binder stub that marshals calls into Parcels. logEvent writes its four arguments and
 * sends transaction code 1 without reading a reply, while getEventCount sends code 2 and reads one
 * int back.
 */
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class EventHandlerProxy extends BinderProxy implements EventHandler {
    EventHandlerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.measurement.api.internal.IEventHandlerProxy");
    }

    @Override
    public final int getEventCount() throws RemoteException {
        Parcel parcel = transactWithReply(2, obtainParcel());
        // The reply holds one int, and the parcel is recycled only after that value is read.
        int readInt = parcel.readInt();
        parcel.recycle();
        return readInt;
    }

    @Override
    public final void logEvent(String first, String second, Bundle bundle, long value) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeString(first);
        parcel.writeString(second);
        ParcelHelper.writeParcelable(parcel, bundle);
        parcel.writeLong(value);
        transactVoid(1, parcel);
    }
}
