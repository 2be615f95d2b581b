package app.modules.main.sdk

import android.app.Application
import app.core.base.AppConfig
import com.tencent.bugly.crashreport.CrashReport

/** Prepares the third-party SDKs once the user has agreed to the privacy terms. */
object SdkInitializer {
    @JvmStatic
    fun init(application: Application?) {
        // Crash reports go to the app's own server, set before Bugly's init.
        CrashReport.setServerUrl(AppConfig.baseUrl + "rqd/async")
    }
}
