// Stand-in for Play services measurement's event handler interface (com.google.android.gms:play-services-measurement),
// which no registry here serves; only the members this app calls.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface EventHandler extends IInterface {

    int getEventCount() throws RemoteException;

    void logEvent(String first, String second, Bundle bundle, long value) throws RemoteException;
}
