package com.quanora.kepler.internal;

import android.content.Context;

import com.quanora.kepler.download.Modules;
import com.quanora.kepler.download.ModulesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ModuleValidate {
    /** The common plugin is checked against the MD5 stored with it when it was downloaded. */
    public static boolean validateCommonPlugin(Context context, String name) {
        Modules stored = ModulesManager.getInstance().load(name);
        return stored != null && validateModuleMd5(context, name, stored.getMd5());
    }

    /** True only when the stored package exists and its MD5 equals md5. */
    public static boolean validateModuleMd5(Context context, String name, String md5) {
        File file = ModulesManager.getInstance().getModuleFile(context, name);
        if (Utility.isNullOrEmpty(md5) || !file.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return md5.equalsIgnoreCase(Utility.md5(in));
        } catch (IOException e) {
            return false;
        } finally {
            Utility.closeQuietly(in);
        }
    }
}
