/*
 * Edits one text value for DataActivity: a name for type 1 (the default) or a phone number for
 * type 2. The starting value arrives in the text extra. The header's right button checks the input
 * and returns it in a text extra with RESULT_OK, while the back arrow finishes without setting a
 * result. A TextWatcher keeps the text field and the delete icon in step with the EditText.
 */
package com.vellatra.mj.majia3.ui.personage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.utils.LogTest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataAmendActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etText;

    private ImageView ivDelete;
    private ImageView ivBack;

    private TextView tvTitle;
    private TextView tvRight;

    /**
     * The value that gets returned. It starts as the incoming extra and is replaced by
     * afterTextChanged only when the edit is non-empty.
     */
    private String text;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_amend);

        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvRight = (TextView) findViewById(R.id.tvHeader_Right);

        ivDelete = (ImageView) findViewById(R.id.ivData_delete);
        etText = (EditText) findViewById(R.id.etData);

        tvRight.setVisibility(View.VISIBLE);
        text = getIntent().getStringExtra("text");
        type = getIntent().getIntExtra("type", 1);
        switch (type) {
            case 1:
                tvTitle.setText("名字");
                etText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 2:
                tvTitle.setText("手机号");
                etText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
        }

        // The delete icon starts visible only for an incoming value of two or more characters.
        // Afterwards the TextWatcher controls it.
        if (text != null && text.length() >= 2) {
            ivDelete.setVisibility(View.VISIBLE);
        }

        etText.setText(text);
        Editable editable = etText.getText();
        // Moves the cursor to the end of the prefilled text.
        Selection.setSelection(editable, editable.length());
        etText.addTextChangedListener(new TextChanged());

        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case  R.id.ivData_delete:
                etText.setText("");
                break;
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.tvHeader_Right:
                if (type == 1) {
                    // A name must be 2 to 20 characters long, counted on the EditText's current
                    // content.
                    if (etText.length() >= 2 && etText.length() <= 20) {
                        Intent intent = new Intent();
                        intent.putExtra("text", text);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        LogTest.showShort("请输入2 ~ 20 大小之间的中英文");
                    }
                } else if (type == 2) {
                    if (!isMatches()) {
                        LogTest.showShort("请输入正确电话号码");
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("text", text);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
              break;
        }
    }

    /**
     * 验证手机号是否匹配
     */
    private boolean isMatches () {
        String input = etText.getText().toString();
        // Accepts an optional leading 0, then 13, 14, 15, 17 or 18, then exactly 9 digits, and
        // matches() requires the whole input to fit. For example, 13812345678 passes, while
        // 16012345678 fails because 16 is not in the list.
        Pattern pattern = Pattern.compile("0?(13|14|15|18|17)[0-9]{9}");
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    private class TextChanged implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the field hides the delete icon but leaves text holding the last non-empty
            // value.
            if (s.length() > 0) {
                ivDelete.setVisibility(View.VISIBLE);
                text = s.toString();
            } else {
                ivDelete.setVisibility(View.GONE);
            }
        }
    }
}
