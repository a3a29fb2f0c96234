/*
 * Checks the file system for emulator traces. It reports which of a fixed list of qemu-related
 * paths exist and pulls three product properties out of /system/build.prop. readBuildProp feeds
 * getBuildProperties, and getFile works on its own.
 */
package cn.lorreren.android.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class EmulatorDetector {
	private static final String[] qemuFiles = {
			"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace",
			"/system/bin/qemu-props", "/dev/socket/qemud", "/dev/qemu_pipe" };

	/**
	 * Keeps only ro.product.device, ro.product.model and ro.product.name. Keys match
	 * case-insensitively but are stored in lowercase. Returns an empty map when the file is empty
	 * or unreadable.
	 */
	public static Map getBuildProperties() {
		Map props = new HashMap();
		String buildProps = readBuildProp();
		if ((buildProps == null) || (buildProps.length() <= 0))
			return props;
		String[] lines = buildProps.split("\n");
		for (int i = 0; i < lines.length; ++i) {
			// Splitting on every '=' means the line "k=a=b" yields the value "a". A key with no
			// '=' gets an empty value, and a repeated key keeps the value from its last line.
			String[] kv = lines[i].split("=");
			if (kv.length == 0)
				continue;

			String key = kv[0].trim();
			if (key.length() != 0) {
				String value = "";
				if (kv.length > 1)
					value = kv[1].trim();

				if (key.equalsIgnoreCase("ro.product.device"))
				     props.put("ro.product.device", value);
				if (key.equalsIgnoreCase("ro.product.model"))
					 props.put("ro.product.model", value);
				if (key.equalsIgnoreCase("ro.product.name"))
					 props.put("ro.product.name", value);
			}
		}
		return props;
	}

	private static String readBuildProp() {
		String ret = "";
		try {
			File propertiesFile = new File("/system/build.prop");
			FileInputStream propertiesStream = new FileInputStream(
					propertiesFile);
			byte[] propertiesBytes = new byte[1024];
			int count;
			while ((count = propertiesStream.read(propertiesBytes)) != -1)
				ret = ret + new String(propertiesBytes, 0, count);
			propertiesStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	// Comma-separated indices of the emulator files that exist
	public static String getFile() {
		String files = "";
		int numFile = 0;
		// Indices follow the order of qemuFiles, e.g. if only the second and fifth paths exist,
		// the result is "1,4".
		for (int i = 0; i < qemuFiles.length; ++i) {
			File file = new File(qemuFiles[i]);
			if (!(file.exists()))
				continue;
			if (numFile != 0)
				files += ",";
			files += i;
			++numFile;
		}
		return files;
	}
}
