/*
 * Stand-in for the RongCloud chat SDK (IMKit entry point), which no registry serves: it keeps the
 * current user and the user-info provider, answers connect() without a chat server, and opens a
 * private chat as a rong:// Intent, remembering the conversation for the message list. It shows no
 * chat screen of its own, so init() has nothing to do.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM instance = new RongIM();

    private UserInfo currentUserInfo;
    private UserInfoProvider userInfoProvider;
    private final List<Conversation> conversations = new ArrayList<Conversation>();

    private RongIM() {
    }

    public static void init(Context appContext) {
    }

    public static RongIM getInstance() {
        return instance;
    }

    /**
     * Answers on the main thread: onSuccess with the current user's id for a non-empty token,
     * onTokenIncorrect for an empty one.
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else {
                    UserInfo me = instance.currentUserInfo;
                    callback.onSuccess(me != null ? me.getUserId() : null);
                }
            }
        });
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        instance.userInfoProvider = provider;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
    }

    /**
     * Starts rong://<package>/conversation/private?targetId=..&title=.. as an ACTION_VIEW Intent
     * and puts the conversation first in getConversationList().
     */
    public void startPrivateChat(Context from, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + from.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        synchronized (conversations) {
            for (int i = 0; i < conversations.size(); i++) {
                if (conversations.get(i).getTargetId().equals(targetId)) {
                    conversations.remove(i);
                    break;
                }
            }
            conversations.add(0, new Conversation(targetId, title));
        }
        from.startActivity(intent);
    }

    /** The conversations startPrivateChat opened, newest first. */
    public List<Conversation> getConversationList() {
        synchronized (conversations) {
            return new ArrayList<Conversation>(conversations);
        }
    }
}
