/*
 * Stand-in for Umeng's one-tap sign-in SDK (com.umeng.umverify): a sign-in service, not rebuilt.
 * It knows the device's number from a setting, devicePhone (system property "umverify.phone");
 * without one the environment check fails. With one, checkEnvAvailable reports code 600024 and
 * getLoginToken reports 600000 with a token that is that number, which the stub server's
 * oneKeyLogin signs in. No authorisation page is shown: the token comes as if it were confirmed.
 * Results reach the listener on the main thread.
 */
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthUIConfig;

import java.util.UUID;

public class UMVerifyHelper {
    public static String devicePhone = System.getProperty("umverify.phone");
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UMTokenResultListener listener;

    private UMVerifyHelper(UMTokenResultListener listener) {
        this.listener = listener;
    }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(listener);
    }

    public void setLoggerEnable(boolean enable) {
    }

    public void keepAuthPageLandscapeFullScreen(boolean keep) {
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
    }

    public void setAuthSDKInfo(String info) {
    }

    public void checkEnvAvailable(int type) {
        report(devicePhone == null ? "unavailable" : "600024", null);
    }

    public void getLoginToken(Context context, int timeout) {
        report(devicePhone == null ? "unavailable" : "600000", devicePhone);
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    private void report(String code, String token) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        if (token != null) {
            result.addProperty("requestId", UUID.randomUUID().toString());
            result.addProperty("token", token);
        }
        main.post(() -> {
            if (code.equals("unavailable")) {
                listener.onTokenFailed(result.toString());
            } else {
                listener.onTokenSuccess(result.toString());
            }
        });
    }
}
