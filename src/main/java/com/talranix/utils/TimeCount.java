package com.talranix.utils;

import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Countdown of the "get code" button: while it runs the button shows the seconds left and, like
 * the phone field the code was sent to, cannot be used.
 */
public class TimeCount extends CountDownTimer {

    private final EditText phone;
    private final TextView button;
    private final CharSequence buttonText;

    public TimeCount(long millisInFuture, long countDownInterval, EditText phone, TextView button) {
        super(millisInFuture, countDownInterval);
        this.phone = phone;
        this.button = button;
        this.buttonText = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        phone.setEnabled(false);
        button.setEnabled(false);
        button.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        request();
    }

    /** Restores the button and the phone field; callers cancel() first when a send failed. */
    public void request() {
        phone.setEnabled(true);
        button.setEnabled(true);
        button.setText(buttonText);
    }
}
