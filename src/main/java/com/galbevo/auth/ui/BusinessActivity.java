/*
 * A store certification screen collects a merchant type, an industry (MCC) code, a
 * server-recognized business license and three shop photos, then submits them in one request.
 * onCreate sets the layout and calls initBusinessViews, which wires the buttons and the MCC
 * picker. It then calls setupUploadListeners, which turns finished uploads into image paths and,
 * for the license photo, starts recognizeLicense. onClick switches the merchant type and shows or
 * hides the license and photo sections. The next-step button either validates through
 * checkRequiredFields or takes the no-license exemption before submitMerchantInfo posts everything
 * with the cached merchant id.
 */
package com.galbevo.auth.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.galbevo.auth.R;
import com.galbevo.auth.entity.LicenseOrcResult;
import com.galbevo.auth.entity.MerchantMccBean;
import com.galbevo.commonbase.widget.HcTextView;
import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.commonbusiness.entity.UploadImgBackBean;
import com.galbevo.commonbusiness.widget.uploadPhotoView.UploadPhotoView;

import androidx.lifecycle.Observer;

import io.reactivex.Observable;

import com.galbevo.auth.net.AuthNetWork;
import com.galbevo.auth.popup.MccPickPopup;
import com.galbevo.commonbase.net.RequestBodyUtils;
import com.galbevo.commonbase.net.ResponseObserver;
import com.galbevo.commonbase.widget.picker.OnSelectListener;
import com.galbevo.commonbase.base.BaseActivity;
import com.galbevo.commonbase.util.DisplayUtils;
import com.galbevo.commonbusiness.cache.AppCache;
import app.module.business.record.RequestHelper;
import com.galbevo.commonbusiness.widget.uploadPhotoView.UploadCallback;

import java.util.HashMap;

/**
 * The activity is its own click listener for the three type buttons, the industry row and the
 * next-step button, and onClick tells them apart by view id.
 */
public final class BusinessActivity
extends BaseActivity
implements View.OnClickListener {
    /**
     * Created lazily by getCachedView and keyed by view id; a lookup that found nothing is stored
     * as null, so the next call for that id searches again.
     */
    public HashMap<Integer, View> viewCache;
    // 0 = not chosen, 100 = no business license, 200 = individual business, 300 = company
    public int merchantType;
    /**
     * Empty until the picker reports a choice; checkRequiredFields treats empty as not chosen for
     * license-holding types.
     */
    public String mccCode = "";
    /**
     * Null until a recognition request succeeds. checkRequiredFields requires it unless the type
     * is 100, and submitMerchantInfo sends empty strings for its fields while it is null.
     */
    public LicenseOrcResult licenseResult;
    /**
     * Taken from the recognition response, not from the upload callback, so it stays empty if
     * recognition never succeeds.
     */
    public String licenseImg = "";
    /**
     * This and the next two paths are set only by the upload callbacks; an empty value means that
     * photo slot has not finished uploading.
     */
    public String shopDoorImg = "";
    public String shopPanoramicImg = "";
    public String checkoutCounterImg = "";
    public MccPickPopup mccPickPopup;
    /**
     * Copied from the cached merchant info by the observer in setupUploadListeners. When true, the
     * three shop photos are required even for merchants without a license.
     */
    public boolean forceUpdate3Pictures;

    /**
     * Needs the content view to be set first, because every getCachedView call resolves through
     * findViewById. All three type buttons start unselected, so merchantType stays 0 until one is
     * clicked.
     */
    public final void initBusinessViews() {
        this.setUnselectedStyle((HcTextView)this.getCachedView(R.id.tvBusiness1));
        this.setUnselectedStyle((HcTextView)this.getCachedView(R.id.tvBusiness2));
        this.setUnselectedStyle((HcTextView)this.getCachedView(R.id.tvBusiness3));
        this.getCachedView(R.id.tvBusiness1).setOnClickListener(this);
        this.getCachedView(R.id.tvBusiness2).setOnClickListener(this);
        this.getCachedView(R.id.tvBusiness3).setOnClickListener(this);
        this.getCachedView(R.id.llZone).setOnClickListener(this);
        this.getCachedView(R.id.tvNextStep).setOnClickListener(this);
        this.mccPickPopup = new MccPickPopup(this);
        ((TextView)this.getCachedView(R.id.tvLicenseTip)).setText("\u8bf7\u9009\u62e9\u60a8\u7684\u5f53\u524d\u7684\u5e97\u94fa\u7c7b\u578b");
        // The second level, when present, overwrites both the code and the label written for the
        // first, so the deepest chosen level wins. For example, a first item with code A and a
        // second with code B leaves mccCode B. If the first item is null, nothing changes even
        // when a second item is given.
        this.mccPickPopup.getPicker().setOnSelectListener(new OnSelectListener(){

            @Override
            public final void onSelect(int firstIndex, Object firstItem, int secondIndex, Object secondItem) {
                if (firstItem != null) {
                    MerchantMccBean firstBean = (MerchantMccBean)firstItem;
                    String firstName = firstBean.getName();
                    BusinessActivity.this.setMccCode(firstBean.getMcc());
                    ((TextView)BusinessActivity.this.getCachedView(R.id.tvZone)).setText(firstName);
                    if (secondItem != null) {
                        MerchantMccBean secondBean = (MerchantMccBean)secondItem;
                        String secondName = secondBean.getName();
                        BusinessActivity.this.setMccCode(secondBean.getMcc());
                        ((TextView)BusinessActivity.this.getCachedView(R.id.tvZone)).setText(secondName);
                    }
                }
            }
        });
    }

    /**
     * Called after the license photo uploads. It sends the uploaded file path and the merchant id,
     * which falls back to an empty string when the cache, its value or the id is null. Only a
     * successful response changes state; otherwise the fields keep their earlier values.
     */
    public final void recognizeLicense(String filePath) {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("filepath", filePath);
        LiveData<MerchantInfo> liveData = AppCache.getInstance().getMerchantInfo();
        String merchantId = "";
        if (liveData != null) {
            MerchantInfo merchantInfo = liveData.getValue();
            String infoMerchantId = merchantInfo != null ? merchantInfo.getMerchantId() : null;
            if (infoMerchantId != null) {
                merchantId = infoMerchantId;
            }
        }
        paramsMap.put("merchantId", merchantId);
        this.showLoading("\u8bc6\u522b\u4e2d");
        Observable observable = AuthNetWork.getAuthApi().recognizeLicense(RequestBodyUtils.mapToRawBody(paramsMap));
        RequestHelper.request(observable, this, new ResponseObserver<ResponseInfo<LicenseOrcResult>>(this){

            @Override
            public void onNext(ResponseInfo<LicenseOrcResult> responseInfo) {
                // Storing the result before filling the form keeps what the user sees and what
                // submitMerchantInfo later sends taken from the same response object.
                if (responseInfo.isSuccessResult()) {
                    BusinessActivity.this.setLicenseResult(responseInfo.getData());
                    BusinessActivity.this.setLicenseImg(responseInfo.getData().getLicenseImg());
                    BusinessActivity.this.fillLicenseInfo(responseInfo.getData());
                }
            }
        });
    }

    public final void setLicenseResult(LicenseOrcResult licenseOrcResult) {
        this.licenseResult = licenseOrcResult;
    }

    public final void setForceUpdate3Pictures(boolean forceUpdate) {
        this.forceUpdate3Pictures = forceUpdate;
    }

    public final void setLicenseImg(String licenseImg) {
        this.licenseImg = licenseImg;
    }

    /**
     * A null result blanks all five fields, since each ternary passes null to setText. The address
     * is an EditText, so the user can correct the recognized value, but submitMerchantInfo reads
     * the address from licenseResult, not from this field.
     */
    public final void fillLicenseInfo(LicenseOrcResult licenseOrcResult) {
        ((TextView)this.getCachedView(R.id.tvLicenseName)).setText(licenseOrcResult != null ? licenseOrcResult.getLicenseName() : null);
        ((TextView)this.getCachedView(R.id.tvLicenseNo)).setText(licenseOrcResult != null ? licenseOrcResult.getLicenseRegNo() : null);
        ((TextView)this.getCachedView(R.id.tvLicenseStartTime)).setText(licenseOrcResult != null ? licenseOrcResult.getLicense_reg_time() : null);
        ((TextView)this.getCachedView(R.id.tvLicenseEndTime)).setText(licenseOrcResult != null ? licenseOrcResult.getLicense_valid_time() : null);
        ((EditText)this.getCachedView(R.id.edtLicenseAddress)).setText(licenseOrcResult != null ? licenseOrcResult.getLicense_address() : null);
    }

    public final void setMccCode(String mccCode) {
        this.mccCode = mccCode;
    }

    /**
     * Of the four callbacks on each upload view, only onUploaded acts. The license card starts
     * recognition, and each shop view records its uploaded path in the matching field.
     */
    public final void setupUploadListeners() {
        ((UploadPhotoView)this.getCachedView(R.id.licenseCardView)).getController().setCallback(new UploadCallback(){

            @Override
            public void onReset() {
            }

            @Override
            public void onFilePathSelected(String filepath) {
            }

            @Override
            public void onUploaded(UploadImgBackBean bean) {
                BusinessActivity.this.recognizeLicense(bean.getFilepath());
            }

            @Override
            public void onRecognized(UploadImgBackBean bean) {
            }
        });
        ((UploadPhotoView)this.getCachedView(R.id.shopView1)).getController().setCallback(new UploadCallback(){

            @Override
            public void onReset() {
            }

            @Override
            public void onFilePathSelected(String filepath) {
            }

            @Override
            public void onUploaded(UploadImgBackBean bean) {
                BusinessActivity.this.setShopDoorImg(bean.getFilepath());
            }

            @Override
            public void onRecognized(UploadImgBackBean bean) {
            }
        });
        ((UploadPhotoView)this.getCachedView(R.id.shopView2)).getController().setCallback(new UploadCallback(){

            @Override
            public void onReset() {
            }

            @Override
            public void onFilePathSelected(String filepath) {
            }

            @Override
            public void onUploaded(UploadImgBackBean bean) {
                BusinessActivity.this.setShopPanoramicImg(bean.getFilepath());
            }

            @Override
            public void onRecognized(UploadImgBackBean bean) {
            }
        });
        ((UploadPhotoView)this.getCachedView(R.id.shopView3)).getController().setCallback(new UploadCallback(){

            @Override
            public void onReset() {
            }

            @Override
            public void onFilePathSelected(String filepath) {
            }

            @Override
            public void onUploaded(UploadImgBackBean bean) {
                BusinessActivity.this.setCheckoutCounterImg(bean.getFilepath());
            }

            @Override
            public void onRecognized(UploadImgBackBean bean) {
            }
        });
        // The observer is tied to this activity's lifecycle and updates the flag each time the
        // cached merchant info changes. Views already laid out for type 100 keep their earlier
        // state until that button is clicked again.
        AppCache.getInstance().getMerchantInfo().observe(this, new Observer<MerchantInfo>(){

            @Override
            public final void onChanged(MerchantInfo merchantInfo) {
                BusinessActivity.this.setForceUpdate3Pictures(merchantInfo.isForceUpdateCompany3Pictures());
            }
        });
    }

    /**
     * Stroke and fill both use the theme color, so the selected button reads as a solid block with
     * white text. It uses the same stroke width resource as setUnselectedStyle.
     */
    public final void setSelectedStyle(HcTextView hcTextView) {
        int themeColor = R.color.common_theme_color;
        hcTextView.setStrokeColor(DisplayUtils.getColor(themeColor));
        hcTextView.setStrokeWidth(DisplayUtils.getDimension(R.dimen.dp_0_5));
        hcTextView.setSolidColor(DisplayUtils.getColor(themeColor));
        hcTextView.setTextColor(DisplayUtils.getColor(R.color.white));
        hcTextView.applyStyle();
    }

    public final void setShopDoorImg(String shopDoorImg) {
        this.shopDoorImg = shopDoorImg;
    }

    public final void setShopPanoramicImg(String shopPanoramicImg) {
        this.shopPanoramicImg = shopPanoramicImg;
    }

    public final void setCheckoutCounterImg(String checkoutCounterImg) {
        this.checkoutCounterImg = checkoutCounterImg;
    }

    /**
     * The inverse of setSelectedStyle: a white fill with a grey outline and dark text, used for
     * the two buttons not chosen and for all three at start.
     */
    public final void setUnselectedStyle(HcTextView hcTextView) {
        int strokeColor = R.color.common_color_FF6F6F85;
        hcTextView.setStrokeColor(DisplayUtils.getColor(strokeColor));
        hcTextView.setStrokeWidth(DisplayUtils.getDimension(R.dimen.dp_0_5));
        hcTextView.setSolidColor(DisplayUtils.getColor(R.color.white));
        hcTextView.setTextColor(DisplayUtils.getColor(R.color.common_color_FF2A2A3B));
        hcTextView.applyStyle();
    }

    /**
     * Builds the submission body from the current fields. Every license value becomes an empty
     * string when licenseResult or that value is null. For a type-100 merchant with no photos, for
     * example, all shop image keys and all license keys are sent as empty strings. merchantType is
     * put as a boxed integer, not a string.
     */
    public final void submitMerchantInfo() {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("shopDoorImg", this.shopDoorImg);
        paramsMap.put("shopPanoramicImg", this.shopPanoramicImg);
        paramsMap.put("checkoutCounterImg", this.checkoutCounterImg);
        paramsMap.put("mcc_code", this.mccCode);
        paramsMap.put("merchantType", this.merchantType);
        String merchantId = "";
        LicenseOrcResult result = this.licenseResult;
        String licenseName = result != null ? result.getLicenseName() : null;
        if (licenseName == null) {
            licenseName = "";
        }
        paramsMap.put("licenseName", licenseName);
        // The license image comes from its own field, not from licenseResult, though both are set
        // by the same successful recognition.
        String image = this.licenseImg;
        if (image == null) {
            image = "";
        }
        paramsMap.put("licenseImg", image);
        result = this.licenseResult;
        String licenseRegNo = result != null ? result.getLicenseRegNo() : null;
        if (licenseRegNo == null) {
            licenseRegNo = "";
        }
        paramsMap.put("licenseRegNo", licenseRegNo);
        result = this.licenseResult;
        String regTime = result != null ? result.getLicense_reg_time() : null;
        if (regTime == null) {
            regTime = "";
        }
        paramsMap.put("license_reg_time", regTime);
        result = this.licenseResult;
        String validTime = result != null ? result.getLicense_valid_time() : null;
        if (validTime == null) {
            validTime = "";
        }
        paramsMap.put("license_valid_time", validTime);
        result = this.licenseResult;
        String address = result != null ? result.getLicense_address() : null;
        if (address == null) {
            address = "";
        }
        paramsMap.put("license_address", address);
        // The merchant id is read from the cache at submit time with the same empty-string
        // fallback as recognizeLicense, so a change to the cache after recognition is picked up.
        LiveData<MerchantInfo> liveData = AppCache.getInstance().getMerchantInfo();
        if (liveData != null) {
            MerchantInfo merchantInfo = liveData.getValue();
            if (merchantInfo != null) {
                String infoMerchantId = merchantInfo.getMerchantId();
                if (infoMerchantId != null) {
                    merchantId = infoMerchantId;
                }
            }
        }
        paramsMap.put("merchantId", merchantId);
        this.showLoading("\u63d0\u4ea4\u4e2d");
        Observable observable = AuthNetWork.getAuthApi().submitShopInfo(RequestBodyUtils.mapToRawBody(paramsMap));
        RequestHelper.request(observable, this, new ResponseObserver<ResponseInfo<?>>(this){

            @Override
            public void onNext(ResponseInfo<?> responseInfo) {
                // Only success shows the toast, refreshes the shared merchant info and closes the
                // screen. On any other result the screen stays open with its entries intact, so
                // the user can press next step again.
                if (responseInfo.isSuccessResult()) {
                    BusinessActivity.this.showToast("\u63d0\u4ea4\u6210\u529f");
                    AppCache.getInstance().refreshMerchantInfo();
                    BusinessActivity.this.finish();
                }
            }
        });
    }

    /**
     * Checks stop at the first missing item and show its toast, so the order sets which message
     * appears. Type 100 skips both the license and the industry code. For example, type 200 with a
     * license, a code and only the door photo fails at the panoramic check. It does not check for
     * type 0; onClick does that first.
     */
    public final boolean checkRequiredFields() {
        if (this.merchantType != 100) {
            if (this.licenseResult == null) {
                this.showToast("\u8bf7\u4e0a\u4f20\u8425\u4e1a\u6267\u7167\u4fe1\u606f");
                return false;
            }
            String mcc = this.mccCode;
            if (mcc == null || mcc.length() == 0) {
                this.showToast("\u8bf7\u9009\u62e9\u884c\u4e1a\u7c7b\u522b");
                return false;
            }
        }
        String doorImg = this.shopDoorImg;
        if (doorImg == null || doorImg.length() == 0) {
            this.showToast("\u8bf7\u4e0a\u4f20\u5e97\u94fa\u95e8\u5934\u7167");
            return false;
        }
        String panoramicImg = this.shopPanoramicImg;
        if (panoramicImg == null || panoramicImg.length() == 0) {
            this.showToast("\u8bf7\u4e0a\u4f20\u5e97\u94fa\u5185\u666f\u7167");
            return false;
        }
        String counterImg = this.checkoutCounterImg;
        if (counterImg == null || counterImg.length() == 0) {
            this.showToast("\u8bf7\u4e0a\u4f20\u5e97\u94fa\u6536\u94f6\u7167");
            return false;
        }
        return true;
    }

    /**
     * The nested chain matches the id against five known ids, and a null view or any other id does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        Integer clickedId = view != null ? Integer.valueOf(view.getId()) : null;
        if (clickedId == null || clickedId != R.id.tvBusiness1) {
            if (clickedId == null || clickedId != R.id.tvBusiness2) {
                if (clickedId == null || clickedId != R.id.tvBusiness3) {
                    if (clickedId == null || clickedId != R.id.llZone) {
                        if (clickedId != null && clickedId == R.id.tvNextStep) {
                            // The type must be chosen before any other validation, because
                            // checkRequiredFields treats 0 like a license-holding type.
                            if (this.merchantType == 0) {
                                this.showToast("\u8bf7\u9009\u62e9\u5e97\u94fa\u7c7b\u578b");
                                return;
                            }
                            // When photos are forced, no exemption applies and every type goes
                            // through checkRequiredFields.
                            if (this.forceUpdate3Pictures) {
                                if (this.checkRequiredFields()) {
                                    this.submitMerchantInfo();
                                }
                            }
                            else {
                                String doorImg = this.shopDoorImg;
                                String panoramicImg = this.shopPanoramicImg;
                                String counterImg = this.checkoutCounterImg;
                                // Merchants without a license may submit without any shop photos
                                if ((doorImg == null || doorImg.length() == 0) && (panoramicImg == null || panoramicImg.length() == 0) && (counterImg == null || counterImg.length() == 0) && this.merchantType == 100) {
                                    this.submitMerchantInfo();
                                    return;
                                }
                                if (this.checkRequiredFields()) {
                                    this.submitMerchantInfo();
                                }
                            }
                        }
                    } else {
                        this.mccPickPopup.showPopup();
                    }
                } else {
                    // Switching to type 100 hides the license section. The shop title and the
                    // visibility of the photo slots follow forceUpdate3Pictures. licenseResult and
                    // licenseImg are not cleared, so a license recognized before switching is
                    // still sent by submitMerchantInfo.
                    this.merchantType = 100;
                    this.setSelectedStyle((HcTextView)this.getCachedView(R.id.tvBusiness3));
                    this.setUnselectedStyle((HcTextView)this.getCachedView(R.id.tvBusiness2));
                    this.setUnselectedStyle((HcTextView)this.getCachedView(R.id.tvBusiness1));
                    ((TextView)this.getCachedView(R.id.tvLicenseTip)).setText("\u4f9d\u636e\u6cd5\u5f8b\u6cd5\u89c4\u548c\u76f8\u5173\u76d1\u7ba1\u89c4\u5b9a\u514d\u4e8e\u529e\u7406\u5de5\u5546\u6ce8\u518c\u7b49\u7ea7\uff0c\u65e0\u8425\u4e1a\u6267\u7167\u7684\u5b9e\u4f53\u7279\u7ea6\u5546\u6237\u3002");
                    ((TextView)this.getCachedView(R.id.tvLicenseTip)).setTextColor(DisplayUtils.getColor(R.color.common_color_FFE27469));
                    this.getCachedView(R.id.llLicense).setVisibility(View.GONE);
                    if (this.forceUpdate3Pictures) {
                        ((TextView)this.getCachedView(R.id.tvShopTitle)).setText("\u95e8\u5e97\u4fe1\u606f");
                    } else {
                        ((TextView)this.getCachedView(R.id.tvShopTitle)).setText("\u95e8\u5e97\u4fe1\u606f\uff08\u9009\u586b\uff09");
                    }
                    ((UploadPhotoView)this.getCachedView(R.id.shopView1)).setVisibilityImg(this.forceUpdate3Pictures);
                    ((UploadPhotoView)this.getCachedView(R.id.shopView2)).setVisibilityImg(this.forceUpdate3Pictures);
                    ((UploadPhotoView)this.getCachedView(R.id.shopView3)).setVisibilityImg(this.forceUpdate3Pictures);
                }
            } else {
                // License-holding types show the license section and always show all three photo
                // slots, because checkRequiredFields demands them for these types.
                this.merchantType = 200;
                this.setSelectedStyle((HcTextView)this.getCachedView(R.id.tvBusiness2));
                this.setUnselectedStyle((HcTextView)this.getCachedView(R.id.tvBusiness1));
                this.setUnselectedStyle((HcTextView)this.getCachedView(R.id.tvBusiness3));
                ((TextView)this.getCachedView(R.id.tvLicenseTip)).setText("\u8425\u4e1a\u6267\u7167\u4e0a\u7684\u4e3b\u4f53\u7c7b\u578b\u4e00\u822c\u4e3a\u4e2a\u4f53\u6237\u3001\u4e2a\u4f53\u5de5\u5546\u6237\uff0c\u4e2a\u4f53\u7ecf\u8425\u3002");
                ((TextView)this.getCachedView(R.id.tvLicenseTip)).setTextColor(DisplayUtils.getColor(R.color.common_color_FFE27469));
                this.getCachedView(R.id.llLicense).setVisibility(View.VISIBLE);
                ((TextView)this.getCachedView(R.id.tvShopTitle)).setText("\u95e8\u5e97\u4fe1\u606f");
                ((UploadPhotoView)this.getCachedView(R.id.shopView1)).setVisibilityImg(true);
                ((UploadPhotoView)this.getCachedView(R.id.shopView2)).setVisibilityImg(true);
                ((UploadPhotoView)this.getCachedView(R.id.shopView3)).setVisibilityImg(true);
            }
        } else {
            // Same layout changes as type 200, with only the tip text differing.
            this.merchantType = 300;
            this.setSelectedStyle((HcTextView)this.getCachedView(R.id.tvBusiness1));
            this.setUnselectedStyle((HcTextView)this.getCachedView(R.id.tvBusiness2));
            this.setUnselectedStyle((HcTextView)this.getCachedView(R.id.tvBusiness3));
            ((TextView)this.getCachedView(R.id.tvLicenseTip)).setText("\u8425\u4e1a\u6267\u7167\u4e0a\u7684\u4e3b\u4f53\u7c7b\u578b\u4e00\u822c\u4e3a\u6709\u9650\u516c\u53f8\uff0c\u6709\u9650\u8d23\u4efb\u516c\u53f8\u3002");
            ((TextView)this.getCachedView(R.id.tvLicenseTip)).setTextColor(DisplayUtils.getColor(R.color.common_color_FFE27469));
            this.getCachedView(R.id.llLicense).setVisibility(View.VISIBLE);
            ((TextView)this.getCachedView(R.id.tvShopTitle)).setText("\u95e8\u5e97\u4fe1\u606f");
            ((UploadPhotoView)this.getCachedView(R.id.shopView1)).setVisibilityImg(true);
            ((UploadPhotoView)this.getCachedView(R.id.shopView2)).setVisibilityImg(true);
            ((UploadPhotoView)this.getCachedView(R.id.shopView3)).setVisibilityImg(true);
        }
    }

    /**
     * The order matters: the layout must exist before initBusinessViews looks up views, and
     * setupUploadListeners attaches callbacks to views from the same layout.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.auth_activity_business);
        this.setStatusBarColor(R.color.white, true);
        this.setTitleBar(true, "\u95e8\u5e97\u8ba4\u8bc1");
        this.initBusinessViews();
        this.setupUploadListeners();
    }

    /**
     * Each id triggers one findViewById call at most once it has been found. Callers cast the
     * result to the expected widget type, so a wrong id for a cast fails at the cast, not here.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
