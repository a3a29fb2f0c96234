/*
 * Prepares and opens loan plugins. Each static factory builds a launcher, and calling launcher()
 * on it runs a Bolts task chain. The chain shows a progress dialog on the UI thread and fetches
 * and caches the channel config in the background. handle() then queues downloads for the common
 * plugin, HTML resources and plugins, and installPlugin validates and installs them. Finally the
 * chain closes the dialog and either enters the plugin or reports the error. Subclasses supply
 * plugin and resource names and what entering means, while SubPluginLauncher swaps in a
 * single-module handle and reports through its Callback.
 */
package com.quanora.kepler;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.quanora.kepler.api.KeplerCallback;
import com.quanora.kepler.config.ConfigJsonManager;
import com.quanora.kepler.download.Modules;
import com.quanora.kepler.download.ModulesManager;
import com.quanora.kepler.exception.KeplerModuleException;
import com.quanora.kepler.internal.CommonJSONParser;
import com.quanora.kepler.internal.Lists;
import com.quanora.kepler.internal.ModuleValidate;
import com.quanora.kepler.manager.KeplerCallbackMgr;
import com.quanora.kepler.manager.KeplerConfigMgr;
import com.quanora.kepler.plugin.APPluginProxyActivity;
import com.quanora.kepler.plugin.APPluginUtils;
import bolts.Continuation;
import bolts.Task;
import com.quanora.kepler.ui.KeplerDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class KeplerLauncher {
    private static final String        TAG            = "KeplerLauncher";
    /**
     * A single-element array whose first name is validated before any other module in
     * installPlugin and is passed to APPluginUtils.installPlugins with each module.
     */
    private static final String[]      COMMON_PLUGIN  = new String[] { "commonplugin" };

    private static final String EXTRA_MID = "mid";

    /**
     * The factories only construct a launcher; nothing is fetched, downloaded or shown until
     * launcher() is called on the result.
     */
    public static IloanLauncher iloan(Activity activity, KeplerCallback callback, String optionJsonStr) {
        return new IloanLauncher(activity, callback, optionJsonStr);
    }

    public static OloanLauncher oloan(Activity activity, KeplerCallback callback, String optionJsonStr) {
        return new OloanLauncher(activity, callback, optionJsonStr);
    }

    public static SubPluginLauncher subPlugin(Activity activity, String config, Callback callback) {
        return new SubPluginLauncher(activity, config, callback);
    }

    /**
     * Maps each loan type to the lowercase module name that moduleName() returns in the matching
     * launcher.
     */
    public enum ModulesName {
        ILoan("iloan"),
        OLoan("oloan");
        private final String name;

        ModulesName(String s) {
            name = s;
        }

        public String toModulesName() {
            return this.name;
        }
    }

    /**
     * Holds the activity, caller callback and option JSON that every step of the chain reads; the
     * fields are package-private so subclasses use them directly.
     */
    private static abstract class Launcher {
        Activity activity;
        KeplerCallback keplerCallback;
        String optionJsonStr;

        public Launcher(Activity activity) {
            // Used by SubPluginLauncher, which has no KeplerCallback; the option string defaults
            // to empty.
            this(activity, null, "");
        }

        public Launcher(Activity activity, KeplerCallback callback, String optionJsonStr) {
            this.activity = activity;
            keplerCallback = callback;
            this.optionJsonStr = optionJsonStr;
        }

        public void launcher() {
            // Each onSuccess step runs only if the one before it succeeded, so an exception
            // anywhere skips the remaining steps and lands in the final continueWith, which always
            // runs.
            Task.call(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    KeplerDialog.showProcessDialog(activity);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR).onSuccess(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    // The channel config is fetched and set here, before handle(), whose plugin
                    // and resource lookups go through the same ConfigJsonManager instance.
                    String configStr = ConfigJsonManager.getInstance().interceptAndCacheChannelConfigStream(activity);
                    ConfigJsonManager.getInstance().setConfigChannel(configStr);
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR).onSuccess(new Continuation<Void,List<Modules>>() {
                @Override
                public List<Modules> then(Task<Void> task) throws Exception {
                    return handle();
                }
            },Task.BACKGROUND_EXECUTOR).onSuccess(new Continuation<List<Modules>, Void>() {
                @Override
                public Void then(Task<List<Modules>> task) throws Exception {
                    // installPlugin throws KeplerModuleException on a failed check, and that
                    // exception becomes this chain's error.
                    installPlugin(task.getResult());
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    // The dialog is closed before branching, so it is dismissed on both the fault
                    // and the success outcome.
                    KeplerDialog.closeProcessDialog();
                    // Faulted is tested first because a Bolts task that ended with an error also
                    // reports isCompleted as true.
                    if (task.isFaulted()) {
                        showTaskFaultedTips(task.getError());
                    }
                    else if (task.isCompleted()) {
                        enterPlugin();
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

        protected abstract String config();

        protected abstract Activity getActivity();

        protected abstract String moduleName();

        /**
         * Config names that handle() looks up in ConfigJsonManager; each is turned into a Modules
         * and validated in installPlugin.
         */
        protected abstract String[] getPlugins();

        /**
         * Resource names must contain a dot, because handle() cuts the module key at the first
         * one.
         */
        protected abstract String[] getResources();

        /**
         * Blocks the background thread until every queued download finishes and fails if any of
         * them failed; the returned list holds each plugin module whether or not it needed a
         * download, since all of them are verified and installed next.
         */
        protected List<Modules> handle() throws Exception {
            List<Modules> modulesList = Lists.newArrayList();
            List<Task<Void>> taskList = Lists.newArrayList();
            String[] plugins = getPlugins();
            String[] resources = getResources();
            JSONObject commonJsonObj = ConfigJsonManager.getInstance().getConfigJSONObject(ConfigJsonManager.COMMON_JSON);
            Modules commonPluginModules = new Modules(commonJsonObj);
            // The common plugin is queued for download only when needsDownload says so, yet it is always
            // validated later in installPlugin.
            if (ModulesManager.getInstance().needsDownload(commonPluginModules)){
                taskList.add(KeplerLauncherHelper.createPluginTask(commonPluginModules));
            }
            // For each resource, the locally stored version is compared with the latest configured
            // version, and an HTML download is queued when the stored one is older.
            for (String resource : resources) {
                JSONObject rsJsonObj = ConfigJsonManager.getInstance().getResourceConfigJSONObject(resource); // 获取html配置文件信息 包含配置的版本号信息
                // For "a/b/page.zip" the last slash is at 3, so start is 4, and the first dot is
                // at 8, which gives the key "page". With no slash, start is 0; with no dot, end is
                // -1 and substring throws, which faults the chain.
                int start = Math.max(resource.lastIndexOf("/") + 1, 0); // html名称
                int end = resource.indexOf(".");
                String key = resource.substring(start, end);  // html名称
                
                String rsEnv = rsJsonObj.optString("env"); // html配置 环境信息
                // 生产环境下资源配置必须为生产环境
                if (KeplerConfigMgr.getInstance().isPrdEnv() && !rsEnv.equalsIgnoreCase("PRODUCTION")) {
                    // Being a KeplerModuleException, this keeps the default tip in
                    // showTaskFaultedTips rather than the network tip.
                    throw new KeplerModuleException("环境异常");
                }
                JSONObject data = rsJsonObj.getJSONObject("data"); // html配置 与版本信息有关信息
                CommonJSONParser commonJSONParser = new CommonJSONParser();
                // Each key of the data object becomes a version key. An entry keyed
                // ORIGINAL_VERSION must exist, or the resource is rejected in the else branch.
                Map<String, JSONObject> versionMap = commonJSONParser.parseJson2Map(data);
                if (versionMap.containsKey(ConfigJsonManager.ORIGINAL_VERSION)){
                    // The stored module, if there is one, supplies the current version; with none
                    // stored, the comparison starts from ORIGINAL_VERSION.
                    Modules modules = ModulesManager.getInstance().load(key);
                    String version = ConfigJsonManager.ORIGINAL_VERSION;
                    if (modules != null) {
                        version = modules.getLastVersion();
                    }

                    // Both strings are parsed as longs, so a non-numeric version throws
                    // NumberFormatException and gets the network tip. For example, stored 3 and
                    // latest 5 queues the entry keyed 3, or the original entry if there is no such
                    // key. Stored 5 and latest 5 queues nothing.
                    String ver = getLatestVer(versionMap);
                    Modules tempModules = getModuleByVersion(version, versionMap);
                    if (Long.parseLong(version) < Long.parseLong(ver)) {
                        if (tempModules == null) {
                            throw new KeplerModuleException("模块配置异常");
                        }

                        taskList.add(KeplerLauncherHelper.createHtmlTask(tempModules));
                    }
                }
                else{
                    throw new KeplerModuleException("模块配置异常");
                }
             }

            for (String plugin : plugins) {
                JSONObject dataObject = ConfigJsonManager.getInstance().getConfigJSONObject(plugin);
                Modules modules = new Modules(dataObject);
                if (ModulesManager.getInstance().needsDownload(modules)){
                    taskList.add(KeplerLauncherHelper.createPluginTask(modules));
                }
                modulesList.add(modules);
            }
            // whenAll waits for every task even after one fails, and an empty list completes at
            // once. waitForCompletion blocks this background thread. With more than one failure,
            // Bolts reports an AggregateException, which is rethrown like any single error.
            Task<Void> downloads = Task.whenAll(taskList);
            downloads.waitForCompletion();
            if (downloads.isFaulted()) {
                throw downloads.getError();
            }
            return modulesList;
        }

        /**
         * Returns the lastVersion of the ORIGINAL_VERSION entry; the empty string comes back only
         * when getModuleByVersion returns null, which happens when the map or the key is null.
         */
        private String getLatestVer(Map<String, JSONObject> versions){
        	Modules originalModules = getModuleByVersion(ConfigJsonManager.ORIGINAL_VERSION, versions);
        	if(originalModules != null){
        		return originalModules.getLastVersion();
        	}
        	return "";
        }

        /**
         * When the requested key is absent, this falls back to the ORIGINAL_VERSION entry and
         * wraps whatever it finds in a new Modules. With non-null arguments it therefore never
         * returns null.
         */
        private Modules getModuleByVersion(String version, Map<String, JSONObject> versions){
        	if(versions == null || version == null){
        		return null;
        	}
        	JSONObject versionObj = versions.get(version);
        	if(versionObj == null){
        		versionObj = versions.get(ConfigJsonManager.ORIGINAL_VERSION);
        	}
        	return new Modules(versionObj);
        }

        protected abstract void enterPlugin();

        /**
         * Checks run in order and stop at the first failure: the common plugin first, then for
         * each module an MD5 check followed at once by its install. Modules before a failing one
         * stay installed, and the failing module is cleared through ModulesManager before the
         * exception is thrown.
         */
        private void installPlugin(List<Modules> modulesList) {
            if (!ModuleValidate.validateCommonPlugin(getActivity(), COMMON_PLUGIN[0])){
                ModulesManager.getInstance().clear(activity, COMMON_PLUGIN[0]);
                throw new KeplerModuleException("插件校验失败");
            }
            for (Modules m : modulesList) {
                if (!ModuleValidate.validateModuleMd5(getActivity(), m.getModulesName(), m.getMd5())) {
                    ModulesManager.getInstance().clear(activity, m.getModulesName());
                    throw new KeplerModuleException("插件校验失败");
                }
                APPluginUtils.installPlugins(getActivity(), m.getModulesName(), COMMON_PLUGIN);
            }
        }

        /**
         * Runs on the UI thread from the final continuation. A KeplerModuleException or a null
         * error keeps the retry-initialisation text. Any other exception, such as a download, JSON
         * or number parse failure, switches to the network-error text.
         */
        protected void showTaskFaultedTips(Exception error) {
            String faultTip = "初始化异常，请重试";
            if (error != null) {
                error.printStackTrace();
                if (!(error instanceof KeplerModuleException)) {
                    faultTip = "网络连接异常，请重试";
                }
            }
            Toast.makeText(activity.getApplicationContext(), faultTip, Toast.LENGTH_SHORT).show();
        }
    }

    public static class IloanLauncher extends Launcher {
        public IloanLauncher(Activity activity, KeplerCallback callback, String optionJsonStr) {
            super(activity, callback, optionJsonStr);
        }

        @Override
        protected Activity getActivity() {
            return activity;
        }

        @Override
        protected String config() {
            return ConfigJsonManager.getInstance().getConfigJsonUrl();
        }

        @Override
        protected String moduleName() {
            return ModulesName.ILoan.toModulesName();
        }

        @Override
        protected void enterPlugin() {
            // The same number, 1, serves as the callback registry key, the action extra and the
            // request code for the proxy activity.
            KeplerCallbackMgr.getInstance().registerCallback(1, keplerCallback);
            Intent intent = new Intent(getActivity(), APPluginProxyActivity.class);
            intent.putExtra("PARAM_PLUGIN_INTERNAL_ACTIVITIES_ONLY", true);
            intent.putExtra("action", 1);
            intent.putExtra("data", optionJsonStr);
            APPluginProxyActivity.openActivityForResult(getActivity(), new String[] { "commonplugin" }, "iloanplugin", "", "com.quanora.plugin.iloan.api.ILoanLauncherActivity", intent, 1);
        }

        @Override
        protected String[] getPlugins() {
            return ConfigJsonManager.ILOAN_PLUGINS;
        }

        @Override
        protected String[] getResources() {
            return ConfigJsonManager.ILOAN_RESOURCES;
        }
    }

    public static class OloanLauncher extends Launcher {
        public OloanLauncher(Activity activity, KeplerCallback callback, String optionJsonStr) {
            super(activity, callback, optionJsonStr);
        }

        @Override
        protected Activity getActivity() {
            return activity;
        }

        @Override
        protected String config() {
            return ConfigJsonManager.getInstance().getConfigJsonUrl();
        }

        @Override
        protected String moduleName() {
            return ModulesName.OLoan.toModulesName();
        }

        @Override
        protected void enterPlugin() {
            // The number 2 plays the same three roles here that 1 plays for IloanLauncher.
            KeplerCallbackMgr.getInstance().registerCallback(2, keplerCallback);
            Intent intent = new Intent(getActivity(), APPluginProxyActivity.class);
            intent.putExtra("PARAM_PLUGIN_INTERNAL_ACTIVITIES_ONLY", true);
            intent.putExtra("action", 2);
            intent.putExtra("data", optionJsonStr);
            APPluginProxyActivity.openActivityForResult(getActivity(), new String[] { "commonplugin" }, "oloanplugin", "", "com.quanora.oloanlib.api.OloanLaucherActivity", intent, 2);
        }

        @Override
        protected String[] getPlugins() {
            return ConfigJsonManager.OLOAN_PLUGINS;
        }

        @Override
        protected String[] getResources() {
            return ConfigJsonManager.OLOAN_RESOURCES;
        }
    }

    /**
     * Called by SubPluginLauncher on the UI thread: onCompleted after a successful chain, and
     * onFailure just before the error toast.
     */
    public interface Callback {
        void onCompleted();

        void onFailure();
    }

    /**
     * Downloads, validates and installs one module described by a config it fetches itself, then
     * returns control through Callback instead of opening an activity. Its empty plugin and
     * resource arrays matter little, since handle is replaced.
     */
    public static class SubPluginLauncher extends Launcher {
        private String config;
        private Callback callback;

        public SubPluginLauncher(Activity activity, String config, Callback callback) {
            super(activity);
            this.config = config;
            this.callback = callback;
        }

        @Override
        protected Activity getActivity() {
            return activity;
        }

        @Override
        protected String config() {
            return config;
        }

        @Override
        protected String moduleName() {
            return "";
        }

        @Override
        protected String[] getPlugins() {
            return new String[0];
        }

        @Override
        protected String[] getResources() {
            return new String[0];
        }

        @Override
        protected List<Modules> handle() throws Exception {
            // Fetches the config named by config() and builds a single Modules from its data
            // object; optJSONObject yields null when data is missing.
            JSONObject configJson = ConfigJsonManager.getInstance().interceptAndCacheConfigStream(config());
            List<Modules> modulesList = Lists.newArrayList();
            List<Task<Void>> taskList = Lists.newArrayList();
            JSONObject dataObject = configJson.optJSONObject("data");
            Modules modules = new Modules(dataObject);
            if (ModulesManager.getInstance().needsDownload(modules)){
                taskList.add(KeplerLauncherHelper.createPluginTask(modules));
            }
            modulesList.add(modules);
            // Blocks until the single download finishes. The module then goes through the same
            // common plugin and MD5 checks in installPlugin as in the base flow.
            Task.whenAll(taskList).waitForCompletion();
            return modulesList;
        }

        @Override
        protected void enterPlugin() {
            if (callback != null) {
                callback.onCompleted();
            }
        }

        @Override
        protected void showTaskFaultedTips(Exception error) {
            // The caller hears of the failure first, then the base method picks and shows the
            // toast.
            if (callback != null) {
                callback.onFailure();
            }
            super.showTaskFaultedTips(error);
        }
    }
}
