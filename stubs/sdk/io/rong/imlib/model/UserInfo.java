/*
 * Stand-in for the RongCloud chat SDK (user info model): a chat user's id; the stand-in shows no
 * chat screen, so name and portrait are not kept.
 */
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

    private final String userId;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
