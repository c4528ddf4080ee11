package com.talranix.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyBoardUtils {

    /** Hides the keyboard of the activity's focused view, if any. */
    public static void hideKeyBoard(Activity a) {
        hideSystemKeyBoard(a, a.getCurrentFocus());
    }

    /** Hides the keyboard shown for v; does nothing when v is null. */
    public static void hideSystemKeyBoard(Context c, View v) {
        if (v != null) {
            imm(c).hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /** Focuses v and shows the keyboard for it. */
    public static void showInputMethod(Context c, View v) {
        v.requestFocus();
        imm(c).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    private static InputMethodManager imm(Context c) {
        return (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
