/*
 * Draws a fixed column of 27 index letters in equal-height slots and turns touches into letter
 * selections. onTouchEvent maps the touch's y to a slot, stores it in mChoose, tells the listener,
 * fills the overlay and invalidates, so onDraw repaints that letter red. Lifting or cancelling
 * sets mChoose back to -1, hides the overlay and clears the tinted background. onTouchEvent calls
 * the listener and the overlay without a null check, so set both before the view can be touched.
 */
package com.talranix.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical index bar A-Z and #. Touching or dragging over it reports each newly touched letter to
 * the listener and shows it in the overlay TextView until the finger lifts.
 */
public class SideBar extends View {

    // The same alphabet PinYin writes to "sortLetters".
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    /**
     * Index into LETTERS of the highlighted letter, -1 when none. It also suppresses repeat
     * callbacks while the finger stays inside one slot.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The overlay that shows the touched letter.
     */
    public void setTextView(TextView textView) {
        mTextDialog = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a height of 540 px gives 540 / 27 = 20 px per letter.
        float slot = (float) getHeight() / LETTERS.length;
        // Text fills 80% of a slot but never exceeds 14 dp. With a 20 px slot at density 3,
        // min(16, 42) gives 16 px.
        mPaint.setTextSize(Math.min(slot * 0.8f, 14 * getResources().getDisplayMetrics().density));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.RED : Color.DKGRAY);
            float x = (getWidth() - mPaint.measureText(LETTERS[i])) / 2;
            // ascent() is negative, so (slot - ascent - descent) / 2 puts the baseline where the
            // glyph box is centred vertically in slot i.
            float y = slot * i + (slot - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            mChoose = -1;
            mTextDialog.setVisibility(View.INVISIBLE);
            invalidate();
            return true;
        }
        setBackgroundColor(0x22000000);
        // For example, y = 250 on a height of 540 gives 250 / 540 * 27 = 12.5, truncated to 12,
        // which is "M". A drag past the bottom gives 27 or more, and one far above the top gives a
        // negative index; the next check drops both.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // After a release mChoose is -1, so the first touch always reports its letter, even if it
        // is the letter chosen last time.
        if (index != mChoose && index >= 0 && index < LETTERS.length) {
            mChoose = index;
            mListener.onTouchingLetterChanged(LETTERS[index]);
            mTextDialog.setText(LETTERS[index]);
            mTextDialog.setVisibility(View.VISIBLE);
            invalidate();
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
