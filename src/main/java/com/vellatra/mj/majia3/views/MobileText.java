/*
 * EditText limited to digits and capped at 11 characters by a LengthFilter; every text change that
 * leaves exactly 11 characters calls the listener, whether the text was typed or set in code.
 */
package com.vellatra.mj.majia3.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Input for an 11-digit mobile number; the listener hears when all 11 digits are in.
 */
public class MobileText extends AppCompatEditText {

    private static final int LENGTH = 11;
    private OnPinEnteredListener mOnPinEnteredListener;

    public interface OnPinEnteredListener {
        void onPinEntered(CharSequence str);
    }

    public MobileText(Context context) {
        super(context);
        init();
    }

    public MobileText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MobileText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
    }

    public void setOnPinEnteredListener(OnPinEnteredListener l) {
        mOnPinEnteredListener = l;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Fires again on later changes that keep the length at 11, for example replacing one
        // selected digit; the null check covers changes made before any listener is set.
        if (mOnPinEnteredListener != null && text.length() == LENGTH) {
            mOnPinEnteredListener.onPinEntered(text);
        }
    }
}
