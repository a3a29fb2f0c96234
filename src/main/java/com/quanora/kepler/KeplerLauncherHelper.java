/*
 * Builds Bolts tasks that fetch a module package on a background thread, so a failure faults the
 * returned Task instead of reaching the caller directly. Both tasks share download, which takes
 * the target file from ModulesManager, opens the URL through ServerProtocol and streams the body
 * into that file. The module's record is saved only after the copy. The html task then unpacks the
 * same file into an app-private directory named after the module.
 */
package com.quanora.kepler;

import android.content.Context;

import com.quanora.kepler.download.Modules;
import com.quanora.kepler.download.ModulesManager;
import com.quanora.kepler.exception.KeplerException;
import com.quanora.kepler.internal.ServerProtocol;
import com.quanora.kepler.internal.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import bolts.Task;

final class KeplerLauncherHelper {
    /** Downloads the module's package into the module store and records its entry. */
    static Task<Void> createPluginTask(final Modules modules) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                download(modules);
                return null;
            }
        });
    }

    /** A resource (html) package is downloaded the same way, then unpacked into kepler_html/<name>. */
    static Task<Void> createHtmlTask(final Modules modules) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                File file = download(modules);
                Context context = KeplerSdk.getApplicationContext();
                // The zip is read from the module store file that download just wrote, so the
                // package also stays in kepler_modules after unpacking.
                unzip(file, new File(context.getDir("kepler_html", Context.MODE_PRIVATE), modules.getModulesName()));
                return null;
            }
        });
    }

    private static File download(Modules modules) throws IOException {
        File file = ModulesManager.getInstance().getModuleFile(KeplerSdk.getApplicationContext(), modules.getModulesName());
        HttpURLConnection connection = ServerProtocol.safeHttpURLConnection(new URL(modules.getUrl()));
        InputStream in = null;
        OutputStream out = null;
        try {
            // Any status other than 200, including redirects, ends the task with a KeplerException
            // carrying the status code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new KeplerException("download " + modules.getModulesName() + " fail: " + connection.getResponseCode());
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            // FileOutputStream truncates the file, so an older package under the same name is
            // overwritten rather than kept alongside.
            Utility.copy(in, out);
        } finally {
            Utility.closeQuietly(in);
            Utility.closeQuietly(out);
            Utility.disconnectQuietly(connection);
        }
        // Saving only after a full copy means a failed download never records the config's new
        // version, so needsDownload still compares against the old one.
        ModulesManager.getInstance().save(modules);
        return file;
    }

    private static void unzip(File file, File dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
        try {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File target = new File(dir, entry.getName());
                // A name such as ../x resolves outside dir and is skipped, as are directory
                // entries, whose folders are made on demand below instead.
                if (entry.isDirectory() || !target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    // ZipInputStream.read returns -1 at the end of the current entry, so copy
                    // writes just this entry. Files left from an earlier unpack are not removed.
                    Utility.copy(zip, out);
                } finally {
                    Utility.closeQuietly(out);
                }
            }
        } finally {
            Utility.closeQuietly(zip);
        }
    }
}
