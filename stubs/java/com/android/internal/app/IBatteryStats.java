// Compile-time stand-in for the hidden platform interface com.android.internal.app.IBatteryStats
// (android-all 35 no longer has getStatistics). Only the members BatteryInfo calls; on a device the
// platform's own class (boot class path) is the one loaded.
package com.android.internal.app;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBatteryStats extends IInterface {

    byte[] getStatistics() throws RemoteException;

    abstract class Stub extends android.os.Binder implements IBatteryStats {
        public static IBatteryStats asInterface(IBinder obj) {
            return obj == null ? null : (IBatteryStats) obj.queryLocalInterface("com.android.internal.app.IBatteryStats");
        }
    }
}
