/*
 * Shows the result of a payment order passed in the result extra. The order status picks the icon
 * and text: 100 is success, 200 is failure with the server message, and 300 is processing. The pay
 * type picks a label. The two buttons lead to the home screen or to this order's trade detail.
 */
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
    
    /**
     * Read from the intent in showResult and later used by onClick; null when the extra is
     * missing.
     */
    public OrderQueryResult result;
    public HashMap<Integer, View> viewCache;

    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvBackHome) {
            ARouter.getInstance().build("/app/main").navigation();
        } else if (id == R.id.tvOrderDetail) {
            Postcard postcard = ARouter.getInstance().build("/trade/tradeDetail");
            String payOrderTime = null;
            // When result is null, String.valueOf turns the null into the text "null".
            postcard.withString("id", String.valueOf(result != null ? result.getId() : null));
            if (result != null) {
                payOrderTime = result.getPayOrderTime();
            }
            // The detail route takes the order month, made by reducing the yyyyMMddHHmmss pay time
            // to yyyyMM.
            postcard.withString("time", DateUtils.convertDateFormat(payOrderTime, "yyyyMMddHHmmss", "yyyyMM"));
            postcard.navigation();
            // Only the detail path finishes this screen; going home leaves it on the back stack.
            finish();
        }
    }

    /**
     * Looks each view up once and caches it; a null lookup is searched again on the next call.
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
        setContentView(R.layout.trade_activity_gathering_result);
        setFullScreen(true, null);
        setStatusBarColor(R.color.common_bg_white, true);
        showResult();
    }

    public final void showResult() {
        result = (OrderQueryResult) this.getIntent().getSerializableExtra("result");
        // Any other or missing status leaves the symbol and status text as the layout defines
        // them.
        Integer orderStatus = result != null ? result.getOrderStatus() : null;
        if (orderStatus != null && orderStatus == 100) {
            showSuccess();
        } else if (orderStatus != null && orderStatus == 200) {
            String payMsg;
            // A missing message becomes empty text, so the reason line is still made visible but
            // stays blank.
            if (result == null || (payMsg = result.getPayMsg()) == null) {
                payMsg = "";
            }
            showFailure(payMsg);
        } else if (orderStatus != null && orderStatus == 300) {
            showProcessing();
        }
        TextView tvAmount = (TextView) findViewCached(R.id.tvAmount);
        // The amount is formatted with formatAmount and shows 0 when there is no result.
        tvAmount.setText(MoneyFormatter.formatAmount(result != null ? result.getAmount() : 0L));
        Integer payType = result != null ? result.getPayType() : null;
        // Codes 100, 200 and 500 get fixed labels; any other code shows the server's payTypeMsg,
        // which may be null.
        if (payType != null && payType == 100) {
            TextView tvPayType = (TextView) findViewCached(R.id.tvPayType);
            tvPayType.setText("支付宝");
        } else if (payType != null && payType == 200) {
            TextView tvPayType = (TextView) findViewCached(R.id.tvPayType);
            tvPayType.setText("微信");
        } else if (payType != null && payType == 500) {
            TextView tvPayType = (TextView) findViewCached(R.id.tvPayType);
            tvPayType.setText("银联二维码");
        } else {
            TextView tvPayType = (TextView) findViewCached(R.id.tvPayType);
            tvPayType.setText(result != null ? result.getPayTypeMsg() : null);
        }
    }

    /**
     * The only method that makes tvReason visible; success and processing leave it as the layout
     * sets it.
     */
    public final void showFailure(String reason) {
        ImageView ivSymbol = (ImageView) findViewCached(R.id.ivSymbol);
        ivSymbol.setImageResource(R.drawable.trade_ic_trade_fail);
        TextView tvStatus = (TextView) findViewCached(R.id.tvStatus);
        tvStatus.setText("交易失败");
        TextView tvReason = (TextView) findViewCached(R.id.tvReason);
        tvReason.setVisibility(View.VISIBLE);
        tvReason.setText(reason);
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
