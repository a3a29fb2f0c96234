/*
 * Robolectric tests that drive the card, bank, insurance, message, news and home screens against a
 * stub HTTP server, checking what each screen shows and which screen each tap starts. The static
 * helpers build activities, read text, count RecyclerView items, fetch laid-out rows, synthesise
 * finger drags and pick rows from popup lists, and every test combines them with the base class's
 * waitFor, idleFor and signIn. Taps are checked through the shadow activity's queue of started
 * intents, so a test must clear or drain that queue before it asserts on the next start. Some
 * tests point the majia3.server system property at a private or absent server and later set it
 * back to the shared server's base URL.
 */
package com.vellatra.mj.majia3.ui.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellatra.mj.majia3.AppTestBase;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.ui.MainActivity;
import com.vellatra.mj.majia3.ui.SearchActivity;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.loan.LoanFragment;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.ui.personage.MessageActivity;
import com.vellatra.mj.majia3.ui.personage.RateActivity;
import com.vellatra.mj.majia3.ui.x.InformationActivity;
import com.vellatra.mj.majia3.ui.x.InformationFragment;
import com.vellatra.mj.majia3.ui.x.XFragment;
import com.vellatra.mj.majia3.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: the credit-card and information screens against the stub server. */
public class CardInfoTest extends AppTestBase {

    /**
     * setup takes the activity through create, start, postCreate, resume and visible, so its views
     * exist when this returns.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent next(Activity a, Class<?> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one start; on an empty queue it returns null and the component lookup below throws
        // NullPointerException.
        Intent next = shadowOf(a).getNextStartedActivity();
        // Only the target class is compared; the intent is returned so callers can check its
        // extras.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    static Intent click(Activity a, View v, Class<?> type) {
        // performClick runs the listener synchronously, so a start made directly in the listener
        // is already queued when next reads it.
        v.performClick();
        return next(a, type);
    }

    static String text(Activity a, int id) {
        // Searching from the decor view also finds ids inside fragments the activity hosts.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // A missing id gives null, so the test fails with NullPointerException at getText rather
        // than returning a value.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int count(View list) {
        // Returns -1 while the view or its adapter is missing, so a waitFor comparing against a
        // real count stays false instead of throwing; any non-null view must be a RecyclerView, or
        // the cast fails.
        return list == null || ((RecyclerView) list).getAdapter() == null ? -1 : ((RecyclerView) list).getAdapter().getItemCount();
    }

    /** Row n of the list, once laid out. */
    static View row(RecyclerView list, int n) throws Exception {
        // A view holder exists only after a layout pass has placed position n, so the check is
        // handed to waitFor instead of being made once.
        waitFor(() -> list.findViewHolderForAdapterPosition(n) != null);
        // Looked up again because the lambda cannot hand its result back.
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    /** A finger drag on a TwinklingRefreshLayout: down pulls to refresh, up loads more. */
    static void drag(View layout, boolean up) {
        // All four events share one timestamp, and each is sent at x = 100.
        long t = SystemClock.uptimeMillis();
        // Up runs y from 400 through 250 to 100, a 300-pixel upward pull; down mirrors it from 100
        // to 400; the last y repeats so the gesture lifts where the last move ended.
        float[] ys = up ? new float[]{400, 250, 100, 100} : new float[]{100, 250, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Events go straight to the layout's dispatchTouchEvent, not through the activity window.
        for (int i = 0; i < 4; i++) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
    }

    /** MainActivity with the fragment added to its container, as the app's tab host would hold it. */
    static MainActivity host(Fragment fragment) {
        MainActivity main = start(MainActivity.class, new Intent());
        // commitNow adds the fragment synchronously, so its view exists when host returns.
        main.getSupportFragmentManager().beginTransaction().add(R.id.flMain, fragment).commitNow();
        // Discards one pending started intent, if there is one, so the test's first next or click
        // sees only later starts.
        shadowOf(main).getNextStartedActivity();
        return main;
    }

    /** The view of page n of the home page's tab pager, once the pager has made it. */
    static View page(MainFragment home, int n) throws Exception {
        // The tag follows the android:switcher:<pager id>:<position> naming that
        // FragmentPagerAdapter gives the fragments it creates.
        String tag = "android:switcher:" + R.id.vpMain + ":" + n;
        // Both conditions are needed, because the fragment can be found before its view has been
        // made.
        waitFor(() -> home.getChildFragmentManager().findFragmentByTag(tag) != null
                && home.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return home.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The fragment MainActivity added last to its container. */
    static Fragment shown(MainActivity main) {
        // The last entry of getFragments is taken as the newest one; an empty list throws
        // IndexOutOfBoundsException.
        java.util.List<Fragment> all = main.getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1);
    }

    /** Opens the home page's "more" menu and taps item n of its list. */
    static void menu(View root, int n) {
        // The tap is expected to show a popup; getLatestPopupWindow returns the last popup shown
        // in the application.
        root.findViewById(R.id.ivMain_more).performClick();
        // The lines below descend through first children until a ListView is reached; a leaf that
        // is not a ViewGroup before that throws ClassCastException.
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(v instanceof ListView)) v = ((ViewGroup) v).getChildAt(0);
        ((ListView) v).performItemClick(null, n, n);
    }

    /** Opens the filter's popup list and picks the row with this text (reopening until the list has all its rows). */
    static void choose(View filter, int rows, String label) throws Exception {
        // The whole open, scan and dismiss cycle is repeated inside waitFor, because the popup's
        // list may not yet hold all its rows when it first opens.
        waitFor(() -> {
            filter.performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            RecyclerView rv = popup.getContentView().findViewById(R.id.rvSimple);
            // The loop runs only when the adapter holds exactly rows items; otherwise the attempt
            // goes straight to dismiss. For example, choose(filter, 7, label) keeps reopening
            // until all 7 rows are present.
            for (int i = 0; rv.getAdapter().getItemCount() == rows && i < rows; i++) {
                // Scrolling brings row i into layout, since row waits for its view holder to
                // exist.
                rv.scrollToPosition(i);
                View item = row(rv, i);
                // The first row whose tvSimple text equals the label is clicked, and the attempt
                // ends with true.
                if (label.equals(text(item, R.id.tvSimple))) {
                    item.performClick();
                    return true;
                }
            }
            // Dismissing lets the next attempt's performClick open a fresh popup.
            popup.dismiss();
            return false;
        });
    }

    @Test
    public void cardTabShowsBanksAndCardsAndItsShortcutsOpenTheirScreens() throws Exception {
        // This activity starts before Main_State is stored and must hide the news entry; the next
        // one starts after it is stored as true.
        assertEquals(View.GONE, start(MainActivity.class, new Intent()).findViewById(R.id.lyMain_news).getVisibility());
        SPUtil.put(RuntimeEnvironment.getApplication(), "Main_State", true);
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.lyMain_news).performClick();
        // Waits for both lists to be bound: 6 banks and 5 recommended cards.
        waitFor(() -> count(main.findViewById(R.id.rvCard_bank)) == 6 && count(main.findViewById(R.id.rvCard_recommend)) == 5);
        RecyclerView banks = main.findViewById(R.id.rvCard_bank);
        RecyclerView cards = main.findViewById(R.id.rvCard_recommend);
        assertEquals("招行Young卡", text(main, R.id.tvMain_bankClassify_t));
        assertEquals("消费累积里程", text(main, R.id.tvMain_schedule_c));
        assertEquals("建行龙卡汽车卡", text(main, R.id.tvMain_card));
        // Clears the starts queued during setup, so each click below is matched with its own
        // intent.
        shadowOf(main).clearNextStartedActivities();
        // While signed out, this shortcut leads to login.
        click(main, main.findViewById(R.id.lyMain_bankClassify), LoginActivity.class);
        assertEquals("status", click(main, main.findViewById(R.id.lyCard_service), BankListActivity.class).getStringExtra("flag"));
        click(main, main.findViewById(R.id.lyCard_test), LimitActivity.class);
        click(main, main.findViewById(R.id.lyCard_zx), WebActivity.class);
        // The recommend shortcut opens the card list with bank "0", whereas grid row 0 passes bank
        // "1" with its name.
        assertEquals("0", click(main, main.findViewById(R.id.lyCard_recommend), BankClassifyActivity.class).getStringExtra("bank"));
        Intent bank = click(main, row(banks, 0), BankClassifyActivity.class);
        assertEquals("1", bank.getStringExtra("bank"));
        assertEquals("招商银行", bank.getStringExtra("name"));

        // After signIn the card row opens a web page whose url is the stub server's base URL plus
        // /files/page.html.
        signIn("13600000001", "secret1");
        assertEquals(server.baseUrl() + "/files/page.html",
                click(main, main.findViewById(R.id.rlMain_card), WebActivity.class).getStringExtra("url"));
        click(main, row(cards, 3), WebActivity.class);
    }

    @Test
    public void cardsByBankThemeAndOrganisationSendTheChosenFilters() throws Exception {
        // The activity starts with bank "0" and theme "0", and the stub lists 8 cards for that
        // filter.
        BankClassifyActivity a = start(BankClassifyActivity.class, new Intent().putExtra("bank", "0")
                .putExtra("theme", "0").putExtra("name", "全部银行").putExtra("isAll", false));
        RecyclerView list = a.findViewById(R.id.rvBank);
        waitFor(() -> count(list) == 8);
        assertEquals("马上办卡", text(a, R.id.tvHeader_Title));
        // The list reloads after each pick, so every choose is followed by a wait on the count: 8
        // with no filter, 2 by organisation, 1 with the bank added, 0 with the theme added, and 1
        // once the organisation is reset.
        choose(a.findViewById(R.id.lyBankClassify_organization), 7, "VISA");
        waitFor(() -> count(list) == 2);
        choose(a.findViewById(R.id.lyBankClassify_bank), 7, "招商银行");
        waitFor(() -> count(list) == 1);
        // The header title follows the chosen bank.
        assertEquals("招商银行", text(a, R.id.tvHeader_Title));
        assertEquals("招行国航知音卡", text(row(list, 0), R.id.tvSimple_title));
        choose(a.findViewById(R.id.lyBankClassify_theme), 9, "购物卡");
        waitFor(() -> count(list) == 0);
        choose(a.findViewById(R.id.lyBankClassify_organization), 7, "全部组织");
        waitFor(() -> count(list) == 1);
        assertEquals("招行Young卡", text(row(list, 0), R.id.tvSimple_title));

        View refresh = a.findViewById(R.id.spBankClassify);
        // A pull-up with nothing more to load leaves the count at 1 after 300 ms idle; the
        // pull-down that follows reloads the same single card.
        drag(refresh, true);
        idleFor(300);
        assertEquals(1, count(list));
        drag(refresh, false);
        waitFor(() -> count(list) == 1);

        // a bank given by id (from the card tab's grid) filters at once and names the page
        BankClassifyActivity bank = start(BankClassifyActivity.class, new Intent().putExtra("bank", "1")
                .putExtra("theme", "0").putExtra("name", "招商银行").putExtra("isAll", false));
        RecyclerView byBank = bank.findViewById(R.id.rvBank);
        // Bank id 1 on its own gives 2 cards, one more than when the organisation filter also
        // applied.
        waitFor(() -> count(byBank) == 2);
        assertEquals("招商银行", text(bank, R.id.tvBankClassify_bank));
    }

    @Test
    public void cardsKeepOneListWhenRecreatedAndAFailedFirstPageComesWithThePullUp() throws Exception {
        // the card server answers only after the screen is recreated, and then fails
        CountDownLatch held = new CountDownLatch(1);
        // A second stub server over the same stubs directory, whose GetCard route is replaced
        // below.
        StubServer down = StubServer.start(0, new File("stubs/data"));
        // The handler blocks on the latch, so the request made before recreate stays open; once
        // the latch is released, every GetCard request gets an empty 500 response.
        down.register("/api/GetCard.aspx", ex -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            StubServer.send(ex, 500, "text/plain", new byte[0]);
        });
        // majia3.server is set before the activity is built, so its first card request goes to the
        // failing server.
        System.setProperty("majia3.server", down.baseUrl());
        ActivityController<BankClassifyActivity> c = Robolectric.buildActivity(BankClassifyActivity.class, new Intent()
                .putExtra("bank", "0").putExtra("theme", "0").putExtra("name", "全部银行").putExtra("isAll", false)).setup();
        // The screen is recreated while the first request is held, and only then is the latch
        // released, so the failures arrive after the rebuild.
        c.recreate();
        held.countDown();
        BankClassifyActivity a = c.get();
        // Waits until three toasts have been shown in all.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        down.stop();
        // The container must hold exactly one child after recreation and the failures.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.lyBankClassify)).getChildCount());

        // With the shared server restored, a pull-up must load the page that failed and show all 8
        // cards.
        System.setProperty("majia3.server", server.baseUrl());
        RecyclerView list = a.findViewById(R.id.rvBank);
        drag(a.findViewById(R.id.spBankClassify), true);
        waitFor(() -> count(list) == 8);
    }

    @Test
    public void bankListKeepsTheBanksTheFlagAsksForAndServiceRowsDialOrText() throws Exception {
        // expected[i] is the number of banks kept for flags[i]: 4, 3 and 6.
        int[] expected = {4, 3, 6};
        String[] flags = {"BankActivation", "BankSchedule", "status"};
        BankListActivity a = null;
        RecyclerView list = null;
        for (int i = 0; i < 3; i++) {
            a = start(BankListActivity.class, new Intent().putExtra("flag", flags[i]));
            // l is an effectively final copy for the lambda; list keeps the last one, the status
            // list, for use after the loop.
            RecyclerView l = list = a.findViewById(R.id.rlBank);
            int n = expected[i];
            waitFor(() -> count(l) == n);
            // Only the first flag's list is checked for a row that opens a web page.
            if (i == 0) {
                assertEquals("中国银行", text(row(l, 1), R.id.tvSimple_title));
                assertEquals(server.baseUrl() + "/files/page.html", click(a, row(l, 1), WebActivity.class).getStringExtra("url"));
            }
        }
        assertEquals("银行列表", text(a, R.id.tvHeader_Title));
        // Row 1 of the status list starts BankServiceActivity, and that intent is reused to build
        // the service screen.
        BankServiceActivity service = start(BankServiceActivity.class, click(a, row(list, 1), BankServiceActivity.class));
        assertEquals("建设银行", text(service, R.id.tvHeader_Title));
        assertEquals("拨打95533 >", text(service, R.id.tvBank_line));
        assertEquals(View.GONE, service.findViewById(R.id.rlBank_amass).getVisibility());

        // Registers a fake activity for ACTION_DIAL and ACTION_SENDTO on the tel and smsto
        // schemes, so the package manager reports a handler for the dial and text rows.
        ComponentName phone = new ComponentName("phone", "Phone");
        shadowOf(service.getPackageManager()).addActivityIfNotPresent(phone);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addAction(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        filter.addDataScheme("smsto");
        shadowOf(service.getPackageManager()).addIntentFilterForActivity(phone, filter);
        service.findViewById(R.id.rlBank_exigency).performClick();
        // The emergency row dials a tel: URI that includes the extension after the number.
        Intent dial = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95533转2", dial.getData().toString());
        service.findViewById(R.id.rlBank_bill).performClick();
        // The bill row starts an smsto intent with its message body in the sms_body extra.
        Intent sms = shadowOf(service).getNextStartedActivity();
        assertEquals("smsto:95533", sms.getData().toString());
        assertEquals("CCZD", sms.getStringExtra("sms_body"));
    }

    @Test
    public void creditCardGridOpensTheBanksCardsOrItsPageOnceLoggedIn() throws Exception {
        CreditCardActivity a = start(CreditCardActivity.class, new Intent());
        RecyclerView grid = a.findViewById(R.id.rvCredit);
        waitFor(() -> count(grid) == 6);
        assertEquals("信用卡", text(a, R.id.tvHeader_Title));
        // Row 0 opens the bank's card list with bank "1" whether signed in or not; row 1 needs
        // login and opens the web page only after signIn.
        Intent cards = click(a, row(grid, 0), BankClassifyActivity.class);
        assertEquals("1", cards.getStringExtra("bank"));
        click(a, row(grid, 1), LoginActivity.class);
        signIn("13600000002", "secret2");
        assertEquals(server.baseUrl() + "/files/page.html", click(a, row(grid, 1), WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void insuranceGridOpensTheTappedProduct() throws Exception {
        InsuranceActivity a = start(InsuranceActivity.class, new Intent());
        RecyclerView grid = a.findViewById(R.id.rlInsurance);
        waitFor(() -> count(grid) == 5);
        assertEquals("保险", text(a, R.id.tvHeader_Title));
        // The product grid is laid out in two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(server.baseUrl() + "/files/page.html", click(a, row(grid, 1), WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void insuranceFirstPageThatFailedComesWithThePullUp() throws Exception {
        // With no server the first page fails and shows one toast; once majia3.server points back
        // at the shared server, the pull-up must load all 5 products.
        noServer();
        InsuranceActivity a = start(InsuranceActivity.class, new Intent());
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        System.setProperty("majia3.server", server.baseUrl());
        RecyclerView grid = a.findViewById(R.id.rlInsurance);
        drag(a.findViewById(R.id.spInsurance), true);
        waitFor(() -> count(grid) == 5);
    }

    @Test
    public void messagesOpenAsPageOrDetailAndShowReadOnceSeen() throws Exception {
        // signIn comes before noServer, so only the message request meets the missing server.
        signIn("13600000003", "secret3");
        noServer();
        MessageActivity a = start(MessageActivity.class, new Intent());
        View error = a.findViewById(R.id.flMessage_error);
        // The failed load shows the error panel and hides the scroll view; clicking the panel
        // retries against the restored server.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.svMessage).getVisibility());
        System.setProperty("majia3.server", server.baseUrl());
        error.performClick();
        RecyclerView list = a.findViewById(R.id.rlMessage);
        waitFor(() -> count(list) == 3);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("消息中心", text(a, R.id.tvHeader_Title));
        // #333333 is the colour expected for a message not yet opened.
        assertEquals(Color.parseColor("#333333"), ((TextView) row(list, 0).findViewById(R.id.tvSimple_title)).getCurrentTextColor());

        // Row 1 opens a web page with type 4 and id "2"; row 0 opens the in-app detail screen.
        Intent web = click(a, row(list, 1), WebActivity.class);
        assertEquals(4, web.getIntExtra("type", 0));
        assertEquals("2", web.getStringExtra("id"));
        InformationActivity detail = start(InformationActivity.class, click(a, row(list, 0), InformationActivity.class));
        assertEquals("消息详情", text(detail, R.id.tvInformation_title));
        assertEquals("欢迎使用", text(detail, R.id.tvInformation_content));
        assertEquals("2019-05-01", text(detail, R.id.tvInformation_time));

        View refresh = a.findViewById(R.id.svMessage);
        // Pulls down and idles repeatedly until row 0, now opened, turns #888888; row 2 was never
        // opened and keeps #333333.
        waitFor(() -> {
            drag(refresh, false);
            idleFor(200);
            return ((TextView) row(list, 0).findViewById(R.id.tvSimple_title)).getCurrentTextColor() == Color.parseColor("#888888");
        });
        assertEquals(Color.parseColor("#333333"), ((TextView) row(list, 2).findViewById(R.id.tvSimple_title)).getCurrentTextColor());
        // A pull-up with no further page leaves 3 messages.
        drag(refresh, true);
        idleFor(300);
        assertEquals(3, count(list));
    }

    @Test
    public void newsAndDiscoverListTheFeedsAndANewsDetailOffersSharing() throws Exception {
        MainActivity main = host(new XFragment());
        waitFor(() -> count(main.findViewById(R.id.rlFound)) == 4);
        // Switches to the news tab, which must load 4 items and set the top label.
        main.findViewById(R.id.tvFound_i).performClick();
        waitFor(() -> count(main.findViewById(R.id.rlInformation)) == 4 && text(main, R.id.tvInformation_top).equals("理财小课堂"));
        RecyclerView news = main.findViewById(R.id.rlInformation);
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.tvFound_f)).getCurrentTextColor());
        assertEquals("个人征信如何查询", text(row(news, 1), R.id.tvSimple_title));
        assertEquals("5月5日", text(row(news, 1), R.id.tvSimple_time));
        assertEquals("2", click(main, row(news, 1), WebActivity.class).getStringExtra("id"));
        // The image shortcut needs login: signed out it opens login, and after signIn a web page.
        click(main, main.findViewById(R.id.ivInformation), LoginActivity.class);
        signIn("13600000004", "secret4");
        click(main, main.findViewById(R.id.ivInformation), WebActivity.class);

        // The detail screen loads article "2" by id and must show its content and source.
        InformationActivity detail = start(InformationActivity.class, new Intent().putExtra("id", "2"));
        waitFor(() -> text(detail, R.id.tvInformation_content).equals("个人征信如何查询"));
        assertEquals("示例财经", text(detail, R.id.tvInformation_source));
        detail.findViewById(R.id.ivInformation_more).performClick();
        // getRootView gives the sheet's root, from which the share row is found.
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.tvSharp_refresh).getRootView();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The share tap must show the expected failure toast and close the sheet.
        sheet.findViewById(R.id.tvSharp_wx).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newsTabChosenEarlyIsShownAndAFeedWithNoItemsOrFewBannersShowsNone() throws Exception {
        XFragment x = new XFragment();
        // setCurrentItem is called before the fragment is attached, and the pager must still open
        // on page 1.
        x.setCurrentItem(1);
        MainActivity main = host(x);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vpFound)).getCurrentItem());
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.tvFound_f)).getCurrentTextColor());
        waitFor(() -> count(main.findViewById(R.id.rlFound)) == 4 && count(main.findViewById(R.id.rlInformation)) == 4);

        signIn("13600000006", "secret6");
        // A private server answers the given path and JSON body pairs: news with total 0, and
        // main-page info with a single banner.
        StubServer own = answering("/api/GetNews.aspx", "{\"ret\":\"1\",\"total\":\"0\",\"maxId\":\"0\"}",
                "/api/GetMainPageInfo.aspx", "{\"ret\":\"1\",\"bannerInfoList\":[{\"title\":\"理财小课堂\"}]}");
        MainActivity news = host(InformationFragment.newInstance("0"));
        // An empty feed shows the no-data toast, and the image tap must then start nothing.
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(200);
        news.findViewById(R.id.ivInformation).performClick();
        assertNull(shadowOf(news).getNextStartedActivity());
        own.stop();
    }

    @Test
    public void firstHomePageListsLoansCardsAndToolsAndRoutesItsShortcuts() throws Exception {
        // Stores the address before the fragment is built, so the home page shows it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Address", 0).edit().putString("address", "北京市").commit();
        MainFragment home = new MainFragment();
        MainActivity main = host(home);
        View root = home.getView();
        assertEquals("北京市", text(root, R.id.tvMain_Address));
        RecyclerView loans = root.findViewById(R.id.lvMain_loan);
        // Waits until the hefu row is visible and the first loan row has a title.
        waitFor(() -> root.findViewById(R.id.lyMain_hefu).getVisibility() == View.VISIBLE
                && ((TextView) row(loans, 0).findViewById(R.id.tvSimple_title)).length() > 0);
        ViewPager banner = (ViewPager) ((ViewGroup) root.findViewById(R.id.convenientBanner)).getChildAt(0);
        waitFor(() -> banner.getAdapter().getCount() == 6000 && banner.getChildCount() > 0);
        // While signed out, the first banner page leads to login.
        click(main, banner.getChildAt(0), LoginActivity.class);
        // The card and tool tabs change the list title and show their own lists: 8 cards and 4
        // tools.
        root.findViewById(R.id.lyMain_tab_card).performClick();
        assertEquals("精选信用卡", text(root, R.id.tvMain_listTitle));
        RecyclerView cards = root.findViewById(R.id.lvMain_card);
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals(8, count(cards));
        root.findViewById(R.id.lyMain_tab_tool).performClick();
        assertEquals("工具", text(root, R.id.tvMain_listTitle));
        assertEquals(4, count((RecyclerView) root.findViewById(R.id.lvMain_tool)));

        // the tool page of the tab pager, then the card and loan pages
        View tools = page(home, 2);
        // On the tool page, tab 0 needs login, while tabs 5, 6 and 4 open their screens directly.
        click(main, tools.findViewById(R.id.lyTab_0), LoginActivity.class);
        click(main, tools.findViewById(R.id.lyTab_5), RateActivity.class);
        click(main, tools.findViewById(R.id.lyTab_6), LoanRateActivity.class);
        assertEquals("BankActivation", click(main, tools.findViewById(R.id.lyTab_4), BankListActivity.class).getStringExtra("flag"));
        root.findViewById(R.id.lyMain_tab_card).performClick();
        // On the card page, tab 0 must make a BankClassifyFragment the newest fragment, with the
        // shopping theme already selected.
        page(home, 1).findViewById(R.id.lyTab_0).performClick();
        waitFor(() -> shown(main) instanceof BankClassifyFragment);
        assertEquals("购物卡", text(shown(main).getView(), R.id.tvBankClassify_theme));
        root.findViewById(R.id.lyMain_tab_loan).performClick();
        // On the loan page, tab 0 must make a LoanFragment the newest fragment.
        page(home, 0).findViewById(R.id.lyTab_0).performClick();
        waitFor(() -> shown(main) instanceof LoanFragment);
        page(home, 0).findViewById(R.id.lyTab_1).performClick(); // again, now on the loan tab; then home
        // After the home tap and a short idle, no LoanFragment may still be visible.
        main.findViewById(R.id.lyMain).performClick();
        idleFor(50);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) assertFalse(f instanceof LoanFragment && f.isVisible());

        // menu, search and the city picker
        click(main, root.findViewById(R.id.ivMain_search), SearchActivity.class);
        // Menu item 0 leads to login while signed out and to messages after signIn; item 1 opens
        // help.
        menu(root, 0);
        next(main, LoginActivity.class);
        menu(root, 1);
        next(main, HelpActivity.class);
        signIn("13600000005", "secret5");
        menu(root, 0);
        next(main, MessageActivity.class);
        // Once signed in, the banner opens a web page of type 3.
        assertEquals(3, click(main, banner.getChildAt(0), WebActivity.class).getIntExtra("type", 0));
        click(main, row(loans, 0), WebActivity.class);

        root.findViewById(R.id.tvMain_Address).performClick();
        // The address row starts the picker for result, and its intent is reused to build
        // AddressActivity.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        AddressActivity address = start(AddressActivity.class, pick.intent);
        waitFor(() -> address.findViewById(R.id.tvAddress_hot3) != null);
        address.findViewById(R.id.tvAddress_hot3).performClick();
        assertTrue(address.isFinishing());
        // The picker's result code and intent are passed to main by hand through receiveResult.
        shadowOf(main).receiveResult(pick.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        assertEquals("广州市", text(root, R.id.tvMain_Address));
        // The chosen city is shown and also saved under the Address preferences.
        assertEquals("广州市", main.getSharedPreferences("Address", 0).getString("address", ""));
    }
}
