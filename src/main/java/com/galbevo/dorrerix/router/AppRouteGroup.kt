/*
 * Registers the app module's login and main activities under the group "app", so ARouter can
 * resolve /app/login and /app/main to them.
 */
package com.galbevo.dorrerix.router

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.galbevo.dorrerix.ui.login.LoginActivity
import com.galbevo.dorrerix.ui.main.MainActivity

/** Routes of the "app" group, as ARouter's annotation processor would list them. */
class AppRouteGroup : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // The null parameter map, the -1 priority and the Int.MIN_VALUE extras are ARouter's
        // values for a route with no autowired parameters, no priority and no extras.
        atlas["/app/login"] = RouteMeta.build(RouteType.ACTIVITY, LoginActivity::class.java,
            "/app/login", "app", null, -1, Int.MIN_VALUE)
        atlas["/app/main"] = RouteMeta.build(RouteType.ACTIVITY, MainActivity::class.java,
            "/app/main", "app", null, -1, Int.MIN_VALUE)
    }
}
