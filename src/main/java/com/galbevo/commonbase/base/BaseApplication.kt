package com.galbevo.commonbase.base

import android.app.Application
import app.crash.CrashHandler

/**
 * The manifest's application class: the instance its callers read, the crash handler and the
 * route table.
 */
open class BaseApplication : Application() {

    companion object {
        var instance: BaseApplication? = null
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        CrashHandler.instance.init(this)
        RouterBoot.init(this)
    }
}
