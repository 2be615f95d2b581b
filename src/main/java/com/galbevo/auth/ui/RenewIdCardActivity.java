/*
 * Lets a merchant replace the ID card details on record by uploading photos of both sides of the
 * card. Each UploadPhotoView reports a new selection, local recognition and a finished upload. An
 * upload stores the server path and asks the server to recognize that image, and its reply
 * overwrites the name, number or valid date shown. submit() checks that both paths and all three
 * recognized values are present, sends them with the gender and the stored merchant id, then posts
 * an AuthEvent carrying the name and closes. The path, gender and validDate fields are written by
 * callbacks and read only when submitting.
 */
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

public final class RenewIdCardActivity extends BaseActivity {
    public String backImagePath;
    public String frontImagePath;
    /**
     * Set only by local front-side recognition, to either 100 or 200. It stays 0 if that callback
     * never runs, and 0 is then sent as is.
     */
    public int gender;
    /**
     * Valid range from the back side. Local recognition sets it and the server reply sets it
     * again. checkInput requires it to be non-empty.
     */
    public String validDate;
    public HashMap<Integer, View> viewCache;

    /**
     * Looks each view up once and serves later calls from the map. A null result is retried on the
     * next call because the null check treats it as a miss.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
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
                TextView tvName = (TextView) getCachedView(R.id.tvName);
                EXIDCardResult frontSide = uploadImgBackBean.getIdCardFrontSide();
                tvName.setText(frontSide != null ? frontSide.name : null);
                // Any sex value other than the literal compared here gives 200. This includes a
                // missing front side, since the null passed in does not match.
                gender = StringsKt.equals(frontSide != null ? frontSide.sex : null, "男", false) ? 100 : 200;
                TextView tvIdCardNo = (TextView) getCachedView(R.id.tvIdCardNo);
                tvIdCardNo.setText(frontSide != null ? frontSide.cardNum : null);
            }

            @Override
            public void onUploaded(UploadImgBackBean uploadImgBackBean) {
                // The path is stored before the server call, so a failed server recognition does
                // not block submit as long as the local text is present.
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
                EXIDCardResult backSide = uploadImgBackBean.getIdCardBackSide();
                validDate = backSide != null ? backSide.validDate : null;
                TextView tvIdCardDate = (TextView) getCachedView(R.id.tvIdCardDate);
                tvIdCardDate.setText(backSide != null ? backSide.validDate : null);
            }

            @Override
            public void onUploaded(UploadImgBackBean uploadImgBackBean) {
                backImagePath = uploadImgBackBean.getFilepath();
                uploadIdCard(uploadImgBackBean.getFilepath(), false);
            }
        });
    }

    /**
     * Sends an uploaded path for server recognition with fixed flags: updateFlag true and type
     * 100. On success the front reply overwrites the name and number but not gender, and the back
     * reply overwrites validDate and its view. A failed reply keeps whatever local recognition
     * showed.
     */
    public final void uploadIdCard(String filePath, final boolean isFront) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("filepath", filePath);
        params.put("isFront", isFront);
        params.put("updateFlag", Boolean.TRUE);
        params.put("type", 100);
        Observable observable = AuthNetWork.getAuthApi().recognizeIdCard(RequestBodyUtils.mapToRawBody(params));
        RequestHelper.request(observable, this, new ResponseObserver<ResponseInfo<IdCardResult>>() {
            @Override
            public void onNext(ResponseInfo<IdCardResult> responseInfo) {
                if (responseInfo.isSuccessResult()) {
                    if (isFront) {
                        TextView tvName = (TextView) getCachedView(R.id.tvName);
                        tvName.setText(responseInfo.getData().getName());
                        TextView tvIdCardNo = (TextView) getCachedView(R.id.tvIdCardNo);
                        tvIdCardNo.setText(responseInfo.getData().getIdcard());
                    } else {
                        validDate = responseInfo.getData().getValidDate();
                        TextView tvIdCardDate = (TextView) getCachedView(R.id.tvIdCardDate);
                        tvIdCardDate.setText(responseInfo.getData().getValidDate());
                    }
                }
            }
        });
    }

    /**
     * Checks in a fixed order and stops at the first gap, so only one toast appears: front path,
     * back path, name, ID number, then validDate. For example, a user who uploaded only the front
     * sees the back-photo message even if no name was recognized.
     */
    public final boolean checkInput() {
        String frontPath = this.frontImagePath;
        if (frontPath == null || frontPath.length() == 0) {
            showToast("请上传身份证正面照");
            return false;
        }
        String backPath = this.backImagePath;
        if (backPath == null || backPath.length() == 0) {
            showToast("请上传身份证反面照");
            return false;
        }
        TextView tvName = (TextView) getCachedView(R.id.tvName);
        String name = tvName.getText().toString();
        if (name == null || name.length() == 0) {
            showToast("身份证姓名未正常识别");
            return false;
        }
        TextView tvIdCardNo = (TextView) getCachedView(R.id.tvIdCardNo);
        String idCardNo = tvIdCardNo.getText().toString();
        if (idCardNo == null || idCardNo.length() == 0) {
            showToast("身份证号未正常识别");
            return false;
        }
        String validRange = this.validDate;
        if (validRange == null || validRange.length() == 0) {
            showToast("身份证号背面未正常识别");
            return false;
        }
        return true;
    }

    /**
     * The name and number are read from the views, so the text from the most recent recognition,
     * local or server, is what gets sent. merchant_id comes from SpUtils under the key
     * MERCHANT_ID.
     */
    public final void submit() {
        if (checkInput()) {
            HashMap<String, Object> params = new HashMap<>();
            String frontImg = this.frontImagePath;
            if (frontImg == null) {
                frontImg = "";
            }
            params.put("idcard_front_img", frontImg);
            String backImg = this.backImagePath;
            if (backImg == null) {
                backImg = "";
            }
            params.put("idcard_back_img", backImg);
            TextView tvName = (TextView) getCachedView(R.id.tvName);
            params.put("realname", tvName.getText().toString());
            params.put("gender", this.gender);
            TextView tvIdCardNo = (TextView) getCachedView(R.id.tvIdCardNo);
            params.put("idcard_no", tvIdCardNo.getText().toString());
            String merchantId = SpUtils.getString("MERCHANT_ID");
            params.put("merchant_id", merchantId);
            String validRange = this.validDate;
            if (validRange == null) {
                validRange = "";
            }
            params.put("id_card_valid_range", validRange);
            // Loading is shown only after validation passes, so a failed check shows just the
            // toast.
            showLoading();
            Observable observable = AuthNetWork.getAuthApi().updateIdCard(RequestBodyUtils.mapToRawBody(params));
            RequestHelper.request(observable, this, new ResponseObserver<ResponseInfo<?>>(this) {
                @Override
                public void onError(Throwable th) {
                    super.onError(th);
                }

                @Override
                public void onNext(ResponseInfo<?> responseInfo) {
                    // A non-success reply leaves the screen open for another attempt. On success
                    // the event carries the new name so listeners can update before this screen
                    // finishes.
                    if (responseInfo.isSuccessResult()) {
                        showToast("提交成功");
                        AuthEvent authEvent = new AuthEvent(0, 0);
                        TextView tvName = (TextView) getCachedView(R.id.tvName);
                        authEvent.setName(tvName.getText().toString());
                        EventBus.getDefault().post(authEvent);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Every click routed here submits, whatever view it came from.
     */
    public final void onClick(View view) {
        submit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.auth_activity_renew_id_card);
        setTitleBar(true, "更新身份证信息");
        setStatusBarColor(R.color.white, true);
        // Callbacks are registered in onCreate, before the user can pick a photo, so no selection
        // or upload result is missed.
        initUploadViews();
    }
}
