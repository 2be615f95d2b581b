package com.galbevo.trade.ui.gathering;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.commonbase.base.BaseActivity;
import com.galbevo.commonbase.util.DateUtils;
import com.galbevo.commonbase.util.MoneyFormatter;
import com.galbevo.trade.R;
import com.galbevo.trade.entity.OrderQueryResult;

import java.util.HashMap;

/**
 * 收款结果页
 */
public final class GatheringResultActivity extends BaseActivity {
    
    public OrderQueryResult result;
    public HashMap viewCache;

    /**
     * tvOrderDetail passes the same year-month form of payOrderTime that the status query uses as
     * tradeDate. This page then closes, so Back does not return to it.
     */
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvBackHome) {
            ARouter.getInstance().build("/app/main").navigation();
        } else if (id == R.id.tvOrderDetail) {
            Postcard build = ARouter.getInstance().build("/trade/tradeDetail");
            OrderQueryResult orderQueryResult = result;
            String str = null;
            build.withString("id", String.valueOf(orderQueryResult != null ? orderQueryResult.getId() : null));
            OrderQueryResult orderQueryResult2 = result;
            if (orderQueryResult2 != null) {
                str = orderQueryResult2.getPayOrderTime();
            }
            build.withString("time", DateUtils.convertDateFormat(str, "yyyyMMddHHmmss", "yyyyMM"));
            build.navigation();
            finish();
        }
    }

    /**
     * Lookups are memoised by id. A null result reads as absent, so a missing view is searched for
     * again on each call.
     */
    public View findViewCached(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_activity_gathering_result);
        setFullScreen(true, null);
        setStatusBarColor(R.color.common_bg_white, true);
        showResult();
    }

    /**
     * Status 100 shows success, 200 shows failure and 300 shows processing. Any other status, or
     * no result, leaves the layout's default icon and status text.
     */
    public final void showResult() {
        result = (OrderQueryResult) this.getIntent().getSerializableExtra("result");
        Integer valueOf = result != null ? result.getOrderStatus() : null;
        if (valueOf != null && valueOf == 100) {
            showSuccess();
        } else if (valueOf != null && valueOf == 200) {
            OrderQueryResult orderQueryResult = this.result;
            String payMsg;
            // A missing payMsg is shown as an empty reason rather than null.
            if (orderQueryResult == null || (payMsg = orderQueryResult.getPayMsg()) == null) {
                payMsg = "";
            }
            showFailure(payMsg);
        } else if (valueOf != null && valueOf == 300) {
            showProcessing();
        }
        TextView tvAmount = (TextView) findViewCached(R.id.tvAmount);
        OrderQueryResult orderQueryResult2 = this.result;
        // The amount is formatted with formatCents and shows 0 when there is no result.
        tvAmount.setText(MoneyFormatter.formatAmount(orderQueryResult2 != null ? orderQueryResult2.getAmount() : 0L));
        OrderQueryResult orderQueryResult3 = this.result;
        Integer valueOf2 = orderQueryResult3 != null ? orderQueryResult3.getPayType() : null;
        // Codes 100, 200 and 500 get fixed labels. Any other code shows the server's payTypeMsg,
        // which is null when there is no result.
        if (valueOf2 != null && valueOf2 == 100) {
            TextView tvPayType = (TextView) findViewCached(R.id.tvPayType);
            tvPayType.setText("支付宝");
        } else if (valueOf2 != null && valueOf2 == 200) {
            TextView tvPayType2 = (TextView) findViewCached(R.id.tvPayType);
            tvPayType2.setText("微信");
        } else if (valueOf2 != null && valueOf2 == 500) {
            TextView tvPayType3 = (TextView) findViewCached(R.id.tvPayType);
            tvPayType3.setText("银联二维码");
        } else {
            TextView tvPayType4 = (TextView) findViewCached(R.id.tvPayType);
            OrderQueryResult orderQueryResult4 = this.result;
            tvPayType4.setText(orderQueryResult4 != null ? orderQueryResult4.getPayTypeMsg() : null);
        }
    }

    public final void showFailure(String str) {
        ImageView ivSymbol = (ImageView) findViewCached(R.id.ivSymbol);
        ivSymbol.setImageResource(R.drawable.trade_ic_trade_fail);
        TextView tvStatus = (TextView) findViewCached(R.id.tvStatus);
        tvStatus.setText("交易失败");
        // tvReason is only made visible on failure. Success and processing leave it in its layout
        // state.
        int i = R.id.tvReason;
        TextView tvReason = (TextView) findViewCached(i);
        tvReason.setVisibility(View.VISIBLE);
        TextView tvReason2 = (TextView) findViewCached(i);
        tvReason2.setText(str);
    }

    public final void showSuccess() {
        ImageView ivSymbol = (ImageView) findViewCached(R.id.ivSymbol);
        ivSymbol.setImageResource(R.drawable.trade_ic_trade_success);
        TextView tvStatus = (TextView) findViewCached(R.id.tvStatus);
        tvStatus.setText("交易成功");
    }

    public final void showProcessing() {
        ImageView ivSymbol = (ImageView) findViewCached(R.id.ivSymbol);
        ivSymbol.setImageResource(R.drawable.trade_ic_trade_ing);
        TextView tvStatus = (TextView) findViewCached(R.id.tvStatus);
        tvStatus.setText("交易中");
    }

}
