package com.galbevo.auth.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbevo.auth.R;
import com.galbevo.auth.entity.BusinessLicense;
import com.galbevo.auth.entity.MerchantStateBean;
import com.galbevo.auth.entity.StepOneExt;
import com.galbevo.auth.entity.StepResult;
import com.galbevo.commonbusiness.entity.ResponseInfo;

import com.galbevo.auth.net.AuthNetWork;
import com.galbevo.commonbase.net.RequestHelp;
import com.galbevo.commonbase.net.ResponseObserver;
import com.galbevo.commonbase.base.BaseActivity;
import com.galbevo.commonbase.util.TimerUtils;
import com.galbevo.commonbase.util.DisplayUtils;
import com.galbevo.commonbusiness.cache.AppCache;
import app.module.business.record.RequestHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

/**
 * Read-only summary of the entered step data. The user either submits it for audit here or leaves.
 * After a successful submit, a short countdown runs before the result page opens.
 */
public final class PreviewActivity extends BaseActivity {
    public Dialog dialog;
    public Disposable disposable;
    public HashMap viewCache;

    /**
     * Memoizes findViewById per id. A null lookup is stored too, but get() returns null for it, so
     * the next call searches again.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Polled on every countdown tick. It opens the result page early once the merchant state has a
     * non-zero auth code. The submit response is passed through unchanged, so the result page
     * reflects the submit outcome, not this state call. A successful response must carry data,
     * since getData() is dereferenced.
     */
    public final void checkMerchantState(final ResponseInfo<?> responseInfo) {
        Observable observable = AuthNetWork.getAuthApi().getMerchantState(RequestHelp.commonParams());
        RequestHelper.request(observable, this, new ResponseObserver<ResponseInfo<MerchantStateBean>>(this) {
            @Override
            public void onNext(ResponseInfo<MerchantStateBean> result) {
                if (result.isSuccessResult() && result.getData().getAuthCode() != 0) {
                    showAuditResult(responseInfo);
                }
            }
        });
    }

    public final void fetchStepResult() {
        showLoading();
        Observable observable = AuthNetWork.getAuthApi().getStepResult(RequestHelp.commonParams());
        RequestHelper.request(observable, this, new ResponseObserver<ResponseInfo<StepResult>>(this) {
            @Override
            public void onNext(ResponseInfo<StepResult> responseInfo) {
                if (responseInfo.isSuccessResult()) {
                    fillStepResult(responseInfo.getData());
                }
            }
        });
    }

    /**
     * A null result leaves every field blank. Otherwise stepOne, stepTwo, stepThree, merchantType
     * and the province, city and area objects are dereferenced without checks, so each must be
     * present.
     */
    public final void fillStepResult(StepResult stepResult) {
        TextView textView;
        TextView textView2;
        TextView textView3;
        TextView textView4;
        TextView textView5;
        TextView textView6;
        TextView textView7;
        TextView textView8;
        TextView textView9;
        TextView textView10;
        RelativeLayout relativeLayout;
        RelativeLayout relativeLayout2;
        BusinessLicense businessLicense;
        BusinessLicense businessLicense2;
        BusinessLicense businessLicense3;
        if (stepResult != null) {
            PreviewActivity previewActivity = this;
            String str = null;
            ((TextView) previewActivity.getCachedView(R.id.tvName)).setText(stepResult.getStepOne().getRealName());
            ((TextView) previewActivity.getCachedView(R.id.tvIdCardNo)).setText(stepResult.getStepOne().getIdCardNo());
            ((TextView) previewActivity.getCachedView(R.id.tvCity)).setText(stepResult.getStepOne().getBizProv().getName() + stepResult.getStepOne().getBizCity().getName() + stepResult.getStepOne().getBizArea().getName());
            textView3 = (TextView) previewActivity.getCachedView(R.id.tvAddress);
            textView3.setText(stepResult.getStepOne().getAddressDetail());
            textView2 = (TextView) previewActivity.getCachedView(R.id.tvBankCardNo);
            textView2.setText(stepResult.getStepTwo().getSettleCardNo());
            textView5 = (TextView) previewActivity.getCachedView(R.id.tvBranchBankName);
            textView5.setText(stepResult.getStepTwo().getZBankName());
            textView6 = (TextView) previewActivity.getCachedView(R.id.tvCerditCardNo);
            textView6.setText(stepResult.getStepThree().getCreditCardNo());
            textView4 = (TextView) previewActivity.getCachedView(R.id.shopTv1);
            textView4.setText(stepResult.getMerchantType().getName());
            // For merchant type 100 the shop section shows the real name under a changed label.
            // Both store rows are hidden with GONE (8), and the method returns before any business
            // license field is read.
            if (stepResult.getMerchantType().getId() == 100) {
                textView = (TextView) previewActivity.getCachedView(R.id.tvShopTip);
                textView.setText("法人姓名");

                textView8 = (TextView) previewActivity.getCachedView(R.id.shopTv2);
                textView8.setText(stepResult.getStepOne().getRealName());
                relativeLayout = (RelativeLayout) previewActivity.getCachedView(R.id.rlStore1);
                relativeLayout.setVisibility(8);
                relativeLayout2 = (RelativeLayout) previewActivity.getCachedView(R.id.rlStore2);
                relativeLayout2.setVisibility(8);
                return;
            }
            // Every other type reads the business license from stepOneExt, and any missing link in
            // that chain shows an empty field.
            textView9 = (TextView) previewActivity.getCachedView(R.id.shopTv2);
            StepOneExt stepOneExt = stepResult.getStepOneExt();
            textView9.setText((stepOneExt == null || (businessLicense3 = stepOneExt.getBusinessLicense()) == null) ? null : businessLicense3.getBusinessLicenseName());
            textView10 = (TextView) previewActivity.getCachedView(R.id.shopTv3);
            StepOneExt stepOneExt2 = stepResult.getStepOneExt();
            textView10.setText((stepOneExt2 == null || (businessLicense2 = stepOneExt2.getBusinessLicense()) == null) ? null : businessLicense2.getBusinessLicenseNo());
            textView7 = (TextView) previewActivity.getCachedView(R.id.shopTv4);
            // Built as "start - end". StringBuilder.append(null) writes the text "null", so a
            // missing end date gives "2020-01-01 - null".
            StringBuilder sb = new StringBuilder();
            StepOneExt stepOneExt3 = stepResult.getStepOneExt();
            sb.append((stepOneExt3 == null || (businessLicense = stepOneExt3.getBusinessLicense()) == null) ? null : businessLicense.getBusinessLicenseStartDate());
            sb.append(" - ");
            StepOneExt stepOneExt4 = stepResult.getStepOneExt();
            if (stepOneExt4 != null) {
                BusinessLicense businessLicense4 = stepOneExt4.getBusinessLicense();
                if (businessLicense4 != null) {
                    str = businessLicense4.getBusinessLicenseEndDate();
                }
            }
            sb.append(str);
            textView7.setText(sb.toString());
        }
    }

    /**
     * Shown only after a successful submit. Back can close the dialog, but touches outside it
     * cannot. The dialog and the countdown disposable are stored in fields so showAuditResult and
     * onDestroy can tear them down.
     */
    public final void showCountdownDialog(final ResponseInfo<?> responseInfo) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.common_dialog_time, null, false);
        final TextView textView = (TextView) inflate.findViewById(R.id.tvDialogTime);
        this.dialog = new Dialog(this, R.style.dialog);

        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setContentView(inflate, new LinearLayout.LayoutParams(-1, -1));
        // Ticks once a second: shows the remaining seconds, polls the merchant state
        // and opens the result page once the countdown runs out.
        TimerUtils.interval(1000L, new TimerUtils.Callback() {
            @Override
            public void onTick(long count) {
                // Shows the seconds left: a count of 1 displays 3, and 4 displays 0.
                textView.setText(String.valueOf(4 - count));
                // The page opens on the fourth tick only once onSubscribe has stored the
                // disposable.
                if (count == 4L && disposable != null) {
                    Dialog dialog1 = dialog;
                    if (dialog1 != null) {
                        dialog1.dismiss();
                    }
                    Disposable disposable1 = disposable;
                    if (disposable1 != null) {
                        disposable1.dispose();
                    }
                    showAuditResult(responseInfo);
                }
                // The state check still runs on the tick that opened the result page.
                checkMerchantState(responseInfo);
            }

            @Override
            public void onSubscribe(Disposable newDisposable) {
                disposable = newDisposable;
            }
        });

        Dialog dialog5 = this.dialog;
        if (dialog5 != null) {
            dialog5.show();
        }

        // Sized after show(), once the dialog window exists, to a fixed 154 x 173 dp.
        Dialog dialog6 = this.dialog;
        if (dialog6 != null) {
            Window window = dialog6.getWindow();
            if (window != null) {
                window.setLayout(DisplayUtils.dp2px(154.0f), DisplayUtils.dp2px(173.0f));
            }
        }
    }

    /**
     * The single exit after an audit submit. On success it reports RESULT_OK (-1) to the caller
     * and refreshes the account. On failure it forwards the server message. The dialog and
     * countdown are stopped before finish() so no further tick can open the page a second time.
     */
    public final void showAuditResult(ResponseInfo<?> responseInfo) {
        Intent intent = new Intent(this, AuditResultActivity.class);
        if (responseInfo.isSuccessResult()) {
            setResult(-1);
            intent.putExtra("isSuccess", true);
            AppCache.getInstance().refreshMerchantInfo();
        } else {
            intent.putExtra("isSuccess", false);
            intent.putExtra("errorMsg", responseInfo.getMsg());
        }
        startActivity(intent);
        Dialog dialog2 = this.dialog;
        if (dialog2 != null) {
            dialog2.dismiss();
        }
        Disposable disposable2 = this.disposable;
        if (disposable2 != null) {
            disposable2.dispose();
        }
        finish();
    }

    public final void submitAudit() {
        showLoading();
        Observable observable = AuthNetWork.getAuthApi().submitAudit(RequestHelp.commonParams());
        RequestHelper.request(observable, this, new ResponseObserver<ResponseInfo<?>>(this) {
            @Override
            public void onNext(ResponseInfo<?> responseInfo) {
                if (responseInfo.isSuccessResult()) {
                    showCountdownDialog(responseInfo);
                } else {
                    Intent intent = new Intent(PreviewActivity.this, AuditResultActivity.class);
                    intent.putExtra("isSuccess", false);
                    intent.putExtra("errorMsg", responseInfo.getMsg());
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    public final void loadData() {
        fetchStepResult();
    }

    /**
     * Any click other than the audit button closes the screen.
     */
    public final void onClick(View view) {
        if (view.getId() == R.id.tvAudit) {
            submitAudit();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.auth_activity_preview);
        setStatusBarColor(R.color.common_bg_white, true);
        setTitleBar(true, "");
        loadData();
    }

    /**
     * Dismissing the dialog and disposing the countdown here keeps ticks from polling or starting
     * activities after the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Dialog dialog2 = this.dialog;
        if (dialog2 != null) {
            dialog2.dismiss();
        }
        Disposable disposable2 = this.disposable;
        if (disposable2 != null) {
            disposable2.dispose();
        }
    }
}
