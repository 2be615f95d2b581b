package app.core.base

/** Build and environment settings. */
object AppConfig {
    /** The one server every network holder talks to: the stub server on this machine. */
    @JvmStatic
    var baseUrl: String = System.getProperty("dorrerix.baseUrl") ?: "http://localhost:8080/"
}
