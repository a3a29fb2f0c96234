/*
 * Covers SearchActivity, reusing the activity, view-lookup and click helpers from LoanFlowTest.
 * The activity starts with an empty topList. The test taps a hot entry, runs searches through the
 * keyboard's search action, and checks which result sections are shown or hidden for each key.
 * Finally it checks that every key is stored in the Search_history preferences and that the delete
 * buttons show and then clear that history.
 */
package com.vellatra.mj.majia3.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.vellatra.mj.majia3.AppTestBase;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.MainTop;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static com.vellatra.mj.majia3.ui.loan.LoanFlowTest.click;
import static com.vellatra.mj.majia3.ui.loan.LoanFlowTest.find;
import static com.vellatra.mj.majia3.ui.loan.LoanFlowTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTestBase {

    private static int shown(SearchActivity s, int id) {
        return s.findViewById(id).getVisibility();
    }

    /**
     * Sends the search as the keyboard's search action would. Each of the 60 rounds advances the
     * main looper clock by 100 ms and sleeps 25 ms, about 6 s of looper time and 1.5 s real time,
     * so delayed posts and network replies both land.
     */
    private static void search(SearchActivity s, String key) throws Exception {
        EditText box = s.findViewById(R.id.etSearch);
        box.setText(key);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    @Test
    public void searchFillsTheSectionsKeepsHistoryAndOffersProductsWhenNothingIsFound() throws Exception {
        SearchActivity s = start(SearchActivity.class, new Intent().putExtra("topList", new ArrayList<MainTop>()));
        RecyclerView hot = s.findViewById(R.id.rvSearch_hot);
        waitFor(() -> find(hot, "信用卡") != null);
        click(hot, "信用卡");
        // A hot entry opens the stub server's page.
        assertEquals(server.baseUrl() + "/files/page.html", shadowOf(s).getNextStartedActivity().getStringExtra("url"));

        // The key 車 fills the loan section and a one-item insurance grid and hides the bank
        // section. The key 招商 then shows the bank section and hides the loan section.
        search(s, "车");
        assertEquals(View.VISIBLE, shown(s, R.id.svSearch_succeed));
        assertTrue(find(s.findViewById(R.id.lvSearch_loan), "车主贷") != null);
        assertEquals(1, ((GridView) s.findViewById(R.id.lvSearch_insurance)).getAdapter().getCount());
        assertEquals(View.VISIBLE, shown(s, R.id.lySearch_insurance));
        assertEquals(View.GONE, shown(s, R.id.lySearch_bank));
        search(s, "招商");
        assertEquals(View.VISIBLE, shown(s, R.id.lySearch_bank));
        assertTrue(find(s.findViewById(R.id.lvSearch_bank), "招商银行") != null);
        assertEquals(View.GONE, shown(s, R.id.lySearch_loan));

        search(s, "不存在的东西");
        assertEquals(View.VISIBLE, shown(s, R.id.lySearch_defeat));
        assertEquals(View.GONE, shown(s, R.id.svSearch_succeed));
        RecyclerView defeat = s.findViewById(R.id.rvSearch_defeat);
        // When nothing matches, the failure layout replaces the results and offers between one and
        // four suggested items.
        assertTrue(defeat.getAdapter().getItemCount() > 0 && defeat.getAdapter().getItemCount() <= 4);

        // The history is stored as a string set, so only membership is compared, not the order of
        // the searches.
        assertEquals(new HashSet<>(Arrays.asList("车", "招商", "不存在的东西")), s.getSharedPreferences("Search_history",
                Context.MODE_PRIVATE).getStringSet("search_history", null));
        s.findViewById(R.id.ivSearch_delete).performClick();
        assertEquals(View.VISIBLE, shown(s, R.id.lySearch_history));
        RecyclerView history = s.findViewById(R.id.rvSearch_history);
        assertEquals(3, history.getAdapter().getItemCount());
        s.findViewById(R.id.ivSearch_deleteH).performClick();
        // The clear button empties both the shown list and the whole Search_history preferences
        // file.
        assertEquals(0, history.getAdapter().getItemCount());
        assertTrue(s.getSharedPreferences("Search_history", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
