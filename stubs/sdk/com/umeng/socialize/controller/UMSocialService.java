/*
 * Stand-in for the Umeng share and sign-in SDK (the social service controller): sharing hands on
 * to Android's ACTION_SEND chooser; sign-in answers with the account that a properties file sets
 * for the platform (the file named by the system property "umeng.accounts", else the class path
 * resource "umeng-accounts.properties"; lines "<platform>.<field>=value", platform in lower case).
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class UMSocialService {

    public interface UMAuthListener {
        void onComplete(Map<String, Object> account, SHARE_MEDIA platform);

        void onError(String message, SHARE_MEDIA platform);
    }

    /** Accounts signed in during this run, until deleteOauth forgets them. */
    private static final Map<SHARE_MEDIA, Map<String, Object>> authorized =
            new EnumMap<SHARE_MEDIA, Map<String, Object>>(SHARE_MEDIA.class);

    private final SocializeConfig config = new SocializeConfig();

    public SocializeConfig getConfig() {
        return config;
    }

    /** Answers on the main thread with the platform's account, or onError when none is set. */
    public void doOauthVerify(final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> account;
                synchronized (authorized) {
                    account = authorized.get(platform);
                }
                if (account == null) {
                    try {
                        account = readAccount(platform);
                    } catch (IOException e) {
                        listener.onError(e.toString(), platform);
                        return;
                    }
                    if (account.isEmpty()) {
                        listener.onError("no " + platform + " account on this device", platform);
                        return;
                    }
                    synchronized (authorized) {
                        authorized.put(platform, account);
                    }
                }
                listener.onComplete(new HashMap<String, Object>(account), platform);
            }
        });
    }

    public void deleteOauth(SHARE_MEDIA platform) {
        synchronized (authorized) {
            authorized.remove(platform);
        }
    }

    /** Offers the title, text and link as text/plain through Android's share chooser. */
    public void directShare(Context context, String title, String text, String targetUrl) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text + "\n" + targetUrl);
        context.startActivity(Intent.createChooser(send, title));
    }

    private static Map<String, Object> readAccount(SHARE_MEDIA platform) throws IOException {
        Properties accounts = new Properties();
        String path = System.getProperty("umeng.accounts");
        InputStream in = path != null ? new FileInputStream(path)
                : UMSocialService.class.getClassLoader().getResourceAsStream("umeng-accounts.properties");
        if (in != null) {
            try {
                accounts.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        }
        String prefix = platform.name().toLowerCase(Locale.US) + ".";
        Map<String, Object> account = new HashMap<String, Object>();
        for (String key : accounts.stringPropertyNames()) {
            String value = accounts.getProperty(key).trim();
            if (key.startsWith(prefix) && value.length() > 0) {
                account.put(key.substring(prefix.length()), value);
            }
        }
        return account;
    }
}
