/*
 * Stand-in for the Umeng share and sign-in SDK (WeChat callback screen): the activity WeChat
 * returns to; the stand-in never calls WeChat, so it does nothing of its own.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
