package com.galbevo.commonbusiness.router

import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup

/** Routes of the "business" group, as ARouter's annotation processor would list them. */
class BusinessRouteGroup : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
    }
}
