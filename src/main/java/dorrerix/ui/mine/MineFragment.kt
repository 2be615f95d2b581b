/*
 * Drives the merchant's "mine" page. It shows the merchant's data and routes taps on its rows to
 * other screens, dialogs or server requests. onCreate prepares the cache and the update popup, and
 * onViewCreated wires every row to onClick before calling loadData. loadData starts a silent
 * update check, fetches static config into the four bean fields, and observes the cached merchant
 * info so each change re-runs bindMerchantInfo. The beans are read later by the hotline popup and
 * the scan-code row. The logout and close-merge dialogs share one TipDialog field, and a
 * successful merge request refreshes the cache, which redraws the page through the same observer.
 */
package dorrerix.ui.mine

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.galbevo.commonbase.base.BaseFragment
import com.galbevo.commonbase.dialog.TipDialog
import com.galbevo.commonbase.entity.TipMsgBean
import com.galbevo.commonbase.net.RequestHelp
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbase.net.NETWORK_ERROR
import com.galbevo.commonbase.util.AppUtils
import com.galbevo.commonbase.util.DisplayUtils
import com.galbevo.commonbase.util.ImageLoader
import com.galbevo.commonbase.util.MoneyFormatter
import com.galbevo.commonbase.util.SpUtils
import com.galbevo.commonbase.util.TimeUtils
import com.galbevo.commonbase.widget.HcLinearLayout
import com.galbevo.commonbase.widget.HcTextView
import com.galbevo.commonbusiness.cache.AppCache
import com.galbevo.commonbusiness.entity.MerchantInfo
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.StaticCommonBean
import app.module.business.record.ConfigManager
import app.module.business.record.ConfigResult
import app.module.business.record.RequestHelper
import com.galbevo.commonbusiness.util.CustomerService
import com.galbevo.commonbusiness.util.UserDataHelper
import com.galbevo.dorrerix.R
import com.galbevo.dorrerix.entity.UpdateInfo
import com.galbevo.dorrerix.net.DorreRixNetWork
import com.galbevo.dorrerix.ui.main.MainActivity
import com.galbevo.dorrerix.ui.merge.MergeAccountActivity
import com.galbevo.dorrerix.ui.my.AlipayWeixinEnterResultActivity
import com.galbevo.dorrerix.ui.security.SecurityActivity
import com.galbevo.dorrerix.widget.popup.MergeAccountPopup
import com.galbevo.dorrerix.widget.popup.UpdatePopup
import com.umeng.analytics.MobclickAgent
import io.reactivex.disposables.Disposable
import java.util.Date
import java.util.concurrent.TimeUnit

class MineFragment : BaseFragment(), View.OnClickListener {
    /**
     * Built once in onCreate and reused by every showUpdateDialog call, which replaces its info
     * and click listener each time.
     */
    private lateinit var mUpdatePopup: UpdatePopup
    /**
     * Assigned only when a logout or close-merge dialog is built; both dialogs store themselves
     * here.
     */
    private lateinit var mTipDialog: TipDialog
    /**
     * Replaced by each showMergeAccountPopup call; its button listener reads this field when
     * clicked.
     */
    private lateinit var mergeAccountPopup: MergeAccountPopup
    /**
     * Holds the subscription of the most recent update check, set in its onSubscribe.
     */
    private var disposable: Disposable? = null
    /**
     * Its resValue is the text of the scan-code row while the merchant has no scan code; it stays
     * null until a config result arrives.
     */
    private var enterTipBean: StaticCommonBean? = null
    /**
     * Filled from config by loadData and bindMerchantInfo.
     */
    private var hotlineBean: StaticCommonBean? = null

    /**
     * resName and resValue form the service phone row text, and resValue is the number handed to
     * callPhone by the hotline popup.
     */
    private var servicePhoneBean: StaticCommonBean? = null

    /**
     * Its resValue is the whole text of the service time row.
     */
    private var serviceTimeBean: StaticCommonBean? = null

    /**
     * Set in onCreate; its merchant info LiveData is what loadData observes and what onClick reads
     * for the switch state.
     */
    private lateinit var mAppCache: AppCache

    companion object {
        /**
         * Attaches an empty arguments bundle; nothing in this class reads arguments back.
         */
        fun create(): MineFragment {
            val fragment = MineFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Creates the context-only objects before any view exists, so checkUpdate and showUpdateDialog
     * can use mUpdatePopup from the first view onward.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAppCache = AppCache.getInstance()
        mUpdatePopup = UpdatePopup(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //修改状态栏高度
        val statusBarHeight = DisplayUtils.getStatusBarHeight()
        // The layout params are changed before the first layout pass, so the spacer takes the
        // device's status bar height without a separate relayout.
        view.findViewById<View>(R.id.vStatusBar).layoutParams.height = statusBarHeight
        // Every view registered here, 17 in all, has a matching branch in onClick. The SVIP card
        // gets its own listener in bindMerchantInfo instead.
        view.findViewById<RelativeLayout>(R.id.rlSetting).setOnClickListener(this)
        view.findViewById<ConstraintLayout>(R.id.rlSelfInfo).setOnClickListener(this)
        view.findViewById<HcLinearLayout>(R.id.llMerchantInfo).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.llMachineAct).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.llReward).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.llAuthCard).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.rlKefu).setOnClickListener(this)
        view.findViewById<HcTextView>(R.id.tvKfu).setOnClickListener(this)
        view.findViewById<TextView>(R.id.myServicePhone).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.rlIdCard).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.rlLogout).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.rlAliWeixin).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.llSignIn).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.rlNowVersion).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.llMergeInfo).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.imgSwitch).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.rlShop).setOnClickListener(this)
        // Called last because it needs requireView and viewLifecycleOwner, which exist only once
        // the view has been created.
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each call builds a new dialog and overwrites mTipDialog, which is shared with
     * showLogoutPopup.
     */
    fun showCloseMergeAccountPopup() {
        val tipBean = TipMsgBean()
        mTipDialog = TipDialog(context)
        tipBean.tipContent = "确认关闭合并入账？"
        // Only the confirm label is overridden; the cancel button keeps the dialog's own text.
        tipBean.tipSure = "确认关闭"
        mTipDialog.setTipMsg(tipBean)
        mTipDialog.setOnTipClickListener { v ->
            when (v.id) {
                R.id.tipCancel -> mTipDialog.dismiss()

                R.id.tipSure -> {
                    // Confirm sends the request, logs the event and closes the dialog. A
                    // successful reply refreshes merchant info, and the observer in loadData then
                    // redraws the switch.
                    requestCloseMergeAccount()
                    MobclickAgent.onEvent(
                        requireActivity(),
                        "MergerAccountClick",
                        "合并入账关闭"
                    )

                    mTipDialog.dismiss()
                }
            }
        }

        mTipDialog.showPopupWindow()
    }

    /**
     * update is 1 for a manual check from the version row (loading shown, errors toasted, dialog
     * possible) and 0 for the silent check from loadData, which only updates the status text.
     */
    fun checkUpdate(update: Int) {
        if (update == 1) {
            showLoading()
        }

        // The 5-second timeout turns a slow server into an onError call instead of a hanging
        // loading state.
        RequestHelper.request(
            DorreRixNetWork.getDorreRixApi().checkUpdate(RequestHelp.commonParams()).timeout(5, TimeUnit.SECONDS),
            this,
            object : ResponseObserver<ResponseInfo<UpdateInfo>>() {
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                // A failed manual check closes its loading and says so; the silent one stays silent.
                override fun onError(e: Throwable) {
                    hideLoading()
                    if (update == 1) showToast(NETWORK_ERROR)
                }

                override fun onNext(t: ResponseInfo<UpdateInfo>) {
                    // Called for silent checks too, where no loading was shown.
                    hideLoading()
                    if (t.isSuccessResult) {
                        val updateInfo = t.data
                        // Server value 1 goes through the throttle below, and 2 opens the dialog
                        // on every manual check. Any other value marks the app as up to date.
                        when (updateInfo.isUpdate) {
                            1 -> {
                                // This return leaves onNext, so a silent check that finds an
                                // update leaves the version row text as it was.
                                if (update == 0) return
                                requireView().findViewById<TextView>(R.id.tvIsNewVersion).text = null
                                val serverVersion = updateInfo.version
                                // Throttling for optional updates: the dialog opens when the
                                // server version differs from the stored one, or when it is the
                                // same version and TimeUtils.daysBetween for now and the stored
                                // time is above 1. Example: stored version 12 and server version
                                // 13 shows it at once; stored 13 and server 13 shows it only after
                                // that gap. Version and time are written before showing, so the
                                // next check compares against this showing.
                                val storedVersion = SpUtils.getInt("UPDATE_VERSION", 0)
                                val nowTime = Date().time
                                if (serverVersion == storedVersion) {
                                    val lastTime = SpUtils.getLong("UPDATE_TIME", 0L)
                                    val dayGap = TimeUtils.daysBetween(nowTime, lastTime)
                                    if (dayGap > 1) {
                                        SpUtils.putInt("UPDATE_VERSION", serverVersion)
                                        SpUtils.putLong("UPDATE_TIME", nowTime)
                                        showUpdateDialog(updateInfo)
                                    }
                                } else {
                                    SpUtils.putInt("UPDATE_VERSION", serverVersion)
                                    SpUtils.putLong("UPDATE_TIME", nowTime)
                                    showUpdateDialog(updateInfo)
                                }
                            }
                            2 -> {
                                if (update == 0) return
                                requireView().findViewById<TextView>(R.id.tvIsNewVersion).text = null
                                // No stored version or time is read or written here, so this case
                                // is never throttled.
                                showUpdateDialog(t.data)
                            }
                            else -> {
                                // Also reached by the silent check, so the row may already be
                                // unclickable before the user ever taps it.
                                requireView().findViewById<TextView>(R.id.tvIsNewVersion).text =
                                    "已经是最新版本"
                                // With clickable false the row ignores taps even though its
                                // listener stays attached, so checkUpdate(1) can no longer be
                                // started from it.
                                requireView().findViewById<RelativeLayout>(R.id.rlNowVersion).isClickable =
                                    false
                            }
                        }
                    } else {
                        // An unsuccessful result only clears the status text; the loading was
                        // already hidden above.
                        requireView().findViewById<TextView>(R.id.tvIsNewVersion).text = null
                    }
                }
            })
    }

    fun showLogoutPopup() {
        val tipBean = TipMsgBean()
        mTipDialog = TipDialog(context)
        tipBean.tipContent = "确定退出登录"
        mTipDialog.setTipMsg(tipBean)
        mTipDialog.setOnTipClickListener { v ->
            when (v.id) {
                R.id.tipCancel -> mTipDialog.dismiss()

                R.id.tipSure -> {
                    // The logout call and its common params are built before clearUserData runs,
                    // and the login route gets type 1 only after both have started.
                    requestLogout() // 退出登录请求
                    UserDataHelper.clearUserData() // 清除数据信息
                    val postcard = ARouter.getInstance().build("/app/login")
                    postcard.withInt("type", 1) // 退出登录标志
                    postcard.navigation()
                }
            }
        }
        mTipDialog.showPopupWindow()
    }

    fun showMergeAccountPopup() {
        // The listener reads mergeAccountPopup when clicked. By then the assignment after apply
        // has finished, so the lateinit field is set.
        mergeAccountPopup = MergeAccountPopup(requireContext()).apply {
            setButtonClickListener { v ->
                when (v.id) {
                    R.id.btnCancel -> mergeAccountPopup.dismiss()

                    R.id.btnSure -> {
                        // Here the popup closes before the request is sent, unlike the close
                        // dialog, which dismisses after.
                        mergeAccountPopup.dismiss()
                        requestCloseMergeAccount()
                        MobclickAgent.onEvent(
                            requireActivity(),
                            "MergerAccountClick",
                            "合并入账开启"
                        )
                    }
                }
            }
            showPopupWindow()
        }
    }

    fun requestLogout() {
        // Uses the overload without a lifecycle owner; the reply is used only to log the analytics
        // event, whatever its result.
        RequestHelper.request(
            DorreRixNetWork.getDorreRixApi().logout(RequestHelp.commonParams()),
            object : ResponseObserver<ResponseInfo<*>>() {
                override fun onNext(t: ResponseInfo<*>) {
                    MobclickAgent.onEvent(requireActivity(), "LoginOutClick", "退出登录")
                }
            }
        )
    }

    private fun requestCloseMergeAccount() {
        RequestHelper.request(
            DorreRixNetWork.getDorreRixApi().closeMergeMode(RequestHelp.commonParams()),
            this,
            object : ResponseObserver<ResponseInfo<*>>(this) {
                override fun onNext(t: ResponseInfo<*>) {
                    // A result that is not a success shows nothing and leaves the cache as it was.
                    if (t.isSuccessResult) {
                        showToast(t.msg)
                        // Refreshing the shared cache is what updates this page; the observer set
                        // in loadData redraws the switch and the merge row.
                        AppCache.getInstance().refreshMerchantInfo()
                    }
                }
            })
    }

    fun showServiceHotlinePopup() {
        val tipBean = TipMsgBean()
        // A local dialog, so it never replaces mTipDialog.
        val hotlinePopup = TipDialog(requireContext())
        tipBean.tipContent = "确定拨打客服热线吗？"
        hotlinePopup.setTipMsg(tipBean)
        hotlinePopup.setOnTipClickListener { v ->
            when (v.id) {
                R.id.tipCancel -> hotlinePopup.dismiss()

                R.id.tipSure -> {
                    // Read when confirm is clicked, not when the popup opens. Before config
                    // arrives this is null and callPhone gets a null number.
                    val phone = getServicePhoneBean()
                    MoneyFormatter.callPhone(phone?.resValue, requireActivity())
                    hotlinePopup.dismiss()
                }
            }
        }
        hotlinePopup.showPopupWindow()
    }


    /**
     * Runs once per view creation from onViewCreated. The static config callback may arrive after
     * it has returned.
     */
    fun loadData() {
        // The silent check runs first; its reply can arrive before or after the config and
        // merchant info.
        checkUpdate(0)
        // 静态配置
        ConfigManager.getConfig(object : ConfigManager.ConfigCallback {
            override fun onResult(config: ConfigResult) {
                // Only this callback fills the phone and time beans; bindMerchantInfo refreshes
                // just the enter tip and hotline.
                setEnterTipBean(config.getWxAliEnterTip())
                setHotlineBean(config.getHotline())
                setServicePhoneBean(config.getServicePhone())
                setServiceTimeBean(config.getServiceTime())
                // The rows show the beans once the config has them, at once when it is cached.
                view?.findViewById<TextView>(R.id.myServicePhone)?.text =
                    "${servicePhoneBean?.resName}：${servicePhoneBean?.resValue}"
                view?.findViewById<TextView>(R.id.myServiceTime)?.text =
                    "${serviceTimeBean?.resValue}"
            }
        })
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and a
        // recreated view gets a new one. LiveData passes an already cached value to it right away.
        mAppCache.getMerchantInfo().observe(viewLifecycleOwner, object : Observer<MerchantInfo?> {
            override fun onChanged(merchantInfo: MerchantInfo?) {
                if (merchantInfo != null) {
                    bindMerchantInfo(merchantInfo)
                    // Accounts with exactly this phone value lose the reward row. Nothing here
                    // makes the row visible again if a later value has another phone.
                    if (merchantInfo.phone == "19900000000") {
                        requireView().findViewById<LinearLayout>(R.id.llReward).visibility = View.GONE
                    }
                    // The shop row appears as soon as any merchant info is bound and is not hidden
                    // again here.
                    requireView().findViewById<RelativeLayout>(R.id.rlShop).visibility =
                        View.VISIBLE
                    // isSettleEntryOpen sets both the switch icon and the merge detail row;
                    // onClick reads the same flag to choose which popup to open.
                    if (merchantInfo.isSettleEntryOpen) {
                        requireView().findViewById<ImageView>(R.id.imgSwitch)
                            .setImageResource(R.drawable.ic_mine_switch_on)
                        requireView().findViewById<LinearLayout>(R.id.llMergeInfo).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.imgSwitch)
                            .setImageResource(R.drawable.ic_mine_switch_off)
                        requireView().findViewById<LinearLayout>(R.id.llMergeInfo).visibility =
                            View.GONE
                    }
                }
            }
        }
        )
        requireView().findViewById<TextView>(R.id.tvVersionName).text = "当前版本（V${AppUtils.getVersionName()}）"
        // Compares the stored login name with the same literal used for the reward row and hides
        // the merge section for that account.
        if (SpUtils.getString("LOGIN_NAME") == "19900000000") {
            requireView().findViewById<RelativeLayout>(R.id.rlMerge).visibility = View.GONE
        }
    }

    fun setServicePhoneBean(servicePhoneBean: StaticCommonBean?) {
        this.servicePhoneBean = servicePhoneBean
    }

    /**
     * Read by the hotline popup when its confirm button is clicked.
     */
    fun getServicePhoneBean(): StaticCommonBean? {
        return servicePhoneBean
    }

    fun setServiceTimeBean(serviceTimeBean: StaticCommonBean?) {
        this.serviceTimeBean = serviceTimeBean
    }

    fun setEnterTipBean(enterTipBean: StaticCommonBean?) {
        this.enterTipBean = enterTipBean
    }

    private fun setHotlineBean(hotlineBean: StaticCommonBean?) {
        this.hotlineBean = hotlineBean
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The header block and the merchant info row open the same route and log the same
            // event.
            R.id.llMerchantInfo, R.id.rlSelfInfo -> {
                MobclickAgent.onEvent(requireActivity(), "MerchantInfoClick", "商户信息")
                ARouter.getInstance().build("/app/merchantInfo").navigation()
            }

            // Until bindMerchantInfo runs this row is still clickable; afterwards it is clickable
            // only when isHaveScanCode is true.
            R.id.rlAliWeixin -> startActivity(
                Intent(
                    requireContext(),
                    AlipayWeixinEnterResultActivity::class.java
                )
            )

            R.id.rlLogout -> showLogoutPopup()
            R.id.rlKefu, R.id.tvKfu -> {
                MobclickAgent.onEvent(requireActivity(), "ServiceCenter", "在线客服")
                CustomerService.openOnlineService()

            }

            R.id.myServicePhone -> {
                showServiceHotlinePopup()
            }

            R.id.llMachineAct -> {
                MobclickAgent.onEvent(requireActivity(), "ActDetailClick", "机具活动")
                ARouter.getInstance().build("/machine/actDetail").navigation()
            }

            R.id.imgSwitch -> {
                // The cached value is read at tap time. Null info counts as closed, so the tap
                // opens the merge-account popup.
                val merchantInfo = AppCache.getInstance().getMerchantInfo().value
                if (merchantInfo?.isSettleEntryOpen == true) {
                    showCloseMergeAccountPopup()
                } else {
                    showMergeAccountPopup()
                }
            }

            R.id.llMergeInfo -> {
                MobclickAgent.onEvent(requireActivity(), "MergerAccountClick", "合并入账")
                startActivity(Intent(requireActivity(), MergeAccountActivity::class.java))
            }

            R.id.rlIdCard -> {
                MobclickAgent.onEvent(requireActivity(), "RenewIdCardClick", "更新身份证")
                ARouter.getInstance().build("/auth/renew/card").navigation()
            }

            // 磁条卡入网
            R.id.llAuthCard -> {
                ARouter.getInstance().build("/auth/magneticCard").navigation()
            }

            R.id.rlSetting -> { //设置
                startActivity(Intent(requireActivity(), SecurityActivity::class.java))
            }


            R.id.llSignIn -> {
                MobclickAgent.onEvent(requireActivity(), "SettlementCardClick", "结算卡管理")
                ARouter.getInstance().build("/auth/settlementCard").navigation()
            }

            R.id.llReward -> {
                MobclickAgent.onEvent(requireActivity(), "TradeRewardClick", "我的奖励")
                ARouter.getInstance().build("/trade/reward").navigation()
            }

            R.id.rlNowVersion -> {
                // Manual check; after a reply saying the app is up to date, the row no longer
                // responds.
                checkUpdate(1)
            }

            R.id.rlShop -> {
                ARouter.getInstance().build("/auth/business/shop").navigation()
            }

        }
    }

    fun bindMerchantInfo(merchantInfo: MerchantInfo) {
        // An empty name leaves the previous name text in place, and the same holds for the
        // merchant code below.
        if (!merchantInfo.realName.isNullOrEmpty()) {
            showRealName(
                merchantInfo.realName,
                merchantInfo.isOpenVip,
                merchantInfo.isSuperVip
            )
        }

        if (!merchantInfo.code.isNullOrEmpty()) {
            view?.findViewById<TextView>(R.id.tvMerNo)?.text =
                "商户号：${merchantInfo.code}"
        }
        //商户头像
        ImageLoader.loadImage(
            merchantInfo.avatarImgUrl,
            requireView().findViewById<ImageView>(R.id.ivHead),
            R.drawable.ic_mine_default_head
        )

        //是否入驻
        if (merchantInfo.isHaveScanCode) {
            requireView().findViewById<TextView>(R.id.tvIsEnter).text = "已入驻"
            requireView().findViewById<TextView>(R.id.tvWxAliEnter).visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.ivWxAliArrow).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvIsEnter).text = "未入驻"
            // Uses whatever enterTipBean holds now. The config fetch at the end of this method
            // only changes what the next bind will show.
            requireView().findViewById<TextView>(R.id.tvWxAliEnter).text =
                enterTipBean?.resValue
            requireView().findViewById<ImageView>(R.id.ivWxAliArrow).visibility =
                View.GONE
        }

        //是否入网
        requireView().findViewById<LinearLayout>(R.id.rlAliWeixin)
            .isClickable = merchantInfo.isHaveScanCode
        requireView().findViewById<ImageView>(R.id.ivWxAliArrow).visibility =
            if (merchantInfo.isHaveScanCode) View.VISIBLE else View.GONE

        // isOpenVip shows the card, and isSuperVip picks active or purchase text. isHistoryOpenVip
        // then chooses the renew label over the open label.
        if (merchantInfo.isOpenVip) {// svip入口卡片
            requireView().findViewById<RelativeLayout>(R.id.rlSvipCard).visibility =
                View.VISIBLE
            if (merchantInfo.isSuperVip) {
                requireView().findViewById<TextView>(R.id.tvSvipTip).text = "SVIP生效中"
                requireView().findViewById<TextView>(R.id.tvSvipTip2).text = "查看我的权益"
                requireView().findViewById<ImageView>(R.id.ivRightArrow).visibility =
                    View.VISIBLE
                requireView().findViewById<HcTextView>(R.id.tvOpenSvip).visibility =
                    View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvSvipTip).text = "开通SVIP，享超低费率"
                requireView().findViewById<TextView>(R.id.tvSvipTip2).text = ""
                requireView().findViewById<ImageView>(R.id.ivRightArrow).visibility =
                    View.GONE
                requireView().findViewById<HcTextView>(R.id.tvOpenSvip).visibility =
                    View.VISIBLE
                if (merchantInfo.isHistoryOpenVip) //是否开通过VIP
                {
                    requireView().findViewById<HcTextView>(R.id.tvOpenSvip).text = "立即续费"
                } else {
                    requireView().findViewById<HcTextView>(R.id.tvOpenSvip).text =
                        "立即开通"
                }
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlSvipCard).visibility =
                View.GONE
        }

        // Set again on every bind. The cast needs the host activity to be MainActivity, otherwise
        // the tap throws ClassCastException.
        requireView().findViewById<RelativeLayout>(R.id.rlSvipCard).setOnClickListener {
            (activity as MainActivity).selectVipTab()
        }

        // Refreshes only the enter tip and hotline beans; none of the views above are redrawn from
        // this result.
        ConfigManager.getConfig(object : ConfigManager.ConfigCallback {
            override fun onResult(config: ConfigResult) {
                setEnterTipBean(config.getWxAliEnterTip())
                setHotlineBean(config.getHotline())
            }
        })
    }

    fun showRealName(realName: String?, isOpenVip: Boolean, isSuperVip: Boolean) {
        // The name is embedded in HTML as it comes from formatName, so any markup characters in it
        // are parsed by fromHtml.
        var realNameStr = MoneyFormatter.formatName(realName).toString()
        if (isOpenVip) {
            // The img src is the drawable's resource id written as a decimal number; the
            // ImageGetter below parses it back with toInt.
            realNameStr += "<img src='${if (isSuperVip) R.drawable.ic_svip_user_name else R.drawable.ic_vip_user_name}'>"
        }
        requireView().findViewById<TextView>(R.id.tvName).text = HtmlCompat.fromHtml(
            realNameStr,
            HtmlCompat.FROM_HTML_MODE_COMPACT,
            object : Html.ImageGetter {
                override fun getDrawable(s: String): Drawable? {
                    val drawable = ContextCompat.getDrawable(requireContext(), s.toInt()) ?: return null
                    // Bounds are the minimum size plus 6 pixels of height. Example: a 40 by 20
                    // drawable gets bounds 0, 0, 40, 26, which stretches it slightly taller next
                    // to the name.
                    drawable.setBounds(
                        0,
                        0,
                        drawable.minimumWidth,
                        drawable.minimumHeight + 6
                    )
                    return drawable
                }
            },
            null
        )
    }

    fun showUpdateDialog(info: UpdateInfo) {
        mUpdatePopup.setUpdateInfo(info)
        // Replaces the previous listener, so the update button always opens the downloadUrl of the
        // info passed to this call.
        mUpdatePopup.setUpdateClickListener { v ->
            when (v?.id) {
                R.id.btnCancel -> mUpdatePopup.dismiss()

                R.id.btnUpdate -> openUrl(info.downloadUrl)
            }
        }
        mUpdatePopup.showPopupWindow()
    }

    private fun openUrl(url: String) {
        // If no app can handle the URL, startActivity throws ActivityNotFoundException and
        // closePage is not reached.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        closePage()
    }
}
