/*
 * Moves its content, header and footer together by a vertical offset taken from a pull gesture.
 * dispatchTouchEvent turns finger moves into pullDownY or pullUpY, and onLayout stacks header,
 * content and footer at that offset. On release, release() chooses between refresh, load-more and
 * snapping back, calling the listener, which must be set. The finish methods and closeRunnable
 * then return the layout to rest. state shapes the whole cycle: INIT, then REFRESHING or LOADING,
 * then DONE, then back to INIT. Offsets change only in INIT.
 */
package com.talranix.push;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.education.R;

/**
 * Holds its one Pullable child between a pull header (refresh_head) and a load-more footer
 * (load_more), both added here. Pulling the content down past the header height and releasing
 * calls onRefresh; pulling it up past the footer height calls onLoadMore. refreshFinish /
 * loadmoreFinish (0 success, else failure) show the result briefly and close the header or
 * footer; they do nothing when no pull runs.
 */
public class PullToRefreshLayout extends RelativeLayout {

    /**
     * In INIT new pulls are accepted. In REFRESHING and LOADING the header or footer is held open
     * while the listener works. DONE shows the result until closeRunnable runs.
     */
    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;
    private static final int DONE = 3;

    private int state = INIT;
    private OnRefreshListener mListener;
    private View headView, footView;
    private Pullable contentView;
    private TextView stateText, loadStateText;
    private View refreshingIcon, loadingIcon;
    // Current offsets of the content: positive when pulled down, negative when pulled up.
    private float pullDownY, pullUpY;
    private float lastY;
    /**
     * True once the current gesture has moved the content. Only then do UP and CANCEL get consumed
     * here.
     */
    private boolean pulling;

    /**
     * Snaps back to rest and accepts pulls again. It runs 600 ms after a finish, or at once after
     * a short pull.
     */
    private final Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            pullDownY = 0;
            pullUpY = 0;
            state = INIT;
            requestLayout();
        }
    };

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the header is inserted at index 0, which shifts the content to index 1. The
        // first child in XML must be a View implementing Pullable.
        contentView = (Pullable) getChildAt(0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        headView = inflater.inflate(R.layout.refresh_head, this, false);
        addView(headView, 0);
        footView = inflater.inflate(R.layout.load_more, this, false);
        addView(footView);
        stateText = (TextView) headView.findViewById(R.id.state_tv);
        refreshingIcon = headView.findViewById(R.id.refreshing_icon);
        loadStateText = (TextView) footView.findViewById(R.id.loadstate_tv);
        loadingIcon = footView.findViewById(R.id.loading_icon);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = (View) contentView;
        // At most one of the two offsets is nonzero, so their sum is the content's top. With
        // pullDownY 120 and a header 100 high, the header spans 20–120 and the content starts at
        // 120.
        int offset = (int) (pullDownY + pullUpY);
        int contentBottom = offset + content.getMeasuredHeight();
        // The header sits directly above the content, so at offset 0 it is out of sight above the
        // top.
        headView.layout(0, offset - headView.getMeasuredHeight(), headView.getMeasuredWidth(), offset);
        content.layout(0, offset, content.getMeasuredWidth(), contentBottom);
        footView.layout(0, contentBottom, footView.getMeasuredWidth(),
                contentBottom + footView.getMeasuredHeight());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving the finger movement gives the pull resistance: a 200 px drag moves the
                // content 100 px.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                // Outside INIT, moves skip the pull logic and go to the children through super.
                if (state != INIT) {
                    break;
                }
                // A pull-down continues once started. It starts only if nothing is pulled up, the
                // finger moves down and the content is at its top. max(0) stops it at rest rather
                // than turning negative.
                if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && contentView.canPullDown())) {
                    pullDownY = Math.max(0, pullDownY + dy);
                } else if (pullUpY < 0 || (dy < 0 && contentView.canPullUp())) {
                    // A pull-up follows the same rule, capped at 0.
                    pullUpY = Math.min(0, pullUpY + dy);
                }
                // A gesture that has pulled keeps being consumed even after the offset returns to
                // 0, so the content does not pick it up midway.
                if (pullDownY > 0 || pullUpY < 0 || pulling) {
                    if (!pulling) {
                        // The content stops handling this gesture (no scroll, no click).
                        pulling = true;
                        // A CANCEL copy makes the children drop any press or scroll they began.
                        // The copy came from obtain, so it is recycled.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    showPullText();
                    requestLayout();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that pulled ends here. Other gestures reach the children
                // normally.
                if (pulling) {
                    pulling = false;
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showPullText() {
        refreshingIcon.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.GONE);
        // The text flips at the header height: 99 px with a 100 px header reads pull, 100 px reads
        // release.
        stateText.setText(pullDownY >= headView.getMeasuredHeight()
                ? R.string.release_to_refresh : R.string.pull_to_refresh);
        loadStateText.setText(-pullUpY >= footView.getMeasuredHeight()
                ? R.string.release_to_load : R.string.pullup_to_load);
    }

    private void release() {
        // Pulling at least the header height starts a refresh. The header is snapped to exactly
        // its height so it stays in view meanwhile.
        if (pullDownY > 0 && pullDownY >= headView.getMeasuredHeight()) {
            state = REFRESHING;
            pullDownY = headView.getMeasuredHeight();
            refreshingIcon.setVisibility(View.VISIBLE);
            stateText.setText(R.string.refreshing);
            requestLayout();
            // mListener is called without a check, so it must be set before any pull can reach the
            // threshold.
            mListener.onRefresh(this);
        } else if (pullUpY < 0 && -pullUpY >= footView.getMeasuredHeight()) {
            state = LOADING;
            pullUpY = -footView.getMeasuredHeight();
            loadingIcon.setVisibility(View.VISIBLE);
            loadStateText.setText(R.string.loading);
            requestLayout();
            mListener.onLoadMore(this);
        } else {
            // A pull short of both thresholds springs back at once, with no callback.
            closeRunnable.run();
        }
    }

    /**
     * Ends a refresh started by a pull: 0 shows success, any other value failure.
     */
    public void refreshFinish(int refreshResult) {
        // Ignored unless a refresh is running. For example, a call during LOADING or at rest
        // changes nothing.
        if (state != REFRESHING) {
            return;
        }
        state = DONE;
        refreshingIcon.setVisibility(View.GONE);
        stateText.setText(refreshResult == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
        // DONE blocks new pulls while the result text shows. After 600 ms closeRunnable returns
        // the layout to rest.
        postDelayed(closeRunnable, 600);
    }

    /**
     * Ends a load-more started by a pull: 0 shows success, any other value failure.
     */
    public void loadmoreFinish(int refreshResult) {
        if (state != LOADING) {
            return;
        }
        state = DONE;
        loadingIcon.setVisibility(View.GONE);
        // Same as a finished refresh, but the footer text changes.
        loadStateText.setText(refreshResult == 0 ? R.string.load_succeed : R.string.load_fail);
        postDelayed(closeRunnable, 600);
    }

    /**
     * Each callback must later lead to the matching finish call. Until then state stays REFRESHING
     * or LOADING, and every new pull is ignored.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
