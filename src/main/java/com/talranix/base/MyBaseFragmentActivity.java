package com.talranix.base;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.talranix.activity.MainActivity;
import com.talranix.application.MyApplication;

import java.util.Map;

/**
 * Base of the app's screens after the boot page: login state and the way back home.
 */
public abstract class MyBaseFragmentActivity extends BaseFragmentActivity {

    /** Each screen declares whether it needs a stored user map; nothing here acts on it. */
    protected abstract boolean isUserMapNull();

    /** Each screen declares whether it works with a token; nothing here acts on it. */
    protected abstract boolean isToken();

    /** Logged in when the stored user map holds a non-empty userId. */
    protected boolean isLogin() {
        return hasUserId(getApplication());
    }

    static boolean hasUserId(Application app) {
        Map<String, String> userMap = ((MyApplication) app).getUserMap();
        return userMap != null && !TextUtils.isEmpty(userMap.get("userId"));
    }

    /** Opens MainActivity afresh, closing the screens above it. */
    protected void startHomeActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
