/*
 * Stand-in for the Umeng share and sign-in SDK (platform constants): the platforms the app signs
 * in with and shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, SINA, QQ
}
