/*
 * Robolectric tests for the preview screen that lists a merchant's onboarding steps and submits
 * them for review. setUp seeds the stub server's merchant record and signs in before any activity
 * opens, so the screen loads the seeded steps. open() builds the activity and waits for server
 * replies. tick() moves the main looper on by one second and settles again, which drives the
 * countdown dialog shown after submit. Tests change the shared merchant and steps JSON after
 * opening, to change what the server answers next.
 */
package com.galbevo.auth.ui;

import static com.galbevo.testing.OnboardingSteps.json;
import static com.galbevo.testing.OnboardingSteps.tap;
import static com.galbevo.testing.OnboardingSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galbevo.auth.R;
import com.galbevo.testing.TestServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * The stub server's record for the signed-in number; the tests rely on edits to it showing up
     * in later server replies.
     */
    private JsonObject merchant;
    private JsonObject steps;
    private PreviewActivity activity;

    @Before
    public void setUp() {
        merchant = TestServer.start().merchant("13700000000");
        TestServer.signIn("13700000000");
        // A nested object of merchant, so adding or removing keys here edits the same record the
        // server serves.
        steps = merchant.getAsJsonObject("steps");
        // Type 200 is the default for these tests; the type-100 test replaces it to switch the
        // layout.
        steps.add("merchantType", json("{name: '个体工商户', id: 200}"));
        // The licence start and end dates end up in shopTv4 joined by " - ", as the first test
        // checks.
        steps.add("stepOneExt", json("{businessLicense: {businessLicenseStartDate: '2020-01-01',"
                + " businessLicenseEndDate: '2040-01-01'}, shopInfo: {}}"));
        steps.add("stepTwo", json("{settleCardNo: '6222020200001234567', zBankName: '工商银行西单支行'}"));
    }

    /**
     * setup() runs create, start and resume; settling afterwards lets the screen's load requests
     * be answered before any view is read. Returns the decor view so the id-based text and tap
     * helpers can search the whole window.
     */
    private View open() {
        activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        TestServer.settle();
        return activity.getWindow().getDecorView();
    }

    /**
     * One second of looper time is one countdown step; settling after it answers any status
     * request fired during that step.
     */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.settle();
    }

    @Test
    public void showsTheStepsAndAfterTheCountdownTheReviewResult() {
        View root = open();
        // City and card number are not seeded in setUp, so these values come from the server's
        // default merchant record.
        assertEquals("广东省深圳市南山区", text(root, R.id.tvCity));
        assertEquals("工商银行西单支行", text(root, R.id.tvBranchBankName));
        assertEquals("6258090000001234", text(root, R.id.tvCerditCardNo));
        assertEquals("2020-01-01 - 2040-01-01", text(root, R.id.shopTv4));
        tap(root, R.id.tvAudit);
        // The countdown runs in a dialog with its own window, so its views are read from the
        // latest dialog and not from root.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // After ticks one, two and three the label reads 3, 2, 1 and nothing has started yet; only
        // the fourth tick opens the result.
        for (String left : new String[] {"3", "2", "1"}) {
            tick();
            assertEquals(left, text(dialog, R.id.tvDialogTime));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        tick();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertTrue(result.getBooleanExtra("isSuccess", false));
        // On success the preview sets RESULT_OK and finishes itself once the result screen starts.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // The same intent opens the result screen, which shows the under-review text and a button
        // back to the home screen.
        Activity auditActivity = AuditResultActivityTest.open(result);
        View audit = auditActivity.getWindow().getDecorView();
        assertEquals("资料审核中", text(audit, R.id.failText));
        assertEquals("返回首页", text(audit, R.id.tvModify));
        audit.findViewById(R.id.tvModify).performClick();
        // That button only finishes the result screen; it starts no other activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(auditActivity.isFinishing());
    }

    @Test
    public void aStateThatMovesOpensTheResultAtTheNextTick() {
        tap(open(), R.id.tvAudit);
        // The state changes after submit; the next tick opens the result at once and dismisses the
        // countdown dialog, without waiting for the count to run out.
        merchant.add("merchantState", json("{authCode: 3}"));
        tick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isSuccess", false));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefusedSubmitOpensTheResultWithTheServersMessage() {
        View root = open();
        // Removing stepTwo after the screen has loaded makes the server refuse the submit. The
        // failed result starts without any tick, and its tvErrorMsg carries the server's message.
        steps.remove("stepTwo");
        tap(root, R.id.tvAudit);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertFalse(result.getBooleanExtra("isSuccess", true));
        assertTrue(activity.isFinishing());
        assertEquals("请先完善认证资料", text(AuditResultActivityTest.open(result).getWindow().getDecorView(), R.id.tvErrorMsg));
    }

    @Test
    public void type100ShowsTheLegalPersonInsteadOfTheLicenceAndOtherTapsClose() {
        // Type 100 swaps the licence row for the legal person's name from the default record and
        // hides rlStore1; tvBackEdit then just closes the preview.
        steps.add("merchantType", json("{name: '小微商户', id: 100}"));
        View root = open();
        assertEquals("法人姓名", text(root, R.id.tvShopTip));
        assertEquals("王五", text(root, R.id.shopTv2));
        assertEquals(View.GONE, root.findViewById(R.id.rlStore1).getVisibility());
        root.findViewById(R.id.tvBackEdit).performClick();
        assertTrue(activity.isFinishing());
    }
}
