/*
 * Stand-in for the Umeng share and sign-in SDK (share image): the stand-in shares text only, so the
 * image is not kept.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
