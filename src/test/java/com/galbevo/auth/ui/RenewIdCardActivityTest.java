/*
 * Drives the ID-card renewal page against the stub server. Each tap on submit is expected to show
 * the message for the first check that still fails: front photo, back photo, name, number, then
 * the back side. Between taps, the stub's OCR result is filled in field by field and the matching
 * photo is picked again. Once every check passes, submit posts an AuthEvent with the recognised
 * name and finishes the activity. The stub's merchant record then holds the new number and name.
 * Listener keeps the last AuthEvent it received from the default EventBus.
 */
package com.galbevo.auth.ui;

import static com.galbevo.testing.OnboardingSteps.pickPhoto;
import static com.galbevo.testing.OnboardingSteps.tapShows;
import static com.galbevo.testing.OnboardingSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.core.base.AppConfig;

import com.galbevo.auth.R;
import com.galbevo.auth.event.AuthEvent;
import com.galbevo.commonbusiness.widget.uploadPhotoView.UploadPhotoView;
import com.galbevo.stubserver.StubServer;
import com.galbevo.testing.OnboardingSteps;
import com.galbevo.testing.TestServer;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class RenewIdCardActivityTest {
    public static class Listener {
        /**
         * Stays null until an AuthEvent is posted while the listener is registered.
         */
        AuthEvent event;

        @Subscribe
        public void on(AuthEvent event) {
            this.event = event;
        }
    }

    @Test
    public void bothSidesAreRecognisedAndCheckedInOrderThenTheRenewedCardIsSavedAndItsNamePosted() {
        StubServer server = TestServer.start();
        JsonObject merchant = TestServer.signIn("13800000000");
        // the photos show a card whose text can't be read yet
        JsonObject card = server.state().getAsJsonObject("ocr").getAsJsonObject("idCard");
        // Blanking all three OCR fields makes every recognition check fail until the test fills in
        // the matching field.
        for (String field : new String[] {"name", "cardNum", "validDate"}) {
            card.addProperty(field, "");
        }
        RenewIdCardActivity activity = OnboardingSteps.open("/auth/renew/card", RenewIdCardActivity.class);
        View root = activity.getWindow().getDecorView();
        UploadPhotoView front = root.findViewById(R.id.frontCertIdCardView);
        UploadPhotoView back = root.findViewById(R.id.backCertIdCardView);
        assertEquals("更新身份证信息", text(root, R.id.tvTitle));
        tapShows(root, R.id.tvSubmit, "请上传身份证正面照");
        // With connections refused, the front upload fails, so the next submit still asks for the
        // front photo.
        TestServer.refuseConnections();   // a photo whose upload failed is not sent
        pickPhoto(activity, front);
        // Pointing the base URL back at the stub lets the following picks upload and be
        // recognised.
        AppConfig.setBaseUrl(server.url());
        tapShows(root, R.id.tvSubmit, "请上传身份证正面照");
        pickPhoto(activity, front);
        tapShows(root, R.id.tvSubmit, "请上传身份证反面照");
        pickPhoto(activity, back);
        tapShows(root, R.id.tvSubmit, "身份证姓名未正常识别");
        // The OCR state is changed before re-picking the front, because recognition runs on each
        // pick and reads the stub's current answer.
        card.addProperty("name", "李四");
        pickPhoto(activity, front);
        assertEquals("李四", text(root, R.id.tvName));
        tapShows(root, R.id.tvSubmit, "身份证号未正常识别");
        card.addProperty("cardNum", "110101199202021234");
        pickPhoto(activity, front);
        // With the number now recognised on the front, the next failing check belongs to the back
        // side, which passes only after validDate is set and the back is picked again.
        tapShows(root, R.id.tvSubmit, "身份证号背面未正常识别");
        card.addProperty("validDate", "2021.01.01-2041.01.01");
        pickPhoto(activity, back);
        assertEquals("2021.01.01-2041.01.01", text(root, R.id.tvIdCardDate));

        // The listener is registered only around the successful submit, so the event it captures
        // comes from that submit; unregistering leaves the default bus as it was.
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        tapShows(root, R.id.tvSubmit, "提交成功");
        EventBus.getDefault().unregister(listener);
        assertEquals("李四", listener.event.getName());
        assertTrue(activity.isFinishing());
        // The merchant object returned by signIn is the stub's live record, so it shows what the
        // renewal request saved.
        assertEquals("110101199202021234", merchant.getAsJsonObject("info").get("idCardNo").getAsString());
        assertEquals("李四", merchant.getAsJsonObject("info").get("realName").getAsString());
        assertEquals("100", merchant.getAsJsonObject("idCard").get("gender").getAsString());
    }
}
