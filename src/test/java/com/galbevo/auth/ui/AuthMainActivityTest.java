/*
 * Robolectric tests that drive the two-step onboarding screen, with business info first and bank
 * card second, through the OnboardingSteps helpers against the stub server. Each step's view is
 * picked by index. tapShows pairs a tap with the message expected for the first field still
 * missing, so the tests walk the validation order one field at a time. After a step passes,
 * assertions read what the stub stored under the merchant's steps object. Results from the
 * branch-bank and preview screens are handed back to the activity by hand through its shadow.
 */
package com.galbevo.auth.ui;

import static com.galbevo.testing.OnboardingSteps.json;
import static com.galbevo.testing.OnboardingSteps.pickInPopup;
import static com.galbevo.testing.OnboardingSteps.pickPhoto;
import static com.galbevo.testing.OnboardingSteps.tap;
import static com.galbevo.testing.OnboardingSteps.tapShows;
import static com.galbevo.testing.OnboardingSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galbevo.auth.R;
import com.galbevo.stubserver.StubServer;
import com.galbevo.testing.OnboardingSteps;
import com.galbevo.testing.TestServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class AuthMainActivityTest {
    private StubServer server;
    /**
     * The stub's live JSON for the seed merchant. Tests edit its info and steps before opening and
     * read the saved steps from it afterwards.
     */
    private JsonObject merchant;

    @Before
    public void setUp() {
        server = TestServer.start();
        merchant = server.merchant("13700000000");
    }

    @Test
    public void bothStepsCheckedInOrderWithPhotosSaveOnTheServerAndLeadToThePreview() {
        // Signing in comes before opening, because opening reads the signed-in merchant.
        TestServer.signIn("13700000000");
        AuthMainActivity activity = OnboardingSteps.open();
        View business = OnboardingSteps.step(activity, 0);
        View bankCard = OnboardingSteps.step(activity, 1);
        // The bank-card step is hidden until the business step passes.
        assertEquals(View.GONE, bankCard.getVisibility());

        // From here each tap names the next missing field in order: shop type, licence, industry,
        // then the three shop photos.
        tapShows(business, R.id.tvNextStep, "请选择店铺类型");
        business.findViewById(R.id.tvBusiness2).performClick();
        tapShows(business, R.id.tvNextStep, "请上传营业执照信息");
        // Picking the licence photo sends it through the stub's recognition, which fills the
        // licence name.
        pickPhoto(activity, business.findViewById(R.id.licenseCardView));
        assertEquals("深圳市王五便利店", text(business, R.id.tvLicenseName));
        tapShows(business, R.id.tvNextStep, "请选择行业类别");
        // The two indices choose an entry at each level of the industry popup.
        pickInPopup(business.findViewById(R.id.llZone), 0, 1);
        assertEquals("杂货店", text(business, R.id.tvZone));
        tapShows(business, R.id.tvNextStep, "请上传店铺门头照");
        pickPhoto(activity, business.findViewById(R.id.shopView1));
        tapShows(business, R.id.tvNextStep, "请上传店铺内景照");
        pickPhoto(activity, business.findViewById(R.id.shopView2));
        tapShows(business, R.id.tvNextStep, "请上传店铺收银照");
        pickPhoto(activity, business.findViewById(R.id.shopView3));
        tap(business, R.id.tvNextStep);
        assertEquals(View.GONE, business.getVisibility());
        assertEquals(View.VISIBLE, bankCard.getVisibility());
        JsonObject steps = merchant.getAsJsonObject("steps");
        // The chosen industry is saved as the licence's mccCode in stepOneExt.
        assertEquals("5331", steps.getAsJsonObject("stepOneExt").getAsJsonObject("businessLicense").get("mccCode").getAsString());

        // The card holder's name is carried over from the business step.
        assertEquals("王五", text(bankCard, R.id.tvName));
        // The branch picker refuses to open before the card details are filled.
        tapShows(bankCard, R.id.llBranchBank, "银行卡信息未填写");
        tapShows(bankCard, R.id.tvNextStep, "银行卡未上传");
        pickPhoto(activity, bankCard.findViewById(R.id.bankCardView));
        assertEquals("中国工商银行", text(bankCard, R.id.tvBankName));
        ((EditText) bankCard.findViewById(R.id.etBankCardNo)).setText("");
        tapShows(bankCard, R.id.tvNextStep, "银行卡号未填写");
        ((EditText) bankCard.findViewById(R.id.etBankCardNo)).setText("6222020200001234567");
        tapShows(bankCard, R.id.tvNextStep, "未选择开户地址");
        pickInPopup(bankCard.findViewById(R.id.llZone), 1, 1);
        assertEquals("广东省深圳市", text(bankCard, R.id.tvZone));
        tapShows(bankCard, R.id.tvNextStep, "未选择开户支行");
        bankCard.findViewById(R.id.llBranchBank).performClick();
        // The branch list is started for a result, with the bank id from recognition and the city
        // code from the chosen zone.
        Intent branchIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("102", branchIntent.getStringExtra("bankId"));
        assertEquals(440300L, branchIntent.getLongExtra("cityCode", 0));
        BranchBankActivity branches = Robolectric.buildActivity(BranchBankActivity.class, branchIntent).setup().get();
        TestServer.settle();
        ((ListView) branches.findViewById(R.id.lvBranchBank)).performItemClick(null, 0, 0);
        // The branch screen's result is passed back by hand, as the system would on return.
        shadowOf(activity).receiveResult(branchIntent, Activity.RESULT_OK, shadowOf(branches).getResultIntent());
        assertEquals("中国工商银行股份有限公司深圳市分行", text(bankCard, R.id.tvBranchBank));
        tap(bankCard, R.id.tvNextStep);

        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Passing the bank step saves the chosen branch's code in stepTwo before the preview
        // opens.
        assertEquals("102584000002", steps.getAsJsonObject("stepTwo").get("zBankCode").getAsString());
        // An OK from the preview finishes onboarding.
        shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void type100WithoutPhotosGoesOnUnlessShopInfoIsRequiredThenTheCardNumberFindsTheBankAndLastStepGoesBack() {
        JsonObject info = merchant.getAsJsonObject("info");
        // With this flag on, the shop photos are required even for type 100.
        info.addProperty("isForceUpdateCompany3Pictures", true);
        TestServer.signIn("13700000000");
        AuthMainActivity activity = OnboardingSteps.open();
        View business = OnboardingSteps.step(activity, 0);
        business.findViewById(R.id.tvBusiness3).performClick();
        // The shop section's title has no "optional" mark while photos are required.
        assertEquals("门店信息", text(business, R.id.tvShopTitle));
        // With the flag on, the missing storefront photo stops the step.
        tapShows(business, R.id.tvNextStep, "请上传店铺门头照");

        info.addProperty("isForceUpdateCompany3Pictures", false);
        // Signing in again makes the client reload the merchant with the flag off. Tapping the
        // type again rebinds the title.
        TestServer.signIn("13700000000");
        business.findViewById(R.id.tvBusiness3).performClick();
        assertEquals("门店信息（选填）", text(business, R.id.tvShopTitle));
        // With photos optional, type 100 passes with no photos at all.
        tap(business, R.id.tvNextStep);
        View bankCard = OnboardingSteps.step(activity, 1);
        assertEquals(View.VISIBLE, bankCard.getVisibility());
        assertEquals(100, merchant.getAsJsonObject("steps").getAsJsonObject("merchantType").get("id").getAsInt());

        // The stub's recognition now returns this card number, which the next step rejects as not
        // recognised.
        server.state().getAsJsonObject("ocr").addProperty("bankCardNo", "9999000000000000");
        pickPhoto(activity, bankCard.findViewById(R.id.bankCardView));
        tapShows(bankCard, R.id.tvNextStep, "银行卡未正常识别");
        EditText cardNo = bankCard.findViewById(R.id.etBankCardNo);
        cardNo.requestFocus();
        cardNo.setText("6217000000000000");
        // the keyboard shows (the visible frame shrinks), then hides
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = activity.getWindow().getDecorView().getHeight();
        // Halving the display height and then restoring it, with a layout pass after each change,
        // looks to the step like the keyboard opening and closing. The close is what sends the
        // typed number for a bank lookup.
        display.setHeight(height / 2);
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        display.setHeight(height);
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        TestServer.settle();
        // The bank name is filled from the typed number once the lookup reply is settled.
        assertEquals("中国建设银行", text(bankCard, R.id.tvBankName));
        tapShows(bankCard, R.id.tvNextStep, "未选择开户地址");
        // The back control on the bank step returns to the business step, and on the business step
        // it finishes the activity.
        tap(bankCard, R.id.tvLastStep);
        assertEquals(View.VISIBLE, business.getVisibility());
        tap(business, R.id.tvLastStep);
        assertTrue(activity.isFinishing());

        // the step's view gone, its listener leaves the window
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().getFragments().get(1)).commitNow();
        // This layout pass runs after the step's fragment is gone, and the test passes only if it
        // does not throw.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void aSavedCardIsShownAndAnAuditStateThatMovedOnEndsOnboarding() {
        TestServer.signIn("13700000000");
        // Saves a complete bank step on the server before opening, so the bank step opens already
        // filled.
        merchant.getAsJsonObject("steps").add("stepTwo", json("{settleCardImg: 'c.jpg', settleCardNo: '6222020200001234567',"
                + " bankName: '中国工商银行', bank: '102', bankProv: {name: '北京市', code: 110000},"
                + " bankCity: {name: '北京市', code: 110100}, zBankName: '工商银行西单支行', zBankCode: '102100000458'}"));
        AuthMainActivity activity = OnboardingSteps.open();
        View bankCard = OnboardingSteps.step(activity, 1);
        // The zone joins the province and city names with no separator.
        assertEquals("北京市北京市", text(bankCard, R.id.tvZone));
        assertEquals("工商银行西单支行", text(bankCard, R.id.tvBranchBank));
        // Once the audit is marked as submitted, the next tap ends onboarding instead of opening
        // the preview.
        merchant.addProperty("auditSubmitted", true);
        tap(bankCard, R.id.tvNextStep);
        assertTrue(activity.isFinishing());
    }
}
