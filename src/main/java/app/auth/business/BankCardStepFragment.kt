/*
 * Runs the bank card step of an authentication flow. The user picks a card photo and uploads it
 * through bankCardView, the server recognizes it, and the card number and bank name fill the form.
 * The user then picks a province and city in CityPickPopup and a branch in BranchBankActivity, and
 * submitBankCard checks the collected state and posts it. Recognition, number lookup, restored
 * data and the pickers all share bankCardResult, bankCity and branchBankInfo. When the bank name
 * changes, the city and branch are cleared, so the branch always matches the current bank.
 */
package app.auth.business

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.galbevo.auth.R
import com.galbevo.auth.entity.StepTwo
import com.galbevo.auth.ui.AuthMainActivity
import com.galbevo.auth.ui.BranchBankActivity
import com.galbevo.commonbase.entity.BankCardResult
import com.galbevo.commonbusiness.entity.BranchBankInfo
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.UploadImgBackBean
import com.galbevo.commonbusiness.entity.ZoneInfo
import com.galbevo.auth.event.AuthEvent
import com.galbevo.auth.net.AuthNetWork
import com.galbevo.auth.popup.CityPickPopup
import com.galbevo.commonbase.base.BaseFragment
import com.galbevo.commonbase.net.RequestBodyUtils
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbase.util.ImageLoader
import com.galbevo.commonbase.util.ToastUtils
import app.module.business.record.RequestHelper
import com.galbevo.commonbusiness.widget.uploadPhotoView.UploadCallback
import kotlinx.android.synthetic.main.auth_fragment_auth_step_two.*
import org.greenrobot.eventbus.EventBus

/**
 * 银行卡认证
 */
class BankCardStepFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set from the local selection, then replaced by the uploaded path, or set from restored data.
     * An empty value blocks submission.
     */
    private var cardImagePath: String? = null

    /**
     * Created in onViewCreated, so using it before the view exists throws.
     */
    private lateinit var mCityPickPopup: CityPickPopup

    /**
     * The province is only stored and shown. The city's code drives the branch lookup and the
     * submission.
     */
    private var bankProvince: ZoneInfo? = null
    private var bankCity: ZoneInfo? = null

    /**
     * Comes from recognition, the number lookup or restored data. Its bankId selects branches and
     * is sent as bank.
     */
    private var bankCardResult: BankCardResult? = null
    private var branchBankInfo: BranchBankInfo? = null

    companion object {
        fun newInstance(): BankCardStepFragment {
            val fragment = BankCardStepFragment()
            // An empty Bundle, so arguments is non-null.
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.auth_fragment_auth_step_two, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    /**
     * The popup must exist before bindListeners, which attaches the zone select listener to it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mCityPickPopup = CityPickPopup(this)
        bindListeners()
        initData()
    }

    fun initData() {}

    private var keyboardShown = false
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private fun bindListeners() {
        tvLastStep.setOnClickListener(this)
        llZone.setOnClickListener(this)
        llBranchBank.setOnClickListener(this)
        tvNextStep.setOnClickListener(this)

        // Both values are cast to ZoneInfo, so any other type throws ClassCastException. When the
        // two names are equal only one is shown; otherwise they are joined with no separator.
        mCityPickPopup.zonePicker().setOnSelectListener { _, province, _, city ->
            bankProvince = province as ZoneInfo
            bankCity = city as ZoneInfo

            val provinceName = province.name
            val cityName = city.name
            if (provinceName == cityName) {
                tvZone.text = cityName
            } else {
                tvZone.text = provinceName + cityName
            }

            // A new city makes the chosen branch invalid, so the branch must be picked again.
            tvBranchBank.text = ""
            branchBankInfo = null
        }

        // onUploaded starts server recognition itself. onRecognized applies a result that the
        // widget delivers, using the same clearing rule as recognizeBankCard.
        bankCardView.controller.setCallback(object : UploadCallback {
            override fun onFilePathSelected(filepath: String) {
                cardImagePath = filepath
            }

            override fun onUploaded(bean: UploadImgBackBean) {
                cardImagePath = bean.filepath
                recognizeBankCard(bean.filepath)
            }

            override fun onRecognized(bean: UploadImgBackBean) {
                bankCardResult = bean.backBean
                val currentBankName = tvBankName.text.toString()
                // City and branch are cleared only when a bank name was already shown and differs
                // from the new one. On the first recognition the name is empty, so a zone picked
                // earlier is kept.
                if (!TextUtils.isEmpty(currentBankName) && tvBankName.text
                        .trim() != (bean.backBean?.bankName)
                ) {
                    tvZone.text = ""
                    tvBranchBank.text = ""
                    bankCity = null
                    branchBankInfo = null
                }

                etBankCardNo.setText(bean.backBean?.bankcardNo)
                tvBankName.text = bean.backBean?.bankName
            }

            override fun onReset() {}
        })

        // Detects the soft keyboard from layout changes. If the visible frame ends more than a
        // third of the root height above the bottom, the keyboard counts as shown. Example: root
        // 2400 px, frame bottom 1500 gives 900 > 800, so shown. The bank lookup runs only on the
        // shown-to-hidden transition, so each keyboard close triggers at most one query. The
        // listener goes with the view (onDestroyView).
        etBankCardNo.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                requireActivity().window.decorView.getWindowVisibleDisplayFrame(r)
                val screenHeight = requireActivity().window.decorView.rootView.height
                val keypadHeight = screenHeight - r.bottom

                if (keypadHeight <= screenHeight / 3) {
                    if (keyboardShown) {
                        // The lookup needs at least 16 characters while the field has focus. For
                        // example, a 19-digit number qualifies and a 15-digit one does not.
                        if (etBankCardNo.isFocused && etBankCardNo.text.toString().length >= 16) {
                            queryBankByCardNo()
                        }
                        keyboardShown = false
                    }
                } else {
                    keyboardShown = true
                }
            }
        }.also { keyboardListener = it })
    }

    override fun onDestroyView() {
        // the window's observer, which the listener joined when the view was attached
        requireActivity().window.decorView.viewTreeObserver
            .removeOnGlobalLayoutListener(keyboardListener)
        super.onDestroyView()
    }

    fun setRealName(name: String) {
        tvName.text = name
    }

    /**
     * Null data leaves the form unchanged. Any exception while filling is caught, shown as a toast
     * and printed, instead of crashing.
     */
    fun fillData(data: StepTwo?) {
        try {
            data?.let {
                tvName.text = data.realName
                cardImagePath = data.settleCardImg
                if (!data.settleCardUrl.isNullOrEmpty()) {
                    ImageLoader.loadImage(data.settleCardUrl, bankCardView.photoView)
                }
                if (!data.settleCardNo.isNullOrEmpty()) {
                    etBankCardNo.setText(data.settleCardNo)
                    tvBankName.text = data.bankName
                    // Rebuilds the card data from the stored fields, so openBranchBank and
                    // validateInput accept the restored card without running recognition again.
                    bankCardResult = BankCardResult(data.bank, data.bankName, data.settleCardNo)
                }
                // The city is restored only under a named province, and the zone text appears only
                // when both exist. A province alone is stored but not shown.
                if (data.bankProv != null && !data.bankProv.name.isNullOrEmpty()) {
                    bankProvince = data.bankProv
                    if (data.bankCity != null && !data.bankCity.name.isNullOrEmpty()) {
                        bankCity = data.bankCity
                        tvZone.text = bankProvince?.name + bankCity?.name
                    }
                }
                if (!data.zBankName.isNullOrEmpty()) {
                    // Only the name and code are restored, so the label shows zBankName, not the
                    // full name that onActivityResult sets.
                    branchBankInfo = BranchBankInfo(
                        bankName = data.zBankName,
                        zbankCode = data.zBankCode
                    )
                    tvBranchBank.text = data.zBankName
                }
            }
        } catch (e: Exception) {
            ToastUtils.show("刷新失败，请重新进入")
            e.printStackTrace()
        }
    }

    /**
     * Looks up the bank for the typed number. If the trimmed bank name differs from the stored
     * one, city and branch are cleared. The response then replaces bankCardResult, with bankId
     * copied from bankCode because branch selection and submission read bankId.
     */
    private fun queryBankByCardNo() {
        val paramMap: MutableMap<String, Any> = HashMap()
        paramMap["cardNo"] = etBankCardNo.text.toString()
        val body = RequestBodyUtils.mapToRawBody(paramMap)
        val observable =
            AuthNetWork.getAuthApi().queryBank(body)
        RequestHelper.request(observable, this, object : ResponseObserver<ResponseInfo<BankCardResult>>(this){

            override fun onNext(t: ResponseInfo<BankCardResult>) {
                if (t.isSuccessResult) {
                    if (t.data.bankName.trim() != bankCardResult?.bankName?.trim()) {
                        tvBankName.text = t.data.bankName
                        tvZone.text = ""
                        tvBranchBank.text = ""
                        bankCity = null
                        branchBankInfo = null
                    }
                    bankCardResult = t.data
                    bankCardResult?.bankId = t.data.bankCode
                }
            }
        })
    }

    /**
     * Sends the uploaded server path for recognition. On success it stores the result and fills
     * the number and bank name, first clearing city and branch if a different bank name was
     * already shown.
     */
    fun recognizeBankCard(imgPath: String) {
        val paramMap: MutableMap<String, Any> = HashMap()
        paramMap["filepath"] = imgPath
        showLoading("识别中")
        val body = RequestBodyUtils.mapToRawBody(paramMap)
        val observable =
            AuthNetWork.getAuthApi().recognize(body)
        RequestHelper.request(observable, this, object : ResponseObserver<ResponseInfo<BankCardResult>>(
            this){
            override fun onNext(t: ResponseInfo<BankCardResult>) {
                if (t.isSuccessResult) {
                    bankCardResult = t.data
                    val currentBankName = tvBankName.text.toString()
                    if (!TextUtils.isEmpty(currentBankName) && tvBankName.text
                            .trim() != t.data.bankName.trim()
                    ) {
                        tvZone.text = ""
                        tvBranchBank.text = ""
                        bankCity = null
                        branchBankInfo = null
                    }
                    etBankCardNo.setText(t.data.bankcardNo)
                    tvBankName.text = t.data.bankName
                }
            }
        })
    }

    /**
     * Choosing a branch needs a bank. The city is optional, and 0L is sent when none is picked.
     */
    private fun openBranchBank() {
        if (bankCardResult == null) {
            showToast("银行卡信息未填写")
            return
        }

        val intent = Intent(requireContext(), BranchBankActivity::class.java)
        intent.putExtra("bankId", bankCardResult?.bankId ?: "")
        intent.putExtra("cityCode", bankCity?.code ?: 0L)

        // Request code 200 must match the check in onActivityResult.
        startActivityForResult(
            intent,
            200
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200) {
            // A cancel or missing data keeps the previous branch. A result without branchBank sets
            // it to null, which validateInput then rejects.
            if (resultCode == Activity.RESULT_OK && data != null) {
                branchBankInfo =
                    data.getSerializableExtra("branchBank") as BranchBankInfo?
                tvBranchBank.text = branchBankInfo?.zbankFullName
            }
        }
    }

    /**
     * Missing values fall back to empty strings or 0. validateInput has already required the card
     * data, city and branch, but bankId and zbankCode can still be null, in which case 0 is sent.
     */
    private fun submitBankCard() {
        if (!validateInput()) return

        val paramMap: MutableMap<String, Any> = HashMap()
        paramMap["cardImg"] = cardImagePath ?: ""
        paramMap["cardNo"] = etBankCardNo.text.toString()
        paramMap["bank"] = bankCardResult?.bankId ?: 0
        paramMap["cityCode"] = bankCity?.code ?: 0
        paramMap["zbankCode"] = branchBankInfo?.zbankCode ?: 0
        paramMap["zbankName"] = branchBankInfo?.bankName ?: ""

        hideLoading()

        val body = RequestBodyUtils.mapToRawBody(paramMap)
        val observable =
            AuthNetWork.getAuthApi().submit(body)
        RequestHelper.request(observable, this, object : ResponseObserver<ResponseInfo<Any>>(this){
            override fun onNext(t: ResponseInfo<Any>) {
                // On success an AuthEvent is posted and the host is told. The cast requires the
                // host to be AuthMainActivity and throws otherwise.
                if (t.isSuccessResult) {
                    EventBus.getDefault()
                        .post(AuthEvent(0, 1))
                    (activity as AuthMainActivity).onBankCardSubmitted(true)
                }
                // Code 7000 is checked separately from success. The message is overwritten before
                // the host activity handles the status change.
                if (t.code == 7000) {
                    t.msg = "认证状态变更"
                    (requireActivity() as AuthMainActivity).onAuthStatusChanged()
                }
            }
        })
    }

    /**
     * Checks run in a fixed order and only the first failure shows a toast, so the user fixes one
     * item at a time. The card number is only checked for emptiness, not length, and the province
     * is never checked.
     */
    private fun validateInput(): Boolean {
        if (cardImagePath.isNullOrEmpty()) {
            showToast("银行卡未上传")
            return false
        }

        if (bankCardResult == null) {
            showToast("银行卡未正常识别")
            return false
        }

        val cardNo = etBankCardNo.text.toString()
        if (cardNo.isEmpty()) {
            showToast("银行卡号未填写")
            return false
        }

        if (bankCity == null) {
            showToast("未选择开户地址")
            return false
        }

        if (branchBankInfo == null) {
            showToast("未选择开户支行")
            return false
        }

        return true
    }

    /**
     * tvLastStep only posts an AuthEvent, and the receiver decides what follows. The other targets
     * open the city popup, the branch picker or the submission.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvLastStep -> EventBus.getDefault().post(
                AuthEvent(
                    1,
                    2
                )
            )

            R.id.llZone -> {
                mCityPickPopup.show()
            }

            R.id.llBranchBank -> {
                openBranchBank()
            }

            R.id.tvNextStep -> {
                submitBankCard()
            }
        }
    }
}
