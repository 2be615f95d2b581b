/*
 * Catches exceptions that no thread handles and writes a text report to a fresh "crash" folder
 * under the app's private files directory. The report holds the app version, device and build
 * fields and the stack trace. It then saves the report's path in shared preferences and passes the
 * exception on to whichever handler was installed before. init must run before any crash arrives,
 * because context is lateinit and is set only there. Only one shared instance exists, and
 * getCrashFile later turns the saved path back into a File.
 */
package app.crash

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.galbevo.commonbase.util.SpUtils
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.HashMap

class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {
    val tag = "CrashManager"

    //系统默认的UncaughtException处理类
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    private lateinit var context: Context // 程序的 Context 对象


    companion object {
        @JvmStatic
        val instance = SingletonHolder.getInstance()
    }

    private object SingletonHolder {
        private val INSTANCE = CrashHandler()
        fun getInstance() = INSTANCE
    }

    /**
     * 初始化
     */
    fun init(context: Context) {
        // 获取系统默认的UncaughtException处理器（再次初始化时它已是本对象）
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // If init runs twice, getDefaultUncaughtExceptionHandler already returns this object;
        // storing it would make uncaughtException hand the exception to itself forever.
        if (previous !== this) defaultHandler = previous
        // 将本对象设为默认的UncaughtException处理器，任何线程的崩溃都经过这里
        Thread.setDefaultUncaughtExceptionHandler(this)
        // 获取Context，方便内部使用
        this.context = context
    }

    /**
     * 将Exception转为String读取
     * @param ex    捕获的异常
     */
    fun stackTraceToString(ex: Throwable): String {
        val writer: Writer = StringWriter()
        val printWriter = PrintWriter(writer)
        // The trace is printed into the in-memory writer rather than stderr, so the full text,
        // including any "Caused by" sections, can be written into the report.
        ex.printStackTrace(printWriter)
        printWriter.close()
        return writer.toString()
    }

    /**
     * 收集应用版本与设备信息
     */
    fun collectDeviceInfo(ctx: Context): HashMap<String, String> {
        val infos = HashMap<String, String>()
        val packageManager = ctx.packageManager
        var packageInfo: PackageInfo? = null
        try {
            // If the lookup fails, packageInfo stays null, versionName becomes "" and the string
            // template turns versionCode into the text "null".
            packageInfo = packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        infos["versionName"] = if (packageInfo == null) "" else packageInfo.versionName ?: ""
        infos["versionCode"] = "${packageInfo?.versionCode}"
        infos["MERCHANT_ID"] = "${SpUtils.getString("MERCHANT_ID")}"
        infos["MODEL"] = "${Build.MODEL}"
        infos["SDK_INT"] = "${Build.VERSION.SDK_INT}"
        infos["PRODUCT"] = "${Build.PRODUCT}"
        //获取手机的全部Build信息
        infos["MOBILE_INFO"] = getBuildInfo()
        return infos
    }

    /**
     * 获取手机全部信息
     */
    fun getBuildInfo(): String {
        val sb = StringBuffer()
        try {
            // Reads every declared field of Build, private ones included; field[null] works
            // because these are static. One exception ends the loop, so the result keeps only the
            // fields read before it.
            val fields = Build::class.java.declaredFields
            for (field in fields) {
                field.isAccessible = true
                sb.append(field.name + "=" + field[null].toString()).append("\n")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sb.toString()
    }

    /**
     * 保存错误信息到文件中
     *
     * @return 返回文件名称
     */
    fun saveCrashInfoToFile(ex: Throwable): String {
        val sb = StringBuffer()
        // Each entry becomes a "key = value" line in HashMap iteration order, which is
        // unspecified, and the stack trace follows them.
        for ((key, value) in collectDeviceInfo(context)) {
            sb.append(key)
                .append(" = ")
                .append(value)
                .append("\n")
        }
        sb.append(stackTraceToString(ex))
        var fileName = ""
        val path = context.filesDir.toString() + File.separator + "crash"
        val dir = File(path)
        // The whole folder is deleted and made again, so only the newest report is kept; if
        // deletion fails part way, the folder survives and mkdir is skipped.
        if (dir.exists()) {
            deleteFile(dir)
        }
        if (!dir.exists()) {
            dir.mkdir()
        }
        try {
            // The name has the form <MERCHANT_ID>_yyyy_MM_dd_HH_mm.txt, so it has minute
            // precision; it is assigned before the write, so a failed write still returns this
            // path.
            fileName = dir.toString() + File.separator + SpUtils.getString("MERCHANT_ID") + "_" + formatDate("yyyy_MM_dd_HH_mm") + ".txt"
            FileOutputStream(fileName).use { fos ->
                fos.write(sb.toString().toByteArray())
                fos.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This is empty only when the name could not be made.
        return fileName
    }

    private fun deleteFile(file: File): Boolean {
        if (file.isDirectory) {
            val children = file.list()
            // 递归删除目录中的子目录下
            for (element in children) {
                val success = deleteFile(File(file, element))
                // Stops at the first child that cannot be deleted and returns false, which leaves
                // the parent directory in place.
                if (!success) {
                    return false
                }
            }
        }
        // 目录此时为空，可以删除
        return file.delete()
    }

    private fun formatDate(pattern: String): String {
        // Uses the default locale and time zone of the device.
        val formatter = SimpleDateFormat(pattern)
        return formatter.format(System.currentTimeMillis())
    }

    /**
     * 错误处理
     */
    override fun uncaughtException(thread: Thread, ex: Throwable) {
        //保存崩溃信息到一个文件夹
        val fileName = saveCrashInfoToFile(ex)
        // The report is saved and its name stored before delegating, because on Android the
        // previous handler normally ends the process.
        Log.e(tag, "fileName --> $fileName")
        saveCrashFileName(fileName)
        defaultHandler?.uncaughtException(thread, ex)
    }

    /**
     * 保存错误日志文件名称
     */
    fun saveCrashFileName(fileName: String) {
        SpUtils.putString("CRASH_FILE_NAME", fileName)
    }

    fun getCrashFile(): File { // 获取崩溃文件名称
        val fileName = SpUtils.getString("CRASH_FILE_NAME")
        Log.e(tag, "fileName --> $fileName")
        return File(fileName)
    }

}
