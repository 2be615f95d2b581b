package com.galbevo.auth.router

import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup

/** Routes of the "auth" group, as ARouter's annotation processor would list them. */
class AuthRouteGroup : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
    }
}
