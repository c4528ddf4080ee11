package com.talranix.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for the full-screen image viewers. It shows the whole picture centred (the default
 * FIT_CENTER scale type); a tap reaches its OnClickListener.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
