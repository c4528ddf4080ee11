package com.talranix.push;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that tells PullToRefreshLayout when it may be pulled down (refresh) or up (load more).
 */
public class PullableListView extends ListView implements Pullable {

    // Load more by pulling up; screens without paging switch it off.
    public boolean isLoadMore = true;
    private boolean refresh = true;

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Switches pull-down refresh on or off.
     */
    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    @Override
    public boolean canPullDown() {
        if (!refresh) {
            return false;
        }
        if (getCount() == 0) {
            return true;
        }
        return getFirstVisiblePosition() == 0 && getChildCount() > 0
                && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        if (!isLoadMore) {
            return false;
        }
        if (getCount() == 0) {
            return true;
        }
        if (getLastVisiblePosition() == getCount() - 1) {
            View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
            return last != null && last.getBottom() <= getMeasuredHeight();
        }
        return false;
    }
}
