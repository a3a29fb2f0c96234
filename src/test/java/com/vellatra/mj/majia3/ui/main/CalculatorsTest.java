/*
 * Checks the loan calculator, the instalment-fee calculator and the rate table screen by typing
 * values, picking from dialogs and reading the text the views show. The loan calculator
 * recalculates on input, so the tests idle the main looper after typing before reading results.
 * choose taps a row, an item of the list dialog it opens and one of that dialog's buttons, and
 * RegisterTest reuses it.
 */
package com.vellatra.mj.majia3.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.vellatra.mj.majia3.AppTestBase;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.ui.personage.RateActivity;
import com.vellatra.mj.majia3.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.vellatra.mj.majia3.ui.loan.LoanFlowTest.find;
import static com.vellatra.mj.majia3.ui.loan.LoanFlowTest.start;
import static com.vellatra.mj.majia3.ui.loan.LoanFlowTest.text;
import static com.vellatra.mj.majia3.ui.loan.LoanFlowTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CalculatorsTest extends AppTestBase {

    @Test
    public void generalCalculatorGivesBothRepaymentPlans() {
        GeneralCalculatorActivity calc = start(GeneralCalculatorActivity.class, new Intent());
        // The amount is in units of ten thousand: 10 means 100000, as the total 102619.03 minus
        // the interest 2619.03 shows.
        type(calc, R.id.etCalculator_number, "10");
        type(calc, R.id.etCalculator_rate, "4.8");
        shadowOf(Looper.getMainLooper()).idle();
        // Equal instalments over the default 12 months at 4.8%: the monthly rate is 0.004,
        // 1.004^12 ≈ 1.04907, and 100000 × 0.004 × 1.04907 / 0.04907 ≈ 8551.59.
        assertEquals("8551.59", text(calc, R.id.tvCalculator_month));
        assertEquals("102619.03", text(calc, R.id.tvCalculator_price));
        assertEquals("2619.03", text(calc, R.id.tvCalculator_accrual));

        calc.findViewById(R.id.rlCalculator_Year).performClick();
        Dialog term = ShadowDialog.getLatestDialog();
        ((WheelView) term.findViewById(R.id.wheel1)).setDefault(2);
        // Wheel index 2 confirms a 24-month term, as the term text below shows.
        term.findViewById(R.id.tvWheel_confirm).performClick();
        // Plan B pays equal principal: the interest is 100000 × 0.004 × (24 + 1) / 2 = 5000, and
        // no single monthly amount is shown.
        calc.findViewById(R.id.tvCalculator_B).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 年0 个月 ( 24 ) ", text(calc, R.id.tvCalculator_year));
        assertEquals("105000", text(calc, R.id.tvCalculator_price));
        assertEquals("5000", text(calc, R.id.tvCalculator_accrual));
        assertEquals(View.GONE, calc.findViewById(R.id.rlCalculator_month).getVisibility());
        calc.findViewById(R.id.tvCalculator_detail).performClick();
        ListView schedule = calc.findViewById(R.id.lvCalculator);
        assertEquals(View.VISIBLE, schedule.getVisibility());
        // The schedule has one row per month, and the first row is 100000 / 24 ≈ 4166.67 of
        // principal plus 400 of interest = 4566.67.
        assertEquals(24, schedule.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find(schedule, "4566.67") != null);
    }

    @Test
    public void generalCalculatorWaitsForANumberAndATermOfSomeMonths() {
        GeneralCalculatorActivity calc = start(GeneralCalculatorActivity.class, new Intent());
        type(calc, R.id.etCalculator_number, "10");
        // A lone "." is not a number, and the results stay empty until a valid rate is typed.
        type(calc, R.id.etCalculator_rate, ".");
        shadowOf(Looper.getMainLooper()).idle();
        type(calc, R.id.etCalculator_rate, "4.8");
        shadowOf(Looper.getMainLooper()).idle();
        calc.findViewById(R.id.rlCalculator_Year).performClick();
        // Confirming without turning the wheel picks no term, so the toast appears and the
        // 12-month results stay.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvWheel_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择贷款期限", ShadowToast.getTextOfLatestToast());
        assertEquals("8551.59", text(calc, R.id.tvCalculator_month));
        assertEquals("102619.03", text(calc, R.id.tvCalculator_price));
    }

    /** Taps the row, then the item of the list it opens, then the list's button (DialogInterface.BUTTON_...). */
    public static void choose(Activity a, int row, int position, int button) {
        a.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the item through the list with a null view, using the position as the id.
        dialog.getListView().performItemClick(null, position, position);
        // The looper is idled so the dialog's button handler has run before the caller reads the
        // screen.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void instalmentCalculatorChecksThenGivesFeeTotalAndPerPeriod() {
        RateActivity rate = start(RateActivity.class, new Intent());
        View calculate = rate.findViewById(R.id.btnRate_calculate);
        // Calculate checks bank, then periods, then amount, showing one toast for the first
        // missing value.
        calculate.performClick();
        assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
        choose(rate, R.id.rlRate_bank, 4, DialogInterface.BUTTON_POSITIVE);
        assertEquals("招商银行", text(rate, R.id.tvRate_bank));
        calculate.performClick();
        assertEquals("请选择期数", ShadowToast.getTextOfLatestToast());
        choose(rate, R.id.rlRate_number, 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("6期", text(rate, R.id.tvRate_number));
        calculate.performClick();
        assertEquals("请输入分期金额", ShadowToast.getTextOfLatestToast());
        type(rate, R.id.etRate_price, ".");
        // Clears the last toast, so the same text can only come from this new tap.
        ShadowToast.reset();
        calculate.performClick();
        assertEquals("请输入分期金额", ShadowToast.getTextOfLatestToast());
        type(rate, R.id.etRate_price, "6000");
        calculate.performClick();
        // 6000 over 6 periods at this bank: 45 a period, 45 × 6 = 270 in total, and 6000 / 6 + 45
        // = 1045 paid each period.
        assertEquals("¥ 45", text(rate, R.id.tvRate_Interest));
        assertEquals("¥ 270", text(rate, R.id.tvRate_TotalInterest));
        assertEquals("¥ 1045", text(rate, R.id.tvRate_repayment));
        // Cancelling the bank list keeps 招商银行 and its rates, so the fee stays 45.
        choose(rate, R.id.rlRate_bank, 0, DialogInterface.BUTTON_NEGATIVE); // the shown bank's rates stay in use
        choose(rate, R.id.rlRate_number, 1, DialogInterface.BUTTON_POSITIVE);
        calculate.performClick();
        assertEquals("招商银行", text(rate, R.id.tvRate_bank));
        assertEquals("¥ 45", text(rate, R.id.tvRate_Interest));
    }

    @Test
    public void rateTableTabsSwitchThePicture() {
        LoanRateActivity table = start(LoanRateActivity.class, new Intent());
        ImageView picture = table.findViewById(R.id.ivLoan_rate);
        // Each tab sets a different drawable resource on the same image view.
        table.findViewById(R.id.tvLoanRate_B).performClick();
        assertEquals(R.drawable.rate_pic_02, shadowOf(picture.getDrawable()).getCreatedFromResId());
        table.findViewById(R.id.tvLoanRate_A).performClick();
        assertEquals(R.drawable.rate_pic_01, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }
}
