/*
 * A ViewPager for zoomable image pages. When the base intercept logic throws
 * IllegalArgumentException, it swallows the exception and returns false, so the touch is not
 * intercepted and goes on to the child. Touch handling itself is left to ViewPager.
 */
package com.talranix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放置可缩放图片的viewpager,忽略拦截触摸时抛出的IllegalArgumentException
 */
public class PhotoviewPager extends ViewPager {

	public PhotoviewPager(Context context) {
		super(context);
	}

	public PhotoviewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
