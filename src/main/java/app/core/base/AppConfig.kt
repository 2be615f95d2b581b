package app.core.base

import android.content.pm.ApplicationInfo
import com.galbevo.commonbase.base.BaseApplication

/** Build and environment settings. */
object AppConfig {
    /** The one server every network holder talks to: the stub server on this machine. */
    @JvmStatic
    var baseUrl: String = System.getProperty("dorrerix.baseUrl") ?: "http://localhost:8080/"

    /** A debug build: the application is debuggable. */
    @JvmStatic
    val debug: Boolean
        get() = (BaseApplication.instance?.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** The name of the server environment baseUrl points at. */
    @JvmStatic
    var envName: String = System.getProperty("dorrerix.env") ?: "stub"

    /** Whether that environment is a test one (the stub server on this machine is). */
    @JvmStatic
    var isTest: Boolean = true
}
