/*
 * Shows a read-only summary of the merchant's authentication steps and submits them for audit.
 * onCreate loads the step result, and fillStepResult writes it into cached views. A failed submit
 * opens AuditResultActivity at once. A successful submit shows a countdown dialog whose ticks poll
 * the merchant state, and either a nonzero auth code or the end of the countdown leads to
 * showAuditResult. The dialog and disposable fields are shared by the timer callback,
 * showAuditResult and onDestroy, and each of them dismisses the dialog and disposes the timer
 * before it leaves.
 */
package com.galbevo.auth.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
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

public final class PreviewActivity extends BaseActivity {
    /**
     * Set by showCountdownDialog and read by the tick callback, showAuditResult and onDestroy. It
     * stays null until a submit succeeds, which is why every use is null-checked.
     */
    public Dialog dialog;
    /**
     * Handle of the one-second timer, stored in onSubscribe. Disposing it stops any further ticks.
     */
    public Disposable disposable;
    public HashMap<Integer, View> viewCache;

    /**
     * Looks each view up once and then serves it from the map. A null lookup is stored too, but
     * the null check below treats it as a miss, so it is retried on the next call.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Runs on every countdown tick. Only a successful reply with a nonzero auth code ends the wait
     * early. The result page then gets the submit response passed in, not this state reply, so the
     * outcome it shows is the submit's. A zero code or a failed reply does nothing, and the next
     * tick asks again.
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

    /**
     * Shows the loading state and fills the views only on success. A failed response leaves the
     * views as the layout defines them.
     */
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
     * Step one, step two, step three and the merchant type are read without null checks. Only the
     * business license path is guarded. The city text joins the province, city and area names with
     * no separator.
     */
    public final void fillStepResult(StepResult stepResult) {
        if (stepResult != null) {
            ((TextView) this.getCachedView(R.id.tvName)).setText(stepResult.getStepOne().getRealName());
            ((TextView) this.getCachedView(R.id.tvIdCardNo)).setText(stepResult.getStepOne().getIdCardNo());
            ((TextView) this.getCachedView(R.id.tvCity)).setText(stepResult.getStepOne().getBizProv().getName() + stepResult.getStepOne().getBizCity().getName() + stepResult.getStepOne().getBizArea().getName());
            ((TextView) this.getCachedView(R.id.tvAddress)).setText(stepResult.getStepOne().getAddressDetail());
            ((TextView) this.getCachedView(R.id.tvBankCardNo)).setText(stepResult.getStepTwo().getSettleCardNo());
            ((TextView) this.getCachedView(R.id.tvBranchBankName)).setText(stepResult.getStepTwo().getZBankName());
            ((TextView) this.getCachedView(R.id.tvCerditCardNo)).setText(stepResult.getStepThree().getCreditCardNo());
            ((TextView) this.getCachedView(R.id.shopTv1)).setText(stepResult.getMerchantType().getName());
            // For merchant type 100 the shop section shows the real name under a changed label.
            // Both store rows are hidden with GONE, and the method returns before any business
            // license field is read.
            if (stepResult.getMerchantType().getId() == 100) {
                ((TextView) this.getCachedView(R.id.tvShopTip)).setText("法人姓名");

                ((TextView) this.getCachedView(R.id.shopTv2)).setText(stepResult.getStepOne().getRealName());
                this.getCachedView(R.id.rlStore1).setVisibility(View.GONE);
                this.getCachedView(R.id.rlStore2).setVisibility(View.GONE);
                return;
            }
            // From here on the merchant type id is anything other than 100. A missing StepOneExt
            // or license leaves the name and number views empty.
            TextView shopTv2 = (TextView) this.getCachedView(R.id.shopTv2);
            StepOneExt stepOneExt = stepResult.getStepOneExt();
            BusinessLicense businessLicense = stepOneExt != null ? stepOneExt.getBusinessLicense() : null;
            shopTv2.setText(businessLicense == null ? null : businessLicense.getBusinessLicenseName());
            TextView shopTv3 = (TextView) this.getCachedView(R.id.shopTv3);
            shopTv3.setText(businessLicense == null ? null : businessLicense.getBusinessLicenseNo());
            TextView shopTv4 = (TextView) this.getCachedView(R.id.shopTv4);
            // Builds the validity row as start, " - ", end. With no license both parts are null
            // Strings, which StringBuilder appends as the text null, so the row reads "null -
            // null".
            StringBuilder sb = new StringBuilder();
            sb.append(businessLicense == null ? null : businessLicense.getBusinessLicenseStartDate());
            sb.append(" - ");
            sb.append(businessLicense == null ? null : businessLicense.getBusinessLicenseEndDate());
            shopTv4.setText(sb.toString());
        }
    }

    /**
     * Called only from a successful submitAudit. The response is carried into the timer so the
     * later result page can report it.
     */
    public final void showCountdownDialog(final ResponseInfo<?> responseInfo) {
        View content = LayoutInflater.from(this).inflate(R.layout.common_dialog_time, null, false);
        final TextView tvDialogTime = (TextView) content.findViewById(R.id.tvDialogTime);
        this.dialog = new Dialog(this, R.style.dialog);

        this.dialog.setCancelable(true);
        // The back key can close the dialog, but a tap outside it cannot.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setContentView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Ticks once a second: shows the remaining seconds, polls the merchant state
        // and opens the result page once the countdown runs out.
        TimerUtils.interval(1000L, new TimerUtils.Callback() {
            @Override
            public void onTick(long count) {
                // Shows 4 minus the tick count, so count 1 shows 3 and count 4 shows 0.
                tvDialogTime.setText(String.valueOf(4 - count));
                // At count 4 the dialog closes, the timer stops and the result page opens.
                // Requiring a non-null disposable means this step only runs after onSubscribe has
                // stored the handle.
                if (count == 4L && disposable != null) {
                    Dialog shownDialog = dialog;
                    if (shownDialog != null) {
                        shownDialog.dismiss();
                    }
                    Disposable countdown = disposable;
                    if (countdown != null) {
                        countdown.dispose();
                    }
                    showAuditResult(responseInfo);
                }
                checkMerchantState(responseInfo);
            }

            @Override
            public void onSubscribe(Disposable newDisposable) {
                // Kept in the field so the tick handler, showAuditResult and onDestroy can stop
                // this timer.
                disposable = newDisposable;
            }
        });

        Dialog countdownDialog = this.dialog;
        if (countdownDialog != null) {
            countdownDialog.show();
        }

        Dialog shownDialog = this.dialog;
        if (shownDialog != null) {
            Window window = shownDialog.getWindow();
            if (window != null) {
                // Applied after show(). The window is fixed at 154 by 173 dp, converted to pixels
                // for the screen density, while the content inside fills it.
                window.setLayout(DisplayUtils.dp2px(154.0f), DisplayUtils.dp2px(173.0f));
            }
        }
    }

    /**
     * The single exit after an audit submit. On success it reports RESULT_OK to the caller
     * and refreshes the account. On failure it forwards the server message. The dialog and
     * countdown are stopped before finish() so no further tick can open the page a second time.
     */
    public final void showAuditResult(ResponseInfo<?> responseInfo) {
        Intent intent = new Intent(this, AuditResultActivity.class);
        if (responseInfo.isSuccessResult()) {
            setResult(RESULT_OK);
            intent.putExtra("isSuccess", true);
            AppCache.getInstance().refreshMerchantInfo();
        } else {
            intent.putExtra("isSuccess", false);
            intent.putExtra("errorMsg", responseInfo.getMsg());
        }
        startActivity(intent);
        Dialog shownDialog = this.dialog;
        if (shownDialog != null) {
            shownDialog.dismiss();
        }
        Disposable countdown = this.disposable;
        if (countdown != null) {
            countdown.dispose();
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
                    // A failed submit skips the countdown and opens the result page directly.
                    // RESULT_OK is not set and the account is not refreshed.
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
     * Only tvAudit submits. Any other view routed here closes the screen.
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
        // The content view must be set before loadData, because fillStepResult resolves views by
        // id.
        setContentView(R.layout.auth_activity_preview);
        setStatusBarColor(R.color.common_bg_white, true);
        setTitleBar(true, "");
        loadData();
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialog and disposing the timer here keeps ticks from touching a destroyed
        // activity.
        super.onDestroy();
        Dialog shownDialog = this.dialog;
        if (shownDialog != null) {
            shownDialog.dismiss();
        }
        Disposable countdown = this.disposable;
        if (countdown != null) {
            countdown.dispose();
        }
    }
}
