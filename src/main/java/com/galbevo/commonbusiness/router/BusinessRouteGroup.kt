/*
 * Enters the business group's two activities into ARouter's route table by path, so
 * build("/business/commonWeb") calls, such as CustomerService's, resolve to CommonWebActivity.
 */
package com.galbevo.commonbusiness.router

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.galbevo.commonbusiness.web.CommonWebActivity
import com.galbevo.commonbusiness.web.MsgDetailActivity

/** Routes of the "business" group, as ARouter's annotation processor would list them. */
class BusinessRouteGroup : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // The map key and the path argument must be the same string. No parameter types are
        // declared for either route.
        atlas["/business/commonWeb"] = RouteMeta.build(RouteType.ACTIVITY, CommonWebActivity::class.java,
            "/business/commonWeb", "business", null, -1, Int.MIN_VALUE)
        atlas["/business/msgDetail"] = RouteMeta.build(RouteType.ACTIVITY, MsgDetailActivity::class.java,
            "/business/msgDetail", "business", null, -1, Int.MIN_VALUE)
    }
}
