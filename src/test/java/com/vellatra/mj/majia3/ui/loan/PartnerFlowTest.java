/*
 * Drives two partner loan forms end to end against the stub server and checks where each one hands
 * control next. The quick-apply form fills itself from the signed-in user, opens the FastPay SDK
 * screen and posts an "apply" record in the background. The iLoan form sends its fields as JSON
 * through a plugin proxy activity, and after the plugin returns it fills the form from a lookup
 * and saves a registered flag in the "Address" preferences. The last two tests cover a lookup
 * reply that carries no user data and the messages each form shows for bad input.
 */
package com.vellatra.mj.majia3.ui.loan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quanora.kepler.plugin.APPluginProxyActivity;
import com.vellatra.mj.majia3.AppTestBase;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.ui.main.HeFuActivity;
import com.vellatra.mj.majia3.ui.main.ILoanActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import me.andpay.ma.fastpay.sdk.activity.FastPaySdkMainActivity;
import stubserver.StubServer;

import static com.vellatra.mj.majia3.ui.loan.LoanFlowTest.start;
import static com.vellatra.mj.majia3.ui.loan.LoanFlowTest.text;
import static com.vellatra.mj.majia3.ui.loan.LoanFlowTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PartnerFlowTest extends AppTestBase {

    /**
     * Grants every runtime permission the partner screens may ask for, so no test stops at a
     * permission prompt.
     */
    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void quickApplyStartsFastPayAndRegistersTheProduct() throws Exception {
        // The form reads name and mobile from the signed-in user, so the sign-in must come before
        // the activity starts.
        signIn("13700000011", "secret11");
        HeFuActivity hefu = start(HeFuActivity.class, new Intent().putExtra("pid", "95"));
        assertEquals("测试用户", text(hefu, R.id.etHE_name));
        assertEquals("13700000011", text(hefu, R.id.etHE_mobile));
        // Takes the live record list and its size before the click, so only records added by this
        // tap are checked.
        List<Map<String, String>> applies = server.records("apply");
        int before = applies.size();
        // The FastPay screen starts at once, but the apply record is posted in the background, so
        // the record needs a wait and the started activity does not.
        hefu.findViewById(R.id.flHE_next).performClick();
        Intent fastPay = shadowOf(hefu).getNextStartedActivity();
        assertEquals(FastPaySdkMainActivity.class.getName(), fastPay.getComponent().getClassName());
        assertEquals("13700000011", fastPay.getStringExtra("mobileNo"));
        waitFor(() -> applies.size() > before);
        assertEquals("95", applies.get(before).get("pId"));
        assertEquals("13700000011", applies.get(before).get("mobile"));
    }

    @Test
    public void iLoanRunsThePluginThenRegistersAndRefillsTheForm() throws Exception {
        // The iLoan form needs no sign-in; it asks for name, mobile and an 18-character ID card
        // itself.
        ILoanActivity iLoan = start(ILoanActivity.class, new Intent());
        type(iLoan, R.id.etILoan_name, "王五");
        type(iLoan, R.id.etILoan_mobile, "13700000012");
        type(iLoan, R.id.etILoan_card, "11010119900307123X");
        iLoan.findViewById(R.id.ivILoan_apply).performClick();
        // The proxy is started asynchronously after the click, so the test waits for a pending
        // start-for-result before reading it.
        waitFor(() -> shadowOf(iLoan).peekNextStartedActivityForResult() != null);
        Intent toProxy = shadowOf(iLoan).getNextStartedActivityForResult().intent;
        assertEquals("王五", new JSONObject(toProxy.getStringExtra("data")).getString("name"));
        // Stands in for the system by creating each activity in the chain: the proxy from the
        // form's intent, then the plugin from the proxy's intent, loaded by class name.
        APPluginProxyActivity proxy = Robolectric.buildActivity(APPluginProxyActivity.class, toProxy).setup().get();
        Intent started = shadowOf(proxy).getNextStartedActivityForResult().intent;
        Activity plugin = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        // Hands the plugin's result code and intent back to the proxy, as the system would when
        // the plugin finishes.
        shadowOf(proxy).receiveResult(started, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());

        // Clears the fields first, so text that shows up later must come from the lookup rather
        // than from what was typed.
        type(iLoan, R.id.etILoan_name, "");
        type(iLoan, R.id.etILoan_card, "");
        waitFor(() -> text(iLoan, R.id.etILoan_card).length() > 0);
        assertEquals("王五", text(iLoan, R.id.etILoan_name));
        assertEquals("11010119900307123X", text(iLoan, R.id.etILoan_card));
        assertTrue(iLoan.getSharedPreferences("Address", Context.MODE_PRIVATE).getBoolean("isILoan_register", false));
    }

    @Test
    public void iLoanLookupAnsweredWithoutUserInfoLeavesTheForm() throws Exception {
        // Marks the device as already registered with a stored mobile before the activity starts,
        // so it runs its lookup on open.
        RuntimeEnvironment.getApplication().getSharedPreferences("Address", Context.MODE_PRIVATE).edit()
                .putBoolean("isILoan_register", true).putString("isILoan_mobile", "13700000014").commit();
        // A separate stub answers the lookup path with ret "1" and no user fields.
        StubServer own = answering("/iLoanApp/m/ajax.aspx", "{\"ret\":\"1\",\"msg\":\"\"}");
        ILoanActivity iLoan = start(ILoanActivity.class, new Intent());
        // Gives the lookup half a second to finish before that stub is stopped.
        idleFor(500);
        own.stop();
        // The stored mobile is still shown and no plugin is started, so a reply with no user data
        // changes nothing in the form.
        assertEquals("13700000014", text(iLoan, R.id.etILoan_mobile));
        assertNull(shadowOf(iLoan).getNextStartedActivityForResult());
    }

    @Test
    public void partnerFormsRefuseBadInput() throws Exception {
        HeFuActivity hefu = start(HeFuActivity.class, new Intent().putExtra("pid", "95"));
        // Without a signed-in user the next button opens the login screen instead of checking the
        // form.
        hefu.findViewById(R.id.flHE_next).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(hefu).getNextStartedActivity().getComponent().getClassName());
        signIn("13700000013", "secret13");
        type(hefu, R.id.etHE_name, "a");
        hefu.findViewById(R.id.flHE_next).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请输入正确的姓名"));
        type(hefu, R.id.etHE_name, "赵六");
        // A seven-digit mobile is refused, and no FastPay screen is started.
        type(hefu, R.id.etHE_mobile, "1370000");
        hefu.findViewById(R.id.flHE_next).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hefu).getNextStartedActivity());

        ILoanActivity iLoan = start(ILoanActivity.class, new Intent());
        type(iLoan, R.id.etILoan_name, "王五");
        // Sixteen digits are refused as an ID card.
        type(iLoan, R.id.etILoan_card, "1101011990030712");
        iLoan.findViewById(R.id.ivILoan_apply).performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        // With a Latin name and a fifteen-digit card the message becomes the name message, so name
        // and card are both checked before the plugin starts.
        type(iLoan, R.id.etILoan_name, "Wang");
        type(iLoan, R.id.etILoan_card, "110101900307123");
        iLoan.findViewById(R.id.ivILoan_apply).performClick();
        assertEquals("请输入中文名字", ShadowToast.getTextOfLatestToast());
    }
}
