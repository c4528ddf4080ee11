/*
 * Stand-in for the Umeng share and sign-in SDK (service configuration): looks up the handler of a
 * platform app's sign-in result.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    /** The stand-in signs in without starting a platform app, so no request code has a handler. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
