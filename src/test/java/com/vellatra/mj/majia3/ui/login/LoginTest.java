/*
 * Checks login by password and by SMS code, the password reset and failed network steps against
 * the stub server, and offers helpers that other test classes reuse. register makes an account on
 * the server with the same two requests the app sends, so the device stays logged out.
 * assertLoggedIn waits for the login screen to finish and then checks the stored user and the
 * app's login state. waitLoadingClosed lets a test confirm that a failed request still closes the
 * loading dialog.
 */
package com.vellatra.mj.majia3.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vellatra.mj.majia3.AppTestBase;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.model.User;
import com.vellatra.mj.majia3.utils.Des2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {
    /** An account on the server only (not logged in on the device). */
    public static void register(String mobile, String password) throws Exception {
        // The server records each code it sends, and lastCode reads it back so RegUser can pass
        // the code check.
        post("/api/GetInfo.aspx", "action", "SendCode", "mobile", mobile);
        // The password is DES-encrypted with the same key the tests use for UserLogin, so the
        // app's own login finds the account.
        post("/api/GetInfo.aspx", "action", "RegUser", "mobile", mobile, "code", server.lastCode(mobile),
                "password", Des2.encrypt(password, "YOUR_DES_KEY"), "name", "李四");
    }

    /**
     * Returns the field, so callers can change its text again without looking it up.
     */
    public static EditText edit(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        e.setText(text);
        return e;
    }

    public static void assertLoggedIn(Activity login, String mobile) throws Exception {
        // Login runs in the background, so every user check waits for the activity to finish
        // first.
        waitFor(login::isFinishing);
        User user = new UserInfo(login).getUser();
        assertEquals(mobile, user.getMobile());
        // The name always matches the one register sets, so this helper fits only accounts made by
        // register.
        assertEquals("李四", user.getName());
        assertNotNull(user.getPortrait());
        assertTrue(MyApp.getInstance().isLogin());
    }

    @Test
    public void logsInWithPassword() throws Exception {
        register("13900000001", "secret1");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        edit(login, R.id.etLogin_mobile, "13900000001");
        edit(login, R.id.etLogin_password, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        assertLoggedIn(login, "13900000001");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The caller gets RESULT_OK with the string "data" in the "data" extra.
        assertEquals("data", shadowOf(login).getResultIntent().getStringExtra("data"));
    }

    /** Waits until the loading shown last is closed. */
    public static void waitLoadingClosed() throws Exception {
        // The dialog is captured when the helper is called, so this must come after the click that
        // shows the loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes pictures as a device does
    public void failedRequestsCloseTheLoadingAndAnUnreadablePictureStillLogsIn() throws Exception {
        register("13900000005", "secret5");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        edit(login, R.id.etLogin_mobile, "13900000005");
        edit(login, R.id.etLogin_password, "secret5");
        noServer();
        // With no server the login request fails, and the loading dialog must still close.
        login.findViewById(R.id.btnLogin).performClick();
        waitLoadingClosed();

        // Points the app back at the stub server for the requests that follow.
        System.setProperty("majia3.server", server.baseUrl());
        login.findViewById(R.id.btnLogin).performClick();
        noServer(); // the login passes, the profile request fails
        waitLoadingClosed();
        // A failed profile request leaves the login screen open, even though the login itself
        // passed.
        assertFalse(login.isFinishing());

        System.setProperty("majia3.server", server.baseUrl());
        // Replaces the stored picture, so the third attempt gets a picture the app cannot decode
        // and must still log in.
        post("/api/GetInfo.aspx", "action", "ModifyInfo", "mobile", "13900000005", "pic", "eA=="); // not an image
        login.findViewById(R.id.btnLogin).performClick();
        assertLoggedIn(login, "13900000005");
    }

    @Test
    public void refusesBadInputAndWrongPassword() throws Exception {
        register("13900000002", "secret2");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button button = login.findViewById(R.id.btnLogin);
        edit(login, R.id.etLogin_mobile, "13900000002");
        // A five-character password keeps the button disabled, and six characters enable it.
        EditText password = edit(login, R.id.etLogin_password, "12345");
        assertFalse(button.isEnabled());
        edit(login, R.id.etLogin_mobile, "12900000002");
        password.setText("wrong12");
        assertTrue(button.isEnabled());
        // A mobile that starts with 12 passes the enable check but is refused when the button is
        // tapped.
        button.performClick();
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());

        edit(login, R.id.etLogin_mobile, "13900000002");
        password.setText("wrong12");
        button.performClick();
        // The wrong password comes back from the server, so the test waits for the toast, then
        // checks that the password field was cleared and nothing was logged in.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", password.getText().toString());
        assertFalse(login.isFinishing());
        assertFalse(MyApp.getInstance().isLogin());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void logsInWithSmsCode() throws Exception {
        register("13900000003", "secret3");
        post("/api/GetInfo.aspx", "action", "ModifyInfo", "mobile", "13900000003", "pic", "eA=="); // not an image
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the screen to SMS mode; the code field appears only after the switch, so the
        // test waits for it.
        login.findViewById(R.id.btnLogin_1).performClick();
        waitFor(() -> login.findViewById(R.id.etLogin_code) != null);
        edit(login, R.id.etLogin_mobile, "13900000003");
        edit(login, R.id.etLogin_code, "1234");
        login.findViewById(R.id.btnLogin).performClick();
        // A typed code is refused while none has been requested yet.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        Button getCode = login.findViewById(R.id.btnLogin_code);
        getCode.performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(getCode.isEnabled());
        // The button shows a countdown in seconds; allowing 170 to 189 leaves room for ticks that
        // pass during the wait.
        assertTrue(getCode.getText().toString().matches("1[78][0-9]秒"));
        edit(login, R.id.etLogin_code, server.lastCode("13900000003"));
        login.findViewById(R.id.btnLogin).performClick();
        assertLoggedIn(login, "13900000003");
    }

    @Test
    public void resetsPasswordThenLogsInWithIt() throws Exception {
        register("13900000004", "oldpass");
        Activity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        edit(forget, R.id.etForget_mobile, "13900000004");
        forget.findViewById(R.id.btnForget_code).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        edit(forget, R.id.etForget_code, server.lastCode("13900000004"));
        Button next = forget.findViewById(R.id.btnForget);
        next.performClick();
        // A correct code swaps the mobile step for the password step and renames the button, so
        // the same button then submits.
        waitFor(() -> forget.findViewById(R.id.lyForget_password).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, forget.findViewById(R.id.lyForget_mobile).getVisibility());
        assertEquals("提交", next.getText().toString());
        edit(forget, R.id.etForget_password, "newpass");
        edit(forget, R.id.etForget_again, "newpas2");
        next.performClick();
        assertEquals("俩次密码不一致", ShadowToast.getTextOfLatestToast());
        edit(forget, R.id.etForget_again, "newpass");
        next.performClick();
        // The reset finishes the screen; the new password is then checked by a real login.
        waitFor(forget::isFinishing);

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        edit(login, R.id.etLogin_mobile, "13900000004");
        edit(login, R.id.etLogin_password, "newpass");
        login.findViewById(R.id.btnLogin).performClick();
        assertLoggedIn(login, "13900000004");
    }
}
