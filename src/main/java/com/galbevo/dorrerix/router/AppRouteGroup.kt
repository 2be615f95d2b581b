package com.galbevo.dorrerix.router

import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup

/** Routes of the "app" group, as ARouter's annotation processor would list them. */
class AppRouteGroup : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
    }
}
