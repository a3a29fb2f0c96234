// Compile-time stand-in for the hidden platform class com.android.internal.os.BatteryStatsImpl
// (absent from android-all 35). Only the members BatteryInfo calls; on a device the platform's own
// class (boot class path) is the one loaded.
package com.android.internal.os;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryStatsImpl {

    public static final Parcelable.Creator<BatteryStatsImpl> CREATOR = new Parcelable.Creator<BatteryStatsImpl>() {
        public BatteryStatsImpl createFromParcel(Parcel in) {
            return new BatteryStatsImpl();
        }

        public BatteryStatsImpl[] newArray(int size) {
            return new BatteryStatsImpl[size];
        }
    };

    public void distributeWorkLocked(int which) {
    }
}
