/*
 * Holds static helpers that other tests reuse: start, startNext, find, text, type, tapRow and
 * click. It also tests the loan screens against the stub server. The tests cover the category
 * fragment with its error-and-retry path and login-dependent routing, the two-page application
 * form and what it submits, the form's checks on the first page, the list of loans of one kind,
 * and the list of a user's own applications. Submitted values are checked through server.records,
 * which lists each request's parameters in arrival order.
 */
package com.vellatra.mj.majia3.ui.loan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vellatra.mj.majia3.AppTestBase;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.model.User;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.ui.main.ApplyActivity;
import com.vellatra.mj.majia3.ui.main.ApplyDataActivity;
import com.vellatra.mj.majia3.ui.main.HeFuActivity;
import com.vellatra.mj.majia3.ui.main.ILoanActivity;
import com.vellatra.mj.majia3.ui.main.ToLoanActivity;
import com.vellatra.mj.majia3.ui.main.ToLoanDActivity;
import com.vellatra.mj.majia3.ui.personage.LoanApplyActivity;
import com.vellatra.mj.majia3.ui.personage.SubmitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoanFlowTest extends AppTestBase {

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Takes the next activity started from the given activity, checks its class, and starts it
     * with that same intent, so the intent's extras carry over.
     */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** The first TextView under root showing exactly this text, or null. */
    public static TextView find(View root, String text) {
        // Compares the trimmed text exactly, depth first in child order, and returns the first
        // match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the row (the RecyclerView child) holding this text; the started activity's class. */
    public static String tapRow(Activity a, RecyclerView list, String title) {
        click(list, title);
        // The click handler must start the activity synchronously, since the start is read right
        // after the click without waiting.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    public static void click(RecyclerView list, String title) {
        // Climbs from the matching TextView up to the list's direct child, which is the row, and
        // clicks that row. If no view shows the text, v is null and the loop throws
        // NullPointerException.
        View v = find(list, title);
        while (v.getParent() != list) v = (View) v.getParent();
        v.performClick();
    }

    @Test
    public void categoriesListEachKindAndRouteProductsOnceLoggedIn() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // With no server reachable, the fragment's first load fails, showing the error view and
        // the NetWork_Error toast.
        noServer();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoanFragment()).commitNow();
        View error = host.findViewById(R.id.flLoan_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(host.getString(R.string.NetWork_Error), ShadowToast.getTextOfLatestToast());

        System.setProperty("majia3.server", server.baseUrl());
        // After the stub address is restored, a click on the error view reloads the data and hides
        // the view again.
        error.performClick();
        RecyclerView list = host.findViewById(R.id.rlLoan);
        waitFor(() -> find(list, "大额贷") != null);
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(find(list, "小额贷") != null);
        assertTrue(find(list, "参考月利率: 0.8%") != null);
        // With the user table cleared, a product row leads to login.
        new UserInfo(host).deleteTable();
        assertEquals(LoginActivity.class.getName(), tapRow(host, list, "安居贷"));

        signIn("13700000001", "secret1");
        // Once signed in, each product opens its own screen: ILoanActivity, HeFuActivity,
        // WebActivity or ApplyActivity, depending on the product.
        assertEquals(ILoanActivity.class.getName(), tapRow(host, list, "i贷"));
        assertEquals(HeFuActivity.class.getName(), tapRow(host, list, "合付快贷"));
        assertEquals(WebActivity.class.getName(), tapRow(host, list, "闪电借"));
        assertEquals(ApplyActivity.class.getName(), tapRow(host, list, "安居贷"));
    }

    @Test
    public void productDetailThenApplySubmitsAndShowsWhatWasSent() throws Exception {
        User user = signIn("13700000002", "secret2");
        ApplyActivity apply = start(ApplyActivity.class, new Intent().putExtra("id", "21"));
        ViewPager pager = apply.findViewById(R.id.vpApply);
        // The pager gets its adapter only after the product detail has arrived.
        waitFor(() -> pager.getAdapter() != null);
        assertTrue(find(pager, "额度5-30万元, 期限12-36个月") != null);
        apply.findViewById(R.id.tvApply_2).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, apply.findViewById(R.id.ivApply_line2).getVisibility());
        apply.findViewById(R.id.btnApply).performClick();

        ApplyDataActivity data = startNext(apply, ApplyDataActivity.class);
        // The mobile number is masked to its first three and last four digits, so 13700000002 is
        // shown as 137****0002.
        assertEquals("137****0002, 您好!", text(data, R.id.tvApply_mobile));
        type(data, R.id.etApply_name, "张三");
        type(data, R.id.etApply_age, "30");
        type(data, R.id.etApply_inCome, "8000");
        type(data, R.id.etApply_loan, "50000");
        // A valid first page reveals the second part of the form instead of submitting it.
        data.findViewById(R.id.btnApply).performClick();
        assertEquals(View.VISIBLE, data.findViewById(R.id.lyApply_02).getVisibility());
        data.findViewById(R.id.rlApply_deadline).performClick();
        // The wheel is confirmed with its initial selection, which becomes the dateLimit of 3个月
        // checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvWheel_confirm).performClick();
        data.findViewById(R.id.rlApply_address).performClick();
        Dialog city = ShadowDialog.getLatestDialog();
        city.findViewById(R.id.tvWheel_confirm).performClick();
        assertTrue(!city.isShowing());
        RadioGroup card = data.findViewById(R.id.rgApply_card), loaned = data.findViewById(R.id.rgApply_loaned);
        card.check(card.getChildAt(0).getId());
        // The second check overrides the first, so card is sent as 否. For loaned, the first option
        // is sent as 是.
        card.check(R.id.rbApply_card_no);
        loaned.check(loaned.getChildAt(0).getId());
        data.findViewById(R.id.btnApply).performClick();

        // The submission goes through the server, so the test waits for the next activity to
        // start.
        waitFor(() -> shadowOf(data).peekNextStartedActivity() != null);
        SubmitActivity submit = startNext(data, SubmitActivity.class);
        Map<String, String> sent = server.records("apply").get(server.records("apply").size() - 1);
        assertEquals(user.getId(), sent.get("uId"));
        assertEquals("21", sent.get("pId"));
        assertEquals("3个月", sent.get("dateLimit"));
        assertEquals("否", sent.get("card"));
        assertEquals("是", sent.get("loaned"));
        assertEquals("张三", text(submit, R.id.tvSubmit_name));
        assertEquals("13700000002", text(submit, R.id.tvSubmit_mobile));
        assertEquals("50000元", text(submit, R.id.tvSubmit_loan));
        assertEquals(text(data, R.id.tvApply_address), text(submit, R.id.tvSubmit_address));
        // The form activity finishes itself once it has started SubmitActivity.
        assertTrue(data.isFinishing());
    }

    @Test
    public void applyDataRefusesBadFirstPages() throws Exception {
        signIn("13700000003", "secret3");
        ApplyDataActivity data = start(ApplyDataActivity.class, new Intent().putExtra("pId", "21"));
        // Each case gives a name, an age and the toast expected for them. For example, age 17 is
        // below the minimum of 18 and age 61 is above the maximum of 60.
        String[][] cases = {{"张", "30", "请输入2 ~ 20位的姓名"}, {"Zhang3", "30", "请输入正确的中文名称"},
                {"张三", "", "请输入您的年龄"}, {"张三", "17", "最小年龄18岁"}, {"张三", "61", "最大年龄60岁"}};
        type(data, R.id.etApply_inCome, "8000");
        type(data, R.id.etApply_loan, "50000");
        for (String[] c : cases) {
            type(data, R.id.etApply_name, c[0]);
            type(data, R.id.etApply_age, c[1]);
            data.findViewById(R.id.btnApply).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // A rejected first page keeps the second part of the form hidden.
            assertEquals(View.GONE, data.findViewById(R.id.lyApply_02).getVisibility());
        }
    }

    @Test
    public void loansOfOneKindOpenTheirProducts() throws Exception {
        signIn("13700000004", "secret4");
        ToLoanActivity kinds = start(ToLoanActivity.class, new Intent());
        RecyclerView list = kinds.findViewById(R.id.lvToLoan);
        waitFor(() -> list.getChildCount() == 3);
        // Row 1 of the three kinds opens the products of the kind titled 大额贷.
        list.getChildAt(1).performClick();
        ToLoanDActivity products = startNext(kinds, ToLoanDActivity.class);
        assertEquals("大额贷", text(products, R.id.tvHeader_Title));
        RecyclerView rows = products.findViewById(R.id.rvLoanDetail);
        assertEquals(WebActivity.class.getName(), tapRow(products, rows, "车主贷"));
        assertEquals(ApplyActivity.class.getName(), tapRow(products, rows, "工薪贷"));
    }

    @Test
    public void myApplicationsListWhatWasRegistered() throws Exception {
        User user = signIn("13700000005", "secret5");
        // The application is registered directly on the stub server, so the list shows it without
        // going through the form.
        post("/api/GetProduct.aspx", "action", "ProductReg", "pId", "31", "uId", user.getId(), "name", "李四",
                "mobile", "13700000005", "age", "35", "income", "9000", "loan", "20000", "dateLimit", "6个月", "city", "杭州市");
        LoanApplyActivity mine = start(LoanApplyActivity.class, new Intent().putExtra("uId", user.getId()));
        RecyclerView list = mine.findViewById(R.id.rlLoan_Apply);
        waitFor(() -> find(list, "信用贷") != null);
        click(list, "信用贷");
        SubmitActivity submit = startNext(mine, SubmitActivity.class);
        assertEquals("李四", text(submit, R.id.tvSubmit_name));
        assertEquals("20000元", text(submit, R.id.tvSubmit_loan));
        assertEquals("杭州市", text(submit, R.id.tvSubmit_address));
        // An application opened from this list shows the query view and hides the submit button.
        assertEquals(View.VISIBLE, submit.findViewById(R.id.tvSubmit_query).getVisibility());
        assertEquals(View.GONE, submit.findViewById(R.id.btnSubmit).getVisibility());

        // A user id with no applications shows the empty view.
        LoanApplyActivity none = start(LoanApplyActivity.class, new Intent().putExtra("uId", "9999"));
        waitFor(() -> none.findViewById(R.id.tvLoan_empty).getVisibility() == View.VISIBLE);
    }
}
