/*
 * Covers registration from the profile tab through the login screen, failed network steps, input
 * checks, the agreement links and the extra-profile form that follows registration. fill and
 * sendCode set up the register form; sendCode takes the code the stub server recorded for that
 * mobile. Results are checked in local storage (UserInfo and the "share_data" preferences) and on
 * the server, by posting UserLogin and UserInfo requests. The extra-profile test starts that form
 * from the "Address" broadcast handled by MainActivity and then checks the product dialog shown
 * after the form is closed.
 */
package com.vellatra.mj.majia3.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vellatra.mj.majia3.AppTestBase;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.ui.MainActivity;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.main.CalculatorsTest;
import com.vellatra.mj.majia3.ui.personage.ProfileTest;
import com.vellatra.mj.majia3.ui.personage.setting.SettingsTest;
import com.vellatra.mj.majia3.utils.Des2;
import com.vellatra.mj.majia3.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.vellatra.mj.majia3.ui.login.LoginTest.edit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {
    private static void fill(Activity a, String name, String mobile, String password, String again) {
        edit(a, R.id.etRegister_name, name);
        edit(a, R.id.etRegister_mobile, mobile);
        edit(a, R.id.etRegister_password, password);
        edit(a, R.id.etRegister_again, again);
    }

    /**
     * Waits for the sent toast before reading the code, since the server records the code only
     * when it handles the request.
     */
    private static void sendCode(Activity a, String mobile) throws Exception {
        a.findViewById(R.id.btnRegister_code).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        edit(a, R.id.etRegister_code, server.lastCode(mobile));
    }

    @Test
    public void registersAndStoresTheUser() throws Exception {
        // Opens register from the me tab through login, so the test can check that both screens
        // close and that main starts the next step.
        MainActivity main = ProfileTest.meTab();
        Activity login = SettingsTest.open(main, R.id.rlMy_personage);
        Activity register = SettingsTest.open(login, R.id.tvLogin_register);
        fill(register, "王五", "13900000011", "pass123", "pass123");
        sendCode(register, "13900000011");
        ((CheckBox) register.findViewById(R.id.cbRegister_pa)).setChecked(true);
        register.findViewById(R.id.btnRegister).performClick();
        // The user is stored before the screens close; the short idle lets the delayed finishes
        // run.
        waitFor(() -> new UserInfo(register).hasData());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(register.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("王五", new UserInfo(register).getUser().getName());
        assertEquals(AddMoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Registering with the agreement box checked also leaves a "pingan" record for that mobile
        // on the server.
        assertTrue(server.records("pingan").stream().anyMatch(r -> "13900000011".equals(r.get("mobile"))));
        // A ret of "1" from UserLogin with the chosen password shows the server stored that
        // password.
        assertEquals("1", post("/api/GetInfo.aspx", "action", "UserLogin", "mobile", "13900000011",
                "password", Des2.encrypt("pass123", "YOUR_DES_KEY")).get("ret").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes pictures as a device does
    public void failedStepsCloseTheLoadingAndAnUnreadablePictureStillRegisters() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, "王七", "13900000014", "pass123", "pass123");
        sendCode(register, "13900000014");
        // With no server the first request fails, and the loading dialog must close.
        noServer();
        register.findViewById(R.id.btnRegister).performClick();
        LoginTest.waitLoadingClosed();
        System.setProperty("majia3.server", server.baseUrl());
        register.findViewById(R.id.btnRegister).performClick();
        noServer(); // the account is made, the profile update fails
        LoginTest.waitLoadingClosed();
        System.setProperty("majia3.server", server.baseUrl());
        // The account exists on the server even though the profile update failed.
        assertEquals("1", post("/api/GetInfo.aspx", "action", "UserInfo", "mobile", "13900000014").get("ret").getAsString());

        // Reuses the same form with a new mobile, so the second run cannot trip over the account
        // made above.
        fill(register, "王七", "13900000015", "pass123", "pass123");
        sendCode(register, "13900000015");
        register.findViewById(R.id.btnRegister).performClick();
        // Polls the server until the account exists, then replaces its picture before the app
        // reads it.
        while (!"1".equals(post("/api/GetInfo.aspx", "action", "UserInfo", "mobile", "13900000015").get("ret").getAsString())) {
            Thread.sleep(20); // the account is made; its picture is replaced before the app asks for it
        }
        post("/api/GetInfo.aspx", "action", "ModifyInfo", "mobile", "13900000015", "pic", "eA=="); // not an image
        waitFor(() -> new UserInfo(register).hasData());
        assertEquals("13900000015", new UserInfo(register).getUser().getMobile());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(register.isFinishing());
    }

    @Test
    public void refusesBadInputAndOpensTheAgreements() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Button button = register.findViewById(R.id.btnRegister);
        EditText name = register.findViewById(R.id.etRegister_name);
        // An empty form stops at the name check, shown as an error on the field rather than as a
        // toast.
        button.performClick();
        assertEquals("姓名不得为空", name.getError().toString());
        fill(register, "王", "13900000012", "pass123", "pass124");
        button.performClick();
        // One character is too short: names must be 2 to 20 characters.
        assertEquals("请输入2 ~ 20 大小之间的中英文", name.getError().toString());
        name.setText("王六");
        // A code typed before any was requested gets the expired message, not the mismatch
        // message.
        edit(register, R.id.etRegister_code, "123456");
        button.performClick();
        assertEquals("验证码过期", ShadowToast.getTextOfLatestToast());
        sendCode(register, "13900000012");
        // Once the code is valid, the differing passwords are refused.
        button.performClick();
        assertEquals("俩次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        register.findViewById(R.id.tvRegister_protocol).performClick();
        // Each agreement link opens a bundled HTML page in WebActivity.
        assertEquals("file:///android_asset/yaqi.html", shadowOf(register).getNextStartedActivity().getStringExtra("url"));
        register.findViewById(R.id.tvRegister_pa).performClick();
        Intent pa = shadowOf(register).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), pa.getComponent().getClassName());
        assertEquals("file:///android_asset/pinan.html", pa.getStringExtra("url"));
    }

    @Test
    public void completesTheExtraProfile() throws Exception {
        signIn("13900000013", "pass123");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The "Address" broadcast with type "Register" makes MainActivity start AddMoreActivity,
        // which the test builds from the started intent.
        main.sendBroadcast(new Intent("Address").putExtra("type", "Register").putExtra("mobile", "13900000013"));
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<AddMoreActivity> more = Robolectric.buildActivity(AddMoreActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        assertEquals("测试用户", ((TextView) more.get().findViewById(R.id.tvMore_name)).getText().toString());
        // Seventeen digits are refused; eighteen characters ending in X pass.
        EditText card = edit(more.get(), R.id.etMore_card, "11010119900307123");
        more.get().findViewById(R.id.btnMore).performClick();
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        card.setText("11010119900307123X");
        // Both picks are made and then cancelled, so the stored indices below differ from the rows
        // tapped.
        CalculatorsTest.choose(more.get(), R.id.tvMore_education, 4, DialogInterface.BUTTON_NEGATIVE);
        CalculatorsTest.choose(more.get(), R.id.tvMore_job, 3, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("本科", ((TextView) more.get().findViewById(R.id.tvMore_education)).getText().toString());
        more.get().findViewById(R.id.rbMore_no).performClick();
        more.get().findViewById(R.id.btnMore).performClick();
        // Saving runs in the background, so the toast and stored values are checked only after the
        // screen finishes.
        waitFor(more.get()::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        SharedPreferences sp = more.get().getSharedPreferences("share_data", 0);
        assertTrue(sp.getBoolean("more_isDataAdd", false));
        assertEquals("11010119900307123X", SPUtil.get(more.get(), "more_idCard", ""));
        assertEquals("否", sp.getString("more_card", ""));
        assertEquals(2, sp.getInt("more_education", -1)); // as shown: the cancelled picks are not sent
        assertEquals(1, sp.getInt("more_job", -1));
        assertEquals("13900000013", sp.getString("more_mobile", ""));
        // Destroying the form leads main to show a dialog whose icon opens a product page over
        // http.
        more.destroy();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iv_icon) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_icon).performClick();
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), product.getComponent().getClassName());
        assertTrue(product.getStringExtra("url").startsWith("http"));

        // Opened again, the form loads the saved values and shows 修改 on its button.
        Activity again = Robolectric.buildActivity(AddMoreActivity.class).setup().get();
        assertEquals("修改", ((Button) again.findViewById(R.id.btnMore)).getText().toString());
        assertEquals("11010119900307123X", ((EditText) again.findViewById(R.id.etMore_card)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.rbMore_no)).isChecked());
        again.findViewById(R.id.ivHeader_Back).performClick();
        assertTrue(again.isFinishing());
    }
}
