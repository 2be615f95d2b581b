package lib.core.base.app.callback

/** The outcome of a face verification. */
interface FaceResultListener {
    fun onCancel()

    fun onSuccess(result: String)

    fun onFail(antiFraud: Boolean, ex: Exception)
}
