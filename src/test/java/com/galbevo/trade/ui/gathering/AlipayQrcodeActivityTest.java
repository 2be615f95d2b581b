/*
 * Tests the collection QR code screen for the Alipay and UnionPay flows, starting from the amount
 * pages and talking to the in-process stub server. open walks an amount page: an empty amount is
 * refused, then 12.34 is entered, and the activity it starts is launched. launch builds the screen
 * from a hand-made order instead; both settle the requests started during setup. qrCode waits for
 * the code image and decodes it with ZXing, so tests compare the code's text. pay plays the payer
 * by posting straight to the server. idle advances the main looper one second at a time, so the
 * countdown and the order polling interleave with answered requests.
 */
package com.galbevo.trade.ui.gathering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevo.commonbusiness.web.CommonWebActivity;
import com.galbevo.stubserver.StubServer;
import com.galbevo.testing.TestServer;
import com.galbevo.trade.R;
import com.galbevo.trade.entity.CtoBOrderDetail;
import com.galbevo.trade.entity.OrderQueryResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlipayQrcodeActivityTest {
    private StubServer server;

    @Before
    public void signIn() {
        // Fresh server and caches, then the seed merchant signed in; the payee name on the page
        // comes from this login.
        server = TestServer.start();
        TestServer.signIn("13800000000");
    }

    @Test
    public void paidUnionCodeOpensTheResultPage() throws Exception {
        AlipayQrcodeActivity activity = open(true);
        CtoBOrderDetail order = activity.mOrderDetail;
        assertEquals("云闪付二维码", text(activity, R.id.tvTitle));
        assertEquals("12.34", text(activity, R.id.tvAmount));
        assertEquals("收款人：张三", text(activity, R.id.tvName));
        // The union code's text is the order's pay URL with orderTime appended as a query
        // parameter, and pay reads both values back out of it.
        String code = qrCode(activity, null);
        assertEquals(order.getPayQrCodeUrl() + "&orderTime=" + order.getPayOrderTime(), code);
        // One second into the 60-second countdown, the display reads 59.
        idle(1);
        assertEquals("59", text(activity, R.id.tvCountDown));

        // Pays through the server, then two seconds of polling let the screen see the paid order,
        // open the result page with status 100 and finish.
        pay(code);
        idle(2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GatheringResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(100, ((OrderQueryResult) next.getSerializableExtra("result")).getOrderStatus());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void codeExpiresAtSixtySecondsAndRefreshMakesANewOne() throws Exception {
        AlipayQrcodeActivity activity = open(false);
        CtoBOrderDetail order = activity.mOrderDetail;
        assertEquals("支付宝收款码", text(activity, R.id.tvTitle));
        // On the Alipay path the code's text is the bare pay URL.
        assertEquals(order.getPayQrCodeUrl(), qrCode(activity, null));
        // While the code is valid, the pay button opens the web screen with the code URL and the
        // jump title.
        activity.findViewById(R.id.btPay).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(order.getPayQrCodeUrl() + " 跳转支付宝", web.getStringExtra("path") + " " + web.getStringExtra("title"));
        // At 59 s the countdown shows 1 and the code is still valid. The next second reaches 0,
        // marks the code expired, disposes the countdown, shows the expiry overlay and fades the
        // code to 0.1 alpha.
        idle(59);
        assertEquals("1", text(activity, R.id.tvCountDown));
        assertFalse(activity.isExpired());
        idle(1);
        assertEquals("0", text(activity, R.id.tvCountDown));
        assertTrue(activity.isExpired() && activity.countdownDisposable.isDisposed());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlDue).getVisibility());
        assertEquals(0.1f, activity.findViewById(R.id.ivQrcode).getAlpha(), 0.001f);
        // Pay on an expired code only shows the expiry toast.
        activity.findViewById(R.id.btPay).performClick();
        assertEquals("二维码已过期", ShadowToast.getTextOfLatestToast());

        // The expired drawable is kept so qrCode can wait for a different one after the refresh.
        Drawable expired = ((ImageView) activity.findViewById(R.id.ivQrcode)).getDrawable();
        activity.findViewById(R.id.tvRefreshCode).performClick();
        activity.findViewById(R.id.tvRefreshCode).performClick(); // a double tap: the later code replaces the earlier
        TestServer.settle();
        // Requests are counted from this point so only the polling for the new order is checked.
        int before = server.requests().size();
        // The refresh created a new order with another trade number, and the decoded code now
        // matches that order.
        assertNotEquals(order.getOutTradeNo(), activity.mOrderDetail.getOutTradeNo());
        assertEquals(activity.mOrderDetail.getPayQrCodeUrl(), qrCode(activity, expired));
        assertEquals(View.GONE, activity.findViewById(R.id.rlDue).getVisibility());
        // Six seconds into the new code the countdown reads 54. With one query every 3 seconds,
        // that window holds exactly two order queries, so a second polling loop left over from the
        // double tap would show up as extra queries.
        idle(6);
        assertEquals("54", text(activity, R.id.tvCountDown));
        // One polling loop, querying every 3 seconds.
        assertEquals(2, Collections.frequency(server.requests().subList(before, server.requests().size()), "trade/queryOrder"));
    }

    @Test
    public void unionSaveWritesTheCodeToMediaStoreOnceStorageIsGranted() {
        AlipayQrcodeActivity activity = open(true);
        assertEquals("保存二维码", text(activity, R.id.btPay));
        // The first tap asks for storage; replying with a denial for that same request code shows
        // the retry toast.
        activity.findViewById(R.id.btPay).performClick();
        TestServer.settle();
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(request, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请同意存储权限后重试", ShadowToast.getTextOfLatestToast());

        // After granting storage, an output stream is registered for row 1 under the primary
        // external images URI, so the test can read what the save writes to the row it inserts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.withAppendedPath(images, "1"), jpeg);
        activity.findViewById(R.id.btPay).performClick();
        // A successful save shows its toast and inserts a row typed image/jpeg. The written bytes
        // start with the JPEG start-of-image marker 0xFFD8, read as the first byte shifted high OR
        // the second byte.
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("image/jpeg", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(0xFFD8, (jpeg.toByteArray()[0] & 0xFF) << 8 | jpeg.toByteArray()[1] & 0xFF);
    }

    @Test
    public void alipaysLinkOpensTheAlipayApp() {
        String link = "alipays://platformapi/startapp?saId=10000007";
        // The order is built directly with an alipays link, skipping the amount page; the pay
        // button hands the link to the system as ACTION_VIEW and finishes the screen.
        AlipayQrcodeActivity activity = launch(new CtoBOrderDetail("CB1", link, "20240520103000"), false);
        activity.findViewById(R.id.btPay).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + link, view.getAction() + " " + view.getDataString());
        assertTrue(activity.isFinishing());
    }

    /** The amount page of that code: refuses an empty amount, then opens the code for 12.34. */
    private static AlipayQrcodeActivity open(boolean union) {
        // Chooses the union amount page or the plain one; both are GatheringAmountActivity types.
        Class<? extends GatheringAmountActivity> type = union ? UnionPayAmountActivity.class : GatheringAmountActivity.class;
        Activity page = Robolectric.buildActivity(type).setup().get();
        // Confirming with no amount shows the prompt toast and starts nothing.
        page.findViewById(R.id.btConfirm).performClick();
        TestServer.settle();
        assertEquals("请输入收款金额", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        ((EditText) page.findViewById(R.id.etAmount)).setText("12.34");
        page.findViewById(R.id.btConfirm).performClick();
        TestServer.settle();
        // The code screen is launched from the intent the amount page started after creating the
        // order.
        return launch(shadowOf(page).getNextStartedActivity());
    }

    private static AlipayQrcodeActivity launch(CtoBOrderDetail order, boolean union) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), AlipayQrcodeActivity.class)
                .putExtra("amount", 1234L).putExtra("isUnion", union).putExtra("orderDetail", order));
    }

    private static AlipayQrcodeActivity launch(Intent intent) {
        AlipayQrcodeActivity activity = Robolectric.buildActivity(AlipayQrcodeActivity.class, intent).setup().get();
        TestServer.settle();
        return activity;
    }

    /** The payer: scans the code and pays the order it names. */
    private void pay(String code) throws Exception {
        // Pulls outTradeNo and orderTime out of the decoded code's query string and posts them as
        // JSON to the pay endpoint. A separate OkHttpClient is used, so the payment does not go
        // through the app, and the answer must carry code 200.
        Uri uri = Uri.parse(code);
        String body = "{\"outTradeNo\":\"" + uri.getQueryParameter("outTradeNo") + "\",\"orderTime\":\""
                + uri.getQueryParameter("orderTime") + "\"}";
        String answer = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "trade/pay")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().body().string();
        assertTrue(answer, answer.contains("\"code\":200"));
    }

    /** The text of the QR code shown, once it replaces [before]. */
    private static String qrCode(AlipayQrcodeActivity activity, Drawable before) throws Exception {
        ImageView view = activity.findViewById(R.id.ivQrcode);
        // Polls up to 500 times, sleeping 10 ms and running the main looper each time, until the
        // image holds a drawable other than before.
        for (int i = 0; i < 500 && (view.getDrawable() == null || view.getDrawable() == before); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Copies the bitmap's ARGB pixels into a luminance source for the QR reader; decode throws
        // when no code is found, which fails the test.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    /** Lets [seconds] pass a second at a time, each second's requests answered. */
    private static void idle(int seconds) {
        // Each one-second tick is followed by settle, so requests that the tick started are
        // answered before the next tick.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TestServer.settle();
        }
    }

    private static String text(AlipayQrcodeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
