// Stands in for VercodeEditText (com.jkb.vcedittext.VerificationCodeEditText).
package com.jkb.vcedittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A digit field of fixed length: the XML attribute figures (default 4). Each change is reported,
 * and reaching the full length reports the completed code.
 */
public class VerificationCodeEditText extends EditText implements VerificationAction {
    /**
     * A plain EditText here: the library draws a box or underline for each figure, which this stub
     * does not.
     */
    private OnVerificationCodeChangedListener mListener;

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        int figures = 4;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("figures".equals(attrs.getAttributeName(i))) figures = attrs.getAttributeIntValue(i, figures);
        }
        final int length = figures;
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) mListener.onVerCodeChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null && s.length() == length) mListener.onInputCompleted(s.toString());
            }
        });
    }

    @Override
    public void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener) {
        mListener = listener;
    }
}
