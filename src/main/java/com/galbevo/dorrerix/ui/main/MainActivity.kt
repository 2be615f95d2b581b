/*
 * Hosts a four-tab screen that swaps Home, VIP, Message and Mine fragments inside flContainer and
 * reacts to cached merchant state. onCreate builds the fragments, then the dialogs, then the
 * merchant-info observer, in that order, because the dialogs and observer use homeFragment and the
 * llVip view. Merchant info arrives as LiveData from AppCache, and updateMerchantInfo turns its
 * status and expiry codes into dialogs, home updates or VIP tab visibility. Tab changes come from
 * clicks, EventBus messages, restored state and new intents. All of them end in the same select
 * methods, which share selectedIndex and currentFragment to keep the shown fragment and tab
 * highlighting in step.
 */
package com.galbevo.dorrerix.ui.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import app.crash.CrashHandler
import app.home.ui.HomeFragment
import com.galbevo.commonbase.base.BaseActivity
import com.galbevo.commonbase.util.AppUtils
import com.galbevo.commonbase.util.LogUtils
import com.galbevo.commonbase.util.SpUtils
import com.galbevo.commonbusiness.cache.AppCache
import com.galbevo.commonbusiness.entity.MerchantInfo
import com.galbevo.commonbusiness.event.MessageEvent
import com.galbevo.commonbusiness.util.UserDataHelper
import app.module.business.record.ConfigResult
import com.galbevo.commonbusiness.widget.CommonDialog
import com.galbevo.dorrerix.R
import dorrerix.ui.message.MessageFragment
import dorrerix.ui.mine.MineFragment
import app.svip.ui.SvipFragment
import com.galbevo.dorrerix.widget.dialog.AuthStatusDialog
import com.galbevo.dorrerix.widget.dialog.BindDialog
import com.galbevo.dorrerix.widget.dialog.VipDialog

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader

import kotlinx.android.synthetic.main.activity_main_lepay.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), MainView {
    /**
     * The fragment now shown in flContainer. switchFragment compares against it by identity and
     * hides it, so it has to follow every committed tab switch.
     */
    private var currentFragment: Fragment? = null
    /**
     * Highlighted tab: 0 Home, 1 VIP, 2 Message, 3 Mine. It starts at 0 to match the Home fragment
     * added first, and onSaveInstanceState stores it under selectIndex.
     */
    private var selectedIndex: Int = 0
    private var bindDialog: BindDialog? = null
    private var vipDialog: VipDialog? = null
    private var loadingDialog: CommonDialog? = null
    private var renewCardDialog: CommonDialog? = null
    private var isOpenVip = false
    /**
     * Time in milliseconds of the last back press that showed the exit hint. Because it starts at
     * 0, the first press always shows the hint.
     */
    private var lastBackPressTime: Long = 0

    /**
     * These are created on a fresh start or recovered by tag after recreation. The select methods
     * dereference them with !!, so initFragments must run before any tab is selected.
     */
    private var homeFragment: Fragment? = null
    private var vipFragment: Fragment? = null
    private var messageFragment: Fragment? = null
    private var myFragment: Fragment? = null

    private var presenter: MainPresenter? = null
    /**
     * Kept so that the next onNewIntent can remove it before adding its replacement, which leaves
     * at most one such observer attached.
     */
    private var newIntentObserver: Observer<MerchantInfo?>? = null
    /**
     * Assigned in onCreate before initFragments. selectTab and onClick read it, so reaching them
     * earlier would throw for an uninitialized lateinit.
     */
    lateinit var mAppCache: AppCache

    private fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Two presses within 2000 ms close the activity. For example, presses at 10000 and 11500 ms
     * finish it. A second press at 12500 ms would be over the limit, so it only shows the hint
     * again and restarts the window.
     */
    private fun handleBackPress() {
        val currentPressTime = System.currentTimeMillis()
        if (currentPressTime - lastBackPressTime > 2 * 1000) {
            Toast.makeText(applicationContext, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentPressTime
        } else {
            finish()
        }
    }

    private fun initDialogs() {
        // The cancel button only dismisses the dialog. The confirm button, set just below, chooses
        // between the auth route and a location request.
        loadingDialog = CommonDialog(this).apply {
            setCancelButton {
                loadingDialog?.dismiss()
            }
        }
        loadingDialog?.setConfirmButton {
            // If fine location is granted, the user goes to the /auth/main route. Otherwise
            // HomeFragment is asked to start locating, with true passed to it.
            if (isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ARouter.getInstance().build("/auth/main").navigation()
            } else {
                (homeFragment as HomeFragment).startLocation(true)
            }
            loadingDialog?.dismiss()
        }
        bindDialog = BindDialog(this)
    }

    private fun initFragments(savedInstanceState: Bundle?) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // A null bundle means a fresh start. All four fragments are created, but only Home is
        // added; the others are added by switchFragment the first time they are selected.
        if (savedInstanceState == null) {
            homeFragment = HomeFragment.newInstance()
            messageFragment = MessageFragment.newInstance()
            myFragment = MineFragment.create()
            vipFragment = SvipFragment.newInstance()
            currentFragment = homeFragment
            fragmentTransaction.add(R.id.flContainer, homeFragment!!, HomeFragment::class.java.name)
            fragmentTransaction.commit()
        } else {
            // After recreation the fragment manager restores added fragments itself, so they are
            // found by the class-name tag that switchFragment used. A missing tag means that tab
            // was never opened, so a new, not yet added instance is made.
            homeFragment = supportFragmentManager.findFragmentByTag(HomeFragment::class.java.name) ?: HomeFragment.newInstance()
            vipFragment = supportFragmentManager.findFragmentByTag(SvipFragment::class.java.name) ?: SvipFragment.newInstance()
            messageFragment = supportFragmentManager.findFragmentByTag(MessageFragment::class.java.name) ?: MessageFragment.newInstance()
            myFragment = supportFragmentManager.findFragmentByTag(MineFragment::class.java.name) ?: MineFragment.create()
            // currentFragment restarts at Home and selectedIndex is still 0. Restoring index 0
            // therefore does nothing, while any other saved index hides Home and shows the
            // restored tab.
            currentFragment = homeFragment
            selectTab(savedInstanceState.getInt("selectIndex"))
        }
    }

    private fun initMerchantInfo() {
        // The isOpenVip extra can only reveal llVip here. Later merchant updates may show or hide
        // it again.
        isOpenVip = intent.getBooleanExtra("isOpenVip", false)
        if (isOpenVip) {
            llVip.visibility = View.VISIBLE
        }
        // Observes the cached merchant info for this activity's lifecycle. Null values are
        // skipped, and each non-null value goes to updateMerchantInfo.
        mAppCache.getMerchantInfo().observe(this, Observer<MerchantInfo?> { t ->
            t?.let {
                updateMerchantInfo(it)
            }
        })
        AuthStatusDialog(this)
    }

    /**
     * Reads the file as UTF-8 and puts a semicolon after each line, so lines a and b give "a;b;".
     * A directory or a missing file yields the empty string. A read error returns whatever was
     * gathered before it. Both failures are logged under the TestFile tag.
     */
    fun readFileContent(fileName: String?): String {
        val file = File(fileName)
        var content = ""
        if (file.isDirectory) {
            return content
        } else {
            try {
                val inputStream = FileInputStream(file)
                val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    content += line + ";"
                }
                inputStream.close()
            } catch (e: FileNotFoundException) {
                Log.d("TestFile", "The File doesn't not exist.")
            } catch (e: IOException) {
                Log.d("TestFile", e.message!!)
            }
        }
        return content
    }

    /**
     * Status id 100 opens the loading dialog. Ids 200 and 300 pass the id on to HomeFragment.
     * Every other id goes through binding, VIP visibility and card-expiry handling.
     */
    override fun updateMerchantInfo(merchantInfo: MerchantInfo) {
        when (merchantInfo.status.id) {
            // The comparison with false is also false while loadingDialog is null, so no dialog
            // opens before initDialogs has run, and an already showing one is not reopened.
            100 -> if (loadingDialog?.isShowing() == false) loadingDialog?.showPopupWindow()
            200, 300 -> if (homeFragment != null) (homeFragment as HomeFragment).updateHomeMaterial(merchantInfo.status.id)
            else -> {
                // An unbound merchant gets the bind dialog and a hidden VIP tab. A bound merchant
                // shows the VIP tab only when isOpenVip is set. In every case vipDialog is
                // non-null after this block, ready for EventBus type 3.
                if (!merchantInfo.isBind) {
                    if (bindDialog?.isShowing() == false) {
                        bindDialog?.showPopupWindow()
                    }
                    llVip.visibility = View.GONE
                } else {
                    if (merchantInfo.isOpenVip) {
                        vipDialog = VipDialog(this)
                        llVip.visibility = View.VISIBLE
                    } else {
                        llVip.visibility = View.GONE
                    }
                }
                if (vipDialog == null) {
                    vipDialog = VipDialog(this)
                }

                // expirateStatus 200 checks against a 15-day threshold and 300 against a 3-day
                // one. Any other value shows no renewal dialog.
                when (merchantInfo.expirateStatus) {
                    200 -> {
                        showExpireDialog(15, merchantInfo.expirateRemark)
                    }
                    300 -> {
                        showExpireDialog(3, merchantInfo.expirateRemark)
                    }
                }
            }
        }
    }

    /**
     * The renewal dialog appears only when diff reaches minDay. With no stored MERCHANT_ID_CARD,
     * diff equals minDay, so the first check always shows it. After that, diff comes from
     * AppUtils.calculate on the current and stored ids; for example, a result of 10 against minDay
     * 15 shows nothing.
     */
    private fun showExpireDialog(minDay: Long, content: String?) {
        // Built once and reused, so repeated merchant updates reconfigure the same dialog
        // instance.
        if (renewCardDialog == null) {
            renewCardDialog = CommonDialog(this)
        }
        val deviceId = AppUtils.deviceId()
        val spId = SpUtils.getString("MERCHANT_ID_CARD")
        val diff = if (spId.isNullOrEmpty()) {
            minDay
        } else {
            AppUtils.calculate(deviceId, spId)
        }
        if (diff >= minDay) {
            renewCardDialog?.showSingleButton()
            renewCardDialog?.setContent(content)
            renewCardDialog?.setSingleButton("确定") {
                // Storing the current device id here is what moves later checks from the empty-id
                // default onto AppUtils.calculate.
                SpUtils.putString("MERCHANT_ID_CARD", deviceId)
                ARouter.getInstance().build("/auth/renew/card").navigation()
                renewCardDialog?.dismiss()
            }
            renewCardDialog?.showPopupWindow()
        }
    }

    /**
     * Switching to the fragment already shown does nothing. Otherwise the old fragment is hidden
     * rather than removed, so its view and state survive. A fragment not yet added is added under
     * its class-name tag, which initFragments relies on to find it after recreation.
     */
    private fun switchFragment(
        fragmentFrom: Fragment,
        fragmentTo: Fragment
    ) {
        val fragmentTag = fragmentTo::class.java.name
        if (currentFragment !== fragmentTo) {
            currentFragment = fragmentTo
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            if (!fragmentTo.isAdded) {
                fragmentTransaction.hide(fragmentFrom)
                fragmentTransaction.add(R.id.flContainer, fragmentTo, fragmentTag)
                fragmentTransaction.commit()
            } else {
                fragmentTransaction.hide(fragmentFrom)
                fragmentTransaction.show(fragmentTo)
                fragmentTransaction.commit()
            }
        }
    }

    /**
     * The selectedIndex guard makes repeated taps a no-op. This passes false to setStatusBarDark
     * and repaints all four tab icons and labels from resource ids so that only Home appears
     * selected.
     */
    private fun selectHomeTab() {
        if (selectedIndex != 0) {
            selectedIndex = 0
            switchFragment(currentFragment!!, homeFragment!!)
            setStatusBarDark(false)
            ivHome.setImageResource(2131231229)
            txtHome.setTextColor(resources.getColor(2131099835))
            ivVip.setImageResource(2131231234)
            txtVip.setTextColor(resources.getColor(2131099780))
            ivMsg.setImageResource(2131231230)
            txtMsg.setTextColor(resources.getColor(2131099780))
            ivMy.setImageResource(2131231232)
            txtMy.setTextColor(resources.getColor(2131099780))
        }
    }

    /**
     * Public, unlike the other select methods, but it follows the same pattern for index 1.
     */
    fun selectVipTab() {
        if (selectedIndex != 1) {
            selectedIndex = 1
            switchFragment(currentFragment!!, vipFragment!!)
            setStatusBarDark(false)
            ivHome.setImageResource(2131231228)
            txtHome.setTextColor(resources.getColor(2131099780))
            ivVip.setImageResource(2131231235)
            txtVip.setTextColor(resources.getColor(2131099770))
            ivMsg.setImageResource(2131231230)
            txtMsg.setTextColor(resources.getColor(2131099780))
            ivMy.setImageResource(2131231232)
            txtMy.setTextColor(resources.getColor(2131099780))
        }
    }

    /**
     * Same pattern for index 2. It passes true to setStatusBarDark, as the Mine tab does.
     */
    private fun selectMessageTab() {
        if (selectedIndex != 2) {
            selectedIndex = 2
            switchFragment(currentFragment!!, messageFragment!!)
            setStatusBarDark(true)
            ivHome.setImageResource(2131231228)
            txtHome.setTextColor(resources.getColor(2131099780))
            ivVip.setImageResource(2131231234)
            txtVip.setTextColor(resources.getColor(2131099780))
            ivMsg.setImageResource(2131231231)
            txtMsg.setTextColor(resources.getColor(2131099835))
            ivMy.setImageResource(2131231232)
            txtMy.setTextColor(resources.getColor(2131099780))
        }
    }

    private fun selectMyTab() {
        if (selectedIndex != 3) {
            selectedIndex = 3
            switchFragment(currentFragment!!, myFragment!!)
            setStatusBarDark(true)
            ivHome.setImageResource(2131231228)
            txtHome.setTextColor(resources.getColor(2131099780))
            ivVip.setImageResource(2131231234)
            txtVip.setTextColor(resources.getColor(2131099780))
            ivMsg.setImageResource(2131231230)
            txtMsg.setTextColor(resources.getColor(2131099780))
            ivMy.setImageResource(2131231233)
            txtMy.setTextColor(resources.getColor(2131099835))
        }
    }

    /**
     * Maps an index to a select method. While the cached merchant status id is 100, index 2 opens
     * the /auth/main route instead, matching the llMsg click. Indexes outside 0 to 3 are ignored.
     */
    override fun selectTab(tabIndex: Int) {
        when (tabIndex) {
            0 -> selectHomeTab()
            1 -> selectVipTab()
            2 -> {
                val merchantInfo = mAppCache.getMerchantInfo().value
                if (merchantInfo != null && merchantInfo.status?.id == 100) {
                    ARouter.getInstance().build("/auth/main").navigation()
                } else {
                    selectMessageTab()
                }
            }
            3 -> selectMyTab()
        }
    }

    /**
     * Handles clicks by view id. Only llHome, llVip, llMsg and llMy are handled; any other id does
     * nothing.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.llHome -> {
                selectHomeTab()
            }
            R.id.llVip -> {
                selectVipTab()
            }
            R.id.llMsg -> {
                val merchantInfo = mAppCache.getMerchantInfo().value
                if (merchantInfo != null && merchantInfo.status?.id == 100) {
                    ARouter.getInstance().build("/auth/main").navigation()
                } else {
                    selectMessageTab()
                }
            }
            R.id.llMy -> {
                selectMyTab()
            }
        }
    }

    /**
     * Registers with EventBus first. mAppCache is set before initFragments because a restored tab
     * index calls selectTab, which can read it. initDialogs precedes initMerchantInfo so the
     * observer's first value can already show loadingDialog or bindDialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(2131492904)
        setStatusBarDark(false)
        mAppCache = AppCache.getInstance()
        initFragments(savedInstanceState)
        initDialogs()
        initMerchantInfo()

        // When CrashHandler returns a crash file, its path, joined content and byte length are
        // logged under CrashManager.
        val crashFile = CrashHandler.instance.getCrashFile()
        if (crashFile != null) {
            LogUtils.log("CrashManager", crashFile.path)
            LogUtils.log("CrashManager", readFileContent(crashFile.path))
            LogUtils.log("CrashManager", crashFile.length().toString())
        }
    }

    /**
     * Unregisters before super.onDestroy, pairing the register call in onCreate.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Back is consumed here: the method returns false without calling super, so only
     * handleBackPress decides whether to finish. All other keys go to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress()
        } else {
            return super.onKeyDown(keyCode, event)
        }
        return false
    }

    /**
     * Delivered on the main thread, so views and fragments can be touched directly. Type 1 carries
     * a tab index as Int. Types 2, 3 and 4 show the bind, VIP and loading dialogs, 20 refreshes
     * the VIP fragment, 40 closes the activity, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.type) {
            1 -> {
                selectTab(event.data as Int)
            }
            2 -> {
                bindDialog?.showPopupWindow()
            }
            3 -> {
                vipDialog?.showPopupWindow()
            }
            4 -> {
                loadingDialog?.showPopupWindow()
            }
            20 -> {
                if (vipFragment != null) {
                    (vipFragment as SvipFragment).autoRefresh()
                }
            }
            40 -> {
                finish()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Besides updating merchant state, this observer refreshes HomeFragment whenever a
        // non-null value arrives. It replaces the one an earlier intent added.
        newIntentObserver?.let { mAppCache.getMerchantInfo().removeObserver(it) }
        newIntentObserver = Observer<MerchantInfo?> { t ->
            t?.let {
                updateMerchantInfo(it)
                if (homeFragment != null) {
                    (homeFragment as HomeFragment).refresh()
                }
            }
        }
        mAppCache.getMerchantInfo().observe(this, newIntentObserver!!)

        // The default of -1 means no tab change. A true notice extra selects tab 2 afterwards, so
        // it wins when both extras are set.
        val pageIndex = intent.getIntExtra("toPage", -1)
        if (pageIndex != -1) {
            selectTab(pageIndex)
        }

        val openNotice = intent.getBooleanExtra("notice", false)

        if (openNotice) {
            selectTab(2)
        }

        // Type 1 clears the config result and user data and routes to the login screen, then
        // closes this activity.
        if (intent.getIntExtra("type", 0) == 1) {
            ConfigResult.clear()
            UserDataHelper.clearUserData()
            ARouter.getInstance().build("/app/login").navigation()
            finish()
        }
    }

    /**
     * Saves the tab index that initFragments reads back after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("selectIndex", selectedIndex)
    }
}
