package com.galbevo.auth.ui

import android.content.Intent
import android.os.Bundle
import app.auth.business.BankCardStepFragment
import app.auth.business.MerchantBusinessFragment
import app.module.business.record.RequestHelper
import com.galbevo.auth.R
import com.galbevo.auth.entity.StepResult
import com.galbevo.auth.event.AuthEvent
import com.galbevo.auth.net.AuthNetWork
import com.galbevo.auth.widget.AuthTopIndicator
import com.galbevo.commonbase.base.BaseActivity
import com.galbevo.commonbase.net.RequestHelp
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbusiness.cache.AppCache
import com.galbevo.commonbusiness.entity.ResponseInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Merchant onboarding (/auth/main): the business step (1), then the bank card step (2), under the
 * step indicator, filled from the data saved so far; the preview follows the last step.
 */
class AuthMainActivity : BaseActivity() {
    private val businessFragment = MerchantBusinessFragment.newInstance()
    private val bankCardFragment = BankCardStepFragment.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_activity_main)
        setTitleBar(true, "商户认证")
        supportFragmentManager.beginTransaction()
            .add(R.id.flContent, businessFragment)
            .add(R.id.flContent, bankCardFragment)
            .commitNow()
        showStep(1)
        EventBus.getDefault().register(this)
        loadStepResult()
    }

    private fun showStep(step: Int) {
        findViewById<AuthTopIndicator>(R.id.indicator).setStep(step)
        val transaction = supportFragmentManager.beginTransaction()
        if (step == 1) transaction.show(businessFragment) else transaction.hide(businessFragment)
        if (step == 2) transaction.show(bankCardFragment) else transaction.hide(bankCardFragment)
        transaction.commitNow()
    }

    private fun loadStepResult() {
        RequestHelper.request(AuthNetWork.getAuthApi().getStepResult(RequestHelp.commonParams()), this,
            object : ResponseObserver<ResponseInfo<StepResult>>(this) {
                override fun onNext(t: ResponseInfo<StepResult>) {
                    if (!t.isSuccessResult) return
                    businessFragment.showStepOne(t.data.stepOneExt, t.data.merchantType)
                    bankCardFragment.fillData(t.data.stepTwo)
                    t.data.stepOne?.let { bankCardFragment.setRealName(it.realName) }
                }
            })
    }

    /** A step done shows the next one; back from the first step held here leaves onboarding. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthEvent(event: AuthEvent) {
        when {
            event.action == 0 -> showStep(event.step + 1)
            event.step > 1 -> showStep(event.step - 1)
            else -> finish()
        }
    }

    /** The bank card, the last step, is saved: the preview follows. */
    fun onBankCardSubmitted(submitted: Boolean) {
        if (submitted) startActivityForResult(Intent(this, PreviewActivity::class.java), REQUEST_PREVIEW)
    }

    /** The server no longer takes onboarding data (the merchant's audit state moved on). */
    fun onAuthStatusChanged() {
        AppCache.getInstance().refreshMerchantInfo()
        finish()
    }

    /** Whether the shop photos are required whatever the merchant type. */
    fun isShopInfoRequired(): Boolean =
        AppCache.getInstance().merchantInfo.value?.isForceUpdateCompany3Pictures == true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // submitted for audit: the result page shows instead
        if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK) finish()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        const val REQUEST_PREVIEW = 100
    }
}
