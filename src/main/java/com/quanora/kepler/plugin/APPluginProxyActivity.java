/*
 * Starts plugin code through a proxy activity. openActivityForResult packs the plugin name, common
 * plugins, package path and launch class into the caller's intent and starts it. onCreate reads
 * those extras back, builds a DexClassLoader over the plugin package plus the common packages,
 * loads the launch class and starts it for result with the same extras, using the intent's
 * "action" as the request code. Both a launch failure and the plugin's result are reported to
 * KeplerCallbackMgr under that action, and then the proxy finishes. initPluginInterface reuses the
 * same loader to call a static plugin method.
 */
package com.quanora.kepler.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quanora.kepler.KeplerActivity;
import com.quanora.kepler.internal.Utility;
import com.quanora.kepler.manager.KeplerCallbackMgr;
import com.quanora.kepler.plugin.comm.PALog;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;

import dalvik.system.DexClassLoader;

/**
 * Hosts a plugin: loads its launch activity from the installed package, opens it for result and
 * hands the result to the callback registered for the intent's "action".
 */
public class APPluginProxyActivity extends KeplerActivity {
    private static final String TAG = "APPluginProxyActivity";
    private static final String EXTRA_COMMON_PLUGINS = "plugin_common";
    private static final String EXTRA_PLUGIN_NAME = "plugin_name";
    private static final String EXTRA_PLUGIN_PATH = "plugin_path";
    private static final String EXTRA_LAUNCH_ACTIVITY = "plugin_launch";

    /** path: the plugin package, "" for the installed one. */
    public static void openActivityForResult(Activity activity, String[] commonPlugins, String pluginName, String path,
                                             String launchActivity, Intent intent, int requestCode) {
        // These extra keys are the ones onCreate reads back, so the two sides must use the same
        // constants.
        intent.putExtra(EXTRA_COMMON_PLUGINS, commonPlugins)
                .putExtra(EXTRA_PLUGIN_NAME, pluginName)
                .putExtra(EXTRA_PLUGIN_PATH, path)
                .putExtra(EXTRA_LAUNCH_ACTIVITY, launchActivity);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the launch step is skipped, so each proxy starts the plugin only once; the
        // result is still handled in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        try {
            Class<?> launch = loadPluginClass(this, intent.getStringExtra(EXTRA_PLUGIN_NAME),
                    intent.getStringArrayExtra(EXTRA_COMMON_PLUGINS), intent.getStringExtra(EXTRA_PLUGIN_PATH),
                    intent.getStringExtra(EXTRA_LAUNCH_ACTIVITY));
            // The copied intent keeps every extra of the incoming one and is only retargeted at
            // the plugin class, so the plugin sees what the caller passed. The action doubles as
            // the request code.
            startActivityForResult(new Intent(intent).setClass(this, launch), getAction());
        } catch (Exception e) {
            PALog.e(TAG, "open plugin failed: " + e);
            // A failure is reported under the same action as a normal result, with
            // RESULT_FIRST_USER as the code and a "msg" extra. The proxy then closes.
            KeplerCallbackMgr.getInstance().onResult(getAction(), RESULT_FIRST_USER,
                    new Intent().putExtra("msg", "插件启动失败"));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback gets the result first, and the proxy's own caller gets it next. data can be
        // null when the plugin set none.
        KeplerCallbackMgr.getInstance().onResult(getAction(), resultCode, data);
        setResult(resultCode, data);
        finish();
    }

    /** Calls the static method of a class of the installed plugin; args null means none. */
    public Object initPluginInterface(Context context, String pluginName, String className, String methodName,
                                      Object[] args) throws Exception {
        // No path and no common plugins, so only the installed package of pluginName is on the
        // class path.
        Class<?> cls = loadPluginClass(context, pluginName, null, null, className);
        Object[] params = args == null ? new Object[0] : args;
        for (Method method : cls.getMethods()) {
            // Matches on name and argument count only, and the first public method that fits is
            // called. invoke with a null receiver requires the method to be static.
            if (method.getName().equals(methodName) && method.getParameterTypes().length == params.length) {
                return method.invoke(null, params);
            }
        }
        throw new NoSuchMethodException(className + "." + methodName);
    }

    private int getAction() {
        // 0 when the caller set no action.
        return getIntent().getIntExtra("action", 0);
    }

    private static Class<?> loadPluginClass(Context context, String pluginName, String[] commonPlugins, String path,
                                            String className) throws Exception {
        // An empty path means the copy that APPluginUtils.installPlugins put in kepler_plugins.
        File apk = Utility.isNullOrEmpty(path) ? APPluginUtils.getPluginFile(context, pluginName) : new File(path);
        if (!apk.isFile()) {
            throw new FileNotFoundException(apk.getPath());
        }
        StringBuilder dexPath = new StringBuilder(apk.getPath());
        // Common packages follow the main one on the dex path, joined with File.pathSeparator,
        // e.g. ".../a.apk:.../b.apk". Their files are not checked for existence here.
        for (String common : commonPlugins == null ? new String[0] : commonPlugins) {
            dexPath.append(File.pathSeparator).append(APPluginUtils.getPluginFile(context, common).getPath());
        }
        // Optimized dex goes to the app's private kepler_dex directory and no native library path
        // is given. The app's own loader is the parent, so SDK classes resolve from it.
        ClassLoader loader = new DexClassLoader(dexPath.toString(),
                context.getDir("kepler_dex", Context.MODE_PRIVATE).getPath(), null, context.getClassLoader());
        // A missing class throws ClassNotFoundException, which onCreate reports as a launch
        // failure.
        return loader.loadClass(className);
    }
}
