/*
 * Drives the signature-and-promise screen under Robolectric against the in-process stub server. It
 * covers showing the merchant's promise, signing, uploading both images, the microphone prompt,
 * screen-capture consent, and the face check that ends with the recording upload. Each test starts
 * from setUp, which resets the server, signs in the seed merchant, and fakes mounted storage plus
 * a back camera with a camcorder profile. The helpers are layered. open launches the activity and
 * waits for its requests, sign and signAndSubmit feed the pad and the confirm button, and
 * answerMicrophone then captureConsent answer the two system prompts in the order the screen
 * raises them. recorder, hasDisplay and uploads read back what the screen left behind.
 */
package com.galbevo.machine.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.module.business.record.ConfigManager;
import app.module.business.record.ConfigResult;
import app.module.business.record.ScreenRecorder;

import com.galbevo.commonbase.base.BaseApplication;
import com.galbevo.commonbase.util.SpUtils;
import com.galbevo.commonbusiness.cache.AppCache;
import com.galbevo.commonbusiness.services.ScreenRecordService;
import com.galbevo.commonbusiness.web.CommonWebActivity;
import com.galbevo.machine.R;
import com.galbevo.machine.entity.WillFaceBean;
import com.galbevo.stubserver.StubServer;
import com.galbevo.testing.TestServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SignSureActivityTest {
    /**
     * Rich promise HTML carried in the bean; the web view must receive exactly this string as its
     * loaded data.
     */
    private static final String RICH_TEXT = "<p>本人承诺遵守机具使用规定</p>";
    /**
     * The saved-promise test builds its file names and the promise key from this prefix, so a
     * change here must match what the screen expects for this merchant and activity.
     */
    private static final String PREFIX = "M10001vA7"; // the merchant's id, "v", the bean's activity id
    /**
     * Used to read back the request log, stored files, the merchant state and the seed config.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        // Returns the shared server reset to its seed and empties the app caches, so one test's
        // uploads or config do not leak into the next.
        server = TestServer.start();
        // Stores the seed merchant's login and loads its info into the cache; the page reads the
        // merchant's name from there.
        TestServer.signIn("13800000000");
        app = BaseApplication.Companion.getInstance();
        // the device: mounted storage, a back camera with a 480p profile (the recorder's frame rate)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Camera 0 is registered as back-facing, and the profile below is keyed to the same camera
        // id 0, so the two ids must agree.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_480P, 2, 2, 1000000, 30, 640, 480, 3, 12200, 1, 8000));
    }

    /**
     * Launches with a device serial and a bean holding the rich text and activity id A7, runs
     * setup through to resumed, then settles so requests started on create have answered before
     * any assertion reads a view.
     */
    private ActivityController<SignSureActivity> open() {
        Intent intent = new Intent(app, SignSureActivity.class).putExtra("sn", "SN0000000001")
                .putExtra("bean", new WillFaceBean(RICH_TEXT, new WillFaceBean.SysVo("A7")));
        ActivityController<SignSureActivity> controller = Robolectric.buildActivity(SignSureActivity.class, intent).setup();
        TestServer.settle();
        return controller;
    }

    /**
     * One down-move-up stroke sharing down time t, with event times 10 ms apart; this single
     * stroke is what the tests use to make the pad count as signed.
     */
    private static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160, 60, 0));
    }

    /** Signs, ticks the agreement and confirms: both images go to the server. */
    private static void signAndSubmit(SignSureActivity activity) {
        // The pad is signed before ticking the box, because confirm stays unclickable until the
        // pad has a stroke.
        sign(activity.findViewById(R.id.snvInfo));
        ((CheckBox) activity.findViewById(R.id.cvAgree)).setChecked(true);
        // Confirm starts the uploads; settle waits until every one has answered.
        activity.findViewById(R.id.tvSure).performClick();
        TestServer.settle();
    }

    /**
     * Checks that exactly RECORD_AUDIO was requested, grants it in the shadow when asked to, and
     * then calls onRequestPermissionsResult by hand with the same request code, since Robolectric
     * does not deliver that callback itself.
     */
    private static void answerMicrophone(SignSureActivity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // Granting in the shadow keeps later checkSelfPermission calls consistent with the result
        // array passed below.
        if (granted) {
            shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Runs whatever the permission callback posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the system's capture consent returns: a projection token (the system side answers with defaults). */
    private static Intent captureConsent() {
        // Builds the result data that the capture request returns: a Binder whose local interface
        // is a dynamic proxy for IMediaProjection.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    // The proxy answers asBinder with the token, boolean calls with true, int
                    // calls with 0 and anything else with null, so every call on the projection
                    // gets a default answer.
                    Class<?> type = method.getReturnType();
                    return method.getName().equals("asBinder") ? token
                            : type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        // attachInterface makes queryLocalInterface on this binder return the proxy, so the
        // projection is read in-process rather than through a remote call.
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // The token goes under the standard extra key that MediaProjectionManager reads from the
        // result data.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    /**
     * Reads ScreenRecorder's private mediaRecorder field; get(null) works because the field is
     * static, and it yields the instance the recording code created last.
     */
    private static MediaRecorder recorder() throws ReflectiveOperationException {
        Field field = ScreenRecorder.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(null);
    }

    /**
     * Scans the display list by name; the capture test uses it to see the virtual display appear
     * while recording and disappear after release.
     */
    private boolean hasDisplay(String name) {
        for (Display display : app.getSystemService(DisplayManager.class).getDisplays()) {
            if (display.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The request log holds paths, so the method-reference filter counts exact matches of the
     * image upload path.
     */
    private int uploads() {
        return (int) server.requests().stream().filter("upload/image"::equals).count();
    }

    @Test
    public void promisePageShowsTheMerchantsPromiseAndLinksTheAgreement() {
        // Loads the config first so the tip and agreement path are already cached when the page
        // reads them.
        ConfigManager.getConfig(config -> { }); // loaded by the home and login screens before this one
        TestServer.settle();
        SignSureActivity activity = open().get();
        // The expected tip and agreement path come from the seed config rather than being
        // hard-coded.
        JsonObject config = server.state().getAsJsonObject("config");
        assertEquals("张三", ((TextView) activity.findViewById(R.id.tvBigName)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tvTip1)).getText().toString().contains("张三"));
        assertEquals(RICH_TEXT, shadowOf((WebView) activity.findViewById(R.id.tvWebView)).getLastLoadDataWithBaseURL().data);
        assertEquals(config.getAsJsonObject("willTipBean").get("resValue").getAsString(),
                ((TextView) activity.findViewById(R.id.willTip)).getText().toString());

        TextView agreement = activity.findViewById(R.id.tvAgreeMsg);
        Spanned text = (Spanned) agreement.getText();
        // Takes the first clickable span of the agreement text, checks that it covers exactly the
        // bracketed agreement title, and then clicks it as a user would.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("《商户协议》", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(agreement);
        // The web screen is started from the application context, so the intent is read from the
        // application shadow rather than the activity's.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(config.getAsJsonObject("agreementBean").get("resValue").getAsString(), web.getStringExtra("path"));

        // Second pass with the merchant info and the config cache both cleared: the big name falls
        // back to its unverified label, and the tip is still filled because open settles the
        // config request the page starts itself.
        AppCache.getInstance().clear();
        ConfigResult.clear();   // the tip follows the config when it comes
        activity = open().get();
        assertEquals("未认证", ((TextView) activity.findViewById(R.id.tvBigName)).getText().toString());
        assertEquals(config.getAsJsonObject("willTipBean").get("resValue").getAsString(),
                ((TextView) activity.findViewById(R.id.willTip)).getText().toString());
    }

    @Test
    public void padEnablesSureResetDisablesItAndASavedPromiseIsReused() throws Exception {
        SignSureActivity activity = open().get();
        View sure = activity.findViewById(R.id.tvSure);
        View name = activity.findViewById(R.id.tvBigName);
        // Before any stroke, confirm is not clickable.
        assertFalse(sure.isClickable());
        sign(activity.findViewById(R.id.snvInfo));
        assertTrue(sure.isClickable());
        // Signing hides the big name shown over the pad.
        assertEquals(View.GONE, name.getVisibility());
        // Reset clears the pad, makes confirm unclickable again at 0.3 alpha, and shows the name
        // again.
        activity.findViewById(R.id.tvReset).performClick();
        assertFalse(sure.isClickable());
        assertEquals(0.3f, sure.getAlpha(), 0f);
        assertEquals(View.VISIBLE, name.getVisibility());

        // a promise this merchant signed for this activity before
        File signature = new File(app.getExternalFilesDir("sign"), PREFIX + "handis98.jpg");
        // The signature file gets one byte and the image file is created empty. The three keys are
        // then stored: the promise key (prefix, p=, server path), the local signature path and the
        // server signature path.
        Files.write(signature.toPath(), new byte[]{1});
        new File(app.getExternalFilesDir("image"), PREFIX + "is99.jpeg").createNewFile();
        SpUtils.putString("MACHINE_PROMISE", PREFIX + "p=files/promise.jpeg");
        SpUtils.putString("MACHINE_PROMISE_SIGN", signature.getPath());
        SpUtils.putString("MACHINE_PROMISE_SIGN_S", "files/sign.jpg");
        // The page opened now shows the saved signature as the pad background, with its path kept
        // as the view tag, and enables confirm without a new stroke.
        SignSureActivity again = open().get();
        ImageView saved = again.findViewById(R.id.ivSignBg);
        assertEquals(View.VISIBLE, saved.getVisibility());
        assertEquals(signature.getPath(), saved.getTag());
        assertEquals(View.GONE, again.findViewById(R.id.tvBigName).getVisibility());
        assertTrue(again.findViewById(R.id.tvSure).isClickable());

        ((CheckBox) again.findViewById(R.id.cvAgree)).setChecked(true);
        // Confirming a reused promise uploads nothing and goes straight to the microphone request.
        again.findViewById(R.id.tvSure).performClick();
        TestServer.settle();
        assertEquals(0, uploads());
        assertNotNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void sureNeedsTheAgreementThenUploadsBothImagesAndAsksForTheMicrophone() {
        SignSureActivity activity = open().get();
        sign(activity.findViewById(R.id.snvInfo));
        // Confirm without the agreement ticked only shows the toast and sends no upload.
        activity.findViewById(R.id.tvSure).performClick();
        assertEquals("需阅读并同意协议", ShadowToast.getTextOfLatestToast());
        assertEquals(0, uploads());

        signAndSubmit(activity);
        // Two uploads: the promise image and the signature.
        assertEquals(2, uploads());
        String promise = SpUtils.getString("MACHINE_PROMISE");
        // Everything after p= in the saved key must name a file the server stored; the server
        // signature path is checked the same way.
        assertTrue(promise.startsWith(PREFIX + "p="));
        assertNotNull(server.stored(promise.substring(promise.indexOf("p=") + 2)));
        assertNotNull(server.stored(SpUtils.getString("MACHINE_PROMISE_SIGN_S")));
        // The local signature path must exist on disk, and a promise image with the is99 suffix is
        // kept under the image directory.
        assertTrue(new File(SpUtils.getString("MACHINE_PROMISE_SIGN")).isFile());
        assertTrue(new File(app.getExternalFilesDir("image"), PREFIX + "is99.jpeg").isFile());

        // Denying the microphone shows its toast and starts no recording service.
        answerMicrophone(activity, false);
        assertEquals("需要开启麦克风才能绑定设备", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void grantedCaptureRecordsAndThePassedFaceCheckUploadsTheRecordingThenClosesWithOk() throws Exception {
        // The controller is kept so the end of the test can drive the activity through destroy.
        ActivityController<SignSureActivity> controller = open();
        SignSureActivity activity = controller.get();
        signAndSubmit(activity);
        answerMicrophone(activity, true);
        // Granting starts the screen record service, and the static recorder has the shared info
        // listener installed.
        assertEquals(ScreenRecordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        MediaRecorder recorder = recorder();
        assertEquals(RecordInfoListener.INSTANCE, shadowOf(recorder).getInfoListener());
        // Capture consent is asked for with request code 200.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, capture.requestCode);

        // Cancelling only shows a toast; the same request is answered again below with consent.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertEquals("请授权后提交", ShadowToast.getTextOfLatestToast());

        // Accepting with the fake projection puts the recorder into the recording state and
        // creates the virtual display named videoRecorder.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, captureConsent());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertTrue(hasDisplay("videoRecorder"));
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};   // what the recorder writes
        // The test writes the file itself at the path the upload reads, under the video
        // directory's Recordings folder.
        Files.write(new File(app.getExternalFilesDir("video"), "Recordings/capture_record.mp4").toPath(), video);
        TestServer.settle();   // the face check passes: the recording stops and is uploaded
        // After the face check passes, the recorder is released and the virtual display removed.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertFalse(hasDisplay("videoRecorder"));
        // The server's first recording entry has an order number starting with WF. It links the
        // server paths of the promise and signature saved earlier, and its stored file matches the
        // written video byte for byte.
        JsonObject kept = server.merchant("13800000000").getAsJsonArray("recordings").get(0).getAsJsonObject();
        assertTrue(kept.get("orderNo").getAsString().startsWith("WF"));
        String promise = SpUtils.getString("MACHINE_PROMISE");
        assertEquals(promise.substring(promise.indexOf("p=") + 2), kept.get("signUrl").getAsString());
        assertEquals(SpUtils.getString("MACHINE_PROMISE_SIGN_S"), kept.get("handSignUrl").getAsString());
        assertArrayEquals(video, server.stored(kept.get("filepath").getAsString()));
        // The screen finishes with RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // Destroying the activity stops the record service it started.
        controller.pause().stop().destroy();
        assertEquals(ScreenRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void recorderLimitsShowTheirMessages() {
        // Calls the shared listener directly with a null recorder: each limit code shows its own
        // toast, and the unknown code shows none, so the count stays at two.
        RecordInfoListener.INSTANCE.onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
        assertEquals("认证视频过大，请重新认证", ShadowToast.getTextOfLatestToast());
        RecordInfoListener.INSTANCE.onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals("认证超时", ShadowToast.getTextOfLatestToast());
        RecordInfoListener.INSTANCE.onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN, 0);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
