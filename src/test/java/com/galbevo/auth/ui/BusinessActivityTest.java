/*
 * Checks the stand-alone business screen reached through the /auth/business/shop route for
 * merchant 13800000000. The first test walks the checks in order, from store type through licence
 * photo, industry and three shop photos. It then reads what the stub stored in the merchant's info
 * and what the app cached. The second shows that without a licence the shop photos are required
 * only while the merchant's flag forces them.
 */
package com.galbevo.auth.ui;

import static com.galbevo.testing.OnboardingSteps.pickInPopup;
import static com.galbevo.testing.OnboardingSteps.pickPhoto;
import static com.galbevo.testing.OnboardingSteps.tap;
import static com.galbevo.testing.OnboardingSteps.tapShows;
import static com.galbevo.testing.OnboardingSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.galbevo.auth.R;
import com.galbevo.commonbusiness.cache.AppCache;
import com.galbevo.stubserver.StubServer;
import com.galbevo.testing.OnboardingSteps;
import com.galbevo.testing.TestServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusinessActivityTest {
    private StubServer server;
    private JsonObject info;
    /**
     * Kept in a field so tearDown can detach it from the cached merchant.
     */
    private BusinessActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
        // The merchant's info object in the stub state: tests set flags on it and read the saved
        // fields from it.
        info = server.merchant("13800000000").getAsJsonObject("info");
    }

    /** The screen stops watching the cached merchant, as its destruction after finish() does. */
    @After
    public void tearDown() {
        AppCache.getInstance().getMerchantInfo().removeObservers(activity);
    }

    @Test
    public void aLicensedShopIsCheckedInOrderWithItsRecognisedLicenceIndustryAndPhotosThenSaved() {
        TestServer.signIn("13800000000");
        activity = OnboardingSteps.open("/auth/business/shop", BusinessActivity.class);
        View root = activity.getWindow().getDecorView();
        assertEquals("门店认证", text(root, R.id.tvTitle));
        tapShows(root, R.id.tvNextStep, "请选择店铺类型");
        root.findViewById(R.id.tvBusiness2).performClick();
        // Each store type swaps the licence hint, so switching back and forth shows both hints.
        assertEquals("营业执照上的主体类型一般为个体户、个体工商户，个体经营。", text(root, R.id.tvLicenseTip));
        root.findViewById(R.id.tvBusiness1).performClick();
        assertEquals("营业执照上的主体类型一般为有限公司，有限责任公司。", text(root, R.id.tvLicenseTip));
        // The selected type's label turns white while the others keep the dark 0xFF2A2A3B.
        assertEquals(Color.WHITE, ((TextView) root.findViewById(R.id.tvBusiness1)).getCurrentTextColor());
        assertEquals(0xFF2A2A3B, ((TextView) root.findViewById(R.id.tvBusiness2)).getCurrentTextColor());

        tapShows(root, R.id.tvNextStep, "请上传营业执照信息");
        // The stub's OCR fills the name, number, validity dates and address from the licence
        // photo.
        pickPhoto(activity, root.findViewById(R.id.licenseCardView));
        assertEquals("深圳市王五便利店", text(root, R.id.tvLicenseName));
        assertEquals("92440300MA5EXAMPLE", text(root, R.id.tvLicenseNo));
        assertEquals("2020-01-01", text(root, R.id.tvLicenseStartTime));
        assertEquals("2040-01-01", text(root, R.id.tvLicenseEndTime));
        assertEquals("深圳市南山区科技园路1号", text(root, R.id.edtLicenseAddress));
        tapShows(root, R.id.tvNextStep, "请选择行业类别");
        pickInPopup(root.findViewById(R.id.llZone), 0, 1);
        assertEquals("杂货店", text(root, R.id.tvZone));
        tapShows(root, R.id.tvNextStep, "请上传店铺门头照");
        pickPhoto(activity, root.findViewById(R.id.shopView1));
        tapShows(root, R.id.tvNextStep, "请上传店铺内景照");
        pickPhoto(activity, root.findViewById(R.id.shopView2));
        tapShows(root, R.id.tvNextStep, "请上传店铺收银照");
        pickPhoto(activity, root.findViewById(R.id.shopView3));
        // With every field filled, the submit shows 提交成功 and closes the screen.
        tapShows(root, R.id.tvNextStep, "提交成功");
        assertTrue(activity.isFinishing());
        assertEquals("5331", info.get("mccCode").getAsString());
        assertEquals("92440300MA5EXAMPLE", info.get("businessLicenseNo").getAsString());
        // The saved picture paths point at files the stub server received.
        assertNotNull(server.stored(info.get("businessCreditLicensePic").getAsString()));
        assertNotNull(server.stored(info.get("checkoutCounterImg").getAsString()));
        // With tvBusiness1 the last type chosen, the merchant cached by the app reports type 300.
        assertEquals(300, AppCache.getInstance().getMerchantInfo().getValue().getMerchantType().getId());
    }

    @Test
    public void withoutALicenceShopPhotosAreRequiredOnlyWhenTheMerchantMustSupplyThem() {
        info.addProperty("isForceUpdateCompany3Pictures", true);
        TestServer.signIn("13800000000");
        activity = OnboardingSteps.open("/auth/business/shop", BusinessActivity.class);
        View root = activity.getWindow().getDecorView();
        root.findViewById(R.id.tvBusiness3).performClick();
        // tvBusiness3 hides the whole licence section.
        assertEquals(View.GONE, root.findViewById(R.id.llLicense).getVisibility());
        assertEquals("门店信息", text(root, R.id.tvShopTitle));
        tapShows(root, R.id.tvNextStep, "请上传店铺门头照");

        info.addProperty("isForceUpdateCompany3Pictures", false);
        // Signing in again lets the screen see the cleared flag the next time a type is tapped.
        TestServer.signIn("13800000000");
        root.findViewById(R.id.tvBusiness3).performClick();
        assertEquals("门店信息（选填）", text(root, R.id.tvShopTitle));
        tap(root, R.id.tvNextStep);
        assertTrue(activity.isFinishing());
        // The no-licence type is saved as 100.
        assertEquals(100, info.getAsJsonObject("merchantType").get("id").getAsInt());
    }
}
