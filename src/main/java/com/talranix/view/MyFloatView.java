/*
 * A floating view that the user drags around the screen through the window manager, telling a tap
 * apart from a drag. A press records where inside the view the finger landed. Once the finger
 * moves past the system edge slop, each move repositions the window by writing clamped coordinates
 * into the layout params held by the application object, and also copies them into static fields
 * there. A release with no such movement counts as a click.
 */
package com.talranix.view;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.talranix.application.MyApplication;
import com.talranix.utils.MyUtils;

/** 悬浮框,拖动 */
public class MyFloatView extends View {
	protected MyUtils utils;
	private boolean isclick=false;
	private float x;
	private float y;
	private float mTouchStartX;
	private float mTouchStartY;

	/**
	 * Field initializers run after the View constructor has stored the context, so getContext()
	 * already works here; the screen size is read once, at construction.
	 */
	private WindowManager wm = (WindowManager) getContext()
			.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	private int width = wm.getDefaultDisplay().getWidth();
	private int height = wm.getDefaultDisplay().getHeight();
	private WindowManager.LayoutParams wmParams = ((MyApplication) getContext()
			.getApplicationContext()).getMywmParams();
	private int statusHeight;
	private int touchSpacing;

	public MyFloatView(Context context) {
		super(context);
		statusHeight = MyUtils.getStatusHeight(context);//状态栏高度.
		// The edge slop in pixels is the distance the finger must travel before a press becomes a
		// drag.
		touchSpacing=ViewConfiguration.get(context).getScaledEdgeSlop();
		utils=MyUtils.getInstance();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getRawX();   
		y = event.getRawY();
	   Log.i("currP", "currX" + x + "====currY" + y);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isclick=true;
			mTouchStartX = event.getX();
		    mTouchStartY = event.getY();
			Log.i("startP", "startX" + mTouchStartX + "====startY"
					+ mTouchStartY);
			break;
		case MotionEvent.ACTION_MOVE:
			// With a slop of 12 px, a move of 15 px in x from the press point clears isclick and
			// starts dragging; smaller moves leave it a possible click.
			if (isclick&&(Math.abs(event.getX()-mTouchStartX)>touchSpacing||Math.abs(event.getY()-mTouchStartY)>touchSpacing)) {
				isclick = false;
			}
			if (!isclick) {
				updateViewPosition(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Release moves the view once more, even for a tap, then resets the press offset; only
			// an undragged press fires performClick.
			updateViewPosition(event);
			  mTouchStartY = 0;
		      mTouchStartX = 0;
			if (isclick) {
				performClick();
			}
			break;
		default:
			return super.onTouchEvent(event);
		}
		return true;
	}

	/** 更新view的显示位置,限制在屏幕范围内 */
	private void updateViewPosition(MotionEvent event) {
		// Subtracting the press offset keeps the point under the finger fixed: rawX 300 with
		// startX 20 puts the view's left edge at 280; y also drops the status bar height.
		int positionX = (int) (event.getRawX() - mTouchStartX);
		int positionY = (int) (event.getRawY() - mTouchStartY - statusHeight);
		if (positionX < 0) {
			wmParams.x = 0;
		} else if (positionX > width - utils.dp2px(getContext(), 50)) {
			wmParams.x = width - utils.dp2px(getContext(), 50);
		} else {
			wmParams.x = positionX;
		}

		// y is kept between 50 dp and the screen height minus 50 dp minus the status bar.
		if (positionY < utils.dp2px(getContext(), 50)) {
			wmParams.y = utils.dp2px(getContext(), 50);
		} else if (positionY > height - utils.dp2px(getContext(), 50)
				- statusHeight) {
			wmParams.y = height - utils.dp2px(getContext(), 50) - statusHeight;
		} else {
			wmParams.y = positionY;
		}
		// The last clamped position is also stored in static fields of the application.
		MyApplication.mTouchStartX=wmParams.x;
		MyApplication.mTouchStartY=wmParams.y;
		wm.updateViewLayout(this, wmParams);
	}

}
