/*
 * Looks up a named system binder service through the hidden ServiceManager class by reflection,
 * then sends it a parcel holding this process's uid and pid plus a mode, and maps the reply code
 * to a three-valued state. The query only reaches the service if the constructor's lookup
 * succeeded; otherwise it reports 0.
 */
package com.soldaren.ui.video.permission;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class HuaweiHoldServiceHelper {
    private Context context;
    private IBinder holdService;

    public HuaweiHoldServiceHelper(Context context) {
        this.context = context;
        // The lookup runs only above KITKAT; on older releases, or if reflection throws,
        // holdService stays null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                holdService = (IBinder) Class.forName("android.os.ServiceManager").getMethod("getService", String.class)
                        .invoke(null, "com.huawei.permissionmanager.service.holdservice");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Asks the hold service for the current state: -1, 0 or 1
    private int queryHoldState(int mode) {
        IBinder service = holdService;
        // Starts at 1, so a RemoteException during the call leaves the result at 1.
        int state = 1;
        if (service != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("com.huawei.permission.IHoldService");
            data.writeInt(android.os.Process.myUid());
            data.writeInt(android.os.Process.myPid());
            data.writeInt(mode);
            data.writeString(null);
            try {
                holdService.transact(7, data, reply, 0);
                reply.readException();
                int result = reply.readInt();
                // Reply mapping: 2 gives -1, 3 keeps the initial 1, and any other value gives 0.
                if (result != 2) {
                    if (result != 3) {
                        state = 0;
                    }
                } else {
                    state = -1;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                // Both parcels go back to the pool on every path, including a failed transaction.
                data.recycle();
                reply.recycle();
            }
        } else {
            state = 0;
        }
        return state;
    }

}
