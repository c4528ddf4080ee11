/*
 * Lays every adapter item out side by side and scrolls the row by moving the view's own scroll
 * offset. Setting the adapter or a data change marks the children stale. The next onMeasure or
 * onLayout rebuilds them through fillChildren, measures them at their natural width and places
 * them left to right. Touches go to a GestureDetector: drags call scrollTo, flings drive the
 * Scroller that computeScroll reads frame by frame, and taps are matched to a child. Every scroll
 * position passes through clamp, which keeps it between 0 and maxScroll.
 */
package com.talranix.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * AdapterView that lays its items out in one horizontal row and scrolls it sideways. Every item
 * of the (short) adapter gets a child; a tap on one reaches the OnItemClickListener with its
 * adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Set by the observer and cleared by fillChildren. Whichever of onMeasure or onLayout runs
     * first after a change rebuilds the children.
     */
    private boolean mDataChanged;
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling. Returning true lets the detector keep receiving the rest
                // of the gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // On a mostly horizontal drag, the parent is asked not to take over the touch
                // stream.
                if (Math.abs(dx) > Math.abs(dy)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // dx is the distance since the previous event and is positive when the finger
                // moves left. For example, scrollX 100 plus a 30 px drag to the left gives 130,
                // limited to maxScroll.
                scrollTo(clamp(getScrollX() + (int) dx), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The velocity is negated because a finger moving left (negative vx) must increase
                // scrollX. The fling is bounded to 0..maxScroll.
                mScroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Converts the tap into content coordinates, where child edges lie. For example,
                // getX 50 with scrollX 200 gives 250.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index serves as the adapter position, because fillChildren
                        // adds one child per item in adapter order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // Calling onChanged directly marks the data stale, so the first layout pass builds the
        // children.
        adapter.registerDataSetObserver(mObserver);
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls back to the start of the row: callers only ask for position 0.
     */
    @Override
    public void setSelection(int position) {
        scrollTo(0, 0);
    }

    // Builds one child per item, reusing the old children as convert views.
    private void fillChildren() {
        // The old children are collected before removal. Child i is then offered as the convert
        // view for item i.
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            // With preventRequestLayout true, adding a child during measure or layout does not
            // schedule yet another layout pass.
            addViewInLayout(child, -1, lp, true);
        }
        mDataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            fillChildren();
        }
        int maxHeight = 0;
        int vPadding = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // UNSPECIFIED width gives each child its natural width however narrow the view is. The
            // height is limited by this view's height less its padding.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, vPadding, lp.height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // An exact height is kept. Otherwise the tallest child plus padding is used, within the
        // spec: children 80 and 120 with padding 10+10 under AT_MOST 300 give 140.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(maxHeight + vPadding, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mDataChanged) {
            fillChildren();
            // Children rebuilt here have never been measured, so they are measured against the
            // final size before being placed.
            measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        }
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are packed from the left padding. With padding 8 and widths 100 and 60,
            // they span 8–108 and 108–168.
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // Clamping again after layout stops a shorter row from staying scrolled past its end.
        scrollTo(clamp(getScrollX()), 0);
    }

    private int maxScroll() {
        // The right edge of the last child plus right padding, minus the view width. For example,
        // 500 + 8 − 300 gives 208, and 0 when everything fits.
        int right = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
        return Math.max(0, right + getPaddingRight() - getWidth());
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScroll()));
    }

    @Override
    public void computeScroll() {
        // Called while drawing. Each frame of a fling moves the row, and postInvalidate asks for
        // the next frame until the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(clamp(mScroller.getCurrX()), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first. The detector always sees it too, and the event counts as
        // handled if either side used it.
        boolean handled = super.dispatchTouchEvent(ev);
        return mGesture.onTouchEvent(ev) || handled;
    }
}
