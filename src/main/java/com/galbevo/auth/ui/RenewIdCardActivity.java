package com.galbevo.auth.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbevo.auth.R;
import com.galbevo.auth.entity.IdCardResult;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.commonbusiness.entity.UploadImgBackBean;
import com.galbevo.commonbusiness.widget.uploadPhotoView.UploadPhotoView;
import com.tencent.cloud.huiyansdkocr.net.EXIDCardResult;

import com.galbevo.auth.event.AuthEvent;
import com.galbevo.auth.net.AuthNetWork;
import com.galbevo.commonbase.net.RequestBodyUtils;
import com.galbevo.commonbase.net.ResponseObserver;
import com.galbevo.commonbase.base.BaseActivity;
import com.galbevo.commonbase.util.SpUtils;
import app.module.business.record.RequestHelper;
import com.galbevo.commonbusiness.widget.uploadPhotoView.UploadCallback;

import io.reactivex.Observable;

import java.util.HashMap;

import kotlin.text.StringsKt;
import org.greenrobot.eventbus.EventBus;

/**
 * Re-captures both sides of the ID card and sends the recognized name, number, gender and validity
 * range as an update. On success it broadcasts the new name.
 */
public final class RenewIdCardActivity extends BaseActivity {
    public String backImagePath;
    public String frontImagePath;
    public int gender;
    public String validDate;
    public HashMap viewCache;

    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Each side keeps its path field current. A new selection clears it, and the uploaded path is
     * stored once the upload finishes, so a photo still uploading or whose upload failed is not
     * submitted. Recognized text goes straight into the views that submit() reads.
     */
    public final void initUploadViews() {
        ((UploadPhotoView) getCachedView(R.id.frontCertIdCardView)).getController().setCallback(new UploadCallback() {
            @Override
            public void onReset() {
            }

            @Override
            public void onFilePathSelected(String filepath) {
                frontImagePath = null;
            }

            @Override
            public void onRecognized(UploadImgBackBean uploadImgBackBean) {
                TextView textView = (TextView) getCachedView(R.id.tvName);
                EXIDCardResult idCardFrontSide = uploadImgBackBean.getIdCardFrontSide();
                textView.setText(idCardFrontSide != null ? idCardFrontSide.name : null);
                EXIDCardResult idCardFrontSide2 = uploadImgBackBean.getIdCardFrontSide();
                // Gender is 100 only when the recognized sex equals "男". A missing front side or
                // any other value gives 200. Server recognition in uploadIdCard never changes it.
                gender = StringsKt.equals(idCardFrontSide2 != null ? idCardFrontSide2.sex : null, "男", false) ? 100 : 200;
                TextView textView2 = (TextView) getCachedView(R.id.tvIdCardNo);
                EXIDCardResult idCardFrontSide3 = uploadImgBackBean.getIdCardFrontSide();
                textView2.setText(idCardFrontSide3 != null ? idCardFrontSide3.cardNum : null);
            }

            @Override
            public void onUploaded(UploadImgBackBean uploadImgBackBean) {
                frontImagePath = uploadImgBackBean.getFilepath();
                uploadIdCard(uploadImgBackBean.getFilepath(), true);
            }
        });
        ((UploadPhotoView) getCachedView(R.id.backCertIdCardView)).getController().setCallback(new UploadCallback() {
            @Override
            public void onReset() {
            }

            @Override
            public void onFilePathSelected(String filepath) {
                backImagePath = null;
            }

            @Override
            public void onRecognized(UploadImgBackBean uploadImgBackBean) {
                EXIDCardResult idCardBackSide = uploadImgBackBean.getIdCardBackSide();
                validDate = idCardBackSide != null ? idCardBackSide.validDate : null;
                TextView textView = (TextView) getCachedView(R.id.tvIdCardDate);
                EXIDCardResult idCardBackSide2 = uploadImgBackBean.getIdCardBackSide();
                textView.setText(idCardBackSide2 != null ? idCardBackSide2.validDate : null);
            }

            @Override
            public void onUploaded(UploadImgBackBean uploadImgBackBean) {
                backImagePath = uploadImgBackBean.getFilepath();
                uploadIdCard(uploadImgBackBean.getFilepath(), false);
            }
        });
    }

    /**
     * Asks the server to recognize an uploaded image. isFront picks which fields the reply fills.
     * A failed reply leaves the fields as local recognition set them.
     */
    public final void uploadIdCard(String filePath, final boolean isFront) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("filepath", filePath);
        hashMap.put("isFront", Boolean.valueOf(isFront));
        hashMap.put("updateFlag", Boolean.TRUE);
        hashMap.put("type", 100);
        Observable observable = AuthNetWork.getAuthApi().recognizeIdCard(RequestBodyUtils.mapToRawBody(hashMap));
        RequestHelper.request(observable, this, new ResponseObserver<ResponseInfo<IdCardResult>>() {
            @Override
            public void onNext(ResponseInfo<IdCardResult> responseInfo) {
                if (responseInfo.isSuccessResult()) {
                    if (isFront) {
                        TextView textView = (TextView) getCachedView(R.id.tvName);
                        textView.setText(responseInfo.getData().getName());
                        TextView textView2 = (TextView) getCachedView(R.id.tvIdCardNo);
                        textView2.setText(responseInfo.getData().getIdcard());
                    } else {
                        // validDate is kept in a field rather than read back from the view,
                        // because checkInput and submit use the field.
                        validDate = responseInfo.getData().getValidDate();
                        TextView textView = (TextView) getCachedView(R.id.tvIdCardDate);
                        textView.setText(responseInfo.getData().getValidDate());
                    }
                }
            }
        });
    }

    /**
     * Checks run in a fixed order: front image, back image, name, ID number, validity range. Only
     * the first failure is toasted. Name and number come from the views; images and the range come
     * from fields.
     */
    public final boolean checkInput() {
        CharSequence charSequence = this.frontImagePath;
        if (charSequence == null || charSequence.length() == 0) {
            showToast("请上传身份证正面照");
            return false;
        }
        CharSequence charSequence2 = this.backImagePath;
        if (charSequence2 == null || charSequence2.length() == 0) {
            showToast("请上传身份证反面照");
            return false;
        }
        TextView textView = (TextView) getCachedView(R.id.tvName);
        CharSequence charSequence3 = textView.getText().toString();
        if (charSequence3 == null || charSequence3.length() == 0) {
            showToast("身份证姓名未正常识别");
            return false;
        }
        TextView textView2 = (TextView) getCachedView(R.id.tvIdCardNo);
        CharSequence charSequence4 = textView2.getText().toString();
        if (charSequence4 == null || charSequence4.length() == 0) {
            showToast("身份证号未正常识别");
            return false;
        }
        CharSequence charSequence5 = this.validDate;
        if (charSequence5 == null || charSequence5.length() == 0) {
            showToast("身份证号背面未正常识别");
            return false;
        }
        return true;
    }

    public final void submit() {
        if (checkInput()) {
            HashMap<String, Object> hashMap = new HashMap<>();
            String str = this.frontImagePath;
            if (str == null) {
                str = "";
            }
            hashMap.put("idcard_front_img", str);
            String str2 = this.backImagePath;
            if (str2 == null) {
                str2 = "";
            }
            hashMap.put("idcard_back_img", str2);
            TextView textView = (TextView) getCachedView(R.id.tvName);
            hashMap.put("realname", textView.getText().toString());
            hashMap.put("gender", Integer.valueOf(this.gender));
            TextView textView2 = (TextView) getCachedView(R.id.tvIdCardNo);
            hashMap.put("idcard_no", textView2.getText().toString());
            // The merchant id comes from saved preferences, not from this screen.
            String string = SpUtils.getString("MERCHANT_ID");
            hashMap.put("merchant_id", string);
            String str3 = this.validDate;
            if (str3 == null) {
                str3 = "";
            }
            hashMap.put("id_card_valid_range", str3);
            showLoading();
            Observable observable = AuthNetWork.getAuthApi().updateIdCard(RequestBodyUtils.mapToRawBody(hashMap));
            RequestHelper.request(observable, this, new ResponseObserver<ResponseInfo<?>>(this) {
                @Override
                public void onError(Throwable th) {
                    super.onError(th);
                }

                @Override
                public void onNext(ResponseInfo<?> responseInfo) {
                    // Only a successful update posts the AuthEvent carrying the submitted name and
                    // closes the screen. On failure the user stays here with the entered data.
                    if (responseInfo.isSuccessResult()) {
                        showToast("提交成功");
                        AuthEvent authEvent = new AuthEvent(0, 0);
                        TextView textView = (TextView) getCachedView(R.id.tvName);
                        authEvent.setName(textView.getText().toString());
                        EventBus.getDefault().post(authEvent);
                        finish();
                    }
                }
            });
        }
    }

    public final void onClick(View view) {
        submit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.auth_activity_renew_id_card);
        setTitleBar(true, "更新身份证信息");
        setStatusBarColor(R.color.white, true);
        initUploadViews();
    }
}
