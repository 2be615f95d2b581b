/*
 * Drives the merchant home screen: it fills banners, icons, notices and service details handed
 * over through the HomeView callbacks, reflects merchant status from the shared AppCache merchant
 * info, and sends taps to other screens by ARouter path. onCreate builds the presenter and the
 * cache reference. onViewCreated wires the icon grid, click listeners and pull-to-refresh, asks
 * the presenter for data and observes merchant info, and that observer can call loadAuthState,
 * which fills merchantState. Those two fields gate later actions: merchantState through
 * checkAuthPassed, and merchantInfo together with a stored login name through the banner, notice
 * and icon filters. Location goes through a privacy dialog, a runtime permission request and a
 * LocationService2 tied to the view lifecycle, and stored preference flags remember the user's
 * earlier answers.
 */
package app.home.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galbevo.auth.net.AuthNetWork
import com.galbevo.commonbase.dialog.PrivacyDialog
import com.galbevo.commonbase.dialog.TipDialog
import com.galbevo.commonbase.net.RequestHelp
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbase.util.MoneyFormatter
import com.galbevo.commonbase.util.SpUtils
import app.client.business.adapter.BannerAdapter
import com.galbevo.commonbusiness.cache.AppCache
import app.module.business.record.ConfigManager
import app.module.business.record.ConfigResult
import com.galbevo.commonbusiness.util.CustomerService
import app.module.business.record.RequestHelper
import svip.adapter.IconAdapter
import app.client.main.util.patch.PatchManager
import app.client.main.widget.popup.AccountSetupPopup
import app.client.main.widget.popup.AnomalyTipPopup
import com.galbevo.dorrerix.widget.dialog.AuthStatusDialog
import app.client.main.widget.popup.NoticePopup
import com.galbevo.auth.entity.MerchantStateBean
import com.galbevo.commonbase.entity.TipMsgBean
import com.galbevo.commonbase.widget.HcLinearLayout
import com.galbevo.commonbase.widget.HcRelativeLayout
import com.galbevo.commonbusiness.entity.MerchantInfo
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.StaticCommonBean
import com.galbevo.commonbusiness.services.LocationService2
import com.galbevo.dorrerix.R
import com.galbevo.dorrerix.entity.IconInfoBean
import com.galbevo.dorrerix.entity.SysMsgBean
import com.galbevo.dorrerix.ui.security.SecurityActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tbruyelle.rxpermissions2.RxPermissions
import razerdp.basepopup.BasePopupWindow

/**
 * Serves as its own HomeView for the presenter, as the click listener for every view bound in
 * bindClickListeners, and as the pull-to-refresh listener.
 */
class HomeFragment : BaseHomeFragment(), HomeView, View.OnClickListener,
    OnRefreshListener {

    /**
     * Set in onCreate, so it exists before onViewCreated calls refreshData; HomePresenter is
     * handed this fragment as its view.
     */
    lateinit var mPresenter: HomePresenter
    lateinit var mAppCache: AppCache
    /**
     * Created by the merchant-info observer when the account has no password and the setup popup
     * has not been shown before; it is only shown when a privacy dialog from
     * checkLocationPermission is dismissed.
     */
    private var pendingPopup: AccountSetupPopup? = null
    /**
     * Built on first use and kept for the fragment's life, so showIcons and initIconList work on
     * the same instance.
     */
    private val iconAdapter: IconAdapter by lazy {
        IconAdapter()
    }

    var serviceDialog: TipDialog? = null
    private var noticePopup: NoticePopup? = null

    private var authStatusDialog: AuthStatusDialog? = null
    /**
     * Assigned in onViewCreated before the merchant-info observer is registered, because the
     * observer shows it when the account carries an exception flag.
     */
    private lateinit var anomalyTipPopup: AnomalyTipPopup
    var locationPermissionDialog: TipDialog? = null

    /**
     * Null until startLocation first runs and set back to null in onDestroyView, so each new view
     * gets its own service and lifecycle observer.
     */
    var locationService: LocationService2? = null

    private var privacyDialog: PrivacyDialog? = null
    /**
     * Filled by loadAuthState on a successful reply. While it is null, checkAuthPassed lets every
     * action through and the auth dialog is shown with code 0.
     */
    var merchantState: MerchantStateBean? = null
    /**
     * Last non-null value delivered by the AppCache observer; the banner and icon filters read it.
     */
    var merchantInfo: MerchantInfo? = null
    private var patchVersionBean: StaticCommonBean? = null
    var phoneBean: StaticCommonBean? = null
    var serviceTimeBean: StaticCommonBean? = null
    /**
     * Asks ConfigManager for the service phone, service time and patch version, writes the phone
     * label as name and value joined by a full-width colon, writes the time label, and then
     * compares patch versions.
     */
    override fun loadHomeData() {
        ConfigManager.getConfig(object : ConfigManager.ConfigCallback {
            override fun onResult(config: ConfigResult){
                phoneBean = config.servicePhone
                serviceTimeBean = config.serviceTime
                patchVersionBean = config.patchVersion
            }
        })
        // These labels read the fields as they stand when this line runs, so they show whatever
        // onResult has stored by then.
        requireView().findViewById<TextView>(R.id.tvPhone).text =
            "${phoneBean?.resName}：${phoneBean?.resValue}"

        requireView().findViewById<TextView>(R.id.homeServiceTime).text =
           serviceTimeBean?.resValue.toString()
        //补丁
        patchVersionBean?.let { bean ->
            //获取本地存储的补丁版本号
            var versionNo = SpUtils.getString("SOPHIX_PATCH_VERSION")
            // A missing or empty stored version counts as 0, so any positive remote patch version
            // leads to a check.
            if (versionNo.isNullOrEmpty()) {
                versionNo = "0"
            }
            val resValue = bean.resValue
            // Both versions are parsed as integers, and an exception from either side is caught
            // with no patch check. Example: remote 5 against local 3 calls checkPatch; remote 3
            // against local 3 does not.
            try {
                versionNo.let { localVersion ->
                    if (resValue.toInt() > localVersion.toInt()) {
                        PatchManager.checkPatch()
                    }
                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Works on a copy of the list. For the one login name compared here, or a merchant status id
     * of 100, banners with the filtered resName are dropped; the rest go to the banner with a
     * default image and a circle indicator.
     */
    override fun showBanners(bannerList: List<StaticCommonBean>) {
        var showBannerList = bannerList.toList()
        if (SpUtils.getString("LOGIN_NAME") == "10000000000" ||
            merchantInfo?.status?.id == 100
        ) {
            showBannerList = showBannerList.filter {
                it.resName != "银信金"
            }
        }
        val banner = requireView().findViewById<Banner<StaticCommonBean, BannerAdapter>>(R.id.banner)
        banner.setAdapter(BannerAdapter(showBannerList, R.mipmap.icon_def_banner))
            .addBannerLifecycleObserver(this)
            .setIndicator(CircleIndicator(requireContext()))
            .setOnBannerListener(object : OnBannerListener<StaticCommonBean> {
                // A click first needs a passing auth state. It then reads the cache's current
                // merchant info rather than the merchantInfo field: a status id of 100 opens
                // /auth/main in place of the banner target, and any other status hands the banner
                // data to CustomerService.
                override fun OnBannerClick(data: StaticCommonBean, position: Int) {
                    if (!checkAuthPassed()) return
                    mAppCache.merchantInfo.value?.let { info ->
                        if (info.status?.id == 100) {
                            ARouter.getInstance().build("/auth/main").navigation()
                            return
                        }
                    }
                    CustomerService.navigate(data)
                }
            })
    }

    /**
     * An empty list returns at once and leaves the popup as it was. Otherwise the same login-name
     * and status-100 check drops notices whose content contains yxjIndex. The popup gets the
     * filtered list and opens only if something is left.
     */
    override fun showNotices(noticeList: List<SysMsgBean>) {
        if (noticeList.isEmpty()) return
        var showNoticeList = noticeList.toList()
        val info = AppCache.getInstance().merchantInfo.value
        if (SpUtils.getString("LOGIN_NAME") == "10000000000" ||
            info?.status?.id == 100
        ) {
            showNoticeList = showNoticeList.filter {
                !it.content.contains("yxjIndex")
            }
        }
        // noticePopup is created in onViewCreated; before that both calls are skipped by the safe
        // call.
        noticePopup?.setNoticeList(showNoticeList)
        if (showNoticeList.isNotEmpty()) {
            noticePopup?.showPopupWindow()
        }
    }

    /**
     * Only reports the current grant state; it never asks the user.
     */
    private fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Opens the system app-details settings page for this package through a package URI. A failure
     * to start that activity is printed and otherwise ignored.
     */
    fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", requireActivity().packageName, null)
        intent.data = uri
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startLocation(launchAuth: Boolean = false) {
        // The service is created and added to the view's lifecycle only once per view. Later
        // calls reuse it.
        if (locationService == null) {
            locationService = LocationService2()
            locationService?.also {
                viewLifecycleOwner.lifecycle.addObserver(it)
            }
        }
        // The listener is replaced on every call, so the launchAuth of the latest startLocation
        // call decides whether a result opens /auth/main.
        locationService?.setOnLocationListener {
            // A null result is ignored. Code 0 shows the address, code 100 hides the location row,
            // and any other code shows the row with a failure message; in all three cases a true
            // launchAuth opens /auth/main.
            it?.let { locationBean ->
                if (locationBean.code == 0) {
                    requireView().findViewById<LinearLayout>(R.id.llLocation).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvLocation).text =
                        locationBean.address
                    if (launchAuth) {
                        ARouter.getInstance().build("/auth/main")
                            .navigation()
                    }
                } else if (locationBean.code == 100) {
                    requireView().findViewById<LinearLayout>(R.id.llLocation).visibility =
                        View.GONE
                    if (launchAuth) {
                        ARouter.getInstance().build("/auth/main")
                            .navigation()

                    }
                } else {
                    requireView().findViewById<LinearLayout>(R.id.llLocation).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvLocation).text =
                        "定位失败,请打开位置信息重试"
                    if (launchAuth) {
                        ARouter.getInstance().build("/auth/main")
                            .navigation()
                    }
                }
            }
        }
        // The listener is set before the permission flow starts, so a location that
        // requestLocationPermission starts is delivered to it.
        checkLocationPermission(launchAuth)
    }

    /**
     * Reached from requestLocationPermission when permission is denied and launchAuth is true. One
     * TipDialog is reused, and its text and listener are set again on each call; confirm opens app
     * settings, and both buttons dismiss the dialog.
     */
    private fun showLocationPermissionDialog() {
        val bean = TipMsgBean().apply {
            this.tipTitle = "地理位置授权"
            this.tipContent = "“快收APP”需要访问您的地理位置以方便功能正常使用，是否去设置?"
            this.tipSure = "去设置"
            this.tipCancel = "取消"
        }
        if (locationPermissionDialog == null) {
            locationPermissionDialog = TipDialog(requireContext())
        }
        locationPermissionDialog?.setTipMsg(bean)
        locationPermissionDialog?.setOnTipClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.tipSure -> {
                        openAppSettings()
                        locationPermissionDialog?.dismiss()
                    }
                    R.id.tipCancel -> {
                        locationPermissionDialog?.dismiss()
                    }
                }
            }
        })
        locationPermissionDialog?.showPopupWindow()
    }

    /**
     * One TipDialog is reused. The number is read from phoneBean when confirm is tapped, so
     * whatever the config callback has stored by then is dialled.
     */
    private fun showServiceCallDialog() {
        val bean = TipMsgBean().apply {
            this.tipContent = "确定拨打客服热线吗？"
        }
        if (serviceDialog == null) {
            serviceDialog = TipDialog(requireContext())
        }
        serviceDialog?.setTipMsg(bean)
        serviceDialog?.setOnTipClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.tipSure -> {
                        MoneyFormatter.callPhone(phoneBean?.resValue,requireActivity())
                        serviceDialog?.dismiss()
                    }
                    R.id.tipCancel -> {
                        serviceDialog?.dismiss()
                    }
                }
            }
        })
        serviceDialog?.showPopupWindow()
    }

    /**
     * The condition is the negation of the banner and notice filters: only when the login name
     * differs and the status id is not 100 is the full list shown; otherwise the icon with the
     * filtered name is removed. A null merchantInfo counts as a status other than 100.
     */
    override fun showIcons(iconList: List<IconInfoBean>) {
        if (SpUtils.getString("LOGIN_NAME") != "10000000000" &&
            merchantInfo?.status?.id != 100
        ) {
            iconAdapter.setList(iconList)
        } else {
            iconAdapter.setList(iconList.filter {
                it.iconName != "银联二维码"
            })
        }
    }

    /**
     * Returns true when merchantState is null or its authCode is 3. Any other code shows the auth
     * status dialog and returns false. Example: authCode 2 gives false and a dialog.
     */
    fun checkAuthPassed(): Boolean {
        merchantState?.let {
            if (it.authCode != 3) {
                showAuthStatusDialog()
                return false
            }
        }
        return true
    }

    /**
     * Requests merchant state with the common parameters. On a successful result it stores the
     * data in merchantState and colours the material row: authCode 0 or 2 gives a white
     * background, and any other code swaps the image and uses the colorE1115C background. An
     * unsuccessful result changes nothing.
     */
    private fun loadAuthState() {
        val observable = AuthNetWork.getAuthApi().getMerchantState(RequestHelp.commonParams())
        RequestHelper.request(
            observable,
            this,
            object : ResponseObserver<ResponseInfo<MerchantStateBean>>(this) {
                override fun onNext(responseInfo: ResponseInfo<MerchantStateBean>) {
                    if (responseInfo.isSuccessResult) {
                        merchantState = responseInfo.data
                        if (responseInfo.data.authCode == 0 ||
                            responseInfo.data.authCode == 2
                        ) {
                            requireView().findViewById<LinearLayout>(R.id.llHomeMaterial)
                                .setBackgroundColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.colorWhite
                                    )
                                )
                        } else {
                            requireView().findViewById<ImageView>(R.id.homeMaterialImg)
                                .setImageResource(R.drawable.icon_material_cancel)
                            requireView().findViewById<LinearLayout>(R.id.llHomeMaterial)
                                .setBackgroundColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.colorE1115C
                                    )
                                )
                        }
                    }
                }
            }
        )
    }

    /**
     * Reloads the cached merchant info, which reaches the observer set in onViewCreated, and
     * reloads the presenter data. The refresh indicator is closed after a fixed 1000 ms delay, not
     * when the data arrives.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mAppCache.refreshMerchantInfo()
        mPresenter.refreshData()
        refreshLayout.finishRefresh(1000)
    }

    /**
     * Each view bound here is told apart in onClick by id, so a view added here needs a matching
     * branch there.
     */
    private fun bindClickListeners() {
        requireView().findViewById<TextView>(R.id.tvPhone).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llQrcodeGathering).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llScanGathering).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llLocation).setOnClickListener(this)
        requireView().findViewById<HcRelativeLayout>(R.id.rlAccount).setOnClickListener(this)
        requireView().findViewById<HcRelativeLayout>(R.id.rlAuthentication).setOnClickListener(this)
        requireView().findViewById<HcLinearLayout>(R.id.rlVerifyLicense).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvHomeOnLine).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llHomeMaterial).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llHomeMaterial -> {
                showAuthStatusDialog()
            }
            R.id.tvHomeOnLine -> {
                CustomerService.openOnlineService()
                MobclickAgent.onEvent(requireActivity(),"ServiceCenter","在线客服")
            }
            R.id.rlVerifyLicense -> {
                ARouter.getInstance().build("/auth/business/shop")
                    .navigation()
            }
            R.id.llQrcodeGathering -> {
                ARouter.getInstance().build("/trade/qrcodeGathering").navigation()
            }
            R.id.llScanGathering -> {
                ARouter.getInstance().build("/trade/scanGathering").navigation()
            }
            // With fine location granted, both privacy flags are stored as true, so
            // checkLocationPermission goes straight to the request. Without a service,
            // startLocation builds one with launchAuth false. With a service, launchAuth true only
            // affects the denial path, because the location listener keeps the launchAuth of the
            // earlier startLocation call. Without the grant, the privacy flow runs with launchAuth
            // false.
            R.id.llLocation -> {
                if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    SpUtils.putBoolean("PRIVACY_LOCATION_OFF", true)
                    SpUtils.putBoolean("PRIVACY_LOCATION", true)
                    if (locationService == null) {
                        startLocation()
                    } else {
                        checkLocationPermission(true)
                    }
                } else {
                    checkLocationPermission()
                }
            }
            // This branch and the next are gated by checkAuthPassed and log an analytics event
            // before they navigate.
            R.id.rlAccount -> {
                if (!checkAuthPassed()) return
                MobclickAgent.onEvent(getActivity(),"AccountBookClick","我的账本")
                ARouter.getInstance().build("/trade/accountBook").navigation()
            }
            R.id.rlAuthentication -> {
                if (!checkAuthPassed()) return
                MobclickAgent.onEvent(getActivity(),"MagneticCardListClick","磁条卡认证")
                ARouter.getInstance().build("/auth/magneticCard")
                    .navigation()
            }
            // Tapping the phone label asks for confirmation before dialling.
            R.id.tvPhone -> {
                showServiceCallDialog()
            }
        }
    }

    /**
     * Shows the icons in a four-column grid backed by the shared iconAdapter.
     */
    private fun initIconList() {
        requireView().findViewById<RecyclerView>(R.id.rvIconList).apply {
            layoutManager = GridLayoutManager(requireActivity(), 4)
            adapter = iconAdapter
        }
        iconAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val bean = adapter.getItem(position) as IconInfoBean
                // Logs the tap with the icon name before any auth check, so a blocked tap is still
                // counted.
                MobclickAgent.onEvent(requireActivity(),"HomeIconClick",bean.iconName)
                // Types 1 to 3 need a passing auth state. Type 4 opens SecurityActivity directly,
                // and 5 and 99 navigate with no auth check; 99 opens the web page with a
                // transparent top bar. Any other type opens the web page only when skipUrl is not
                // empty.
                when (bean.iconType) {
                    1 -> {
                        if (!checkAuthPassed()) return
                        ARouter.getInstance().build("/app/merchantInfo").navigation()
                    }
                    2 -> {
                        if (!checkAuthPassed()) return
                        ARouter.getInstance().build("/trade/quotaRate").navigation()
                    }
                    3 -> {
                        if (!checkAuthPassed()) return
                        ARouter.getInstance().build("/machine/manager").navigation()
                    }
                    4 -> {
                        val intent = Intent(requireActivity(), SecurityActivity::class.java)
                        startActivity(intent)
                    }
                    5 -> {
                        ARouter.getInstance().build("/trade/UnionPayQR").navigation()
                    }
                    99 -> {
                        ARouter.getInstance().build("/business/commonWeb")
                            .withBoolean("isNeedTopTransparent", true)
                            .withString("path", bean.skipUrl)
                            .withBoolean("isDirect", false)
                            .navigation()
                    }
                    else -> {
                        // The path and title are read again from iconAdapter.data at the same
                        // position.
                        if (bean.skipUrl.isNotEmpty()) {
                            ARouter.getInstance().build("/business/commonWeb")
                                .withBoolean("isNeedTopTransparent", false)
                                .withString("path", iconAdapter.data[position].skipUrl)
                                .withString("title", iconAdapter.data[position].iconName)
                                .withBoolean("isDirect", false)
                                .navigation()
                        }
                    }

                }
            }
        })
    }

    /**
     * The presenter and cache are built here, before the view exists, so the view callbacks and
     * observers in onViewCreated can use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = HomePresenter(this)
        mAppCache = AppCache.getInstance()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates fragment_mine_home with no parent attachment, as onCreateView requires.
        return inflater.inflate(R.layout.fragment_mine_home, container, false)
    }

    /**
     * Dropping the reference makes the next view's startLocation build a fresh service; the old
     * one was registered with the old viewLifecycleOwner.
     */
    override fun onDestroyView() {
        locationService = null
        super.onDestroyView()
    }

    /**
     * The grid and click listeners are set up first because they need the view. anomalyTipPopup
     * and noticePopup are created before loadNotices and before the merchant-info observer is
     * registered, so results arriving from either find them in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        initIconList()
        bindClickListeners()
        mPresenter.refreshData()
        mPresenter.loadStartupData()
        anomalyTipPopup = AnomalyTipPopup(requireActivity())
        noticePopup = NoticePopup(requireContext())
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        mPresenter.loadNotices()
        // Tied to viewLifecycleOwner, so it stops with the view. Null values are skipped. Each
        // value is stored in merchantInfo and shows or hides the two gathering rows from
        // isOpenCToB and isOpenBToC.
        mAppCache.merchantInfo.observe(viewLifecycleOwner,
            Observer<MerchantInfo?> {
                if (it != null) {
                    merchantInfo = it
                    requireView().findViewById<LinearLayout>(R.id.llQrcodeGathering)
                        ?.visibility = if (it.isOpenCToB) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    requireView().findViewById<LinearLayout>(R.id.llScanGathering)
                        ?.visibility = if (it.isOpenBToC) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    if (it.accountException) {
                        anomalyTipPopup.showPopupWindow()
                    }
                    // The verify-license row is shown only when supply3PicturesFlag is set, the
                    // status id is not 100, and shopDoorImg is null or empty.
                    if (it.supply3PicturesFlag && it.status.id != 100) {
                        if (it.shopDoorImg.isNullOrEmpty()) {
                            requireView().findViewById<HcLinearLayout>(R.id.rlVerifyLicense)
                                .visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<HcLinearLayout>(R.id.rlVerifyLicense)
                                .visibility = View.GONE
                        }
                    } else {
                        requireView().findViewById<HcLinearLayout>(R.id.rlVerifyLicense).visibility =
                            View.GONE
                    }
                    updateHomeMaterial(it.status.id)
                    // Only prepares the popup; it appears when a privacy dialog is next dismissed.
                    if (it.isNullPwd &&
                        !SpUtils.getBoolean("IS_SHOW_SETTING_PASSWORD_ALREADY", false)
                    ) {
                        pendingPopup = AccountSetupPopup(requireActivity())
                    }
                }
            })
        // Location starts on its own only with fine location already granted; otherwise it waits
        // for a tap on the location row.
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            startLocation()
        }
    }

    /**
     * Status 200 or 300 shows the material row and always loads the auth state. Status 100 or 400
     * hides the row and reloads only if a state was loaded before. Any other id changes nothing.
     */
    fun updateHomeMaterial(id: Int) {
        when (id) {
            200,
            300 -> {
                requireView().findViewById<LinearLayout>(R.id.llHomeMaterial).visibility =
                    View.VISIBLE
                loadAuthState()
            }
            100,
            400 -> {
                requireView().findViewById<LinearLayout>(R.id.llHomeMaterial).visibility =
                    View.GONE
                if (merchantState != null) {
                    loadAuthState()
                }
            }
        }
    }

    /**
     * When PRIVACY_LOCATION is stored as true, it goes straight to the system request. Otherwise
     * it builds a new privacy dialog on each call, and it attaches the agree listener only while
     * PRIVACY_LOCATION_OFF is true, which is the default. After requestLocationPermission stores a
     * denial, no agree listener is set. Dismissing the dialog shows any pending account-setup
     * popup and records that it was shown.
     */
    private fun checkLocationPermission(launchAuth: Boolean = false) {
        if (SpUtils.getBoolean("PRIVACY_LOCATION", false)) {
            requestLocationPermission(launchAuth)
        } else {
            privacyDialog = PrivacyDialog(requireContext())
            privacyDialog?.setPrivacyType(1)
            if (SpUtils.getBoolean("PRIVACY_LOCATION_OFF", true)) {
                privacyDialog?.setOnAgreeListener { isOk ->
                    if (isOk) {
                        requestLocationPermission(launchAuth)
                    }
                }
            }
            privacyDialog?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    if (pendingPopup != null) {
                        pendingPopup?.showPopupWindow()
                        SpUtils.putBoolean("IS_SHOW_SETTING_PASSWORD_ALREADY", true)
                    }
                }
            })
            privacyDialog?.showPopupWindow()
        }
    }

    @SuppressLint("CheckResult")
    private fun requestLocationPermission(launchAuth: Boolean) {
        // RxPermissions emits one result, true only when both coarse and fine location are
        // granted.
        RxPermissions(this)
            .request(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ).subscribe {
                // If granted, the flag is stored, the progress text is shown and an existing
                // service is started. If denied, PRIVACY_LOCATION_OFF is stored as false, the
                // retry text is shown, and with launchAuth the settings dialog opens.
                if (it) {
                    SpUtils.putBoolean("PRIVACY_LOCATION", true)
                    requireView().findViewById<TextView>(R.id.tvLocation).text = "定位中..."
                    // Starts only a service that already exists, since startLocation is what
                    // creates one.
                    locationService?.startLocation()
                } else {
                    SpUtils.putBoolean("PRIVACY_LOCATION_OFF", false)
                    requireView().findViewById<TextView>(R.id.tvLocation).text =
                        "为正常使用,点击更新定位"
                    if (launchAuth) {
                        showLocationPermissionDialog()
                    }
                }
            }

    }

    /**
     * Builds a new dialog on each call and shows the current authCode, which falls back to 0 when
     * no state has been loaded.
     */
    private fun showAuthStatusDialog() {
        authStatusDialog = AuthStatusDialog(requireContext())
        authStatusDialog?.showAuthStatus(
            merchantState?.authCode ?: 0,
            merchantState?.desc.toString()
        )
    }

    /** MainActivity's call when new merchant info arrives: the banners and icons again. */
    fun refresh() {
        mPresenter.refreshData()
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): HomeFragment {
            val fragment = HomeFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
