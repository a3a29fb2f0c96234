/*
 * Robolectric tests for the personal centre and profile editing: the me tab's rows, edits to name,
 * sex and city, and capturing, picking, cropping, uploading and saving a portrait. Helpers log in
 * through the login screen so the stored user matches the server, open MainActivity on its me tab,
 * tap a view and report the screen it starts, and tap rows in the latest dialog. Server state is
 * read back through GetInfo with the base class's post, and checks that depend on a background
 * upload are repeated through waitFor.
 */
package com.vellatra.mj.majia3.ui.personage;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellatra.mj.majia3.AppTestBase;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.ui.MainActivity;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.ui.login.LoginTest;
import com.vellatra.mj.majia3.ui.main.BankListActivity;
import com.vellatra.mj.majia3.ui.main.HelpActivity;
import com.vellatra.mj.majia3.ui.main.InsuranceActivity;
import com.vellatra.mj.majia3.ui.personage.setting.SettingActivity;
import com.vellatra.mj.majia3.ui.personage.setting.SettingsTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {
    /** Registers the mobile and logs in through the login screen, so the stored user is the server's. */
    static void logIn(String mobile) throws Exception {
        // The account is created first with a fixed password, then signed in through the UI
        // fields.
        LoginTest.register(mobile, "pass123");
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        LoginTest.edit(login, R.id.etLogin_mobile, mobile);
        LoginTest.edit(login, R.id.etLogin_password, "pass123");
        login.findViewById(R.id.btnLogin).performClick();
        // Login is complete once the login activity is finishing.
        waitFor(login::isFinishing);
    }

    private static JsonObject serverUser(String mobile) throws Exception {
        // Reads the userInfo object from GetInfo's UserInfo action for the mobile.
        return post("/api/GetInfo.aspx", "action", "UserInfo", "mobile", mobile).getAsJsonObject("userInfo");
    }

    /** The main screen on its "me" tab, as the app opens it. */
    public static MainActivity meTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The me tab is tapped and the looper idled so the tab's content is shown.
        main.findViewById(R.id.lyMain_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the view and returns the class name of the screen it starts. */
    static String opens(Activity a, int id) {
        while (shadowOf(a).getNextStartedActivity() != null) ;
        // The loop above drains all queued starts first, so the class returned is the one this tap
        // started.
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static boolean shows(View v, String text) {
        // Searches depth first and is true when any TextView's text equals text exactly; a leaf
        // that is not a TextView counts as false.
        if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(int id) {
        // Taps the view with this id inside the dialog shown last.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void personalCentreShowsTheUserAndOpensItsRows() throws Exception {
        MainActivity main = meTab();
        // The name label shows the login prompt while signed out.
        assertEquals("登录/注册", text(main, R.id.tvMy_name));
        assertEquals(LoginActivity.class.getName(), opens(main, R.id.rlMy_personage));
        // With the package not installed, the row only shows the not-installed toast.
        main.findViewById(R.id.lyMy_wechat).performClick();
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());

        signIn("13900000033", "pass123");
        // The name is changed on the server directly, so the tab must fetch it, and the local user
        // store must then hold it too.
        post("/api/GetInfo.aspx", "action", "ModifyInfo", "mobile", "13900000033", "name", "周八");
        MainActivity me = meTab();
        assertEquals("手机号: 13900000033", text(me, R.id.tvMy_mobile));
        waitFor(() -> text(me, R.id.tvMy_name).equals("周八"));
        assertEquals("周八", new UserInfo(me).getUser().getName());
        // rows and screens are matched by index, seven pairs in all.
        int[] rows = {R.id.rlMy_personage, R.id.ivMy_setting, R.id.lyMy_insure, R.id.lyMy_staging,
                R.id.lyMy_schedule, R.id.lyMy_help, R.id.lyMy_gjj};
        Class<?>[] screens = {DataActivity.class, SettingActivity.class, InsuranceActivity.class, RateActivity.class,
                BankListActivity.class, HelpActivity.class, WebActivity.class};
        for (int i = 0; i < rows.length; i++) assertEquals(screens[i].getName(), opens(me, rows[i]));

        // With a package of that name installed, the row copies the account name to the clipboard
        // and shows a confirmation in the window.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(me.getPackageManager()).installPackage(weChat);
        me.findViewById(R.id.lyMy_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) me.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("exampleaccount", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(shows(me.getWindow().getDecorView(), "微信公众号复制成功"));
    }

    @Test
    public void editsNameSexAndCity() throws Exception {
        // Logging in through the UI stores the server's user, so the profile shows its name and
        // mobile.
        logIn("13900000031");
        Activity data = SettingsTest.open(meTab(), R.id.rlMy_personage);
        assertEquals("李四", text(data, R.id.tvData_name));
        assertEquals("13900000031", text(data, R.id.tvData_mobile));

        Activity amend = SettingsTest.open(data, R.id.rlData_name);
        assertEquals("名字", text(amend, R.id.tvHeader_Title));
        LoginTest.edit(amend, R.id.etData, "赵");
        amend.findViewById(R.id.tvHeader_Right).performClick();
        // A one-character name is rejected with the length toast; a two-character name is accepted
        // and the editor finishes.
        assertEquals("请输入2 ~ 20 大小之间的中英文", ShadowToast.getTextOfLatestToast());
        LoginTest.edit(amend, R.id.etData, "赵七");
        amend.findViewById(R.id.tvHeader_Right).performClick();
        assertTrue(amend.isFinishing());
        // The editor's result is passed back to the profile screen by hand.
        shadowOf(data).receiveResult(shadowOf(data).getNextStartedActivityForResult().intent,
                shadowOf(amend).getResultCode(), shadowOf(amend).getResultIntent());
        assertEquals("赵七", text(data, R.id.tvData_name));
        waitFor(() -> serverUser("13900000031").get("name").getAsString().equals("赵七"));
        // gender is still empty, so the name edit sent only the name.
        assertEquals("", serverUser("13900000031").get("gender").getAsString());

        data.findViewById(R.id.rlData_sex).performClick();
        // The middle sheet option sets the sex, which must reach the server.
        tap(R.id.tvSingle_center);
        assertEquals("女", text(data, R.id.tvData_sex));
        waitFor(() -> serverUser("13900000031").get("gender").getAsString().equals("女"));

        data.findViewById(R.id.rlData_address).performClick();
        // Confirming the wheel with its first selection sets a non-empty city, and both city and
        // province are saved.
        tap(R.id.tvWheel_confirm);
        String city = text(data, R.id.tvData_address);
        assertNotEquals("", city);
        waitFor(() -> serverUser("13900000031").get("city").getAsString().equals(city));
        assertNotEquals("", serverUser("13900000031").get("province").getAsString());
    }

    @Test
    public void changesAndSavesThePortrait() throws Exception {
        logIn("13900000032");
        // Permissions are granted before the screen is built, so the camera and gallery options
        // can start.
        shadowOf(MyApp.getInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<DataActivity> controller = Robolectric.buildActivity(DataActivity.class).setup();
        Activity data = controller.get();
        data.findViewById(R.id.rlData_portrait).performClick();
        tap(R.id.tvSingle_Top);
        Intent take = shadowOf(data).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        data = controller.recreate().get(); // the screen is rebuilt while the camera is open
        // The capture result with request code 100 reaches the rebuilt instance, which must still
        // start the next screen with the capture's output URI as its data.
        shadowOf(data).callOnActivityResult(100, Activity.RESULT_OK, null);
        assertEquals(take.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                shadowOf(data).getNextStartedActivityForResult().intent.getData());
        data.findViewById(R.id.rlData_portrait).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The middle option of the sheet is the gallery choice.
        assertEquals("相册", ((TextView) sheet.findViewById(R.id.tvSingle_center)).getText().toString());
        tap(R.id.tvSingle_center);

        // A 300 by 300 PNG is written to the cache directory to serve as the picked image.
        File picked = new File(data.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(data).getNextStartedActivityForResult().intent;
        // The pick result carries the file URI and must start the crop with an output URI.
        shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(data).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 280 by 280 JPEG is written at the crop's output path, so the crop result has a file to
        // upload.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(280, 280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The server's pic value before the upload, compared once the success toast appears.
        String before = serverUser("13900000032").get("pic").getAsString();
        shadowOf(data).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(before, serverUser("13900000032").get("pic").getAsString());

        // Tapping the portrait opens the large image view, whose menu's bottom option saves the
        // picture.
        data.findViewById(R.id.ivData_portrait).performClick();
        assertEquals("个人头像", text(data, R.id.tvHeader_Title));
        assertEquals(View.VISIBLE, data.findViewById(R.id.ivData_bigImage).getVisibility());
        data.findViewById(R.id.ivHeader_more).performClick();
        tap(R.id.tvSingle_bottom);
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        // Back from the large image returns to the profile view with its title and scroll view.
        data.onBackPressed();
        assertEquals("个人信息", text(data, R.id.tvHeader_Title));
        assertEquals(View.VISIBLE, data.findViewById(R.id.svData).getVisibility());
    }
}
