/*
 * Shows a payment QR code for a fixed amount: an Alipay code, or, when the isUnion extra is set, a
 * code whose URL gets the order time appended and which can be saved to the gallery. initData
 * reads the order from the intent and starts two loops that share the countdown field. One is a
 * 60-second countdown that marks the code expired. The other is status polling, re-run through the
 * handler every 3 seconds while the order is still at status 300. Any other status opens
 * GatheringResultActivity and finishes this screen; requestQrCode creates a fresh order and
 * restarts both loops, and onDestroy stops them.
 */
package com.galbevo.trade.ui.gathering;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.commonbase.net.RequestBodyUtils;
import com.galbevo.commonbase.net.ResponseObserver;
import com.galbevo.commonbase.util.DateUtils;
import com.galbevo.commonbase.util.MoneyFormatter;
import com.galbevo.commonbase.util.QrCodeUtils;
import com.galbevo.commonbase.util.TimerUtils;
import com.galbevo.commonbase.util.ToastUtils;
import com.galbevo.commonbase.util.UrlUtils;
import com.galbevo.commonbusiness.cache.AppCache;
import app.module.business.record.RequestHelper;
import com.galbevo.trade.net.TradeNetWork;
import com.galbevo.trade.ui.base.BaseTradeActivity;
import com.galbevo.commonbase.widget.HcTextView;
import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.trade.R;
import com.galbevo.trade.entity.CtoBOrderDetail;
import com.galbevo.trade.entity.OrderQueryResult;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.OutputStream;
import java.util.HashMap;

/**
 * 收款二维码页
 * isUnion=false: 显示支付宝收款码
 * isUnion=true: 显示云闪付二维码，可保存到相册
 */
public final class AlipayQrcodeActivity extends BaseTradeActivity {
    
    /**
     * Created lazily by findViewCached and maps a view id to the view found for it.
     */
    public HashMap<Integer, View> viewCache;
    public long amount;
    public boolean isUnion;
    /**
     * Set once the countdown runs out; while true, the pay button only shows a toast, until a
     * refreshed order clears it.
     */
    public boolean expired;
    /**
     * Seconds left on the current code; reset to 60 for each new order and read by polling to
     * decide whether to poll again.
     */
    public long countdown = 60;
    /**
     * Filled by the countdown's onSubscribe so that refresh, expiry and onDestroy can stop the
     * ticks.
     */
    public Disposable countdownDisposable;
    /**
     * Holds the in-flight status query, filled by its onSubscribe, so expiry, refresh and
     * onDestroy can cancel it.
     */
    public Disposable queryDisposable;
    /**
     * The what value of the delayed message that triggers the next status query; it is also used
     * to remove queued polls.
     */
    public final int queryMessageWhat = 101;
    public AppCache mAppCache = AppCache.getInstance();
    public CtoBOrderDetail mOrderDetail;

    public final void showQrcode(final String qrCodeTxt) {
        // The QR bitmap is built on a new background thread and set on the ImageView only from the
        // UI thread; each call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                final Bitmap bitmap = QrCodeUtils.createQrCode(qrCodeTxt);
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        ImageView ivQrcode = (ImageView) findViewCached(R.id.ivQrcode);
                        if (ivQrcode != null) {
                            ivQrcode.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    public final Bitmap captureView(View view) {
        // The view must be laid out, because a zero width or height makes createBitmap throw
        // IllegalArgumentException, which saveImageToGallery catches and reports as a failure.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is painted first because JPEG has no alpha, so transparent parts of the view come
        // out white instead of undefined.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
    
    /**
     * Creates a new order for the same amount and pay type; screen state changes only on a
     * successful response, so a failed refresh keeps the old code and any expired overlay.
     */
    public final void requestQrCode() {
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("amount", amount);
        // payType: 100=支付宝, 500=云闪付
        params.put("payType", isUnion ? 500 : 100);
        Observable<ResponseInfo<CtoBOrderDetail>> observable = TradeNetWork.getAuthApi().createOrder(RequestBodyUtils.mapToRawBody(params));
        RequestHelper.request(observable, this, new ResponseObserver<ResponseInfo<CtoBOrderDetail>>(this) {
            @Override
            public void onNext(ResponseInfo<CtoBOrderDetail> responseInfo) {
                if (responseInfo.isSuccessResult()) {
                    // Reset before startCountdown, so polling, which compares against countdown,
                    // sees a full 60 even before the first tick arrives.
                    countdown = 60;
                    mOrderDetail = responseInfo.getData();
                    if (isUnion()) {
                        CtoBOrderDetail data = responseInfo.getData();
                        String url = data != null ? data.getPayQrCodeUrl() : null;
                        // The same URL building as in initData.
                        String untilPayUrl = UrlUtils.appendOrderTime(url, data != null ? data.getPayOrderTime() : null);
                        showQrcode(untilPayUrl);
                    } else {
                        showQrcode(responseInfo.getData().getPayQrCodeUrl());
                    }
                    // The new code replaces a running countdown and polling, such as an earlier
                    // refresh's.
                    if (countdownDisposable != null) {
                        countdownDisposable.dispose();
                    }
                    if (queryDisposable != null) {
                        queryDisposable.dispose();
                    }
                    // A queued message would start a second polling chain next to the one
                    // queryOrderStatus below begins for the new order.
                    handler.removeMessages(queryMessageWhat);
                    startCountdown();
                    queryOrderStatus();
                    // Clears the overlay and fade only if the old code had expired.
                    if (isExpired()) {
                        setExpired(false);
                    }
                }
            }
        });
    }

    /**
     * Looks each view up once and reuses it; a null lookup is stored, but because get then returns
     * null it is searched again on the next call.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_activity_alipay_qrcode);
        setStatusBarColor(R.color.common_blue, false);
        initData();
    }

    public final void initData() {
        // amount defaults to 0 and mOrderDetail may be null; with no order, queryOrderStatus
        // returns at once and no polling happens.
        amount = getIntent().getLongExtra("amount", 0L);
        isUnion = getIntent().getBooleanExtra("isUnion", false);
        mOrderDetail = (CtoBOrderDetail) getIntent().getSerializableExtra("orderDetail");
        
        setTitleBar(true, isUnion ? "云闪付二维码" : "支付宝收款码");
        TextView tvAmount = (TextView) findViewCached(R.id.tvAmount);
        tvAmount.setText(MoneyFormatter.formatAmount(amount));
        if (isUnion) {
            // 云闪付模式：二维码地址后拼接订单时间
            String url = mOrderDetail != null ? mOrderDetail.getPayQrCodeUrl() : null;
            String untilPayUrl = UrlUtils.appendOrderTime(url, mOrderDetail != null ? mOrderDetail.getPayOrderTime() : null);
            showQrcode(untilPayUrl);
            HcTextView btPay = (HcTextView) findViewCached(R.id.btPay);
            btPay.setText("保存二维码");
            TextView tvTips = (TextView) findViewCached(R.id.tvTips);
            tvTips.setText("或使用云闪付APP扫一扫付款");
        } else {
            // 支付宝模式：直接显示传入的二维码地址
            showQrcode(mOrderDetail != null && mOrderDetail.getPayQrCodeUrl() != null ? mOrderDetail.getPayQrCodeUrl() : "");
            TextView tvTips = (TextView) findViewCached(R.id.tvTips);
            tvTips.setText("或使用支付宝APP扫一扫付款");
        }
        // The payee line is filled in each time the merchant info arrives non-null.
        mAppCache.getMerchantInfo().observe(this, new Observer<MerchantInfo>() {
            @Override
            public void onChanged(MerchantInfo merchantInfo) {
                if (merchantInfo != null) {
                    TextView tvName = (TextView) findViewCached(R.id.tvName);
                    tvName.setText("收款人：" + merchantInfo.getRealName());
                }
            }
        });
        startCountdown();
        queryOrderStatus();
    }

    public final boolean isUnion() {
        return isUnion;
    }

    public final long getCountdown() {
        return countdown;
    }

    public final void setCountdown(long countdown) {
        this.countdown = countdown;
    }

    /**
     * Ticks once a second; the disposable stored in onSubscribe is what lets other methods stop
     * it.
     */
    public final void startCountdown() {
        TimerUtils.interval(1000L, new TimerUtils.Callback() {
            @Override
            public void onTick(long times) {
                // For example, times 15 gives 45 seconds left; the shown value is clamped at 0.
                countdown = 60 - times;
                TextView tvCountDown = (TextView) findViewCached(R.id.tvCountDown);
                if (tvCountDown != null) {
                    tvCountDown.setText(String.valueOf(countdown > 0 ? countdown : 0L));
                }
                // After 60 ticks both loops stop and the code is marked expired, so only
                // tvRefreshCode can bring a usable code back.
                if (times >= 60) {
                    if (countdownDisposable != null) {
                        countdownDisposable.dispose();
                    }
                    if (queryDisposable != null) {
                        queryDisposable.dispose();
                    }
                    setExpired(true);
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                countdownDisposable = disposable;
            }
        });
    }

    /**
     * Queries by trade number and by the order month, which comes from reducing the yyyyMMddHHmmss
     * order time to yyyyMM.
     */
    public final void queryOrderStatus() {
        CtoBOrderDetail orderDetail = mOrderDetail;
        if (orderDetail == null) return;
        
        HashMap<String, Object> params = new HashMap<>();
        params.put("outTradeNo", orderDetail.getOutTradeNo());
        params.put("tradeDate", DateUtils.convertDateFormat(orderDetail.getPayOrderTime(), "yyyyMMddHHmmss", "yyyyMM"));
        Observable<ResponseInfo<OrderQueryResult>> observable = TradeNetWork.getAuthApi().queryOrder(RequestBodyUtils.mapToRawBody(params));
        RequestHelper.request(observable, this, new ResponseObserver<ResponseInfo<OrderQueryResult>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                queryDisposable = disposable;
            }

            @Override
            public void onNext(ResponseInfo<OrderQueryResult> responseInfo) {
                if (responseInfo.isSuccessResult()) {
                    // 300 is the processing status, and any other status is handed to the result
                    // screen. Polling continues only while more than 5 seconds remain: countdown 6
                    // schedules another query, while countdown 5 ends the chain. A failed response
                    // also ends it.
                    if (responseInfo.getData().getOrderStatus() != 300) {
                        Intent intent = new Intent(AlipayQrcodeActivity.this, GatheringResultActivity.class);
                        intent.putExtra("result", responseInfo.getData());
                        startActivity(intent);
                        finish();
                    } else if (countdown - 5 > 0) {
                        // 订单处理中且未临近过期，3 秒后再次查询
                        getHandler().sendEmptyMessageDelayed(queryMessageWhat, 3000L);
                    }
                }
            }
        });
    }

    /**
     * Each queued poll message runs the next status query; messages with any other what are
     * ignored.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            if (msg.what == queryMessageWhat) {
                queryOrderStatus();
            }
            return false;
        }
    });

    public final Handler getHandler() {
        return handler;
    }

    public final int getQueryMessageWhat() {
        return queryMessageWhat;
    }

    public final boolean isExpired() {
        return expired;
    }

    /**
     * true shows the rlDue overlay and fades the QR image to 10% opacity; false hides the overlay
     * and restores full opacity.
     */
    public final void setExpired(boolean expired) {
        if (expired) {
            View rlDue = findViewCached(R.id.rlDue);
            if (rlDue != null) {
                rlDue.setVisibility(View.VISIBLE);
            }
            findViewCached(R.id.ivQrcode).setAlpha(0.1f);
            this.expired = expired;
        } else {
            View rlDue = findViewCached(R.id.rlDue);
            if (rlDue != null) {
                rlDue.setVisibility(View.GONE);
            }
            findViewCached(R.id.ivQrcode).setAlpha(1.0f);
            this.expired = expired;
        }
    }

    /**
     * btPay saves the union code or opens the Alipay URL, but only shows a toast once the code has
     * expired; tvRefreshCode requests a new order in any state.
     */
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btPay) {
            if (expired) {
                showToast("二维码已过期");
                return;
            }
            if (isUnion) {
                requestSavePermission();
            } else {
                CtoBOrderDetail orderDetail = mOrderDetail;
                if (orderDetail != null) {
                    String alipayQrUrl = orderDetail.getPayQrCodeUrl();
                    if (alipayQrUrl != null) {
                        // alipays:// 地址直接唤起支付宝，其它地址在网页中打开
                        if (alipayQrUrl.startsWith("alipays://")) {
                            openAlipay(alipayQrUrl);
                        } else {
                            // A URL without the alipays scheme is opened in the commonWeb route,
                            // with the URL as its path.
                            ARouter.getInstance().build("/business/commonWeb")
                                    .withString("path", alipayQrUrl)
                                    .withString("title", "跳转支付宝")
                                    .navigation();
                        }
                    }
                }
            }
        } else if (id == R.id.tvRefreshCode) {
            requestQrCode();
        }
    }
    
    // region 保存图片
    
    public final void requestSavePermission() {
        // Saving runs only when the storage permission is granted; a refusal shows a toast asking
        // the user to retry.
        new RxPermissions(this)
                .request("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            saveImageToGallery();
                        } else {
                            ToastUtils.show("请同意存储权限后重试");
                        }
                    }
                });
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public final void saveImageToGallery() {
        // A millisecond timestamp gives each save its own display name.
        String fileName = System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);

        ContentResolver contentResolver = getContentResolver();
        // insert returns null when the row can't be created; then nothing is written and no toast
        // is shown.
        Uri uri = contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

        if (uri != null) {
            try {
                OutputStream outputStream = contentResolver.openOutputStream(uri);
                // Captures the llWeChartPay view, so the saved image is whatever that view draws,
                // not the QR bitmap alone.
                Bitmap bitmap = captureView(findViewCached(R.id.llWeChartPay));
                if (bitmap != null) {
                    // Quality 100 is the highest JPEG setting.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                Toast.makeText(getContext(), "保存成功!", Toast.LENGTH_SHORT).show();

                // Asks the media scanner to pick up the new image.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(uri);
                sendBroadcast(intent);
            } catch (Exception e) {
                Toast.makeText(getContext(), "保存失败~", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
    
    // endregion
    
    public final void openAlipay(String uri) {
        // startActivity throws when no app handles the URL, and the catch turns that into a
        // not-installed toast; the screen stays open in that case and finishes only on success.
        try {
            Intent alipayIntent = new Intent();
            alipayIntent.setAction("android.intent.action.VIEW");
            alipayIntent.setData(Uri.parse(uri));
            startActivity(alipayIntent);
            finish();
        } catch (Exception e) {
            ToastUtils.show("未安装支付宝");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown, any in-flight status query and a queued one, so no callback touches
        // views after destruction.
        handler.removeMessages(queryMessageWhat);
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
        if (queryDisposable != null) {
            queryDisposable.dispose();
        }
    }
}
