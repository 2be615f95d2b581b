/*
 * Registers four activities of the auth group in ARouter's route map. Each entry has no parameter
 * types, priority -1 and extra Int.MIN_VALUE, which are the defaults when none are given.
 */
package com.galbevo.auth.router

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.galbevo.auth.ui.AuthMainActivity
import com.galbevo.auth.ui.MagneticCardListActivity
import com.galbevo.auth.ui.BusinessActivity
import com.galbevo.auth.ui.RenewIdCardActivity

/** Routes of the "auth" group, as ARouter's annotation processor would list them. */
class AuthRouteGroup : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // Each key must equal the path passed to RouteMeta, and the group must be "auth", for
        // ARouter to resolve the route by its path.
        atlas["/auth/main"] = RouteMeta.build(RouteType.ACTIVITY, AuthMainActivity::class.java,
            "/auth/main", "auth", null, -1, Int.MIN_VALUE)
        atlas["/auth/magneticCard"] = RouteMeta.build(RouteType.ACTIVITY, MagneticCardListActivity::class.java,
            "/auth/magneticCard", "auth", null, -1, Int.MIN_VALUE)
        atlas["/auth/business/shop"] = RouteMeta.build(RouteType.ACTIVITY, BusinessActivity::class.java,
            "/auth/business/shop", "auth", null, -1, Int.MIN_VALUE)
        atlas["/auth/renew/card"] = RouteMeta.build(RouteType.ACTIVITY, RenewIdCardActivity::class.java,
            "/auth/renew/card", "auth", null, -1, Int.MIN_VALUE)
    }
}
