/*
 * Builds the URLs of the remote config files for production or staging, and fetches those files as
 * JSON through a file cache whose keys roll over with a time bucket. The singleton stores the
 * channel given to setConfigChannel, and the config-path URLs embed it, so the channel should be
 * set before those URLs are built. Every fetch goes through interceptAndCacheConfigStream. It
 * returns a cached body for the current bucket if that body parses; otherwise it requests the file
 * with PAS and writes a successful body back to the cache.
 */
package com.quanora.kepler.config;

import android.content.Context;

import com.quanora.kepler.KeplerSdk;
import com.quanora.kepler.internal.FileLruCache;
import com.quanora.kepler.internal.Utility;
import com.quanora.kepler.manager.KeplerConfigMgr;
import com.quanora.kepler.network.PAResponse;
import com.quanora.kepler.network.PAS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonManager {
    private static final String CONFIG_JSON_CACHE = "configjson";

    public static final String CONFIG_CHANNEL_DEFAULT = "default";

    private static final String PATH_FORMAT = "%s?t=%d";

    // 配置文件缓存的更新间隔（毫秒）
    public static final long PRD_JSON_UPDATE_INTERVAL = 3600000L;
    /**
     * Production buckets last one hour (3,600,000 ms). Staging uses 1 ms, so each millisecond
     * gives a new cache key and staging fetches effectively always go to the network.
     */
    public static final long STG_JSON_UPDATE_INTERVAL = 1L;


    public static final String ORIGINAL_VERSION = "0000";

    // config.json网络版本路径配置名称
    private static int KEPLER_VERSION_PATH = 400;

    // config.json目录地址名称
    public static final String CONFIG_PATH = "/%d/%s/config/%s";
    // channel.json目录地址名称
    public static final String CHANNEL_CONFIG_PATH = "/%d/channel.json";

    // 总配置文件网络地址
    public static final String[] CONFIG_BASE_URL_GROUP = new String[] {
            "https://prd-web.example/manager/prd/app/keplerStrategy",
            "https://stg-web.example:10143/manager/stg/app/kepler",
    };
    // 总配置文件名称
    public static final String COMMON_JSON = "common.json";

    // 模块化ID定义
    public static String ILOAN_HOME_MODULE_ID = "kepleribt";
    public static String OLOAN_HOME_MODULE_ID = "kepler_o2o";
    // 模块化配置文件名称列表
    public static final String[] ILOAN_PLUGINS = new String[] {
            "iloan.json",
    };

    public static final String[] OLOAN_PLUGINS = new String[] {
            "oloan.json",
    };

    // 资源配置文件路径列表
    public static String[] ILOAN_RESOURCES = new String[] {
            "/json/300/kepleribt.json",
            "/json/300/kepler_common.json",
    };

    public static String[] OLOAN_RESOURCES = new String[] {
            "/json/300/kepler_o2o.json",
    };

    static final String TAG = "ConfigJsonManager";

    private String configChannel;

    private FileLruCache configJsonCache = new FileLruCache(CONFIG_JSON_CACHE, new FileLruCache.Limits());

    private volatile static ConfigJsonManager sInstance;

    /**
     * Double-checked locking on the volatile sInstance creates one shared manager.
     */
    public static ConfigJsonManager getInstance(){
        if(sInstance == null){
            synchronized (ConfigJsonManager.class) {
                if(sInstance == null){
                    sInstance = new ConfigJsonManager();
                }
            }
        }
        return sInstance;
    }

    private ConfigJsonManager(){

    }

    public void setConfigChannel(String configChannel) {
        this.configChannel = configChannel;
    }

    public String getConfigJsonUrl() {
        return getConfigJsonUrlByFileName("config.json");
    }

    public String getConfigJsonUrlByFileName(String fileName) {
        // With the version path 400 and the channel default, the file name config.json yields the
        // authority followed by /400/default/config/config.json.
        return getConfigAuthority() + String.format(Locale.getDefault(), CONFIG_PATH, KEPLER_VERSION_PATH, configChannel, fileName);
    }

    public String getResourceConfigUrlByFileName(String fileName) {
        return getConfigAuthority() + fileName;
    }

    public String getChannelConfigUrl() {
        return getConfigAuthority() + String.format(Locale.getDefault(), CHANNEL_CONFIG_PATH, KEPLER_VERSION_PATH);
    }

    public String getConfigAuthority() {
        // Index 0 is the production base and index 1 the staging base, chosen by the environment
        // flag in KeplerConfigMgr.
        return KeplerConfigMgr.getInstance().isPrdEnv()? CONFIG_BASE_URL_GROUP[0] : CONFIG_BASE_URL_GROUP[1];
    }

    public long getConfigUpdateInterval() {
        return  KeplerConfigMgr.getInstance().isPrdEnv()? PRD_JSON_UPDATE_INTERVAL : STG_JSON_UPDATE_INTERVAL;
    }

    /**
     * Looks the app up in channel.json first by package name, then by the SDK's application ID,
     * and returns the matching value as the channel. No match, or a JSONException, gives default.
     */
    public String interceptAndCacheChannelConfigStream(Context context) {
        JSONObject jsonObject = interceptAndCacheConfigStream(getChannelConfigUrl());
        try {
            String packageName = context.getApplicationContext().getPackageName();
            if (jsonObject.has(packageName)) {
                return jsonObject.getString(packageName);
            } else if (jsonObject.has(KeplerSdk.getApplicationId())) {
                return jsonObject.getString(KeplerSdk.getApplicationId());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return CONFIG_CHANNEL_DEFAULT;
    }

    public JSONObject getConfigJSONObject(String fileName) {
        // A failed fetch yields an empty object. The result is therefore null in that case, as
        // well as when data is absent or is not an object.
        return interceptAndCacheConfigStream(getConfigJsonUrlByFileName(fileName)).optJSONObject("data");
    }

    public JSONObject getResourceConfigJSONObject(String fileName) {
        return interceptAndCacheConfigStream(getResourceConfigUrlByFileName(fileName));
    }

    public JSONObject interceptAndCacheConfigStream(String url) {
        InputStream inputStream = null;
        String rawResponse = null;
        // Dividing the clock by the interval gives a bucket number. At 7,200,000 ms with the
        // one-hour interval, t is 2, so the cached entry is reused until the next hour; then a new
        // key forces a fresh fetch.
        String realUrl = String.format(Locale.getDefault(), PATH_FORMAT, url, System.currentTimeMillis()/getConfigUpdateInterval());
        try {
            inputStream = configJsonCache.get(realUrl);
            if (null != inputStream) {
                rawResponse = Utility.readStreamToString(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utility.closeQuietly(inputStream);
        }

        JSONObject json;
        // An empty or unparseable cached body falls through to the network fetch rather than being
        // returned.
        if (!Utility.isNullOrEmpty(rawResponse)) {
            try {
                return new JSONObject(rawResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A response with an error, or no response at all, returns an empty JSONObject and caches
        // nothing. The next call in the same bucket therefore tries the network again.
        PAResponse paResponse = PAS.newGetForJSONObjectRequest(null, realUrl, null, null).executeAndWait();
        if (null != paResponse && null == paResponse.getError()) {
            OutputStream outputStream = null;
            json = paResponse.getJSONObject();
            try {
                // The body is stored under the bucketed URL. A failed write is only printed, and
                // the fetched JSON is still returned.
                outputStream = configJsonCache.openPutStream(realUrl);
                outputStream.write(json.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Utility.closeQuietly(outputStream);
            }
        } else {
            json = new JSONObject();
        }
        return json;
    }
}
