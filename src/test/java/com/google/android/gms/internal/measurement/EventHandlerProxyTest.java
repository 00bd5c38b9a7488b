/*
 * Checks that EventHandlerProxy writes its calls into a Parcel in the way a remote Binder reads
 * them. Each transaction starts with the interface token; logEvent is code 1 and getEventCount is
 * code 2.
 */
package com.google.android.gms.internal.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EventHandlerProxy's calls as the remote side reads them. */
@RunWith(RobolectricTestRunner.class)
public class EventHandlerProxyTest {
    private static final String TOKEN = "com.google.android.gms.measurement.api.internal.IEventHandlerProxy";

    /** An in-process remote: checks the token, records logEvent's fields, answers the count. */
    private static final class Remote extends Binder {
        final List<Object> logged = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // enforceInterface throws unless the caller wrote this token first, so a proxy with
            // another token, or none, fails here.
            data.enforceInterface(TOKEN);
            if (code == 1) {
                logged.add(data.readString());
                logged.add(data.readString());
                // A nonzero int marks a Bundle that follows it; zero stands for a null bundle, and
                // nothing more is read for it.
                logged.add(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                logged.add(data.readLong());
                reply.writeNoException();
                return true;
            }
            if (code == 2) {
                reply.writeNoException();
                reply.writeInt(42);
                return true;
            }
            // Any other code is refused.
            return false;
        }
    }

    @Test
    public void callsReachTheRemoteInItsOrder() throws Exception {
        Remote remote = new Remote();
        EventHandlerProxy proxy = new EventHandlerProxy(remote);

        assertEquals(42, proxy.getEventCount());

        Bundle params = new Bundle();
        params.putString("item", "carrot");
        proxy.logEvent("app", "punch", params, 1234L);
        assertEquals("app", remote.logged.get(0));
        assertEquals("punch", remote.logged.get(1));
        assertEquals("carrot", ((Bundle) remote.logged.get(2)).getString("item"));
        assertEquals(1234L, remote.logged.get(3));

        // This second call's fields start at index 4, after the first call's four. Index 6 is null
        // because the bundle was null.
        proxy.logEvent("app", "open", null, 7L);
        assertEquals("open", remote.logged.get(5));
        assertNull(remote.logged.get(6));
        assertEquals(7L, remote.logged.get(7));
    }
}
