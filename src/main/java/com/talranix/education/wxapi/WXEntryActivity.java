package com.talranix.education.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信界面回调
 */
public class WXEntryActivity extends WXCallbackActivity {
}
