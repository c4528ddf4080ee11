package com.talranix.utils;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

/**
 * 第三方登录与分享 (Umeng): third-party sign-in, removing its authorisation, and sharing a link.
 */
public class ShareSDKHelp {

    /** Receives the signed-in account: "platform" (SHARE_MEDIA) plus the platform's user fields. */
    public interface ILogin {
        void onLogin(Map<String, Object> map);
    }

    private static ShareSDKHelp instance;

    public UMSocialService mControl = new UMSocialService();
    private Context context;
    private ILogin login;

    private ShareSDKHelp() {
    }

    /** One helper for the app; each call makes the given context the one it works with. */
    public static synchronized ShareSDKHelp getInstance(Context context) {
        if (instance == null) {
            instance = new ShareSDKHelp();
        }
        instance.context = context;
        return instance;
    }

    public void setLogin(ILogin login) {
        this.login = login;
    }

    /** Signs in with the platform and hands the account to the ILogin; a failure is toasted. */
    public void doOauth(SHARE_MEDIA platform) {
        final Context c = context;
        mControl.doOauthVerify(platform, new UMSocialService.UMAuthListener() {
            @Override
            public void onComplete(Map<String, Object> account, SHARE_MEDIA platform) {
                account.put("platform", platform);
                login.onLogin(account);
            }

            @Override
            public void onError(String message, SHARE_MEDIA platform) {
                Toast.makeText(c, "授权失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void deleteOauth(SHARE_MEDIA platform) {
        mControl.deleteOauth(platform);
    }

    /** Shares title, text and link; the system chooser picks the app, so platform and image are not used. */
    public void directShare(SHARE_MEDIA platform, String title, String content, String targetUrl, UMImage image) {
        mControl.directShare(context, title, content, targetUrl);
    }
}
