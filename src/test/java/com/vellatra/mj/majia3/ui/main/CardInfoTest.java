package com.vellatra.mj.majia3.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.vellatra.mj.majia3.AppTestBase;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.ui.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CardInfoTest extends AppTestBase {

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps row n of the list once it is laid out; the started intent. */
    static Intent tap(Activity a, RecyclerView list, int n) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(n) != null);
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void insuranceGridOpensTheTappedProduct() throws Exception {
        InsuranceActivity a = start(InsuranceActivity.class, new Intent());
        RecyclerView grid = a.findViewById(R.id.rlInsurance);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 5);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        Intent web = tap(a, grid, 1);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/files/page.html", web.getStringExtra("url"));
    }
}
