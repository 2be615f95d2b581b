/*
 * Registers three trade activities under the group "trade"; both QR paths open the same amount
 * page, and UnionPayAmountActivity differs only by setting isUnion.
 */
package com.galbevo.trade.router

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.galbevo.trade.ui.TradeDetailActivity
import com.galbevo.trade.ui.gathering.GatheringAmountActivity
import com.galbevo.trade.ui.gathering.UnionPayAmountActivity

/** Routes of the "trade" group, as ARouter's annotation processor would list them. */
class TradeRouteGroup : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // The null parameter map, the -1 priority and the Int.MIN_VALUE extras are ARouter's
        // values for a route with no autowired parameters, no priority and no extras.
        atlas["/trade/tradeDetail"] = RouteMeta.build(RouteType.ACTIVITY, TradeDetailActivity::class.java,
            "/trade/tradeDetail", "trade", null, -1, Int.MIN_VALUE)
        atlas["/trade/qrcodeGathering"] = RouteMeta.build(RouteType.ACTIVITY, GatheringAmountActivity::class.java,
            "/trade/qrcodeGathering", "trade", null, -1, Int.MIN_VALUE)
        // The path keeps its capital letters, and the lookup is an exact map key, so callers must
        // use /trade/UnionPayQR as written.
        atlas["/trade/UnionPayQR"] = RouteMeta.build(RouteType.ACTIVITY, UnionPayAmountActivity::class.java,
            "/trade/UnionPayQR", "trade", null, -1, Int.MIN_VALUE)
    }
}
