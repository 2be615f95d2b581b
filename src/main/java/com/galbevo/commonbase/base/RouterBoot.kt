package com.galbevo.commonbase.base

import android.app.Application
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.galbevo.auth.router.AuthRouteGroup
import com.galbevo.commonbusiness.router.BusinessRouteGroup
import com.galbevo.dorrerix.router.AppRouteGroup
import com.galbevo.trade.router.TradeRouteGroup

/**
 * Registers the route table the way ARouter's Gradle plugin would: arouter-api's own route
 * classes before init (its dex scan finds nothing without the plugin), then the app's
 * hand-written route groups.
 */
object RouterBoot {
    private val API_ROUTES = arrayOf(
        "com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$arouterapi",
        "com.alibaba.android.arouter.routes.ARouter\$\$Providers\$\$arouterapi"
    )

    /** One hand-written group per route group the paths name. */
    private fun routeGroups(): List<IRouteGroup> =
        listOf(AppRouteGroup(), BusinessRouteGroup(), AuthRouteGroup(), TradeRouteGroup())

    private var initialised = false

    @Synchronized
    fun init(app: Application) {
        // A second Application in one process (tests only) rebinds ARouter to it.
        if (initialised) ARouter.getInstance().destroy()
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        API_ROUTES.forEach { register.invoke(null, it) }
        ARouter.init(app)
        routeGroups().forEach { ARouter.getInstance().addRouteGroup(it) }
        initialised = true
    }
}
