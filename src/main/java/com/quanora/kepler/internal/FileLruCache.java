/*
 * Each entry is a file named by the MD5 hex of its key. Writes go to a .tmp file that is renamed
 * into place on close. Reads refresh the file's modification time, and trim uses those times as
 * the recency order.
 */
package com.quanora.kepler.internal;

import com.quanora.kepler.KeplerSdk;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A disk cache under the SDK's cache dir (one dir per tag, one file per key). A put becomes visible
 * when its stream is closed; then the least recently used files beyond the limits are removed.
 */
public final class FileLruCache {
    private final String tag;
    private final Limits limits;

    public FileLruCache(String tag, Limits limits) {
        this.tag = tag;
        this.limits = limits;
    }

    public InputStream get(String key) throws IOException {
        File file = new File(directory(), hash(key));
        if (!file.isFile()) {
            return null;
        }
        // Touching the time moves this entry to the recent end for the next trim.
        file.setLastModified(System.currentTimeMillis());
        return new FileInputStream(file);
    }

    public OutputStream openPutStream(String key) throws IOException {
        final File file = new File(directory(), hash(key));
        // Writing under the temp name keeps get from opening a half-written entry, since get only
        // looks at the final name.
        final File temp = new File(file.getPath() + ".tmp");
        return new BufferedOutputStream(new FileOutputStream(temp)) {
            @Override
            public void close() throws IOException {
                super.close();
                // trim runs only after the rename succeeds. If it fails, the new data stays in the
                // .tmp file and get does not see it.
                if (temp.renameTo(file)) {
                    trim();
                }
            }
        };
    }

    public void clearCache() {
        for (File file : directory().listFiles()) {
            file.delete();
        }
    }

    private File directory() {
        File directory = new File(KeplerSdk.getCacheDir(), tag);
        // Called on every access, so a deleted cache directory is recreated before use.
        directory.mkdirs();
        return directory;
    }

    private void trim() {
        File[] files = directory().listFiles();
        // Newest first, so the loop keeps recent files and deletes from the old end.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long byteCount = 0;
        for (int i = 0; i < files.length; i++) {
            byteCount += files[i].length();
            // byteCount also counts files already deleted, so once the limit is passed every older
            // file goes too. Example: three 600 KB files give 600 KB (kept), then 1200 KB and 1800
            // KB, both over 1 MiB, so the two older ones are deleted.
            if (byteCount > limits.byteCount || i >= limits.fileCount) {
                files[i].delete();
            }
        }
    }

    private static String hash(String key) throws IOException {
        // The key becomes a 32-character hex name, so any URL maps to a valid file name.
        return Utility.md5(new ByteArrayInputStream(key.getBytes("UTF-8")));
    }

    public static final class Limits {
        /**
         * Every cache built with Limits shares the same bounds: 1 MiB and 1024 files per tag
         * directory.
         */
        private final long byteCount = 1024 * 1024;
        private final int fileCount = 1024;
    }
}
