/*
 * Installs downloaded modules for loading. The module and each common plugin it needs are copied
 * from the ModulesManager store into kepler_plugins as name.apk, which is where
 * APPluginProxyActivity looks for them.
 */
package com.quanora.kepler.plugin;

import android.content.Context;

import com.quanora.kepler.download.ModulesManager;
import com.quanora.kepler.exception.KeplerModuleException;
import com.quanora.kepler.internal.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class APPluginUtils {
    /**
     * Copies the verified packages of the module and of the common plugins it needs to where
     * APPluginProxyActivity loads them; read-only, as the platform requires of loaded code.
     */
    public static void installPlugins(Context context, String name, String[] commonPlugins) {
        // The module comes first and the common plugins follow in their given order. An empty
        // commonPlugins installs the module alone.
        String[] plugins = new String[commonPlugins.length + 1];
        plugins[0] = name;
        System.arraycopy(commonPlugins, 0, plugins, 1, commonPlugins.length);
        for (String plugin : plugins) {
            File target = getPluginFile(context, plugin);
            InputStream in = null;
            OutputStream out = null;
            try {
                // The earlier copy was left read-only and could not be opened for writing, so it
                // is deleted first.
                target.delete();
                in = new FileInputStream(ModulesManager.getInstance().getModuleFile(context, plugin));
                out = new FileOutputStream(target);
                Utility.copy(in, out);
            } catch (IOException e) {
                // The first failed copy ends the loop; packages copied before it stay installed.
                throw new KeplerModuleException("插件安装失败");
            } finally {
                Utility.closeQuietly(in);
                Utility.closeQuietly(out);
            }
            // Reached only after a successful copy.
            target.setReadOnly();
        }
    }

    static File getPluginFile(Context context, String name) {
        // Install and load share this path: name "abc" gives abc.apk in the app's private
        // kepler_plugins directory.
        return new File(context.getDir("kepler_plugins", Context.MODE_PRIVATE), name + ".apk");
    }
}
