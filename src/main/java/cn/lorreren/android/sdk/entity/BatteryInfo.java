/*
 * Gathers device facts: a hash over media album names, the device's non-loopback IPv4 addresses,
 * the raw text of /proc/cpuinfo and a snapshot of system battery statistics. Each static collector
 * handles its own failure and returns an empty string or null instead of throwing. Battery
 * statistics need an instance, because the binder handle is resolved in a field initializer when
 * the object is built. The static stats field is a cache that other code fills from
 * getBatteryStats and then reuses.
 */
package cn.lorreren.android.sdk.entity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.ServiceManager;
import android.provider.MediaStore;

import com.android.internal.app.IBatteryStats;
import com.android.internal.os.BatteryStatsImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Iterator;

import org.apache.http.conn.util.InetAddressUtils;

import cn.lorreren.android.sdk.util.LogUtils;

public final class BatteryInfo {

	/**
	 * Shared cache of loaded statistics. BatteryUnregisterTask fills it only while it is null, so
	 * one successful load is reused.
	 */
	public static BatteryStatsImpl stats;
	/**
	 * Resolved once per instance at construction. If the lookup yields no binder, the handle is
	 * null and getBatteryStats returns null without calling it.
	 */
	private IBatteryStats batteryStatsService = IBatteryStats.Stub
			.asInterface(ServiceManager.getService("batteryinfo"));

	/**
	 * Hashes the album names on external storage, in artist-then-album order, into one MD5 hex
	 * string. The sort order matters, because the same albums in another order give a different
	 * hash. Returns an empty string if the query throws.
	 */
	public static String getMusicHash(Context context) {

		String musicHash = "";
		String[] keys = new String[]{
				MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS};
		Uri albums_uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		try {

			Cursor cursor = context.getContentResolver().query(albums_uri,
					keys, null, null, "artist, album");

			String albumName, hashStr = "";

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						albumName = cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));
						cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS));
						// Each album adds its name and a colon, e.g. albums A then B build "A:B:"
						// before hashing.
						hashStr = hashStr + albumName + ":";
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

            // A null cursor or a query with no rows leaves the accumulator empty, and that empty
            // text is still passed to md5.
            musicHash = md5(hashStr);

        } catch (Exception e) {
            LogUtils.logDebug("DeviceGetter", "music hash error");
            if (LogUtils.errorEnabled) e.printStackTrace();
        }

		return musicHash;
	}

    /**
     * Hashes the default-charset bytes of msg and writes each digest byte as unpadded hex, so 0x0A
     * adds "a" and 0xF3 adds "f3", and the result has at most 32 characters. Returns an empty
     * string if MD5 is unavailable.
     */
    private static String md5(String msg)
    {
        String result = "";
        try {
            MessageDigest md5msg = MessageDigest.getInstance("MD5");
            md5msg.update(msg.getBytes());
            byte[] digest = md5msg.digest();

            StringBuffer result_sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                byte b = digest[i];

                // Masking with 0xFF turns a negative byte such as -13 into 243, which gives "f3"
                // instead of the sign-extended "fffffff3".
                result_sb.append(Integer.toHexString(0xFF & b));
            }
            result = result_sb.toString();
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Joins the IPv4 addresses of every interface with commas, skipping loopback addresses.
     * Returns null when none are found or when the interfaces cannot be listed.
     */
    public static String getLocalIpAddresses() {

        String ip = "";

        try {

            for (Iterator interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); interfaces.hasNext(); ) {
                NetworkInterface networkInterface = (NetworkInterface)interfaces.next();
                Iterator addresses = Collections.list(networkInterface.getInetAddresses()).iterator();
                while (addresses.hasNext()) {
                    InetAddress address = (InetAddress)addresses.next();
                    if (!address.isLoopbackAddress()) {
                        String hostAddress = address.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(hostAddress)) {
                            ip += (hostAddress + ",");
                        }
                    }
                }
            }
            // Drops the trailing comma left by the loop, so "a,b," becomes "a,b".
            if (ip.length() > 0)
                return ip.substring(0, ip.length() - 1);

            return null;

        }catch (SocketException e) {
            if (LogUtils.errorEnabled) e.printStackTrace();
            return null;
        }
    }

	/**
	 * Returns the text that cat prints for /proc/cpuinfo, read 1024 bytes at a time and decoded
	 * chunk by chunk with the default charset. After an IOException, whatever was read so far is
	 * returned, possibly nothing.
	 */
	public static String getCpuInfo() {

		String cpuInfo = "";

		try {

			String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
			ProcessBuilder cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1)
				cpuInfo = cpuInfo + new String(buffer, 0, count);
			in.close();
		} catch (IOException e) {
			LogUtils.logDebug("DeviceGetter", "collect cpu info error");
			if (LogUtils.errorEnabled)
				e.printStackTrace();
		}
		return cpuInfo;
	}

	/**
	 * Rebuilds a BatteryStatsImpl from the service's serialized statistics. Both Exception and
	 * Error are caught and logged. A failure after the object is built, such as in
	 * distributeWorkLocked, still returns that object, because the final return hands back the
	 * local variable.
	 */
	public final BatteryStatsImpl getBatteryStats() {

		BatteryStatsImpl stats = null;
		try {

			if (this.batteryStatsService != null) {

				byte[] statistics = this.batteryStatsService.getStatistics();
				Parcel parcel = Parcel.obtain();
				parcel.unmarshall(statistics, 0, statistics.length);
				// Unmarshalling leaves the read position at the end of the data. Rewinding to 0
				// lets CREATOR read from the first byte.
				parcel.setDataPosition(0);
				stats = BatteryStatsImpl.CREATOR
						.createFromParcel(parcel);
				parcel.recycle();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
					stats.distributeWorkLocked(0);

				return stats;
			}
        } catch (Exception e) {
            LogUtils.logDebug("BatteryUtilsT", "BatteryUtils load error");
            if (LogUtils.errorEnabled)
                e.printStackTrace();
        } catch (Error e) {
            LogUtils.logDebug("BatteryUtilsT", "BatteryUtils load error");
            if (LogUtils.errorEnabled)
                e.printStackTrace();
        }

        return stats;
    }

}
