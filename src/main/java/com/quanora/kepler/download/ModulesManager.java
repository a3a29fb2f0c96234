package com.quanora.kepler.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanora.kepler.KeplerSdk;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local module store: each downloaded package is a file in the app's kepler_modules dir, its
 * config entry is kept under its name in the preferences "kepler_modules".
 */
public class ModulesManager {
    private static final String STORE = "kepler_modules";
    private static final ModulesManager INSTANCE = new ModulesManager();

    public static ModulesManager getInstance() {
        return INSTANCE;
    }

    /** A download is needed when the module is not stored, its file is gone or the config is newer. */
    public boolean needsDownload(Modules modules) {
        Modules local = load(modules.getModulesName());
        return local == null || !getModuleFile(KeplerSdk.getApplicationContext(), modules.getModulesName()).isFile()
                || Long.parseLong(local.getLastVersion()) < Long.parseLong(modules.getLastVersion());
    }

    public Modules load(String name) {
        String json = prefs(KeplerSdk.getApplicationContext()).getString(name, null);
        try {
            return json == null ? null : new Modules(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public void save(Modules modules) {
        prefs(KeplerSdk.getApplicationContext()).edit().putString(modules.getModulesName(), modules.toString()).apply();
    }

    /** Drops the file and the record, so the next launch downloads the module again. */
    public void clear(Context context, String name) {
        getModuleFile(context, name).delete();
        prefs(context).edit().remove(name).apply();
    }

    public File getModuleFile(Context context, String name) {
        return new File(context.getDir(STORE, Context.MODE_PRIVATE), name);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }
}
