/*
 * Runs a runtime permission flow for one Activity. setPermissions and setCallbacks configure it;
 * start then checks each group representative and collects the ones not granted into
 * pendingPermissions. If nothing is pending, the finish listener fires. Below API 23 the denied
 * message is shown. Otherwise a headless PermissionFragment is attached, and when it is ready the
 * requester either shows a rationale through PermissionUi or requests the permissions directly.
 * The fragment passes back the result: any denial shows a message, and a full grant notifies
 * finish. Activity, UI and listener are held weakly, so callbacks are skipped if those objects
 * have been collected.
 */
package me.andpay.ma.fastpay.sdk.i;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 权限申请管理，设置方法可链式调用
 */
public class PermissionRequester {

    /**
     * 权限提示界面
     */
    private WeakReference<PermissionUi> uiCallback;

    /**
     * activity wrapper
     */
    private WeakReference<Activity> activity;

    /**
     * 请求的所有权限
     */
    private Set<String> permissions;

    /**
     * 未允许的权限
     */
    private Set<String> pendingPermissions;

    /**
     * 请求结果
     */
    private WeakReference<PermissionFinishListener> finishListener;

    /**
     * $permission$ is replaced by the output of PermissionNames.joinLabels, the group labels
     * joined by 、.
     */
    private String rationaleTemplate = "为确保取现功能的正常使用，请允许应用获取$permission$";

    /**
     * buildDeniedMessage also replaces $app_name$ with the app label wherever the template
     * contains it.
     */
    private String deniedTemplate = "$permission$权限获取失败，请到\"设置>应用程序\"打开相关权限";

    /**
     * An empty string means the label has not been loaded yet; loadAppName fills it on first use.
     */
    private String appName = "";

    /**
     * Held weakly so the requester does not keep the Activity alive; every later use goes through
     * activity.get().
     */
    public PermissionRequester(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * 添加用于接收权限请求结果的fragment
     */
    private void showFragment(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // The class-name tag is used for lookup, so repeated requests on one Activity reuse a
        // single fragment.
        PermissionFragment fragment = (PermissionFragment) manager.findFragmentByTag(PermissionFragment.class.getName());
        if (null == fragment) {
            // A new fragment reports readiness from its own onAttach, so onFragmentReady is not
            // called here.
            fragment = (PermissionFragment) Fragment.instantiate(activity, PermissionFragment.class.getName());
            fragment.setRequest(this);
            ft.add(fragment, PermissionFragment.class.getName());
            ft.show(fragment);
        } else {
            //如果Fragment已经创建，那么就触发一次就绪回调
            fragment.setRequest(this);
            ft.show(fragment);
            // A reused fragment is already attached and won't run onAttach again, so readiness is
            // triggered by hand, before the commit.
            onFragmentReady(fragment);
        }
        // commitAllowingStateLoss lets the transaction commit even after the Activity state has
        // been saved, although it may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * 添加没有允许的权限
     *
     * @param permission
     */
    private void addPending(String permission) {
        // The set is created lazily and never cleared, so a second start on the same requester
        // keeps the earlier pending entries.
        if (null == pendingPermissions) {
            pendingPermissions = new HashSet<>();
        }
        pendingPermissions.add(permission);
    }

    /**
     * 综合每个页面的提醒文字，提示用户
     *
     * @param set
     */
    private void showDenied(Set<String> set) {
        // Does nothing when no UI was set or the UI has been collected.
        if (null != uiCallback && null != uiCallback.get()) {
            uiCallback.get().showDenied(buildDeniedMessage(set));
        }
    }

    private String buildRationale(Set<String> set) {
        return rationaleTemplate.replace("$permission$", PermissionNames.joinLabels(set));
    }

    /**
     * 通过检测权限的授予情况，生成未授予权限的合集，然后进行后续流程
     */
    private void checkPermissions() {
        // With no permissions set, nothing is added to pending, and proceed reports finished
        // straight away.
        if (null != permissions && permissions.size() > 0) {
            for (String p : permissions) {
                try {
                    if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity.get(), p)) {
                        addPending(p);
                    }
                } catch (Exception e) {
                    // Any exception from the check counts the permission as not granted instead of
                    // stopping the loop.
                    addPending(p);
                }
            }
        }
        proceed();
    }


    /**
     * Copies the pending set into an array in iteration order. The request code 7981 must match
     * the check in onRequestResult, or the result is ignored.
     */
    private void requestPending(Fragment fragment) {
        String[] requested = new String[pendingPermissions.size()];
        int index = 0;
        Iterator<String> iterator = pendingPermissions.iterator();
        while (iterator.hasNext()) {
            requested[index] = iterator.next();
            index++;
        }
        /**
         * 请求权限，回调给Fragment的onRequestPermissionsResult
         */
        fragment.requestPermissions(requested, 7981);
    }

    /**
     * 构建拒绝权限后的提示文字
     *
     * @param set
     * @return
     */
    private String buildDeniedMessage(Set<String> set) {
        // Loads the app label first so $app_name$ can be filled; if the lookup failed, the empty
        // string is used.
        loadAppName();
        return deniedTemplate.replace("$permission$", PermissionNames.joinLabels(set)).replace("$app_name$", appName);
    }

    private void proceed() {
        if (null == pendingPermissions || pendingPermissions.size() == 0) {
            /**
             * 没有未授予的权限，直接通知处理完成
             */
            notifyFinished();
        } else {
            // Runtime requests exist only from API 23 (M); on earlier versions pending permissions
            // go straight to the denied message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                /**
                 * 显示类似Fragment，用于接收onRequestPermissionsResult的回调
                 */
                showFragment(activity.get());
            } else {
                /**
                 * 显示无权限提示，使用showDenied，不同的界面提示自己的内容
                 */
                showDenied(pendingPermissions);
            }
        }
    }

    /**
     * 是否应该显示提示
     *
     * @return
     */
    private boolean shouldShowRationale() {
        // True if any pending permission needs an explanation, as reported by ActivityCompat,
        // which usually follows an earlier denial.
        for (String p : pendingPermissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity.get(), p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 权限处理完成
     */
    private void notifyFinished() {
        if (null != finishListener && null != finishListener.get()) {
            finishListener.get().onFinish();
        }
    }

    private void loadAppName() {
        // Looks the label up only while appName is still empty; a failed lookup leaves it empty,
        // so the next call tries again.
        if ("".equals(appName)) {
            try {
                appName = (String) activity.get().getPackageManager().getApplicationLabel(activity.get().getPackageManager().getApplicationInfo(activity.get().getPackageName(), 0));
            } catch (PackageManager.NameNotFoundException ex) {
            }
        }
    }

    private boolean isActivityAlive() {
        // Also false when the Activity has been collected or is finishing, which stops the flow in
        // onFragmentReady.
        return null != activity && null != activity.get() && !activity.get().isFinishing();
    }

    /**
     * Both are wrapped in weak references, so the caller must hold its own strong reference, for
     * example to an anonymous listener, or the callbacks may be lost.
     */
    public PermissionRequester setCallbacks(PermissionFinishListener finishListener, PermissionUi uiCallback) {
        this.finishListener = new WeakReference<>(finishListener);
        this.uiCallback = new WeakReference<>(uiCallback);
        return this;
    }

    public PermissionRequester setPermissions(String... permissions) {
        // Replaces any earlier set with the group representatives; names that are not listed are
        // dropped.
        this.permissions = PermissionMapper.toPermissionSet(permissions);
        return this;
    }

    /**
     * 开始申请权限，检查流程
     */
    public void start() {
        // Call after setPermissions and setCallbacks; without them nothing is checked and no one
        // is notified.
        checkPermissions();
    }

    /**
     * 用户对权限的反馈
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    void onRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with any other request code are ignored, and then neither finish nor the denied
        // message follows.
        if (requestCode == 7981) {
            // A null or empty set from collectDenied counts as all granted; otherwise the message
            // names only the groups in that set.
            Set<String> set = PermissionResults.collectDenied(permissions, grantResults);
            if (null != set && set.size() >= 1) {
                showDenied(set);
            } else {
                notifyFinished();
            }
        }
    }

    /**
     * 设置请求回调
     */
    void onFragmentReady(final Fragment fragment) {
        // If the Activity is gone, nothing is requested and no callback fires.
        if (!isActivityAlive()) {
            //如果已经结束
        } else if (shouldShowRationale()) {
            // Without a live UI the flow stops here, with no request and no finish.
            if (null == uiCallback || null == uiCallback.get()) {

            } else {
                /**
                 * 先提示权限，用户允许后再请求
                 * @see PermissionCallback
                 */
                uiCallback.get().showRationale(activity.get(), pendingPermissions, buildRationale(pendingPermissions), new PermissionCallback() {
                    @Override
                    public void onAllow() {
                        requestPending(fragment);
                    }

                    @Override
                    public void onDeny() {
                        showDenied(pendingPermissions);
                    }
                });
            }
        } else {
            requestPending(fragment);
        }
    }

}
