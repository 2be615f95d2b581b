/*
 * Launch screen that decides whether to ask for privacy consent before anything else runs. With
 * stored consent, or when AppUtils reports the check as skipped, it initialises the SDKs, the X5
 * web kernel and crash reporting, then asks the server for update info. Otherwise it shows the
 * privacy dialog, and the agree button runs that same chain. The update reply either shows the
 * update popup or routes to the main or login screen based on login state. A failed request also
 * routes on. The request's subscription lives in the disposable field and is disposed in
 * onDestroy.
 */
package com.galbevo.dorrerix.ui.start;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.galbevo.commonbase.base.BaseApplication;
import com.galbevo.commonbase.net.RequestHelp;
import com.galbevo.commonbase.net.ResponseObserver;
import com.galbevo.commonbase.util.AppUtils;
import com.galbevo.commonbase.util.SpUtils;
import com.galbevo.commonbase.util.TimeUtils;
import com.galbevo.commonbusiness.cache.AppCache;
import com.galbevo.commonbase.dialog.PrivacyDialog;
import app.module.business.record.RequestHelper;
import com.galbevo.dorrerix.net.DorreRixNetWork;
import app.modules.main.sdk.SdkInitializer;
import app.modules.main.ui.popup.UpdatePopupDialog;

import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.dorrerix.R;
import com.galbevo.dorrerix.entity.UpdateInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * description 系统启动页
 */
public final class SplashActivity extends AppCompatActivity {
    /**
     * Set in the update request's onSubscribe. onDestroy disposes it so a reply arriving after the
     * screen is gone is not delivered to this activity.
     */
    public Disposable disposable;

    // 更新提示弹框
    public UpdatePopupDialog mUpdatePopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        checkPrivacyAgreement();
    }

    @Override
    public void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    public final void checkPrivacyAgreement() {
        // Created before either branch runs because showUpdateDialog uses the popup without a null
        // check, whether it is reached now or later from the consent button.
        mUpdatePopup = new UpdatePopupDialog(this);
        // With consent given on an earlier launch, the SDKs are initialised here as the consent
        // button does.
        if (SpUtils.getBoolean("PRIVACY_AGREE", false) || AppUtils.isPrivacyCheckSkipped()) {
            // Order matters: SDKs first, then X5 (which also starts crash reporting), then the
            // update check, whose outcome drives all navigation away from this screen.
            SdkInitializer.init(BaseApplication.Companion.getInstance());
            initX5();
            requestUpdateInfo();
        } else {
            showPrivacyDialog();
        }
    }

    public final void navigateToLogin() {
        // The splash is finished only in onArrival, after the router has started the target. If
        // the route is not reached, the splash remains on screen.
        ARouter.getInstance().build("/app/login").navigation(this, new NavCallback() {
            @Override
            public void onArrival(Postcard postcard) {
                finish();
            }
        });
    }

    public final void navigateToMain() {
        ARouter.getInstance().build("/app/main").navigation(this, new NavCallback() {
            @Override
            public void onArrival(Postcard postcard) {
                finish();
            }
        });
    }

    /**
     * Common exit of the update flow, reached on no update, a throttled optional update, a failed
     * response, an error, or the popup's exit button. The login flag from SpUtils picks main over
     * login.
     */
    public final void navigateNext() {
        if (SpUtils.isLoggedIn()) {
            navigateToMain();
        } else {
            navigateToLogin();
        }
    }

    public final void showUpdateDialog(final UpdateInfo info) {
        mUpdatePopup.setUpdateInfo(info);
        mUpdatePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is boxed so a null view yields no action rather than a crash. Taps on any
                // other view id are ignored.
                Integer id = v != null ? v.getId() : null;
                if (id != null && id == R.id.tv_update) {
                    // Opening the download link also finishes the splash, so the user does not
                    // continue to login or main from this popup.
                    openUrlExternal(info.getDownloadUrl());
                } else if (id != null && id == R.id.iv_exit) {
                    mUpdatePopup.dismiss();
                    // Dismissing first and then routing means closing the popup behaves like the
                    // no-update path.
                    navigateNext();
                }
            }
        });
        mUpdatePopup.showPopupWindow();
    }

    /**
     * Hands the link to whatever app handles ACTION_VIEW, then finishes this activity so returning
     * does not land on the splash.
     */
    public final void openUrlExternal(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
        finish();
    }

    public final void requestUpdateInfo() {
        Map<String, Object> body = RequestHelp.commonParams();
        // RxJava's timeout makes a server that is silent for 5 seconds surface as an error, which
        // onError turns into normal navigation rather than a hung splash.
        Observable<ResponseInfo<UpdateInfo>> observable = DorreRixNetWork.getDorreRixApi().checkUpdate(body).timeout(5L, TimeUnit.SECONDS);
        RequestHelper.request(observable, new ResponseObserver<ResponseInfo<UpdateInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(ResponseInfo<UpdateInfo> response) {
                // Any non-success result skips update handling entirely and routes on.
                if (response.isSuccessResult()) {
                    UpdateInfo updateInfo = response.getData();
                    int version = updateInfo.getVersion();
                    // The server's version is stored on every successful reply, independent of
                    // whether a popup is shown.
                    SpUtils.putInt("UPDATE_VERSION_OLD", version);
                    int updateType = updateInfo.isUpdate();
                    // The default arm is listed first but only matches values other than 1 and 2,
                    // so an unknown update type is treated as no update.
                    switch (updateType) {
                        default:
                            navigateNext();
                            break;
                        case 1:
                            // Case 1 throttles the popup. UPDATE_VERSION and UPDATE_TIME record
                            // the last version shown and when it was shown.
                            int oldVersion = SpUtils.getInt("UPDATE_VERSION", 0);
                            long nowTime = new Date().getTime();
                            if (version == oldVersion) {
                                long oldTime = SpUtils.getLong("UPDATE_TIME", 0L);
                                long days = TimeUtils.daysBetween(nowTime, oldTime);
                                // Same version as last shown: the popup reappears only once
                                // TimeUtils.daysBetween reports more than one day. For example, a
                                // result of 1 routes on, while 2 shows it and restamps the time.
                                if (days > 1) {
                                    SpUtils.putInt("UPDATE_VERSION", version);
                                    SpUtils.putLong("UPDATE_TIME", nowTime);
                                    showUpdateDialog(updateInfo);
                                } else {
                                    navigateNext();
                                }
                            } else {
                                // A version different from the stored one, including the first run
                                // where the stored value defaults to 0, is shown at once and
                                // recorded.
                                SpUtils.putInt("UPDATE_VERSION", version);
                                SpUtils.putLong("UPDATE_TIME", nowTime);
                                showUpdateDialog(updateInfo);
                            }
                            break;
                        case 2:
                            // Case 2 shows the popup on every launch with no throttling or stored
                            // state.
                            showUpdateDialog(response.getData());
                            break;
                    }
                } else {
                    navigateNext();
                }
            }

            @Override
            public void onError(Throwable e) {
                navigateNext();
            }
        });
    }

    /**
     * The TBS settings must be applied before the X5 kernel is used by any web view. This also
     * chains into crash reporting, so both start from the same call sites.
     */
    public final void initX5() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        // 允许在非wifi网络下载X5内核
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initTbsSettings(map);
        initCrashReporting();
    }

    public final void initCrashReporting() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // The callback runs while a crash is being handled and adds context to the report.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                Map<String, String> map = new LinkedHashMap<String, String>();
                MerchantInfo info = AppCache.getInstance().getMerchantInfo().getValue();
                String merchantId = info != null ? info.getMerchantId() : null;
                // With no merchant info cached, or no id in it, the fixed placeholder "空" is
                // reported instead of a null value.
                merchantId = merchantId != null ? merchantId : "空";
                map.put("merchantId", merchantId);
                // Attaches the X5 kernel's own crash details so web-kernel crashes can be told
                // apart.
                String x5CrashInfo = WebView.getCrashExtraMessage(SplashActivity.this);
                map.put("x5crashInfo", x5CrashInfo);
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    // A fixed payload is returned as extra crash data; an encoding failure falls
                    // back to an empty array rather than throwing inside crash handling.
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                }
                return new byte[0];
            }
        });
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    public final void showPrivacyDialog() {
        final PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setTitle("服务协议及隐私政策");
        SpannableStringBuilder sp = new SpannableStringBuilder();
        sp.append("亲爱的用户，欢迎您选择并使用乐付刷APP！\n" +
                "我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必仔细阅读《乐付刷用户服务协议》、《乐付刷隐私政策》的全部内容。\n" +
                "您点击同意后，我们将严格按照政策内容使用和保护您的个人信息，如您不同意政策内容，您可以点击退出，我们将停止为您提供乐付刷服务。");
        // The span covers characters 72 up to but not including 83 of the text above, so rewording
        // the text shifts what is clickable.
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage("乐付刷用户服务协议", "https://h5.example/agreement/index.html#/lfsUser");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Colours the link with the primary colour and drops the default underline that
                // ClickableSpan draws.
                ds.setColor(ContextCompat.getColor(SplashActivity.this, R.color.primary));
                ds.setUnderlineText(false);
            }
        }, 72, 83, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second span starts where the first ends (83 to 93), so the two links sit side by
        // side with no gap.
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage("乐付刷隐私政策", "https://h5.example/agreement/index.html#/lfsPrivacy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(SplashActivity.this, R.color.primary));
            }
        }, 83, 93, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.getContentView().setText(sp);
        dialog.getContentView().setGravity(Gravity.LEFT);
        // Without LinkMovementMethod the TextView does not forward taps to the ClickableSpans, and
        // the agreement links would not open.
        dialog.getContentView().setMovementMethod(LinkMovementMethod.getInstance());
        dialog.setNegativeButton("不同意，退出应用", new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Declining closes the splash without storing anything, so the dialog appears
                // again on the next launch.
                finish();
                dialog.dismiss();
                return Unit.INSTANCE;
            }
        });
        dialog.setPositiveButton("同意，继续使用", new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Consent is persisted before initialisation so later launches take the direct
                // path in checkPrivacyAgreement.
                SpUtils.putBoolean("PRIVACY_AGREE", true);
                dialog.dismiss();
                SdkInitializer.init(BaseApplication.Companion.getInstance());
                initX5();
                requestUpdateInfo();
                return Unit.INSTANCE;
            }
        });
        dialog.showPopupWindow();
    }

    /**
     * String.valueOf turns a null argument into the text "null", so the receiving activity never
     * sees a missing extra from this method.
     */
    public final void openWebPage(String title, String url) {
        Intent intent = new Intent(this, WebPrivacyActivity.class);
        intent.putExtra("title", String.valueOf(title));
        intent.putExtra("path", String.valueOf(url));
        startActivity(intent);
    }
}
