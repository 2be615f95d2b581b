/*
 * Runs the login screen, offering either a one-tap login through the verify SDK or a
 * phone-and-password form. On creation it requests remote config that fills the agreement, privacy
 * and login-mode beans, then sets up the SDK helper and its authorization page, the input watchers
 * and the clickable agreement text. When the login-mode bean's value is "1", the SDK environment
 * check drives the one-tap flow, and its token is sent by requestTokenLogin; otherwise the user
 * fills the form and submitLogin posts it. Both paths end in onLoginSuccess, which stores the
 * session and opens the main route.
 */
package com.galbevo.dorrerix.ui.login

import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.galbevo.commonbusiness.entity.LoginResult
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.StaticCommonBean
import com.galbevo.dorrerix.R
import com.galbevo.dorrerix.entity.VerifyBean
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMTokenResultListener
import com.umeng.umverify.view.UMAuthUIConfig

import app.core.base.AppConfig
import com.galbevo.commonbase.base.BaseActivity
import com.galbevo.commonbase.net.RequestBodyUtils
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbase.util.AppUtils
import com.galbevo.commonbase.util.DisplayUtils
import com.galbevo.commonbase.util.SpUtils
import com.galbevo.commonbusiness.event.MessageEvent
import app.module.business.record.ConfigManager
import app.module.business.record.ConfigResult
import app.module.business.record.RequestHelper
import com.galbevo.dorrerix.net.DorreRixNetWork
import com.galbevo.dorrerix.widget.popup.LoginPresenter

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus

class LoginActivity : BaseActivity() {
    /**
     * Created only in debug builds, so it stays null in release and the safe call at its one use
     * does nothing.
     */
    private var loginPresenter: LoginPresenter? = null
    /**
     * Tracks whether the password is currently shown in plain text; togglePasswordVisibility flips
     * it after choosing the new transformation.
     */
    private var passwordVisible = false
    private var agreementBean: StaticCommonBean? = null
    private var privacyBean: StaticCommonBean? = null
    /**
     * Assigned in initUmVerify, which initView calls before any other use; touching it earlier
     * throws because it is lateinit.
     */
    private lateinit var umVerifyHelper: UMVerifyHelper
    /**
     * Only the config callback sets this; a resValue of "1" turns on the one-tap path in initView
     * and onBackPressed.
     */
    var loginConfigBean: StaticCommonBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays while the
        // credentials are on screen.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_login)
        // initView reads layout views through synthetic accessors, so it must run after
        // setContentView.
        setImmersive(true)
        initView()
    }

    private fun initView() {
        // The callback fills the three config beans; later reads of them see null until it has
        // run.
        ConfigManager.getConfig(object : ConfigManager.ConfigCallback {
            override fun onResult(config: ConfigResult) {
                privacyBean = config.privacyBean
                agreementBean = config.agreementBean
                loginConfigBean = config.loginConfigBean
            }
        })

        // The helper is created here, before the config check below calls checkEnvAvailable on it.
        initUmVerify()
        initAgreementText()

        // 手机号输入监听
        etPhone.addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(s: android.text.Editable?) {
                // The button is drawn fully opaque only when the phone has exactly 11 characters
                // and the password is non-empty, e.g. "1381234567" (10 chars) keeps it at 0.3.
                // This is visual only, since submitLogin still validates.
                if (s.toString().length == 11 && !TextUtils.isEmpty(getPasswordInput())) {
                    rlLogin.alpha = 1f
                } else {
                    rlLogin.alpha = 0.3f
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // 密码输入监听
        etPassword.addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(s: android.text.Editable?) {
                // Mirrors the phone watcher so the button state is right whichever field the user
                // edits last.
                if (!TextUtils.isEmpty(s.toString()) && getPhoneInput().length == 11) {
                    rlLogin.alpha = 1f
                } else {
                    rlLogin.alpha = 0.3f
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        if (AppConfig.debug) {
            loginPresenter = LoginPresenter(this)
            tvVersionName.visibility = View.VISIBLE
            // trimIndent removes the shared indentation, leaving three lines: version name,
            // environment name and the test flag.
            tvVersionName.text = """
                    ${AppUtils.getVersionName()}
                    ${AppConfig.envName}
                    isTest:${AppConfig.isTest}
                """.trimIndent()
            tvWelcome.setOnClickListener {
                loginPresenter?.showPopupWindow()
            }
        } else {
            tvVersionName.visibility = View.GONE
        }

        // A caller that starts this screen with the extra "type" set to 1 makes it post an event
        // with code 40 to the bus for other subscribers.
        if (intent.getIntExtra("type", 0) == 1) {
            EventBus.getDefault().post(MessageEvent(40))
        }

        // In one-tap mode the status bar placeholder is sized to the real status bar height and
        // the SDK environment check starts; its outcome arrives in the listener set up in
        // initUmVerify.
        if ("1" == loginConfigBean?.resValue) {
            val statusBarHeight = DisplayUtils.getStatusBarHeight()
            vStatusBar.layoutParams.height = statusBarHeight
            umVerifyHelper.checkEnvAvailable(2)
            setStatusBarStyle(true, "")
        } else {
            setStatusBarStyle(false, "")
        }

    }

    private fun initUmVerify() {
        //初始化监听
        umVerifyHelper =
            UMVerifyHelper.getInstance(this, object : UMTokenResultListener {
                // The SDK reports its result as a JSON string, parsed into VerifyBean so its code
                // can be compared.
                override fun onTokenSuccess(result: String?) {
                    val loginBean = Gson().fromJson(result, VerifyBean::class.java)
                    if ("600024" == loginBean.code) {
                        //闪验功能开启成功，开始拉取授权页
                        umVerifyHelper.getLoginToken(this@LoginActivity, 10000)
                    }
                    // Any code other than "600000" falls to the else branch, which hides the SDK
                    // loading indicator and leaves the form in use.
                    if ("600000" == loginBean.code) {
                        // 获取token成功，用token登录
                        requestTokenLogin(loginBean.requestId, loginBean.token)
                    } else {
                        //  获取token失败 默认为账号登录
                        umVerifyHelper.hideLoginLoading()
                    }
                }

                override fun onTokenFailed(result: String?) {
                }

            })
        // The helper is configured after creation: logging off, landscape full screen, the custom
        // authorization UI and then the SDK key.
        umVerifyHelper.setLoggerEnable(false)

        //设置横屏全屏
        umVerifyHelper.keepAuthPageLandscapeFullScreen(true)
        //  设置自定义ui
        configAuthUi()
        //设置秘钥
        umVerifyHelper.setAuthSDKInfo("YOUR_UM_VERIFY_AUTH_SDK_INFO")
    }

    private fun configAuthUi() {
        // The custom authorization page is applied only on API 21 and above; older devices keep
        // the SDK default page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            umVerifyHelper.setAuthUIConfig(
                UMAuthUIConfig.Builder().setAppPrivacyOne(
                    "《乐付刷用户服务协议》",
                    agreementBean?.resValue ?: ""
                )
                    .setAppPrivacyTwo("《乐付刷隐私政策》", privacyBean?.resValue ?: "")
                    .setAppPrivacyColor(ContextCompat.getColor(this, R.color.c_8C98AB), ContextCompat.getColor(this, R.color.c_222222))
                    .setPrivacyState(false).setCheckboxHidden(false).setNavReturnHidden(false)
                    .setSloganText("欢迎使用乐付刷").setSloganTextColor(ContextCompat.getColor(this, R.color.c_8C98AB))
                    .setSwitchAccText("账号登录").setSwitchAccTextColor(ContextCompat.getColor(this, R.color.c_2E80FC))
                    .setStatusBarColor(ContextCompat.getColor(this, R.color.white))
                    .setNavColor(ContextCompat.getColor(this, R.color.white))
                    .setNavTextColor(ContextCompat.getColor(this, R.color.c_222222))
                    .setNavReturnImgDrawable(resources.getDrawable(R.drawable.icon_return_white, null))
                    .setLogBtnText("一键登录/注册").setLogBtnTextColor(ContextCompat.getColor(this, R.color.white))
                    .setLogBtnBackgroundDrawable(resources.getDrawable(R.drawable.bg_blue_4dp, null))
                    .setLogoWidth(DisplayUtils.px2dp(resources.getDimension(R.dimen.w_43dp).toInt()).toInt())
                    .setLogoHeight(DisplayUtils.px2dp(resources.getDimension(R.dimen.w_43dp).toInt()).toInt())
                    .setLogoImgDrawable(resources.getDrawable(R.drawable.icon_logo_login, null))
                    .setCheckedImgDrawable(resources.getDrawable(R.drawable.btn_checked, null))
                    .setLogoHidden(false).setLightColor(true)
                    .setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》").create()
            )
        }
    }

    /**
     * Sends the SDK request id and token along with the app key to the one-tap login endpoint.
     */
    private fun requestTokenLogin(requestId: String, token: String) {
        val params = HashMap<String, Any?>().apply {
            put("requestId", requestId)
            put("umAppkey", "YOUR_UMENG_APPKEY")
            put("token", token)
        }
        showLoading()
        RequestHelper.request(DorreRixNetWork.getDorreRixApi().oneKeyLogin(RequestBodyUtils.mapToRawBody(params)),
            this,
                object : ResponseObserver<ResponseInfo<LoginResult>>(this) {
                    override fun onNext(t: ResponseInfo<LoginResult>) {
                        // The SDK loading indicator is hidden on both a response and an error, so
                        // the authorization page never stays stuck loading. A non-success response
                        // does nothing more here.
                        umVerifyHelper.hideLoginLoading()
                        if (t.isSuccessResult) {
                            try {
                                // Any exception thrown while handling the login data is caught,
                                // and the server message is shown instead.
                                onLoginSuccess(t.data!!)
                            } catch (e: Exception) {
                                showToast("${t.msg}")
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        umVerifyHelper.hideLoginLoading()
                        // The base observer's own error handling still runs after the SDK
                        // indicator is hidden.
                        super.onError(e)
                    }
                }
            )
    }

    /**
     * Checks are ordered, and only the first failure is shown as a toast: empty phone, then a
     * length other than 11 (e.g. "12345"), then an 11-digit number not starting with "1", then
     * empty password, then the unchecked agreement box.
     */
    private fun validateInput(): Boolean {
        val phone = getPhoneInput()
        val password = getPasswordInput()
        return when {
            phone.isEmpty() -> {
                showToast("请输入手机号码")
                false
            }

            phone.length != 11 -> {
                showToast("手机号码输入错误")
                false
            }

            // The length check above has already passed here, so this branch rejects only
            // 11-character numbers with the wrong first digit.
            phone.length == 11 && !phone.startsWith("1") -> {
                showToast("手机号码输入错误")
                false
            }

            password.isEmpty() -> {
                showToast("请输入密码")
                false
            }

            !cvAgree.isChecked -> {
                showToast("需阅读并同意协议")
                false
            }

            else -> true
        }
    }

    private fun submitLogin() {
        // Nothing is sent unless every check in validateInput passes.
        if (!validateInput()) return
        val params = HashMap<String, Any?>().apply {
            put("phone", getPhoneInput())
            put("password", getPasswordInput())
        }
        showLoading()
        RequestHelper.request(DorreRixNetWork.getDorreRixApi().login(RequestBodyUtils.mapToRawBody(params)),
            this,
                object : ResponseObserver<ResponseInfo<LoginResult>>(this) {
                    override fun onNext(t: ResponseInfo<LoginResult>) {
                        if (t.isSuccessResult) {
                            onLoginSuccess(t.data!!)
                        } else {
                            // a refused login (wrong phone or password) tells why
                            showToast(t.msg)
                        }
                    }
                }
            )
    }

    /**
     * Used by both login paths. It stores the token and merchant fields and then navigates; the
     * SDK page is closed and this activity finished only once the main route has arrived.
     */
    fun onLoginSuccess(data: LoginResult) {
        SpUtils.saveToken(data.token)
        SpUtils.putString("MERCHANT_ID", data.id)
        SpUtils.putString("MERCHANT_CODE", data.code)
        // The login name comes from the phone field, not from the response.
        SpUtils.putString("LOGIN_NAME", getPhoneInput())
        SpUtils.putInt("MERCHANT_STATUS", data.status)
        ARouter.getInstance().build("/app/main").navigation(this, object : NavCallback() {
            override fun onArrival(postcard: Postcard) {
                umVerifyHelper.quitLoginPage()
                finish()
            }
        })
    }

    /**
     * Dispatches clicks by view id; ids not listed here are ignored.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.btnLogin -> submitLogin()
            R.id.ivClearPhone -> etPhone.setText("")
            R.id.ivEye -> togglePasswordVisibility()
            R.id.tvRegist -> ARouter.getInstance().build("/app/register").navigation()
            R.id.tvForgetPassword -> ARouter.getInstance().build("/app/forgetPwd").navigation()
        }
    }

    private fun togglePasswordVisibility() {
        if (!passwordVisible) {
            // The branch uses the state before the flip: hidden text becomes visible and the
            // reverse.
            etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        // Moves the cursor back to the end of the text after the transformation is swapped.
        etPassword.setSelection(getPasswordInput().length)
        passwordVisible = !passwordVisible
        etPassword.postInvalidate()
        // The icon is picked from the new state, after the flip above.
        if (passwordVisible) {
            ivEye.setImageResource(R.drawable.login_icon_password_look)
        } else {
            ivEye.setImageResource(R.drawable.login_icon_password_close)
        }
    }

    /**
     * Both getters trim whitespace, so a password of only spaces counts as empty.
     */
    private fun getPhoneInput(): String = etPhone.text.toString().trim()

    private fun getPasswordInput(): String = etPassword.text.toString().trim()

    private fun initAgreementText() {
        val span = SpannableStringBuilder().apply {
            append("我已阅读并同意《乐付刷用户服务协议》、《乐付刷隐私政策》")
            // The first span runs from index 7 to 18, covering the 11 characters of the first
            // bracketed title in the 28-character text.
            setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    // If the config has not arrived yet, tapping the link does nothing.
                    if (agreementBean != null) {
                        ARouter.getInstance().build("/business/commonWeb").withString("path", agreementBean?.resValue)
                            .withString("title", agreementBean?.remark).navigation()
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    // The default link colour and underline are replaced with the red agreement
                    // style.
                    ds.color = ContextCompat.getColor(this@LoginActivity, R.color.c_FE5A5A)
                    ds.isUnderlineText = false
                }
            },
                7,
                18,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            // The second span runs from index 19 to length, which is 28, covering the second
            // bracketed title; index 18, the separator between them, stays plain.
            setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    if (privacyBean != null) {
                        ARouter.getInstance().build("/business/commonWeb").withString("path", privacyBean?.resValue)
                            .withString("title", privacyBean?.remark).navigation()
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(this@LoginActivity, R.color.c_FE5A5A)
                    ds.isUnderlineText = false
                }
            },
                19,
                length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        tvAgreeMsg?.text = span
        tvAgreeMsg?.gravity = Gravity.LEFT
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        tvAgreeMsg.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onBackPressed() {
        // In one-tap mode, back starts the SDK environment check again instead of closing the
        // screen; otherwise back behaves as usual.
        if ("1" == loginConfigBean?.resValue) {
            umVerifyHelper.checkEnvAvailable(2)
        } else {
            super.onBackPressed()
        }
    }

}
