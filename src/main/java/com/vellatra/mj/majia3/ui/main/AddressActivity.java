/*
 * Lets the user pick a city and hands it back to the calling activity as the "address" extra with
 * RESULT_OK. A background thread only posts an empty message to a main-thread Handler. That
 * handler inflates a header row with the current city and four fixed hot-city entries, attaches
 * the AddressAdapter to the letter-indexed sticky list, and registers this activity as every click
 * and sticky-header listener. Choosing a list item or any header entry sets the result and
 * finishes, while sticky headers fade as they are pushed off the top.
 */
package com.vellatra.mj.majia3.ui.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.AddressAdapter;
import com.vellatra.mj.majia3.widget.stickylistheaders.LetterListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AddressActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener, StickyListHeadersListView.OnStickyHeaderChangedListener, View.OnClickListener {
    private LetterListView stickyList;
    private ImageView ivBack;
    private AddressAdapter mAdapter;
    /**
     * When true, the sticky header's alpha follows its offset; nothing in this class changes it.
     */
    private boolean fadeHeader = true;
    private View mHeaderView;
    private TextView tvNow, tvHot1, tvHot2, tvHot3, tvHot4;
    /**
     * Preferences file "Address", read both for the city shown in the header and for the city
     * returned when that entry is tapped.
     */
    private SharedPreferences sp;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        init();
    }

    private void init() {
        stickyList = (LetterListView) findViewById(R.id.lvAddress);
        ivBack = (ImageView) findViewById(R.id.ivAddress_Back);
        sp = getSharedPreferences("Address", MODE_PRIVATE);

        // The thread's only work is to message the handler, so list setup runs later on the main
        // thread, after onCreate returns; until then mAdapter and the header text views are null.
        new Thread(runnable).start();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mHeaderView = getLayoutInflater().inflate(R.layout.view_header_address, stickyList, false);
            // The header takes list position 0, which is why onItemClick shifts positions by one.
            stickyList.addHeader(mHeaderView);

            tvNow = (TextView) mHeaderView.findViewById(R.id.tvAddress_now);
            tvHot1 = (TextView) mHeaderView.findViewById(R.id.tvAddress_hot1);
            tvHot2 = (TextView) mHeaderView.findViewById(R.id.tvAddress_hot2);
            tvHot3 = (TextView) mHeaderView.findViewById(R.id.tvAddress_hot3);
            tvHot4 = (TextView) mHeaderView.findViewById(R.id.tvAddress_hot4);
            // Shows the city saved under Address_Locality, or a fixed default city when none is
            // saved.
            tvNow.setText(sp.getString("Address_Locality", "上海市"));

            mAdapter = new AddressAdapter(AddressActivity.this);
            stickyList.setAdapter(mAdapter);
            tvNow.setOnClickListener(AddressActivity.this);
            tvHot1.setOnClickListener(AddressActivity.this);
            tvHot2.setOnClickListener(AddressActivity.this);
            tvHot3.setOnClickListener(AddressActivity.this);
            tvHot4.setOnClickListener(AddressActivity.this);
            stickyList.setOnItemClickListener(AddressActivity.this);
            stickyList.setOnHeaderClickListener(AddressActivity.this);
            stickyList.setOnStickyHeaderChangedListener(AddressActivity.this);
            stickyList.setOnStickyHeaderOffsetChangedListener(AddressActivity.this);
        }
    };

    /**
     * 点击城市返回
     **/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view, whose entries are handled in onClick. For any other
        // position the adapter index is position - 1, e.g. tapping position 3 reads adapter item
        // 2, and the first character of that string is dropped before it is returned.
        if (position != 0) {
            String address = ((String) mAdapter.getItem(position - 1)).substring(1);
            intent = new Intent();
            intent.putExtra("address", address);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        if (fadeHeader) {
            // Alpha falls as the header is pushed: with a measured height of 40 and an offset of
            // 10 it becomes 1 - 10/40 = 0.75.
            header.setAlpha(1 - (offset / (float) header.getMeasuredHeight()));
        }
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        // Restores full opacity whenever a different header becomes sticky, so the new one does
        // not start with the faded alpha left by earlier offset changes.
        header.setAlpha(1);
    }

    @Override
    public void onClick(View v) {
        String address = "";
        switch (v.getId()) {
            case R.id.tvAddress_now:
                // The current-city entry returns the value stored under NowAddress (fixed default
                // if absent), which is a different key from the Address_Locality value shown in
                // the header.
                address = sp.getString("NowAddress", "上海市");
                break;
            case R.id.tvAddress_hot1:
                address = "北京市";
                break;
            case R.id.tvAddress_hot2:
                address = "上海市";
                break;
            case R.id.tvAddress_hot3:
                address = "广州市";
                break;
            case R.id.tvAddress_hot4:
                address = "深圳市";
                break;
            // Any other view leaves address as the empty string, which is still returned with
            // RESULT_OK.
            default:
                break;
        }
        intent = new Intent();
        intent.putExtra("address", address);
        setResult(RESULT_OK, intent);
        finish();
    }
}
