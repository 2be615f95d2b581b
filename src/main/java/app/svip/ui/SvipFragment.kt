/*
 * Shows the membership purchase page: the merchant's membership status, the plans on offer, the
 * fee table for the selected plan, and a question list, with a purchase or pay button. Opening the
 * view starts a pull refresh, and onRefresh loads rates, questions and the cached merchant info.
 * Each merchant-info update from AppCache calls bindMerchantInfo, which reloads the plan list. The
 * plan list selects its first plan and requests that plan's fees, which fill four table rows. The
 * selected plan position held by svipAdapter is shared by the fee request, the purchase request
 * and the pay screen's product name.
 */
package app.svip.ui

import android.animation.ArgbEvaluator
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galbevo.commonbase.widget.HcTextView
import com.galbevo.commonbase.widget.MyScrollView
import com.galbevo.commonbusiness.entity.MerchantInfo
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.StaticCommonBean
import com.galbevo.dorrerix.R
import com.galbevo.dorrerix.entity.QuestionListBean
import com.galbevo.dorrerix.entity.RateBean
import com.galbevo.dorrerix.entity.SvipListBean
import com.galbevo.dorrerix.entity.SvipRateBean
import com.galbevo.dorrerix.ui.vip.PaySvipActivity
import com.galbevo.dorrerix.ui.vip.SvipOrderActivity

import com.chad.library.adapter.base.listener.OnItemClickListener

import com.galbevo.commonbase.net.RequestHelp
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbase.util.DateUtils
import com.galbevo.commonbase.util.DisplayUtils
import com.galbevo.commonbase.util.ImageLoader
import base.util.Tools
import com.galbevo.commonbusiness.cache.AppCache
import app.module.business.record.ConfigManager
import app.module.business.record.ConfigResult
import com.galbevo.commonbusiness.util.CustomerService
import app.module.business.record.RequestHelper
import com.galbevo.dorrerix.net.DorreRixNetWork
import app.manager.vip.PayAgreementHelper
import app.manager.vip.PayTypePresenter
import app.manager.vip.QuestionHelper
import app.svip.ui.adapter.ListPresenter
import app.svip.ui.adapter.QuestionAdapter
import app.svip.ui.adapter.SpaceItemDecoration
import svip.adapter.SvipListAdapter
import app.svip.ui.adapter.SvipPlanAdapter

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.fragment_svip.*
import com.galbevo.commonbase.base.BaseFragment
import com.galbevo.commonbase.net.RequestBodyUtils

/**
 * The fragment is also the refresh listener (pull-to-refresh calls onRefresh) and the click
 * listener for tvRenewTip.
 */
class SvipFragment : BaseFragment(), OnRefreshListener, View.OnClickListener {

    /**
     * Agreement text and link, filled in by the ConfigManager callback in setupViews. The
     * agreement link reads this field when it is tapped, so it needs a non-null value by then to
     * navigate.
     */
    var agreementBean: StaticCommonBean? = null
    /**
     * Replaced as a whole by each successful plan-list response, not merged.
     */
    var svipList = ArrayList<SvipListBean>()
    /**
     * Source of the observed merchant-info LiveData that drives bindMerchantInfo.
     */
    var mAppCache: AppCache = AppCache.getInstance()
    val questionAdapter = QuestionAdapter()
    /**
     * Lazy, because its first use is in initSvipListView, after the view exists.
     */
    private val svipAdapter by lazy {
        SvipPlanAdapter()
    }

    /**
     * Lazy, so requireActivity runs only on first access, when the fragment is attached. Calling
     * it while the fragment is being constructed would throw.
     */
    private val payPresenter by lazy {
        PayTypePresenter(requireActivity())
    }

    var mSvipListAdapter = SvipListAdapter()
    companion object Factory {
        // Starts with an empty Bundle, so arguments is never null even though nothing is put into
        // it.
        fun newInstance() = SvipFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Lazy for the same reason as payPresenter: requireActivity would throw if it ran before the
     * fragment is attached.
     */
    private val listPresenter: ListPresenter by lazy {
        ListPresenter(
            requireActivity()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_svip, container, false)
    }

    /**
     * Sets the status-bar heights on the two views before setupViews runs, so they take effect at
     * the first layout pass.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //设置tab高度
        val statusBarHeight = DisplayUtils.getStatusBarHeight()
        vipStatusBar.layoutParams.height = statusBarHeight
        vFillView.layoutParams.height = statusBarHeight
        setupViews()
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    /**
     * Lets the host start the refresh animation, which in turn calls onRefresh and reloads the
     * page.
     */
    fun autoRefresh() {
        vipRefreshLayout.autoRefresh()
    }

    /**
     * Fades the title bar from transparent white to opaque white over the first eighth of the
     * screen height. For example, on a 2000 px screen the threshold is 250. At y = 125 the
     * fraction is 0.5, which gives a half-transparent white. From y = 250 on, the bar is solid
     * white and the title text appears.
     */
    fun setupScrollListener() {
        val dm = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)
        val heightPixels = dm.heightPixels
        val tabTopColor = "#00ffffff"
        val tabBottomColor = "#ffffff"
        val evaluator = ArgbEvaluator()
        scMain.setScrollViewListener(object : MyScrollView.ScrollViewListener {
            override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
                // heightPixels / 8 is integer division. Any scroll at or past that value takes the
                // solid-colour branch.
                if (y < heightPixels / 8) {
                    var fraction = y.toFloat() / (heightPixels / 8)
                    // Overscroll can report a negative y. Clamping keeps the fraction within the
                    // evaluator's 0..1 range.
                    if (fraction < 0) {
                        fraction = 0f
                    }
                    val currentColor = evaluator.evaluate(
                        fraction,
                        Color.parseColor(tabTopColor),
                        Color.parseColor(tabBottomColor)
                    ) as Int
                    rlTab.setBackgroundColor(currentColor)
                    tvPageTitle.text = ""
                } else {
                    rlTab.setBackgroundColor(Color.parseColor(tabBottomColor))
                    tvPageTitle.text = "SVIP中心"
                }
            }
        })
    }

    /**
     * Needs the view to exist, because every synthetic view reference used here resolves against
     * the fragment's view.
     */
    fun setupViews() {
        setupScrollListener()
        vipRefreshLayout.setOnRefreshListener(this)
        //初始化管理类,不用的写注释
        PayAgreementHelper(requireActivity())
        QuestionHelper(requireActivity())
        rvQuestion.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        rvQuestion.adapter = questionAdapter
        tvKfu.setOnClickListener { CustomerService.openOnlineService() }

        // Triggers onRefresh, which does the first load of rates, questions and merchant info.
        vipRefreshLayout.autoRefresh()
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and are not
        // delivered to stale views. A null value is ignored.
        mAppCache.getMerchantInfo().observe(viewLifecycleOwner, Observer { merchantInfo: MerchantInfo? ->
            merchantInfo?.let { bindMerchantInfo(it) }
        })

        // 初始化SVIP列表视图
        initSvipListView()
        // 设置点击事件
        tvRenewTip.setOnClickListener(this)
        // The callback only stores the agreement. The link text below is built from whatever
        // agreementBean holds when that line runs.
        ConfigManager.getConfig(object : ConfigManager.ConfigCallback {
            override fun onResult(config: ConfigResult) {
                agreementBean = config.getSvipAgreement()
            }

        })
        // trimIndent drops the blank first and last lines and the indentation, leaving the prefix,
        // then the bracketed title. If agreementBean is null at this point, the Kotlin template
        // writes "null" as the title.
        val agreementText = "\n                阅读并同意《${agreementBean?.remark}》\n            "

        val spanStr = SpannableStringBuilder()
        spanStr.append(agreementText.trimIndent())
        // The span starts at index 5, just after the five-character prefix. So only the bracketed
        // title to the end of the text is clickable and coloured.
        spanStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (agreementBean != null) {
                    // Opens the shared web page route, with the agreement's resValue as the path
                    // and its remark as the title.
                    ARouter.getInstance().build("/business/commonWeb")
                        .withString("path", agreementBean?.resValue).withString("title", agreementBean?.remark).navigation()
                }
            }


            // Uses the accent colour with no underline in place of the default link look.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(requireContext(), R.color.colorAccent)
                ds.isUnderlineText = false
            }
        }, 5, spanStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvPrivacy.text = spanStr
        // Without LinkMovementMethod, taps on the ClickableSpan would not be delivered.
        tvPrivacy.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Creates a one-off order (isAutoRenew 0) for the given plan. On success it refreshes merchant
     * info and opens the pay screen. A plan with no id is sent with vipConfigId "0".
     */
    fun purchaseSvip(svipBean: SvipListBean) {
        val param = HashMap<String, Any>()
        param["isAutoRenew"] = 0
        param["amount"] = svipBean.vipPrice
        param["vipConfigId"] = svipBean.id ?: "0"

        showLoading()
        val observable = DorreRixNetWork.getDorreRixApi().createSvipOrder(
            RequestBodyUtils.mapToRawBody(param)
        )

        // The observer is built with this fragment. showLoading is called just before, and no
        // matching hideLoading call appears in this method.
        RequestHelper.request(
            observable,
            this,
            object : ResponseObserver<ResponseInfo<Any>>(this) {
                override fun onNext(t: ResponseInfo<Any>) {
                    if (t.isSuccessResult) {
                        //处理结果
                        AppCache.getInstance().refreshMerchantInfo()

                        //跳转支付界面
                        startActivity(
                            Intent(
                                requireActivity(),
                                PaySvipActivity::class.java
                            ).putExtra(
                                "payMoney",
                                Tools.formatPayMoney(svipBean.vipPrice)
                            ).putExtra(
                                "payProduct", svipAdapter.data[svipAdapter.getSelectedPosition()].vipName

                            )
                        )
                    } else {
                        // A failed result only shows the server message. No navigation happens.
                        showToast(t.msg)
                    }
                }


            })
    }

    /**
     * Replaces the question adapter's contents on success. On failure the previous list stays.
     */
    fun loadQuestions() {
        //产品问题加载
        val observableQuestion = DorreRixNetWork.getDorreRixApi().getQuestionList(
            RequestHelp.commonParams()
        )

        RequestHelper.request(
            observableQuestion,
            this,
            object : ResponseObserver<ResponseInfo<ArrayList<QuestionListBean>>>() {
                override fun onNext(t: ResponseInfo<ArrayList<QuestionListBean>>) {
                    if (t.isSuccessResult) {
                        //解析数据
                        questionAdapter.setNewInstance(t.data)
                    }
                }
            })
    }

    /**
     * On success, hands the list to both list adapters. showSvipList then selects the first plan
     * and fetches its fees.
     */
    fun loadSvipList() {
        val observableSvipList = DorreRixNetWork.getDorreRixApi().getSvipList(
            RequestHelp.commonParams()
        )
        RequestHelper.request(
            observableSvipList,
            this,
            object : ResponseObserver<ResponseInfo<ArrayList<SvipListBean>>>(this) {

                override fun onNext(t: ResponseInfo<ArrayList<SvipListBean>>) {
                    if (t.isSuccessResult) {
                        svipList = t.data
                        //显示SVIP确认列表
                        mSvipListAdapter.setNewInstance(svipList)
                        // 显示SVIP列表
                        showSvipList(svipList)
                    }

                }

                // Hides the loading indicator before the default error handling. A successful but
                // unsuccessful-result response hides nothing here.
                override fun onError(e: Throwable) {
                    hideLoading()
                    super.onError(e)
                }
            })
    }

    /**
     * Server rates are divided by 10000 to get a percent, and per-transaction amounts by 100. For
     * example, a rate of 6000 becomes 0.6, shown as "0.6%". With an amount of 300, "+3" is
     * appended.
     */
    fun loadRates() {
        //获取普通费率山
        RequestHelper.request(
            DorreRixNetWork.getDorreRixApi().getRate(
                RequestHelp.commonParams()
            ),
            this,
            object : ResponseObserver<ResponseInfo<RateBean>>() {
                override fun onNext(t: ResponseInfo<RateBean>) {
                    if (t.isSuccessResult) {
                        val rateBean = t.getData()
                        // Html.fromHtml with a flags argument exists only from API 24 (N). Older
                        // devices use the single-argument overload.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            tvSvipRate.text = Html.fromHtml(
                                getString(
                                    R.string.str_svip_rate_desc,
                                    "${rateBean.vipNormalCreditRate.div(10000f)}%${
                                        if (rateBean.vipDebitCreditNowAmount > 0) "+${rateBean.vipDebitCreditNowAmount.div(
                                            100
                                        )}" else ""
                                    }",
                                    "${rateBean.vipNormalCloudRate.div(10000f)}%${
                                        if (rateBean.vipNormalCloudNowAmount > 0L) "+${rateBean.vipNormalCloudNowAmount.div(
                                            100
                                        )}" else ""
                                    }"
                                ), Html.FROM_HTML_MODE_COMPACT
                            )
                        } else {
                            tvSvipRate.text = Html.fromHtml(
                                getString(
                                    R.string.str_svip_rate_desc,
                                    "${rateBean.vipNormalCreditRate.div(10000f)}%${
                                        if (rateBean.vipDebitCreditNowAmount > 0) "+${rateBean.vipDebitCreditNowAmount.div(
                                            100
                                        )}" else ""
                                    }",
                                    "${rateBean.vipNormalCloudRate.div(10000f)}%${
                                        if (rateBean.vipNormalCloudNowAmount > 0L) "+${rateBean.vipNormalCloudNowAmount.div(
                                            100
                                        )}" else ""
                                    }"
                                )
                            )
                        }
                        // Same rate plus fee format as above, but as plain text. The fee suffix is
                        // added only when the amount is positive.
                        tvNormalRate.text = "${rateBean.plainNormalCreditRate.div(10000f)}%${
                            if (rateBean.plainDebitCreditNowAmount > 0) "+${rateBean.plainDebitCreditNowAmount.div(
                                100
                            )}" else ""
                        }"
                        tvNormalScanRate.text = "${rateBean.plainNormalCloudRate.div(10000f)}%${
                            if (rateBean.plainNormalCloudAmount > 0L) "+${rateBean.plainNormalCloudAmount.div(
                                100
                            )}" else ""
                        }"
                        // Writes a plain-text value into tvSvipRate after the HTML text set above,
                        // so this plain string is what the view keeps.
                        tvSvipRate.text = "${rateBean.vipNormalCreditRate.div(10000f)}%${
                            if (rateBean.vipDebitCreditNowAmount > 0) "+${rateBean.vipDebitCreditNowAmount.div(
                                100
                            )}" else ""
                        }"
                        tvScanSvipRate.text = "${rateBean.vipNormalCloudRate.div(10000f)}%${
                            if (rateBean.vipNormalCloudNowAmount > 0L) "+${rateBean.vipNormalCloudNowAmount.div(
                                100
                            )}" else ""
                        }"
                    }
                }
            })
    }

    /**
     * Does nothing when no plans are loaded. Otherwise it sends the selected plan's id and fills
     * the fee table with the response.
     */
    fun loadSvipRate() {
        val param = HashMap<String, Any?>()
        if (svipAdapter.data.size > 0) {
            param["vipId"] = svipAdapter.data[svipAdapter.getSelectedPosition()].id
            //刷新SVIP费率
            val observeSvipRate = DorreRixNetWork.getDorreRixApi().getSvipRate(
                RequestBodyUtils.mapToRawBody(param)
            )

            RequestHelper.request(
                observeSvipRate,
                this,
                object : ResponseObserver<ResponseInfo<SvipRateBean>>() {
                    override fun onNext(t: ResponseInfo<SvipRateBean>) {
                        if (t.isSuccessResult) {
                            //显示确认列表中的View
                            showRateConfig(t.data)
                            // hideLoading runs only on a successful result or an error. It ends
                            // the loading shown during a purchase or plan load.
                            hideLoading()
                        }
                    }

                    override fun onError(e: Throwable) {
                        hideLoading()
                        super.onError(e)
                    }
                })
        }

    }

    /**
     * Updates the header, badge and button label, and rebinds the purchase button. It then always
     * reloads the plan list, even when merchantInfo is null. Every update therefore resets the
     * plan selection to the first item.
     */
    fun bindMerchantInfo(merchantInfo: MerchantInfo?) {
        merchantInfo?.let {
            //商户名称
            tvUserName.text = it.realName
            //商户头像
            ImageLoader.loadImage(
                it.avatarImgUrl,
                ivUserHead,
                R.drawable.ic_default_head_58x58
            )

            // Three states: active (valid-until date), lapsed after an earlier opening (date plus
            // an expired note), or never opened.
            if (it.isSuperVip) {
                //设置VIP标签图标
                ivSvipIcon.setImageResource(R.drawable.svip_icon_general_svip_tag)
                //设置Vip有效期
                tvSvipEndDate.text = "有效期至  ${
                    DateUtils.formatDate(
                        it.vipValidityPeriod
                    )
                }"
            } else if (!it.isSuperVip && it.isHistoryOpenVip) {
                //曾经开通过SVIP 但是过期了
                ivSvipIcon.setImageResource(R.drawable.svip_icon_expireicontag_tag)
                tvSvipEndDate.text = "${
                    DateUtils.formatDate(
                        it.vipValidityPeriod
                    )
                } 已过期"
            } else {
                //从未开通过SVIP
                ivSvipIcon.setImageResource(R.drawable.svip_icon_expireicontag_tag)
                tvSvipEndDate.text = "尊敬的用户，您还不是SVIP"
            }

            // The label depends on two flags. A pending deduction shows a to-be-paid label,
            // first-time or renewal. Otherwise it shows open-now or renew-now, and the agreement
            // checkbox is cleared.
            if (it.isHistoryOpenVip) {
                //曾经开过VIP
                if (it.isSVipOpenDeduct) {
                    tvOpenSvipOrRenew.text = "续费待支付"
                } else {
                    tvOpenSvipOrRenew.text = "立即续费"
                    cbVipRenew.isChecked = false
                }
            } else {//未开通VIP
                if (it.isSVipOpenDeduct) {
                    tvOpenSvipOrRenew.text = "开通待支付"
                } else {
                    tvOpenSvipOrRenew.text = "立即开通"
                    cbVipRenew.isChecked = false
                }
            }

            // Inside this object, it still refers to the merchantInfo captured by let. A later
            // rebind replaces the listener together with its captured value.
            llOpenSvipOrRenew.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    //点击底部立即开通按钮事件
                    if (it.isSVipOpenDeduct) {
                        //跳转支付界面
                        startActivity(
                            Intent(
                                requireActivity(),
                                PaySvipActivity::class.java
                            ).putExtra(
                                "payMoney",
                                Tools.formatPayMoney(it.sVipOpenDeductAmount)
                            ).putExtra(
                                "payProduct", it.sVipOpenDeductName.toString()
                            )
                        )
                    } else if (!cbVipRenew.isChecked) {
                        // A new order needs the agreement checkbox to be ticked first.
                        showToast("请阅读并勾选协议")
                    } else {
                        // Guards the index lookup below against an empty plan list.
                        if (svipAdapter.data.size <= 0) {
                            return
                        }
                        // 请求开通SVIP
                        purchaseSvip(svipAdapter.data[svipAdapter.getSelectedPosition()])
                    }
                }

            })

        }

        //刷新SVIP套餐列表
        loadSvipList()
    }

    /**
     * Horizontal plan list. Tapping a plan marks it selected through selectItem (with tvText2) and
     * reloads that plan's fees.
     */
    fun initSvipListView() {
        rvSVipList.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        rvSVipList.adapter = svipAdapter
        (rvSVipList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        svipAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                svipAdapter.selectItem(position, tvText2)
                loadSvipRate()
            }
        })

        rvSVipList.addItemDecoration(
            SpaceItemDecoration(
                requireActivity().resources.getDimension(R.dimen.space_12).toInt(),
                1
            )
        )
    }

    /**
     * An empty list leaves the previous plans and fee table unchanged.
     */
    private fun showSvipList(svipList: List<SvipListBean>) {
        if (svipList.size > 0) {
            svipAdapter.setList(svipList)
            // Always resets the selection to the first plan before loading fees, so the fee table
            // matches the highlighted item.
            svipAdapter.selectItem(0, tvText2)
            //刷新费率
            loadSvipRate()
        }
    }

    /**
     * Fills one table row from texts, in order: pay type, standard rate, member rate, service fee.
     * Passing fewer than four texts throws an index error. Members see the member rate; other
     * users see "--".
     */
    fun bindRateRow(
        view: View,
        isSVip: Boolean,
        isOddIndex: Boolean,
        vararg texts: CharSequence
    ) {
        val tvPayType = view.findViewById<HcTextView>(R.id.tvPayType)
        val tvStandardRate = view.findViewById<HcTextView>(R.id.tvStandardRate)
        val tvVipRate = view.findViewById<HcTextView>(R.id.tvVipRate)
        val tvServiceFee = view.findViewById<HcTextView>(R.id.tvServiceFee)
        tvPayType.text = texts[0]
        tvStandardRate.text = texts[1]
        tvVipRate.text = if (isSVip) texts[2] else "--"
        tvServiceFee.text = texts[3]
        if (isOddIndex) {
            view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
        } else {
            view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.table_bg_color))
        }
    }

    /**
     * Fills the four fixed rows include1 to include4: credit card, Alipay, mobile/UnionPay QR, and
     * debit card. Each row's 1-based position goes to Tools.isOdd, and the result picks the
     * background colour in bindRateRow.
     */
    private fun showRateConfig(svipRateBean: SvipRateBean) {
        val rateConfig = svipRateBean.getRateConfig()
        val merchantInfo = AppCache.getInstance().getMerchantInfo().value
        // Uses isDualMode as the member flag. With no cached merchant info this defaults to false,
        // so the member column shows "--".
        val isSvip = merchantInfo?.isDualMode ?: false
        // A null rate config leaves the table untouched.
        rateConfig?.let {
            for (idx in 0 until 4) {
                when (idx) {
                    0 -> {
                        val creditCardRow = include1
                        val isOddIndex = Tools.isOdd(idx + 1)
                        bindRateRow(
                            creditCardRow,
                            isSvip,
                            isOddIndex,
                            "刷卡贷记卡",
                            Tools.convertLongToPercent(it.normalCreditRate),
                            Tools.convertLongToPercent(it.discountCreditRate),
                            "${Tools.formatAmount(it.debitCreditNowAmount)}元/笔"
                        )
                    }
                    1 -> {
                        val alipayRow = include2
                        val isOddIndex = Tools.isOdd(idx + 1)
                        bindRateRow(
                            alipayRow,
                            isSvip,
                            isOddIndex,
                            "支付宝",
                            Tools.convertLongToPercent(it.normalWxAliRate),
                            Tools.convertLongToPercent(it.discountWxAliRate),
                            "${Tools.formatAmount(it.wxAliNowAmount)}元/笔"
                        )
                    }
                    2 -> {
                        val unionPayRow = include3
                        val isOddIndex = Tools.isOdd(idx + 1)
                        bindRateRow(
                            unionPayRow,
                            isSvip,
                            isOddIndex,
                            "手机pay≤1千/银联二维码",
                            Tools.convertLongToPercent(it.normalCloudRate),
                            Tools.convertLongToPercent(it.discountCloudRate),
                            "${Tools.formatAmount(it.quickQrcodeNowAmount)}元/笔"
                        )
                    }
                    // The debit row's rates go through a format string with a cap note and are
                    // parsed as HTML, so the string resource's markup is rendered.
                    3 -> {
                        val debitCardRow = include4
                        val isOddIndex = Tools.isOdd(idx + 1)
                        bindRateRow(
                            debitCardRow,
                            isSvip,
                            isOddIndex,
                            "刷卡借记卡",
                            HtmlCompat.fromHtml(
                                requireContext().resources.getString(
                                    R.string.str_rate_format2,
                                    Tools.convertLongToPercent(it.normalDebitRate),
                                    "(${Tools.formatAmount(it.normalTop)}元封顶)"
                                ), HtmlCompat.FROM_HTML_MODE_COMPACT
                            ),
                            HtmlCompat.fromHtml(
                                requireContext().resources.getString(
                                    R.string.str_rate_format2,
                                    Tools.convertLongToPercent(it.discountDebitRate),
                                    "(${Tools.formatAmount(it.discountTop)}元封顶)"
                                ), HtmlCompat.FROM_HTML_MODE_COMPACT
                            ),
                            "${Tools.formatAmount(it.debitCreditNowAmount)}元/笔"
                        )
                    }
                }
            }
        }
    }

    /**
     * Starts three independent loads. The merchant-info refresh reaches the observer and goes on
     * to the plans and fees. The spinner closes after 500 ms, whether or not these loads have
     * finished.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadRates()
        loadQuestions()
        AppCache.getInstance().refreshMerchantInfo()
        vipRefreshLayout.finishRefresh(500)
    }


    /**
     * Only tvRenewTip is registered with this listener. It opens the order list screen.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvRenewTip -> {
                startActivity(
                    Intent(
                        requireActivity(),
                        SvipOrderActivity::class.java
                    )
                )
            }
        }
    }

}
