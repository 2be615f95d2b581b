/*
 * Collects the shop-information step of merchant authentication: a shop type (100, 200 or 300), an
 * industry category code from a two-level picker, a business license read by OCR, and three shop
 * photos. All of it is held in the fragment's fields, which are filled by user actions (click
 * handler, picker listener, upload callbacks) or by showStepOne when saved data is restored.
 * setBtn reshapes the form from merchantType, and the next-step click validates through
 * validateInput before submitInfo sends every field in one request. The two step buttons post
 * AuthEvent(1, 1) for back, and submitInfo posts AuthEvent(0, 1) once a submit succeeds. Views are
 * reached through synthetic layout properties, so any method that touches them needs the view to
 * exist.
 */
package app.auth.business

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galbevo.auth.event.AuthEvent
import com.galbevo.auth.net.AuthNetWork
import com.galbevo.auth.popup.MccPickPopup
import com.galbevo.commonbase.net.RequestBodyUtils
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbase.base.BaseFragment
import com.galbevo.commonbase.util.DisplayUtils
import com.galbevo.commonbase.util.ImageLoader
import com.galbevo.commonbase.widget.picker.OnSelectListener
import com.galbevo.commonbusiness.cache.AppCache
import app.module.business.record.RequestHelper
import com.galbevo.commonbusiness.widget.uploadPhotoView.UploadCallback
import com.galbevo.auth.R
import com.galbevo.auth.entity.LicenseOrcResult
import com.galbevo.auth.entity.MerchantMccBean
import com.galbevo.auth.entity.StepOneExt
import com.galbevo.auth.ui.AuthMainActivity
import com.galbevo.commonbase.entity.CommonEnum
import com.galbevo.commonbase.widget.HcTextView
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.UploadImgBackBean
import kotlinx.android.synthetic.main.auth_fragment_auth_business.*
import org.greenrobot.eventbus.EventBus

class MerchantBusinessFragment : BaseFragment(), View.OnClickListener {

    private lateinit var mccPickPopup: MccPickPopup
    /**
     * Selected shop type: 0 means none chosen yet, and the three type buttons set 100, 200 or 300;
     * setBtn and validateInput both branch on it.
     */
    private var merchantType = 0
    /**
     * OCR or restored license data; while it is null, validateInput rejects types above 100, and
     * submitInfo sends empty strings for its fields.
     */
    private var licenseResult: LicenseOrcResult? = null
    /**
     * Industry code, empty until the picker or restored data sets it.
     */
    var mccCode = ""
    /**
     * These four hold the file paths the upload callbacks or restored data provide; the matching
     * URLs are used only to show images in showStepOne.
     */
    var licenseImage = ""
    var shopDoorImg = ""
    var shopInsideImg = ""
    var checkoutCounterImg = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    companion object {
        /**
         * Passes an empty Bundle, so the arguments block in onCreate has nothing to read.
         */
        fun newInstance() = MerchantBusinessFragment().apply { arguments = Bundle() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.auth_fragment_auth_business, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initView runs before setUpUploadView; both attach listeners to views that exist only
        // after inflation.
        initView()
        setUpUploadView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun initView() {
        resetButton(tvBusiness1)
        resetButton(tvBusiness2)
        resetButton(tvBusiness3)
        tvBusiness1.setOnClickListener(this)
        tvBusiness2.setOnClickListener(this)
        tvBusiness3.setOnClickListener(this)
        llZone.setOnClickListener(this)
        tvLastStep.setOnClickListener(this)
        tvNextStep.setOnClickListener(this)
        // The popup is only assigned here, so the llZone click in onClick depends on initView
        // having run.
        mccPickPopup = MccPickPopup(this)
        tvLicenseTip.text = "请选择您的当前的店铺类型"
        //选择行业类别
        mccPickPopup.getPicker().setOnSelectListener(object : OnSelectListener {
            // A second-level pick overrides the first: choosing parent A and child B leaves
            // mccCode = B.mcc and the label showing B's name; with no child only A is used. Both
            // items are cast to MerchantMccBean.
            override fun onSelect(firstIndex: Int, firstItem: Any?, secondIndex: Int, secondItem: Any?) {
                if (firstItem != null) {
                    val merchantMccBean = firstItem as MerchantMccBean
                    val firstName = merchantMccBean.name
                    mccCode = merchantMccBean.mcc
                    tvZone.text = firstName
                    if (secondItem != null) {
                        val merchantMccBeanSub = secondItem as MerchantMccBean
                        val subName = merchantMccBeanSub.name
                        mccCode = merchantMccBeanSub.mcc
                        tvZone.text = subName
                    }

                }
            }
        })
    }

    fun setUpUploadView() {
        // Only the license callback does more than store a path: its onUploaded starts OCR on the
        // uploaded file through uploadLicenseImage.
        licenseCardView.controller.setCallback(object : UploadCallback {
            override fun onFilePathSelected(filepath: String) {

            }

            override fun onUploaded(bean: UploadImgBackBean) {
                uploadLicenseImage(bean.filepath)
            }

            override fun onRecognized(bean: UploadImgBackBean) {

            }

            override fun onReset() {

            }
        })
        // Each shop photo view writes the uploaded path into its own field; validateInput and the
        // next-step check test these strings for emptiness.
        shopView1.controller.setCallback(object : UploadCallback {
            override fun onFilePathSelected(filepath: String) {

            }

            override fun onUploaded(bean: UploadImgBackBean) {
                shopDoorImg = bean.filepath
            }

            override fun onRecognized(bean: UploadImgBackBean) {

            }

            override fun onReset() {

            }
        })
        shopView2.controller.setCallback(object : UploadCallback {
            override fun onFilePathSelected(filepath: String) {

            }

            override fun onUploaded(bean: UploadImgBackBean) {
                shopInsideImg = bean.filepath
            }

            override fun onRecognized(bean: UploadImgBackBean) {

            }

            override fun onReset() {

            }
        })
        shopView3.controller.setCallback(object : UploadCallback {
            override fun onFilePathSelected(filepath: String) {

            }

            override fun onUploaded(bean: UploadImgBackBean) {
                checkoutCounterImg = bean.filepath
            }

            override fun onRecognized(bean: UploadImgBackBean) {

            }

            override fun onReset() {

            }
        })
    }

    /**
     * Restores previously saved step data. typeBean.id becomes merchantType and setBtn applies it
     * even when bean is null; license and shop parts are restored only when present. The stored
     * path fields go into the fields used for submit, while the URL fields are only loaded into
     * the image views.
     */
    fun showStepOne( bean: StepOneExt?,
                     typeBean: CommonEnum) {
        merchantType = typeBean.id
        //店铺类型 显示
        setBtn()
        bean?.let {
            if (it.businessLicense != null) {
                val license = it.businessLicense
                mccCode = license.mccCode
                licenseImage = license.businessCreditLicensePic
                // Rebuilt from the saved license so validateInput sees a non-null result and
                // submitInfo resends the same values.
                licenseResult = LicenseOrcResult(
                    license.businessLicenseName,
                    license.businessCreditLicensePic,
                    license.businessLicenseNo,
                    license.businessLicenseStartDate,
                    license.businessLicenseEndDate,
                    license.bussinessLicenseAddress
                )

                showLicenseInfo(licenseResult)
                ImageLoader.loadImage(license.businessCreditLicensePicUrl, licenseCardView.photoView)
            }
            if (it.shopInfo != null) {
                val shopInfo = it.shopInfo
                shopDoorImg = shopInfo.shopGatePic
                shopInsideImg = shopInfo.shopInsidePlacePic
                checkoutCounterImg = shopInfo.cashierDeskPic

                ImageLoader.loadImage(shopInfo.shopGatePicUrl, shopView1.photoView)
                ImageLoader.loadImage(shopInfo.shopInsidePlacePicUrl, shopView2.photoView)
                ImageLoader.loadImage(shopInfo.cashierDeskPicUrl, shopView3.photoView)
            }

            //请求mcc码
            val savedMccCode = it.businessLicense?.mccCode
            // The saved data carries only the code, so the display name is fetched; a null or
            // empty code skips the request.
            if (savedMccCode?.isNotEmpty() == true)
                loadMccName(savedMccCode)
        }
    }

    /**
     * Maps the type to the form: 300 highlights tvBusiness1, 200 tvBusiness2 and 100 tvBusiness3,
     * resetting the other two. Types 200 and 300 show the license section and mark all shop
     * photos; 100 hides the license section and lets isShopInfoRequired decide the shop title and
     * photo marks. Any other value, such as 0, leaves the views unchanged.
     */
    fun setBtn() {
        when (merchantType) {
            200 -> {
                //个人
                setHighLight(tvBusiness2)
                resetButton(tvBusiness1)
                resetButton(tvBusiness3)
                tvLicenseTip.text = "营业执照上的主体类型一般为个体户、个体工商户，个体经营。"
                tvLicenseTip.setTextColor(DisplayUtils.getColor(R.color.common_color_FFE27469))
                llLicense.visibility = View.VISIBLE
                tvShopTitle.text = "门店信息"
                shopView1.setVisibilityImg(true)
                shopView2.setVisibilityImg(true)
                shopView3.setVisibilityImg(true)
            }
            300 -> {
                //企业
                setHighLight(tvBusiness1)
                resetButton(tvBusiness2)
                resetButton(tvBusiness3)
                tvLicenseTip.text = "营业执照上的主体类型一般为有限公司，有限责任公司。"
                tvLicenseTip.setTextColor(DisplayUtils.getColor(R.color.common_color_FFE27469))
                llLicense.visibility = View.VISIBLE
                tvShopTitle.text = "门店信息"
                shopView1.setVisibilityImg(true)
                shopView2.setVisibilityImg(true)
                shopView3.setVisibilityImg(true)
            }
            100 -> {
                setHighLight(tvBusiness3)
                resetButton(tvBusiness2)
                resetButton(tvBusiness1)
                tvLicenseTip.text =
                    "依据法律法规和相关监管规定免于办理工商注册等级，无营业执照的实体特约商户。"
                tvLicenseTip.setTextColor(DisplayUtils.getColor(R.color.common_color_FFE27469))
                llLicense.visibility = View.GONE
                // The activity's flag switches between the plain and the optional shop title and
                // is passed unchanged to the three photo views.
                if ((requireActivity() as AuthMainActivity).isShopInfoRequired() == true) {
                    tvShopTitle.text = "门店信息"
                } else {
                    tvShopTitle.text = "门店信息（选填）"
                }
                shopView1.setVisibilityImg((requireActivity() as AuthMainActivity).isShopInfoRequired())
                shopView2.setVisibilityImg((requireActivity() as AuthMainActivity).isShopInfoRequired())
                shopView3.setVisibilityImg((requireActivity() as AuthMainActivity).isShopInfoRequired())
            }
        }
    }

    //选中
    fun setHighLight(btn: HcTextView) {
        // Selected look: theme-colored fill and stroke with white text; resetButton below is the
        // unselected counterpart, and each ends with applyStyle after its setters.
        btn.setStrokeColor(DisplayUtils.getColor(R.color.common_theme_color))
        btn.setStrokeWidth(DisplayUtils.getDimension(R.dimen.dp_0_5))
        btn.setSolidColor(DisplayUtils.getColor(R.color.common_theme_color))
        btn.setTextColor(DisplayUtils.getColor(R.color.white))
        btn.applyStyle()
    }

    //非选中
    fun resetButton(view: HcTextView) {
        view.setStrokeColor(DisplayUtils.getColor(R.color.common_color_FF6F6F85))
        view.setStrokeWidth(DisplayUtils.getDimension(R.dimen.dp_0_5))
        view.setSolidColor(DisplayUtils.getColor(R.color.white))
        view.setTextColor(DisplayUtils.getColor(R.color.common_color_FF2A2A3B))
        view.applyStyle()
    }

    /**
     * Builds one request from all fields. Null license parts become empty strings, so every key is
     * always present, and the merchant id comes from AppCache, falling back to an empty string.
     * Only a successful result posts the event that moves the flow on.
     */
    fun submitInfo() {
        val params = java.util.HashMap<String, Any?>()
        params["shopDoorImg"] = shopDoorImg
        params["shopPanoramicImg"] = shopInsideImg
        params["checkoutCounterImg"] = checkoutCounterImg
        params["mcc_code"] = mccCode
        params["merchantType"] = merchantType
        // Example: with no license read at all, licenseName, licenseRegNo and the other license
        // keys are each sent as "".
        params["licenseName"] = if (licenseResult?.licenseName == null) "" else licenseResult?.licenseName
        params["licenseImg"] = licenseImage
        params["licenseRegNo"] = if (licenseResult?.licenseRegNo== null) "" else licenseResult?.licenseRegNo
        params["license_reg_time"] = if (licenseResult?.license_reg_time ==null) "" else licenseResult?.license_reg_time
        params["license_valid_time"] = if (licenseResult?.license_valid_time == null) "" else licenseResult?.license_valid_time
        params["license_address"] = if (licenseResult?.license_address == null) "" else licenseResult?.license_address
        val merchantInfo =
            AppCache.getInstance().getMerchantInfo()?.value
        params["merchant_id"] = merchantInfo?.merchantId ?: ""
        showLoading("提交中")
        AuthNetWork.getAuthApi().submitMerchantInfo(RequestBodyUtils.mapToRawBody(params))
            .let {
                RequestHelper.request(it, this, object : ResponseObserver<ResponseInfo<Any?>>(this) {
                    override fun onNext(t: ResponseInfo<Any?>) {
                        if (t.isSuccessResult) {
                            EventBus.getDefault().post(AuthEvent(0, 1))
                        }
                    }
                })
            }
    }

    //查询MCC码
    fun loadMccName(mccCode: String?) {
        // Requests the list under the fixed parent value "9999" and compares each returned mcc
        // with the saved code; tvZone changes only when a match is in that list, and with
        // duplicates the last match wins.
        val params = HashMap<String, Any>()
        params["parent"] = "9999"
        AuthNetWork.getAuthApi().getMccList(RequestBodyUtils.mapToRawBody(params))
            .let {
                RequestHelper.request(it, this, object : ResponseObserver<ResponseInfo<MutableList<MerchantMccBean>>>() {
                    override fun onNext(t: ResponseInfo<MutableList<MerchantMccBean>>) {
                        if (t.isSuccessResult) {
                            t.data.forEach {
                                if (it.mcc == mccCode) {
                                    tvZone.text = it.name
                                }
                            }
                        }
                    }
                })
            }
    }

    //上传营业执照图片，ocr识别营业执照
    fun uploadLicenseImage(filePath: String) {
        // Sends the uploaded path with the cached merchant id (empty when absent) for recognition,
        // showing a loading message meanwhile.
        val params = HashMap<String, Any>()
        params["filepath"] = filePath
        val merchantInfo =
            AppCache.getInstance().getMerchantInfo()?.value
        params["merchantId"] = merchantInfo?.merchantId ?: ""
        showLoading("识别中")
        AuthNetWork.getAuthApi().recognizeLicense(RequestBodyUtils.mapToRawBody(params))
            .let {
                RequestHelper.request(it, this, object : ResponseObserver<ResponseInfo<LicenseOrcResult>>(this) {
                    override fun onNext(t: ResponseInfo<LicenseOrcResult>) {
                        if (t.isSuccessResult) {
                            // The result must be stored first, because the next line reads
                            // licenseImage from licenseResult; the image path saved for submit is
                            // the one the OCR result returns, not the uploaded path.
                            setLicenseResult(t.data)
                            licenseImage = licenseResult!!.licenseImg
                            showLicenseInfo(t.data)
                        }
                    }
                })
            }
    }

    //设置营业执照
    fun setLicenseResult(licenseOrc: LicenseOrcResult?) {
        licenseResult = licenseOrc
    }

    //显示营业执照结果
    fun showLicenseInfo(licenseOrcResult: LicenseOrcResult?) {
        // A null result blanks all five license fields in the form.
        tvLicenseName.text = licenseOrcResult?.licenseName
        tvLicenseNo.text = licenseOrcResult?.licenseRegNo
        tvLicenseStartTime.text = licenseOrcResult?.license_reg_time
        tvLicenseEndTime.text = licenseOrcResult?.license_valid_time
        edtLicenseAddress.setText(licenseOrcResult?.license_address)
    }

    /**
     * Checks stop at the first failure, which is shown as a toast. License and category are
     * required only for types above 100, that is 200 and 300; the three shop photos are required
     * for every type. Example: type 100 with no license and all three photos returns true.
     */
    fun validateInput(): Boolean {
        if (merchantType > 100) {
            if (licenseResult==null) {
                showToast("请上传营业执照信息")
                return false
            }
            if (mccCode.isEmpty()) {
                showToast("请选择行业类别")
                return false
            }
        }

        if (shopDoorImg.isEmpty()) {
            showToast("请上传店铺门头照")
            return false
        }
        if (shopInsideImg.isEmpty()) {
            showToast("请上传店铺内景照")
            return false
        }
        if (checkoutCounterImg.isEmpty()) {
            showToast("请上传店铺收银照")
            return false
        }
        return true
    }

    override fun onClick(v: View?) {
        // The three type buttons only set merchantType and redraw through setBtn; nothing is sent
        // until the next-step button.
        when (v?.id) {
            R.id.tvBusiness1 -> {
                merchantType = 300
                setBtn()
            }
            R.id.tvBusiness2 -> {
                merchantType = 200
                setBtn()
            }
            R.id.tvBusiness3 -> {
                merchantType = 100
                setBtn()
            }
            R.id.llZone -> {
                mccPickPopup.showPopup()
            }
            R.id.tvLastStep -> {
                EventBus.getDefault().post(AuthEvent(1, 1))
            }
            R.id.tvNextStep -> {
                // A shop type must be chosen before any validation runs.
                if (merchantType == 0) {
                    showToast("请选择店铺类型")
                    return
                }
                // When the activity requires shop info, every type goes through full validation.
                // Otherwise type 100 with no photos at all submits directly, while a partly filled
                // set goes to validateInput and must be complete. Example: type 100 with only the
                // door photo fails at the inside photo. Types 200 and 300 are always validated.
                if ((requireActivity() as AuthMainActivity).isShopInfoRequired() == true) {
                    if (validateInput()) {
                        submitInfo()
                    }
                } else {
                    // Shop photos may be skipped entirely for type 100
                    val noShopPhotos = shopDoorImg.isEmpty() && shopInsideImg.isEmpty() && checkoutCounterImg.isEmpty()
                    if (merchantType == 100 && noShopPhotos) {
                        submitInfo()
                    } else {
                        if (validateInput()) {
                            submitInfo()
                        }
                    }
                }
            }
        }
    }
}
