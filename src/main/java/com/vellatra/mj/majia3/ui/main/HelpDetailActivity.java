/*
 * Shows the answer to one help question chosen in HelpActivity. init reads the "text" and "index"
 * extras once, puts the question text at the top, maps the zero-based index to one of seven answer
 * string resources plus a one-based label, and sets the header title and back button, which
 * finishes the screen.
 */
package com.vellatra.mj.majia3.ui.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatra.mj.majia3.R;

/**
 * 帮助详情界面
 */
public class HelpDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvTop;
    private TextView tvDetail;
    private TextView tvW;


    private int index;
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_detail);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvTop = (TextView) findViewById(R.id.tvHelp_top);
        tvW = (TextView) findViewById(R.id.tvHelp_w);
        tvDetail = (TextView) findViewById(R.id.tvHelp_detail);

        // A missing extra gives null here, which the top text view shows as empty.
        text = getIntent().getStringExtra("text");
        // Without the extra the index defaults to 0, so the first answer is shown.
        index = getIntent().getIntExtra("index", 0);

        tvTop.setText(text);
        // Indexes 0 to 6 map to Help_content_1 to Help_content_7 with labels "1" to "7"; for
        // example index 3 shows Help_content_4 labelled "4". Any other value falls back to the
        // first answer while the top line still shows whatever text was passed.
        switch (index) {
            case 0:
                tvDetail.setText(R.string.Help_content_1);
                tvW.setText("1");
                break;
            case 1:
                tvDetail.setText(R.string.Help_content_2);
                tvW.setText("2");
                break;
            case 2:
                tvDetail.setText(R.string.Help_content_3);
                tvW.setText("3");
                break;
            case 3:
                tvDetail.setText(R.string.Help_content_4);
                tvW.setText("4");
                break;
            case 4:
                tvDetail.setText(R.string.Help_content_5);
                tvW.setText("5");
                break;
            case 5:
                tvDetail.setText(R.string.Help_content_6);
                tvW.setText("6");
                break;
            case 6:
                tvDetail.setText(R.string.Help_content_7);
                tvW.setText("7");
                break;
            default:
                tvDetail.setText(R.string.Help_content_1);
                tvW.setText("1");
                break;
        }


        tvTitle.setText("帮助详情");
        ivBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

}
