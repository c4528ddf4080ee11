/*
 * Stand-in for the Umeng share and sign-in SDK (single sign-on handler): takes the result a
 * platform's sign-in app hands back to the activity.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
