/*
 * Shows the outcome of a merchant verification submission and sends the user on to the next
 * screen. onCreate inflates the layout and calls initData, which reads the isSuccess and errorMsg
 * intent extras. On failure it shows the fail panel with the message right away. On success it
 * asks the server for the merchant state and lets the response pick the panel. The response stores
 * its code in authCode, which onClick later reads to choose between just closing and opening the
 * auth entry route.
 */
package com.galbevo.auth.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.auth.R;
import com.galbevo.auth.entity.MerchantStateBean;
import com.galbevo.auth.net.AuthNetWork;
import com.galbevo.commonbase.base.BaseActivity;
import com.galbevo.commonbase.net.RequestHelp;
import com.galbevo.commonbase.net.ResponseObserver;
import com.galbevo.commonbase.widget.HcTextView;
import com.galbevo.commonbusiness.entity.ResponseInfo;

import app.module.business.record.RequestHelper;

import io.reactivex.Observable;

import java.util.HashMap;

public final class AuditResultActivity extends BaseActivity {

    /**
     * Created lazily by findCachedViewById and keyed by view id; it is null until the first
     * lookup.
     */
    public HashMap<Integer, View> viewCache;

    /**
     * Copied from the isSuccess intent extra, which defaults to false when the extra is absent.
     */
    public boolean isSuccess;

    /**
     * Set only from a successful server response and otherwise stays 0, so onClick treats an unset
     * code like a pending review and just finishes.
     */
    public int authCode;

    public String errorMsg;

    /**
     * This must run after setContentView, because both branches look up views in the inflated
     * layout.
     */
    public final void initData() {
        this.isSuccess = getIntent().getBooleanExtra("isSuccess", false);
        this.errorMsg = getIntent().getStringExtra("errorMsg");
        // Success shows no panel here; the panel appears only when the merchant state response
        // arrives.
        if (this.isSuccess) {
            loadMerchantState();
            return;
        }
        // The failure path never calls the server, so authCode stays 0 and the modify button only
        // closes the screen.
        findCachedViewById(R.id.llFail).setVisibility(View.VISIBLE);
        TextView tvErrorMsg = (TextView) findCachedViewById(R.id.tvErrorMsg);
        String message = this.errorMsg;
        if (message == null) {
            message = "";
        }
        // The message is rendered as HTML markup, in compact mode. A null message
        // shows as empty text.
        tvErrorMsg.setText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT));
    }

    public final void loadMerchantState() {
        // Builds the request from the shared common parameters, and RequestHelper runs it with
        // this activity and the observer below.
        Observable observable = AuthNetWork.getAuthApi().getMerchantState(RequestHelp.commonParams());
        RequestHelper.request(observable, this, new ResponseObserver<ResponseInfo<MerchantStateBean>>(this) {
            @Override
            public void onNext(ResponseInfo<MerchantStateBean> responseInfo) {
                // An unsuccessful result leaves both panels as the layout set them and leaves
                // authCode unchanged.
                if (responseInfo.isSuccessResult()) {
                    AuditResultActivity.this.authCode = responseInfo.getData().getAuthCode();
                    // 0 and 2: under review, 3: approved, anything else: rejected
                    switch(responseInfo.getData().getAuthCode()) {
                        // This shows the same panel as case 2 and also relabels the modify button,
                        // because in this state onClick only closes the screen.
                        case 0:
                            AuditResultActivity.this.findCachedViewById(R.id.llFail).setVisibility(View.VISIBLE);
                            ((ImageView) AuditResultActivity.this.findCachedViewById(R.id.failImg)).setImageResource(R.drawable.business_ic_check_review);
                            ((TextView) AuditResultActivity.this.findCachedViewById(R.id.failText)).setText("资料审核中");
                            String desc = responseInfo.getData().getDesc();
                            ((TextView) AuditResultActivity.this.findCachedViewById(R.id.tvErrorMsg)).setText(HtmlCompat.fromHtml(desc != null ? desc : "", HtmlCompat.FROM_HTML_MODE_COMPACT));
                            ((HcTextView) AuditResultActivity.this.findCachedViewById(R.id.tvModify)).setText("返回首页");
                            return;
                        // The fail image keeps its layout value here, and only the heading and
                        // message change.
                        case 1:
                            ((TextView) AuditResultActivity.this.findCachedViewById(R.id.failText)).setText("审核失败");
                            AuditResultActivity.this.findCachedViewById(R.id.llFail).setVisibility(View.VISIBLE);
                            String rejectedDesc = responseInfo.getData().getDesc();
                            ((TextView) AuditResultActivity.this.findCachedViewById(R.id.tvErrorMsg)).setText(HtmlCompat.fromHtml(rejectedDesc != null ? rejectedDesc : "", HtmlCompat.FROM_HTML_MODE_COMPACT));
                            return;
                        case 2:
                            AuditResultActivity.this.findCachedViewById(R.id.llFail).setVisibility(View.VISIBLE);
                            ((ImageView) AuditResultActivity.this.findCachedViewById(R.id.failImg)).setImageResource(R.drawable.business_ic_check_review);
                            ((TextView) AuditResultActivity.this.findCachedViewById(R.id.failText)).setText("资料审核中");
                            String reviewDesc = responseInfo.getData().getDesc();
                            ((TextView) AuditResultActivity.this.findCachedViewById(R.id.tvErrorMsg)).setText(HtmlCompat.fromHtml(reviewDesc != null ? reviewDesc : "", HtmlCompat.FROM_HTML_MODE_COMPACT));
                            return;
                        // Only the success panel is shown, and its bind button leads to the
                        // "/machine/bindSn" route.
                        case 3:
                            AuditResultActivity.this.findCachedViewById(R.id.llSuccess).setVisibility(View.VISIBLE);
                            return;
                        // Unknown codes, such as 5, fall through to here and render like case 1,
                        // and onClick then routes to "/auth/main".
                        default:
                            ((TextView) AuditResultActivity.this.findCachedViewById(R.id.failText)).setText("审核失败");
                            AuditResultActivity.this.findCachedViewById(R.id.llFail).setVisibility(View.VISIBLE);
                            String failedDesc = responseInfo.getData().getDesc();
                            ((TextView) AuditResultActivity.this.findCachedViewById(R.id.tvErrorMsg)).setText(HtmlCompat.fromHtml(failedDesc != null ? failedDesc : "", HtmlCompat.FROM_HTML_MODE_COMPACT));
                            return;
                    }
                }
            }
        });
    }

    public final void onClick(View view) {
        int id = view.getId();
        // Every branch that handles a known id ends by finishing this screen, whether or not it
        // navigates first.
        if (id == R.id.tvBindsn) {
            ARouter.getInstance().build("/machine/bindSn").navigation();
            finish();
        } else if (id == R.id.tvModify) {
            int code = this.authCode;
            // Codes 0 and 2 mean the review is pending, so the user just returns; code 1, for
            // example, opens "/auth/main" before finishing.
            if (code == 0 || code == 2) {
                finish();
            } else {
                ARouter.getInstance().build("/auth/main").navigation();
                finish();
            }
        }
    }

    /**
     * Order matters here: the layout is set before initData looks up any views.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.auth_activity_audit_result);
        setStatusBarColor(R.color.common_bg_white, true);
        setTitleBar(true, "");
        initData();
    }

    // Looks up views by id once and keeps them for later calls.
    public View findCachedViewById(int id) {
        // The map is created on the first call, not when the activity is constructed.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        // A null result is stored as well, but the get above treats null as a miss, so an id with
        // no view is searched again on every call.
        View found = findViewById(id);
        this.viewCache.put(id, found);
        return found;
    }
}
