/*
 * Builds a bottom-sheet dialog once per instance and turns taps on its rows into a share of a news
 * page or a refresh callback. Callers set id and either a title or a NewsPerInfo before
 * show(type); share() reads them only when a row is tapped, builds a web link from id, hands it to
 * a ShareAction and closes the dialog. The same object is the ShareAction callback and reports the
 * outcome with a toast on the stored context.
 */
package com.vellatra.mj.majia3.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.NewsPerInfo;

/**
 * Bottom share sheet for a news item: WeChat, Moments, Weibo, and (show type 1) refresh.
 */
public class SharpDialog implements View.OnClickListener, UMShareListener {

    private final Context context;
    private Dialog dialog;
    private View refresh;
    private String id;
    private String title;
    private NewsPerInfo newsPerInfo;
    private RefreshViewListener refreshViewListener;

    public interface RefreshViewListener {
        void refresh();
    }

    public SharpDialog(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sharp, null, false);
        view.findViewById(R.id.tvSharp_wx).setOnClickListener(this);
        view.findViewById(R.id.tvSharp_circle).setOnClickListener(this);
        view.findViewById(R.id.tvSharp_sina).setOnClickListener(this);
        view.findViewById(R.id.tvSharp_cancel).setOnClickListener(this);
        refresh = view.findViewById(R.id.tvSharp_refresh);
        refresh.setOnClickListener(this);
        // The view is inflated once here, so every show() and dismiss() reuses this Dialog and its
        // listeners for the object's whole life.
        dialog = new Dialog(context, R.style.about_dialog);
        dialog.setContentView(view);
        // Bottom gravity with full width and wrap height lays the dialog along the lower edge of
        // the screen as a sheet.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialog_anim_bottom);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNewsPerInfo(NewsPerInfo newsPerInfo) {
        this.newsPerInfo = newsPerInfo;
    }

    public void setRefreshViewListener(RefreshViewListener refreshViewListener) {
        this.refreshViewListener = refreshViewListener;
    }

    public void show(int type) {
        // Only type 1 shows the refresh row; any other value hides it with GONE so it takes no
        // space.
        refresh.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id: the cancel row falls to default and only closes, while
        // refresh leaves the dialog open and does nothing without a listener.
        switch (v.getId()) {
            case R.id.tvSharp_wx:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.tvSharp_circle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.tvSharp_sina:
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.tvSharp_refresh:
                if (refreshViewListener != null) {
                    refreshViewListener.refresh();
                }
                break;
            default:
                dismiss();
                break;
        }
    }

    private void share(SHARE_MEDIA platform) {
        UMWeb web = new UMWeb("http://news.example/m/NewsInfo.aspx?Id=" + id);
        // A NewsPerInfo, when set, wins over the plain title and also supplies its source as the
        // description; with neither set the title is null.
        web.setTitle(newsPerInfo != null ? newsPerInfo.getTitle() : title);
        if (newsPerInfo != null) {
            web.setDescription(newsPerInfo.getSource());
        }
        // ShareAction takes an Activity, so the context given to the constructor must be one; the
        // dialog closes right after the share starts, and the outcome arrives later through the
        // callbacks below.
        new ShareAction((Activity) context).setPlatform(platform).withMedia(web).setCallback(this).share();
        dismiss();
    }

    /**
     * Nothing is shown when sharing starts; only success, failure and cancel get a toast.
     */
    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
    }
}
