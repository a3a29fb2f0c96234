/*
 * Robolectric tests that drive the settings screens through their views: logout, clearing the
 * cache and rating the app, changing the password, sending feedback, and the help list and about
 * image. Tests that need a session first call signIn, each with its own mobile number. They use
 * signIn, waitFor, post and server from AppTestBase. The local helpers read and type text by view
 * id, press confirm on the most recent dialog, and build the activity that a settings row starts.
 */
package com.vellatra.mj.majia3.ui.personage.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellatra.mj.majia3.AppTestBase;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.ui.main.HelpActivity;
import com.vellatra.mj.majia3.ui.main.HelpDetailActivity;
import com.vellatra.mj.majia3.ui.personage.UpdatePasswordActivity;
import com.vellatra.mj.majia3.utils.Des2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {
    /**
     * The cast throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The text is set directly, so any watcher the screen has on the field still runs;
     * sendsFeedback relies on this to toggle its send button.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the confirm dialog's left (confirm) button; returns its question. */
    private static String confirm() {
        // Only the most recently shown dialog is used, so call this right after the click that
        // opens the confirm dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvView_left).performClick();
        return ((TextView) dialog.findViewById(R.id.tvView_top)).getText().toString();
    }

    /** Opens the screen a row starts, as the app does. */
    @SuppressWarnings("unchecked")
    public static Activity open(Activity from, int row) throws Exception {
        while (shadowOf(from).getNextStartedActivity() != null) ;
        // The empty loop above drains every intent started earlier, so the one read after this
        // click is the one this row starts, not a leftover.
        from.findViewById(row).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class comes from the intent's component name, so the caller gets whatever activity
        // the app chose; the cast is unchecked.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // The same intent is passed on, so the new activity sees its extras; setup takes it
        // through create, start and resume.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void logsOut() throws Exception {
        signIn("13900000021", "pass123");
        Activity settings = Robolectric.setupActivity(SettingActivity.class);
        View update = settings.findViewById(R.id.rlSetting_update);
        View cancel = settings.findViewById(R.id.btnSetting_cancel);
        // The password row shows only while a user is logged in.
        assertEquals(View.VISIBLE, update.getVisibility());
        cancel.performClick();
        // Confirming logs out at once, with no network wait before the toast and login check.
        assertEquals("确认注销吗?", confirm());
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApp.getInstance().isLogin());
        // Both the password row and the logout button hide on the same activity instance, without
        // it being recreated.
        assertEquals(View.GONE, update.getVisibility());
        assertEquals(View.GONE, cancel.getVisibility());
        // Once logged out, the feedback row opens LoginActivity instead of the feedback screen.
        settings.findViewById(R.id.rlSetting_feedback).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearsCacheAndRatesTheApp() throws Exception {
        // A 1024*1024-byte file in Glide's photo cache makes the label read 1.0M (1048576 / 1024 /
        // 1024 = 1.0). It is written before the screen starts because the size is already shown
        // right after setup.
        try (RandomAccessFile f = new RandomAccessFile(new File(Glide.getPhotoCacheDir(MyApp.getInstance()), "x"), "rw")) {
            f.setLength(1024 * 1024);
        }
        Activity settings = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("1.0M", text(settings, R.id.tvSetting_h));
        settings.findViewById(R.id.rlSetting_h).performClick();
        assertEquals("确认清理缓存吗?", confirm());
        // After confirming, the size is read again and drops to 0.0M.
        assertEquals("0.0M", text(settings, R.id.tvSetting_h));

        settings.findViewById(R.id.rlSetting_evaluate).performClick();
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=" + settings.getPackageName(), market.getDataString());
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException when no activity
        // matches an intent, so the second tap hits the fallback toast.
        shadowOf(MyApp.getInstance()).checkActivities(true);
        settings.findViewById(R.id.rlSetting_evaluate).performClick();
        assertEquals("Couldn't launch the market !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesPassword() throws Exception {
        signIn("13900000022", "pass123");
        Activity update = open(Robolectric.setupActivity(SettingActivity.class), R.id.rlSetting_update);
        assertTrue(update instanceof UpdatePasswordActivity);
        View commit = update.findViewById(R.id.btnUpdate);
        // With an empty form the old password is checked first.
        commit.performClick();
        assertEquals("请输入您的原密码", ShadowToast.getTextOfLatestToast());
        type(update, R.id.etUpdate_oldPassword, "pass123");
        type(update, R.id.etUpdate_newPassword, "pass123");
        // The new and repeated fields differ, and that is reported before any comparison with the
        // old password.
        type(update, R.id.etUpdate_again, "pass124");
        commit.performClick();
        assertEquals("俩次输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(update, R.id.etUpdate_again, "pass123");
        commit.performClick();
        // A new password equal to the old one is refused locally, before any confirm dialog
        // appears.
        assertEquals("新密码不能喝原密码一致", ShadowToast.getTextOfLatestToast());

        // A wrong old password passes the local checks and is only rejected after confirming, when
        // the reply comes back, so waitFor polls for the toast.
        type(update, R.id.etUpdate_oldPassword, "wrong12");
        type(update, R.id.etUpdate_newPassword, "pass456");
        type(update, R.id.etUpdate_again, "pass456");
        commit.performClick();
        assertEquals("确定修改密码吗?", confirm());
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Only the old password is corrected; both new fields still hold pass456.
        type(update, R.id.etUpdate_oldPassword, "pass123");
        commit.performClick();
        confirm();
        waitFor(update::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The change is checked on the server by logging in with the new password, encrypted with
        // Des2 under the same key string; the test expects ret to be 1.
        assertEquals("1", post("/api/GetInfo.aspx", "action", "UserLogin", "mobile", "13900000022",
                "password", Des2.encrypt("pass456", "YOUR_DES_KEY")).get("ret").getAsString());
    }

    @Test
    public void sendsFeedback() throws Exception {
        signIn("13900000023", "pass123");
        Activity feedback = open(Robolectric.setupActivity(SettingActivity.class), R.id.rlSetting_feedback);
        View send = feedback.findViewById(R.id.tvHeader_Right);
        type(feedback, R.id.etFeedback, "很好用");
        // Three characters keep send disabled and six enable it, so the minimum length is between
        // 4 and 6 characters.
        assertFalse(send.isEnabled());
        type(feedback, R.id.etFeedback, "很好用的应用");
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The test server must hold a feedback record for this user's mobile number.
        assertTrue(server.records("feedback").stream().anyMatch(r -> "13900000023".equals(r.get("mobile"))));
    }

    @Test
    public void showsHelpAndSavesTheAboutImage() throws Exception {
        Activity help = Robolectric.setupActivity(HelpActivity.class);
        RecyclerView list = help.findViewById(R.id.rlHelp);
        // measure and layout make the RecyclerView create child views; without them getChildAt
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals(7, list.getAdapter().getItemCount());
        // Taps the third row (index 2).
        list.getChildAt(2).performClick();
        Activity detail = Robolectric.buildActivity(HelpDetailActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        assertEquals("提交后是否可以调整金额和期限? ", text(detail, R.id.tvHelp_top));
        // Index 2 shows "3", so the number shown is the position plus one.
        assertEquals("3", text(detail, R.id.tvHelp_w));
        assertEquals(detail.getString(R.string.Help_content_3), text(detail, R.id.tvHelp_detail));

        Activity about = Robolectric.setupActivity(AboutActivity.class);
        // A long press offers to save the image, and the positive button confirms.
        about.findViewById(R.id.ivAbout_zxing).performLongClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the save, so the toast exists before it
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片保存成功"));
        File[] saved = new File(android.os.Environment.getExternalStorageDirectory(), "demoapp.loan1/Image/").listFiles();
        // Exactly one file is expected, so the directory must be empty at the start.
        assertEquals(1, saved.length);
    }
}
