/*
 * Headless fragment that links a PermissionRequester to the framework: attaching reports
 * readiness, so the requester can start the request, and the permission result is handed back to
 * the requester, after which the link is dropped.
 */
package me.andpay.ma.fastpay.sdk.i;

import android.app.Fragment;
import android.content.Context;
import android.support.annotation.NonNull;

public class PermissionFragment extends Fragment {

    private PermissionRequester request;

    public PermissionFragment() {
        super();
    }

    public void setRequest(PermissionRequester request) {
        this.request = request;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        /**
         * 通知管理类，Fragment准备完成
         */
        if (null != request) {
            // onAttach runs only when the fragment is first added; for a reused fragment the
            // requester calls onFragmentReady itself.
            request.onFragmentReady(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        /**
         * 回调结果给通知管理类处理
         */
        if (null != request) {
            request.onRequestResult(requestCode, permissions, grantResults);
        }
        // The requester is cleared after one result, so a later result with no new setRequest is
        // ignored.
        request = null;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
