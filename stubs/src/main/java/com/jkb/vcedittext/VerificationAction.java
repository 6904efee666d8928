// Stands in for VercodeEditText (com.jkb.vcedittext.VerificationAction).
package com.jkb.vcedittext;

public interface VerificationAction {
    void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener);

    interface OnVerificationCodeChangedListener {
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        /** The code has reached its full length. */
        void onInputCompleted(CharSequence s);
    }
}
