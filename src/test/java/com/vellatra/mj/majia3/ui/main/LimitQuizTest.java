/*
 * Robolectric tests for the limit quiz: picking answers, reading the figure and progress shown,
 * tapping recommended products and retaking. The answer helper picks each label in lvLimit,
 * presses next and then advances the main looper 3 seconds so animations and the result panel
 * finish; tapRecommended finds a product row and returns the class of the screen it starts; afresh
 * resets the quiz and starts it again. Row lookup, activity start and text reading come from
 * LoanFlowTest's static helpers.
 */
package com.vellatra.mj.majia3.ui.main;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.vellatra.mj.majia3.AppTestBase;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;

import org.junit.Test;

import java.time.Duration;

import stubserver.StubServer;

import static com.vellatra.mj.majia3.ui.loan.LoanFlowTest.find;
import static com.vellatra.mj.majia3.ui.loan.LoanFlowTest.start;
import static com.vellatra.mj.majia3.ui.loan.LoanFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LimitQuizTest extends AppTestBase {

    /** Picks each answer and presses next, then lets the animations and the result panel run. */
    private static void answer(LimitActivity quiz, String... labels) {
        for (String label : labels) {
            // Idling before each pick lets the previous question's list settle.
            shadowOf(Looper.getMainLooper()).idle();
            // find returns the view showing the label inside the list, and clicking it selects
            // that answer.
            find(quiz.findViewById(R.id.lvLimit), label).performClick();
            quiz.findViewById(R.id.btnLimit_next).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static String tapRecommended(LimitActivity quiz, String name) throws Exception {
        ListView list = quiz.findViewById(R.id.lvLimit_recommend);
        waitFor(() -> find(list, name) != null);
        // find may return a view nested inside a row, so the loop below climbs to the list's
        // direct child.
        View row = find(list, name);
        while (row.getParent() != list) row = (View) row.getParent();
        // The adapter position is the child index plus the first visible position; for example,
        // child 2 with first visible 3 gives position 5.
        list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
        // A tap that starts nothing leaves null here, and the test fails with
        // NullPointerException.
        Intent next = shadowOf(quiz).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    private static void afresh(LimitActivity quiz) {
        quiz.findViewById(R.id.btnLimit_afresh).performClick();
        // One second of looper time lets the reset finish before the quiz is started again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        quiz.findViewById(R.id.btnLimit_test).performClick();
    }

    @Test
    public void quizShowsTheFigureAndRecommendationsAndStartsAgain() throws Exception {
        LimitActivity quiz = start(LimitActivity.class, new Intent());
        quiz.findViewById(R.id.btnLimit_test).performClick();
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.svLimit).getVisibility());
        // Choosing this first answer ends the quiz after one question.
        answer(quiz, "学生");
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.svLimit_ok).getVisibility());
        assertEquals("前途不可限量哦", text(quiz, R.id.tvLimit_text));
        // While signed out, the three products lead to a web page, their own screen and login.
        assertEquals(WebActivity.class.getName(), tapRecommended(quiz, "闪电借"));
        assertEquals(HeFuActivity.class.getName(), tapRecommended(quiz, "合付快贷"));
        assertEquals(LoginActivity.class.getName(), tapRecommended(quiz, "学子贷"));

        signIn("13700000021", "secret21");
        afresh(quiz);
        assertEquals("身份", text(quiz, R.id.tvLimit_title));
        shadowOf(Looper.getMainLooper()).idle();
        // After the first of five answers the progress reads 20%, and after all five 100%.
        find(quiz.findViewById(R.id.lvLimit), "上班族").performClick();
        quiz.findViewById(R.id.btnLimit_next).performClick();
        assertEquals("信用卡", text(quiz, R.id.tvLimit_title));
        assertEquals("20%", text(quiz, R.id.tvLimit_percent));
        answer(quiz, "5000以下(含)", "6-8万", "少于1年", "名下有车");
        assertEquals("100%", text(quiz, R.id.tvLimit_percent));
        assertEquals("6", text(quiz, R.id.tvLimit_text));
        assertEquals(ApplyActivity.class.getName(), tapRecommended(quiz, "安居贷"));
    }

    @Test
    public void aRetakeGetsTheWholeListAndBackWaitsForTheFinalResult() throws Exception {
        // A private server returns a product list holding only the product with id 7.
        StubServer own = answering("/api/GetProduct.aspx", "{\"ret\":\"1\",\"maxId\":\"7\",\"productInfoList\":"
                + "[{\"id\":\"7\",\"name\":\"i贷\",\"mark\":\"\",\"pType\":\"0\"}]}");
        LimitActivity quiz = start(LimitActivity.class, new Intent());
        ListView recommended = quiz.findViewById(R.id.lvLimit_recommend);
        quiz.findViewById(R.id.btnLimit_test).performClick();
        answer(quiz, "学生");
        // Once that product is shown, the shared server is restored so the retake's list comes
        // from it.
        waitFor(() -> find(recommended, "i贷") != null);
        own.stop();
        System.setProperty("majia3.server", server.baseUrl());

        afresh(quiz);
        answer(quiz, "上班族", "5000以下(含)", "6-8万", "少于1年");
        // Back is pressed right after the last next, before the 3-second idle; the final figure
        // and result panel must still appear.
        find(quiz.findViewById(R.id.lvLimit), "名下有车").performClick();
        quiz.findViewById(R.id.btnLimit_next).performClick();
        quiz.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("6", text(quiz, R.id.tvLimit_text));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.svLimit_ok).getVisibility());
        // The retake must list the shared server's products, not the single one from before.
        waitFor(() -> find(recommended, "安居贷") != null);
    }

    @Test
    public void scoreMapsToItsFigure() throws Exception {
        LimitActivity quiz = start(LimitActivity.class, new Intent());
        // Each run is the four answers after the same first answer, followed by the expected
        // figure: 3, 6, 12 and 24.
        String[][] runs = {{"没卡", "低于3万", "少于1年", "无车", "3"}, {"5000以下(含)", "6-8万", "少于1年", "名下有车", "6"},
                {"5000-10000", "6-8万", "3-5年", "无车,准备购买", "12"}, {"30000以上", "10万以上", "10年以上", "无车,准备购买", "24"}};
        quiz.findViewById(R.id.btnLimit_test).performClick();
        for (String[] run : runs) {
            answer(quiz, "个体户", run[0], run[1], run[2], run[3]);
            assertEquals(run[4], text(quiz, R.id.tvLimit_text));
            afresh(quiz);
        }
    }
}
