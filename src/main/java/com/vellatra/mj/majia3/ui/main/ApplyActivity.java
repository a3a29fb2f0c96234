/*
 * Shows one loan product by fetching it with the "id" extra for the logged-in user, then filling a
 * header image and a two-page ViewPager with the product's HTML info and mark info. A successful
 * fetch also fires a page-view request for the product, and both requests are tagged with the
 * activity so onDestroy can cancel them. Two tab labels switch pages, and OnPagerLis restyles them
 * as pages change. The apply button opens ApplyDataActivity with the product id once the product
 * has loaded.
 */
package com.vellatra.mj.majia3.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.model.Loan;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.NetworkUtil;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack, ivTop, ivLine1, ivLine2;
    private TextView tvTitle, tvApply1, tvApply2;
    private Button btnApply;
    private ViewPager vpApply;

    private Intent intent;
    private UserInfo userInfo;
    private String uId, id;
    /**
     * Set only when GetProductInfo answers with ret "1" and null before that; the apply button and
     * the image loading both check it.
     */
    private Loan loan;

    /**
     * Page texts for the ViewPager: index 0 is the product info, index 1 the mark info, both HTML.
     */
    private ArrayList<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        ivTop = (ImageView) findViewById(R.id.ivApply_Top);
        ivLine1 = (ImageView) findViewById(R.id.ivApply_line1);
        ivLine2 = (ImageView) findViewById(R.id.ivApply_line2);
        tvApply1 = (TextView) findViewById(R.id.tvApply_1);
        tvApply2 = (TextView) findViewById(R.id.tvApply_2);
        btnApply = (Button) findViewById(R.id.btnApply);
        vpApply = (ViewPager) findViewById(R.id.vpApply);

        onData();

        tvTitle.setText("申请");
        ivBack.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        tvApply1.setOnClickListener(this);
        tvApply2.setOnClickListener(this);
    }

    private void onData() {
        id = getIntent().getStringExtra("id");
        userInfo = new UserInfo(this);
        // Requires a stored user, since the result of getUser() is dereferenced directly.
        uId = userInfo.getUser().getId();
        // The signature is the MD5 of product id, user id and the salt concatenated in that order.
        String sign = MD5.stringToMD5(id + uId + "YOUR_SIGN_SALT");
        OkHttpUtils.post().url("http://app.loans.example/api/GetProduct.aspx?").addParams("id", id).addParams("uId", uId).addParams("sign", sign)
                .addParams("action", "GetProductInfo").tag(this).build().execute(new JSONCallBack() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // The top picture loads only once a successful response has set loan;
                // DiskCacheStrategy.NONE keeps it out of Glide's disk cache, so it is fetched
                // again on each visit.
                if (loan != null) {
                    Glide.with(ApplyActivity.this).load(loan.getPic()).diskCacheStrategy(DiskCacheStrategy.NONE).
                            error(R.color.backgroundColor).placeholder(R.color.backgroundColor).into(ivTop);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogTest.showShort(R.string.NetWork_Error);
            }

            @Override
            public void onResponse(JSONObject json, int id) {
                LogTest.d(json.toString());
                try {
                    // Any ret other than "1" is ignored silently: no pages are built and no
                    // page-view request is sent.
                    if (json.getString("ret").equals("1")) {
                        loan = NetworkUtil.getObjFromJson(json.optString("productInfo"), Loan.class);
                        list = new ArrayList<>();
                        list.add(loan.getProductInfo());
                        list.add(loan.getMarkInfo());

                        // Counts a view of this product only after it has loaded, using the id
                        // from the response rather than the intent extra.
                        updatePV();
                        vpApply.setAdapter(new ViewPagerAdapter(ApplyActivity.this, list));
                        vpApply.setCurrentItem(0);
                        vpApply.addOnPageChangeListener(new OnPagerLis());

                    }
                } catch (JSONException e) {
                    // A response without a ret field throws here and leaves the pager empty.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.tvApply_1:
                vpApply.setCurrentItem(0);
                break;
            case R.id.tvApply_2:
                vpApply.setCurrentItem(1);
                break;
            case R.id.btnApply:
                // Ignored until the product has loaded, so the button does nothing while the
                // request is pending or after it fails.
                if (loan != null) {
                    intent = new Intent(this, ApplyDataActivity.class);
                    intent.putExtra("pId", loan.getId());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both the product request and the page-view request, which share this tag, so
        // pending ones are dropped with the activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    private void updatePV() {
        // The page-view signature covers only the product id and salt; no user id is sent with it.
        String sign = MD5.stringToMD5(loan.getId() + "YOUR_SIGN_SALT");
        OkHttpUtils.post().tag(this).url("http://app.loans.example/api/GetProduct.aspx?").addParams("id", loan.getId()).addParams("sign", sign).
                addParams("action", "AddProductPV").build().execute(new PVCallBack());
    }

    /**
     * The page-view response is only logged, and a failure shows the same network-error message as
     * the main request.
     */
    private class PVCallBack extends JSONCallBack {
        @Override
        public void onError(Call call, Exception e, int id) {
            LogTest.showShort(R.string.NetWork_Error);
        }

        @Override
        public void onResponse(JSONObject json, int id) {
            LogTest.d(json.toString());
        }
    }

    /**
     * Each page is a single TextView built from one HTML string of the list, so the page count
     * follows the list size, two here.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private Context mContext;
        private ArrayList<String> arrayList;

        public ViewPagerAdapter(Context mContext, ArrayList<String> arrayList) {
            this.mContext = mContext;
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView text = (TextView) LayoutInflater.from(mContext).inflate(R.layout.view_apply_text, container, false);
            // Html.fromHtml renders the server's markup; the null image getter and tag handler
            // mean img and unknown tags get no custom handling.
            text.setText(Html.fromHtml(arrayList.get(position), null, null));
            container.addView(text);
            // The view itself serves as the page key, which is why isViewFromObject compares by
            // identity and destroyItem can remove it directly.
            return text;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class OnPagerLis implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Mirrors the selected page onto the tabs: the active tab gets the accent color and
            // its underline, the other turns grey and its underline is hidden. Only pages 0 and 1
            // exist.
            switch (position) {
                case 0:
                    tvApply1.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvApply2.setTextColor(Color.parseColor("#333333"));
                    ivLine1.setVisibility(View.VISIBLE);
                    ivLine2.setVisibility(View.GONE);
                    break;
                case 1:
                    tvApply1.setTextColor(Color.parseColor("#333333"));
                    tvApply2.setTextColor(getResources().getColor(R.color.colorAccent));
                    ivLine1.setVisibility(View.GONE);
                    ivLine2.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

}
