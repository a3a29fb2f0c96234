/*
 * Holds at most one dialog at a time: every show variant goes through show(), which dismisses the
 * previous dialog before creating a new one, so tvTop and the wheel fields always point into the
 * latest layout. Confirm and wheel dialogs pass their button taps to the caller's listener, which
 * reads the choice with getWheelText or getTimeNoDay and then calls dismiss. Setters that touch
 * tvTop or the wheels must come after the matching show call.
 */
package com.vellatra.mj.majia3.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Loading, confirm (tvView_left/tvView_right) and bottom wheel/date (tvWheel_confirm/
 * tvWheel_cancel) dialogs; the buttons report to the caller's OnClickListener.
 */
public class SimulateDialog {

    private final Context context;
    private Dialog dialog;
    private TextView tvTop;
    private WheelView wheel, wheelMonth, wheelDay;

    public SimulateDialog(Context context) {
        this.context = context;
    }

    public void showLoading() {
        // A bare ProgressBar is the whole content; a touch outside does not close it, so the
        // caller ends it with dismiss().
        show(new ProgressBar(context), Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Inflates with the context argument but creates the Dialog with the context given to the
     * constructor.
     */
    public void showDialog(Context context, View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_simulate_confirm, null, false);
        tvTop = (TextView) view.findViewById(R.id.tvView_top);
        view.findViewById(R.id.tvView_left).setOnClickListener(listener);
        view.findViewById(R.id.tvView_right).setOnClickListener(listener);
        show(view, Gravity.CENTER);
    }

    public void setTvTop(String text) {
        tvTop.setText(text);
    }

    public TextView getTopView() {
        return tvTop;
    }

    public void showWheel(Context context, View.OnClickListener listener) {
        showBottom(context, listener);
    }

    public void setWheelData(ArrayList<String> data) {
        // Valid only after showWheel or showTime has set wheel; the new data resets the wheel to
        // its first entry.
        wheel.setData(data);
    }

    public String getWheelText() {
        return wheel.getSelectedText();
    }

    /**
     * Year, month and day wheels, set to today.
     */
    public void showTime(Context context, View.OnClickListener listener) {
        showBottom(context, listener);
        Calendar now = Calendar.getInstance();
        // The year wheel holds 51 entries, from 50 years back up to this year, so index 50 is the
        // current year.
        wheel.setData(numbers(now.get(Calendar.YEAR) - 50, now.get(Calendar.YEAR)));
        wheel.setDefault(50);
        wheelMonth.setData(numbers(1, 12));
        // Calendar.MONTH counts from 0, which matches the index of "01" to "12" in the list: month
        // 3 sits at index 2.
        wheelMonth.setDefault(now.get(Calendar.MONTH));
        wheelDay.setData(numbers(1, 31));
        // The day list always has 31 entries, whatever the month; day d sits at index d − 1.
        wheelDay.setDefault(now.get(Calendar.DAY_OF_MONTH) - 1);
        wheelMonth.setVisibility(View.VISIBLE);
        wheelDay.setVisibility(View.VISIBLE);
    }

    public void setDayVisibility(int visibility) {
        wheelDay.setVisibility(visibility);
    }

    /**
     * The picked year and month as "yyyy-MM".
     */
    public String getTimeNoDay() {
        // Joins the two wheel texts, both zero-padded by numbers(); month index 2 gives the suffix
        // "-03".
        return wheel.getSelectedText() + "-" + wheelMonth.getSelectedText();
    }

    public void dismiss() {
        // Does nothing when no dialog exists yet or it is already closed, which lets show() call
        // it first every time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showBottom(Context context, View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_simulate_wheel, null, false);
        view.findViewById(R.id.tvWheel_confirm).setOnClickListener(listener);
        view.findViewById(R.id.tvWheel_cancel).setOnClickListener(listener);
        wheel = (WheelView) view.findViewById(R.id.wheelSimulate);
        wheelMonth = (WheelView) view.findViewById(R.id.wheelSimulate_month);
        wheelDay = (WheelView) view.findViewById(R.id.wheelSimulate_day);
        show(view, Gravity.BOTTOM);
        // Full width and wrap height make the wheel dialog a sheet along the bottom edge.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.dialog_anim_bottom);
    }

    private void show(View view, int gravity) {
        dismiss();
        dialog = new Dialog(context, R.style.about_dialog);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(gravity);
        dialog.show();
    }

    private static ArrayList<String> numbers(int from, int to) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Zero-pads to two digits, so 1 becomes "01" while four-digit years are unchanged; the
            // fixed locale keeps the output independent of the device locale.
            list.add(String.format(Locale.CHINA, "%02d", i));
        }
        return list;
    }
}
