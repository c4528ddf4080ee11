/*
 * Stand-in for the RongCloud chat SDK (IMLib client types): the connect callback and its error
 * code type, as the app's callers implement and print them.
 */
package io.rong.imlib;

public class RongIMClient {

    /** The stand-in fails no non-empty token, so it reports no error codes. */
    public enum ErrorCode {
    }

    public static abstract class ConnectCallback {

        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
