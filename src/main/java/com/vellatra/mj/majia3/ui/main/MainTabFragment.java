/*
 * A home-screen tab strip whose four main tabs change meaning with the mode string given to
 * newInstance: "CARD", "TOOL", or anything else. onCreate stores that string in mParam, initView
 * uses it to pick the icons and labels and to show or hide the extra tool row, and routeTab uses
 * it again on each tap. Depending on the mode, a tap asks the hosting MainActivity to show a card
 * list, asks it to run a keyword search, or opens a screen through startTool. The four extra tabs
 * always go straight to startTool, and most launches there record an analytics event before
 * starting the activity.
 */
package com.vellatra.mj.majia3.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.ui.MainActivity;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.ui.personage.LoanApplyActivity;
import com.vellatra.mj.majia3.ui.personage.RateActivity;

import java.util.HashMap;
import java.util.Map;

public class MainTabFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the mode string and onCreate reads it back.
     */
    private static final String ARG_PARAM = "param";

    /**
     * Both initView and routeTab switch on this value, so it must be set in onCreate before the
     * view is built; only the exact strings "CARD" and "TOOL" are matched, and every other value
     * gets the default loan layout and search routing.
     */
    private String mParam;

    /**
     * Built in onCreateView; startTool builds it again if it is still null when the loan-apply
     * tool is tapped.
     */
    private UserInfo userInfo;
    /**
     * Shared scratch map that is replaced with a fresh HashMap before each event, so one launch's
     * values never carry over to the next.
     */
    private Map<String, String> analyticsParams;

    private ImageView ivTab0, ivTab1, ivTab2, ivTab3;
    private TextView tvTab0, tvTab1, tvTab2, tvTab3;
    /**
     * lyTabTool is the row shown only in TOOL mode, while lyTab4 to lyTab7 get click listeners in
     * every mode.
     */
    private LinearLayout lyTab0, lyTab1, lyTab2, lyTab3, lyTabTool, lyTab4, lyTab5, lyTab6, lyTab7;

    private Intent intent;

    /**
     * Passing the mode through the arguments Bundle rather than a constructor lets the framework
     * restore it when it recreates the fragment.
     */
    public static MainTabFragment newInstance(String param) {
        MainTabFragment fragment = new MainTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without newInstance has no arguments, which leaves mParam null.
        if (getArguments() != null) {
            mParam = getArguments().getString(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tab, container, false);
        // A new UserInfo is made each time the view is inflated, so its data is read when the tab
        // is shown, not when the fragment was created.
        userInfo = new UserInfo(getActivity());
        initView(view);
        return view;
    }

    private void initView(View view) {
        lyTab0 = view.findViewById(R.id.lyTab_0);
        lyTab1 = view.findViewById(R.id.lyTab_1);
        lyTab2 = view.findViewById(R.id.lyTab_2);
        lyTab3 = view.findViewById(R.id.lyTab_3);
        lyTabTool = view.findViewById(R.id.lyTab_tool);
        lyTab4 = view.findViewById(R.id.lyTab_4);
        lyTab5 = view.findViewById(R.id.lyTab_5);
        lyTab6 = view.findViewById(R.id.lyTab_6);
        lyTab7 = view.findViewById(R.id.lyTab_7);
        ivTab0 = view.findViewById(R.id.ivTab_0);
        ivTab1 = view.findViewById(R.id.ivTab_1);
        ivTab2 = view.findViewById(R.id.ivTab_2);
        ivTab3 = view.findViewById(R.id.ivTab_3);
        tvTab0 = view.findViewById(R.id.tvTab_0);
        tvTab1 = view.findViewById(R.id.tvTab_1);
        tvTab2 = view.findViewById(R.id.tvTab_2);
        tvTab3 = view.findViewById(R.id.tvTab_3);

        // Chooses one of three icon and label sets for the four main tabs; the labels are shown as
        // written.
        switch (mParam) {
            case "CARD":
                ivTab0.setImageResource(R.mipmap.home_icon_shop);
                ivTab1.setImageResource(R.mipmap.home_icon_travel);
                ivTab2.setImageResource(R.mipmap.home_icon_cash);
                ivTab3.setImageResource(R.mipmap.home_icon_cent);
                tvTab0.setText("购物卡");
                tvTab1.setText("商旅卡");
                tvTab2.setText("取现卡");
                tvTab3.setText("娱乐卡");

                // The extra tool row is hidden in CARD mode and in the default mode, and is made
                // visible only in the TOOL branch below.
                lyTabTool.setVisibility(View.GONE);
                break;
            case "TOOL":
                ivTab0.setImageResource(R.mipmap.home_icon_loan);
                ivTab1.setImageResource(R.mipmap.home_icon_report);
                ivTab2.setImageResource(R.mipmap.home_icon_progres);
                ivTab3.setImageResource(R.mipmap.home_icon_reserve);
                tvTab0.setText("贷款申请");
                tvTab1.setText("征信查询");
                tvTab2.setText("申卡进度");
                tvTab3.setText("公积金");

                lyTabTool.setVisibility(View.VISIBLE);
                break;
            default:
                // Any other parameter shows the loan tabs
                ivTab0.setImageResource(R.mipmap.home_icon_low);
                ivTab1.setImageResource(R.mipmap.home_icon_small);
                ivTab2.setImageResource(R.mipmap.home_icon_big);
                ivTab3.setImageResource(R.mipmap.home_icon_car);
                tvTab0.setText("低息贷");
                tvTab1.setText("小额贷");
                tvTab2.setText("大额贷");
                tvTab3.setText("汽车贷");

                lyTabTool.setVisibility(View.GONE);
                break;
        }

        // All eight tabs share this fragment as listener, and onClick tells them apart by view id;
        // lyTabTool itself gets no listener.
        lyTab0.setOnClickListener(this);
        lyTab1.setOnClickListener(this);
        lyTab2.setOnClickListener(this);
        lyTab3.setOnClickListener(this);
        lyTab4.setOnClickListener(this);
        lyTab5.setOnClickListener(this);
        lyTab6.setOnClickListener(this);
        lyTab7.setOnClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Each main tab carries a search keyword, a card index and a tool index, and routeTab
        // picks one by mode. For example, lyTab_1 calls routeTab("1", 5, 1): CARD mode calls
        // card(5), TOOL mode calls startTool(1), and any other mode calls search("1").
        switch (v.getId()) {
            case R.id.lyTab_0:
                routeTab("2", 8, 0);
                break;
            case R.id.lyTab_1:
                routeTab("1", 5, 1);
                break;
            case R.id.lyTab_2:
                routeTab("6", 3, 2);
                break;
            case R.id.lyTab_3:
                routeTab("5", 4, 3);
                break;
            // Tabs 4 to 7 ignore the mode and always open the matching tool.
            case R.id.lyTab_4:
                startTool(4);
                break;
            case R.id.lyTab_5:
                startTool(5);
                break;
            case R.id.lyTab_6:
                startTool(6);
                break;
            case R.id.lyTab_7:
                startTool(7);
                break;
        }
    }

    /**
     * getActivity() is cast to MainActivity, so this fragment must be hosted by MainActivity or
     * the cast throws a ClassCastException.
     */
    private void routeTab(String keyWord, int index, int toolIndex) {
        switch (mParam) {
            case "CARD":
                ((MainActivity)getActivity()).card(index);
                break;
            case "TOOL":
                startTool(toolIndex);
                break;
            default:
                ((MainActivity)getActivity()).search(keyWord);
                break;
        }
    }

    /**
     * Indexes 0 to 7 each open one screen; any other index falls through the switch and does
     * nothing.
     */
    private void startTool(int index) {
        switch (index) {
            case 0:
                if (userInfo == null) {
                    userInfo = new UserInfo(getActivity());
                }
                // hasData serves as the logged-in test: with user data the loan-apply screen opens
                // with the user id, and without it the user goes to LoginActivity and no event is
                // sent.
                if (userInfo.hasData()) {
                    intent = new Intent(getActivity(), LoanApplyActivity.class);
                    intent.putExtra("uId", userInfo.getUser().getId());
                    analyticsParams = new HashMap<>();
                    analyticsParams.put("type", "贷款申请");
                    // Tools 0 and 3 report under "um_majia_main", while the other tools report
                    // under "um_majia_my"; the "type" value tells the tools apart within an event
                    // id.
                    MobclickAgent.onEvent(getActivity(), "um_majia_main", analyticsParams);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case 1:
                // Tools 1 to 3 all open WebActivity with a fixed page address and "type" 0, and
                // differ only in the address and the event label.
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "https://credit.lender.example/");
                intent.putExtra("type", 0);
                analyticsParams = new HashMap<>();
                analyticsParams.put("type", "征信查询");
                MobclickAgent.onEvent(getActivity(), "um_majia_my", analyticsParams);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "https://act.lender.example/CardQuery/m/Index.aspx?src=1");
                intent.putExtra("type", 0);
                analyticsParams = new HashMap<>();
                analyticsParams.put("type", "申卡进度");
                MobclickAgent.onEvent(getActivity(), "um_majia_my", analyticsParams);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "https://act.lender.example/fund/m/Index.aspx?src=77");
                intent.putExtra("type", 0);
                analyticsParams = new HashMap<>();
                analyticsParams.put("type", "公积金");
                MobclickAgent.onEvent(getActivity(), "um_majia_main", analyticsParams);
                startActivity(intent);
                break;
            case 4:
                // Tools 4 and 7 open the same BankListActivity and differ only in the "flag"
                // extra, "BankActivation" or "status".
                intent = new Intent(getActivity(), BankListActivity.class);
                intent.putExtra("flag", "BankActivation");
                analyticsParams = new HashMap<>();
                analyticsParams.put("type", "卡片激活");
                MobclickAgent.onEvent(getActivity(), "um_majia_my", analyticsParams);
                startActivity(intent);
                break;
            case 5:
                // Tools 5 and 6 open their own screens and pass no extras.
                intent = new Intent(getActivity(), RateActivity.class);
                analyticsParams = new HashMap<>();
                analyticsParams.put("type", "分期计算");
                MobclickAgent.onEvent(getActivity(), "um_majia_my", analyticsParams);
                startActivity(intent);
                break;
            case 6:
                intent = new Intent(getActivity(), LoanRateActivity.class);
                analyticsParams = new HashMap<>();
                analyticsParams.put("type", "贷款利率");
                MobclickAgent.onEvent(getActivity(), "um_majia_my", analyticsParams);
                startActivity(intent);
                break;
            case 7:
                intent = new Intent(getActivity(), BankListActivity.class);
                intent.putExtra("flag", "status");
                analyticsParams = new HashMap<>();
                analyticsParams.put("type", "银行服务");
                MobclickAgent.onEvent(getActivity(), "um_majia_my", analyticsParams);
                startActivity(intent);
                break;
        }
    }

}
